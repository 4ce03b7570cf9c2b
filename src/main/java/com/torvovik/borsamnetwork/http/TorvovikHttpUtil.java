/*
 * Process-wide entry point holding the default timeouts, the Converter, the log switch and a
 * tag-to-requests registry. initialization fills the global Constant values and passwords. get and
 * post build Request objects that copy the current timeouts, add files a request under a tag, and
 * cancel(tag) cancels each request filed there. Request reads the Converter and the log switch
 * back through getInstance, so these settings apply to every request in the process.
 */
package com.torvovik.borsamnetwork.http;

import android.text.TextUtils;
import android.util.Log;

import com.torvovik.borsamnetwork.constant.Constant;
import com.torvovik.borsamnetwork.util.PatientApi;
import com.torvovik.borsamnetwork.util.PatientRequestUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorvovikHttpUtil {
    public static String TAG = "TorvovikHttp";

    private int connectTimeout = 10 * 1000;

    private int readTimeout = 10 * 1000;

    private Converter converter;

    private boolean logEnable = false;

    /**
     * Filled by add; cancel(tag) leaves the list as it is, so cancelling the same tag again
     * reaches the same requests.
     */
    private Map<String, List<Request>> requestsByTag = new HashMap<>();

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TorvovikHttpUtil instance;

    private TorvovikHttpUtil(){}

    public static TorvovikHttpUtil getInstance() {
        if (instance == null) {
            synchronized (TorvovikHttpUtil.class) {
                if (instance == null) {
                    instance = new TorvovikHttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * An empty or null string leaves the earlier value in place, while converter is always
     * replaced, so passing null turns off entity conversion.
     */
    public void initialization(String appId, String baseUrl, String password, Converter converter) {
        if (!TextUtils.isEmpty(appId)) {
            Constant.APPID = appId;
        }

        if (!TextUtils.isEmpty(baseUrl)) {
            Constant.BASEURL = baseUrl;
        }

        if (!TextUtils.isEmpty(password)) {
            PatientApi.setPassword(password);
            PatientRequestUtil.setPassword(password);
        }

        this.converter = converter;
    }

    /**
     * Raw-typed overload with no target class, so its responses carry only code, msg and data.
     */
    public Request get(String url, Map<String, String> params) {
        return new RequestBuilder().url(url).params(params)
                .method(HttpMethod.GET)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .build();
    }

    /**
     * Timeouts are copied now, so later setConnectTimeout or setReadTimeout calls do not reach
     * this request.
     */
    public <T> Request<T> get(String url, Map<String, String> params, Class<T> clazz) {
        return new RequestBuilder<T>().url(url).params(params)
                .method(HttpMethod.GET)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .clazz(clazz)
                .build();
    }

    public Request post(String url, Map<String, String> params) {
        return new RequestBuilder().url(url).params(params)
                .method(HttpMethod.POST)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout).build();
    }

    public <T> Request<T> post(String url, Map<String, String> params, Class<T> clazz) {
        return new RequestBuilder<T>().url(url).params(params)
                .method(HttpMethod.POST)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .clazz(clazz)
                .build();
    }

    /**
     * Body-only POST with no params, sent as application/octet-stream.
     */
    public Request post(String url, InputStream inputStream) {
        return new RequestBuilder().url(url).body(inputStream)
                .method(HttpMethod.POST)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout).build();
    }

    public <T> Request<T> post(String url, InputStream inputStream, Class<T> clazz) {
        return new RequestBuilder<T>().url(url).body(inputStream)
                .method(HttpMethod.POST)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .clazz(clazz)
                .build();
    }

    /**
     * Creates the tag's list on first use and returns the request for chaining, as in add("page",
     * get(url, map)).enqueue(cb).
     */
    public <T> Request<T> add(String tag, Request<T> request) {
        if (requestsByTag.get(tag) == null) {
            requestsByTag.put(tag, new ArrayList<>());
        }
        requestsByTag.get(tag).add(request);
        return request;
    }

    /**
     * An unknown tag returns quietly; each listed request's cancel acts only if that request was
     * enqueued.
     */
    public void cancel(String tag) {
        if (requestsByTag.get(tag) == null) {
            return;
        }
        for (Request request : requestsByTag.get(tag)) {
            request.cancel();
        }
    }

    /**
     * Static so that Request can log without holding the instance; nothing is written unless
     * setLogEnable(true) was called.
     */
    public static void Logd(String value) {
        if (getInstance().isLogEnable()){
            Log.d(TAG, value);
        }
    }

    public Converter getConverter() {
        return this.converter;
    }

    /**
     * Affects only requests built after the call.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }
}
