/*
 * Shows a slide-to-verify dialog that must be passed before a quick login with the given username
 * and password. Only a slide that reaches progress 100 counts; anything less snaps the slider back
 * to 0. A passed slide fetches the user's secret and hands username, password and secret to
 * JYWanLoginModel.doLoginByQuick, then closes the dialog. The header logo comes either from the
 * configured login_logo URL or from a bundled icon chosen by company_id.
 */
package com.norrazo.plugin.core.lib.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.model.JYWanLoginModel;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * 滑动验证码
 * */
public class SlidingVerificationDialog extends BaseDialog {

    private SeekBar sdk007_sliding_verification_seekbar;
    private View sdk007_sliding_verification_seekbar_thumb_bgview;
    private ImageView sdk007_hezi_icon;

    /**
     * Model that performs the actual login once verification passes; username and password are
     * kept unchanged for that call.
     */
    private JYWanLoginModel loginModel;
    private String username, password;

    public SlidingVerificationDialog(Context context, JYWanLoginModel loginModel, String username, String password){
        super(context);
        this.loginModel = loginModel;
        this.username = username;
        this.password = password;
    }

    @Override
    public int getLayout(){
        return R.layout.sdk007_dialog_sliding_verification;
    }

    @Override
    public void initView(View rootView){
        sdk007_sliding_verification_seekbar = rootView.findViewById(R.id.sdk007_sliding_verification_seekbar);
        sdk007_sliding_verification_seekbar_thumb_bgview = rootView.findViewById(R.id.sdk007_sliding_verification_seekbar_thumb_bgview);
        sdk007_sliding_verification_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log91.e("progress == " + progress);
                // The thumb background view follows the slider by moving in proportion to
                // progress; for example, progress 50 gives 50 / 100 * 536 = 268 pixels.
                sdk007_sliding_verification_seekbar_thumb_bgview.setTranslationX((float) ((double)progress / 100 * 536));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go anywhere short of 100 resets progress to 0, so the slide has to be
                // made in one full motion.
                if (seekBar.getProgress() < 100) {
                    seekBar.setProgress(0);
                } else {
                    Log91.e("滑动验证成功");
                    // 1、获取秘钥secret，成功后发起登录
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            NetApi.getUserSecret(username, new JsonCallback<String>() {
                                @Override
                                public void onError(Exception e) {
                                    // On failure only a toast is shown; the dialog stays open.
                                    ToastUtil.makeText(mContext, e.getMessage());
                                }

                                @Override
                                public void onResponse(String secret) {
                                    // The login is started first, then the dialog is closed and
                                    // the slider reset so that reopening it begins from the start
                                    // position.
                                    loginModel.doLoginByQuick(username, password, secret);
                                    dismiss();
                                    sdk007_sliding_verification_seekbar_thumb_bgview.setTranslationX(0);
                                    sdk007_sliding_verification_seekbar.setProgress(0);
                                }
                            });

                        }

                    }, 250);
                }
            }
        });
        rootView.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                dismiss();
            }
        });

        sdk007_hezi_icon = rootView.findViewById(R.id.sdk007_hezi_icon);
        // A non-empty login_logo URL takes priority over the bundled icons; a failed download
        // leaves the icon as it was.
        if (SDK007Plugin.login_logo != null && !SDK007Plugin.login_logo.isEmpty()) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(SDK007Plugin.login_logo)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        InputStream inputStream = response.body().byteStream();
                        // The image is decoded on the OkHttp callback thread, and only setting it
                        // on the view is moved to the UI thread through SDK007Plugin.activity.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        SDK007Plugin.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdk007_hezi_icon.setImageBitmap(bitmap);
                            }
                        });
                    }
                    response.close();
                }
            });
        } else {
            // Each company_id value from "2" to "7" selects its own bundled icon; any other value
            // uses the default icon.
            if (SDK007Plugin.company_id.equals("2")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
            } else if (SDK007Plugin.company_id.equals("3")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
            } else if (SDK007Plugin.company_id.equals("4")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
            } else if (SDK007Plugin.company_id.equals("5")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
            } else if (SDK007Plugin.company_id.equals("6")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
            } else if (SDK007Plugin.company_id.equals("7")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln2);
            } else {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
            }
        }

        // Every time the dialog is shown, the slider and its background view go back to the start,
        // even if it was left at the end earlier.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                sdk007_sliding_verification_seekbar_thumb_bgview.setTranslationX(0);
                sdk007_sliding_verification_seekbar.setProgress(0);
            }
        });
    }

    /**
     * Does not call super, so the back key only writes a log line and does not close the dialog.
     */
    @Override
    public void onBackPressed() {
        Log91.d("退出滑动验证");
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

}
