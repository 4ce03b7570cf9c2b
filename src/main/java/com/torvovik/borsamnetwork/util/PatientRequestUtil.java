/*
 * Builds the same signed patient requests as PatientApi, but instead of sending them it packs each
 * URL and parameter map into a PatientRequest that can travel in a Parcel. Its config, token,
 * userId and password are its own static fields, separate from PatientApi's, so each must be set
 * here too. Every builder except getConfig reads config. POST-style builders sign through buildUrl
 * and keep body parameters in their own map, while record queries fold the signature into the
 * parameter map through withCommonParams.
 */
package com.torvovik.borsamnetwork.util;

import com.torvovik.borsamnetwork.bean.Config;
import com.torvovik.borsamnetwork.constant.Constant;
import com.torvovik.borsamnetwork.request.PatientRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成PatientRequest的工具类
 */
public class PatientRequestUtil {

    /**
     * Supplies every endpoint URL. Calling any builder except getConfig while it is null throws
     * NullPointerException.
     */
    public static Config config;

    /**
     * token
     */
    public static String token = "";

    /**
     * 用户id
     */
    public static int userId;

    /**
     * Changed only by setPassword and appended to each signature. It is null until then, which the
     * signer appends as the text null.
     */
    private static String password;

    /**
     * 添加记录
     *
     * @param file_no   文件ID
     * @param test_time 检测时间（10位时间戳）
     * @param type      检测类型
     * @param condition 检测状态
     */
    public static PatientRequest addRecord(String file_no, int test_time, int type, String condition) {
        Map<String, String> params = RequestParams.addRecordParams(file_no, test_time, type, condition);
        // The URL carries only the common fields and the sign, while the sign also covers these
        // four body parameters. The returned PatientRequest pairs that URL with the same map, so
        // whoever sends it has the signed body parameters at hand.
        String url = buildUrl(config.getAdd_record(), params);
        return new PatientRequest(url, params);
    }

    /**
     * 上传文件
     */
    public static PatientRequest uploadFile() {
        // params is null, so the sign covers only app_id, stamp and user_id, and writeToParcel
        // writes the map as zero entries.
        String url = buildUrl(config.getUpload_file(), null);
        return new PatientRequest(url, null);
    }

    /**
     * 按range规则取回
     *
     * @param size      返回数
     * @param style     0. 按日期 1.按新旧
     * @param type      检测类型
     * @param stoplight 红绿灯
     * @param from      日期
     * @param to        日期
     */
    public static PatientRequest getRecords(int size, int id, int index, boolean style, int type, int stoplight, int from, int to) {
        Map<String, String> params = RequestParams.getRecordRangeParams(size, id, index, style, type, stoplight, from, to);
        // The URL is the bare endpoint. All query fields, including app_id, stamp, user_id and
        // sign, live in the params map.
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按照红绿灯取回
     *
     * @param size      返回数
     * @param style     0. 按日期 1.按新旧
     * @param type      检测类型
     * @param stoplight 红绿灯
     */
    public static PatientRequest getRecords(int size, int id, int index, boolean style, int type, int stoplight) {
        Map<String, String> params = RequestParams.getRecordStoplightParams(size, id, index, style, type, stoplight);
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按类别取回
     *
     * @param size  返回数
     * @param style 0. 按日期 1.按新旧
     * @param type  检测类型
     */
    public static PatientRequest getRecords(int size, int id, int index, boolean style, int type) {
        Map<String, String> params = RequestParams.getRecordTypeParams(size, id, index, style, type);
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按照排列顺序取回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     * @param style 0. 按日期 1.按新旧
     */
    public static PatientRequest getRecords(int size, int id, int index, boolean style) {
        Map<String, String> params = RequestParams.getRecordStyleParams(size, id, index, style);
        // style true becomes "0" and false becomes "1" in the map.
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按照当前分页返回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     */
    public static PatientRequest getRecords(int size, int id, int index) {
        Map<String, String> params = RequestParams.getRecordIndexParams(size, id, index);
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按照起始ID取回
     *
     * @param size 返回数
     * @param id   起始文件ID
     */
    public static PatientRequest getRecords(int size, int id) {
        Map<String, String> params = RequestParams.getRecordIdParams(size, id);
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 按size取回检测记录
     *
     * @param size 返回数
     */
    public static PatientRequest getRecords(int size) {
        Map<String, String> params = RequestParams.getRecordSizeParams(size);
        // For example, getRecords(10) yields params size=10, app_id, stamp, user_id and sign.
        return new PatientRequest(config.getGet_record(), withCommonParams(params));
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     * @param birthday   出生年月日
     * @param language   语言
     * @param timeZone   时区
     */
    public static PatientRequest modifyPatient(String firstName, String secondName, int sex, int birthday, int language, int timeZone) {
        Map<String, String> params = RequestParams.modifyPatientTimeZoneParams(firstName, secondName, sex, birthday, language, timeZone);
        // All modifyPatient overloads target the same endpoint and differ only in how many
        // trailing fields the map holds.
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     * @param birthday   出生年月日
     * @param language   语言
     */
    public static PatientRequest modifyPatient(String firstName, String secondName, int sex, int birthday, int language) {
        Map<String, String> params = RequestParams.modifyPatientLanguageParams(firstName, secondName, sex, birthday, language);
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     * @param birthday   出生年月日
     */
    public static PatientRequest modifyPatient(String firstName, String secondName, int sex, int birthday) {
        Map<String, String> params = RequestParams.modifyPatientBirthdayParams(firstName, secondName, sex, birthday);
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     */
    public static PatientRequest modifyPatient(String firstName, String secondName, int sex) {
        Map<String, String> params = RequestParams.modifyPatientSexParams(firstName, secondName, sex);
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     */
    public static PatientRequest modifyPatient(String firstName, String secondName) {
        Map<String, String> params = RequestParams.modifyPatientNameParams(firstName, secondName);
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName 用户名
     */
    public static PatientRequest modifyPatient(String firstName) {
        Map<String, String> params = RequestParams.modifyPatientFirstNameParams(firstName);
        return new PatientRequest(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 上传用户头像
     */
    public static PatientRequest uploadFace() {
        // Same shape as uploadFile: a signed URL with null params.
        String url = buildUrl(config.getPat_face(), null);
        return new PatientRequest(url, null);
    }

    public static PatientRequest getConfig() {
        Map<String, String> params = RequestParams.configParams();
        // Not signed and does not read config, so it can be built before config is assigned;
        // params carry only version and app_id.
        return new PatientRequest(Constant.BASEURL + "/config", params);
    }

    /**
     * 登录
     *
     * @param loginKey 账号
     * @param password 密码
     * @return 封装请求参数的PatientRequest
     */
    public static PatientRequest login(String loginKey, String password) {
        Map<String, String> params = RequestParams.loginParams(loginKey, password);
        // The loginKey and the hashed password sit in the params and are covered by the sign. The
        // password argument does not change the static password used for signing.
        String url = buildUrl(config.getPat_login(), params);
        return new PatientRequest(url, params);
    }

    /**
     * 注册
     *
     * @param accountKey 账号
     * @param password   密码
     * @return 封装请求参数的PatientRequest
     */
    public static PatientRequest register(String accountKey, String password) {
        Map<String, String> params = RequestParams.registerParams(accountKey, password);
        String url = buildUrl(config.getPat_register(), params);
        // If userId is still 0, the URL's user_id is empty and the sign covers an empty string for
        // it.
        return new PatientRequest(url, params);
    }

    /**
     * Same steps as PatientApi.withCommonParams. It copies params into a new map, overwrites
     * app_id, stamp and user_id, then signs everything and adds sign last so the sign is not part
     * of its own input.
     */
    private static Map<String, String> withCommonParams(Map<String, String> params) {
        Map<String, String> commonParams = new HashMap<>();

        if (params != null) {
            commonParams.putAll(params);
        }
        // App专属Id
        commonParams.put("app_id", Constant.APPID);
        // 时间戳
        long stamp = System.currentTimeMillis();
        // A 13-digit millisecond count, not the 10-digit seconds described for test_time.
        commonParams.put("stamp", String.valueOf(stamp));
        // 用户Id
        commonParams.put("user_id", userId == 0 ? "" : String.valueOf(userId));
        // 加密签名
        String sign = RequestSigner.buildSignature(commonParams, token, password);
        commonParams.put("sign", sign);

        return commonParams;
    }

    /**
     * Signs params together with the common fields but appends only app_id, stamp, user_id and
     * sign to url; the params stay in the map stored beside the URL. For example, with userId 0
     * the result ends in "&user_id=&sign=" followed by the hash.
     */
    private static String buildUrl(String url, Map<String, String> params) {
        Map<String, String> commonParams = new HashMap<>();

        if (params != null) {
            commonParams.putAll(params);
        }
        // App专属Id
        commonParams.put("app_id", Constant.APPID);
        // 时间戳
        long stamp = System.currentTimeMillis();
        commonParams.put("stamp", String.valueOf(stamp));
        // 用户Id
        commonParams.put("user_id", userId == 0 ? "" : String.valueOf(userId));
        // 加密签名
        String sign = RequestSigner.buildSignature(commonParams, token, password);

        // stamp is the same local value that was signed, and user_id is read back from the map, so
        // the URL and the signature agree.
        return url + "?app_id=" + Constant.APPID + "&stamp=" + stamp + "&user_id=" + commonParams.get("user_id") + "&sign=" + sign;
    }

    /**
     * Affects only this class's signatures; PatientApi.setPassword sets a separate field.
     */
    public static void setPassword(String password) {
        PatientRequestUtil.password = password;
    }
}
