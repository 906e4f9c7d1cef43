/*
 * Shows one chapter of a work. The launching intent supplies the chapter index and titles, the
 * chapter model comes from SessionManager by that index, and the text is requested on every
 * resume, then downloaded and bound into the view model. A points-based purchase alert is built in
 * onCreate before the views are set up, because setupViews acts on it. Moving to the next or
 * previous chapter starts a new ReadActivity with the neighbouring index and finishes this one.
 */
package com.elvador.sequence.activity.works

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.UserInfoActivity
import com.elvador.sequence.base.ReadBaseActivity
import com.elvador.sequence.binding.ReadActivityBinding
import com.elvador.sequence.model.SessionManager
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.util.md5
import com.pawegio.kandroid.KAlertDialogBuilder
import com.pawegio.kandroid.alert
import org.json.JSONObject

class ReadActivity : ReadBaseActivity() {

    private lateinit var binding: ReadActivityBinding

    private lateinit var purchaseAlert: KAlertDialogBuilder

    private val viewModel: WorkViewState = WorkViewState()

    private var chapter: CatalogModel? = null

    private val writer: String? by lazy {
        intent.getStringExtra("writer")
    }

    private val title: String? by lazy {
        intent.getStringExtra("title")
    }

    /**
     * Defaults to 0, the first chapter, when the extra is absent. It drives the chapter lookup,
     * the next-chapter check and the previous-chapter menu item.
     */
    private val index: Int by lazy {
        intent.getIntExtra("index", 0)
    }

    /**
     * When chapters are chained, this comes from the neighbouring work's selected flag. It is
     * false when the extra is absent.
     */
    private val purchase by lazy {
        intent.getBooleanExtra("purchase", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        // The binding must exist before setupViews and setupScrollListener run. setupAlert must
        // come before setupViews because setupViews reads the lateinit purchaseAlert.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_read)
        setupAlert()
        setupViews()
        setupScrollListener()
    }

    override fun onResume() {
        super.onResume()
        // The request is made in onResume rather than onCreate, so the chapter is requested again
        // each time the screen returns to the foreground.
        fetchChapterContent()
    }

    private fun setupAlert() {
        super.initDialogs(null, false)
        purchaseAlert = alert {
            title("章节购买")
            cancellable(false)
            message("您当前拥有${points}积分\n购买章节需要消耗${minPoints}积分\n是否购买章节?")
            positiveButton("确定") {
                // The comparison is strict. With points at 10 and minPoints at 10, the else
                // branch runs: it calls show() and shows the insufficient-points toast instead of
                // purchasing.
                if (points > minPoints) requestPurchase() else {
                    this@alert.show()
                    Toast.makeText(this@ReadActivity, "您当前积分不足，无法购买章节!!!", Toast.LENGTH_LONG).show()
                }
            }
            negativeButton("取消") {
                // Cancelling finishes the activity as well as dismissing the alert, so declining
                // leaves no reader open.
                dismiss()
                finish()
            }
        }
    }

    private fun setupViews() {
        binding.setViewModel(viewModel)
        // show() is called on the alert only when the purchase extra is false.
        if (!purchase) purchaseAlert.show()
        setSupportActionBar(binding.toolbar)
        viewModel.title.set(title)
        viewModel.hint.set(writer)
        chapter = SessionManager.instance getWork index
        // This is true only when a later work exists. With five works, index 3 gives 3 < 4, which
        // is true, while index 4 gives false. works must be non-null here, or the !! throws.
        viewModel.hasNext.set((index < SessionManager.instance.works!!.size.dec()))
    }

    private fun setupScrollListener() {
        // The flag is checked once at creation, so the last chapter never gets the scroll
        // listener.
        if (viewModel.hasNext.get()) {
            // Opens the next chapter once the reader scrolls on past the bottom
            binding.scrollView bindGestureListener object : GestureDetector.SimpleOnGestureListener() {
                // The flag is set once and never reset, so one listener opens the next chapter at
                // most once.
                private var triggered = false
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    when (triggered) {
                        true -> {
                        }
                        false -> {
                            // canScrollVertically(1) is false only at the bottom, and a distanceY
                            // above 20 px means the finger kept pushing upward. Both conditions
                            // are needed, so a small movement at the bottom does not advance.
                            if (!binding.scrollView.canScrollVertically(1) && distanceY > 20) {
                                triggered = true
                                openChapter(index + 1)
                            }
                        }
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }
            }
        }

    }

    private infix fun View.bindGestureListener(listener: GestureDetector.SimpleOnGestureListener) {
        val detector = GestureDetector(context, listener)
        setOnTouchListener { _, event -> detector.onTouchEvent(event); false }
    }

    private fun fetchChapterContent() {
        val request = com.lzy.okgo.OkGo.get<JSONObject>(ApiUrls.readUrl)
        // Kotlin evaluates the receiver chain before the sign argument, so getRequestSign reads
        // request.params after uid, cid and is_preview have been added.
        request.headers("token", user.token)
                .params("uid", uid)
                .params("cid", cid)
                .params("is_preview", false)
                .params("sign", getRequestSign(request.params))
                .execute(ChapterContentCallback())
    }

    private fun requestPurchase() {
        val request = com.lzy.okgo.OkGo.post<JSONObject>(ApiUrls.buyUrl)
        request.headers("token", user.token)
                .params("uid", uid)
                .params("cid", cid)
                .params("integral", minPoints)
                .params("sign", getRequestSign(request.params))
                .execute(ChapterPurchaseCallback(true))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The !! throws on a null menu. Item ids 1 to 3 match the branches in
        // onOptionsItemSelected.
        menu?.add(0, 1, 0, writer)!!.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // The reward item is hidden when uid equals user.uid.
        when (uid == user.uid) {
            false -> menu.add(0, 2, 1, "打赏")
            true -> {}
        }
        // There is no previous-chapter item at index 0, so index.dec() below is never reached from
        // the first chapter.
        when (index <= 0) {
            true -> {
            }
            false -> menu.add(0, 3, 2, "上一章节")
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        //  作者简介
            1 -> {
                startActivity(Intent(this, UserInfoActivity::class.java)
                        .putExtra("uid", uid))
            }
        //  打赏
            2 -> {
                showAlert(compare = false)
            }
        //  上一章
            3 -> {
                openChapter(index.dec())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The parameter shadows the index property, so one method serves both next and previous. If
     * the lookup returns null, a failure toast is shown and this reader stays open.
     */
    private fun openChapter(index: Int) {
        (SessionManager.instance getWork index)?.let {
            startActivity(Intent(this, ReadActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("index", index)
                    .putExtra("uid", it.uid)
                    .putExtra("cid", it.cid)
                    .putExtra("writer", it.writer.get())
                    .putExtra("subtitle", it.subtitle.get())
                    .putExtra("purchase", it.selected.get()))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // Finishing after the start replaces this reader instead of stacking one reader per
            // chapter.
            finish()
        } ?: Toast.makeText(this, "获取失败!!!", Toast.LENGTH_SHORT).show()
    }

    inner class ChapterContentCallback : NetCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // The chapter number comes from the stored chapter's number. The !! throws if
            // no chapter was found for index.
            viewModel.subtitle.set("第${chapter?.number!!.get()}章 - ${json.optString("subtitle")}")
            // The subtitle is set on the line above first, because the second md5 key hashes the
            // title plus the new subtitle. The downloaded file's text then fills content.
            loadFile(ApiUrls.host("http://203.0.113.10:8080") + json.optString("content"), viewModel.title.get().md5(),
                    (viewModel.title.get() + viewModel.subtitle.get()).md5(), { viewModel.content.set(it.readText()) })
        }
    }

    inner class ChapterPurchaseCallback(dismiss: Boolean) : NetCallback(dismiss = dismiss) {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // points is replaced with the response's total before user.points is set from
            // points, and then dismiss() is called on the alert.
            points = json.optDouble("total")
            user.points.set(points)
            purchaseAlert.dismiss()
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            // On failure, only a toast is shown; points and the alert are left unchanged.
            Toast.makeText(this@ReadActivity, "章节购买失败!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
