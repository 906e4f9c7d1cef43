// Stand-in for OkGo (com.lzy.okgo): HTTP requests over okhttp3, callbacks delivered on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private Application context;
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return instance;
    }

    public OkGo init(Application app) {
        context = app;
        okHttpClient = new OkHttpClient();
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Runs the task on the main thread: at once when already there, else posted. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else delivery.post(task);
    }
}
