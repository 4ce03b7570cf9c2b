/*
 * Builds the plain parameter maps that PatientApi and PatientRequestUtil then sign. The
 * record-query builders form a chain: each longer overload calls the next shorter one and adds one
 * key, from size up through starttime and endtime. The patient-modify builders chain the same way,
 * from first_name to time_zone. Every call returns a new mutable HashMap, which lets the callers
 * copy it or add common fields. Numbers become decimal strings through String.valueOf.
 */
package com.torvovik.borsamnetwork.util;

import com.torvovik.borsamnetwork.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求参数
 */
class RequestParams {
    /**
     * 添加记录
     *
     * @param file_no   文件ID
     * @param test_time 检测时间（10位时间戳）
     * @param type      检测类型
     * @param condition 检测状态
     */
    public static Map<String, String> addRecordParams(String file_no, int test_time, int type, String condition) {
        // For example, addRecordParams("f1", 100, 2, "ok") yields file_no=f1, test_time=100,
        // type=2 and condition=ok. A null file_no or condition is kept as a null value.
        Map<String, String> params = new HashMap<>();
        params.put("file_no", file_no);
        params.put("test_time", String.valueOf(test_time));
        params.put("type", String.valueOf(type));
        params.put("condition", condition);
        return params;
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
    public static Map<String, String> getRecordRangeParams(int size, int id, int index, boolean style, int type, int stoplight, int from, int to) {
        // Starts from the stoplight map, so the result holds all eight record keys.
        Map<String, String> params = getRecordStoplightParams(size, id, index, style, type, stoplight);
        // from and to are sent under the names starttime and endtime, as decimal strings.
        params.put("starttime", String.valueOf(from));
        params.put("endtime", String.valueOf(to));
        return params;
    }

    /**
     * 按照红绿灯取回
     *
     * @param size      返回数
     * @param style     0. 按日期 1.按新旧
     * @param type      检测类型
     * @param stoplight 红绿灯
     */
    public static Map<String, String> getRecordStoplightParams(int size, int id, int index, boolean style, int type, int stoplight) {
        // Builds on the type map and adds stoplight, giving six keys.
        Map<String, String> params = getRecordTypeParams(size, id, index, style, type);
        params.put("stoplight", String.valueOf(stoplight));
        return params;
    }

    /**
     * 按类别取回
     *
     * @param size  返回数
     * @param style 0. 按日期 1.按新旧
     * @param type  检测类型
     */
    public static Map<String, String> getRecordTypeParams(int size, int id, int index, boolean style, int type) {
        Map<String, String> params = getRecordStyleParams(size, id, index, style);
        params.put("type", String.valueOf(type));
        return params;
    }

    /**
     * 按照排列顺序取回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     * @param style 0. 按日期 1.按新旧
     */
    public static Map<String, String> getRecordStyleParams(int size, int id, int index, boolean style) {
        Map<String, String> params = getRecordIndexParams(size, id, index);
        // true maps to "0" and false to "1". For example, style true with size 10, id 0 and index
        // 1 gives size=10, id=0, index=1, style=0.
        params.put("style", style ? "0" : "1");
        return params;
    }

    /**
     * 按照当前分页返回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     */
    public static Map<String, String> getRecordIndexParams(int size, int id, int index) {
        Map<String, String> params = getRecordIdParams(size, id);
        params.put("index", String.valueOf(index));
        return params;
    }

    /**
     * 按照起始ID取回
     *
     * @param size 返回数
     * @param id   起始文件ID
     */
    public static Map<String, String> getRecordIdParams(int size, int id) {
        Map<String, String> params = getRecordSizeParams(size);
        params.put("id", String.valueOf(id));
        return params;
    }

    /**
     * 按size取回检测记录
     *
     * @param size 返回数
     */
    public static Map<String, String> getRecordSizeParams(int size) {
        // The root of the record chain, so every record query holds at least this size key.
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(size));
        return params;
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
    public static Map<String, String> modifyPatientTimeZoneParams(String firstName, String secondName, int sex, int birthday, int language, int timeZone) {
        // The outermost patient-modify builder; its map holds first_name, second_name, sex,
        // birthday, language and time_zone.
        Map<String, String> params = modifyPatientLanguageParams(firstName, secondName, sex, birthday, language);
        params.put("time_zone", String.valueOf(timeZone));
        return params;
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
    public static Map<String, String> modifyPatientLanguageParams(String firstName, String secondName, int sex, int birthday, int language) {
        Map<String, String> params = modifyPatientBirthdayParams(firstName, secondName, sex, birthday);
        params.put("language", String.valueOf(language));
        return params;
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     * @param birthday   出生年月日
     */
    public static Map<String, String> modifyPatientBirthdayParams(String firstName, String secondName, int sex, int birthday) {
        Map<String, String> params = modifyPatientSexParams(firstName, secondName, sex);
        params.put("birthday", String.valueOf(birthday));
        return params;
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     */
    public static Map<String, String> modifyPatientSexParams(String firstName, String secondName, int sex) {
        // sex is sent as given; the values 0 and 1 are not checked here.
        Map<String, String> params = modifyPatientNameParams(firstName, secondName);
        params.put("sex", String.valueOf(sex));
        return params;
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     */
    public static Map<String, String> modifyPatientNameParams(String firstName, String secondName) {
        Map<String, String> params = modifyPatientFirstNameParams(firstName);
        params.put("second_name", secondName);
        return params;
    }

    /**
     * 修改用户信息
     *
     * @param firstName 用户名
     */
    public static Map<String, String> modifyPatientFirstNameParams(String firstName) {
        // The root of the modify chain. A null firstName is stored as a null value, since HashMap
        // accepts nulls.
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        return params;
    }

    /**
     * 注册
     *
     * @param accountKey 账号
     * @param password   密码
     */
    public static Map<String, String> registerParams(String accountKey, String password) {
        // Puts account_key and password into the map exactly as passed.
        Map<String, String> params = new HashMap<>();
        params.put("account_key", accountKey);
        params.put("password", password);
        return params;
    }

    /**
     * 登录
     *
     * @param loginKey 账号
     * @param password 密码
     */
    public static Map<String, String> loginParams(String loginKey, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login_key", loginKey);
        // The map holds HashUtil.hash of the input password, not the password as given.
        params.put("password", HashUtil.hash(password));
        return params;
    }

    /**
     * Both getConfig methods send this map as it is, without stamp, user_id or sign; version is
     * fixed at "1".
     */
    public static Map<String, String> configParams() {
        Map<String, String> params = new HashMap<>();
        // 版本
        params.put("version", "1");
        // App专属Id
        params.put("app_id", Constant.APPID);
        return params;
    }

}
