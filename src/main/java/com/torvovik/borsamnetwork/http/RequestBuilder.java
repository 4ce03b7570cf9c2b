/*
 * Fluent setup for a Request: each method writes straight into one Request created in the
 * constructor and returns the builder for chaining.
 */
package com.torvovik.borsamnetwork.http;

import java.io.InputStream;
import java.util.Map;

public class RequestBuilder<T> {
    private Request<T> request;

    /**
     * Package-private, so builders come from TorvovikHttpUtil.
     */
    RequestBuilder() {
        request = new Request<>();
    }

    public RequestBuilder<T> url(String url) {
        request.setUrl(url);
        return this;
    }

    /**
     * Params become a query string for GET and a JSON object body for POST.
     */
    public RequestBuilder<T> params(Map<String, String> params) {
        request.setParams(params);
        return this;
    }

    public RequestBuilder<T> body(InputStream inputStream) {
        request.setBody(inputStream);
        return this;
    }

    public RequestBuilder<T> method(HttpMethod method) {
        request.setRequestMethod(method);
        return this;
    }

    public RequestBuilder<T> connectTimeout(int connectTimeout) {
        request.setConnectTimeout(connectTimeout);
        return this;
    }

    public RequestBuilder<T> clazz(Class<T> clazz) {
        request.setClazz(clazz);
        return this;
    }

    public RequestBuilder<T> readTimeout(int readTimeout) {
        request.setReadTimeout(readTimeout);
        return this;
    }

    /**
     * Returns the same instance every time, so builder calls made after build still change the
     * request already returned.
     */
    public Request<T> build() {
        return request;
    }
}
