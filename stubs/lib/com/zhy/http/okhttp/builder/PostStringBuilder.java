// Stand-in for the okhttputils library (com.zhy.http.okhttp), an outside library that no registry serves.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String mUrl;
    private String mContent = "";

    public PostStringBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        // Null becomes an empty body here, whereas okhttputils rejects null content when the
        // request is built.
        mContent = content == null ? "" : content;
        return this;
    }

    public RequestCall build() {
        Request request = new Request.Builder().url(mUrl).post(RequestBody.create(JSON, mContent)).build();
        return new RequestCall(request);
    }
}
