package com.elvador.sequence.api

import com.b.a.i.e
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

abstract class JsonCallback : com.b.a.c.a<JSONObject>() {
    // Converts the raw HTTP response into a JSONObject
    override fun b(response: Response): JSONObject {
        return parseResponse(response)
    }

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
    override fun b(response: e<JSONObject>) {
        try {
            handleJson(response,response.c())
        } catch (e: Exception) {
            response.a(e)
            a(response)
        }
    }

    @Throws(IOException::class)
    abstract fun handleJson(response: e<JSONObject>,json : org.json.JSONObject)

    // Error callback; for 5xx responses the server's "message" field is used when present
    override fun a(response: e<JSONObject>?) {
        try {
            onError(response!!, Exception(
                if ((response.a() >= 500)){
                    val json = response.f().body()!!.string()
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

    open fun onError(response: e<JSONObject>, error: Throwable) {

    }

}
