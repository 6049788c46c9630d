/*
 * Each API method names a flag, a server path and a result type, and hands them to post. post
 * builds a form from the presenter's common fields plus the method's own pairs. The HTTP exchange
 * and JSON parsing run on a shared cached thread pool, and the parsed answer is posted back to the
 * main looper. There the progress dialog is dismissed, hub flags go to the shared
 * SDKRequestCallback, and then the caller's callback runs, unless the caller passed that same hub
 * object.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvora.common.Log;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginBaseResultBean;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.model.ReportLevelResultBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts each request as a form to the SDK domain on a background thread and parses the JSON
 * answer. Answers the request hub handles reach it before the caller's own callback; both run
 * on the main thread, with null when the request failed.
 */
class SDKConnectorImpl implements IConnector {
    /**
     * Only these flags reach the hub. login, guestLogin, both registrations and loginByPhone all
     * use the login flag, so each of them updates the logged-in state in the same way.
     */
    private static final List<String> HUB_FLAGS = Arrays.asList("getLoginType", "login", "getPayType", "createOrder");
    /**
     * The pool is static and shared by every instance; it creates threads as needed, so concurrent
     * requests do not wait behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final IPresenter presenter;
    /**
     * The hub receives the hub-flag answers and owns the progress dialog that every finished
     * request dismisses.
     */
    private final SDKRequestCallback request;

    SDKConnectorImpl(IPresenter presenter, SDKRequestCallback request) {
        this.presenter = presenter;
        this.request = request;
    }

    /**
     * keyValues holds alternating names and values. A trailing name without a value is skipped by
     * the i + 1 bound, so {"uname","a","password"} adds only uname=a. A pair whose name is already
     * present replaces its value but keeps its position in the LinkedHashMap.
     */
    private void post(final String flag, String path, final Type type, final RequestCallback callback, String... keyValues) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", String.valueOf(presenter.getGameId()));
        params.put("game_version", presenter.getGameVersion());
        params.put("agent_id", presenter.getAgentId());
        params.put("site_id", presenter.getSiteId());
        params.put("device_id", presenter.getDeviceId());
        params.put("sessionid", presenter.getSessionId());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The domain is read on the calling thread when the call is made, and the path is appended
        // unchanged, so a later domain change affects only later requests.
        final String url = YJState.get().getDomain() + path;
        executor.execute(() -> {
            // result stays null when sending or parsing throws, including on a non-200 status.
            // Gson also gives null for an empty body, so callbacks see null for each of these
            // failures.
            Object result = null;
            try {
                String body = send(url, params);
                // String.class skips Gson and hands back the raw body, which getOrderPayState
                // uses.
                result = type == String.class ? body : gson.fromJson(body, type);
            } catch (Exception e) {
                Log.e(flag + " failed: " + e);
            }
            // A final copy is needed because result is assigned twice and so cannot be captured by
            // the lambda.
            final Object answer = result;
            mainHandler.post(() -> {
                // Dismissal runs for every request, even one that never showed a dialog;
                // dismissProgress does nothing when none is open.
                request.dismissProgress();
                if (HUB_FLAGS.contains(flag)) {
                    request.onRequestFinished(flag, answer);
                }
                // When the caller passed the hub itself, it is reached only through the branch
                // above. It then hears hub flags once and other flags not at all.
                if (callback != null && callback != request) {
                    callback.onRequestFinished(flag, answer);
                }
            });
        });
    }

    /**
     * Skips null values entirely, so game_id=7 and a null sessionid give just game_id=7. Values
     * are URL-encoded as UTF-8 and keys are written as they are. Any status other than 200 throws,
     * which the caller logs and turns into a null result.
     */
    private static String send(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // disconnect in finally runs whether the exchange succeeds or throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each wait at most 15 seconds, so a stalled server fails the
            // request instead of holding a pool thread.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    body.write(buffer, 0, len);
                }
                // The body is decoded only after all of it is read, so a multi-byte character
                // split across 4 KB chunks stays intact.
                return body.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void uploadBaseInfo(Activity activity) {
        // With no callback and a non-hub flag, the answer only dismisses progress; a failure is
        // just logged.
        post("uploadBaseInfo", "/sdk/base_info", BaseResultBean.class, null,
                "model", Build.MODEL, "os_version", Build.VERSION.RELEASE);
    }

    @Override
    public void getFloatViewInfo(DefaultCallback<BaseResultBean<FloatWinInfoData>> callback) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson fills data as
        // FloatWinInfoData instead of a generic map.
        post("getFloatViewInfo", "/sdk/float_info", new TypeToken<BaseResultBean<FloatWinInfoData>>() {
        }.getType(), callback);
    }

    @Override
    public void getLoginChannelType(RequestCallback callback) {
        // Parsed with the raw class, so a numeric data field arrives as a Double, which the hub
        // reads through Number.
        post("getLoginType", "/sdk/login_type", BaseResultBean.class, callback);
    }

    @Override
    public void getCustomerServiceContact(Activity activity, String uid, String uname, String roleId, String serverId, RequestCallback callback) {
        post("getCustomerServiceContact", "/sdk/customer_service", BaseResultBean.class, callback,
                "uid", uid, "uname", uname, "role_id", roleId, "server_id", serverId);
    }

    @Override
    public void getGameInfo(DefaultCallback<BaseResultBean<GameInfoData>> callback) {
        post("getGameInfo", "/sdk/game_info", new TypeToken<BaseResultBean<GameInfoData>>() {
        }.getType(), callback);
    }

    @Override
    public void submitData2Server(int dataType, String serverID, String serverName, String userId, String roleID, String roleName, int roleLevel, String moneyNum) {
        // Integers are sent as decimal strings, and any null string, such as a missing money
        // value, is left out of the form by send.
        post("submitData", "/sdk/role", BaseResultBean.class, null,
                "data_type", String.valueOf(dataType), "server_id", serverID, "server_name", serverName, "user_id", userId,
                "role_id", roleID, "role_name", roleName, "role_level", String.valueOf(roleLevel), "money", moneyNum);
    }

    @Override
    public void getPayType(int loginType, RequestCallback callback) {
        // On success the hub stores the returned pay types before this callback runs.
        post("getPayType", "/pay/types", BaseResultBean.class, callback, "login_type", String.valueOf(loginType));
    }

    @Override
    public void activateGame(Context context) {
        post("activateGame", "/sdk/activate", BaseResultBean.class, null, "package", context.getPackageName());
    }

    @Override
    public void createOrder(YJPayParams params, String openKey, RequestCallback callback) {
        // On success the hub starts the pay plugin with the returned order id. It uses the params
        // set through setCurrentPayParams, not the ones posted here.
        post("createOrder", "/pay/order", BaseResultBean.class, callback,
                "product_id", params.getProductId(), "product_name", params.getProductName(),
                "price", String.valueOf(params.getPrice()), "buy_num", String.valueOf(params.getBuyNum()),
                "server_id", params.getServerID(), "role_id", params.getRoleID(), "open_key", openKey);
    }

    @Override
    public void requestReportLevel(String uname, int money, RequestCallback callback) {
        // The path comes from config on every call and is appended to the domain in the same way
        // as the fixed paths.
        post("requestReportLevel", presenter.getSDKConfig().getString("TOUTIAO_LEVEL_LIMIT_URL"), ReportLevelResultBean.class, callback,
                "uname", uname, "money", String.valueOf(money));
    }

    @Override
    public void getOrderPayState(String orderId, RequestCallback callback) {
        post("getOrderPayState", "/pay/state", String.class, callback, "order_id", orderId);
    }

    @Override
    public void getAnnouncement(int type, RequestCallback callback) {
        post("getAnnouncement", "/sdk/announcement", BaseResultBean.class, callback, "type", String.valueOf(type));
    }

    @Override
    public void checkVersion(RequestCallback callback) {
        post("checkVersion", "/sdk/version", BaseResultBean.class, callback);
    }

    @Override
    public void login(String account, String password, RequestCallback callback) {
        post("login", "/user/login", LoginResultBean.class, callback, "uname", account, "password", password);
    }

    @Override
    public void guestLogin(RequestCallback callback) {
        post("login", "/user/guest", LoginResultBean.class, callback);
    }

    @Override
    public void registerByAccount(String account, String password, RequestCallback callback) {
        post("login", "/user/register", LoginResultBean.class, callback, "uname", account, "password", password);
    }

    @Override
    public void registerByPhone(String phone, String code, String password, RequestCallback callback) {
        post("login", "/user/register_phone", LoginResultBean.class, callback, "phone", phone, "code", code, "password", password);
    }

    @Override
    public void sendPhoneCode(String phone, RequestCallback callback) {
        post("sendPhoneCode", "/user/send_code", LoginBaseResultBean.class, callback, "phone", phone);
    }

    @Override
    public void loginByPhone(String phone, String code, RequestCallback callback) {
        post("login", "/user/login_phone", LoginResultBean.class, callback, "phone", phone, "code", code);
    }

    @Override
    public void checkPhoneCode(String phone, String code, RequestCallback callback) {
        post("checkPhoneCode", "/user/check_code", LoginBaseResultBean.class, callback, "phone", phone, "code", code);
    }

    @Override
    public void getBoundAccounts(String phone, RequestCallback callback) {
        post("getBoundAccounts", "/user/bound_accounts", BaseResultBean.class, callback, "phone", phone);
    }

    @Override
    public void setPassword(String phone, String code, String uname, String password, RequestCallback callback) {
        post("setPassword", "/user/set_password", LoginBaseResultBean.class, callback,
                "phone", phone, "code", code, "uname", uname, "password", password);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, RequestCallback callback) {
        post("changePassword", "/user/change_password", LoginBaseResultBean.class, callback,
                "old_password", oldPassword, "password", newPassword);
    }

    @Override
    public void bindPhone(String phone, String code, RequestCallback callback) {
        post("bindPhone", "/user/bind_phone", LoginBaseResultBean.class, callback, "phone", phone, "code", code);
    }

    @Override
    public void realName(String name, String idNumber, RequestCallback callback) {
        // Parsed as LoginResultBean but under its own flag, so the hub does not treat the answer
        // as a new login.
        post("realName", "/user/real_name", LoginResultBean.class, callback, "name", name, "id_number", idNumber);
    }
}
