/*
 * Builds OkHttp requests, runs them asynchronously on one shared client, and hands results back
 * through ResultCallback on the main looper. Both get and post go through enqueue. enqueue turns a
 * non-2xx status into HttpException, passes read failures on as IOException, and closes the
 * response on every path. Each callback call is posted through the main-thread handler and skipped
 * when the callback is null. cancelAllRequest cancels the shared client's queued and running
 * calls.
 */
package com.fenvinor.applibs.InternetVersion.util;

import android.os.Handler;
import android.os.Looper;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpException;

/**
 * The cloud calls over OkHttp: GET, or POST of a form with the given headers. The reply body
 * reaches the callback on the main thread; a failed call, or an HTTP status other than 2xx
 * (as HttpException), reaches onFailure there too.
 */
public class OkHttpUtils {

    /**
     * One client for every call, so its connection pool and dispatcher are shared;
     * cancelAllRequest relies on this.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main thread's looper, so callbacks may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    /** One form field. */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /** Fields from alternating names and values. */
        public static List<Param> getParams(String... keysAndValues) {
            List<Param> params = new ArrayList<>();
            // Reads pairs two at a time; an odd trailing name is dropped, so ("a","1","b") gives
            // only a=1.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                params.add(new Param(keysAndValues[i], keysAndValues[i + 1]));
            }
            return params;
        }
    }

    /**
     * The callback receives the body as a String.
     */
    public static void get(String url, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    /**
     * The returned Call lets a caller cancel just this request.
     */
    public static Call post(String url, ResultCallback callback, Headers headers, List<Param> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                // A null value is sent as an empty field.
                body.add(param.key, param.value == null ? "" : param.value);
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            request.headers(headers);
        }
        return enqueue(request.build(), callback);
    }

    /** The headers that sign a call in: the app's key and the user's name and password. */
    public static Headers getHeaders(String userName, String password) {
        return new Headers.Builder()
                .add("AuthKey", UserService.AUTHKEY)
                .add("HdUser", userName)
                .add("HdPassword", password)
                .build();
    }

    public static void cancelAllRequest() {
        client.dispatcher().cancelAll();
    }

    private static Call enqueue(Request request, final ResultCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful holds for codes 200 through 299; a 404 reaches onFailure as
                    // "HTTP 404".
                    if (!response.isSuccessful()) {
                        fail(callback, new HttpException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read here, on OkHttp's worker thread, because the response is
                    // closed in finally before the posted runnable runs.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(body);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callback, e);
                } finally {
                    // Runs on the early return too, so every response is released.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * OkHttp reports failures on its worker thread; posting moves them to the main thread like
     * successes.
     */
    private static void fail(final ResultCallback callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
