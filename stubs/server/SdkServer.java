/*
 * Serves each request by decoding its query, or else its body, as a form and passing path and form
 * to answer under the instance lock, so its maps change one request at a time. Answers are JSON
 * with a head code and message and a body, or HTML when they start with <; an unknown path gives
 * an empty answer and a 404. Tests read roles and orders directly and call markPaid to flip an
 * order.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game SDK's sign-in, game and billing server and for the analytics collector.
 * State is kept in memory; every answer is computed from the request. Run it alone with
 * `java stubs/server/SdkServer.java [port]` (8866 by default); the tests start it in-process.
 * As a billing stand-in it answers unpaid, unless a test's own call marks the order paid.
 */
public class SdkServer implements HttpHandler {

    static final String BIND_TYPE = "bind";
    static final long CODE_MILLIS = 5 * 60 * 1000;
    /** The apps that may report, app id to app key: the app's elsavia_app_id and elsavia_app_key. */
    static final Map<String, String> APP_KEYS = new HashMap<>();

    static {
        APP_KEYS.put("kc_h5", "kc_h5_app_key");
    }

    static class User {
        String uid, token, account, password, phone = "", birthday = "";
        boolean realNameAuth, adult;
    }

    static class Code {
        String value;
        long expireAt;
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, Boolean> orders = new HashMap<>();
    final Map<String, String> roles = new HashMap<>();
    final Map<String, Integer> playMinutes = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    private final HttpServer server;
    private final String base;
    private final Random random = new Random();

    public SdkServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("SdkServer on port " + (args.length > 0 ? args[0] : "8866"));
    }

    public void stop() {
        server.stop(0);
    }

    /** The billing provider's word that the order is paid: only a test's own call makes it. */
    public synchronized void markPaid(String billno) {
        orders.put(billno, true);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        for (int b; (b = body.read()) != -1; ) {
            in.write(b);
        }
        Map<String, String> form = parse(query != null ? query : in.toString("UTF-8"));
        String path = exchange.getRequestURI().getPath().substring(1);
        String answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        boolean page = answer.startsWith("<");
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private String answer(String path, Map<String, String> form) {
        String uid = form.getOrDefault("uid", "");
        User user = users.get(uid);
        Map<String, Object> body = new LinkedHashMap<>();
        if (user == null && Arrays.asList("realNameAuth", "checkRealNameAuth", "payCheck", "role", "gameTime").contains(path)) {
            return fail("20002", "用户不存在");
        }
        switch (path) {
            case "game":
                return "<html><body><h1>H5 Game</h1><p id=\"user\"></p>"
                        + "<a href=\"api://login\">login</a> <a href=\"api://switchAccount\">switch</a> "
                        + "<a href=\"api://pay?amount=6&productName=gems&billno=" + UUID.randomUUID()
                        + "&serverId=1&roleName=hero&roleLevel=1&roleId=1\">pay</a> "
                        + "<a href=\"api://setExtData?serverId=1&roleLevel=1&roleName=hero\">role</a> <a href=\"api://exit\">exit</a>"
                        + "<script>function loginResult(uid,token){document.getElementById('user').textContent=uid;}</script></body></html>";
            case "cashier":
                String billno = form.getOrDefault("billno", "");
                String code = !orders.containsKey(billno) ? "30032" : orders.get(billno) ? "00000" : "30031";
                return "<html><body><p>" + billno + "</p><a href=\"api://payResult?code=" + code + "\">OK</a></body></html>";
            case "init":
                body.put("h5GameUrl", base + "game");
                body.put("isFloatDisable", "0");
                body.put("linkQq", "800012345");
                body.put("linkTel", "400-800-1234");
                return ok(body);
            case "login":
                return login(form.getOrDefault("account", ""), form.getOrDefault("password", ""));
            case "realNameAuth":
                return realNameAuth(user, form.getOrDefault("idNumber", ""));
            case "checkRealNameAuth":
                body.put("isAuth", user.realNameAuth ? "1" : "0");
                body.put("birthday", user.birthday);
                return ok(body);
            case "payCheck":
                body.put("needAuth", !user.realNameAuth);
                if (user.realNameAuth) {
                    String order = form.getOrDefault("cpBillNo", "");
                    orders.put(order, false);
                    body.put("changePayUrl", base + "cashier?billno=" + encode(order));
                }
                return ok(body);
            case "role":
                roles.put(uid, form.get("serverId") + "/" + form.get("roleName") + "/" + form.get("roleLevel"));
                System.out.println("role of " + uid + ": " + roles.get(uid));
                return ok(body);
            case "verificationCode":
                return verificationCode(form.getOrDefault("phone", ""), form.getOrDefault("type", ""));
            case "bindPhone":
                return bindPhone(form.getOrDefault("token", ""), form.getOrDefault("phone", ""), form.getOrDefault("code", ""));
            case "gameTime":
                String key = uid + " " + LocalDate.now();
                playMinutes.put(key, playMinutes.getOrDefault(key, 0) + 1);
                body.put("times", String.valueOf(playMinutes.get(key)));
                return ok(body);
            case "report":
                return report(form.getOrDefault("appId", ""), form.getOrDefault("data", ""));
            default:
                return "";
        }
    }

    private String login(String account, String password) {
        User user = null;
        for (User known : users.values()) {
            if (known.account.equals(account)) {
                user = known;
            }
        }
        if (account.isEmpty() || password.isEmpty()) {
            return fail("20000", "账号和密码不能为空");
        }
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(10001 + users.size());
            user.account = account;
            user.password = password;
            users.put(user.uid, user);
        } else if (!user.password.equals(password)) {
            return fail("20001", "账号或密码错误");
        }
        user.token = UUID.randomUUID().toString();
        return ok(userBody(user));
    }

    private static Map<String, Object> userBody(User user) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uid", user.uid);
        body.put("token", user.token);
        body.put("account", user.account);
        body.put("phone", user.phone);
        body.put("isAntiAddiction", true);
        body.put("isRealNameAuth", user.realNameAuth);
        body.put("isAdult", user.adult);
        return body;
    }

    /** An 18-character ID number: 17 digits and a check character, the birthday at 7 to 14. */
    private String realNameAuth(User user, String idNumber) {
        LocalDate birthday;
        try {
            if (!idNumber.matches("\\d{17}[\\dXx]")) {
                throw new IllegalArgumentException(idNumber);
            }
            birthday = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return fail("30020", "身份证号码不正确");
        }
        if (birthday.isAfter(LocalDate.now())) {
            return fail("30020", "身份证号码不正确");
        }
        user.realNameAuth = true;
        user.birthday = birthday.toString();
        user.adult = Period.between(birthday, LocalDate.now()).getYears() >= 18;
        return ok(userBody(user));
    }

    private String verificationCode(String phone, String type) {
        if (!BIND_TYPE.equals(type)) {
            return fail("30014", "验证码类型错误");
        }
        Code code = codes.get(phone);
        if (code != null && code.expireAt > System.currentTimeMillis()) {
            return fail("30016", "验证码仍然有效");
        }
        code = new Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        code.expireAt = System.currentTimeMillis() + CODE_MILLIS;
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code.value);
        return ok(new LinkedHashMap<String, Object>());
    }

    private String bindPhone(String token, String phone, String value) {
        User user = null;
        for (User known : users.values()) {
            if (token.equals(known.token)) {
                user = known;
            }
        }
        Code code = codes.get(phone);
        if (user == null) {
            return fail("20003", "请重新登录");
        }
        if (code == null || !code.value.equals(value)) {
            return fail("30017", "验证码错误");
        }
        if (code.expireAt <= System.currentTimeMillis()) {
            return fail("30018", "验证码已过期");
        }
        for (User known : users.values()) {
            if (known != user && known.phone.equals(phone)) {
                return fail("30044", "手机号已被绑定");
            }
        }
        codes.remove(phone);
        user.phone = phone;
        return ok(new LinkedHashMap<String, Object>());
    }

    private String report(String appId, String data) {
        String appKey = APP_KEYS.get(appId);
        if (appKey == null) {
            return fail("40001", "unknown app");
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String event = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
            reports.add(event);
            System.out.println("report from " + appId + ": " + event);
            return ok(new LinkedHashMap<String, Object>());
        } catch (Exception e) {
            return fail("40002", "bad report: " + e.getMessage());
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(Map<String, Object> body) {
        return result("00000", "success", body);
    }

    private static String fail(String code, String msg) {
        return result(code, msg, new LinkedHashMap<String, Object>());
    }

    private static String result(String code, String msg, Map<String, Object> body) {
        StringBuilder json = new StringBuilder("{\"head\":{\"responseCode\":\"" + code + "\",\"responseMsg\":" + quote(msg) + "},\"body\":{");
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            Object value = entry.getValue();
            json.append(quote(entry.getKey())).append(':').append(value instanceof String ? quote((String) value) : value).append(',');
        }
        if (!body.isEmpty()) {
            json.setLength(json.length() - 1);
        }
        return json.append("}}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
