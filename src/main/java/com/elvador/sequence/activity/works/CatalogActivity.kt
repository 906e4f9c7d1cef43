/*
 * Shows the chapter list of one work, fetched from the catalog endpoint on every resume, and lets
 * the user open a chapter, toggle the work's collected star on the fab, or enter the current
 * writing period through the footer. requestData sends a signed GET whose CatalogCallback fills
 * the adapter, stores the list in SessionManager.works, sets the fab icon and tag, and configures
 * periodHolder. The footer click then reads periodHolder's state, end time and chapter to pick
 * which screen to start. onClick reads the fab tag that both callbacks write to decide what to
 * send.
 */
package com.elvador.sequence.activity.works

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.UniversalAdapter
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.period.CompareActivity
import com.elvador.sequence.activity.period.CreationActivity
import com.elvador.sequence.activity.period.ReleaseActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityCatalogBinding
import com.elvador.sequence.model.SessionManager
import com.elvador.sequence.model.ToolbarHolder
import org.json.JSONArray
import org.json.JSONObject

class CatalogActivity : BaseActivity() {

    /**
     * Intent extras read on first use; missing uid or wid fall back to -1, missing strings to
     * null.
     */
    private val uid by lazy { intent.getIntExtra("uid", -1) }
    private val wid by lazy { intent.getIntExtra("wid", -1) }
    private val title by lazy { intent.getStringExtra("title") }
    private val type by lazy { intent.getStringExtra("type") }
    private val sketch by lazy { intent.getStringExtra("sketch") }
    private val adapter = UniversalAdapter<CatalogModel>(R.layout.item_catalog, 7)
    private val toolbarHolder = ToolbarHolder()
    /**
     * Bound to the footer; CatalogCallback writes its period fields and the footer click reads
     * them.
     */
    private val periodHolder = ContinueModel(this)
    private lateinit var binding: ActivityCatalogBinding
    /**
     * Stays null until onCreateOptionsMenu runs, so the layout listener's safe calls do nothing
     * before then.
     */
    private var titleMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_catalog)
        setupViews()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes purchase and period state after
        // returning from a reading or period screen.
        requestData()
    }

    private fun setupViews() {
        binding.also {
            it.setModel(toolbarHolder)
            it.recycler.adapter = adapter
            it.footer!!.setViewModel(periodHolder)
            // The title is passed twice and the sketch gets four leading tabs.
            toolbarHolder.bindToolbar(this, title, title, "\t\t\t\t$sketch", false)
            // Once the fab has been shown with its animation, its own image matrix would shrink
            // each new icon to nothing; fitting the icon by scale type keeps it drawn.
            it.fab.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    private fun setupListeners() {
        // Unpurchased chapters open only in order: the first row never opens unless purchased, and
        // any other row needs the row before it purchased. With rows 0 and 1 purchased, tapping
        // row 2 opens it, tapping row 3 shows the toast; purchased rows always open.
        binding.recycler.setItemListener({ position, _, _ ->
            val catalogModel = adapter.getItem(position) as CatalogModel
            if (!catalogModel.selected.get()) {
                if (position <= 0) {
                    Toast.makeText(this, "为保障章节连贯，请按顺序阅读并购买章节", Toast.LENGTH_SHORT).show()
                    return@setItemListener
                }
                var previousModel = adapter.getItem(position - 1) as CatalogModel
                if (!previousModel.selected.get()) {
                    Toast.makeText(this, "为保障章节连贯，请按顺序阅读并购买章节", Toast.LENGTH_SHORT).show()
                    return@setItemListener
                }
            }
            startActivity(Intent(this, ReadActivity::class.java)
                .putExtra("title", title)
                .putExtra("index", position)
                .putExtra("uid", catalogModel.uid)
                .putExtra("cid", catalogModel.cid)
                .putExtra("subtitle", catalogModel.subtitle.get())
                .putExtra("writer", catalogModel.writer.get())
                .putExtra("purchase", catalogModel.selected.get()))
        })

        // Needs periodHolder enabled and its banner hidden; CatalogCallback shows the banner when
        // the last chapter is unpurchased, so reaching a period screen requires owning the latest
        // chapter.
        binding.footer!!.root.setOnClickListener {
            if (periodHolder.enabled && !periodHolder.bannerVisible.get()) {
                var time = periodHolder.periodEnd
                if (time > System.currentTimeMillis()) {
                    var intent = Intent()
                            .putExtra("uid", uid)
                            .putExtra("wid", wid)
                            .putExtra("title", title)
                            .putExtra("chapter", periodHolder.chapter.get())
                    // Branches on the period state label; a label matching none of the four cases
                    // starts nothing. Only the creation screen also gets hintText as its url.
                    when (periodHolder.periodState.get()) {
                        "创作期" -> startActivity(intent.setClass(this, CreationActivity::class.java).putExtra("url", periodHolder.hintText.get()))
                        "评比期" -> startActivity(intent.setClass(this, CompareActivity::class.java))
                        "发布期" -> startActivity(intent.setClass(this, ReleaseActivity::class.java))
                        "完结期" -> {
                            // Only the user whose uid equals this screen's uid may write the final
                            // chapter; surplus is the time left in milliseconds, so an end 10,000
                            // ms from now passes 10000.
                            if (uid == user.uid) {
                                time = periodHolder.periodEnd
                                startActivity(Intent(this, WriteActivity::class.java)
                                        .putExtra("uid", uid)
                                        .putExtra("wid", wid)
                                        .putExtra("title", title + "(终章)")
                                        .putExtra("finish", true)
                                        .putExtra("url", periodHolder.hintText.get())
                                        .putExtra("chapter", periodHolder.chapter.get())
                                        .putExtra("surplus", time - System.currentTimeMillis()))
                            } else Toast.makeText(this, "完结期只能由序章作者续写终章!!!", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // An expired period means the cached state is stale, so the catalog is fetched
                    // again.
                    requestData()
                    Toast.makeText(this, "当前时期已结束，正在重新请求数据", Toast.LENGTH_SHORT).show()
                }
            } else Toast.makeText(this, "未购买阅读最新章节不能参与作品评选", Toast.LENGTH_SHORT).show()
        }

        // The type shows as a menu title only while the fab is hidden, and the state label shows
        // only while the fab is visible; this reruns on every layout pass, so the title is only
        // set when it changes (setting it asks for another layout).
        binding.fab.viewTreeObserver.addOnGlobalLayoutListener {
            // type can be null if the intent lacked it, giving a null menu title while the fab is
            // hidden.
            val menuTitle = if (binding.fab.visibility == View.VISIBLE) "" else type
            if (titleMenuItem?.title?.toString() != menuTitle) titleMenuItem?.title = menuTitle
            binding.state.visibility = if (binding.fab.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Called from onResume and from the footer when the period has expired.
     */
    fun requestData() {
        val request = OkGo.get<JSONObject>(ApiUrls.catalogUrl)
        request.headers("token", user.token).params("uid", uid).params("wid", wid)
        // the sign covers the parameters added above
        request.params("sign", getRequestSign(request.params)).execute(CatalogCallback())
    }

    override fun onClick(v: View) {
        // The tag holds the current collected state written by the callbacks; the request sends
        // its inverse, so a tag of "收藏" sends collect=false.
        val collect = (v.tag as String) == "收藏"
        val request = OkGo.post<JSONObject>(ApiUrls.collectUrl)
        request.headers("token", user.token).params("wid", wid).params("uid", uid).params("collect", !collect)
        // The callback gets the state from before the request so it can flip to the other one on
        // success.
        request.params("sign", getRequestSign(request.params)).execute(CollectCallback(collect, v, false))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // menu is nullable here, so titleMenuItem stays null if no menu is given.
        titleMenuItem = menu?.add(type)
        titleMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun finish() {
        super.finish()
        // Clears the shared chapter list once this screen goes away.
        SessionManager.instance.works = null
    }

    inner class CatalogCallback : NetCallback() {
        override fun handleJson(response: Response<JSONObject>, jsonObject: JSONObject) {
            periodHolder.running = jsonObject.optBoolean("serialize")
            val periodState = jsonObject.optString("period_state")
            val periodTime = jsonObject.optLong("period_time", -1)
            // A delisted work stops all further handling: no list, fab or period update.
            if ("已下架" == periodState) {
                Toast.makeText(this@CatalogActivity, "由于序章作者未能在规定时间完成续写，该作品现已下架!!!", Toast.LENGTH_SHORT).show()
                SessionManager.instance.finishAll()
                return
            }
            if (jsonObject.optBoolean("collect")) {
                binding.fab.setImageResource(R.mipmap.ico_star_select)
                binding.fab.tag = "收藏"
            } else {
                binding.fab.setImageResource(R.mipmap.ico_star)
                binding.fab.tag = "未收藏"
            }
            // A missing data array is treated as an empty list.
            val jsonArray = jsonObject.optJSONArray("data") ?: JSONArray()
            val items = ArrayList<CatalogModel>()
            var loadMoreable = false
            for (i in 0 until jsonArray.length()) {
                val itemObject = jsonArray.optJSONObject(i)
                val model = CatalogModel(itemObject.optInt("uid"), itemObject.optInt("cid"))
                model.number.set(itemObject.optInt("chapter"))
                model.subtitle.set(itemObject.optString("subtitle"))
                model.writer.set(itemObject.optString("writer"))
                model.description.set(itemObject.optString("describe"))
                model.selected.set(itemObject.optBoolean("purchase"))
                items.add(model)
                // Only the last chapter decides: loadMoreable is true when it is unpurchased; an
                // empty array leaves it false.
                if (i == jsonArray.length() - 1) loadMoreable = !itemObject.optBoolean("purchase")
            }
            // A copy is shared, so later changes to the adapter's list do not reach
            // SessionManager.
            SessionManager.instance.works = ArrayList(items)
            if (periodHolder.running) {
                // An expired period is cleared unless it is the final period, which stays shown
                // even past its time.
                if (periodTime < System.currentTimeMillis() && "完结期" != periodState) {
                    periodHolder.setPeriod("", -1)
                } else {
                    periodHolder.updateEnabled(true)
                    periodHolder.bannerVisible.set(loadMoreable)
                    // The next chapter number is one past the listed count, e.g. 5 listed chapters
                    // give 6.
                    periodHolder.chapter.set(jsonArray.length() + 1)
                    periodHolder.setPeriod(periodState, periodTime)
                    periodHolder.hintText.set(jsonObject.optString("computer"))
                }
            } else periodHolder.updateEnabled(false)
            // The list is replaced, as the request runs on every onResume.
            adapter.items = items
        }

        override fun onError(response: Response<JSONObject>, throwable: Throwable) {
            // This message alone closes the screen; in every error case an enabled period is then
            // cleared.
            if ("获取目录失败!!!" == throwable.message) {
                Toast.makeText(this@CatalogActivity, "当前作品可能已下架板块", Toast.LENGTH_LONG).show()
                finish()
            }
            if (periodHolder.enabled) periodHolder.setPeriod("", -1)
        }

        override fun onFinish() {
            super.onFinish()
            // Runs after success or error; on error running keeps its last value, so the label
            // reflects the previous response or the holder's initial state.
            if (periodHolder.running) {
                binding.state.text = "连载中"
                binding.state.setTextColor(resources.getColor(R.color.green))
            } else {
                binding.state.text = "已完结"
                binding.state.setTextColor(resources.getColor(R.color.red))
            }
        }
    }

    inner class CollectCallback(private val collected: Boolean, private val view: View, dismiss: Boolean) : NetCallback(false, dismiss) {
        override fun handleJson(response: Response<JSONObject>, jsonObject: JSONObject) {
            // collected is the state before the request; success flips the clicked view's tag and
            // the fab icon to the opposite.
            if (!collected) {
                view.tag = "收藏"
                binding.fab.setImageResource(R.mipmap.ico_star_select)
            } else {
                view.tag = "未收藏"
                binding.fab.setImageResource(R.mipmap.ico_star)
            }
        }

        override fun onError(response: Response<JSONObject>, throwable: Throwable) {
            // Tag and icon stay unchanged on failure, so the next click sends the same request
            // again.
            Toast.makeText(this@CatalogActivity, "操作失败!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
