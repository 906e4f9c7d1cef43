/*
 * Lists works of one type fetched page by page from the server, and lets the user open a work,
 * start a new one, switch the type or view only their own works. loadPage sends a signed GET
 * request, and FramerLoadCallback fills the adapter and paging info, then updates the title and
 * empty view. The fields type, url and needReload are shared by the menu handlers, the dialog and
 * the callback. initViews must set type before any request is sent.
 */
package com.elvador.sequence.activity.works

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elvador.PageInfo
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.period.PrepareActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.binding.ActivityFramerBinding
import com.elvador.sequence.model.ToolbarHolder
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class FramerActivity : BaseActivity() {

    /**
     * Comes from the intent in initViews and is replaced by the dialog or the back key; it is sent
     * as a query parameter and shown in the title.
     */
    private lateinit var type: String
    /**
     * Holds the "computer" field of the last response and is passed to the edit screen; it stays
     * null until a response arrives.
     */
    private var url: String? = null
    /**
     * Set when the edit screen returns, so that the next onResume loads only the user's own works;
     * onFinish clears it again.
     */
    private var needReload: Boolean = false

    private val typeArrays: Array<String> by lazy { resources.getStringArray(R.array.index_type) }
    private var typeDialog: AlertDialog? = null

    private lateinit var binding: ActivityFramerBinding
    private val viewModel: ToolbarHolder = ToolbarHolder()
    private val adapter: UniversalAdapter<FrameKey> = UniversalAdapter<FrameKey>(R.layout.item_framer, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_framer)
        initViews()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()

        // onResume always reloads page 1, so the first load after onCreate happens here.
        loadPage(mine = needReload)
    }

    private fun initViews() {
        binding.apply {
            setViewModel(viewModel)
            recyclerView.adapter = adapter
            setDataModel(user)
        }

        // type is lateinit, so this must run before any loadPage; onCreate finishes before
        // onResume, so the order holds.
        type = intent.getStringExtra("type")!!
        viewModel.bindToolbar(
            this, "${type}题材作品", "创作规则", creationRules, true
        )
    }

    private fun setupListeners() {
        binding.recyclerView.setItemListener({ position, _, _ ->
            val key: FrameKey? = adapter.getItem(position)
            // Opens the tapped work with its uid, cid and a chapter title built from the work
            // title.
            startActivity(Intent(this@FramerActivity, PrepareActivity::class.java)
                .putExtra("uid", key?.uid!!)
                .putExtra("cid", key.cid)
                .putExtra("title", "第一章 - ${key.title.get()}")
                .putExtra("rating", 0)
            )
        })
        // The list asks for the next page from its pageInfo, and the callback appends any page
        // after the first; the own-works view goes on with own works.
        binding.recyclerView.loadListener = {
            loadPage(it.nextPage, viewModel.titleText == "我的创作")
        }
    }

    // 加载作品列表，mine 为 true 时只加载自己的创作
    private fun loadPage(page: Int = 1, mine: Boolean = false) {
        // With the defaults, this requests page 1 of all works of the current type.
        OkGo.get<JSONObject>(ApiUrls.preludeUrl)
            .headers("token", user.token)
            .params("type", type)
            .params("page", page)
            .params("my", mine)
            .also {
                // The sign is computed over the parameters added so far, so it must be the last
                // parameter added.
                it.params("sign", getRequestSign(it.params))
            }
            .execute(FramerLoadCallback(page, mine))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The ids 1, 2 and 3 are handled in onOptionsItemSelected; the first item always shows as
        // an icon.
        menu?.add(Menu.NONE, 1, 0, "创作")!!
            .setIcon(R.mipmap.ico_edit)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(Menu.NONE, 2, 1, "切换题材")
        menu.add(Menu.NONE, 3, 2, "我的创作")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                startActivityForResult(
                    Intent(this@FramerActivity, FramerEditActivity::class.java)
                        .putExtra("url", url)
                        .putExtra("type", type),
                    100
                )
            }
            2 -> {
                showTypeDialog()
            }
            3 -> {
                // The title changes to own works only when the request finishes, in onFinish.
                loadPage(mine = true)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        startActivityForResult(
            Intent(this, FramerEditActivity::class.java).putExtra("url", url).putExtra("type", type),
            100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code counts here, including a cancel.
        if (requestCode == 100) {
            needReload = true
        }
    }

    private fun showTypeDialog() {
        // The dialog is built once and reused. The IntRef holds the pending choice, so type
        // changes only on confirm. If type is not in the list, the first row ("全部") is
        // preselected.
        if (typeDialog == null) {
            val typeList = ArrayList<String>().apply {
                add("全部")
                addAll(typeArrays)
            }
            val index = Ref.IntRef().also { it.element = typeList.indexOf(type).coerceAtLeast(0) }
            typeDialog =
                AlertDialog.Builder(this).setTitle("切换题材").setCancelable(false)
                .setSingleChoiceItems(
                    typeList.toTypedArray(),
                    index.element,
                    TypeChoiceListener(index)
                )
                .setPositiveButton("确定") { di, _ ->
                    type = typeList[index.element]
                    viewModel.setToolbarInfo("${type}题材作品")
                    loadPage()
                    di.dismiss()
                }.setNegativeButton(
                    "取消", CancelClickListener
                ).create()
        }
        if (!isFinishing) {
            typeDialog!!.show()
        }
        // The height is set after show; for example, a 1920 px tall display gives a 1536 px
        // dialog.
        val params = typeDialog!!.window!!.attributes
        params.height = (windowManager.defaultDisplay.height * 0.8).toInt()
        typeDialog!!.window!!.attributes = params
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from the own-works view returns to all types instead of leaving. Back is always
            // consumed; other keys go to super.
            if (viewModel.titleText == "我的创作") {
                type = "全部"
                viewModel.setToolbarInfo("${type}题材作品")
                loadPage()
            } else
                super.onKeyDown(keyCode, event)
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    private inner class FramerLoadCallback(val page: Int, val mine: Boolean) : BaseNetActivity.NetCallback() {
        override fun onSuccess(response: Response<JSONObject>, data: JSONObject) {
            // Only the first page resets the paging info; later pages keep total_pages from page
            // 1.
            if (page == 1) binding.recyclerView.pageInfo =
                PageInfo(page, data.optInt("total_pages"))
            user.chance.set(data.optInt("chance"))
            url = data.optString("computer")
            val arrays = data.optJSONArray("data") ?: JSONArray()
            val list = ArrayList<FrameKey>()
            (0 until arrays.length())
                .asSequence()
                .map(arrays::optJSONObject)
                .map { FrameKey(it.optInt("uid"), it.optInt("cid")).also { key ->
                    key.title.set(it.optString("title"))
                    key.type.set(it.optString("type"))
                    key.sketch.set(it.optString("sketch")) } }
                .forEach(list::add)
            // Page 1 replaces the list, so a reload or a type switch discards older pages.
            if (page == 1) adapter.items = list
            else adapter.addItems(list)
        }

        override fun onFinish() {
            super.onFinish()
            binding.recyclerView.loading = false
            // The own-works view and an empty list both collapse the app bar.
            if (mine) {
                viewModel.setToolbarInfo("我的创作")
                viewModel.appBar.setExpanded(false)
            } else viewModel.setToolbarInfo("${type}题材作品")
            if (adapter.itemCount > 0) binding.emptyView.visibility = View.GONE
            else {
                viewModel.appBar.setExpanded(false)
                binding.emptyView.visibility = View.VISIBLE
            }
            // This is cleared in onFinish, so only one resume after an edit reloads own works.
            needReload = false
        }
    }

    /**
     * Records the tapped row without closing the dialog; the positive button reads the value.
     */
    private class TypeChoiceListener(val index: Ref.IntRef) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            index.element = which
        }
    }

    /**
     * Cancel leaves type unchanged, but the reused IntRef keeps the last tapped row.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /**
     * This getter builds the rules text on every access; initViews passes it to the toolbar.
     */
    private val creationRules: String get() = "每人每周可创作一部序章作品\n" +
            "当序章作品评分大于50分时作品进入首页板块\n" +
            "打赏其他作品有几率获得序章创作机会\n" +
            "(创作机会每周清零不累计)"
}
