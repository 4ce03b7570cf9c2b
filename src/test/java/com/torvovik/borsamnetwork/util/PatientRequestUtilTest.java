/*
 * Checks that PatientRequestUtil builds PatientRequest objects for another component to run. Each
 * holds a url and params that are already signed from the static token and user id. It also checks
 * that the request survives a Parcel round trip. The HTTP client is initialized with a null
 * converter because only the urls and params are used.
 */
package com.torvovik.borsamnetwork.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.torvovik.borsamnetwork.TestServer;
import com.torvovik.borsamnetwork.bean.Config;
import com.torvovik.borsamnetwork.http.TorvovikHttpUtil;
import com.torvovik.borsamnetwork.request.PatientRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PatientRequestUtilTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // A null converter is enough here, since nothing reads an entity.
        TorvovikHttpUtil.getInstance().initialization("app", server.url(""), "pw", null);
        PatientRequestUtil.config = new Gson().fromJson(PatientApiTest.configJson(server), Config.class);
        PatientRequestUtil.token = "tk";
        // The user id starts at 0 and changes to 5 later, to show that getRecords reads the static
        // field at build time.
        PatientRequestUtil.userId = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buildsSignedRequestsForAnotherComponent() throws Exception {
        PatientRequest login = PatientRequestUtil.login("ann", "secret");
        // For login the common app_id and stamp go into the url query, and the own params form the
        // body.
        assertTrue(login.getUrl().startsWith(server.url("/pat_login") + "?app_id=app&stamp="));
        // As with PatientApi.login, the password leaves as its MD5 hex and never as plain text.
        assertEquals(PatientApiTest.md5("secret"), login.getParams().get("password"));

        // Run as the other component would: params as the JSON body of a POST to the url.
        TorvovikHttpUtil.getInstance().post(login.getUrl(), login.getParams()).execute();
        // The sign was made with the token set in setUp, so it checks against "tk" and "pw".
        PatientApiTest.assertSigned(PatientApiTest.sent(server.last()), "tk", "pw");

        PatientRequestUtil.userId = 5;
        PatientRequest records = PatientRequestUtil.getRecords(10, 20, 1, true, 3, 2, 100, 200);
        assertEquals(server.url("/get_record"), records.getUrl());
        // For getRecords the user id and sign sit in the params, not in the url.
        assertEquals("5", records.getParams().get("user_id"));
        PatientApiTest.assertSigned(records.getParams(), "tk", "pw");
    }

    @Test
    public void passesThroughAParcel() {
        for (PatientRequest request : new PatientRequest[]{
                PatientRequestUtil.addRecord("f1", 1700000000, 3, "fasting"), PatientRequestUtil.uploadFile()}) {
            Parcel parcel = Parcel.obtain();
            request.writeToParcel(parcel, 0);
            // Rewinding to position 0 is required, or createFromParcel would read from the end of
            // the data.
            parcel.setDataPosition(0);
            PatientRequest read = PatientRequest.CREATOR.createFromParcel(parcel);
            parcel.recycle();

            assertEquals(request.getUrl(), read.getUrl());
            // null params come back as an empty map after the round trip, so the test treats those
            // as equal.
            assertEquals(request.getParams() == null ? Map.of() : request.getParams(), read.getParams());
        }
    }
}
