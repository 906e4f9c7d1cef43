/*
 * Shows a banner ad and a list of native ads, with 10 native ads requested, and rewards ad clicks
 * with points. onCreateView shows the host's loading indicator, attaches the adapter, requests
 * both kinds of ad and installs the item click handler. The banner's ready, display and failure
 * callbacks hide the indicator, and so does the native failure callback. A banner click posts 5
 * points and a native item click posts 2, both through postIntegral. The host must be a
 * BaseActivity, since every loading call casts context to it.
 */
package com.elvador.sequence.fragment.centre

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.elvador.UniversalAdapter
import com.elvador.addItems
import com.elvador.getItem
import com.elvador.ad.interfaces.AdViewBannerListener
import com.elvador.ad.interfaces.AdViewNativeListener
import com.elvador.ad.manager.AdViewBannerManager
import com.elvador.ad.manager.AdViewNativeManager
import com.elvador.ad.natives.NativeAdInfo
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.FragmentIntegralBinding
import com.elvador.sequence.fragment.main.BaseFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

class IntegralFragment : BaseFragment() {

    private lateinit var binding: FragmentIntegralBinding
    private val adapter = UniversalAdapter<NativeAdItem>(R.layout.item_native_ad, 7)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_integral, container, false)

        setupList()

        loadBannerAd()
        loadNativeAd()

        setupClickListener()
        return binding.root
    }

    private fun setupList() {
        (context as BaseActivity).showLoading()
        binding.recycler.adapter = adapter
    }

    private val bannerListener = object : AdViewBannerListener {
        override fun onAdReady(p0: String?) {
            (context as BaseActivity).hideLoading()
        }

        override fun onAdFailed(p0: String?) {
            Toast.makeText(activity, "广告获取失败", Toast.LENGTH_SHORT).show()
            (context as BaseActivity).hideLoading()
        }

        // Closing the banner empties its container, which removes the ad view.
        override fun onAdClose(p0: String?) {
            binding.bannerAd.removeAllViews()
        }

        override fun onAdDisplay(p0: String?) {
            (context as BaseActivity).hideLoading()
        }

        override fun onAdClick(p0: String?) {
            postIntegral(5, "banner")
        }

    }

    private fun loadBannerAd() {
        //1.获取布局，参数为上下文和应用key
        var bannerView = AdViewBannerManager.getInstance(context).getAdViewLayout(context, resources.getString(R.string.ad_key))
        //2.在获取布局后，需要进行判断，先将已经添加到已有父窗体的bannerView移除
        if (bannerView != null) {
            // An ad view already attached elsewhere is detached by clearing its parent, since a
            // view that has a parent cannot be added to bannerAd.
            if (bannerView.getParent() != null)
                (bannerView.getParent() as ViewGroup).removeAllViews()
        }
        //3.调用请求广告接口
        AdViewBannerManager.getInstance(context).requestAd(context, resources.getString(R.string.ad_key), bannerListener)
        bannerView.tag = resources.getString(R.string.ad_key)
        //将bannerView显示到界面
        binding.bannerAd.addView(bannerView)
        binding.bannerAd.invalidate()//强制刷新页面
    }

    private fun loadNativeAd() {
        val listener = object : AdViewNativeListener {

            override fun onAdRecieved(s: String?, arrayList: ArrayList<*>?) {

                // Only a non-empty list adds rows; an empty result leaves the list as it was.
                if (arrayList?.isNotEmpty()!!) {
                    //有广告返回
                    val items = arrayList.map {
                        // The cast smart-casts it to NativeAdInfo for the rest of the lambda and
                        // throws ClassCastException for any other element type.
                        it as NativeAdInfo
                        NativeAdItem().apply {
                            title.set(it.title)
                            ad = it
                        }.also {
                            it.imageUrl.set(it.ad?.imageUrl)
                            it.description.set(it.ad?.description)
                        }
                    }
                    adapter.addItems(items)
                }
            }

            override fun onAdFailed(p0: String?) {
                (context as BaseActivity).hideLoading()
            }

            override fun onAdStatusChanged(p0: String?, p1: Int) {
            }
        }
        //请求广告接口，参数：上下文，应用key，数目，监听器
        AdViewNativeManager.getInstance(context).requestAd(context, resources.getString(R.string.ad_key), 10, listener)
    }

    private fun setupClickListener() {
        binding.recycler.setItemListener({ position, holder, _ ->
            val nativeItem = adapter.getItem(position)
            // The click is forwarded to the ad with the row's view, and then the reward is posted
            // under the item's title.
            nativeItem?.ad?.onClick(holder.itemView)

            postIntegral(2, nativeItem?.title!!.get())
        })
    }

    private fun postIntegral(integral: Int, explain: String) {
        // Logs an analytics event named click_id whose event attribute is the explain text, with
        // Int.MAX_VALUE as its value.
        MobclickAgent.onEventValue(context, "click_id", mapOf("event" to explain), Int.MAX_VALUE)

        val request = OkGo.post<JSONObject>(ApiUrls.integralUrl)
        request.headers("token", user.token)
                .params("integral", integral)
                .params("explain", explain)
                .params("sign", getRequestSign(request.params))
                .execute(IntegralCallback())
    }

    inner class IntegralCallback : RequestCallback() {

        /**
         * Failures are ignored: there is no toast and no change to the points.
         */
        override fun onError(response: Response<JSONObject>, error: Throwable) {
        }

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {

            val integral = json.optInt("integral", -1)
            val total = json.optDouble("total")

            // Only a positive integral counts, and a missing field gives -1, which is ignored. For
            // example, {"integral":5,"total":120.0} sets points to 120.0 and shows a toast with
            // both numbers.
            if (integral > 0) {
                user.points.set(total)
                val tip = "幸运获得" + integral + "积分, 当前总积分为: " + total
                Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
