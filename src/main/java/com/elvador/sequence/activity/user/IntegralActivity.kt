/*
 * Shows a single IntegralFragment page and offers a once-a-day sign-in from the options menu. The
 * stored signDate is compared with today's date string. Only when the two differ is a POST sent to
 * integralUrl, carrying one point and an explanation and signed over those parameters.
 * SignCallback saves today as signDate only when the server reports a positive integral, and it
 * then updates user's integral total.
 */
package com.elvador.sequence.activity.user

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.BaseNetActivity
import com.elvador.sequence.binding.ActivityIntegralBinding
import com.elvador.sequence.fragment.centre.IntegralFragment
import com.elvador.sequence.util.PreferenceDelegate
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IntegralActivity : BaseActivity() {

    // Date of the last successful sign-in, stored per user
    private var signDate: String by PreferenceDelegate(this, "sign_${user.uid}", "")
    /**
     * Formatted once per activity instance as yyyy-MM-dd, so a screen left open past midnight
     * keeps comparing against the previous day.
     */
    val today: String by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) }

    private lateinit var binding: ActivityIntegralBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_integral)
        initToolbar()
        initPager()
    }

    private fun initToolbar() {
        setToolbar(binding.toolbar, "广告展示")
    }

    private fun initPager() {
        // Each getItem call builds a new IntegralFragment. With a count of 1, only position 0 is
        // ever requested.
        binding.pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = IntegralFragment()
            override fun getCount() = 1
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 1 is the value matched in onOptionsItemSelected. The !! throws if the menu is
        // null.
        menu?.add(0, 1, 0, "签到")!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // Plain string equality on yyyy-MM-dd dates. The empty default differs from every
                // date, so a user who has never signed in can always send the request.
                if (signDate != today) {
                    requestSign(1, "sign in")
                } else {
                    Toast.makeText(this, "今天已经签到过了，请明天再来签到!!!", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The selection is not consumed here, so super still runs for every item, including the
        // sign-in item.
        return super.onOptionsItemSelected(item)
    }

    private fun requestSign(integral: Int, explain: String) {
        val request = OkGo.post<JSONObject>(ApiUrls.integralUrl)
        request.headers("token", user.token)
                .params("integral", integral)
                .params("explain", explain)
                .params("sign", getRequestSign(request.params))
                .execute(SignCallback())
    }

    private inner class SignCallback : BaseNetActivity.NetCallback() {

        override fun onSuccess(response: Response<JSONObject>, json: JSONObject) {
            // A missing integral defaults to -1, and zero also counts as failure. signDate is
            // therefore only written when points were granted, and a failed attempt can be retried
            // the same day.
            val integral = json.optInt("integral", -1)
            val total = json.optDouble("total")
            if (integral > 0) {
                signDate = today
                user.points.set(total)
                Toast.makeText(this@IntegralActivity, "签到成功，获得${integral}积分, 当前总积分为: $total", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@IntegralActivity, "签到失败!!!", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(response: Response<JSONObject>, ex: Throwable) {
            Toast.makeText(this@IntegralActivity, "签到失败!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
