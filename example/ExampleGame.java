/*
 * The game's part only, run on demand (see README): a game activity under Robolectric calls
 * SDK007Plugin.init and login() against the SDK's server (the stand-in, started here unless
 * -Dsdk007.url names a running one) and plays a new player's phone login, printing each dialog
 * that shows and the listener's callbacks.
 */
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Listener;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.cp.LogoutResult;
import com.norrazo.plugin.core.cp.UserResult;
import com.norrazo.stubs.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Robolectric runs the Android classes on the JVM, so dialogs are tracked by ShadowDialog and
 * tasks queued on the main looper run only when waitFor idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * The number typed into the login dialog, and also the key for looking up the verification
     * code that the server last issued.
     */
    private static final String PHONE = "13900001234";

    @Test
    public void play() throws Exception {
        String url = System.getProperty("sdk007.url");
        // server stays null when a URL is given, and the scripted login below then runs only
        // against a local server, so with -Dsdk007.url only the first dialog gets printed.
        SdkServer server = url == null ? SdkServer.start(0) : null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set the flag, since a lambda or inner
        // class can only capture effectively final locals.
        boolean[] loggedIn = new boolean[1];
        SDK007Plugin.init(activity, "1001", url == null ? server.initUrl() : url, new SDK007Listener() {
            @Override
            public void onLogin(UserResult result) {
                System.out.println("game: onLogin user " + result.getUserId() + ", age status " + result.getAgeStatus() + ", new " + result.isReg());
                loggedIn[0] = true;
            }

            @Override
            public void onLogout(LogoutResult result) {
                System.out.println("game: onLogout " + result.getResultMsg());
            }
        });
        // company_id stays "" until init's response is applied, so this wait puts login() after
        // the server config is in place; if init fails, waitFor gives up after its bound and
        // login() runs anyway.
        waitFor(() -> !SDK007Plugin.company_id.isEmpty());
        SDK007Plugin.login();
        // show() reads the latest dialog, so this relies on login() having shown the login dialog
        // by the time it returns.
        Dialog login = show();
        if (server != null) {
            ((ViewGroup) login.findViewById(R.id.sdk007_privacyView)).getChildAt(0).performClick();
            ((TextView) login.findViewById(R.id.edt_sdk007_login_phone)).setText(PHONE);
            // Asks for a code; the next wait polls the server until it has recorded one for PHONE.
            login.findViewById(R.id.tv_sdk007_verify_code).performClick();
            waitFor(() -> server.lastCode(PHONE) != null);
            ((TextView) login.findViewById(R.id.edt_sdk007_login_verify)).setText(server.lastCode(PHONE));
            login.findViewById(R.id.btn_platform_login).performClick();
            // Waits until a newer dialog has replaced the login dialog as the latest one; the next
            // line expects that dialog to hold the account list.
            waitFor(() -> ShadowDialog.getLatestDialog() != login);
            ListView accounts = show().findViewById(R.id.rv_account_list);
            // The list has no child views until its adapter has been laid out, so this waits for
            // the first row before clicking it.
            waitFor(() -> accounts.getChildCount() > 0);
            accounts.getChildAt(0).performClick();
            // The server is stopped only after onLogin has set the flag.
            waitFor(() -> loggedIn[0]);
            server.stop();
        }
    }

    /**
     * Prints the latest dialog's class name and its visible text, then returns the dialog for
     * further clicks.
     */
    private static Dialog show() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + dialog.getClass().getSimpleName());
        print(dialog.getWindow().getDecorView());
        return dialog;
    }

    /**
     * Depth-first walk that skips any view that isn't VISIBLE, along with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The TextView check comes first, so buttons and edit fields print their text; a TextView
        // with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 seconds plus idle time, and returns
     * quietly on timeout rather than failing.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Runs the tasks queued on the main looper, so callbacks posted there get a chance to
            // make the condition true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs whatever the last change posted, for
        // example rows added after the first one.
        ShadowLooper.idleMainLooper();
    }
}
