/*
 * Holds the url the back end returns after a face picture upload.
 */
package com.torvovik.borsamnetwork.bean;

/**
 * 用户头像: the url of the stored picture.
 */
public class Face {
    private String url;

    public String getUrl() {
        return url;
    }
}
