// Stand-in for lzy okhttputils' request (see OkHttpUtils): a GET of one URL with a tag.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

public class BaseRequest {
    private final String url;
    private Object tag;

    public BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Call getCall() {
        Request request = new Request.Builder().url(url).tag(tag).build();
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
    }
}
