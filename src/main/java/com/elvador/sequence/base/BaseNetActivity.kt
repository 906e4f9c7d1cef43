/*
 * Base for screens that make OkGo requests. Subclasses supply showLoading and hideLoading, and
 * NetCallback calls them around each request while showing errors as toasts. getRequestSign sorts
 * the added parameters by name and writes each one as name=values, with commas between values and
 * & between pairs. It returns the md5 of that string, so parameters b=2 and a=1 are signed as
 * a=1&b=2.
 */
package com.elvador.sequence.base

import android.annotation.SuppressLint
import android.widget.Toast
import com.elvador.ad.BaseInitActivity
import com.elvador.sequence.api.JsonCallback
import com.elvador.sequence.util.md5
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import org.json.JSONObject

@SuppressLint("Registered")
/**
 * 网络请求用的activity
 */
abstract class BaseNetActivity : BaseInitActivity() {

    abstract fun showLoading()

    abstract fun hideLoading()

    /**
     * 请求签名: 已添加参数按名称排序后的md5
     */
    fun getRequestSign(params: HttpParams): String =
            params.urlParamsMap.toSortedMap().map { "${it.key}=${it.value.joinToString(",")}" }.joinToString("&").md5()

    /**
     * @param showLoading 请求开始时显示加载框
     * @param dismiss 请求结束时关闭加载框
     */
    open inner class NetCallback(private val showLoading: Boolean = true, private val dismiss: Boolean = true) : JsonCallback() {

        override fun onStart(request: Request<JSONObject, out Request<Any, Request<*, *>>>) {
            if (showLoading) showLoading()
        }

        override fun handleJson(response: Response<JSONObject>, json: JSONObject) {
            onSuccess(response, json)
        }

        open fun onSuccess(response: Response<JSONObject>, json: JSONObject) {}

        override fun onError(response: Response<JSONObject>, error: Throwable) {
            Toast.makeText(this@BaseNetActivity, error.message, Toast.LENGTH_SHORT).show()
        }

        // onFinish follows both success and error, so the dialog is hidden either way unless
        // dismiss is false.
        override fun onFinish() {
            if (dismiss) hideLoading()
        }
    }
}
