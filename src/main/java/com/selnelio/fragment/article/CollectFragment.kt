/*
 * Shows the articles returned for one uid and opens a catalog screen for the tapped article. When
 * the view is created, the adapter and listeners are attached and a GET request is sent. Its
 * callback fills the adapter and then sets the empty state. A confirmation dialog is prepared only
 * if a session is active at that moment. Later taps go through that dialog while a session is
 * still active, and otherwise open the catalog directly.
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
import com.lzy.okgo.model.Response
import com.elvador.UniversalAdapter
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.works.CatalogActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.binding.FragmentCollectBinding
import com.elvador.sequence.fragment.main.BaseFragment
import com.elvador.sequence.model.SessionManager
import org.json.JSONArray
import org.json.JSONObject

class CollectFragment : BaseFragment() {
	companion object CollectFragmentFactory {
		/**
		 * The uid travels in the arguments bundle, so it survives fragment re-creation and is read
		 * back through the lazy uid property.
		 */
		fun create(uid: Int): CollectFragment {
			val args = Bundle()
			args.putInt("uid", uid)
			val fragment = CollectFragment()
			fragment.arguments = args
			return fragment
		}
	}

	/**
	 * This is read on first access and needs the arguments set by create, so the fragment has to
	 * be built through the factory.
	 */
	val uid: Int by lazy { arguments.getInt("uid") }

	private val adapter = UniversalAdapter<ArticleModel>(R.layout.item_article, 7)
	private var dialogBuilder: AlertDialog.Builder? = null

	private lateinit var binding: FragmentCollectBinding

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_collect, container, false)
		setupAdapter()
		setupListeners()
		loadList()
		return binding.root
	}

	private fun setupAdapter() {
		binding.recyclerView.adapter = adapter
		if (SessionManager.instance.isActive()) {
			// The builder is made once per view, and its positive and negative buttons are set
			// again on every tap so that they capture that tap's position.
			dialogBuilder = AlertDialog.Builder(context)
					.setTitle("作品更换")
					.setMessage("您当前正在从一部作品,\n更换到另一部作品\n是否结束当前作品?")
					.setNeutralButton("取消", null)
		}
	}

	private fun setupListeners() {
		//空视图点击监听
		binding.emptyView.setOnClickListener(this)
		//条目点击打开目录,有进行中的作品时先询问是否结束
		binding.recyclerView.setItemListener({ pos, _, _ ->
			if (SessionManager.instance.isActive() && dialogBuilder != null) {
				dialogBuilder!!
						.setPositiveButton("结束作品") { dialog, _ ->
							SessionManager.instance.finishAll()
							// The catalog is started before the host activity is finished, so the
							// new screen opens as this one closes.
							openCatalog(pos)
							(context as Activity).finish()
							dialog.dismiss()
						}
						.setNegativeButton("保留作品") { dialog, _ ->
							openCatalog(pos)
							dialog.dismiss()
						}
				// Showing the dialog is skipped if the activity is already finishing.
				if (!(context as Activity).isFinishing) dialogBuilder!!.show()
			} else {
				openCatalog(pos)
			}
		})
	}

	private fun openCatalog(pos: Int) {
		// The extras are read from the model's observable fields at the moment of the tap.
		val item = adapter.getItem(pos)
		val intent = Intent(context, CatalogActivity::class.java)
		startActivity(intent.putExtra("uid", item?.uid!!)
				.putExtra("wid", item.wid)
				.putExtra("title", item.title.get())
				.putExtra("type", item.type.get())
				.putExtra("sketch", item.sketch.get())
		)
	}

	private fun loadList(page: Int = 1) {
		val request = com.lzy.okgo.OkGo.get<JSONObject>(ApiUrls.collectsUrl)
		// The sign is computed from the params already on the request, so uid must be added before
		// it.
		request.params("uid", uid)
				.params("sign", getRequestSign(request.params))
		request.execute(ArticleListCallback())
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	inner class ArticleListCallback : RequestCallback() {
		override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
			// A missing data array counts as empty, which clears the shown list.
			val array = json.optJSONArray("data") ?: JSONArray()
			val data = ArrayList<ArticleModel>()
			for (i in 0 until array.length()) {
				val item = array.optJSONObject(i)
				// Each model is keyed by uid and wid, and the value under "chapter" is stored in
				// creation.
				data.add(ArticleModel(item.optInt("uid"), item.optInt("wid")).apply {
					title.set(item.optString("title"))
					type.set(item.optString("type"))
					author.set(item.optString("author"))
					sketch.set(item.optString("sketch"))
					collect.set(item.optInt("collect"))
					creation.set(item.optInt("chapter"))
					serialize.set(item.optBoolean("serialize"))
				})

			}
			// The whole list is replaced, so a view created again does not show the items twice.
			adapter.items = data
		}

		override fun onFinish() {
			super.onFinish()
			// The flag comes from the adapter's count after loading, so a list with zero items
			// shows the clickable empty view.
			binding.setEmpty(adapter.itemCount == 0)
		}
	}
}
