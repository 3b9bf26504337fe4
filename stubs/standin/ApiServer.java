// Stand-in for the screening servers (the cloud server of link style WIFI and the LAN server of
// link style local), which can't be had: a small HTTP server on this machine answering the calls
// of the app's ApiService with real work on the users and plans of its data file
// (stubs/standin/server-data.json). It checks passwords and request tokens, sends a plan's students
// as JSON, gzip then Base64, and keeps what the app uploads. Answers are {resultCode, message, data},
// resultCode 200 on success, 4 for a bad token or body, 10 for an unknown plan (or student card).
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.ApiServer [-Dserver.port=8090]
// [-Dserver.data=stubs/standin/server-data.json]; type "status PLANCODE N" to set a plan's status
// (2 closes it).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer implements Closeable {
    /** The key the app's request tokens are made with (3DES, ECB, PKCS5, then Base64). */
    private static final byte[] TOKEN_KEY = "talvonia-eyehealth-2020!".getBytes(StandardCharsets.US_ASCII);
    private static final long TOKEN_WINDOW = 10 * 60 * 1000;

    private final HttpServer http;
    private final JsonObject data;
    /** What the app sent (the body, else the query), per call path, in order. */
    private final Map<String, List<String>> received = new LinkedHashMap<>();

    public ApiServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The server's base address, for the app's settings. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The address the app's LAN dialog takes (ip:port). */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized List<String> received(String call) {
        return new ArrayList<>(received.getOrDefault(call, new ArrayList<>()));
    }

    /** The rows kept for a plan, by student card. */
    public synchronized JsonObject results(String planCode) {
        JsonObject plan = plan(planCode);
        return plan != null && plan.has("results") ? plan.getAsJsonObject("results").deepCopy() : new JsonObject();
    }

    public synchronized void setPlanStatus(String planCode, int status) {
        JsonObject plan = plan(planCode);
        if (plan != null) {
            plan.addProperty("status", status);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println("server: " + exchange.getRequestMethod() + " /" + path);
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body.length > 0
                ? new String(body, StandardCharsets.UTF_8) : String.valueOf(exchange.getRequestURI().getRawQuery()));
        JsonObject answer;
        try {
            answer = answer(path, query, new String(body, StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("desTime"));
        } catch (RuntimeException e) {
            answer = result(4, "请求数据有误: " + e.getMessage(), null);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, Map<String, String> query, String body, String token) {
        switch (path) {
            case "login":
            case "wifi/login":
                return login(form(body));
            case "plan/info":
                return checkToken(token) ? planInfo(query) : badToken();
            case "plan/status":
                if (!checkToken(token)) {
                    return badToken();
                }
                JsonObject plan = plan(query.get("planCode"));
                if (plan == null) {
                    return result(1, "计划不存在", null);
                }
                JsonObject status = new JsonObject();
                status.add("status", plan.get("status"));
                return result(200, "", status);
            case "plan/upload":
                return checkToken(token) ? upload(JsonParser.parseString(body).getAsJsonObject()) : badToken();
            case "refraction/save": {
                JsonObject result = JsonParser.parseString(body).getAsJsonObject();
                return keep("refraction", result.get("cardNo").getAsString(), result);
            }
            case "refraction/reason": {
                Map<String, String> form = form(body);
                JsonObject reason = new JsonObject();
                reason.addProperty("reason", form.get("reason"));
                return keep("refraction", form.get("cardNo"), reason);
            }
            case "student":
                JsonObject student = student(query.get("cardNo"));
                return student == null ? result(1, "学生不存在", null) : result(200, "", student);
            case "physique/commit": {
                JsonObject entity = JsonParser.parseString(body).getAsJsonObject();
                return keep("physique", entity.get("cardNo").getAsString(), entity);
            }
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("username").getAsString().equals(form.get("username"))) {
                if (!user.get("password").getAsString().equals(form.get("password"))) {
                    return result(1, "密码错误", null);
                }
                JsonObject bean = user.deepCopy();
                bean.remove("password");
                JsonObject dataBean = new JsonObject();
                dataBean.add("user", bean);
                return result(200, "登录成功", dataBean);
            }
        }
        return result(1, "用户不存在", null);
    }

    /** A plan goes to its own team, or to any team's leader. */
    private JsonObject planInfo(Map<String, String> query) {
        JsonObject plan = plan(query.get("planCode"));
        if (plan == null) {
            return result(1, "计划不存在", null);
        }
        if (!"1".equals(query.get("isLeader")) && !plan.get("teamId").getAsString().equals(query.get("teamId"))) {
            return result(1, "该计划不属于您的团队", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("planCode", plan.get("planCode").getAsString());
        body.addProperty("planName", plan.get("planName").getAsString());
        JsonObject info = new JsonObject();
        info.add("screeningBody", body);
        info.addProperty("studentBody", gzip(plan.getAsJsonArray("students").toString()));
        return result(200, "获取计划成功", info);
    }

    /** Keeps each uploaded row, the newest per student card. */
    private JsonObject upload(JsonObject upload) {
        JsonObject plan = plan(upload.get("planCode").getAsString());
        if (plan == null) {
            return result(10, "计划不存在，无法上传", null);
        }
        JsonArray rows = JsonParser.parseString(gunzip(upload.get("data").getAsString())).getAsJsonArray();
        if (!plan.has("results")) {
            plan.add("results", new JsonObject());
        }
        for (JsonElement row : rows) {
            plan.getAsJsonObject("results").add(row.getAsJsonObject().get("studentCard").getAsString(), row);
        }
        return result(200, "上传成功", null);
    }

    /** A student of the plans, with the planCode of the plan that holds it; null if none. */
    private JsonObject student(String cardNo) {
        for (JsonElement p : data.getAsJsonArray("plans")) {
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("students")) {
                if (s.getAsJsonObject().get("cardNo").getAsString().equals(cardNo)) {
                    JsonObject student = s.getAsJsonObject().deepCopy();
                    student.add("planCode", p.getAsJsonObject().get("planCode"));
                    return student;
                }
            }
        }
        return null;
    }

    /** Keeps what was checked of a known student, the newest per card, under kind; 10 for an unknown card. */
    private JsonObject keep(String kind, String cardNo, JsonObject value) {
        if (student(cardNo) == null) {
            return result(10, "学生不存在，无法提交", null);
        }
        if (!data.has(kind)) {
            data.add(kind, new JsonObject());
        }
        data.getAsJsonObject(kind).add(cardNo, value);
        return result(200, "提交成功", null);
    }

    /** What was kept of a student under kind ("physique", "refraction"), or null. */
    public synchronized JsonObject kept(String kind, String cardNo) {
        return data.has(kind) && data.getAsJsonObject(kind).has(cardNo) ? data.getAsJsonObject(kind).getAsJsonObject(cardNo).deepCopy() : null;
    }

    private JsonObject plan(String planCode) {
        for (JsonElement e : data.getAsJsonArray("plans")) {
            if (e.getAsJsonObject().get("planCode").getAsString().equals(planCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean checkToken(String token) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TOKEN_KEY, "DESede"));
            long time = Long.parseLong(new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8));
            return Math.abs(System.currentTimeMillis() - time) < TOKEN_WINDOW;
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject badToken() {
        return result(4, "请求令牌无效，请重新登录", null);
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String gunzip(String base64) {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("not gzip and Base64", e);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("server.port", 8090);
        Path file = Path.of(System.getProperty("server.data", "stubs/standin/server-data.json"));
        ApiServer server = new ApiServer(port, file);
        System.out.println("server: listening on " + server.url() + " (type: status PLANCODE N)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 3 && w[0].equals("status")) {
                server.setPlanStatus(w[1], Integer.parseInt(w[2]));
                System.out.println("server: plan " + w[1] + " status " + w[2]);
            }
        }
    }
}
