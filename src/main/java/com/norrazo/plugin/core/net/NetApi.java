/*
 * The SDK's requests: each is a form POST that carries app_id, and after login the login token.
 * init goes to the URL the game gives; its answer names api_url, where every later request goes.
 * Failures of the network are IOExceptions; the server's refusals are plain Exceptions.
 */
package com.norrazo.plugin.core.net;

import android.text.TextUtils;

import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.data.JYUserInfo;
import com.norrazo.plugin.core.data.JYWanToken;
import com.norrazo.plugin.core.data.QuickLoginParamResult;
import com.norrazo.plugin.core.data.SmallLists;
import com.norrazo.plugin.core.data.SmallUserResult;
import com.norrazo.plugin.core.download.SDKGameConfig007;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.FormBody;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;
import com.suny.libs.okhttp.okhttp3.ResponseBody;

import java.io.IOException;

public class NetApi {
    /**
     * One client serves all requests, so calls share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Set only by a successful init and null until then; while it is null, post fails every
     * request.
     */
    private static InItResult inItResult;

    public static InItResult getInItResult() {
        return inItResult;
    }

    public static void init(String initUrl, final JsonCallback<InItResult> callback) {
        // init uses send with the game's URL directly, because api_url is only known from this
        // answer.
        send(initUrl, new JsonCallback<InItResult>() {
            // The wrapper is its own JsonCallback<InItResult> subclass, so JsonCallback can read
            // InItResult as the type to parse.
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(InItResult response) {
                // Stored before the caller hears of it, so requests made from the caller's
                // onResponse already find api_url.
                inItResult = response;
                callback.onResponse(response);
            }
        }, "sdk_version", GameSDKConstant.sdkVersion);
    }

    public static void loginByPwd(String account, String password, JsonCallback<JYWanToken> callback) {
        post("login/pwd", callback, "account", account, "password", password);
    }

    public static void loginByPhone(String phone, String code, JsonCallback<JYWanToken> callback) {
        post("login/phone", callback, "phone", phone, "code", code);
    }

    public static void sendSMS(String phone, JsonCallback<String> callback) {
        post("sms/login", callback, "phone", phone);
    }

    public static void getQuickLoginParam(JsonCallback<QuickLoginParamResult> callback) {
        post("register/param", callback);
    }

    public static void getUserSecret(String account, JsonCallback<String> callback) {
        post("register/secret", callback, "account", account);
    }

    public static void oneClickUserLogin(String account, String password, String secret, JsonCallback<JYWanToken> callback) {
        post("register/oneclick", callback, "account", account, "password", password, "secret", secret);
    }

    public static void get007UserInfo(String token, JsonCallback<JYUserInfo> callback) {
        // Passes its own token, so send does not add the stored login token.
        post("user/info", callback, "token", token);
    }

    public static void get007SmallList(String token, JsonCallback<SmallLists> callback) {
        post("small/list", callback, "token", token);
    }

    public static void addSmall(String nickname, JsonCallback<String> callback) {
        // Sends no token of its own; send adds the stored login token when there is one.
        post("small/add", callback, "nickname", nickname);
    }

    public static void chooseSmall(String smallId, JsonCallback<SmallUserResult> callback) {
        post("small/choose", callback, "small_id", smallId);
    }

    public static void logout(String token, JsonCallback<String> callback) {
        post("user/logout", callback, "token", token);
    }

    public static void JYRealNameVerify(String idNumber, String realName, JsonCallback<String> callback) {
        post("user/realname", callback, "id_card", idNumber, "real_name", realName);
    }

    public static void bindPhoneSms(String phone, JsonCallback<String> callback) {
        post("sms/bind", callback, "phone", phone);
    }

    public static void bindPhone(String phone, String code, JsonCallback<String> callback) {
        post("user/bindphone", callback, "phone", phone, "code", code);
    }

    public static void sendResetPwdSMS(String account, String phone, JsonCallback<String> callback) {
        post("sms/resetpwd", callback, "account", account, "phone", phone);
    }

    public static void checkPassword(String account, String phone, String code, JsonCallback<String> callback) {
        post("pwd/check", callback, "account", account, "phone", phone, "code", code);
    }

    public static void updatePassword(String account, String phone, String code, String password, String rePassword, JsonCallback<String> callback) {
        post("pwd/update", callback, "account", account, "phone", phone, "code", code, "password", password, "repassword", rePassword);
    }

    /**
     * 心跳：登录 token 失效时服务器返回错误
     */
    public static void heartbeat(JsonCallback<String> callback) {
        post("user/heartbeat", callback);
    }

    private static void post(String path, JsonCallback<?> callback, String... params) {
        // The refusal is an IOException, so callers that retry network failures, such as the
        // heartbeat, treat a call before init as one too.
        if (inItResult == null) {
            callback.fail(new IOException("SDK未初始化"));
            return;
        }
        // api_url is joined to path as is, with no separator added.
        send(inItResult.getApi_url() + path, callback, params);
    }

    private static void send(String url, final JsonCallback<?> callback, String... params) {
        // app_id is always the first field.
        FormBody.Builder form = new FormBody.Builder().add("app_id", SDKGameConfig007.appId);
        boolean hasToken = false;
        // params alternate key and value, so keys phone and code give two pairs. An odd count
        // throws when the last key has no value.
        for (int i = 0; i < params.length; i += 2) {
            // A null value is sent as an empty field rather than dropped.
            form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
            // Remembers whether any key in any pair was token.
            hasToken |= "token".equals(params[i]);
        }
        // The stored login token is added only when the caller gave none and one exists, so a call
        // that passes token keeps its own value.
        if (!hasToken && !TextUtils.isEmpty(JYLoginManager.getLoginToken())) {
            form.add("token", JYLoginManager.getLoginToken());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // enqueue returns at once. Both outcomes arrive on OkHttp's thread, and JsonCallback moves
        // them to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach onError unchanged, as IOExceptions.
                callback.fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on both branches.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // Only a 2xx answer is parsed; its code field then decides between
                        // onResponse and onError.
                        callback.parse(body.string());
                    } else {
                        // Any other status, for example 500, becomes an IOException reading
                        // 网络错误：500, so it counts as a network failure.
                        callback.fail(new IOException("网络错误：" + response.code()));
                    }
                }
            }
        });
    }
}
