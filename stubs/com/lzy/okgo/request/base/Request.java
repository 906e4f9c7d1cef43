// Stand-in for OkGo's com.lzy.okgo.request.base.Request: collects headers and parameters, then runs the call on okhttp.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final Headers.Builder headers = new Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    /** A null value adds nothing. */
    public R headers(String key, String value) {
        if (value != null) headers.set(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public HttpParams getParams() {
        return params;
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnUiThread(() -> callback.onStart(this));
        okGo.getOkHttpClient().newCall(generateRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Response<T> response = new Response<>(null);
                response.setException(e);
                deliver(false, response);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response = new Response<>(raw);
                try {
                    response.setBody(callback.convertResponse(raw));
                    raw.close();
                    deliver(true, response);
                } catch (Throwable t) {
                    response.setException(t);
                    // the error hook reads the raw body on the main thread, so it is read here first
                    try {
                        response.setRawResponse(raw.newBuilder().body(raw.peekBody(Long.MAX_VALUE)).build());
                    } catch (Exception ignored) {
                    }
                    raw.close();
                    deliver(false, response);
                }
            }

            private void deliver(boolean success, Response<T> response) {
                okGo.runOnUiThread(() -> {
                    if (success) callback.onSuccess(response);
                    else callback.onError(response);
                    callback.onFinish();
                });
            }
        });
    }
}
