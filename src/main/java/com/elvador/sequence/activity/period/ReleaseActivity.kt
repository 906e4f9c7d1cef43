/*
 * Shows the list of entries for one uid and wid. onCreate binds the layout and a PeriodController,
 * attaches the adapter and then sends a signed GET for the list. If the server reports a different
 * period state, the callback closes the screen. Otherwise it passes the period time to the
 * controller and fills the adapter from the data array. On a network error the controller is
 * started with -1 and a lambda that repeats the fetch. Tapping a row opens PrepareActivity, and
 * tapping its detail view opens RewardActivity.
 */
package com.elvador.sequence.activity.period

import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.widget.Toast
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity.NetCallback
import com.elvador.sequence.binding.ReleaseBinding
import com.elvador.sequence.binding.ReleaseItemBinding
import com.elvador.sequence.model.PeriodController
import com.elvador.sequence.model.SessionManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class ReleaseActivity : BaseActivity() {

    private val model = PeriodController()
    private lateinit var binding: ReleaseBinding
    /**
     * Intent extras are read lazily on first use; a missing uid or wid gives -1, and a missing
     * chapter gives 1.
     */
    private val title by lazy { intent.getStringExtra("title") }
    private val uid by lazy { intent.getIntExtra("uid", -1) }
    private val wid by lazy { intent.getIntExtra("wid",-1) }
    private val chapter by lazy { intent.getIntExtra("chapter", 1) }


    // 7 is the data binding variable id of the item
    private val adapter = object : UniversalAdapter<ReleaseModel>(R.layout.item_release, 7) {
        override fun onBindItem(position: Int, binding: ViewDataBinding, item: ReleaseModel, data: Any?) {
            binding as ReleaseItemBinding
            val item = getItem(position)
            // A row tap forwards the screen's title and chapter, plus the row's uid, cid and
            // writer (taken from hint), to PrepareActivity.
            binding.root.setOnClickListener {
                startActivity(Intent(this@ReleaseActivity, PrepareActivity::class.java)
                        .putExtra("title", title)
                        .putExtra("uid", item?.uid!!).putExtra("cid", item.cid)
                        .putExtra("chapter", chapter).putExtra("writer", item.hint.get()))
            }
            // Sends the uid and cid extras that RewardActivity reads into its lazy properties.
            binding.mDetailView.setOnClickListener {
                startActivity(Intent(this@ReleaseActivity, RewardActivity::class.java)
                        .putExtra("uid", item?.uid).putExtra("cid", item?.cid))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        // binding must be assigned here, before initViews uses it, because reading a lateinit
        // property before assignment throws.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_release)
        initViews()
        // The fetch runs after initViews has attached the adapter, so the rows it adds land in the
        // visible list.
        fetchReleaseList()
    }

    private fun initViews() {
        binding.setViewModel(model)
        binding.recyclerView.adapter = adapter
        val toolbar = binding.toolbar
        setToolbar(toolbar, title)
        model.progress.set(chapter)
    }

    /**
     * Hands the controller this screen's period label, the server's period time and the intent
     * values; the time is -1 when the response had no period_time.
     */
    fun setPeriodTime(periodTime: Long) {
        model.start(this, "发布期", periodTime, wid , uid , chapter , title)
    }


    private fun fetchReleaseList() {
        val request = OkGo.get<JSONObject>(ApiUrls.releaseUrl)
        // request.params is read only after uid and wid are added to the same request, so
        // getRequestSign receives both; sign is added last.
        request.headers("token", user.token).params("uid", uid)
                .params("wid", wid)
                .params("sign", getRequestSign(request.params)).execute(ReleaseListCallback())
    }

    inner class ReleaseListCallback : NetCallback() {
        override fun handleJson(response: Response<JSONObject>, jsonObject: JSONObject) {
            val state = jsonObject.optString("period_state")
            // optString gives an empty string when period_state is absent, so a missing state is
            // treated like the expected one, and any other value closes the screen.
            if (state.isNotEmpty() && state != "发布期") {
                Toast.makeText(this@ReleaseActivity, "当前时期异常退出!!!", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                setPeriodTime(jsonObject.optLong("period_time", -1))
                // optJSONArray returns null for a missing or non-array data field, which falls
                // back to an empty array and so an empty list.
                val jsonArray = jsonObject.optJSONArray("data") ?: JSONArray()
                val readList = ArrayList<ReleaseModel>()
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.optJSONObject(i)
                    val releaseModel = ReleaseModel(json.optInt("uid"), json.optInt("cid"))
                    // Only the first entry starts selected; absent score or total default to 0.
                    releaseModel.selected.set(i == 0)
                    releaseModel.label.set(json.optString("subtitle"))
                    releaseModel.hint.set(json.optString("writer"))
                    releaseModel.score.set(json.optInt("score"))
                    releaseModel.total.set(json.optInt("total"))
                    readList.add(releaseModel)
                }
                adapter.addItems(readList)
            }
        }

        override fun onError(response: Response<JSONObject>, throwable: Throwable) {
            // Passes -1 as the period time, plus a trailing lambda that reissues fetchReleaseList.
            model.start(this@ReleaseActivity, "发布期", -1, wid , uid , chapter ,title) { fetchReleaseList() }
        }
    }
}
