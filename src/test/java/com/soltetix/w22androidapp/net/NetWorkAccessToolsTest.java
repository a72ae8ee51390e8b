/*
 * Checks NetWorkAccessTools against a real local HTTP server, started for each test on a free
 * port, which echoes each request's method, raw query and body back as JSON. Recorder.await sleeps
 * and idles the Robolectric main looper until the listener's finish callback has arrived. The
 * tests check the callback order (start, then success or fail, then finish) and what reached the
 * server for a GET with parameters and for a multipart POST with a file. They also check that a
 * non-JSON reply and a stopped server both end in failure.
 */
package com.soltetix.w22androidapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every server call goes through NetWorkAccessTools: the reply reaches the listener as a JSONObject, or as a failure. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkAccessToolsTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with what it was sent; "/text" answers with something that is not JSON.
        server.createContext("/", exchange -> {
            // The whole body is read before replying; String.valueOf turns a missing query into
            // the text "null".
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            try {
                reply = exchange.getRequestURI().getPath().equals("/text") ? "<html>busy</html>"
                        : new JSONObject().put("method", exchange.getRequestMethod())
                                .put("query", String.valueOf(exchange.getRequestURI().getRawQuery()))
                                .put("body", body).toString();
            } catch (JSONException e) {
                // JSONException is checked, so it is wrapped in IOException, the exception the
                // handler is allowed to throw.
                throw new IOException(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since the port number is not known until the server
        // is created.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndHandsTheReplyAsJson() throws Exception {
        Recorder r = new Recorder();
        // The space in the value arrives form-encoded as a plus, as the query assertion shows; 7
        // is the request code that each callback must pass back.
        tools().getRequest(base + "/get", NetWorkAccessTools.getParameterMap(new String[] { "action" }, "get flag"), 7, r);
        r.await();
        assertEquals(List.of("start 7", "success 7", "finish"), r.events);
        assertEquals("GET", r.reply.getString("method"));
        assertEquals("action=get+flag", r.reply.getString("query"));
    }

    @Test
    public void postSendsFormAndFilesAsMultipart() throws Exception {
        File video = File.createTempFile("ppg", ".dat");
        Files.writeString(video.toPath(), "ppg-samples");
        Recorder r = new Recorder();
        tools().postRequest(base + "/upload", NetWorkAccessTools.getParameterMap(new String[] { "userId" }, "42"),
                Collections.singletonMap("ppgVedio", video), 3, r);
        r.await();
        assertEquals(List.of("start 3", "success 3", "finish"), r.events);
        String body = r.reply.getString("body");
        // Checks the multipart layout: part header, blank line (CRLF CRLF), value, CRLF.
        assertTrue(body, body.contains("name=\"userId\"\r\n\r\n42\r\n"));
        assertTrue(body, body.contains("name=\"ppgVedio\"; filename=\"" + video.getName() + "\""));
        assertTrue(body, body.contains("ppg-samples"));
    }

    @Test
    public void aReplyThatIsNotJsonOrNoServerIsAFailure() throws Exception {
        Recorder r = new Recorder();
        // A null file map sends a POST without files; the HTML reply from /text must end in
        // onRequestFail, never success.
        tools().postRequest(base + "/text", NetWorkAccessTools.getParameterMap(new String[] { "a" }, "b"), null, 5, r);
        r.await();
        assertEquals(List.of("start 5", "fail 5", "finish"), r.events);

        // With the server stopped, nothing listens on the port, so the GET must fail; an empty
        // name array gives an empty parameter map.
        server.stop(0);
        Recorder gone = new Recorder();
        tools().getRequest(base + "/get", NetWorkAccessTools.getParameterMap(new String[] {}), 6, gone);
        gone.await();
        assertEquals(List.of("start 6", "fail 6", "finish"), gone.events);
    }

    private static NetWorkAccessTools tools() {
        return NetWorkAccessTools.initNetWorkAccessTools(RuntimeEnvironment.getApplication());
    }

    /** Records what the listener is told, on the main thread. */
    private static class Recorder implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
        final List<String> events = new ArrayList<>();
        JSONObject reply;

        /**
         * At most 1000 tries of 10 ms, about 10 s; it returns without failing if finish never
         * comes, leaving the event assertion to report it.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && !events.contains("finish"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        public void onRequestStart(int requestCode) {
            events.add("start " + requestCode);
        }

        public void onRequestLoading(int requestCode, long current, long count) {
        }

        /**
         * Keeps the last reply so the test can read what the server echoed.
         */
        public void onRequestSuccess(JSONObject t, int requestCode) {
            reply = t;
            events.add("success " + requestCode);
        }

        public void onRequestFinish() {
            events.add("finish");
        }

        public void onRequestFail(int requestCode) {
            events.add("fail " + requestCode);
        }
    }
}
