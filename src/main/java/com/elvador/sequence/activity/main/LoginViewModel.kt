/*
 * Holds the observable form state for the login, register and password-reset screen, and runs the
 * verify-code step. sendVerifyCode checks the number through validateMobile, which on success also
 * sends the code request. SendCodeCallback toasts the outcome of that request. Only after a
 * successful check is the button locked and a CodeCountdownTask scheduled on the shared timer,
 * which ticks once a second and re-enables the button at the end.
 */
package com.elvador.sequence.activity.main

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.elvador.sequence.R
import com.elvador.sequence.api.ApiUrls
import com.elvador.sequence.api.JsonCallback
import com.elvador.sequence.base.MainApplication
import com.pawegio.kandroid.runOnUiThread
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class LoginViewModel {
    val title: ObservableField<String> = ObservableField()
    val mobile: ObservableField<String> = ObservableField()
    val password: ObservableField<String> = ObservableField()
    val smsCode: ObservableField<String> = ObservableField()
    val confirmPassword: ObservableField<String> = ObservableField()
    val treatyAgreed: ObservableBoolean = ObservableBoolean(true)
    val forgetMode: ObservableBoolean = ObservableBoolean(false)
    val registerMode: ObservableBoolean = ObservableBoolean(false)
    /**
     * One Timer serves every countdown: each sendVerifyCode call schedules a new task on it, and
     * each task cancels itself rather than the timer.
     */
    private val timer: Timer = Timer()

    /**
     * Empties only the four text fields; title and the three flags keep their values.
     */
    fun clearFields() {
        mobile.set("")
        password.set("")
        smsCode.set("")
        confirmPassword.set("")
    }

    fun sendVerifyCode(view: View) {
        if (!validateMobile(view)) return
        // The cast means this handler works only on a Button, and turning off clicks blocks a
        // second send until the countdown restores it.
        val button = view as Button
        button.isClickable = false
        button.setBackgroundResource(R.drawable.btn_style_login_verify_solid)
        timer.schedule(CodeCountdownTask(button), 0, 1000)
    }

    /**
     * Returns false after a toast for an empty or malformed number; on success it has already
     * fired the request, so true means sent, not delivered.
     */
    private fun validateMobile(view: View): Boolean {
        if (mobile.get().isNullOrEmpty()) {
            Toast.makeText(view.context, "手机号不能为空!!!", Toast.LENGTH_SHORT).show()
            return false
        }
        // Accepts exactly 11 digits, starting with 1 and then 3, 4, 5, 7 or 8, so 13912345678
        // passes and 12912345678 fails.
        if (!"^1([34578])[0-9]\\d{8}$".toRegex().matches(mobile.get())) {
            Toast.makeText(view.context, "手机号格式不正确!!!", Toast.LENGTH_SHORT).show()
            return false
        }
        // The sign argument is evaluated after mobile has been added, so the signature is computed
        // over the mobile parameter.
        val request = com.lzy.okgo.OkGo.get<JSONObject>(ApiUrls.verifyUrl)
        // The sign stays null when no activity is in front
        request.params("mobile", mobile.get())
                .params("sign", MainApplication.currentActivity?.getRequestSign(request.params))
                .execute(SendCodeCallback(view))
        return true
    }

    private class CodeCountdownTask(private val button: Button) : TimerTask() {
        /**
         * With a zero delay the first run shows 59 and the sixtieth shows 0; the sixty-first,
         * about 60 seconds in, restores the button.
         */
        private var time = 60
        private var isWorking = true

        override fun run() {
            if (isWorking) {
                if (time > 0) {
                    --time
                    // run executes on the timer thread, so view changes are handed to runOnUiThread.
                    runOnUiThread { button.text = "重发(${time}秒)" }
                } else {
                    runOnUiThread {
                        button.isClickable = true
                        button.text = "获取验证码"
                        button.setBackgroundResource(R.drawable.btn_style_theme_solid)
                    }
                    // Once finished the task is cancelled, so the timer runs it no more.
                    isWorking = false
                    cancel()
                }
            }
        }
    }

    /**
     * It only reports the result; the countdown was already started and runs whether the send
     * succeeds or fails.
     */
    private class SendCodeCallback(private val view: View) : JsonCallback() {
        override fun onError(response: com.lzy.okgo.model.Response<JSONObject>, error: Throwable) {
            Toast.makeText(view.context, "验证码发送失败!!!", Toast.LENGTH_SHORT).show()
        }

        override fun handleJson(response: com.lzy.okgo.model.Response<JSONObject>, json: JSONObject) {
            Toast.makeText(view.context, "验证码发送成功!!!", Toast.LENGTH_SHORT).show()
        }
    }
}
