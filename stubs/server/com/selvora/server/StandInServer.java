// Stand-in for the SDK's account, pay and config server, for tests and the example game:
// keeps everything in memory on the loopback address.
package com.selvora.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    public static final int DEFAULT_PORT = 18088;

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final String DIGITS = "0123456789";
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + DIGITS;
    private static final Gson GSON = new Gson();

    private static final class Account {
        String uname, password, uid, phone, regTime;
        int realname;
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
    private final Map<Integer, JsonObject> announcements = new HashMap<>();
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
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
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
        return port = server.getAddress().getPort();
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
            announcements.put(type, ok("data", text, "state", restrict ? 1 : 0));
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
        return counts.getOrDefault(path, 0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            byte[] file;
            JsonObject answer;
            synchronized (this) {
                lastParams.put(path, p);
                counts.merge(path, 1, Integer::sum);
                file = files.get(path);
                answer = file == null ? answer(path, p) : null;
            }
            if (file != null) {
                sendFile(ex, file);
            } else if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] out = answer.toString().getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void sendFile(HttpExchange ex, byte[] file) throws IOException {
        int start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            try {
                start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            } catch (NumberFormatException e) {
                start = 0;
            }
            start = start < 0 || start >= file.length ? 0 : start;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = file.length - start;
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
            ex.sendResponseHeaders(206, length);
        } else {
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        if (length > 0) {
            ex.getResponseBody().write(file, start, length);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
    }

    // ---- answers, called while holding the lock ----

    private JsonObject answer(String path, Map<String, String> p) {
        String phone = p.get("phone"), code = p.get("code"), password = p.get("password");
        Account a = accounts.get(sessions.get(p.get("sessionid")));
        switch (path) {
            case "/sdk/base_info", "/sdk/activate":
                return ok();
            case "/sdk/float_info":
                return ok("data", JsonParser.parseString(floatInfo));
            case "/sdk/login_type":
                return loginType < 0 ? fail("登录方式未开放") : ok("data", loginType);
            case "/sdk/customer_service":
                return ok("data", customerService);
            case "/sdk/game_info":
                return ok("data", put(new JsonObject(), "name", "Example Game", "game_id", p.get("game_id")));
            case "/sdk/role":
                roles.put(p.get("role_id"), p);
                return ok();
            case "/sdk/announcement":
                JsonObject notice = announcements.get(toInt(p.get("type"), Integer.MIN_VALUE));
                return notice == null ? fail("none") : notice;
            case "/sdk/version":
                return versionUrl == null ? fail("latest") : ok("data", versionUrl, "state", versionForce ? 1 : 0);
            case "/user/login":
                a = accounts.get(p.get("uname"));
                return a == null || !a.password.equals(password) ? fail("账号或密码错误") : login(a, false, null);
            case "/user/guest":
                String guest;
                do {
                    guest = "guest" + randomOf(DIGITS, 6);
                } while (accounts.containsKey(guest));
                return login(create(guest, randomOf(ALNUM, 8), null), true, null);
            case "/user/register":
                String uname = p.get("uname");
                if (uname == null || uname.length() < 6 || uname.length() > 20 || !validPassword(password)) {
                    return fail("账号或密码格式错误");
                }
                return accounts.containsKey(uname) ? fail("账号已存在") : login(create(uname, password, null), true, null);
            case "/user/send_code":
                if (phone == null || !PHONE.matcher(phone).matches()) {
                    return fail("手机号码格式错误");
                }
                codes.put(phone, randomOf(DIGITS, 6));
                return ok("msg", "ok");
            case "/user/register_phone":
                if (!codeMatches(phone, code)) {
                    return fail("验证码错误");
                } else if (!validPassword(password)) {
                    return fail("密码至少6位");
                }
                return accounts.containsKey(phone) ? fail("账号已存在") : login(create(phone, password, phone), true, null);
            case "/user/login_phone":
                if (!codeMatches(phone, code)) {
                    return fail("验证码错误");
                }
                List<Account> bound = boundTo(phone);
                if (!bound.isEmpty()) {
                    return login(bound.get(0), false, null);
                }
                return accounts.containsKey(phone) ? fail("账号已存在") : login(create(phone, randomOf(ALNUM, 8), phone), false, null);
            case "/user/check_code":
                return codeMatches(phone, code) ? ok() : fail("验证码错误");
            case "/user/bound_accounts":
                JsonArray list = new JsonArray();
                boundTo(phone).forEach(b -> list.add(b.uname));
                return ok("data", list);
            case "/user/set_password":
                a = accounts.get(p.get("uname"));
                if (!codeMatches(phone, code)) {
                    return fail("验证码错误");
                } else if (a == null || phone == null || !phone.equals(a.phone)) {
                    return fail("该账号未绑定此手机");
                }
                return setPassword(a, password);
            case "/user/change_password":
                if (a == null) {
                    return fail("未登录");
                }
                return a.password.equals(p.get("old_password")) ? setPassword(a, password) : fail("原密码错误");
            case "/user/bind_phone":
                if (a == null) {
                    return fail("未登录");
                } else if (!codeMatches(phone, code)) {
                    return fail("验证码错误");
                }
                a.phone = phone;
                return ok();
            case "/user/real_name":
                String name = p.get("name"), id = p.get("id_number");
                if (a == null) {
                    return fail("未登录");
                } else if (name == null || name.trim().isEmpty() || id == null || !ID_NUMBER.matcher(id).matches()) {
                    return fail("身份信息错误");
                }
                a.realname = 1;
                return login(a, false, p.get("sessionid"));
            case "/pay/types":
                return a == null ? fail("未登录") : ok("data", List.of(10, 11));
            case "/pay/order":
                if (a == null) {
                    return fail("未登录");
                }
                Order order = new Order();
                order.uname = a.uname;
                order.price = toInt(p.get("price"), 0);
                String orderId = "YJ" + System.currentTimeMillis() + String.format("%04d", ++orderCounter);
                orders.put(orderId, order);
                return ok("data", orderId);
            case "/pay/state":
                order = orders.get(p.get("order_id"));
                return order == null ? fail("订单不存在") : ok("state", order.paid ? 1 : 0);
            case "/tt/report_level":
                int total = 0;
                for (Order o : orders.values()) {
                    total += o.paid && o.uname.equals(p.get("uname")) ? o.price : 0;
                }
                JsonObject data = put(new JsonObject(), "isUploadPayData", true, "isUploadPayDataWithMoney", true,
                        "totalPaid", total, "limitMoney", limitMoney);
                return put(new JsonObject(), "code", 0, "msg", "ok", "data", data);
            default:
                return null;
        }
    }

    private JsonObject login(Account a, boolean withPassword, String sessionId) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, a.uname);
        }
        JsonObject o = ok("msg", "ok", "uid", a.uid, "uname", a.uname);
        if (withPassword) {
            o.addProperty("password", a.password);
        }
        return put(o, "sessionid", sessionId, "token", randomOf("0123456789abcdef", 32), "reg_time", a.regTime,
                "realname", a.realname, "is_transfer", isTransfer, "is_force", isForce);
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

    private static JsonObject setPassword(Account a, String password) {
        if (!validPassword(password)) {
            return fail("密码至少6位");
        }
        a.password = password;
        return ok();
    }

    private List<Account> boundTo(String phone) {
        return accounts.values().stream().filter(a -> phone != null && phone.equals(a.phone)).toList();
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6;
    }

    private static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomOf(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** Adds key, value pairs to o; values become JSON the way Gson writes them. */
    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject ok(Object... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        return put(o, pairs);
    }

    private static JsonObject fail(String msg) {
        return put(new JsonObject(), "ret", 0, "msg", msg);
    }
}
