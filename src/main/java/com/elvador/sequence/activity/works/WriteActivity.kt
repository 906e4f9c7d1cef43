/*
 * Lets the user write and submit a chapter continuation for a work. Intent extras supply the ids,
 * chapter number, remaining creation time and whether this is a final submission. initView pushes
 * these into the bound view model and starts a countdown whose end disables submission. submit
 * validates the subtitle and content, writes the content to a temporary file, signs the form
 * parameters and posts them with the file. WriteSubmitCallback reports the result, closes the
 * screen on success and deletes the file when the request finishes.
 */
package com.elvador.sequence.activity.works

import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Toast
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityWriteBinding
import org.json.JSONObject
import java.io.File

class WriteActivity : BaseActivity() {

    private val url by lazy { intent.getStringExtra("url") }
    private val title by lazy { intent.getStringExtra("title") }
    /**
     * Missing ids fall back to -1 and are still sent as parameters.
     */
    private val uid by lazy { intent.getIntExtra("uid", -1) }
    private val wid by lazy { intent.getIntExtra("wid", -1) }
    private val chapter by lazy { intent.getIntExtra("chapter", 1) }
    /**
     * Without the extra, the remaining time defaults to 36 hours, that is 129,600,000 ms.
     */
    private val surplus by lazy { intent.getLongExtra("surplus", 1000L * 60 * 60 * 36) }
    private val isFinish by lazy { intent.getBooleanExtra("finish", false) }

    private lateinit var binding: ActivityWriteBinding
    private val model = CountdownViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_write)
        initView()
    }

    private fun initView() {
        binding.setViewModel(model)

        setToolbar(binding.toolbar, title)

        model.run {
            finalChapterLocked.set(isFinish)
            finalChapter.set(isFinish)
            webAddress.set(url)
            // The final-chapter option appears for a final submission or for any chapter above
            // 100.
            finalChapterShown.set(isFinish || chapter > 100)
            // When the countdown ends, the label changes and the submit button stops accepting
            // clicks and turns gray.
            startCountdown(surplus) {
                submitLabel.set("创作期已结束，无法提交作品")
                binding.submitButton.isClickable = false
                binding.submitButton.background = resources.getDrawable(R.drawable.btn_style_gray_solid)
            }
        }

        Toast.makeText(this, "发布按钮旁边时间为创作期剩余时间\n\t当剩余时间结束时将不能提交作品", Toast.LENGTH_LONG).show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button -> {
                submit()
            }
            R.id.computer -> {
                // This id hides the model's visible section rather than submitting anything.
                model.visible.set(false)
            }
        }
    }

    private fun submit() {
        if (checkInput()) {
            // 写到临时文件
            val file = File.createTempFile("renew_", ".txt")
            file.writeText(model.content.get())

            com.lzy.okgo.OkGo.post<JSONObject>(ApiUrls.renewUrl)
                    .headers("token", user.token)
                    .params("wid", wid)
                    .params("uid", uid)
                    .params("chapter", chapter)
                    .params("subtitle", model.subtitle.get())
                    .params("over_submit", model.finalChapter.get())
                    .run {
                        // The sign is computed from the parameters collected so far, so the
                        // content file added afterwards is not covered by it.
                        params("sign", getRequestSign(params))
                                .params("content", file)
                                .execute(WriteSubmitCallback(file))
                    }
        }
    }

    private fun checkInput(): Boolean {
        val subtitle = model.subtitle.get()
        // Subtitle length must be 2 to 10 inclusive; a null or empty subtitle is rejected first.
        if (subtitle.isNullOrEmpty() || subtitle.length !in 2..10) {
            Toast.makeText(this, "章节标题字数范围为2~10", Toast.LENGTH_SHORT).show()
            return false
        }
        val content = model.content.get()
        // Content shorter than 500 characters is rejected, so exactly 500 passes.
        if (content.isNullOrEmpty() || content.length < 500) {
            Toast.makeText(this, "章节内容字数需要大于500字", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    inner class WriteSubmitCallback(private val file: File) : NetCallback() {

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            // For a final submission no reward or success message is shown, but the screen still
            // closes.
            if (!isFinish) {
                val integral = json.optInt("integral")
                if (integral > 0) {
                    val snackbar = Snackbar.make(binding.root, "幸运获得 $integral 积分", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("关闭") { snackbar.dismiss() }
                            .setActionTextColor(Color.RED)
                            .show()
                }
                Toast.makeText(this@WriteActivity, "章节提交成功, 点击`我的`选项查看", Toast.LENGTH_LONG).show()
            }
            this@WriteActivity.finish()
        }

        /**
         * On error the screen stays open with its text, so the user can submit again.
         */
        override fun onError(response: Response<JSONObject>, error: Throwable) {
            Toast.makeText(this@WriteActivity, "章节提交失败!!!", Toast.LENGTH_SHORT).show()
        }

        override fun onFinish() {
            super.onFinish()
            // Deletes the temporary content file after the request ends.
            file.delete()
        }
    }
}
