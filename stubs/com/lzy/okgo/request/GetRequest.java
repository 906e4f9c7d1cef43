// Stand-in for OkGo's com.lzy.okgo.request.GetRequest: parameters go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        HttpUrl.Builder url = HttpUrl.get(this.url).newBuilder();
        for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet())
            for (String value : param.getValue()) url.addQueryParameter(param.getKey(), value);
        return new okhttp3.Request.Builder().url(url.build()).headers(headers.build()).get().build();
    }
}
