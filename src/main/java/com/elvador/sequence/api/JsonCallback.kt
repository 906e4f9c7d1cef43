/*
 * Adapts the OkGo callback to JSON. A 200 response is converted to a JSONObject and passed to the
 * subclass's handleJson. An exception thrown there, or an error response, reaches
 * onError(response, error) with a readable message. Subclasses must implement handleJson and may
 * override the two-argument onError, which does nothing by default.
 */
package com.elvador.sequence.api

import com.lzy.okgo.callback.AbsCallback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

abstract class JsonCallback : AbsCallback<JSONObject>() {
    // Converts the raw HTTP response into a JSONObject
    override fun convertResponse(response: Response): JSONObject {
        return parseResponse(response)
    }

    /**
     * A 200 whose body is empty or not valid JSON yields an empty JSONObject instead of failing;
     * any other status throws an Exception that has no message.
     */
    open fun parseResponse(response: Response): JSONObject {
        return if (response.code() == 200) {
            try{
                JSONObject(response.body()?.string())
            }catch (e : Exception){
                JSONObject()
            }
        } else throw Exception()
    }

    // Success callback; a failure while handling the JSON is reported as an error
    override fun onSuccess(response: com.lzy.okgo.model.Response<JSONObject>) {
        try {
            handleJson(response,response.body())
        } catch (e: Exception) {
            // Stores the handler's exception on the response before it is passed on as an error.
            response.setException(e)
            onError(response)
        }
    }

    @Throws(IOException::class)
    abstract fun handleJson(response: com.lzy.okgo.model.Response<JSONObject>,json : org.json.JSONObject)

    // Error callback; for 5xx responses the server's "message" field is used when present
    override fun onError(response: com.lzy.okgo.model.Response<JSONObject>?) {
        try {
            // For status 500 and above, the raw body's "message" field becomes the error text, so
            // a 503 with {"message":"busy"} gives "busy". An empty body or a lower code gives the
            // generic text, and a read or parse failure falls back to it in the catch.
            onError(response!!, Exception(
                if ((response.code() >= 500)){
                    val json = response.getRawResponse().body()!!.string()
                    if(json.isNotEmpty())
                        JSONObject(json).optString("message")
                    else
                        "请求出错!!!"
                }
                else "请求出错!!!"))
        } catch (e: Exception) {
            onError(response!!, Exception("请求出错!!!"))
        }

    }

    open fun onError(response: com.lzy.okgo.model.Response<JSONObject>, error: Throwable) {

    }

}
