package com.torvovik.borsamnetwork.constant;

/**
 * Process-wide settings, empty until TorvovikHttpUtil.initialization supplies non-empty values.
 */
public class Constant {
    public static String BASEURL = "";

    public static String APPID = "";
}
