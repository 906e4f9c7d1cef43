/*
 * Shows a ranking list in a RecyclerView built in code. onCreateView creates the view, attaches
 * the adapter and the click handler, then requests the ranking for the fragment's title from
 * ApiUrls.chartUrl. RankCallback turns the returned data array into ChartsModel rows and appends
 * them to the adapter. Tapping a row opens UserInfoActivity with that row's uid as the "uid"
 * extra.
 */
package com.elvador.sequence.fragment.centre

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvador.ExRecyclerView
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.UserInfoActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.fragment.main.BaseFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONArray
import org.json.JSONObject

class ChartsFragment : BaseFragment() {

    private val adapter = UniversalAdapter<ChartsModel>(R.layout.item_charts, 7)
    private lateinit var recyclerView: ExRecyclerView

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        setupRecyclerView()
        setupItemClick()

        loadRank()
        // The RecyclerView itself is the fragment's root view, so no layout file is inflated.
        return recyclerView
    }

    private fun setupRecyclerView() {
        recyclerView = ExRecyclerView(context)
        recyclerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        recyclerView.adapter = adapter
    }

    private fun setupItemClick() {
        recyclerView.setItemListener({ position, _, _ ->
            val item = adapter.getItem(position)
            startActivity(Intent(context, UserInfoActivity::class.java)
                                .putExtra("uid", item?.uid))
        })
    }

    private fun loadRank() {
        // The fragment's title is sent as the type parameter, so each instance loads the ranking
        // matching its title.
        OkGo.get<JSONObject>(ApiUrls.chartUrl).params("type", title)
                .execute(RankCallback())
    }

    inner class RankCallback : RequestCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // A response without a data array is treated as empty, so an empty list is appended
            // and nothing changes.
            val jsonArray = json.optJSONArray("data") ?: JSONArray()
            val list = ArrayList<ChartsModel>()

            val size = jsonArray.length()
            for (i in 0 until size) {
                val charsJson = jsonArray.optJSONObject(i)
                ChartsModel(charsJson.optInt("uid")).run {
                    // Rank is the 1-based position in the server's order, so the third entry (i =
                    // 2) gets rank 3; a missing uid or numerical field defaults to 0 through
                    // optInt.
                    rank.set(i + 1)
                    numerical.set(charsJson.optInt("numerical"))
                    nick.set(charsJson.optString("nick"))
                    list.add(this)
                }
            }
            adapter.addItems(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
