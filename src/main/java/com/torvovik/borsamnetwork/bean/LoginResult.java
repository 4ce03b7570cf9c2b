/*
 * Both values come back from login, and signed calls afterwards send them, as PatientApiExample
 * shows.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 登录结果: what PatientApi.userId and PatientApi.token take.
 */
public class LoginResult {
    private int user_id;

    private String token;

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
