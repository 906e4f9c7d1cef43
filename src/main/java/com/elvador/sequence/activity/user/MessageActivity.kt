/*
 * Lists the user's messages in a paged RecyclerView. Pages are fetched from messageUrl with the
 * token header, and the RecyclerView's load listener asks for the next page. ListCallback replaces
 * the adapter items for page 1, also setting the total count, and appends them for any later page.
 * Each message becomes a ProfileFormViewModel with the title in name, the message text in bio and
 * the time as a date in tag. When a request finishes, onFinish clears the loading state and shows
 * the empty view if the adapter holds no items.
 */
package com.elvador.sequence.activity.user

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.elvador.PageInfo
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.binding.MessageActivityBinding
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageActivity : BaseActivity() {

    private lateinit var binding: MessageActivityBinding
    /**
     * One adapter instance is kept for the whole screen, so later pages extend the list it already
     * holds.
     */
    private val adapter = UniversalAdapter<ProfileFormViewModel>(R.layout.item_message, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_message)
        binding.recyclerView.adapter = adapter
        initListeners()
        loadPage()
    }

    private fun initListeners() {
        // Any attempt to switch the option on is shown a toast and reverted, so the switch never
        // stays on.
        binding.messageSwitch.setOnCheckedChangeListener { btn, isChecked ->
            if (isChecked) {
                Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show()
                // Switch back off shortly after, the feature is not available
                com.pawegio.kandroid.runDelayed(200L) {
                    btn.isChecked = false
                }
            }
        }
        // Each load the RecyclerView triggers passes its next page number. Any page other than 1
        // is appended by ListCallback.
        binding.recyclerView.loadListener = {
            loadPage(it.nextPage)
        }
    }

    /**
     * The default page 1 is what onCreate requests, and its result replaces the whole list.
     */
    private fun loadPage(page: Int = 1) {
        OkGo.get<JSONObject>(ApiUrls.messageUrl)
                .headers("token", user.token)
                .params("page", page)
                .execute(ListCallback(page))
    }

    private inner class ListCallback(private val page: Int) : BaseNetActivity.NetCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // total_count is read only with the first page. Later pages rely on the PageInfo set
            // here.
            if (page == 1)
                binding.recyclerView.pageInfo = PageInfo(page, json.optInt("total_count"))
            val dataArray = json.optJSONArray("data") ?: JSONArray()
            val models = ArrayList<ProfileFormViewModel>()
            for (index in 0 until dataArray.length()) {
                val data = dataArray.optJSONObject(index)
                val model = run {
                    val item = ProfileFormViewModel()
                    item.name.set(data.optString("title"))
                    item.bio.set(data.optString("message"))
                    // The time is passed to Date(long), which takes epoch milliseconds. A missing
                    // time reads as 0 and formats as the epoch day.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    item.tag.set(format.format(Date(data.optLong("time"))))
                    item
                }
                models += model
            }
            // Page 1 swaps in a fresh list, so a reload drops the old items instead of duplicating
            // them.
            if (page == 1) adapter.items = models else adapter.addItems(models)
        }

        override fun onFinish() {
            super.onFinish()
            binding.recyclerView.loading = false
            // itemCount is checked after this page's items are applied. If a first page yields
            // nothing, the empty view is shown.
            binding.emptyView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
        }
    }
}
