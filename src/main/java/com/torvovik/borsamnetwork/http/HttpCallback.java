/*
 * Receives a request's outcome: a parsed success, a non-200 status, or an exception.
 */
package com.torvovik.borsamnetwork.http;

public interface HttpCallback<T> {
    void onSuccess(T t);

    void onFailure(int errno, String errmsg);

    default void onError(Exception e) {
        e.printStackTrace();
    }
}
