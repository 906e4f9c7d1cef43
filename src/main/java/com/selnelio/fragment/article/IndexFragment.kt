/*
 * Shows a filterable, paged list of works from the screen endpoint, with a search box and three
 * spinners for theme, serialization and sort. The spinners, pull-to-refresh, scroll-to-load,
 * search submit and onResume all call loadPage. loadPage sends the current filters from the shared
 * ToolbarState. PageLoader parses each reply into ArticleModel items, then replaces or appends the
 * adapter's items and refreshes the empty state. The binding must be inflated before any init step
 * or load runs, since every step reads it.
 */
package com.selnelio.fragment.article

import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.elvador.PageInfo
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.binding.FragmentIndexBinding
import com.elvador.sequence.activity.works.CatalogActivity
import com.elvador.sequence.activity.works.FramerActivity
import com.elvador.sequence.fragment.main.BaseFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.pawegio.kandroid.onQuerySubmit
import org.json.JSONArray
import org.json.JSONObject

class IndexFragment : BaseFragment() {
    private lateinit var binding: FragmentIndexBinding
    private lateinit var search: SearchView.SearchAutoComplete
    /**
     * The one filter state read by every request and bound to the layout, so spinner changes and
     * request parameters cannot drift apart.
     */
    private val model = ToolbarState()
    /**
     * Lazy because resources are only reachable once the fragment is attached.
     */
    private val typeArrays by lazy {
        resources.getStringArray(R.array.index_type)
    }
    private val sortArrays by lazy {
        resources.getStringArray(R.array.index_sort)
    }
    private val serializeArrays by lazy {
        resources.getStringArray(R.array.index_serialize)
    }
    private val adapter = UniversalAdapter<ArticleModel>(R.layout.item_article, 7)
    private val spinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }

        // The theme list has "全部" prepended in initSpinners, so positions are shifted by one:
        // position 0 means all, and position 3 maps to typeArrays[2]. Every branch restarts at
        // page 1 with no keyword, which drops any active search.
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
            when (parent?.id) {
                R.id.theme_spinner -> {
                    if (position == 0) {
                        model.title = "全部"
                    } else model.title = typeArrays[position - 1]
                    loadPage(1, "")
                }
                R.id.serialize_spinner -> {
                    // Serialization and sort are sent by their list index, not by their label.
                    model.serialize = position
                    loadPage(1, "")
                }
                R.id.sort_spinner -> {
                    model.sort = position
                    loadPage(1, "")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflate must come first: each init call below dereferences the lateinit binding.
        // Listeners are attached last, after the adapters and the model exist.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_index, container, false)
        initSpinners()
        initViews()
        initSearchView()
        initListeners()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 without a keyword each time the fragment resumes, so a search result
        // shown before pausing is replaced.
        loadPage(1, "")
    }

    private fun initSpinners() {
        val list = ArrayList<String>()
        list.add("全部")
        list.addAll(typeArrays)
        binding.themeSpinner.adapter = createSpinnerAdapter(list.toTypedArray())
        binding.serializeSpinner.adapter = createSpinnerAdapter(serializeArrays)
        binding.sortSpinner.adapter = createSpinnerAdapter(sortArrays)
    }

    private fun initSearchView() {
        // Reaches the SearchView's internal text field by its framework id; the cast fails if that
        // view is not a SearchAutoComplete.
        search = binding.searchView.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.setTextColor(Color.WHITE)
        search.setHintTextColor(resources.getColor( R.color.hint))
        //通过反射修改光标样式; a platform that blocks the hidden field keeps its own cursor
        try {
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            mCursorDrawableRes.set(search, R.drawable.cursor_color)
        } catch (ignored: Exception) {
        }
        try {
            //修改搜索图标
            val field = binding.searchView.javaClass.getDeclaredField("mSearchHintIcon")
            field.isAccessible = true
            val draw = field.get(binding.searchView) as VectorDrawableCompat
            draw.setBounds(0, 0, 0, 0)
        } catch (ignored: Exception) {
        }
    }

    private fun createSpinnerAdapter(array: Array<String>): SpinnerAdapter {
        val adapter = ArrayAdapter(context, R.layout.style_spinner, array)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)//spinner的下拉效果
        return adapter
    }

    /**
     * Resets the filters to all, index 0 and index 0 before binding, so the first load sends the
     * defaults.
     */
    private fun initViews() {
        model.toolbar = binding.toolbar
        model.sort = 0
        model.serialize = 0
        model.title = "全部"
        binding.setModel(model)
        binding.recycler.adapter = adapter
        val act = activity as AppCompatActivity
        act.setSupportActionBar(binding.toolbar)
    }

    private fun initListeners() {
        binding.emptyView.setOnClickListener(this)
        binding.themeSpinner.onItemSelectedListener = spinnerListener
        binding.sortSpinner.onItemSelectedListener = spinnerListener
        binding.serializeSpinner.onItemSelectedListener = spinnerListener
        binding.recycler.setItemListener({ position, _, _ ->
            val bean = adapter.getItem(position)
            val intent = Intent(context, CatalogActivity::class.java)
                    .putExtra("uid", bean?.uid!!)
                    .putExtra("wid", bean.wid)
                    .putExtra("title", bean.title.get())
                    .putExtra("type", bean.type.get())
                    .putExtra("sketch", bean.sketch.get())
            skipLogin(intent)
        })
        binding.refresh.setOnRefreshListener { loadPage(1, "") }
        // it.nextPage comes from the page info that PageLoader set on the last unfiltered first
        // page.
        binding.recycler.loadListener = {
            loadPage(it.nextPage, "")
        }
        binding.searchView.onQuerySubmit {
            // Runs the search from page 1, then collapses the view. The IME action is set again so
            // the keyboard keeps its search key.
            loadPage(1, it)
            binding.searchView.onActionViewCollapsed()
            search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.add(Menu.NONE, 1, Menu.NONE, "序章评选/创作")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Every selected item opens the framer, whatever its id, before the default handling runs.
        openFramer()
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Opens the framer only when the empty view shows the prompt that showEmptyState sets
            // for an unfiltered empty result; the empty search result sets different hint text.
            R.id.empty -> if (binding.emptyHint.text == "点击前往评选/创作") openFramer()
        }
    }

    private fun openFramer() {
        val intent = Intent(context, FramerActivity::class.java)
                .putExtra("type", model.title)
        skipLogin(intent)
    }

    /**
     * An empty keyword means an unfiltered request; PageLoader relies on this both for paging and
     * for replacing versus appending.
     */
    private fun loadPage(page: Int, keyword: String) {
        val request = OkGo.get<JSONObject>(ApiUrls.screenUrl)
        request.headers("token", user.token)
                .params("page", page)
                .params("type", model.title)
                .params("sort", model.sort)
                .params("serialize", model.serialize)
                .params("sign", getRequestSign(request.params))
                .params("keywords", keyword)
                .execute(PageLoader(page, keyword))
    }

    /**
     * Exactly one of the list and the empty view is visible, chosen by item count. The message
     * branch below runs only when the adapter is empty, and its else belongs to the keyword test.
     */
    private fun showEmptyState(keywords: String) {
        binding.refresh.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
        binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        if (adapter.itemCount == 0) if (keywords.isEmpty()) {
            if (model.title == "全部") {
                binding.emptyText.text = "当前板块暂无相关条件的作品"
                binding.emptyText.setTextColor(resources.getColor(R.color.systemFont))
                binding.emptyHint.text = "点击前往评选/创作"
            } else {
                binding.emptyText.setTextColor(resources.getColor(R.color.systemFont))
                // model.title comes from the index_type resource or "全部", and is inserted into the
                // HTML without encoding.
                binding.emptyText.text = Html.fromHtml("当前暂无<font color=red> ${model.title} </font>题材相关条件的作品")
                binding.emptyHint.text = "点击前往评选/创作"
            }
        } else {
            binding.emptyText.setTextColor(resources.getColor(R.color.systemFont))
            // User input is HTML-encoded before it is embedded in the markup.
            binding.emptyText.text = Html.fromHtml("搜索不到<font color=red> ${TextUtils.htmlEncode(keywords)} </font>相关作品")
            binding.emptyHint.text = "无法搜索到已下架或未非板块作品\n请注意筛选条件是否正确"
        }
    }

    /**
     * Inner class so it can reach the binding and adapter. It keeps the page and keyword of its
     * own request, so each reply is handled by the filters it was sent with.
     */
    inner class PageLoader(private val page: Int, private val keywords: String) : RequestCallback() {
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // A missing or non-array data field becomes an empty list. On page 1 that clears the
            // adapter and shows the empty state.
            val jsonArray = json.optJSONArray("data") ?: JSONArray()
            val list = ArrayList<ArticleModel>()
            // Page info is reset only for an unfiltered first page. A search result is not paged:
            // it turns loading more off until the next unfiltered first page sets it again.
            if (page == 1) if (keywords.isEmpty()) binding.recycler.pageInfo = PageInfo(page, json.optInt("total_pages")) else binding.recycler.loadEnable = false
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i)
                // Missing numeric fields read as 0 and missing booleans as false through the opt
                // accessors.
                val bean = ArticleModel(item.optInt("uid"), item.optInt("wid"))
                bean.title.set(item.optString("title"))
                bean.type.set(item.optString("type"))
                bean.author.set(item.optString("author"))
                bean.sketch.set(item.optString("sketch"))
                bean.collect.set(item.optInt("collect"))
                bean.creation.set(item.optInt("chapter"))
                bean.serialize.set(item.optBoolean("serialize"))
                list.add(bean)
            }
            // Page 1 or any search replaces the list; a later unfiltered page appends, so page 2
            // adds to the results of page 1.
            if (page == 1 || !keywords.isEmpty()) adapter.items = list else adapter.addItems(list)
        }

        /**
         * Clears the loading and refresh flags after the reply has been handled, so another scroll
         * load or pull can start.
         */
        override fun onFinish() {
            super.onFinish()
            showEmptyState(keywords)
            binding.recycler.loading = false
            binding.refresh.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
