/*
 * Lists the entries of one chapter's creation period and sends the user on to prepare, read or
 * write a continuation. The Factory stores the arguments, and the fields read them lazily. Each
 * onResume calls loadData, whose signed request is parsed by PeriodCallback into the adapter and
 * into the model shared with the hosting CreationActivity. The menu handler set in initViews reads
 * that same model, so its choices follow the last successful response. The host must be a
 * CreationActivity, because several paths cast activity to it.
 */
package com.selnelio.fragment.article

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.UniversalAdapter
import com.elvador.getItem
import com.elvador.sequence.R
import com.elvador.sequence.activity.period.CreationActivity
import com.elvador.sequence.activity.period.PrepareActivity
import com.elvador.sequence.activity.works.WriteActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.FragmentCreationBinding
import com.elvador.sequence.fragment.main.BaseFragment
import com.pawegio.kandroid.alert
import org.json.JSONArray
import org.json.JSONObject

class CreationFragment : BaseFragment() {

    /**
     * Each argument is read from the Bundle on first access; uid and wid default to -1 and chapter
     * to 1 when the key is absent.
     */
    private val workTitle by lazy {
        arguments.getString("title")
    }
    private val uid by lazy {
        arguments.getInt("uid", -1)
    }
    private val wid by lazy {
        arguments.getInt("wid", -1)
    }
    private val chapter by lazy {
        arguments.getInt("chapter", 1)
    }
    /**
     * Shared with the hosting activity: PeriodCallback writes periodTime, cid and the random ids
     * here, and the menu handler reads them.
     */
    private val model by lazy {
        (activity as CreationActivity).model
    }
    /**
     * PeriodCallback replaces the adapter's items on each successful load; onFinish uses their
     * count to show or hide the empty view.
     */
    private val adapter = UniversalAdapter<CreationModel>(R.layout.item_creation, 7)
    private lateinit var binding: FragmentCreationBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateBinding(inflater, container)
        initViews()
        return binding.root
    }

    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_creation, container, false)
        binding.recycler.setAdapter(adapter)
    }

    private fun initViews() {
        // A tap opens PrepareActivity for the tapped entry and passes its current score from the
        // item's count as the rating.
        binding.recycler.setItemListener({ position, _, _ ->
            val item = adapter.getItem(position)
            startActivity(
                    Intent(context, PrepareActivity::class.java)
                            .putExtra("uid", item?.uid)
                            .putExtra("cid", item?.cid)
                            .putExtra("title", workTitle)
                            .putExtra("chapter", chapter)
                            .putExtra("rating", item?.count!!.get()))
        })
        (context as BaseActivity).menuItemListener = {
            when (it.itemId) {
                2 -> {
                    // A cid of -1 means no continuation exists for this chapter, because
                    // PeriodCallback stores -1 when the response lacks cid.
                    if (model.cid != -1) {
                        startActivity(
                                Intent(context, PrepareActivity::class.java)
                                        .putExtra("cid", model.cid)
                                        .putExtra("uid", user.uid)
                                        .putExtra("title", workTitle)
                                        .putExtra("chapter", chapter)
                                        .putExtra("describe", model.describe))
                    } else {
                        // periodTime is compared with the clock in milliseconds. If it is still in
                        // the future, the remaining time goes to WriteActivity as surplus; for
                        // example, periodTime = now + 60000 gives surplus 60000. Otherwise the
                        // data is reloaded.
                        if (model.periodTime > System.currentTimeMillis()) {
                            // dialog builder: title, message, positive button, negative button, then show
                            activity.alert {
                                title("创作续章?")
                                message("您当前还未创作该章节续章，是否前往创作?")
                                positiveButton("创作") {
                                    startActivity(
                                            Intent(context, WriteActivity::class.java)
                                                    .putExtra("uid", uid)
                                                    .putExtra("wid", wid)
                                                    .putExtra("title", workTitle)
                                                    .putExtra("url", "")
                                                    .putExtra("chapter", chapter)
                                                    .putExtra("surplus", model.periodTime - System.currentTimeMillis()))
                                    dismiss()
                                }
                                negativeButton("取消") { dismiss() }
                            }.show()
                        } else {
                            loadData()
                            Toast.makeText(activity, "剩余时间异常，正在重新请求数据!!!", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                3 -> {
                    // randomUid is -1 when the last response had no random_uid or when it came
                    // from the is_read branch, which does not set it.
                    if (model.randomUid != -1) {
                        startActivity(
                                Intent(context, PrepareActivity::class.java)
                                        .putExtra("title", workTitle)
                                        .putExtra("uid", model.randomUid)
                                        .putExtra("cid", model.randomCid)
                                        .putExtra("chapter", chapter)
                                        .putExtra("rating", 0))
                    } else {
                        Toast.makeText(activity, "当前暂无未读作品!!!", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    companion object Factory {
        fun create(title: String?, type: String, uid: Int, wid: Int, chapter: Int): CreationFragment {
            val bundle = Bundle()
            bundle.putInt("uid", uid)
            bundle.putInt("wid", wid)
            bundle.putString("title", title)
            bundle.putString("type", type)
            bundle.putInt("chapter", chapter)
            val fragment = CreationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun loadData() {
        // is_read is false only when type equals this literal. The flag also decides which model
        // fields PeriodCallback fills: cid and describe for menu item 2 when true, the random ids
        // for item 3 when false.
        val isRead = type != "新锐作品"
        val request = OkGo.get<JSONObject>(ApiUrls.renewsUrl)
        request.headers("token", user.token)
                .params("uid", uid)
                .params("wid", wid)
                .params("is_read", isRead)
                // the signature covers the parameters added above
                .params("sign", getRequestSign(request.params))
                .execute(PeriodCallback(isRead, false))
    }

    private inner class PeriodCallback(private val isRead: Boolean, showError: Boolean) : RequestCallback(showError) {
        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            val state: String = json.optString("period_state")
            // An empty period_state counts as valid and falls through to parsing; only a non-empty
            // state other than the literal closes the activity.
            if (state.isNotEmpty() && state != "创作期") {
                Toast.makeText(activity, "当前时期异常退出!!!", Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                model.periodTime = json.optLong("period_time")
                (activity as CreationActivity).loadData(model.periodTime)
                if (isRead) {
                    model.cid = json.optInt("cid", -1)
                    model.subtitle = json.optString("subtitle")
                    model.describe = json.optString("describe")
                } else {
                    model.randomUid = json.optInt("random_uid", -1)
                    model.randomCid = json.optInt("random_cid", -1)
                }
                // A missing data array yields an empty list, so the adapter is cleared and
                // onFinish shows the empty view.
                val array = json.optJSONArray("data") ?: JSONArray()
                val list = ArrayList<CreationModel>()
                for (i in 0 until array.length()) {
                    val obj = array.optJSONObject(i)
                    list.add(CreationModel(obj.optInt("uid"), obj.optInt("cid")).apply {
                        // A missing fraction sets the count to 0.
                        count.set(obj.optInt("fraction", 0))
                    })
                }
                adapter.items = list
            }
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            (activity as CreationActivity).refresh {
                loadData()
            }
        }

        override fun onFinish() {
            super.onFinish()
            // Uses whatever items the adapter holds after this request, so a failed reload keeps
            // the earlier list and hides the empty view if that list had entries.
            binding.emptyView.setVisibility(if (adapter.itemCount > 0) View.GONE else View.VISIBLE)
        }
    }
}
