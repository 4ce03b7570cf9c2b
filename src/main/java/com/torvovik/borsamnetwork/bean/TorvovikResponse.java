/*
 * A plain mutable holder that the HTTP layer fills once per reply. The tests show that data keeps
 * the "data" field as raw JSON text even when no conversion happens.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * One reply of the back end: code, msg, the raw "data" text, and data converted to T when a
 * converter and a target class are set.
 */
public class TorvovikResponse<T> {
    private int code;

    private String msg;

    /**
     * Raw JSON text of the reply's "data" value, for example {"name":"a b"}, and not a parsed
     * object.
     */
    private String data;

    /**
     * Stays null for untyped requests, when the converter is null, and after a non-200 reply; it
     * is filled only when both a class and a converter were given.
     */
    private T entity;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }
}
