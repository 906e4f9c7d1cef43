// Stand-in for OkGo's com.lzy.okgo.model.Response: the converted body, the raw okhttp3 response and any failure.
package com.lzy.okgo.model;

public final class Response<T> {
    private T body;
    private Throwable throwable;
    private okhttp3.Response rawResponse;

    public Response(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /** The HTTP status code, or -1 when no response arrived. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setException(Throwable exception) {
        this.throwable = exception;
    }
}
