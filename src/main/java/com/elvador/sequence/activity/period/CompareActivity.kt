/*
 * Shows the works of one chapter during the rating period, and opens a chosen work in
 * PrepareActivity. The intent supplies title, uid, wid and chapter. onCreate binds the
 * PeriodController and the adapter, and every onResume calls loadCompareData. Its
 * CompareDataCallback either finishes the screen when the server reports another period, or starts
 * the period dialog and rebuilds the list. After a network error the controller is started with
 * time -1 and a retry that reloads the data.
 */
package com.elvador.sequence.activity.period

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.widget.Toast
import com.elvador.UniversalAdapter
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity.NetCallback
import com.elvador.sequence.binding.ActivityCompareBinding
import com.elvador.sequence.model.PeriodController
import com.elvador.sequence.model.SessionManager
import org.json.JSONArray
import org.json.JSONObject

class CompareActivity : BaseActivity() {
    private val periodTitle by lazy { intent.getStringExtra("title") }
    /**
     * Missing uid or wid extras fall back to -1 and are sent to the server unchanged; a missing
     * chapter falls back to 1.
     */
    private val uid by lazy { intent.getIntExtra("uid", -1) }
    private val wid by lazy { intent.getIntExtra("wid", -1) }
    private val chapter by lazy { intent.getIntExtra("chapter", 1) }

    /**
     * Overwritten by each response's is_reward flag; it decides whether unrewarded works of other
     * users show -1.0 instead of their raw reward.
     */
    private var rewarded = false
    private lateinit var binding: ActivityCompareBinding
    private val viewModel = PeriodController()
    private val adapter = UniversalAdapter<CompareModel>(R.layout.item_compare, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_compare)
        setupViews()
        setupItemClick()
    }

    override fun onResume() {
        super.onResume()
        loadCompareData()
    }

    private fun setupViews() = binding.run {
        setPeriod(viewModel)
        recyclerView.adapter = adapter
        viewModel.progress.set(chapter)
        viewModel.bindToolbar(this@CompareActivity, periodTitle, "评比规则", rewardRules(), false)
    }

    /**
     * Receives the server's period_time, or -1 when the response has none.
     */
    fun showPeriodDialog(time: Long) = viewModel.start(this@CompareActivity, "评比期", time, wid, uid, chapter, periodTitle)

    private fun setupItemClick() = binding.recyclerView.setItemListener({ position, _, _ ->
        val item = adapter.getItem(position)
        // item?.uid!! throws when the position has no item; the reward extra is the score shown in
        // the list, which can be -1.0 for the user's own work.
        startActivity(Intent(this@CompareActivity, PrepareActivity::class.java)
                .putExtra("title", periodTitle)
                .putExtra("uid", item?.uid!!)
                .putExtra("cid", item.cid)
                .putExtra("chapter", chapter)
                .putExtra("reward", item.score.get())
        )
    })

    /**
     * 获取期状态信息/ 作品信息列表
     */
    fun loadCompareData() {
        val request = com.lzy.okgo.OkGo.get<JSONObject>(ApiUrls.compareUrl)
        // The sign is computed after uid and wid are added, so it covers both; the token travels
        // as a header, apart from the signed params.
        request.headers("token", user.token)
                .params("uid", uid)
                .params("wid", wid)
                .params("sign", getRequestSign(request.params))
                .execute(CompareDataCallback())
    }

    private fun rewardRules() = "为创作期入选的10篇作品进行打赏\n(每人只有一次打赏机会)\n最终根据总打赏分进行排名\n(排名第一的作品成为最新章节作品)"

    private inner class CompareDataCallback : NetCallback() {
        override fun handleJson(response: com.lzy.okgo.model.Response<JSONObject>, json: JSONObject) {
            val state = json.optString("period_state")
            // An empty or missing state is let through; only a non-empty state other than 评比期
            // closes the screen.
            if ((state.isNotEmpty()) && (state != "评比期")) {
                Toast.makeText(this@CompareActivity, "当前时期异常退出!!!", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            // rewarded is set before the loop so every item's score below uses the current flag.
            rewarded = json.optBoolean("is_reward")
            showPeriodDialog(json.optLong("period_time", -1))

            val workList = mutableListOf<CompareModel>()
            val arrays = json.optJSONArray("data") ?: JSONArray()
            // A response with no data array lists no works.
            for (index in 0 until arrays.length()) {
                val item = arrays.optJSONObject(index)
                val model = CompareModel(item.optInt("uid"), item.optInt("cid"))
                val isSelf = model.uid == user.uid
                model.visible.set(isSelf)
                model.title.set(item.optString("subtitle"))
                model.note.set(item.optString("describe"))
                val rewardValue = item.optDouble("reward", -1.0)
                // A reward of 3.5 is shown as is; with no positive reward, the user's own work, or
                // any work once the user has rewarded, shows -1.0, and otherwise the raw value
                // such as 0.0 is kept.
                if (rewardValue > 0) {
                    model.score.set(rewardValue)
                } else {
                    model.score.set(if (isSelf || rewarded) -1.0 else rewardValue)
                }
                // Own works and already rewarded works go to the top
                if (isSelf || (rewardValue > 0)) {
                    workList.add(0, model)
                } else {
                    workList.add(model)
                }
            }
            // onResume reloads each time, so the list is replaced rather than appended.
            adapter.items = workList
        }

        override fun onError(response: com.lzy.okgo.model.Response<JSONObject>, throwable: Throwable) {
            // The lambda lets the controller call loadCompareData again; -1 is the same time used
            // when period_time is missing.
            viewModel.start(this@CompareActivity, "评比期", -1, wid, uid, chapter, periodTitle) { loadCompareData() }
        }
    }
}
