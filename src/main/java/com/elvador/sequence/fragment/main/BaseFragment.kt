/*
 * Base for the app's fragments. It holds a title and a type set through chainable setters, exposes
 * the shared user, and passes login gating and request signing to the host activity.
 * RequestCallback hands JSON replies to onSuccess and shows errors as toasts.
 */
package com.elvador.sequence.fragment.main

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.elvador.sequence.api.JsonCallback
import com.elvador.sequence.base.BaseActivity
import com.elvador.sequence.base.MainApplication
import com.elvador.sequence.base.User
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import org.json.JSONObject

/**
 * 所有fragment的基类
 */
open class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * 页标题
     */
    var title: String = ""
        private set

    /**
     * 页类型
     */
    var type: String = ""
        private set

    /**
     * 当前用户信息
     */
    val user: User
        get() = MainApplication.user

    /**
     * Returns the fragment, so a caller can create it and set its title and type in one
     * expression.
     */
    fun setTitle(title: String): BaseFragment {
        this.title = title
        return this
    }

    fun setType(type: String): BaseFragment {
        this.type = type
        return this
    }

    override fun onClick(v: View?) {}

    fun skipLogin(intent: Intent) {
        (activity as BaseActivity).skipLogin(intent)
    }

    /**
     * Casts the host, so this throws if the fragment is detached or its activity is not a
     * BaseActivity.
     */
    fun getRequestSign(params: HttpParams): String = (activity as BaseActivity).getRequestSign(params)

    /**
     * @param showError 失败时提示错误
     */
    open inner class RequestCallback(private val showError: Boolean = true) : JsonCallback() {

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            onSuccess(response, json)
        }

        open fun onSuccess(response: Response<JSONObject>, json: JSONObject) {}

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            // A reply that arrives after the fragment has detached finds no context, and its error
            // is dropped silently.
            if (showError && context != null) Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }
    }
}
