/*
 * Carries the endpoint urls the back end returns from its config call. The tests fill it with
 * Gson, which matches JSON keys to these field names, so renaming a field stops that key from
 * being read. There are no setters, so a Config only ever comes from conversion.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 服务器配置: the endpoint urls, fields named as the JSON keys.
 */
public class Config {
    private String add_record;

    private String upload_file;

    private String get_record;

    private String pat_modify;

    private String pat_face;

    private String pat_register;

    private String pat_login;

    public String getAdd_record() {
        return add_record;
    }

    public String getUpload_file() {
        return upload_file;
    }

    public String getGet_record() {
        return get_record;
    }

    public String getPat_modify() {
        return pat_modify;
    }

    public String getPat_face() {
        return pat_face;
    }

    public String getPat_register() {
        return pat_register;
    }

    public String getPat_login() {
        return pat_login;
    }
}
