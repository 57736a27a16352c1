package com.zalnotra.server;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live API server (not served): an in-memory replacement, on this machine, of what
 * TKLiveApi calls, and the questionnaire form page that TKLiveWebView loads.
 */
public class LiveApiServer {
    public static final String FORM_VERSION = "frame_form_1.0.0.12";
    private static final int PAGE_SIZE = 20;
    private static final String FORM_PAGE = "<html><body><p>Question 1</p><textarea id='a'></textarea>"
            + "<button id='s'>Submit</button><button onclick='TKLiveForm.close()'>Close</button><script>"
            + "var a = document.getElementById('a'), s = document.getElementById('s');"
            + "if (new URLSearchParams(location.search).get('mode') == 'preview') a.disabled = s.disabled = true;"
            + "function answers() { return JSON.stringify({q1: a.value}); }"
            + "a.oninput = function () { TKLiveForm.answers(answers()); };"
            + "s.onclick = function () { var x = new XMLHttpRequest(); x.open('POST', '/submitForm' + location.search);"
            + " x.onload = function () { x.status == 200 ? TKLiveForm.submit() : TKLiveForm.error(x.responseText); };"
            + " x.onerror = function () { TKLiveForm.error('submit failed'); }; x.send(answers()); };"
            + "function endQuestionnaire() { if (!s.disabled) s.onclick(); a.disabled = s.disabled = true; }"
            + "</script></body></html>";

    private final HttpServer server;
    private final List<JSONObject> questions = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();

    /** Serves on 127.0.0.1 at the port (0: a free one). */
    public LiveApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json";
        String response;
        try {
            String serial = need(uri, "serial");
            String userId = need(uri, "userid");
            switch (uri.getPath()) {
                case "/webFormVersion":
                    response = new JSONObject().put("data", FORM_VERSION).toString();
                    break;
                case "/answerReview":
                    JSONObject review = new JSONObject().put("publish_status", "1")
                            .put("has_answer", answers.containsKey(formKey(uri, serial, userId)) ? "1" : "0");
                    response = new JSONObject().put("data", review).toString();
                    break;
                case "/submitForm":
                    answers.put(formKey(uri, serial, userId), new JSONObject(body).toString());
                    response = new JSONObject().put("data", "ok").toString();
                    break;
                case "/askQuestion":
                    JSONObject question = new JSONObject().put("id", String.valueOf(questions.size() + 1))
                            .put("content", need(Uri.parse("?" + body), "content"))
                            .put("userName", need(uri, "nickname")).put("userRoleId", Integer.parseInt(need(uri, "role")))
                            .put("createTime", System.currentTimeMillis()).put("userId", userId).put("serial", serial);
                    questions.add(question);
                    response = new JSONObject().put("data", question).toString();
                    break;
                case "/qaList":
                    response = page(serial, userId, need(uri, "type"), Integer.parseInt(need(uri, "page")));
                    break;
                default:
                    if (!uri.getPath().startsWith("/form/")) {
                        throw new IllegalStateException("no such path: " + uri.getPath());
                    }
                    type = "text/html";
                    response = FORM_PAGE;
            }
        } catch (IllegalArgumentException | IllegalStateException | JSONException e) {
            code = 400;
            response = String.valueOf(e.getMessage());
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** One page of a list: page 1 holds the newest 20, each page runs oldest to newest. */
    private String page(String serial, String userId, String type, int pageNum) throws JSONException {
        if (!type.matches("type_(all|my|published)_question")) {
            throw new IllegalArgumentException("no such type: " + type);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : questions) {
            boolean mine = q.getString("userId").equals(userId);
            if (q.getString("serial").equals(serial) && ("type_all_question".equals(type)
                    || "type_my_question".equals(type) && mine
                    || "type_published_question".equals(type) && q.optBoolean("published"))) {
                list.add(q);
            }
        }
        int end = Math.max(0, list.size() - PAGE_SIZE * (pageNum - 1));
        JSONArray data = new JSONArray(list.subList(Math.max(0, end - PAGE_SIZE), end));
        return new JSONObject().put("count", list.size()).put("data", data).toString();
    }

    private static String formKey(Uri uri, String serial, String userId) {
        return serial + "/" + need(uri, "form_id") + "/" + need(uri, "form_num") + "/" + userId;
    }

    private static String need(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }
}
