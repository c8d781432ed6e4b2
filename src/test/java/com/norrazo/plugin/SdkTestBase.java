package com.norrazo.plugin;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norrazo.plugin.api.SDK007Listener;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.plugin.core.data.InItResult;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.stubs.SdkServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game under Robolectric: a fresh activity per test, SDK007Plugin.init against the stand-in
 * server, and the listener's callbacks in logins and logouts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SdkServer server;
    private static JsonObject defaults;
    protected Activity activity;
    protected final List<UserResult> logins = new ArrayList<>();
    protected final List<LogoutResult> logouts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
        defaults = server.config().deepCopy();
    }

    /**
     * Puts back the init config that a test changed.
     */
    @After
    public void restoreConfig() {
        for (String key : defaults.keySet()) {
            server.config().add(key, defaults.get(key).deepCopy());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        JYLoginManager.setLoginToken(null);
        ToastUtil.resetToast();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init();
    }

    /**
     * Inits the SDK again, after a test changed server.config().
     */
    protected void init() {
        InItResult before = NetApi.getInItResult();
        SDK007Plugin.init(activity, "1001", server.initUrl(), new SDK007Listener() {
            @Override
            public void onLogin(UserResult result) {
                logins.add(result);
            }

            @Override
            public void onLogout(LogoutResult result) {
                logouts.add(result);
            }
        });
        await(() -> NetApi.getInItResult() != before);
        idle();
    }

    /**
     * Runs the main looper until the condition holds, as answers arrive from the server.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Lets half a second pass while the main looper runs, so the next tap on the same button is
     * not dropped as a repeat (OnMultiClickListener drops taps within 500 ms).
     */
    protected static void pause() {
        long end = System.currentTimeMillis() + 510;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T latest(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing() ? (T) dialog : null;
    }

    /**
     * Waits for a dialog of the type to be the one showing on top.
     */
    protected static <T extends Dialog> T awaitDialog(Class<T> type) {
        await(() -> latest(type) != null);
        return latest(type);
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.sdk007_tv_loading_tips)).getText().toString();
    }

    /**
     * Waits for the toast text, then lets the next toast through.
     */
    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
        ShadowToast.reset();
        ToastUtil.resetToast();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }
}
