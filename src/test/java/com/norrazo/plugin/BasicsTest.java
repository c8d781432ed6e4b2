/*
 * Robolectric checks of small shared pieces on a fresh activity with an inited SDK: ToastUtil
 * holding one toast until reset, the landscape flow-ball toast, the count-down cycle of
 * CountDownButton, OnMultiClickListener dropping quick repeats, the phone number rule, and which
 * open dialogs a DismissDialog event closes.
 */
package com.norrazo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.norrazo.plugin.core.certificate.CertificateDialog;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.libs.event.bean.DismissDialog;
import com.norrazo.plugin.widgets.CountDownButton;
import com.norrazo.plugin.windows.JYWanExitDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Toasts, the count-down button, repeat clicks, the phone rule and DismissDialog.
 */
public class BasicsTest extends SdkTestBase {

    @Test
    public void toastShowsTextAndDropsRepeatsUntilReset() {
        ToastUtil.makeText(activity, "验证码发送成功");
        assertEquals("验证码发送成功", toast());
        // While the first toast is held, this message is dropped, so the latest toast text is
        // still the first one.
        ToastUtil.makeText(activity, "验证码错误");
        assertEquals("验证码发送成功", toast());
        ToastUtil.resetToast();
        ToastUtil.makeText(activity, "验证码错误");
        assertEquals("验证码错误", toast());
    }

    @Test
    @Config(qualifiers = "land")
    public void flowBallToastUsesItsLayoutInLandscape() {
        ToastUtil.makeTextFlowBall(activity, "已切换");
        assertEquals("已切换", toast());
        // In landscape, the flow-ball toast is recognised by the exact ARGB color of its
        // background.
        assertEquals(0xCC333333, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
    }

    @Test
    public void countDownDisablesThenRestoresItsLabel() {
        CountDownButton button = new CountDownButton(activity, null);
        button.setText("获取验证码");
        button.init(3000);
        button.start();
        // idle runs the timer's first tick; onTick rounds up, so 3000 or 2999 ms left both show
        // 3s: (2999 + 999) / 1000 = 3.
        idle();
        assertFalse(button.isEnabled());
        assertEquals("3s后重新获取", button.getText().toString());
        // Four seconds of looper time pass the 3 s limit, so onFinish calls cancel, which
        // re-enables the button and restores the saved label.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        button.start();
        // Calling cancel right after start restores the label and enables the button at once,
        // without waiting for onFinish.
        button.cancel();
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void repeatClicksAreDropped() throws InterruptedException {
        int[] clicks = new int[1];
        View view = new View(activity);
        view.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // The second immediate tap falls inside the 500 ms window and is dropped; the real 600 ms
        // sleep clears the window, so the third tap counts.
        view.performClick();
        assertEquals(1, clicks[0]);
        Thread.sleep(600);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void phoneRule() {
        // Accepted numbers have 11 digits starting 13 or 19; refused are a 12 prefix, 10 digits,
        // 12 digits and a letter.
        assertTrue(PhoneFormatUtils.isPhoneLegal("13800138000"));
        assertTrue(PhoneFormatUtils.isPhoneLegal("19912345678"));
        assertFalse(PhoneFormatUtils.isPhoneLegal("12800138000"));
        assertFalse(PhoneFormatUtils.isPhoneLegal("1380013800"));
        assertFalse(PhoneFormatUtils.isPhoneLegal("138001380001"));
        assertFalse(PhoneFormatUtils.isPhoneLegal("1380013800a"));
    }

    @Test
    public void dismissDialogClosesDialogsButNotCertification() {
        JYWanExitDialog exitDialog = new JYWanExitDialog(activity);
        exitDialog.show();
        CertificateDialog certificateDialog = new CertificateDialog(activity);
        certificateDialog.show();
        // Both dialogs are open when the event is posted; the exit dialog closes, and the test
        // requires the certification dialog to stay open.
        EventBus.getDefault().post(new DismissDialog());
        idle();
        assertFalse(exitDialog.isShowing());
        assertTrue(certificateDialog.isShowing());
        certificateDialog.dismiss();
    }
}
