/*
 * Shows a preview of one chapter of a work, and lets a reader who is not its author rate it,
 * reward it or report it. Values from the starting intent seed the view model. Every onResume
 * reloads the chapter from ApiUrls.readUrl, and ChapterInfoCallback then sets the toolbar
 * subtitle, refreshes the rating and reward figures and puts the downloaded chapter text into
 * state.content. Rating goes through a confirmation, then submitRating and RatingSubmitCallback.
 * Reporting goes through one reused dialog, then submitReport and ReportCallback. Each request
 * gets its sign from getRequestSign over the params added before the sign entry.
 */
package com.elvador.sequence.activity.period

import android.app.AlertDialog
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.content.Intent
import android.widget.RatingBar
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.ReadBaseActivity
import com.elvador.sequence.binding.DialogReportBinding
import com.elvador.sequence.binding.PrepareActivityBinding
import com.elvador.sequence.activity.user.UserInfoActivity
import com.elvador.sequence.model.SessionManager
import com.elvador.sequence.util.md5
import com.pawegio.kandroid.alert
import org.json.JSONObject

/**
 * 作品预览界面，需要传入作品详细信息
 */

class PrepareActivity : ReadBaseActivity() {
    /**
     * The report dialog is built once, on the first menu selection. It is reused afterwards
     * because dialogBinding.root can only belong to one dialog.
     */
    private var dialog: AlertDialog? = null
    private lateinit var binding: PrepareActivityBinding
    private val state = PeriodViewModel()
    private val title by lazy { intent.getStringExtra("title") }
    private val writer by lazy { intent.getStringExtra("writer") }
    /**
     * -1 means the intent carried no rating. ChapterInfoCallback then leaves state.rating as
     * setupViews set it.
     */
    private val rating by lazy { intent.getIntExtra("rating", -1) }
    private val chapter by lazy { intent.getIntExtra("chapter", 1) }
    /**
     * -1.0 marks a missing reward in the same way, so the server reward and the label are never
     * applied.
     */
    private val reward by lazy { intent.getDoubleExtra("reward", -1.0) }
    private val dialogBinding by lazy { DataBindingUtil.inflate<DialogReportBinding>(
            layoutInflater, R.layout.dialog_report, null, false) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        SessionManager.instance.registerActivity(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_prepare)
        setupViews()
        setupRatingListener()
    }

    override fun onResume() {
        super.onResume()
        loadChapter()
    }

    private fun setupViews() {
        binding.setViewModel(state)
        // When the viewer is the author, -1 is stored in rating and reward instead of the intent
        // values.
        if (uid == user.uid) {
            state.rating.set(-1)
            state.reward.set(-1.0)
        } else {
            state.rating.set(rating)
            state.reward.set(reward)
        }
        setToolbar(binding.toolbar, title)
    }

    /**
     * 加载当前章节信息，为了显示副标题
     */
    private fun loadChapter() {
        val request = OkGo.get<JSONObject>(ApiUrls.readUrl)
        // getRequestSign sees only uid, cid and is_preview, because the sign param is added after
        // them.
        request.headers("token", user.token)
                .params("uid", uid)
                .params("cid", cid)
                .params("is_preview", true)
                .params("sign", getRequestSign(request.params))
                .execute(ChapterInfoCallback())
    }

    /**
     * 提交评分信息
     */
    private fun submitRating(dialog: android.support.v7.app.AlertDialog?, bar: RatingBar, stars: Float) {
        val request = OkGo.post<JSONObject>(ApiUrls.fractionUrl)
        request.headers("token", user.token)
                .params("cid", cid)
                .params("uid", uid)
                .params("fraction", stars.toInt())
                .params("sign", getRequestSign(request.params))
                .execute(RatingSubmitCallback(dialog, bar))
    }

    inner class ChapterInfoCallback : NetCallback() {
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // For chapter 3 and subtitle "x" the subtitle is "第3章 - x". It also feeds the third
            // argument of downloadFile below.
            val subtitle = "第${chapter}章 - " + json.optString("subtitle")
            binding.toolbar.subtitle = subtitle
            if (uid != user.uid) {
                if (rating != -1) {
                    val rating = json.optInt("rating")
                    state.rating.set(rating)
                }
                if (reward != -1.0) {
                    val reward = json.optDouble("reward")
                    state.reward.set(reward)
                    // The label stays clickable only while the reward is 0 or less. Once a reward
                    // exists it becomes read-only and shows the amount.
                    binding.ratingLabel.isClickable = reward <= 0
                    if (reward > 0) {
                        binding.ratingLabel.text = "您为该章节作品已打赏:$reward 积分\n请耐心等待评比结果"
                    }
                }
            }

            // The second argument depends on the title alone, and the third on the title plus this
            // chapter's subtitle, so different chapters give different values.
            loadFile(ApiUrls.host("http://203.0.113.1:8080") + json.optString("content"), title!!.md5(),
                    (title + subtitle).md5(), {
                state.content.set(it.readText())
            }, true)
        }
    }

    override fun onClick(v: View) {
        // A view's tag is parsed as the report type; tag "2" sets reportType 2. The tag is applied
        // before the id check, so any tagged view updates it.
        v.tag?.apply { dialogBinding.reportType = (v.tag as String).toInt() }
        when(v.id) {
            R.id.reward -> showAlert( {
                binding.ratingLabel.isClickable = false
                binding.ratingLabel.text = "您为该章节作品已打赏:$it 积分\n请耐心等待评比结果"
            }, true)
        }
    }

    /**
     * 先判断作者名是否存在，如果存在则显示作者信息，否则显示作品举报按钮
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu item only exists for non-authors. Its label is the writer's name, or the report
        // label when there is no writer.
        if (uid != user.uid) {
            if (writer.isNullOrEmpty()) {
                menu?.add(0, 1, 0, "举报")!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            } else {
                menu?.add(0, 1, 0, writer)!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only item 1 is handled here; its branch depends on writer, the same test that chose the
        // menu label.
        if (item.itemId != 1) return super.onOptionsItemSelected(item)
        if (writer.isNullOrEmpty()) {
            if (dialog === null) {
                dialogBinding.setActivity(this)
                dialog = AlertDialog.Builder(this)
                        .setTitle("作品举报")
                        .setView(dialogBinding.root)
                        .setPositiveButton("确定") { _, _ ->
                            submitReport()
                        }.setNegativeButton("取消") { d, _ ->
                            dialogBinding.reportType = 0
                            d.dismiss()
                        }.create()
            }
            // Showing a dialog on a finishing activity would fail, so it is skipped then.
            if (!isFinishing) dialog!!.show()
        } else {
            startActivity(Intent(this, UserInfoActivity::class.java).putExtra("uid", uid))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 提交举报信息自动判断类型
     */
    private fun submitReport() {
        // Type 3, and no type chosen (sent as type 3 below), require content. Types 1 and 2 may
        // be sent with empty content.
        if ((dialogBinding.reportType ?: 3) !in 1..2) {
            if (dialogBinding.content.isNullOrEmpty()) {
                Toast.makeText(this, "请输入被抄袭或诋谤的作品信息", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Any value other than 1 or 2 maps to the third label, including 0 after the dialog was
        // cancelled.
        val type = when(dialogBinding.reportType) {
            1 -> "不良信息"
            2 -> "垃圾软文"
            else -> "抄袭诋谤"
        }
        val request = OkGo.post<JSONObject>(ApiUrls.reportUrl)
        request.headers("token", user.token)
                .params("uid", uid)
                .params("cid", cid)
                .params("type", type)
                .params("sign", getRequestSign(request.params))
                .params("content", dialogBinding.content)
                .execute(ReportCallback())
    }

    inner class ReportCallback : NetCallback(showLoading = false) {
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            Toast.makeText(this@PrepareActivity, "章节举报成功!!!", Toast.LENGTH_SHORT).show()
            // The dialog is dismissed whether the report succeeds or fails, so it never stays open
            // after a response.
            dialog?.dismiss()
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            Toast.makeText(this@PrepareActivity, "章节举报失败!!!", Toast.LENGTH_SHORT).show()
            dialog?.dismiss()
        }
    }

    /**
     * 设置评分监听，评分后不可修改
     */
    private fun setupRatingListener() {
        binding.ratingBar.onRatingBarChangeListener = RatingChangeListener()
    }

    inner class RatingChangeListener : RatingBar.OnRatingBarChangeListener {
        override fun onRatingChanged(bar: RatingBar, star: Float, touched: Boolean) {
            // Only user touches open the confirmation. Setting bar.rating to 0 in code fires the
            // listener with touched false, so resetting does not loop.
            if (touched) {
                // 评分确认对话框，确定后提交评分，取消则重置评分
                this@PrepareActivity.alert {
                    title("作品评分")
                    message("是否为该作品评分为 $star 分?\n确定后不能再修改评分")
                    // Confirming submits the chosen star value. Cancelling clears the bar, so a
                    // declined choice leaves no stars.
                    positiveButton("确定") { submitRating(this@alert.dialog, bar, star) }
                    negativeButton("取消") {
                        bar.rating = 0f
                        dismiss()
                    }
                }.show()
            }
        }
    }

    inner class RatingSubmitCallback(private val dialog: android.support.v7.app.AlertDialog?,
                                     private val bar: RatingBar) : NetCallback(showLoading = false) {
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            Toast.makeText(this@PrepareActivity, "评分成功!!!", Toast.LENGTH_SHORT).show()
            dialog?.dismiss()
            // After a successful rating the bar becomes an indicator, so the score can no longer
            // be changed.
            bar.setIsIndicator(true)
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            dialog?.dismiss()
            // On failure the bar is cleared so the reader can rate again.
            bar.rating = 0f
            Toast.makeText(this@PrepareActivity, "评分失败!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
