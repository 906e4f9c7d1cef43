// Stand-in for OkGo's com.lzy.okgo.request.PostRequest: a form body, or a multipart body once a file is added.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        RequestBody body;
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet())
                for (String value : param.getValue()) form.add(param.getKey(), value);
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet())
                for (String value : param.getValue()) multipart.addFormDataPart(param.getKey(), value);
            // The real OkGo guesses each file's media type from its name and falls back to
            // application/octet-stream; this stub always sends application/octet-stream.
            for (Map.Entry<String, File> file : params.fileParamsMap.entrySet())
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).headers(headers.build()).post(body).build();
    }
}
