// Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback: the hooks a request calls, all on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    /** Turns the raw response into the body; runs on okhttp's thread. A throw makes the call an error. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
