/*
 * Shows the phone login page of a multi-page login dialog, and toggles between two modes based on
 * the text of textChangeType. In SMS mode, with the label "一键注册", it logs in with a phone number
 * and verification code. In account mode it shows a second account/password pair, auto-filled from
 * credentials that are fetched from the server and cached in shared preferences. Requests go
 * through the shared view model. Its account-list updates open an account chooser preloaded with
 * the account-mode fields. Its toast messages also start the 60-second code countdown on the
 * send-success message. The constructor receives the hosting dialog, its tab labels and the
 * username page, so leaving account mode can switch the dialog to that page.
 */
package com.norrazo.plugin.core.lib.login.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.QuickLoginParamResult;
import com.norrazo.plugin.core.lib.game.PlayerAccountManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.AccountChooseDialog;
import com.norrazo.plugin.core.lib.login.GameLoginDialog;
import com.norrazo.plugin.core.lib.login.SlidingVerificationDialog;
import com.norrazo.plugin.core.lib.utils.PhoneFormatUtils;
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

public class JYLoginByPhone extends YTSFragment {

	private JYWanLoginModel loginModel;

	/**
	 * Its text is the mode flag: "一键注册" means SMS mode, and any other text means account mode.
	 */
	private TextView textChangeType;
	private EditText jyLoginPhone;
	private EditText jyLoginPhone2;
	private EditText jyLoginVerify;
	private EditText jyLoginVerify2;
	private RelativeLayout edt_sdk007_login_account;
	private RelativeLayout edt_sdk007_login_password;
	private RelativeLayout edt_sdk007_login_account2;
	private RelativeLayout edt_sdk007_login_password2;
	private TextView tv_sdk007_login_register;
	/**
	 * Sends the SMS code and then counts down. changeLoginType cancels it.
	 */
	private CountDownButton verifyCode;
	private PrivacyView privacyView;
	private Button btn_platform_login;
	private ImageView sdk007_hezi_icon;


	private GameLoginDialog gameLoginDialog;
	private TextView sdk007_phone_login;
	private TextView sdk007_username_login;
	private JYLoginByPhone loginByPhone;
	private JYLoginByUserName loginByUsername;

	/**
	 * Keeps the hosting dialog, its two tab labels and the sibling pages. changeLoginType and
	 * resetNormalShow later update these.
	 */
	public JYLoginByPhone(GameLoginDialog gameLoginDialog, TextView sdk007_phone_login, TextView sdk007_username_login, JYLoginByPhone loginByPhone, JYLoginByUserName loginByUsername) {
		this.gameLoginDialog = gameLoginDialog;
		this.sdk007_phone_login = sdk007_phone_login;
		this.sdk007_username_login = sdk007_username_login;
		this.loginByPhone = loginByPhone;
		this.loginByUsername = loginByUsername;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sdk007_layout_login_phone, container, false);
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		loginModel = new ViewModelProvider(this).get(JYWanLoginModel.class);
		loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
			@Override
			public void onChanged(LoginResult loginResult) {
				AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
				// Quick-register is set only when the page is in account mode, because the label
				// reads "一键注册" only in SMS mode.
				accountChooseDialog.setQuickRegister(!textChangeType.getText().equals("一键注册"));
				// The chooser always gets the trimmed account-mode fields, whichever mode produced
				// the result.
				accountChooseDialog.setAccount(jyLoginPhone2.getText().toString().trim());
				accountChooseDialog.setPassword(jyLoginVerify2.getText().toString().trim());
				accountChooseDialog.show();
			}
		});
		loginModel.getQuickRegisterData().observe(this, new Observer() {
			@Override
			public void onChanged(Object o) {
				// After a quick registration, the account-mode fields are refilled from the cached
				// credentials. An empty cached value leaves its field unchanged.
				if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
					jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
				}
				if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
					jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
				}
			}
		});
		loginModel.getLoginToast().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				// Only this exact success message starts the countdown. Any other message, such as
				// a failure, just shows a toast.
				if ("验证码发送成功".equals(s)) {
					verifyCode.start();
				}
				ToastUtil.makeText(mContext, s);
			}
		});
	}


	private void initView(View view) {
		btn_platform_login = view.findViewById(R.id.btn_platform_login);
		btn_platform_login.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				if (privacyView.getAgreementStatus()) {
					// In SMS mode, the phone and code go straight to the model with no local
					// checks. In account mode, both fields must be non-empty and at least 6
					// characters long after trimming before a sliding verification dialog takes
					// over. For example, account "abc123" (6 characters) with password "abc12" (5
					// characters) gets the length toast.
					if (textChangeType.getText().equals("一键注册")) {
						loginModel.doLoginByPhone(jyLoginPhone.getText().toString().trim(), jyLoginVerify.getText().toString().trim());
					} else {
						if (!TextUtils.isEmpty(jyLoginPhone2.getText().toString().trim()) && !TextUtils.isEmpty(jyLoginVerify2.getText().toString().trim())) {
							if (jyLoginPhone2.getText().toString().trim().length() < 6 || jyLoginVerify2.getText().toString().trim().length() < 6) {
								ToastUtil.makeText(mContext, "账号密码应该长度应该大于6位");
								return;
							}
							SlidingVerificationDialog dialog = new SlidingVerificationDialog(mContext, loginModel,
									jyLoginPhone2.getText().toString().trim(),
									jyLoginVerify2.getText().toString().trim()
							);
							dialog.show();
						} else {
							ToastUtil.makeText(mContext, "账号密码不能为空");
						}
					}
				}
			}
		});
		tv_sdk007_login_register = view.findViewById(R.id.tv_sdk007_login_register);
		privacyView = view.findViewById(R.id.sdk007_privacyView);
		jyLoginPhone = view.findViewById(R.id.edt_sdk007_login_phone);
		jyLoginPhone2 = view.findViewById(R.id.edt_sdk007_login_phone2);
		jyLoginVerify = view.findViewById(R.id.edt_sdk007_login_verify);
		jyLoginVerify2 = view.findViewById(R.id.edt_sdk007_login_verify2);

		edt_sdk007_login_account = view.findViewById(R.id.edt_sdk007_login_account);
		edt_sdk007_login_password = view.findViewById(R.id.edt_sdk007_login_password);
		edt_sdk007_login_account2 = view.findViewById(R.id.edt_sdk007_login_account2);
		edt_sdk007_login_password2 = view.findViewById(R.id.edt_sdk007_login_password2);
		// Pre-fills the account-mode fields from cached quick-login credentials when the view is
		// first built.
		if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
			jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
		}
		if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
			jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
		}
		verifyCode = view.findViewById(R.id.tv_sdk007_verify_code);
		//初始化60秒倒计时按钮
		verifyCode.init(60000);
		verifyCode.setFocusable(true);
		verifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No code is requested until the privacy agreement is accepted.
				if (privacyView.getAgreementStatus()) {
					getVerifyCode(jyLoginPhone.getText().toString().trim());
				}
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
		// A configured logo URL is fetched asynchronously with OkHttp. The decoded bitmap is
		// posted to the UI thread through SDK007Plugin.activity because OkHttp callbacks run on a
		// background thread. A failed request or a non-success response leaves the icon unchanged.
		if(SDK007Plugin.login_logo!=null && !SDK007Plugin.login_logo.isEmpty()){
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder()
					.url(SDK007Plugin.login_logo)
					.build();
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					if (response.isSuccessful()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());

						// 将Bitmap显示到ImageView中，注意需要在主线程中进行UI操作
						SDK007Plugin.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sdk007_hezi_icon.setImageBitmap(bitmap);
							}
						});
					}
					// The response is closed on both branches, success and non-success.
					response.close();
				}
				@Override
				public void onFailure(Call call, IOException e) {
				}
			});
		}else{
			// Without a logo URL, the company id picks the icon the same way as on the app login
			// page. Any unlisted id falls back to the default icon.
			if(SDK007Plugin.company_id.equals("2")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_haidao);
			}else if(SDK007Plugin.company_id.equals("3")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln);
			}else if(SDK007Plugin.company_id.equals("4")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_hzddlx);
			}else if(SDK007Plugin.company_id.equals("5")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_sxzc);
			}else if(SDK007Plugin.company_id.equals("6")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_zjlm);
			}else if(SDK007Plugin.company_id.equals("7")){
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon_gyln2);
			}else{
				sdk007_hezi_icon.setImageResource(R.mipmap.sdk007_hezi_icon);
			}
		}
	}

	private void changeLoginType() {
		// Any running countdown is stopped before switching modes, in either direction.
		verifyCode.cancel();
		if (textChangeType.getText().equals("一键注册")) {
			// Credentials are fetched only when both account-mode fields are empty, so typed or
			// cached values are never overwritten. The server result is cached first, and the
			// fields are then filled from that cache.
			if (jyLoginPhone2.getText().toString().isEmpty() && jyLoginVerify2.getText().toString().isEmpty()) {
				NetApi.getQuickLoginParam(new JsonCallback<QuickLoginParamResult>() {
					@Override
					public void onError(final Exception exception) {
						ToastUtil.makeText(mContext, exception.getMessage());
					}

					@Override
					public void onResponse(final QuickLoginParamResult data) {
						SharedPreferencesUtils.getInstance().setQuickParam(mContext, data.getAccount(), data.getPassword());
						if (!SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext).isEmpty()) {
							jyLoginPhone2.setText(SharedPreferencesUtils.getInstance().getQuickParamAccount(mContext));
						}
						if (!SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext).isEmpty()) {
							jyLoginVerify2.setText(SharedPreferencesUtils.getInstance().getQuickParamPassword(mContext));
						}
					}
				});
			}
			// Switches in place to account mode. The SMS widgets and register link are hidden, the
			// second field pair is shown, and the username tab is retitled and selected through
			// the hosting dialog.
			textChangeType.setText("账密登录");
			verifyCode.setVisibility(View.GONE);
			jyLoginPhone.setHint("请输入手机号码或账号");
			jyLoginVerify.setHint("请输入密码");
			tv_sdk007_login_register.setVisibility(View.GONE);
			sdk007_username_login.setText("账号注册");

			edt_sdk007_login_account.setVisibility(View.GONE);
			edt_sdk007_login_password.setVisibility(View.GONE);
			edt_sdk007_login_account2.setVisibility(View.VISIBLE);
			edt_sdk007_login_password2.setVisibility(View.VISIBLE);
			gameLoginDialog.setTextSizeAndSelect(sdk007_username_login);
			btn_platform_login.setText("一键注册");

		} else {
			// From account mode, the dialog moves to the username page, and that page is reset to
			// its normal state.
			gameLoginDialog.switchNewPage(loginByUsername);
			loginByUsername.resetNormalShow();
		}
	}

	public void resetNormalShow() {
		// Does nothing when called before initView has assigned these views. Otherwise it restores
		// SMS mode, reversing every change made by changeLoginType.
		if(textChangeType!=null&&verifyCode!=null&&jyLoginPhone!=null&&jyLoginVerify!=null
		&&tv_sdk007_login_register!=null&&sdk007_username_login!=null&&edt_sdk007_login_account!=null
		&&edt_sdk007_login_password!=null&&edt_sdk007_login_account2!=null&&edt_sdk007_login_password2!=null
		&&btn_platform_login!=null){
			textChangeType.setText("一键注册");
			verifyCode.setVisibility(View.VISIBLE);
			jyLoginPhone.setHint("请输入手机号码");
			jyLoginVerify.setHint("请输入验证码");
			tv_sdk007_login_register.setVisibility(View.VISIBLE);
			sdk007_username_login.setText("账密登录");

			edt_sdk007_login_account.setVisibility(View.VISIBLE);
			edt_sdk007_login_password.setVisibility(View.VISIBLE);
			edt_sdk007_login_account2.setVisibility(View.GONE);
			edt_sdk007_login_password2.setVisibility(View.GONE);
			btn_platform_login.setText("立即登录");

		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode(String phone) {
		// Checks for an empty number first, then the format check. Only a number that passes both
		// reaches the model's sendSMS.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.makeText(mContext, "请输入手机号");
			return;
		}
		if (!PhoneFormatUtils.isPhoneLegal(phone)) {
			ToastUtil.makeText(mContext, "请检查手机号码是否正确");
			return;
		}

		loginModel.sendSMS(phone);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Each time the page is shown, the privacy state is re-checked. The phone field is also
		// overwritten with the stored phone from PlayerAccountManager, which replaces anything
		// typed earlier.
		privacyView.checkPrivacyListener(mContext, null);
		jyLoginPhone.setText(PlayerAccountManager.getPhone(mContext));
	}
}
