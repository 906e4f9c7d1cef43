/*
 * Hosts a screen for composing a work: the user picks a genre, then fills a title, a sketch, a
 * chapter title and the chapter content, all held in EditorModel through data binding. onCreate
 * binds the layout, then reads the intent extras to set the genre and the toolbar title. When the
 * genre is "全部", the genre dialog opens at once, and cancelling it closes the screen. Submitting
 * checks the remaining chance count, validates field lengths, writes the content to a temp file
 * and posts it with a signature. SubmitCallback stores the returned chance count and finishes with
 * result code 100.
 */
package com.elvador.sequence.activity.works

import android.app.AlertDialog
import android.content.DialogInterface
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.FramerEditBinding
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONObject
import java.io.File

class FramerEditActivity : BaseActivity() {

    private val url: String? by lazy { intent.getStringExtra("url") }

    /**
     * Set in initViews before any dialog or submit reads it; reading it earlier throws.
     */
    private lateinit var type: String

    /**
     * Kept so the genre dialog is built once and reused, along with the selection state held in
     * its listeners.
     */
    private var typeDialog: AlertDialog? = null

    private lateinit var binding: FramerEditBinding

    private var title: String = ""

    private val model: EditorModel = EditorModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_framer_edit)
        // Must come after setContentView, because it uses binding.
        initViews()
    }

    private fun initViews() {
        binding.setViewModel(model)

        type = intent.getStringExtra("type")!!

        // Only the literal "全部" forces a genre choice; any other value, e.g. "悬疑", gives the title
        // "悬疑题材创作".
        if (type == "全部") {
            title = "题材待定"
            showTypeDialog(true)
        } else {
            title = "${type}题材创作"
        }

        setToolbar(binding.toolbar, title)

        model.webAddress.set(intent.getStringExtra("url"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The chance count is checked before validation, so with zero chances no field is
            // checked and only the shortage message is shown.
            R.id.button -> if (user.chance.get() > 0) {
                submitWork()
            } else {
                Toast.makeText(this, "提交失败，当前序章创作机会不足", Toast.LENGTH_SHORT).show()
            }
            R.id.computer -> {
                model.contentVisible.set(false)
            }
        }
    }

    private fun submitWork() {
        if (!validateInput()) return

        // The content goes up as a file part rather than a plain parameter.
        val tempFile = File.createTempFile("creation_", ".txt").apply {
            writeText(model.content.get())
        }

        val request = OkGo.post<JSONObject>(ApiUrls.creationUrl)
        request.headers("token", user.token)
            .params("type", type)
            .params("title", model.title.get())
            .params("sketch", model.sketch.get().trim())
            .params("subtitle", model.subtitle.get())
            // the signature covers the parameters added before it
            .params("sign", getRequestSign(request.params))
            .params("content", tempFile)
            .execute(SubmitCallback(tempFile))
    }

    private fun validateInput(): Boolean {
        val title = model.title.get() ?: ""
        // Ranges are inclusive: 2 or 10 characters pass, 1 or 11 fail. Checks stop at the first
        // failure, so only one message is shown.
        if (title.length !in 2..10) {
            Toast.makeText(this, "作品标题字数范围为2~10", Toast.LENGTH_SHORT).show()
            return false
        }

        val sketch = model.sketch.get() ?: ""
        if (sketch.length !in 80..100) {
            Toast.makeText(this, "作品简述字数范围为80~100", Toast.LENGTH_SHORT).show()
            return false
        }

        val chapterTitle = model.subtitle.get() ?: ""
        if (chapterTitle.length !in 2..10) {
            Toast.makeText(this, "序章标题字数范围为2~10", Toast.LENGTH_SHORT).show()
            return false
        }

        val content = model.content.get() ?: ""
        // Exactly 500 characters passes, because only lengths below 500 are rejected.
        if (content.length < 500) {
            Toast.makeText(this, "序章内容字数需要大于500字", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 1 is the value matched in onOptionsItemSelected.
        menu!!.add(
            Menu.NONE,
            1,
            1,
            "切换题材"
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> showTypeDialog(false)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showTypeDialog(fromCreate: Boolean) {
        if (typeDialog == null) {
            val array = resources.getStringArray(R.array.index_type)
            var selectedIndex = array.indexOf(type).coerceAtLeast(0)

            typeDialog = AlertDialog.Builder(this)
                .setTitle(if (fromCreate) "选择题材" else "切换题材").setCancelable(false)
                .setSingleChoiceItems(array, array.indexOf(type)) { _: DialogInterface?, index: Int ->
                    selectedIndex = index
                    // Only the title field changes on each tap; the toolbar is updated once the
                    // choice is confirmed.
                    title = "${array[index]} - 题材创作"
                }.setPositiveButton("确定") { dialog: DialogInterface, index: Int ->
                    type = array[selectedIndex]
                    binding.toolbar.title = "${type}题材创作"
                    dialog.dismiss()
                }.setNegativeButton("取消") { dialog, index ->
                    dialog.dismiss()
                    // While no genre has been chosen yet, cancelling closes the screen instead of
                    // leaving it without a genre.
                    if (type == "全部") finish()
                }.create()
        }
        typeDialog!!.setTitle(if (fromCreate) "选择题材" else "切换题材")
        if (!isFinishing) typeDialog!!.show()
        val lp = typeDialog!!.window!!.attributes
        // Sets the dialog to 80% of the display height, e.g. 1920 px gives 1536 px.
        lp.height = (windowManager.defaultDisplay.height * 0.8).toInt()
        typeDialog!!.window!!.attributes = lp
    }

    inner class SubmitCallback(private val tempFile: File) : NetCallback() {
        override fun onSuccess(response: Response<JSONObject>, bean: JSONObject) {
            Toast.makeText(
                this@FramerEditActivity,
                "作品提交成功!!!",
                Toast.LENGTH_SHORT
            ).show()
            // optInt returns 0 when the response has no "chance" key, so the count drops to zero
            // in that case.
            user.chance.set(bean.optInt("chance"))
            // Result code 100 tells the calling screen that a work was submitted.
            setResult(100)
            finish()
        }

        override fun onError(response: Response<JSONObject>, bean: Throwable) {
            Toast.makeText(
                this@FramerEditActivity,
                "作品提交失败!!!",
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onFinish() {
            super.onFinish()
            tempFile.delete()
        }
    }
}
