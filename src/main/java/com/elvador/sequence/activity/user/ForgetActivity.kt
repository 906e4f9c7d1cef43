/*
 * Resets a password using a mobile number and an SMS code. The layout is bound to a LoginViewModel
 * that collects the input, and onClick validates it with isInputValid. It then posts the input,
 * together with device details and a signature, through OkGo. On success ForgetCallback stores the
 * returned account in user, opens MainActivity and closes this screen. The screen title comes from
 * the launching intent's "title" extra.
 */
package com.elvador.sequence.activity.user

import android.annotation.SuppressLint
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.activity.main.LoginViewModel
import com.elvador.sequence.activity.main.MainActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityForgetBinding
import com.elvador.sequence.util.md5
import org.json.JSONObject

class ForgetActivity : BaseActivity() {
    private lateinit var binding: ActivityForgetBinding
    /**
     * The layout writes into this model, and its mobile, smsCode, password and confirmPassword
     * fields are read at click time.
     */
    private val viewModel = LoginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forget)
        initView()
    }

    private fun initView() {
        binding.setViewModel(viewModel)
        // A missing "title" extra yields null, which leaves the title empty.
        viewModel.title.set(intent.getStringExtra("title"))
    }

    @SuppressLint("HardwareIds")
    override fun onClick(view: View) {
        if (isInputValid) {
            // The request is held in a variable so that its params can be passed to getRequestSign
            // once the other fields are added.
            val request = OkGo.post<JSONObject>(ApiUrls.forgetUrl)
            // The password goes through md5() before it is sent, while confirmPassword is only
            // compared on the device.
            request.params("mobile", viewModel.mobile.get())
                    .params("password", viewModel.password.get().md5())
                    .params("verify", viewModel.smsCode.get())
                    .params("model", Build.MODEL)
                    .params("device_id", Build.SERIAL)
                    .params("sign", getRequestSign(request.params))
                    .execute(ForgetCallback())
        }
    }

    /**
     * Fields are checked in a fixed order (mobile, mobile format, SMS code, password,
     * confirmation), and a toast appears only for the first failure. Values are read again on
     * every access.
     */
    private val isInputValid: Boolean
        get() {
            val mobile = viewModel.mobile.get()
            if (mobile.isNullOrEmpty()) {
                Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show()
                return false
            }
            // The pattern accepts a listed three-digit prefix followed by eight digits. For
            // example, 13812345678 matches through 13[0-9], while 15412345678 fails because
            // 15[^4,\D] excludes 4. Numbers starting 17 pass only as 170 or 177.
            val reg = "^((13[0-9])|(15[^4,\\D])|(14[57])|(17[0])|(17[7])|(18[0,0-9]))\\d{8}$".toRegex()
            if (!reg.matches(mobile)) {
                Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_SHORT).show()
                return false
            }
            val smsCode = viewModel.smsCode.get()
            if (smsCode.isNullOrEmpty()) {
                Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show()
                return false
            }
            val password = viewModel.password.get()
            if (password.isNullOrEmpty()) {
                Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show()
                return false
            } else if (password.length < 6) {
                Toast.makeText(this, "密码长度必须大于6位!", Toast.LENGTH_SHORT).show()
                return false
            } else {
                val confirmPassword = viewModel.confirmPassword.get()
                // A null or different confirmation fails here, because password is already known
                // to be non-empty.
                if (confirmPassword != password) {
                    Toast.makeText(this, "两次输入密码不一致!", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            return true
        }

    /**
     * This is an inner class so that handleJson can reach viewModel, user and the activity.
     */
    private inner class ForgetCallback : NetCallback() {

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            // A successful reset logs the user straight in. The mobile comes from the form and the
            // rest from the JSON, where missing keys give 0, an empty string or NaN.
            user.loggedInObservable.set(true)
            user.mobile.set(viewModel.mobile.get())
            user.uid = json.optInt("uid")
            user.buyCount = json.optInt("buy")
            user.token = json.optString("token")
            user.name.set(json.optString("nick"))
            // The avatar value is the result of ApiUrls.host with the "face" path appended
            // unchanged.
            user.avatar.set(ApiUrls.host("http://203.0.113.1:8080") + json.optString("face"))
            user.chance.set(json.optInt("chance"))
            user.points.set(json.optDouble("integral"))
            startActivity(Intent(this@ForgetActivity, MainActivity::class.java))
            // Finishing removes this form, so pressing Back in MainActivity does not return to it.
            finish()
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            // A fixed message is shown when the error carries no message of its own.
            Toast.makeText(this@ForgetActivity, error.message ?: "请求出错!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
