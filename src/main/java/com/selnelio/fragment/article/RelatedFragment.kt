/*
 * Lists related works for a user and opens a catalog screen for the one tapped. Building the view
 * inflates the layout, wires item clicks, then sends a signed GET request whose callback fills the
 * shared adapter, and clicks later read items back from that adapter by position. If a session is
 * active when the view is built, a confirmation dialog is prepared. A click then lets the user end
 * the session, which also closes the host activity, or keep it, before the catalog opens.
 */
package com.selnelio.fragment.article

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvador.UniversalAdapter
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.works.CatalogActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.binding.FragmentRelatedBinding
import com.elvador.sequence.fragment.main.BaseFragment
import com.elvador.sequence.model.SessionManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONArray
import org.json.JSONObject

class RelatedFragment : BaseFragment() {

    /**
     * The uid goes into the arguments bundle so it survives fragment recreation and is read back
     * lazily by uid.
     */
    companion object FACTORY {
        fun create(uid: Int): RelatedFragment {
            val bundle = Bundle().apply { putInt("uid", uid) }
            val fragment = RelatedFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: FragmentRelatedBinding
    // 7 is the binding variable id of the item layout
    private val adapter = UniversalAdapter<RelatedModel>(R.layout.item_related, 7)
    /**
     * Resolved on first use, and a bundle without "uid" yields 0.
     */
    private val uid by lazy { arguments.getInt("uid") }
    /**
     * Stays null unless a session was active at inflation, which sends every click straight to
     * openCatalog.
     */
    private var dialogBuilder: AlertDialog.Builder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflateBinding(inflater, container)
        setupItemClick()
        loadRelated()
        return binding.root
    }

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_related, container, false)
        binding.recyclerView.adapter = adapter
        if (SessionManager.instance.isActive())
            dialogBuilder = AlertDialog.Builder(context).setTitle("作品更换").setMessage("您当前正在从一部作品,\n更换到另一部作品\n是否结束当前作品?").setNeutralButton("取消", null)
    }

    private fun setupItemClick() {
        binding.recyclerView.setItemListener({ position, _, _ ->
            if (SessionManager.instance.isActive() && dialogBuilder != null) {
                // Buttons are re-set on the shared builder for each click, so the listeners
                // capture the position just tapped.
                dialogBuilder!!
                        .setPositiveButton("结束作品") { dialog, _ ->
                            SessionManager.instance.finishAll()
                            openCatalog(position)
                            (context as Activity).finish()
                            dialog.dismiss()
                        }.setNegativeButton("保留作品") { dialog, _ ->
                            openCatalog(position)
                            dialog.dismiss()
                        }
                // Skips the dialog while the host activity is already finishing.
                if (!(context as Activity).isFinishing) dialogBuilder!!.show()
            } else openCatalog(position)
        })
    }

    private fun openCatalog(position: Int) {
        // Throws if the adapter holds no item at the clicked position.
        val item = adapter.getItem(position)!!
        startActivity(Intent(context, CatalogActivity::class.java)
                .putExtra("uid", item.uid)
                .putExtra("wid", item.wid)
                .putExtra("title", item.title.get())
                .putExtra("type", item.type.get())
                .putExtra("sketch", item.sketch.get()))
    }

    private fun loadRelated() {
        // The token travels as a header, so it stays outside the params that the sign is computed
        // from.
        val request = OkGo.get<JSONObject>(ApiUrls.jointsUrl).headers("token", user.token).params("uid", uid)
        // the sign covers the parameters added so far
        request.params("sign", getRequestSign(request.params)).execute(ListCallback())
    }

    inner class ListCallback : RequestCallback() {
        /**
         * A missing "data" array reads as an empty one.
         */
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) = (json.optJSONArray("data") ?: JSONArray()).let { array ->
            val models = ArrayList<RelatedModel>()
            // Builds a fresh list from each response, e.g. three entries yield three models, with
            // opt defaults for any absent key.
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                models.add(RelatedModel(item.optInt("uid"), item.optInt("wid")).apply {
                    title.set(item.optString("title"))
                    type.set(item.optString("type"))
                    collect.set(item.optInt("collect"))
                    creation.set(item.optInt("creation"))
                    sketch.set(item.optString("sketch"))
                    author.set(item.optString("author"))
                    serialize.set(item.optBoolean("serialize"))
                })
            }
            // Replaces the whole list rather than appending to it.
            adapter.items = models
        }

        override fun onFinish() {
            super.onFinish()
            // Keeps the loading state on whenever the adapter is still empty once the request
            // ends.
            binding.setLoading(adapter.itemCount == 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
