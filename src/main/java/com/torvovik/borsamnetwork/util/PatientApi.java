/*
 * Wraps each patient endpoint in a call to the shared HTTP utility instance and returns the
 * Request it builds. The static config, token, userId and password are shared by every call and
 * must be set before use. Every call except getConfig reads an endpoint URL from config, and the
 * other three fields feed the signature. POST calls keep their body parameters in their own map
 * and put app_id, stamp, user_id and sign in the URL through buildUrl. Record queries merge
 * everything into one signed map through withCommonParams. getConfig needs no config and carries
 * no stamp or sign.
 */
package com.torvovik.borsamnetwork.util;

import com.torvovik.borsamnetwork.bean.AddRecordResult;
import com.torvovik.borsamnetwork.bean.Config;
import com.torvovik.borsamnetwork.bean.Face;
import com.torvovik.borsamnetwork.bean.GetRecordResult;
import com.torvovik.borsamnetwork.bean.LoginResult;
import com.torvovik.borsamnetwork.bean.RegisterResult;
import com.torvovik.borsamnetwork.bean.UploadFileResult;
import com.torvovik.borsamnetwork.constant.Constant;
import com.torvovik.borsamnetwork.http.TorvovikHttpUtil;
import com.torvovik.borsamnetwork.http.Request;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 病人网络接口
 */
public class PatientApi {

    /**
     * 服务器配置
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
     * Changed only through setPassword and appended to every signature. Until it is set it is
     * null, which StringBuilder appends as the text null.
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
    public static Request<AddRecordResult> addRecord(String file_no, int test_time, int type, String condition) {
        Map<String, String> params = RequestParams.addRecordParams(file_no, test_time, type, condition);
        // The body parameters are passed to buildUrl so the sign covers them, although the URL
        // itself carries only app_id, stamp, user_id and sign. The same map is then sent as the
        // POST body.
        String url = buildUrl(config.getAdd_record(), params);
        return TorvovikHttpUtil.getInstance().post(url, params, AddRecordResult.class);
    }

    /**
     * 上传文件
     *
     * @param inputStream 输入流
     */
    public static Request<UploadFileResult> uploadFile(InputStream inputStream) {
        // There are no body parameters, so the signature covers only app_id, stamp and user_id;
        // the stream is sent as the body.
        String url = buildUrl(config.getUpload_file(), null);
        return TorvovikHttpUtil.getInstance().post(url, inputStream, UploadFileResult.class);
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
    public static Request<GetRecordResult> getRecords(int size, int id, int index, boolean style, int type, int stoplight, int from, int to) {
        // RequestParams chains its builders, so this map holds size, id, index, style, type,
        // stoplight, starttime and endtime before the common fields are added.
        Map<String, String> params = RequestParams.getRecordRangeParams(size, id, index, style, type, stoplight, from, to);
        // Nothing is appended to the endpoint here. withCommonParams adds app_id, stamp, user_id
        // and sign to the same map, and the bare endpoint from config is passed along with it.
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按照红绿灯取回
     *
     * @param size      返回数
     * @param style     0. 按日期 1.按新旧
     * @param type      检测类型
     * @param stoplight 红绿灯
     */
    public static Request<GetRecordResult> getRecords(int size, int id, int index, boolean style, int type, int stoplight) {
        Map<String, String> params = RequestParams.getRecordStoplightParams(size, id, index, style, type, stoplight);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按类别取回
     *
     * @param size  返回数
     * @param style 0. 按日期 1.按新旧
     * @param type  检测类型
     */
    public static Request<GetRecordResult> getRecords(int size, int id, int index, boolean style, int type) {
        Map<String, String> params = RequestParams.getRecordTypeParams(size, id, index, style, type);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按照排列顺序取回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     * @param style 0. 按日期 1.按新旧
     */
    public static Request<GetRecordResult> getRecords(int size, int id, int index, boolean style) {
        // style true is sent as "0" and false as "1".
        Map<String, String> params = RequestParams.getRecordStyleParams(size, id, index, style);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按照当前分页返回
     *
     * @param size  返回数
     * @param id    起始文件ID
     * @param index 当前分页
     */
    public static Request<GetRecordResult> getRecords(int size, int id, int index) {
        Map<String, String> params = RequestParams.getRecordIndexParams(size, id, index);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按照起始ID取回
     *
     * @param size 返回数
     * @param id   起始文件ID
     */
    public static Request<GetRecordResult> getRecords(int size, int id) {
        // For example, getRecords(20, 5) signs and sends size=20 and id=5 plus app_id, stamp,
        // user_id and sign.
        Map<String, String> params = RequestParams.getRecordIdParams(size, id);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
    }

    /**
     * 按size取回检测记录
     *
     * @param size 返回数
     */
    public static Request<GetRecordResult> getRecords(int size) {
        Map<String, String> params = RequestParams.getRecordSizeParams(size);
        return TorvovikHttpUtil.getInstance().get(config.getGet_record(), withCommonParams(params), GetRecordResult.class);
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
    public static Request modifyPatient(String firstName, String secondName, int sex, int birthday, int language, int timeZone) {
        // Every modifyPatient overload posts to the same endpoint. Each shorter overload leaves
        // out trailing fields, so an omitted field is absent from the body rather than sent empty.
        Map<String, String> params = RequestParams.modifyPatientTimeZoneParams(firstName, secondName, sex, birthday, language, timeZone);
        // Uses the two-argument post that takes no result class, so the returned Request is raw.
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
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
    public static Request modifyPatient(String firstName, String secondName, int sex, int birthday, int language) {
        Map<String, String> params = RequestParams.modifyPatientLanguageParams(firstName, secondName, sex, birthday, language);
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     * @param birthday   出生年月日
     */
    public static Request modifyPatient(String firstName, String secondName, int sex, int birthday) {
        Map<String, String> params = RequestParams.modifyPatientBirthdayParams(firstName, secondName, sex, birthday);
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     * @param sex        性别（0.女,1.男）
     */
    public static Request modifyPatient(String firstName, String secondName, int sex) {
        Map<String, String> params = RequestParams.modifyPatientSexParams(firstName, secondName, sex);
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName  用户名
     * @param secondName 姓
     */
    public static Request modifyPatient(String firstName, String secondName) {
        Map<String, String> params = RequestParams.modifyPatientNameParams(firstName, secondName);
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 修改用户信息
     *
     * @param firstName 用户名
     */
    public static Request modifyPatient(String firstName) {
        // Only first_name is sent. A null name is kept in the map as a null value and is signed as
        // the text null.
        Map<String, String> params = RequestParams.modifyPatientFirstNameParams(firstName);
        return TorvovikHttpUtil.getInstance().post(buildUrl(config.getPat_modify(), params), params);
    }

    /**
     * 上传用户头像
     *
     * @param inputStream 输入流
     */
    public static Request<Face> uploadFace(InputStream inputStream) {
        String url = buildUrl(config.getPat_face(), null);
        return TorvovikHttpUtil.getInstance().post(url, inputStream, Face.class);
    }

    /**
     * 注册
     *
     * @param accountKey 账号
     * @param password   密码
     */
    public static Request<RegisterResult> register(String accountKey, String password) {
        Map<String, String> params = RequestParams.registerParams(accountKey, password);
        String url = buildUrl(config.getPat_register(), params);
        return TorvovikHttpUtil.getInstance().post(url, params, RegisterResult.class);
    }

    /**
     * 登录
     *
     * @param loginKey 账号
     * @param password 密码
     */
    public static Request<LoginResult> login(String loginKey, String password) {
        // RequestParams puts HashUtil.hash of the password into the body. This password argument
        // does not change the static password used for signing, which only setPassword changes.
        Map<String, String> params = RequestParams.loginParams(loginKey, password);
        String url = buildUrl(config.getPat_login(), params);
        return TorvovikHttpUtil.getInstance().post(url, params, LoginResult.class);
    }

    public static Request<Config> getConfig() {
        // The map holds only version and app_id, with no stamp, user_id or sign.
        Map<String, String> params = RequestParams.configParams();
        // Uses Constant.BASEURL instead of config, so it can be called while config is still null.
        return TorvovikHttpUtil.getInstance().get(Constant.BASEURL + "/config", params, Config.class);
    }

    /**
     * Returns a new map, so the caller's map is never modified. The result holds the caller's
     * params plus app_id, stamp, user_id and sign, and the sign is computed over all the other
     * entries.
     */
    private static Map<String, String> withCommonParams(Map<String, String> params) {
        Map<String, String> commonParams = new HashMap<>();

        if (params != null) {
            // Copied first so the common keys below overwrite any caller entry with the same name.
            commonParams.putAll(params);
        }
        // App专属Id
        commonParams.put("app_id", Constant.APPID);
        // 时间戳
        long stamp = System.currentTimeMillis();
        // Milliseconds since the epoch, a 13-digit value, unlike the 10-digit seconds described
        // for test_time.
        commonParams.put("stamp", String.valueOf(stamp));
        // 用户Id
        commonParams.put("user_id", userId == 0 ? "" : String.valueOf(userId));
        // 加密签名
        String sign = RequestSigner.buildSignature(commonParams, token, password);
        // Added only after signing, so the sign is not part of its own input.
        commonParams.put("sign", sign);

        return commonParams;
    }

    /**
     * Returns url followed by a query string of app_id, stamp, user_id and sign only. The params
     * are signed but not appended, so every caller here sends them separately as the body. For
     * example, userId 0 gives a query ending in "&user_id=&sign=" followed by the hash.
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
        // The same stamp value goes into the signed map and into the URL, so the two agree.
        commonParams.put("stamp", String.valueOf(stamp));
        // 用户Id
        commonParams.put("user_id", userId == 0 ? "" : String.valueOf(userId));
        // 加密签名
        String sign = RequestSigner.buildSignature(commonParams, token, password);

        // user_id is read back from the map so the URL carries exactly the signed value, which is
        // empty when userId is 0.
        return url + "?app_id=" + Constant.APPID + "&stamp=" + stamp + "&user_id=" + commonParams.get("user_id") + "&sign=" + sign;
    }

    /**
     * Sets the password appended to every later signature built by this class; PatientRequestUtil
     * keeps its own separate field.
     */
    public static void setPassword(String password) {
        PatientApi.password = password;
    }
}
