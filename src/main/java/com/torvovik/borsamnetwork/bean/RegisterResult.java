/*
 * Holds only the new user's id and no token, so the example logs in after registering.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 注册结果
 */
public class RegisterResult {
    private int user_id;

    public int getUser_id() {
        return user_id;
    }
}
