/*
 * Keeps at most one heartbeat timer, the Disposable in polling. startSDKPolling cancels any
 * earlier timer, then calls NetApi.heartbeat every user_report_time seconds. A non-network error
 * sends the player back to login.
 */
package com.norrazo.plugin.core.lib.login;

import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.suny.io.reactivex.rxjava3.core.Observable;
import com.suny.io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 登录后的心跳轮询：每 user_report_time 秒一次；服务器不再接受 token 时结束登录。
 */
public class TokenPresenter {
    private static TokenPresenter presenter;
    private Disposable polling;

    public static TokenPresenter getPresenter() {
        if (presenter == null) {
            presenter = new TokenPresenter();
        }
        return presenter;
    }

    public void startSDKPolling() {
        // Stopping first keeps a second start from leaving two timers running.
        stopSDKPolling();
        // Needs init to have succeeded. The first beat comes one period after start; for example,
        // 30 gives beats at 30, 60 and 90 seconds.
        long period = NetApi.getInItResult().getUser_report_time();
        polling = Observable.interval(period, period, TimeUnit.SECONDS).subscribe(t -> NetApi.heartbeat(new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                // A network failure is retried at the next beat; a refusal means the token is gone.
                if (polling != null && !(e instanceof IOException)) {
                    LoginPresenter.TokenInvalid2Login();
                }
            }

            @Override
            public void onResponse(String response) {
            }
        }));
    }

    public void stopSDKPolling() {
        if (polling != null) {
            polling.dispose();
            // Cleared so that an error already on its way after stop no longer ends the login.
            polling = null;
        }
    }
}
