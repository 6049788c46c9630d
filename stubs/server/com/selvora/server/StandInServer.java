// Stand-in for the SDK's account, pay and config server, for tests and the example game:
// keeps everything in memory on the loopback address.
package com.selvora.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int DEFAULT_PORT = 18088;

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final class Account {
        String uname;
        String password;
        String uid;
        String phone;
        int realname;
        String regTime;
    }

    private static final class Order {
        String uname;
        int price;
        boolean paid;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<Integer, String[]> announcements = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    private int port;
    private HttpServer server;
    private ExecutorService executor;
    private int nextUid = 10001;
    private int orderCounter;
    private int loginType = 1;
    private String versionUrl;
    private boolean versionForce;
    private String floatInfo = "{\"h5sdk\":false,\"isSdkReport\":1,\"isShowWxKf\":1,\"hideWin\":false}";
    private int isTransfer = -1;
    private int isForce = -1;
    private String customerService = "QQ 800-000";
    private int limitMoney = 100;

    public StandInServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = new StandInServer(port);
        server.start();
        System.out.println(server.url());
    }

    public synchronized int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    // ---- settings and inspection ----

    public synchronized void setLoginType(int type) {
        loginType = type;
    }

    public synchronized void setAnnouncement(int type, String text, boolean restrict) {
        if (text == null) {
            announcements.remove(type);
        } else {
            announcements.put(type, new String[] {text, restrict ? "1" : "0"});
        }
    }

    public synchronized void setVersion(String url, boolean force) {
        versionUrl = url;
        versionForce = force;
    }

    public synchronized void setFloatInfo(String dataJson) {
        floatInfo = dataJson;
    }

    public synchronized void setTransfer(int isTransfer, int isForce) {
        this.isTransfer = isTransfer;
        this.isForce = isForce;
    }

    public synchronized void setCustomerService(String contact) {
        customerService = contact;
    }

    public synchronized void setLevelLimit(int limitMoney) {
        this.limitMoney = limitMoney;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
    }

    public synchronized void setFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> params = lastParams.get(path);
        return params == null ? null : new LinkedHashMap<>(params);
    }

    public synchronized int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            byte[] file;
            synchronized (this) {
                lastParams.put(path, params);
                counts.merge(path, 1, Integer::sum);
                file = files.get(path);
            }
            if (file != null) {
                sendFile(exchange, file);
                return;
            }
            JsonObject answer = answer(path, params);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            try {
                start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            } catch (NumberFormatException e) {
                start = 0;
            }
            if (start < 0 || start >= file.length) {
                start = 0;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = file.length - start;
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
            exchange.sendResponseHeaders(206, length);
        } else {
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        if (length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file, start, length);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- answers ----

    private synchronized JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/sdk/base_info":
            case "/sdk/activate":
                return ok();
            case "/sdk/float_info": {
                JsonObject o = ok();
                o.add("data", JsonParser.parseString(floatInfo));
                return o;
            }
            case "/sdk/login_type": {
                if (loginType < 0) {
                    return fail("登录方式未开放");
                }
                JsonObject o = ok();
                o.addProperty("data", loginType);
                return o;
            }
            case "/sdk/customer_service": {
                JsonObject o = ok();
                o.addProperty("data", customerService);
                return o;
            }
            case "/sdk/game_info": {
                JsonObject data = new JsonObject();
                data.addProperty("name", "Example Game");
                data.addProperty("game_id", p.get("game_id"));
                JsonObject o = ok();
                o.add("data", data);
                return o;
            }
            case "/sdk/role":
                roles.put(p.get("role_id"), p);
                return ok();
            case "/sdk/announcement": {
                String[] a = announcements.get(toInt(p.get("type"), Integer.MIN_VALUE));
                if (a == null) {
                    return fail("none");
                }
                JsonObject o = ok();
                o.addProperty("data", a[0]);
                o.addProperty("state", Integer.parseInt(a[1]));
                return o;
            }
            case "/sdk/version": {
                if (versionUrl == null) {
                    return fail("latest");
                }
                JsonObject o = ok();
                o.addProperty("data", versionUrl);
                o.addProperty("state", versionForce ? 1 : 0);
                return o;
            }
            case "/user/login": {
                Account a = accounts.get(p.get("uname"));
                if (a == null || !a.password.equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                return loginResult(a, false, null);
            }
            case "/user/guest": {
                String uname;
                do {
                    uname = "guest" + digits(6);
                } while (accounts.containsKey(uname));
                return loginResult(create(uname, randomPassword(), null), true, null);
            }
            case "/user/register": {
                String uname = p.get("uname");
                String password = p.get("password");
                if (uname == null || uname.length() < 6 || uname.length() > 20 || !validPassword(password)) {
                    return fail("账号或密码格式错误");
                }
                if (accounts.containsKey(uname)) {
                    return fail("账号已存在");
                }
                return loginResult(create(uname, password, null), true, null);
            }
            case "/user/send_code": {
                String phone = p.get("phone");
                if (phone == null || !PHONE.matcher(phone).matches()) {
                    return fail("手机号码格式错误");
                }
                codes.put(phone, digits(6));
                JsonObject o = ok();
                o.addProperty("msg", "ok");
                return o;
            }
            case "/user/register_phone": {
                String phone = p.get("phone");
                if (!codeMatches(phone, p.get("code"))) {
                    return fail("验证码错误");
                }
                if (!validPassword(p.get("password"))) {
                    return fail("密码至少6位");
                }
                if (accounts.containsKey(phone)) {
                    return fail("账号已存在");
                }
                return loginResult(create(phone, p.get("password"), phone), true, null);
            }
            case "/user/login_phone": {
                String phone = p.get("phone");
                if (!codeMatches(phone, p.get("code"))) {
                    return fail("验证码错误");
                }
                List<Account> bound = boundTo(phone);
                if (!bound.isEmpty()) {
                    return loginResult(bound.get(0), false, null);
                }
                if (accounts.containsKey(phone)) {
                    return fail("账号已存在");
                }
                return loginResult(create(phone, randomPassword(), phone), false, null);
            }
            case "/user/check_code":
                return codeMatches(p.get("phone"), p.get("code")) ? ok() : fail("验证码错误");
            case "/user/bound_accounts": {
                JsonArray list = new JsonArray();
                for (Account a : boundTo(p.get("phone"))) {
                    list.add(a.uname);
                }
                JsonObject o = ok();
                o.add("data", list);
                return o;
            }
            case "/user/set_password": {
                String phone = p.get("phone");
                if (!codeMatches(phone, p.get("code"))) {
                    return fail("验证码错误");
                }
                Account a = accounts.get(p.get("uname"));
                if (a == null || phone == null || !phone.equals(a.phone)) {
                    return fail("该账号未绑定此手机");
                }
                if (!validPassword(p.get("password"))) {
                    return fail("密码至少6位");
                }
                a.password = p.get("password");
                return ok();
            }
            case "/user/change_password": {
                Account a = sessionAccount(p);
                if (a == null) {
                    return fail("未登录");
                }
                if (!a.password.equals(p.get("old_password"))) {
                    return fail("原密码错误");
                }
                if (!validPassword(p.get("password"))) {
                    return fail("密码至少6位");
                }
                a.password = p.get("password");
                return ok();
            }
            case "/user/bind_phone": {
                Account a = sessionAccount(p);
                if (a == null) {
                    return fail("未登录");
                }
                if (!codeMatches(p.get("phone"), p.get("code"))) {
                    return fail("验证码错误");
                }
                a.phone = p.get("phone");
                return ok();
            }
            case "/user/real_name": {
                Account a = sessionAccount(p);
                if (a == null) {
                    return fail("未登录");
                }
                String name = p.get("name");
                String id = p.get("id_number");
                if (name == null || name.trim().isEmpty() || id == null || !ID_NUMBER.matcher(id).matches()) {
                    return fail("身份信息错误");
                }
                a.realname = 1;
                return loginResult(a, false, p.get("sessionid"));
            }
            case "/pay/types": {
                if (sessionAccount(p) == null) {
                    return fail("未登录");
                }
                JsonArray types = new JsonArray();
                types.add(10);
                types.add(11);
                JsonObject o = ok();
                o.add("data", types);
                return o;
            }
            case "/pay/order": {
                Account a = sessionAccount(p);
                if (a == null) {
                    return fail("未登录");
                }
                Order order = new Order();
                order.uname = a.uname;
                order.price = toInt(p.get("price"), 0);
                String orderId = "YJ" + System.currentTimeMillis() + String.format("%04d", ++orderCounter);
                orders.put(orderId, order);
                JsonObject o = ok();
                o.addProperty("data", orderId);
                return o;
            }
            case "/pay/state": {
                Order order = orders.get(p.get("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                JsonObject o = ok();
                o.addProperty("state", order.paid ? 1 : 0);
                return o;
            }
            case "/tt/report_level": {
                int total = 0;
                for (Order order : orders.values()) {
                    if (order.paid && order.uname.equals(p.get("uname"))) {
                        total += order.price;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("isUploadPayData", true);
                data.addProperty("isUploadPayDataWithMoney", true);
                data.addProperty("totalPaid", total);
                data.addProperty("limitMoney", limitMoney);
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("msg", "ok");
                o.add("data", data);
                return o;
            }
            default:
                return null;
        }
    }

    private JsonObject loginResult(Account a, boolean withPassword, String sessionId) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, a.uname);
        }
        JsonObject o = ok();
        o.addProperty("msg", "ok");
        o.addProperty("uid", a.uid);
        o.addProperty("uname", a.uname);
        if (withPassword) {
            o.addProperty("password", a.password);
        }
        o.addProperty("sessionid", sessionId);
        o.addProperty("token", hex(16));
        o.addProperty("reg_time", a.regTime);
        o.addProperty("realname", a.realname);
        o.addProperty("is_transfer", isTransfer);
        o.addProperty("is_force", isForce);
        return o;
    }

    private Account create(String uname, String password, String phone) {
        Account a = new Account();
        a.uname = uname;
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        a.phone = phone;
        a.regTime = String.valueOf(System.currentTimeMillis() / 1000);
        accounts.put(uname, a);
        return a;
    }

    private Account sessionAccount(Map<String, String> p) {
        String sessionId = p.get("sessionid");
        String uname = sessionId == null ? null : sessions.get(sessionId);
        return uname == null ? null : accounts.get(uname);
    }

    private List<Account> boundTo(String phone) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                list.add(a);
            }
        }
        return list;
    }

    private boolean codeMatches(String phone, String code) {
        String last = phone == null ? null : codes.get(phone);
        return last != null && last.equals(code);
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6;
    }

    private static int toInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private String randomPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", msg);
        return o;
    }
}
