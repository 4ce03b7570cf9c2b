/*
 * Exercises the shared HTTP client against a TestServer: setup, GET query encoding, JSON and
 * stream POST bodies, conversion rules, execute on a non-200 reply, how enqueue picks a callback
 * and its thread, and cancel by tag. The client is a singleton, so setUp re-initializes it before
 * every test and any test that changes timeouts or logging restores them. Async cases enqueue,
 * then use TestServer.idleUntil to run the main Looper until callbacks arrive.
 */
package com.torvovik.borsamnetwork.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.google.gson.Gson;
import com.torvovik.borsamnetwork.TestServer;
import com.torvovik.borsamnetwork.bean.TorvovikResponse;
import com.torvovik.borsamnetwork.constant.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TorvovikHttpUtilTest {
    /**
     * The conversion target for the test replies; Gson fills name from the reply's data object.
     */
    public static class Item {
        String name;
    }

    /**
     * A method reference works here because, like Gson.fromJson, Converter.converter takes the
     * JSON text and a Class.
     */
    private final Converter gson = new Gson()::fromJson;
    /**
     * The same instance survives across tests, which is why setUp passes it a new server url each
     * time.
     */
    private final TorvovikHttpUtil http = TorvovikHttpUtil.getInstance();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"a b\"}}";
        http.initialization("app", server.url(""), "pw", gson);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializationSetsTheClientUpAndEmptyValuesKeepThePreviousOnes() {
        // Empty strings and null leave the previous app id and base url in place, so a later call
        // can change only one setting.
        http.initialization("", null, "", null);
        assertEquals("app", Constant.APPID);
        assertEquals(server.url(""), Constant.BASEURL);

        http.setConnectTimeout(1234);
        http.setReadTimeout(5678);
        Request<Item> request = http.get(server.url("/a"), null, Item.class);
        assertEquals(1234, request.getConnectTimeout());
        assertEquals(5678, request.getReadTimeout());
        http.setConnectTimeout(10 * 1000);
        http.setReadTimeout(10 * 1000);

        http.setLogEnable(true);
        // Clearing the log first ensures the entries checked next come from this execute alone.
        ShadowLog.clear();
        request.execute();
        http.setLogEnable(false);
        assertFalse(ShadowLog.getLogsForTag(TorvovikHttpUtil.TAG).isEmpty());
    }

    @Test
    public void getSendsQueryParamsAndReadsTheReply() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // The value holds a space, & and =, which encode as +, %26 and %3D; otherwise they would
        // split the query into extra params. A LinkedHashMap keeps a, b, q in the order expected.
        params.put("q", "x y&z=1");
        TorvovikResponse<Item> response = http.get(server.url("/items"), params, Item.class).execute();

        assertEquals("GET", server.last().method);
        assertEquals("/items", server.last().path);
        assertEquals("a=1&b=2&q=x+y%26z%3D1", server.last().query);
        assertEquals(0, response.getCode());
        assertEquals("ok", response.getMsg());
        assertEquals("{\"name\":\"a b\"}", response.getData());
        assertEquals("a b", response.getEntity().name);
    }

    @Test
    public void noConversionWithoutAClassOrAConverter() {
        // Without a class, the reply text is kept as data and no entity is made.
        TorvovikResponse<?> untyped = http.get(server.url("/items"), null).execute();
        assertEquals("{\"name\":\"a b\"}", untyped.getData());
        assertNull(untyped.getEntity());

        // Even with Item.class given, the test expects no entity once the converter passed is
        // null; a null converter is taken as given, while a null app id or url keeps the old one.
        http.initialization(null, null, null, null);
        assertNull(http.get(server.url("/items"), null, Item.class).execute().getEntity());
    }

    @Test
    public void postSendsParamsAsAJsonBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("n", "7");
        params.put("s", "x y");
        TorvovikResponse<Item> response = http.post(server.url("/p"), params, Item.class).execute();

        assertEquals("POST", server.last().method);
        // Params go as a JSON object body with a UTF-8 charset.
        assertEquals("application/json; charset=UTF-8", server.last().contentType);
        JSONObject body = new JSONObject(new String(server.last().body, UTF_8));
        // "7" comes back as a string, so param values are sent as JSON strings and not as numbers.
        assertEquals("7", body.get("n"));
        assertEquals("x y", body.get("s"));
        assertEquals(2, body.length());
        assertEquals("a b", response.getEntity().name);
    }

    @Test
    public void postSendsAStreamAsTheBody() {
        byte[] bytes = new byte[20000];
        // (byte) i wraps every 256, so every byte value appears, and the exact compare shows the
        // stream is sent unchanged.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        TorvovikResponse<Item> response = http.post(server.url("/f"), new ByteArrayInputStream(bytes), Item.class).execute();

        assertEquals("application/octet-stream", server.last().contentType);
        assertArrayEquals(bytes, server.last().body);
        assertEquals("a b", response.getEntity().name);
    }

    @Test
    public void executeGivesAnEmptyResponseForNon200() {
        // For a non-200 status, execute neither throws nor converts; it gives an empty response
        // with msg and entity null.
        server.status = 500;
        TorvovikResponse<Item> response = http.get(server.url("/x"), null, Item.class).execute();
        assertNull(response.getMsg());
        assertNull(response.getEntity());
    }

    /** Records which callback ran, and on which Looper. */
    private static class Recorder implements HttpCallback<TorvovikResponse<Item>> {
        final List<String> calls = new ArrayList<>();
        Looper looper;

        @Override
        public void onSuccess(TorvovikResponse<Item> response) {
            // The looper is saved on success, so the test can check which thread delivered the
            // reply.
            looper = Looper.myLooper();
            calls.add("success " + response.getEntity().name);
        }

        @Override
        public void onFailure(int errno, String errmsg) {
            calls.add("failure " + errno + " " + errmsg);
        }

        @Override
        public void onError(Exception e) {
            calls.add("error " + e.getClass().getSimpleName());
        }
    }

    @Test
    public void enqueueAnswersOnTheCreatingThread() throws Exception {
        Recorder recorder = new Recorder();
        // The test runs on the main Looper's thread, so that is the creating thread the callback
        // must return to.
        http.get(server.url("/e"), null, Item.class).enqueue(recorder);
        TestServer.idleUntil(() -> !recorder.calls.isEmpty());

        assertEquals(List.of("success a b"), recorder.calls);
        assertSame(Looper.getMainLooper(), recorder.looper);
    }

    @Test
    public void enqueueReportsNon200AsFailureAndTheRestAsError() throws Exception {
        Recorder recorder = new Recorder();
        // A non-200 status goes to onFailure with the status and the server's reason phrase, here
        // 404 and "Not Found".
        server.status = 404;
        http.get(server.url("/e"), null, Item.class).enqueue(recorder);
        TestServer.idleUntil(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("failure 404 Not Found"), recorder.calls);

        server.status = 200;
        // A 200 reply whose body is not JSON ends in onError with a JSONException.
        server.reply = "not json";
        http.get(server.url("/e"), null, Item.class).enqueue(recorder);
        TestServer.idleUntil(() -> recorder.calls.size() == 2);
        assertEquals("error JSONException", recorder.calls.get(1));

        server.reply = "{\"code\":0}";
        // An anonymous class is needed because converter is a generic method, which a lambda
        // cannot implement; its throw shows that converter exceptions also reach onError.
        http.initialization(null, null, null, new Converter() {
            public <T> T converter(String jsonStr, Class<T> toClass) {
                throw new IllegalStateException(jsonStr);
            }
        });
        http.get(server.url("/e"), null, Item.class).enqueue(recorder);
        TestServer.idleUntil(() -> recorder.calls.size() == 3);
        assertEquals("error IllegalStateException", recorder.calls.get(2));

        // The gate holds the reply, so a 200 ms read timeout on this one request expires first and
        // onError gets SocketTimeoutException.
        server.gate = new CountDownLatch(1);
        Request<Item> slow = http.get(server.url("/e"), null, Item.class);
        slow.setReadTimeout(200);
        slow.enqueue(recorder);
        TestServer.idleUntil(() -> recorder.calls.size() == 4);
        // Opening the gate frees the held handler thread before the server stops.
        server.gate.countDown();
        assertEquals("error SocketTimeoutException", recorder.calls.get(3));
    }

    @Test
    public void cancelByTagDeliversNoCallbackToThatTagOnly() throws Exception {
        server.gate = new CountDownLatch(1);
        Recorder cancelled = new Recorder();
        Recorder kept = new Recorder();
        // add seems to return the request it tags, so a request can be tagged and enqueued in one
        // line.
        http.add("screen", http.get(server.url("/c"), null, Item.class)).enqueue(cancelled);
        http.add("other", http.get(server.url("/k"), null, Item.class)).enqueue(kept);
        // Waiting until both requests have arrived makes cancel act on calls already in flight,
        // which the gate is still holding.
        TestServer.idleUntil(() -> server.received.size() == 2);

        http.cancel("screen");
        // Cancelling a tag that was never added must not throw or affect the other requests.
        http.cancel("unknown");
        server.gate.countDown();
        TestServer.idleUntil(() -> !kept.calls.isEmpty());
        // The sleep plus a full 5 s idle give any late callback for the cancelled request time to
        // arrive, so the empty list proves it was dropped.
        Thread.sleep(200);
        TestServer.idleUntil(() -> false);

        assertEquals(List.of("success a b"), kept.calls);
        assertEquals(List.of(), cancelled.calls);
    }
}
