// Stand-in for the SDK's account, pay and config server, for tests and the example game:
// keeps everything in memory on the loopback address.
package com.selvora.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    public static final int DEFAULT_PORT = 18088;

    private static final String DIGITS = "0123456789", ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + DIGITS;
    private static final Gson GSON = new Gson();

    private static class Account {
        String uname, password, uid, phone, regTime = String.valueOf(System.currentTimeMillis() / 1000);
        int realname;
    }

    private static class Order {
        String uname;
        int price;
        boolean paid;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<Integer, JsonObject> announcements = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private int port, nextUid = 10001, orderCounter;
    private boolean ranges = true;
    private int loginType = 1, isTransfer = -1, isForce = -1, limitMoney = 100;
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject version = fail("latest");
    private String floatInfo = "{\"h5sdk\":false,\"isSdkReport\":1,\"isShowWxKf\":1,\"hideWin\":false}";
    private String customerService = "QQ 800-000";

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
        server.setExecutor(executor = Executors.newFixedThreadPool(4));
        server.start();
        return port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public String url() { return "http://127.0.0.1:" + port; }
    public synchronized void setLoginType(int type) { loginType = type; }

    public synchronized void setAnnouncement(int type, String text, boolean restrict) {
        if (text == null) announcements.remove(type);
        else announcements.put(type, ok("data", text, "state", restrict ? 1 : 0));
    }

    public synchronized void setVersion(String url, boolean force) {
        version = url == null ? fail("latest") : ok("data", url, "state", force ? 1 : 0);
    }

    public synchronized void setFloatInfo(String dataJson) { floatInfo = dataJson; }

    public synchronized void setTransfer(int isTransfer, int isForce) {
        this.isTransfer = isTransfer;
        this.isForce = isForce;
    }

    public synchronized void setCustomerService(String contact) { customerService = contact; }
    public synchronized void setLevelLimit(int limitMoney) { this.limitMoney = limitMoney; }
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) order.paid = true;
    }

    public synchronized void setFile(String path, byte[] bytes) { files.put(path, bytes); }
    // false: answer every file request whole with 200, as a server without Range support does.
    public synchronized void setRanges(boolean ranges) { this.ranges = ranges; }

    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.containsKey(path) ? new LinkedHashMap<>(lastParams.get(path)) : null;
    }

    public synchronized int count(String path) { return counts.getOrDefault(path, 0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = new LinkedHashMap<>();
            for (String pair : ((query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
            }
            byte[] file;
            JsonObject answer;
            boolean ranged;
            synchronized (this) {
                ranged = ranges;
                lastParams.put(path, p);
                counts.merge(path, 1, Integer::sum);
                file = files.get(path);
                answer = file == null ? answer(path, p) : null;
            }
            Headers headers = ex.getResponseHeaders();
            int status = 200;
            byte[] body = {};
            if (file != null) {
                int start = ranged ? rangeStart(ex.getRequestHeaders().getFirst("Range"), file.length) : 0;
                headers.set("Content-Type", "application/octet-stream");
                if (start > 0) {
                    status = 206;
                    headers.set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
                }
                body = Arrays.copyOfRange(file, start, file.length);
            } else if (answer != null) {
                headers.set("Content-Type", "application/json; charset=utf-8");
                body = answer.toString().getBytes(UTF_8);
            } else {
                status = 404;
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // N for "Range: bytes=N-" with N inside the file, else 0 for the whole file.
    private static int rangeStart(String range, int size) {
        if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) return 0;
        try {
            int start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            return start < size ? Math.max(start, 0) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Called holding the lock. Paths that need a login, then those that need the phone's code, refuse first.
    private JsonObject answer(String path, Map<String, String> p) {
        String phone = p.get("phone"), code = p.get("code"), password = p.get("password"), uname = p.get("uname");
        Account a = accounts.get(sessions.get(p.get("sessionid")));
        if (a == null && path.matches("/user/(change_password|bind_phone|real_name)|/pay/(types|order)")) {
            return fail("未登录");
        }
        if (path.matches("/user/(register_phone|login_phone|check_code|set_password|bind_phone)")
                && (code == null || !code.equals(codes.get(phone)))) {
            return fail("验证码错误");
        }
        switch (path) {
        case "/sdk/base_info", "/sdk/activate", "/sdk/role", "/user/check_code":
            return ok();
        case "/sdk/float_info":
            return ok("data", JsonParser.parseString(floatInfo));
        case "/sdk/login_type":
            return loginType < 0 ? fail("登录方式未开放") : ok("data", loginType);
        case "/sdk/customer_service":
            return ok("data", customerService);
        case "/sdk/game_info":
            return ok("data", put(new JsonObject(), "name", "Example Game", "game_id", p.get("game_id")));
        case "/sdk/announcement":
            JsonObject notice = announcements.get(toInt(p.get("type"), Integer.MIN_VALUE));
            return notice == null ? fail("none") : notice;
        case "/sdk/version":
            return version;
        case "/user/login":
            a = accounts.get(uname);
            return a == null || !a.password.equals(password) ? fail("账号或密码错误") : login(a, false, null);
        case "/user/guest":
            do {
                uname = "guest" + randomOf(DIGITS, 6);
            } while (accounts.containsKey(uname));
            return login(create(uname, randomOf(ALNUM, 8), null), true, null);
        case "/user/register":
            if (uname == null || uname.length() < 6 || uname.length() > 20 || !validPassword(password)) return fail("账号或密码格式错误");
            return accounts.containsKey(uname) ? fail("账号已存在") : login(create(uname, password, null), true, null);
        case "/user/send_code":
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) return fail("手机号码格式错误");
            codes.put(phone, randomOf(DIGITS, 6));
            return ok("msg", "ok");
        case "/user/register_phone":
            if (!validPassword(password)) return fail("密码至少6位");
            return accounts.containsKey(phone) ? fail("账号已存在") : login(create(phone, password, phone), true, null);
        case "/user/login_phone":
            List<Account> bound = boundTo(phone);
            if (!bound.isEmpty()) return login(bound.get(0), false, null);
            if (accounts.containsKey(phone)) return fail("账号已存在");
            return login(create(phone, randomOf(ALNUM, 8), phone), false, null);
        case "/user/bound_accounts":
            return ok("data", boundTo(phone).stream().map(b -> b.uname).toList());
        case "/user/set_password":
            a = accounts.get(uname);
            if (a == null || phone == null || !phone.equals(a.phone)) return fail("该账号未绑定此手机");
            return setPassword(a, password);
        case "/user/change_password":
            return a.password.equals(p.get("old_password")) ? setPassword(a, password) : fail("原密码错误");
        case "/user/bind_phone":
            a.phone = phone;
            return ok();
        case "/user/real_name":
            String name = p.get("name"), id = p.get("id_number");
            if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) return fail("身份信息错误");
            a.realname = 1;
            return login(a, false, p.get("sessionid"));
        case "/pay/types":
            return ok("data", List.of(10, 11));
        case "/pay/order":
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
            int total = orders.values().stream().filter(o -> o.paid && o.uname.equals(p.get("uname"))).mapToInt(o -> o.price).sum();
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
        if (withPassword) o.addProperty("password", a.password);
        return put(o, "sessionid", sessionId, "token", randomOf("0123456789abcdef", 32), "reg_time", a.regTime,
                "realname", a.realname, "is_transfer", isTransfer, "is_force", isForce);
    }

    private Account create(String uname, String password, String phone) {
        Account a = new Account();
        a.uname = uname;
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        a.phone = phone;
        accounts.put(uname, a);
        return a;
    }

    private static JsonObject setPassword(Account a, String password) {
        if (!validPassword(password)) return fail("密码至少6位");
        a.password = password;
        return ok();
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6;
    }

    private List<Account> boundTo(String phone) {
        return accounts.values().stream().filter(a -> phone != null && phone.equals(a.phone)).toList();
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
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // JSON values go in as they are, others the way Gson writes them.
    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok(Object... pairs) {
        return put(put(new JsonObject(), "ret", 1), pairs);
    }

    private static JsonObject fail(String msg) {
        return put(new JsonObject(), "ret", 0, "msg", msg);
    }
}
