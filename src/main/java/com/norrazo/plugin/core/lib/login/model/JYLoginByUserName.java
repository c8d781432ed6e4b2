/*
 * Builds and drives the username page of the game login dialog, which switches between an
 * account-and-password form and a quick-register form inside one layout. The text of the
 * mode-switch label is the only mode state: when it reads 一键注册 the account form is shown and the
 * main button logs in through the view model, otherwise the quick-register form is shown and the
 * button opens a sliding verification dialog. onCreateView registers view model observers in
 * initData, then binds views in initView; the observers touch views only once the model publishes
 * login results, quick-register results or toast messages. When the company id is 5 and saved
 * accounts exist, a drawn arrow on the account field opens a popup list of them, and each row can
 * fill or delete an account.
 */
package com.norrazo.plugin.core.lib.login.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.QuickLoginParamResult;
import com.norrazo.plugin.core.lib.account.PwdForgetDialog;
import com.norrazo.plugin.core.lib.bean.JYWanAccount;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.AccountChooseDialog;
import com.norrazo.plugin.core.lib.login.GameLoginDialog;
import com.norrazo.plugin.core.lib.login.SlidingVerificationDialog;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.framework.fragment.YTSFragment;
import com.norrazo.plugin.libs.framework.livedata.Observer;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;
import com.norrazo.plugin.widgets.CountDownButton;
import com.norrazo.plugin.widgets.PrivacyView;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;

import java.io.IOException;
import java.util.List;

public class JYLoginByUserName extends YTSFragment {

    private GameLoginDialog gameLoginDialog;
    private JYLoginByPhone loginByPhone;
    private JYLoginByUserName loginByUsername;
    private TextView sdk007_phone_login;
    private TextView sdk007_username_login;
    private JYWanLoginModel viewModel;
    /**
     * This second pair of fields and their containers belong to the quick-register form; they are
     * visible only while the mode label reads something other than 一键注册.
     */
    private EditText jyLoginPhone2;
    private EditText jyLoginVerify2;
    private RelativeLayout edt_sdk007_login_account2;
    private RelativeLayout edt_sdk007_login_password2;

    private RelativeLayout edt_sdk007_login_account;
    private RelativeLayout edt_sdk007_login_password;


    private ImageView sdk007_hezi_icon;

    /**
     * Kept so the adapter, the mode switch and a repeat tap on the arrow can dismiss the current
     * popup; a new window replaces it on every open.
     */
    private PopupWindow historyPopupWindow;

    private ImageView ivPwdEye;
    /**
     * Tracks the eye toggle; false means the password is masked.
     */
    private boolean isPwdVisible = false;

    /**
     * Keeps the owning dialog, used to restyle the selected tab, and the tab label that this page
     * rewrites whenever the mode changes.
     */
    public JYLoginByUserName(GameLoginDialog gameLoginDialog, TextView sdk007_phone_login, TextView sdk007_username_login, JYLoginByPhone loginByPhone, JYLoginByUserName loginByUsername) {
        this.gameLoginDialog = gameLoginDialog;

        this.sdk007_phone_login = sdk007_phone_login;
        this.sdk007_username_login = sdk007_username_login;
        this.loginByPhone = loginByPhone;
        this.loginByUsername = loginByUsername;

    }


    private PrivacyView privacyView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.sdk007_layout_login_username, container, false);
        // Observers are registered before the views are bound; their callbacks read fields such as
        // jyLoginPhone2 only when the view model publishes a value.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // The model is scoped to this fragment, so every observer below and the sliding
        // verification dialog, which is handed viewModel, work on one instance.
        viewModel = new ViewModelProvider(this).get(JYWanLoginModel.class);

        viewModel.getLoginListData().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                // 登录成功后刷新历史账号列表
                refreshHistoryDropdown();
                AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
                // The quick-register flag is true while the label shows anything other than 一键注册,
                // which is when the quick-register fields are visible; the account and password
                // passed on come from those quick fields, not the normal account form.
                accountChooseDialog.setQuickRegister(!textChangeType.getText().equals("一键注册"));
                accountChooseDialog.setAccount(jyLoginPhone2.getText().toString().trim());
                accountChooseDialog.setPassword(jyLoginVerify2.getText().toString().trim());
                accountChooseDialog.show();
            }
        });

        viewModel.getQuickRegisterData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // 快速注册成功后刷新历史账号列表
                refreshHistoryDropdown();
                // Credentials are read back from shared preferences rather than the observed
                // value, and each field is overwritten only when the stored string is non-empty,
                // so an empty stored value leaves what the user typed.
                if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
                    jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
                }
                if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
                    jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
                }
            }
        });

        viewModel.getLoginToast().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.makeText(mContext, s);
            }
        });
    }

    //登录
    private Button btn_platform_login;
    private EditText jyLoginPhone;
    private EditText jyLoginVerify;
    //其他参数
    private CountDownButton verifyCode;
    /**
     * Its displayed text doubles as the page mode: 一键注册 means the account form is showing, any
     * other text means the quick-register form is showing; changeLoginType and resetNormalShow are
     * what rewrite it.
     */
    private TextView textChangeType;

    private void initView(View view) {
        btn_platform_login = view.findViewById(R.id.btn_platform_login);
        btn_platform_login.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Nothing happens until the privacy agreement is accepted; the forgot-password
                // click below repeats the same check.
                if (!privacyView.getAgreementStatus()) {
                    return;
                }
                // Label 一键注册 means the account form is visible, so this logs in directly with its
                // values and no local validation; the else branch handles the quick-register form.
                if (textChangeType.getText().equals("一键注册")) {
                    viewModel.doLoginByAccount(jyLoginPhone.getText().toString().trim(), jyLoginVerify.getText().toString().trim());
                } else {
                    if (!(TextUtils.isEmpty(jyLoginPhone2.getText().toString().trim()) || TextUtils.isEmpty(jyLoginVerify2.getText().toString().trim()))) {
                        // Both values must have at least 6 trimmed characters: 'abc12' is rejected
                        // here while 'abc123' passes, and only then is the sliding verification
                        // dialog given the model and the two values.
                        if (jyLoginPhone2.getText().toString().trim().length() < 6 || jyLoginVerify2.getText().toString().trim().length() < 6) {
                            ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
                            return;
                        }
                        SlidingVerificationDialog dialog = new SlidingVerificationDialog(mContext, viewModel, jyLoginPhone2.getText().toString().trim(), jyLoginVerify2.getText().toString().trim());
                        dialog.show();
                    } else {
                        ToastUtil.makeText(mContext, "账号密码不能为空");
                    }
                }
            }
        });
        privacyView = view.findViewById(R.id.sdk007_privacyView);
        jyLoginPhone = view.findViewById(R.id.edt_sdk007_login_phone);
        jyLoginPhone2 = view.findViewById(R.id.edt_sdk007_login_phone2);
        jyLoginVerify = view.findViewById(R.id.edt_sdk007_login_verify);
        jyLoginVerify2 = view.findViewById(R.id.edt_sdk007_login_verify2);
        edt_sdk007_login_account = view.findViewById(R.id.edt_sdk007_login_account);
        edt_sdk007_login_password = view.findViewById(R.id.edt_sdk007_login_password);
        edt_sdk007_login_account2 = view.findViewById(R.id.edt_sdk007_login_account2);
        edt_sdk007_login_password2 = view.findViewById(R.id.edt_sdk007_login_password2);

        // Prefills the quick-register fields from credentials stored by an earlier fetch, skipping
        // empty stored values.
        if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
            jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
        }
        if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
            jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
        }

        verifyCode = view.findViewById(R.id.tv_sdk007_verify_code);
        verifyCode.init(60000);
        verifyCode.setFocusable(true);
        // Despite the countdown setup, a click opens the forgot-password dialog, again gated on
        // the privacy agreement; changeLoginType cancels the countdown on every mode switch.
        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyView.getAgreementStatus()) {
                    return;
                }
                PwdForgetDialog pwdForgetDialog = new PwdForgetDialog(mContext);
                pwdForgetDialog.show();
            }
        });
        textChangeType = view.findViewById(R.id.tv_change_type);
        textChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoginType();
            }
        });
        sdk007_hezi_icon = view.findViewById(R.id.sdk007_hezi_icon);
        // Both helpers use jyLoginPhone and jyLoginVerify, so they must run after those fields are
        // bound above.
        initPwdEyeToggle(view);
        initHistoryAccountDropdown();
        // A configured logo URL takes priority over the bundled icons; it is fetched
        // asynchronously with a fresh OkHttpClient, and the layout's default image stays until the
        // bytes arrive.
        if (SDK007Plugin.login_logo != null && !SDK007Plugin.login_logo.isEmpty()) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(SDK007Plugin.login_logo)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                // A failed fetch stays silent, keeping whatever image the layout set.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp runs enqueue callbacks off the main thread, so the decoded bitmap is
                    // handed to the plugin activity's UI thread before it touches the ImageView; a
                    // non-successful response also leaves the default image.
                    if (response.isSuccessful()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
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
            // Without a logo URL the company id selects one bundled icon: each id from 2 to 7 maps
            // to its own resource and any other id to the default one.
            if (SDK007Plugin.company_id .equals("2")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
            } else if (SDK007Plugin.company_id .equals("3")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
            } else if (SDK007Plugin.company_id .equals("4")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
            } else if (SDK007Plugin.company_id .equals("5")) {
            sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
            } else if (SDK007Plugin.company_id .equals("6")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
            } else if (SDK007Plugin.company_id .equals("7")) {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln2);
            } else {
                sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
            }
        }
    }

    /**
     * 输入时立即以圆点掩码显示每个字符的密码转换方式
     */
    private static class InstantPasswordTransformationMethod extends PasswordTransformationMethod {
        /**
         * Lazily created shared instance, so every switch back to hidden mode reuses the same
         * transformation object.
         */
        private static InstantPasswordTransformationMethod sInstance;

        public static InstantPasswordTransformationMethod getInstance() {
            if (sInstance == null) sInstance = new InstantPasswordTransformationMethod();
            return sInstance;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Unlike the base class, which can briefly show the last typed character, the returned
            // wrapper reports '•' at every index, so each character is masked as soon as it is
            // typed while the length stays that of the source.
            return new PasswordCharSequence(source);
        }

        private static class PasswordCharSequence implements CharSequence {
            private final CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Sub-ranges are wrapped again so text read through them stays masked.
                return new PasswordCharSequence(mSource.subSequence(start, end));
            }

            @Override
            public char charAt(int index) {
                return '•';
            }
        }
    }

    /**
     * Decodes the resource at full size, scales it with filtering to the target pixels and sets
     * matching bounds, since TextView.setCompoundDrawables needs bounds to draw; a target of 28 by
     * 20 yields a 28×20 drawable.
     */
    private Drawable getScaledDrawable(int resId, int targetWidth, int targetHeight) {
        Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), resId);
        Bitmap scaled = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
        Drawable drawable = new BitmapDrawable(mContext.getResources(), scaled);
        drawable.setBounds(0, 0, targetWidth, targetHeight);
        return drawable;
    }

    /**
     * Rows show saved accounts from the list the popup passes in; that list is shared with the
     * popup's item click handler, so a deletion here changes what a later click selects.
     */
    private class HistoryAccountAdapter extends BaseAdapter {
        private List<JYWanAccount> list;

        public HistoryAccountAdapter(List<JYWanAccount> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sdk007_item_history_account, parent, false);
            }
            TextView tvAccount = convertView.findViewById(R.id.tv_history_account);
            ImageView ivDelete = convertView.findViewById(R.id.iv_history_delete);
            tvAccount.setText(list.get(position).getAccount());

            // The icon is drawn once per row view; recycled rows that already hold it skip the
            // bitmap work.
            if (ivDelete.getDrawable() == null) {
                ivDelete.setImageDrawable(createDeleteIcon());
            }
            // The position is stored on the view at bind time and read back on click; the size
            // check below returns early for a tag that points past the end after earlier
            // deletions.
            ivDelete.setTag(position);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (pos >= list.size()) {
                        return;
                    }
                    JYWanAccount deletedItem = list.get(pos);
                    list.remove(pos);
                    // The entry is removed both from the in-memory list and from stored history,
                    // keyed by account name, and then the list is redrawn.
                    SharedPreferencesUtils.getInstance().deleteHistoryAccount(mContext, deletedItem.getAccount());
                    notifyDataSetChanged();

                    // Once the last account is gone the popup closes and the arrow drawable is
                    // cleared from the account field.
                    if (list.isEmpty()) {
                        if (historyPopupWindow != null && historyPopupWindow.isShowing()) {
                            historyPopupWindow.dismiss();
                        }
                        jyLoginPhone.setCompoundDrawables(null, null, null, null);
                    }
                }
            });
            return convertView;
        }

        /**
         * Draws a grey X in a 16dp square: at density 2 the size is 32 px, stroke 4 px and margin
         * 8 px, so the diagonals run from (8,8) to (24,24) and from (24,8) to (8,24); the +0.5f
         * rounds to the nearest pixel.
         */
        private Drawable createDeleteIcon() {
            int dp = 16;
            float density = mContext.getResources().getDisplayMetrics().density;
            int size = (int) (dp * density + 0.5f);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(0xFF999999);
            paint.setStrokeWidth(2f * density);
            paint.setAntiAlias(true);
            float margin = 4f * density;
            canvas.drawLine(margin, margin, size - margin, size - margin, paint);
            canvas.drawLine(size - margin, margin, margin, size - margin, paint);
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }
    }

    /**
     * The password field starts hidden with instant masking; each tap on the eye flips
     * isPwdVisible and swaps input type, transformation and icon together.
     */
    private void initPwdEyeToggle(View view) {
        ivPwdEye = view.findViewById(R.id.iv_sdk007_login_pwd_eye);
        jyLoginVerify.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        jyLoginVerify.setTransformationMethod(InstantPasswordTransformationMethod.getInstance());
        if (ivPwdEye != null) {
            ivPwdEye.setVisibility(View.VISIBLE);
            ivPwdEye.setImageResource(R.mipmap.sdk007_eye_close);
            ivPwdEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPwdVisible = !isPwdVisible;
                    if (isPwdVisible) {
                        jyLoginVerify.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        jyLoginVerify.setTransformationMethod(null);
                        ivPwdEye.setImageResource(R.mipmap.sdk007_eye_open);
                    } else {
                        jyLoginVerify.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        jyLoginVerify.setTransformationMethod(InstantPasswordTransformationMethod.getInstance());
                        ivPwdEye.setImageResource(R.mipmap.sdk007_eye_close);
                    }
                    // Changing input type and transformation re-renders the text, so the cursor is
                    // put back at the end of the entered password.
                    jyLoginVerify.setSelection(jyLoginVerify.getText().length());
                }
            });
            // The touch target grows by 13dp on each side: at density 3 that is (int) 39.5 = 39
            // px.
            final int extraTouch = (int) (13f * mContext.getResources().getDisplayMetrics().density + 0.5f);
            // Posted so it runs after layout, when getHitRect returns real bounds; the enlarged
            // rectangle is installed on the parent, which forwards touches inside it to the icon
            // and replaces any delegate the parent already had.
            ivPwdEye.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    ivPwdEye.getHitRect(rect);
                    rect.left -= extraTouch;
                    rect.top -= extraTouch;
                    rect.right += extraTouch;
                    rect.bottom += extraTouch;
                    if (ivPwdEye.getParent() instanceof View) {
                        ((View) ivPwdEye.getParent()).setTouchDelegate(
                                new TouchDelegate(rect, ivPwdEye));
                    }
                }
            });
        }
    }

    private void initHistoryAccountDropdown() {
        // The history dropdown exists only for company id 5 and only when at least one account is
        // stored; otherwise the account field gets no arrow and no touch listener.
        if (SDK007Plugin.company_id == null || !SDK007Plugin.company_id.equals("5")) {
            return;
        }
        List<JYWanAccount> accountList = SharedPreferencesUtils.getInstance().getHistoryAccountList(mContext);
        if (accountList == null || accountList.isEmpty()) {
            return;
        }
        setupHistoryDrawable();
    }

    private void setupHistoryDrawable() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Draws a downward triangle of 14×10dp: at density 2 that is 28×20 px with corners (0,0),
        // (28,0) and (14,20), set as the right compound drawable of the account field.
        int w = (int) (14 * density + 0.5f);
        int h = (int) (10 * density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFF888888);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w / 2f, h);
        path.close();
        canvas.drawPath(path, paint);

        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        drawable.setBounds(0, 0, w, h);
        jyLoginPhone.setCompoundDrawables(null, null, drawable, null);

        jyLoginPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is examined: a lift within the rightmost 50dp of the field
                // (100 px at density 2) opens the popup and consumes the event, and every other
                // touch returns false so the field still handles focus and typing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int arrowAreaWidth = (int) (50 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                    if (x >= jyLoginPhone.getWidth() - arrowAreaWidth) {
                        showHistoryAccountPopup();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void refreshHistoryDropdown() {
        // Same company check as initHistoryAccountDropdown but no check of the saved list, so
        // after a login or quick register the arrow is redrawn and its listener reattached even if
        // deleting the last account had cleared it.
        if (SDK007Plugin.company_id == null || !SDK007Plugin.company_id.equals("5")) {
            return;
        }
        setupHistoryDrawable();
    }

    private void showHistoryAccountPopup() {
        // The saved list is read fresh on each open, so deletions and new logins show up; the
        // adapter and the item handler share this same list.
        final List<JYWanAccount> list = SharedPreferencesUtils.getInstance().getHistoryAccountList(mContext);

        // 如果已经显示，关闭popup
        if (historyPopupWindow != null && historyPopupWindow.isShowing()) {
            historyPopupWindow.dismiss();
            return;
        }

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.sdk007_popup_history_account, null);
        ListView lvHistory = popupView.findViewById(R.id.lv_history_account);
        HistoryAccountAdapter adapter = new HistoryAccountAdapter(list);
        lvHistory.setAdapter(adapter);

        float density = mContext.getResources().getDisplayMetrics().density;
        // Width is the field width less 6dp on each side, and height fits at most four rows plus
        // 4dp: at density 2 a 600 px field gives 576 px, three accounts give 3×68+8 = 212 px, and
        // six are capped at 4×68+8 = 280 px with the list scrolling.
        int popupWidth = jyLoginPhone.getWidth() - (int) (6 * density + 0.5f) * 2;
        int itemHeight = (int) (34 * density + 0.5f);
        int maxVisibleItems = Math.min(list.size(), 4);
        int popupHeight = itemHeight * maxVisibleItems + (int) (4 * density + 0.5f);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * maxVisibleItems);
        lvHistory.setLayoutParams(listParams);

        // Focusable and outside-touchable so a tap elsewhere closes it; the transparent background
        // lets only the inflated layout show.
        historyPopupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
        historyPopupWindow.setOutsideTouchable(true);
        historyPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row fills the account and its saved password into the normal form,
                // not the quick-register fields.
                JYWanAccount selected = list.get(position);
                jyLoginPhone.setText(selected.getAccount());
                jyLoginVerify.setText(selected.getPwd());
                historyPopupWindow.dismiss();
            }
        });

        int[] location = new int[2];
        // Placed in window coordinates directly under the field and shifted right by the same 6dp
        // taken off each side of the width, so the popup is inset evenly.
        jyLoginPhone.getLocationInWindow(location);
        historyPopupWindow.showAtLocation(jyLoginPhone, Gravity.TOP | Gravity.LEFT,
                location[0] + (int) (6 * density + 0.5f),
                location[1] + jyLoginPhone.getHeight());
    }

    /**
     * Flips between the two forms, taking the current label as the state to leave; the countdown
     * and any open history popup are closed first.
     */
    private void changeLoginType() {
        // 取消当前验证码倒计时
        verifyCode.cancel();
        // 关闭可能正在显示的 history popup
        if (historyPopupWindow != null && historyPopupWindow.isShowing()) {
            historyPopupWindow.dismiss();
        }

        // Label 一键注册 means the account form is showing, so this branch switches to quick register.
        if (textChangeType.getText().equals("一键注册")) {
            // 如果快速登录账号、密码未设置，重新请求设置
            if (jyLoginPhone2.getText().toString().isEmpty() && jyLoginVerify2.getText().toString().isEmpty()) {
                // Credentials are fetched only when both quick fields are empty, and one filled
                // field skips the request; the response is stored first, then the fields are
                // filled from the stored values, skipping empty ones as in initView.
                NetApi.getQuickLoginParam(new JsonCallback<QuickLoginParamResult>() {
                    @Override
                    public void onError(Exception e) {
                        // A failed request only shows the exception message; the form still
                        // switches.
                        ToastUtil.makeText(mContext, e.getMessage());
                    }

                    @Override
                    public void onResponse(QuickLoginParamResult result) {
                        SharedPreferencesUtils.getInstance().setQuickParam(mContext, result.getAccount(), result.getPassword());
                        if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
                            jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
                        }
                        if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
                            jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
                        }
                    }
                });
            }
            // Swapping the label makes the next call take the other branch; the tab label, the
            // visible field pair and the button text all follow the new mode.
            textChangeType.setText("账密登录");
            // 隐藏找回密码按钮
            verifyCode.setVisibility(View.GONE);
            sdk007_username_login.setText("账号注册");
            edt_sdk007_login_account.setVisibility(View.GONE);
            edt_sdk007_login_password.setVisibility(View.GONE);
            edt_sdk007_login_account2.setVisibility(View.VISIBLE);
            edt_sdk007_login_password2.setVisibility(View.VISIBLE);
            gameLoginDialog.setTextSizeAndSelect(sdk007_username_login);
            btn_platform_login.setText("一键注册");
        } else {
            // Restores the account form, the same state that resetNormalShow sets.
            textChangeType.setText("一键注册");
            // 显示找回密码按钮
            verifyCode.setVisibility(View.VISIBLE);
            sdk007_username_login.setText("账密登录");
            edt_sdk007_login_account.setVisibility(View.VISIBLE);
            edt_sdk007_login_password.setVisibility(View.VISIBLE);
            edt_sdk007_login_account2.setVisibility(View.GONE);
            edt_sdk007_login_password2.setVisibility(View.GONE);
            gameLoginDialog.setTextSizeAndSelect(sdk007_username_login);
            btn_platform_login.setText("立即登录");
        }
    }

    /**
     * 恢复登录界面到账密登录的初始状态
     */
    public void resetNormalShow() {
        // Returns without change if any view or the dialog is still null, as it is before
        // onCreateView has bound them.
        if (textChangeType == null || verifyCode == null || sdk007_username_login == null || edt_sdk007_login_account == null || edt_sdk007_login_password == null || edt_sdk007_login_account2 == null || edt_sdk007_login_password2 == null || gameLoginDialog == null || btn_platform_login == null) {
            return;
        }
        // Unlike changeLoginType, this leaves the countdown running and any open history popup as
        // it is.
        textChangeType.setText("一键注册");
        verifyCode.setVisibility(View.VISIBLE);
        sdk007_username_login.setText("账密登录");
        edt_sdk007_login_account.setVisibility(View.VISIBLE);
        edt_sdk007_login_password.setVisibility(View.VISIBLE);
        edt_sdk007_login_account2.setVisibility(View.GONE);
        edt_sdk007_login_password2.setVisibility(View.GONE);
        gameLoginDialog.setTextSizeAndSelect(sdk007_username_login);
        btn_platform_login.setText("立即登录");
    }

    @Override
    public void onShow() {
        super.onShow();
        // Calls the privacy view's check with a null listener, then overwrites the account field
        // with the username PlayerAccountManager returns for this context.
        privacyView.checkPrivacyListener(mContext, null);
        jyLoginPhone.setText(PlayerAccountManager.getUsername(mContext));
    }
}
