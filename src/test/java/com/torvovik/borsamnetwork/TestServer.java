package com.torvovik.borsamnetwork;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A small HTTP server on 127.0.0.1 for the tests: it records what arrives and answers with the
 * status and body set, after the gate opens when one is set.
 */
public class TestServer {
    public static class Received {
        public String method;
        public String path;
        public String query;
        public String contentType;
        public byte[] body;
    }

    /**
     * Handler threads add to this list while the test thread reads it, so a copy-on-write list
     * avoids concurrent modification.
     */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests write status, reply and gate on their thread while handler threads
     * read them.
     */
    public volatile int status = 200;
    public volatile String reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}";
    public volatile CountDownLatch gate;
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 makes the system pick a free port, which url() later reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The body is read in full before the gate wait, so even a held request shows up with
            // its body.
            r.body = exchange.getRequestBody().readAllBytes();
            // The request is added before the gate wait, so a test can see that a request arrived
            // while its answer is still held.
            received.add(r);
            try {
                // Waits at most 5 s and then replies anyway, and an interrupt also falls through
                // to the reply, so a forgotten countDown cannot hang the server.
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = reply.getBytes(UTF_8);
            // The exact body length is sent as the content length, so clients read a fixed-size
            // body rather than a chunked one.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // A cached pool gives each request its own thread, so a request held at the gate does not
        // block the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Received last() {
        // Throws IndexOutOfBoundsException when nothing has arrived yet.
        return received.get(received.size() - 1);
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Runs the main Looper, where callbacks arrive, until done holds or 5 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // On timeout it returns quietly, so the caller's next assertion is what reports the miss.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives worker threads time to finish and post their callbacks between
            // Looper passes.
            Thread.sleep(10);
        }
    }
}
