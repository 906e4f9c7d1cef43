/*
 * Runs one screen that switches between login, registration and password-reset forms. All three
 * forms are bound to a LoginViewModel whose registerMode and forgetMode flags select the form. The
 * toggle views clear the fields and flip those flags. The submit button reads the flags, runs
 * validateForm with the matching options, then posts a signed request whose response goes to
 * LoginCallback or RegisterCallback. Those callbacks copy the returned account data into user,
 * then either open the next screen and finish, or stay here and show a toast.
 */
package com.elvador.sequence.activity.main

import android.annotation.SuppressLint
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.lzy.okgo.model.Response
import com.elvador.sequence.R
import com.elvador.sequence.activity.user.InfoEditActivity
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.binding.ActivityLoginBinding
import com.elvador.sequence.util.md5
import com.pawegio.kandroid.alert
import com.pawegio.kandroid.startActivity
import com.pawegio.kandroid.toast
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Holds the form fields and mode flags; it is created with the activity and bound to the
     * layout in onCreate.
     */
    private val viewModel: LoginViewModel = LoginViewModel()

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        binding.setViewModel(viewModel)
        // Runs on every creation, after the layout is bound, so the reset happens before any login
        // or register callback writes to user.
        user.reset()
    }

    override fun onClick(v: View) {
        // Each toggle calls clearFields before changing the flags; back lowers both flags, which
        // brings the button back to submitLogin.
        when (v.id) {
            R.id.register -> {
                viewModel.clearFields()
                viewModel.registerMode.set(true)
            }
            R.id.forget -> {
                viewModel.clearFields()
                viewModel.forgetMode.set(true)
            }
            R.id.back -> {
                viewModel.clearFields()
                viewModel.registerMode.set(false)
                viewModel.forgetMode.set(false)
            }
            R.id.treaty -> alert {
                title("注册协议")
                customView(createTreatyView())
                positiveButton("关闭") { dismiss() }
            }.show()
            // registerMode is checked before forgetMode, so if both were set the form would submit
            // as a registration; with neither set it logs in.
            R.id.button -> if (viewModel.registerMode.get()) {
                submitRegister()
            } else if (viewModel.forgetMode.get()) {
                submitReset()
            } else {
                submitLogin()
            }
        }
    }

    private  fun submitRegister() {
        if (validateForm(true, false)) {
            register()
        }
    }

    private fun submitLogin() {
        if (validateForm(false, false)) {
            login()
        }
    }

    private fun submitReset() {
        if (validateForm(false, true)) {
            // Passing the SMS code makes login choose the reset URL; validateForm has already
            // rejected an empty code, so this path does not fall back to loginUrl.
            login(viewModel.smsCode.get())
        }
    }

    @SuppressLint("HardwareIds")
    private fun login(param: String? = null) {
        // A null or empty param selects loginUrl and anything else selects forgetUrl: submitLogin
        // calls with no argument and submitReset with the SMS code. Both URLs receive the same
        // fields, verify included.
        val request = com.lzy.okgo.OkGo.post<JSONObject>(if (param.isNullOrEmpty()) ApiUrls.loginUrl else ApiUrls.forgetUrl)
        // The chained calls run in order, so getRequestSign sees request.params after mobile, the
        // hashed password, verify, model and device_id are added; the sign value itself is not
        // among the signed params.
        request.params("mobile", viewModel.mobile.get())
                .params("password", viewModel.password.get().orEmpty().md5())
                .params("verify", viewModel.smsCode.get())
                .params("model", Build.MODEL)
                .params("device_id", Build.SERIAL)
                .params("sign", getRequestSign(request.params))
                .execute(LoginCallback())
    }

    @SuppressLint("HardwareIds")
    private fun register() {
        val request = com.lzy.okgo.OkGo.post<JSONObject>(ApiUrls.registerUrl)
        // Sends the same fields in the same order as login, so the sign is computed the same way;
        // only the URL and the callback differ.
        request.params("mobile", viewModel.mobile.get())
                .params("password", viewModel.password.get().orEmpty().md5())
                .params("verify", viewModel.smsCode.get())
                .params("model", Build.MODEL)
                .params("device_id", Build.SERIAL)
                .params("sign", getRequestSign(request.params))
                .execute(RegisterCallback())
    }

    /**
     * Returns false at the first failed check, after showing that check's toast. Register and
     * reset both require an SMS code, a password and a matching confirmation, and only register
     * also needs the agreement flag. Plain login needs just a valid mobile and a non-empty
     * password.
     */
    private fun validateForm(register: Boolean, reset: Boolean): Boolean {
        val account = viewModel.mobile.get()
        if (account.isNullOrEmpty()) {
            toast("手机号不能为空!")
            return false
        } else if (!account.matches("^1([34578])[0-9]\\d{8}$".toRegex())) {
            toast("手机号格式不正确!")
            return false
        }

        if (register || reset) {
            val smsCode = viewModel.smsCode.get()
            if (smsCode.isNullOrEmpty()) {
                toast("验证码不能为空!")
                return false
            }

            val password = viewModel.password.get()
            if (password.isNullOrEmpty()) {
                toast("密码不能为空!")
                return false
            } else if (password.length < 6) {
                toast("密码长度必须大于6位!")
                return false
            }

            val confirmPassword = viewModel.confirmPassword.get()
            // Kotlin's != compares structurally, so a null confirmation fails against the
            // password, which is already known to be non-empty.
            if (confirmPassword != password) {
                toast("两次输入密码不一致!")
                return false
            }

            if (register && !viewModel.treatyAgreed.get()) {
                toast("请同意协议再注册!")
                return false
            }
        } else if (viewModel.password.get().isNullOrEmpty()) {
            toast("密码不能为空!")
            return false
        }
        return true
    }

    private fun createTreatyView():View{
        /*创建显示注册协议的TextView*/
        val textview:TextView = TextView(this)
        val display=windowManager.defaultDisplay

        textview.setTextSize(14f)
        textview.setSingleLine(false)
        textview.setTextColor(Color.BLACK)
        textview.isVerticalScrollBarEnabled=true
        // Caps the view at 60% of the display height, for example 1152 px on a 1920 px tall
        // display, so long text scrolls inside the dialog instead of stretching it.
        textview.maxHeight=(display.height*0.6).toInt()

        // Reads the whole asset into memory and decodes it as UTF-8; use closes the stream even if
        // reading throws, and a missing asset throws out of this method.
        val text=assets.open("treaty.txt").use { it.readBytes() }.toString(Charsets.UTF_8)
        textview.text=text
        //设置TextView可滚动
        textview.movementMethod = ScrollingMovementMethod.getInstance()
        // Converts 20 dp and 10 dp to pixels by density, for example 60 px left and right and 30
        // px top at density 3.0, with no bottom padding.
        textview.setPadding((20 * resources.displayMetrics.density).toInt(), (10 * resources.displayMetrics.density).toInt(),(20 * resources.displayMetrics.density).toInt(), 0)
        return textview
    }

    /**
     * Handles both login and reset responses. A missing or blank token counts as failure, because
     * optString yields no text for an absent key.
     */
    inner class LoginCallback : NetCallback() {
        override fun handleJson(response: Response<JSONObject>, resp: JSONObject) {
            if (resp.optString("token").isNotEmpty()) {
                user.run {
                    // Only this callback raises loggedInObservable. For missing keys, optInt
                    // returns 0 and optDouble returns NaN.
                    loggedInObservable.set(true)
                    mobile.set(viewModel.mobile.get())
                    uid = resp.optInt("uid")
                    buyCount = resp.optInt("buy")
                    token = resp.optString("token")
                    chance.set(resp.optInt("chance"))
                    points.set(resp.optDouble("integral"))
                }

                // perfect decides the next screen: true stores nick and face and opens
                // MainActivity, while false or absent opens InfoEditActivity with the login extra
                // set.
                if (resp.optBoolean("perfect")) {
                    user.run {
                        name.set(resp.optString("nick"))
                        avatar.set(ApiUrls.host("http://203.0.113.1:8080") + resp.optString("face"))
                    }
                    startActivity<MainActivity>()
                } else {
                    startActivity(Intent(this@LoginActivity, InfoEditActivity::class.java).putExtra("login", true))
                }
                // Runs in both branches, so this screen closes after any response that carries a
                // token.
                finish()
            } else {
                toast("登录失败!!!")
            }
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            toast(error.message ?: "请求出错!!!")
        }
    }

    /**
     * Fills the same user fields as LoginCallback except loggedInObservable. When perfect is true,
     * the form drops back to login mode and the activity stays open instead of moving on.
     */
    inner class RegisterCallback : NetCallback() {
        override fun handleJson(response: Response<JSONObject>, resp: JSONObject) {
            if (resp.optString("token").isNotEmpty()) {
                user.run {
                    mobile.set(viewModel.mobile.get())
                    uid = resp.optInt("uid")
                    buyCount = resp.optInt("buy")
                    token = resp.optString("token")
                    chance.set(resp.optInt("chance"))
                    points.set(resp.optDouble("integral"))
                }

                if (resp.optBoolean("perfect")) {
                    viewModel.registerMode.set(false)
                    viewModel.forgetMode.set(false)
                    toast("当前用户已注册，请直接登录!!!")
                } else {
                    startActivity(Intent(this@LoginActivity, InfoEditActivity::class.java).putExtra("login", true))
                    finish()
                }
            } else {
                toast("注册失败!!!")
            }
        }

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            // Only an error whose message exactly equals this text switches to the login form.
            // Every error shows its message, or a generic one when the message is null.
            if (error.message == "当前用户已注册请直接登录!") {
                viewModel.registerMode.set(false)
                viewModel.forgetMode.set(false)
            }
            toast(error.message ?: "请求出错!!!")
        }
    }
}
