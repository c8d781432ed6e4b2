/*
 * Shows a login page that hands login off to a separate companion app. When the privacy agreement
 * is accepted, tapping the platform-login button deep-links into that app with this game's package
 * name. If the app is not installed, it opens a configured download URL instead. quickLogin takes
 * a callback intent carrying two tokens and passes them to the shared login view model. The
 * model's account-list updates close the loading dialog and open an account chooser, and its toast
 * messages are shown as they arrive. The company id decides which quick-login icon is displayed.
 */
package com.norrazo.plugin.core.lib.login.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.lib.constant.GameSDKConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.AccountChooseDialog;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.libs.framework.fragment.YTSFragment;
import com.norrazo.plugin.libs.framework.livedata.Observer;
import com.norrazo.plugin.libs.framework.viewmodel.ViewModelProvider;
import com.norrazo.plugin.widgets.PrivacyView;
import com.norrazo.plugin.windows.JYLoadingDialog;

public class JYLoginByApp extends YTSFragment {

	/**
	 * Obtained in initData; its live data drives both observers registered there.
	 */
	private JYWanLoginModel loginModel;
	/**
	 * Created lazily by showLoading or hideLoading, so it exists only after one of them has run.
	 */
	private JYLoadingDialog loadingDialog;
	private PrivacyView privacyView;
	private ImageView sdk007_quicklogin_icon;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sdk007_layout_login_app, container, false);
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		// Both observers are tied to this fragment, so their callbacks follow the fragment's
		// lifecycle rather than the view's.
		loginModel = new ViewModelProvider(this).get(JYWanLoginModel.class);
		loginModel.getLoginListData().observe(this, new Observer<LoginResult>() {
			@Override
			public void onChanged(LoginResult loginResult) {
				// Any loading dialog is dismissed before each emitted login result opens a new
				// account chooser.
				hideLoading();
				AccountChooseDialog accountChooseDialog = new AccountChooseDialog(mContext, loginResult);
				accountChooseDialog.show();
			}
		});
		loginModel.getLoginToast().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				ToastUtil.makeText(mContext, s);
			}
		});
	}


	private void initView(View view) {
		Button btnPlatformLogin = view.findViewById(R.id.btn_platform_login);
		btnPlatformLogin.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// Clicks do nothing while the agreement is unchecked. privacyView is assigned a
				// few lines below, but always before any click can reach this listener.
				if (privacyView.getAgreementStatus()) {
					start007Sy();
				}
			}
		});
		privacyView = view.findViewById(R.id.sdk007_privacyView);
		sdk007_quicklogin_icon = view.findViewById(R.id.sdk007_quicklogin_icon);
		// Ids "2" through "7" each pick their own icon, and every other id uses the default icon.
		// company_id must be non-null because equals is called on it.
		if(SDK007Plugin.company_id.equals("2")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_haidao);
		}else if(SDK007Plugin.company_id.equals("3")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_gyln);
		}else if(SDK007Plugin.company_id.equals("4")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_hzddlx);
		}else if(SDK007Plugin.company_id.equals("5")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_sxzc);
		}else if(SDK007Plugin.company_id.equals("6")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_zjlm);
		}else if(SDK007Plugin.company_id.equals("7")){
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon_gyln2);
		}else{
			sdk007_quicklogin_icon.setImageResource(R.mipmap.sdk007_quicklogin_icon);
		}
	}

	/**
	 * 打开007sy， 进行快速登录
	 */
	private void start007Sy() {
		final String packageName = mContext.getPackageName();
		boolean installed = AppUtil.isInstallApp(mContext, "com.sydd.sy");
		if (installed) {
			Intent intent = new Intent();
			// The game's package name travels as the game_package_name query parameter of the deep
			// link.
			intent.setData(Uri.parse("sydd://com.sydd.sy/login?game_package_name=" + packageName));
			// NEW_TASK lets startActivity be called from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			// With the app missing and no download URL configured, only a toast is shown.
			// Otherwise the URL opens through ACTION_VIEW.
			if (TextUtils.isEmpty(GameSDKConstant.app_download_url)) {
				ToastUtil.makeText(mContext, "DD手游盒子页面丢失，请联系客服");
			} else {
				Uri uri = Uri.parse(GameSDKConstant.app_download_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		}
	}

	public void quickLogin(Intent callbackIntent) {
		// getStringExtra returns null for a missing extra, so either token may reach the model as
		// null. The outcome arrives through the observers set up in initData.
		String sdk_token = callbackIntent.getStringExtra("sdk_token");
        String hezi_token = callbackIntent.getStringExtra("hezi_token");
		loginModel.doLoginByApp(sdk_token,hezi_token);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Re-checks the privacy state every time the page becomes visible.
		refreshUI();
	}

	@Override
	public void onHide() {
		super.onHide();
		// Dismisses any loading dialog when the page is hidden, so it does not stay over another
		// page.
		hideLoading();
	}

	public void refreshUI() {
		privacyView.checkPrivacyListener(mContext, null);
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new JYLoadingDialog(mContext);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog == null) {
			loadingDialog = new JYLoadingDialog(mContext);
		}
		loadingDialog.dismiss();
	}
}
