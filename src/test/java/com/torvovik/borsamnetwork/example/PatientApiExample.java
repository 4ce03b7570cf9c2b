/*
 * Walks a whole patient session against a real back end: it fetches the config, registers, logs
 * in, uploads a file, adds records, queries them, edits the profile and uploads a face. Each
 * blocking call goes through print, which stops the run on the first non-zero code. It ends with
 * one enqueued call, to show the async path delivering on the main Looper.
 */
package com.torvovik.borsamnetwork.example;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.torvovik.borsamnetwork.TestServer;
import com.torvovik.borsamnetwork.bean.GetRecordResult;
import com.torvovik.borsamnetwork.bean.LoginResult;
import com.torvovik.borsamnetwork.bean.TorvovikResponse;
import com.torvovik.borsamnetwork.http.HttpCallback;
import com.torvovik.borsamnetwork.http.TorvovikHttpUtil;
import com.torvovik.borsamnetwork.util.PatientApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's part, run under Robolectric against a running back end (stubs/patient_server.py here):
 * mvn -B test -Dtest=PatientApiExample -Dbase.url=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
public class PatientApiExample {
    /**
     * Logs code, msg and the raw data, then asserts code 0 with msg in the failure text, and
     * returns the converted entity for the next step.
     */
    private static <T> T print(String call, TorvovikResponse<T> response) {
        System.out.println(call + ": code=" + response.getCode() + " msg=" + response.getMsg() + " data=" + response.getData());
        assertEquals(call + " failed: " + response.getMsg(), 0, response.getCode());
        return response.getEntity();
    }

    @Test
    public void run() throws Exception {
        Gson gson = new Gson();
        // gson::fromJson fits Converter, so entities get converted; the base url comes from the
        // base.url system property, with a local default.
        TorvovikHttpUtil.getInstance().initialization("example-app",
                System.getProperty("base.url", "http://127.0.0.1:8090"), "example-password", gson::fromJson);

        // The other PatientApi calls take their endpoint urls from PatientApi.config, so it is
        // filled before anything else.
        PatientApi.config = print("getConfig", PatientApi.getConfig().execute());
        // Adding the current milliseconds makes the account new on each run, so register does not
        // meet an account left from an earlier run.
        String account = "patient" + System.currentTimeMillis();
        print("register", PatientApi.register(account, "secret").execute());
        LoginResult login = print("login", PatientApi.login(account, "secret").execute());
        // Token and user id are stored before the remaining calls, which send user_id and a sign
        // built with the token.
        PatientApi.token = login.getToken();
        PatientApi.userId = login.getUser_id();

        byte[] test = "a test file".getBytes(StandardCharsets.UTF_8);
        // The returned file_no links both added records to this upload.
        String fileNo = print("uploadFile", PatientApi.uploadFile(new ByteArrayInputStream(test)).execute()).getFile_no();
        print("addRecord", PatientApi.addRecord(fileNo, 1700000000, 1, "fasting").execute());
        print("addRecord", PatientApi.addRecord(fileNo, 1700003600, 2, "after meal").execute());
        // Asks for up to 10 records starting from id 0 and index 0; true is sent as style "0", as
        // PatientApiTest checks.
        print("getRecords", PatientApi.getRecords(10, 0, 0, true).execute());
        print("modifyPatient", PatientApi.modifyPatient("Ann", "Lee", 0, 19900101, 1, 8).execute());
        print("uploadFace", PatientApi.uploadFace(new ByteArrayInputStream(new byte[]{1, 2, 3})).execute());

        List<String> answers = new ArrayList<>();
        // enqueue returns at once, and exactly one of the three callbacks later runs on the main
        // Looper.
        PatientApi.getRecords(1).enqueue(new HttpCallback<>() {
            @Override
            public void onSuccess(TorvovikResponse<GetRecordResult> response) {
                print("getRecords (enqueue)", response);
                answers.add("success");
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                answers.add("failure " + errno + " " + errmsg);
            }

            @Override
            public void onError(Exception e) {
                answers.add("error " + e);
            }
        });
        // The callback is posted to the main Looper, so the test must drive that Looper or the
        // list would stay empty.
        TestServer.idleUntil(() -> !answers.isEmpty());
        // Checks that success alone was recorded; print inside onSuccess has already asserted code
        // 0.
        assertEquals(List.of("success"), answers);
    }
}
