/*
 * Checks the wire format of every PatientApi call against a TestServer. sent merges the query and
 * the JSON body into one sorted map, own strips the params common to every call, and assertSigned
 * recomputes the sign independently of HashUtil. setUp points the client and PatientApi.config at
 * the server and resets the static token and user id, because both persist across tests.
 */
package com.torvovik.borsamnetwork.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torvovik.borsamnetwork.TestServer;
import com.torvovik.borsamnetwork.bean.Config;
import com.torvovik.borsamnetwork.bean.GetRecordResult;
import com.torvovik.borsamnetwork.bean.LoginResult;
import com.torvovik.borsamnetwork.bean.RegisterResult;
import com.torvovik.borsamnetwork.http.TorvovikHttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PatientApiTest {
    /**
     * These are the Config JSON keys; configJson maps each one to a server path of the same name.
     */
    private static final String[] ENDPOINTS =
            {"add_record", "upload_file", "get_record", "pat_modify", "pat_face", "pat_register", "pat_login"};
    private final Gson gson = new Gson();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        TorvovikHttpUtil.getInstance().initialization("app", server.url(""), "pw", gson::fromJson);
        PatientApi.config = gson.fromJson(configJson(server), Config.class);
        // Token and user id are static, so a value left by an earlier test would change the
        // signatures.
        PatientApi.token = "";
        PatientApi.userId = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String configJson(TestServer server) throws Exception {
        JSONObject config = new JSONObject();
        for (String endpoint : ENDPOINTS) {
            config.put(endpoint, server.url("/" + endpoint));
        }
        return config.toString();
    }

    private void reply(String data) {
        server.reply = "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    static String md5(String text) throws Exception {
        // This uses a separate MD5 route from HashUtil; %032x pads the BigInteger back to 32
        // digits when the digest starts with zero bits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    /** What arrived, query and JSON body together. */
    static Map<String, String> sent(TestServer.Received received) throws Exception {
        Map<String, String> params = new TreeMap<>();
        // Values are kept raw and not URL-decoded, so the signed values compared in these tests
        // need no decoding.
        for (String pair : received.query.split("&")) {
            // A limit of -1 keeps a trailing empty value, so "user_id=" becomes "" and not a
            // missing entry or an index error.
            String[] keyValue = pair.split("=", -1);
            params.put(keyValue[0], keyValue[1]);
        }
        // Only JSON bodies are merged, so stream uploads count just their query params. A body key
        // with the same name replaces the query value.
        if (received.contentType != null && received.contentType.startsWith("application/json")) {
            JSONObject body = new JSONObject(new String(received.body, UTF_8));
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, body.getString(key));
            }
        }
        return params;
    }

    /** What arrived without the common params. */
    static Map<String, String> own(Map<String, String> sent) {
        Map<String, String> params = new TreeMap<>(sent);
        // These four go with every signed call; config sends only version and app_id.
        params.keySet().removeAll(Set.of("app_id", "stamp", "user_id", "sign"));
        return params;
    }

    /** The values in key order, then the token and the app password. */
    static void assertSigned(Map<String, String> params, String token, String password) throws Exception {
        // In the TreeMap the values follow sorted key order. For register, for example, that gives
        // account_key, app_id, password, stamp, user_id before token and password are added.
        Map<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        // Checking these keys first makes sure the sign covers the common params, not only the
        // call's own ones.
        assertTrue(signed.keySet().containsAll(Set.of("app_id", "stamp", "user_id")));
        assertEquals(md5(String.join("", signed.values()) + token + password), sign);
    }

    /** The n-th overload sends the first n keys, and the common ones. */
    @SafeVarargs
    static void assertOverloadsSend(List<String> keys, Set<String> common, Map<String, String>... overloads) {
        for (int i = 0; i < overloads.length; i++) {
            // For overload i, the expected keys are the first i+1 keys, plus the common ones that
            // getParams carries for that call.
            Set<String> expected = new HashSet<>(keys.subList(0, i + 1));
            expected.addAll(common);
            assertEquals(expected, overloads[i].keySet());
        }
    }

    @Test
    public void getConfigFetchesTheEndpointUrls() throws Exception {
        reply(configJson(server));
        Config config = PatientApi.getConfig().execute().getEntity();

        assertEquals("/config", server.last().path);
        // The config call carries only version and app_id, with no user, stamp or sign, since the
        // endpoints are unknown before it.
        assertEquals(Map.of("version", "1", "app_id", "app"), sent(server.last()));
        assertEquals(server.url("/pat_login"), config.getPat_login());
        assertEquals(server.url("/get_record"), config.getGet_record());
    }

    @Test
    public void registerSendsTheAccountSigned() throws Exception {
        reply("{\"user_id\":5}");
        RegisterResult result = PatientApi.register("ann", "secret").execute().getEntity();

        Map<String, String> sent = sent(server.last());
        assertEquals("/pat_register", server.last().path);
        assertEquals(Map.of("account_key", "ann", "password", "secret"), own(sent));
        // Before login the token is empty, so the sign uses "" in its place.
        assertSigned(sent, "", "pw");
        assertEquals(5, result.getUser_id());
    }

    @Test
    public void loginSendsTheHashedPassword() throws Exception {
        reply("{\"user_id\":5,\"token\":\"tk\"}");
        LoginResult result = PatientApi.login("ann", "secret").execute().getEntity();

        Map<String, String> sent = sent(server.last());
        assertEquals(Map.of("login_key", "ann", "password", md5("secret")), own(sent));
        // Before login user_id is sent but empty, and it still counts in the signed values.
        assertEquals("", sent.get("user_id"));
        assertSigned(sent, "", "pw");
        assertEquals(5, result.getUser_id());
        assertEquals("tk", result.getToken());
    }

    @Test
    public void signedCallsUseTheTokenUserAndKeptPassword() throws Exception {
        // Empty strings keep the "app" and "pw" set in setUp, so the sign still uses "pw".
        TorvovikHttpUtil.getInstance().initialization("", "", "", gson::fromJson);
        PatientApi.token = "tk";
        PatientApi.userId = 5;
        PatientApi.modifyPatient("Ann").execute();
        PatientApi.getRecords(10).execute();

        for (TestServer.Received received : server.received) {
            assertEquals("5", sent(received).get("user_id"));
            assertSigned(sent(received), "tk", "pw");
        }
    }

    @Test
    public void modifyPatientSendsTheGivenFields() throws Exception {
        PatientApi.modifyPatient("Ann", "Lee", 0, 19900101, 2, 8).execute();

        assertEquals("/pat_modify", server.last().path);
        assertEquals(Map.of("first_name", "Ann", "second_name", "Lee", "sex", "0", "birthday", "19900101",
                "language", "2", "time_zone", "8"), own(sent(server.last())));
        // Common is empty because modifyPatient's getParams hold only the body fields; the common
        // params travel in the url query instead.
        assertOverloadsSend(List.of("first_name", "second_name", "sex", "birthday", "language"), Set.of(),
                PatientApi.modifyPatient("Ann").getParams(), PatientApi.modifyPatient("Ann", "Lee").getParams(),
                PatientApi.modifyPatient("Ann", "Lee", 0).getParams(), PatientApi.modifyPatient("Ann", "Lee", 0, 19900101).getParams(),
                PatientApi.modifyPatient("Ann", "Lee", 0, 19900101, 2).getParams());
    }

    @Test
    public void uploadFileSendsTheBytes() throws Exception {
        reply("{\"file_no\":\"f1\"}");
        byte[] bytes = {1, 2, 3};
        String fileNo = PatientApi.uploadFile(new ByteArrayInputStream(bytes)).execute().getEntity().getFile_no();

        assertEquals("/upload_file", server.last().path);
        assertArrayEquals(bytes, server.last().body);
        assertSigned(sent(server.last()), "", "pw");
        assertEquals("f1", fileNo);
    }

    @Test
    public void addRecordSendsTheRecord() throws Exception {
        reply("{\"id\":9}");
        int id = PatientApi.addRecord("f1", 1700000000, 3, "fasting").execute().getEntity().getId();

        assertEquals("/add_record", server.last().path);
        assertEquals(Map.of("file_no", "f1", "test_time", "1700000000", "type", "3", "condition", "fasting"),
                own(sent(server.last())));
        assertEquals(9, id);
    }

    @Test
    public void getRecordsSendsTheFiltersAndReadsTheRecords() throws Exception {
        reply("{\"records\":[{\"id\":9,\"file_no\":\"f1\",\"test_time\":1700000000,\"type\":3,\"condition\":\"fasting\",\"stoplight\":0}]}");
        // true is sent as style "0", and the next check shows false becomes "1".
        GetRecordResult result = PatientApi.getRecords(10, 20, 1, true, 3, 2, 100, 200).execute().getEntity();

        assertEquals("GET", server.last().method);
        assertEquals("/get_record", server.last().path);
        assertEquals(Map.of("size", "10", "id", "20", "index", "1", "style", "0", "type", "3", "stoplight", "2",
                "starttime", "100", "endtime", "200"), own(sent(server.last())));
        GetRecordResult.Record record = result.getRecords().get(0);
        assertEquals(9, record.getId());
        assertEquals("f1", record.getFile_no());
        assertEquals("fasting", record.getCondition());

        assertEquals("1", PatientApi.getRecords(10, 20, 1, false, 3, 2).getParams().get("style"));
        // For this GET every param, common ones included, sits in getParams, because all of them
        // go out in the query.
        assertOverloadsSend(List.of("size", "id", "index", "style", "type", "stoplight"), Set.of("app_id", "stamp", "user_id", "sign"),
                PatientApi.getRecords(10).getParams(), PatientApi.getRecords(10, 20).getParams(),
                PatientApi.getRecords(10, 20, 1).getParams(), PatientApi.getRecords(10, 20, 1, true).getParams(),
                PatientApi.getRecords(10, 20, 1, true, 3).getParams(), PatientApi.getRecords(10, 20, 1, true, 3, 2).getParams());
    }

    @Test
    public void uploadFaceSendsThePicture() throws Exception {
        // The reply url is only passed through to Face, and no request is made to it.
        reply("{\"url\":\"http://127.0.0.1/face/1\"}");
        byte[] bytes = {9, 8};
        String url = PatientApi.uploadFace(new ByteArrayInputStream(bytes)).execute().getEntity().getUrl();

        assertEquals("/pat_face", server.last().path);
        assertArrayEquals(bytes, server.last().body);
        assertEquals("http://127.0.0.1/face/1", url);
    }
}
