/*
 * Lists the reward records for one uid and cid. onCreate binds the layout and a PeriodController,
 * sets up the toolbar, divider and row taps, and then fetches the records. If the server reports
 * another period state, the callback closes the screen. Otherwise it sets the controller's active
 * flag from is_return and fills the adapter with ranked rows. When the request ends, the empty
 * layout is shown if there are no rows. Tapping a row opens UserInfoActivity for that row's uid.
 */
package com.elvador.sequence.activity.period

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import android.widget.Toast
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.UserInfoActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity.NetCallback
import com.elvador.sequence.binding.ActivityRewardBinding
import com.elvador.sequence.model.PeriodController
import com.elvador.sequence.model.SessionManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class RewardActivity : BaseActivity() {
    private val model = PeriodController()
    private lateinit var binding: ActivityRewardBinding
    /**
     * These extras are filled by ReleaseActivity's detail tap; a missing extra gives -1.
     */
    private val uid by lazy { intent.getIntExtra("uid", -1) }
    private val cid by lazy { intent.getIntExtra("cid", -1) }
    // 7 is the data binding variable id of the item
    private val adapter = UniversalAdapter<RewardModel>(R.layout.item_reward, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.instance.registerActivity(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reward)
        setupViews()
        setupList()
        fetchRewardList()
    }

    private fun setupViews() {
        binding.setViewModel(model)
        binding.recyclerView.adapter = adapter
        // The description passed here is the multi-line rule text built at the bottom of this
        // class.
        model.bindToolbar(this, "打赏明细", "打赏积分返还", getRewardDescription(), false)
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun setupList() = binding.recyclerView.run {
        setItemListener({ position, _, _ ->
            val item = this@RewardActivity.adapter.getItem(position)
            Intent(this@RewardActivity, UserInfoActivity::class.java)
                    .putExtra("uid" , item?.uid)
                    .also { startActivity(it) }
        })
    }

    fun fetchRewardList() {
        val request = OkGo.get<JSONObject>(ApiUrls.detailUrl)
        // The signature is computed from request.params after uid and cid have been added to it.
        request.headers("token", user.token).params("uid", uid)
                .params("cid", cid)
                .params("sign", getRequestSign(request.params)).execute(RewardListCallback())
    }

    inner class RewardListCallback : NetCallback() {
        override fun handleJson(response: Response<JSONObject>, jsonObject: JSONObject) {
            val state = jsonObject.optString("period_state")
            // This is the same check as in the release list: an absent period_state is accepted,
            // and any other non-empty value closes the screen.
            if (state.isNotEmpty() && state != "发布期") {
                Toast.makeText(this@RewardActivity, "当前时期异常退出!!!", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // optBoolean yields false when is_return is absent.
                model.active.set(jsonObject.optBoolean("is_return"))
                // A missing data array gives an empty list; a missing reward becomes 0 and a
                // missing nick becomes an empty string.
                val jsonArray = jsonObject.optJSONArray("data") ?: JSONArray()
                val rewardRecords = ArrayList<RewardModel>()
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.optJSONObject(i)
                    val rewardModel = RewardModel(json.optInt("uid"))
                    // The rank is 1-based in server order, e.g. the third entry gets 3.
                    rewardModel.rank.set(i + 1)
                    rewardModel.caption.set(json.optString("nick"))
                    rewardModel.amount.set(json.optInt("reward"))
                    rewardRecords.add(rewardModel)
                }
                adapter.addItems(rewardRecords)
            }
        }

        override fun onFinish() {
            super.onFinish()
            // This runs after the request ends, so the empty layout reflects the final item count:
            // shown with zero items, hidden otherwise.
            binding.emptyLayout.visibility = if (adapter.itemCount <= 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Rule text used as the toolbar description; its two newlines split it into three lines.
     */
    private fun getRewardDescription() =
            "当评比期打赏的作品入选章节作品\n且满足下述规则可返还双倍的打赏时积分\n (章节作品总打赏积分x3) < 其他作品打赏积分总和"
}
