/*
 * Lets a logged-in user pick which child account (SmallRole) to enter with, starting from the list
 * and account name in a LoginResult. The list adapter is built only when the dialog is shown.
 * Tapping a row passes that role to LoginPresenter.chooseChildAccount and closes the dialog, while
 * adding an account refetches the list through notifySmallRoles. After setQuickRegister(true),
 * onShow also fills a panel with the values from setAccount and setPassword and tries to save it
 * as an image. A five-second RxJava countdown then updates that panel and finally hides it.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.data.LoginResult;
import com.norrazo.plugin.core.data.SmallLists;
import com.norrazo.plugin.core.data.SmallRole;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.PictureUtils;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import com.suny.io.reactivex.rxjava3.core.Observable;
import com.suny.io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountChooseDialog extends BaseDialog {
    private List<SmallRole> smallRoles;
    private String nickName;
    private boolean isAuto;
    private ListView accountList;
    private AccountAdapter adapter;
    private LinearLayout sdk007_saveAlbum;

    private TextView sdk007_saveAlbum_username;
    private TextView sdk007_saveAlbum_password;

    private TextView sdk007_saveAlbum_tip;
    private TextView sdk007_saveAlbum_goNextBtn;
    private boolean isQuickRegister;


    /**
     * Handle of the running countdown, kept so stopSDKPolling can cancel it; it is null until
     * startSDKPolling runs.
     */
    private Disposable countdown;

    // 开启轮询
    public void startSDKPolling() {
        // Only the quick-register flow looks up the panel views, so both polling methods return
        // early otherwise and never touch those null fields.
        if (!isQuickRegister){return;}
        // 每 1 秒执行一次，共 5 次
        countdown = Observable.intervalRange(0, 5, 1000, 1000, TimeUnit.MILLISECONDS)
                .map(t -> t + 1) // 让计数从 1 开始
                .subscribe(count -> {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // intervalRange(0, 5, 1000, 1000) emits 0 to 4, the first after one
                            // second and then one per second, and the map turns these into 1 to 5.
                            // Each tick moves to the UI thread by casting mContext to Activity, so
                            // the dialog needs an Activity context. At 1 to 4 the button shows 5 -
                            // count (4, 3, 2, 1); at 5 the countdown stops and the panel is
                            // hidden.
                            if (count>=5){
                                stopSDKPolling();
                                // Branching on the current tip keeps whichever wording the
                                // screenshot step chose: "saved to album" pairs with "enter game",
                                // and anything else asks the user to confirm a manual screenshot.
                                if (sdk007_saveAlbum_tip.getText().equals("账号密码已截图存放至相册")){
                                    sdk007_saveAlbum_tip.setText("账号密码已截图存放至相册");
                                    sdk007_saveAlbum_goNextBtn.setText("进入游戏（"+(5-count)+"）");
                                    sdk007_saveAlbum.setVisibility(View.GONE);
                                }else {
                                    sdk007_saveAlbum_tip.setText("请截图保存账号密码");
                                    sdk007_saveAlbum_goNextBtn.setText("已截图，进入游戏（"+(5-count)+"）");
                                    sdk007_saveAlbum.setVisibility(View.GONE);

                                }
                            }else {
                                if (sdk007_saveAlbum_tip.getText().equals("账号密码已截图存放至相册")){
                                    sdk007_saveAlbum_tip.setText("账号密码已截图存放至相册");
                                    sdk007_saveAlbum_goNextBtn.setText("进入游戏（"+(5-count)+"）");
                                    sdk007_saveAlbum.setVisibility(View.VISIBLE);
                                }else {
                                    sdk007_saveAlbum_tip.setText("请截图保存账号密码");
                                    sdk007_saveAlbum_goNextBtn.setText("已截图，进入游戏（"+(5-count)+"）");
                                    sdk007_saveAlbum.setVisibility(View.VISIBLE);
                                }


                            }
                        }
                    });
                });
    }
    // 停止轮询
    public void stopSDKPolling() {
        if (!isQuickRegister){return;}
        // Because of the isDisposed check, this can run both from the final tick and from the
        // button click without disposing twice.
        if (countdown != null && !countdown.isDisposed()) {
            countdown.dispose();
        }
    }




    /**
     * The LoginResult must carry user info. Its list is kept by reference and handed to the
     * adapter in onShow.
     */
    public AccountChooseDialog(Context context, LoginResult result) {
        super(context);
        smallRoles = result.getLists();
        nickName = result.getUserInfo().getAccount();
    }

    /**
     * When true, the on-screen back button reopens the login dialog before closing this one.
     */
    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setQuickRegister(boolean quickRegister) {
        isQuickRegister = quickRegister;
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_choose_account;
    }

    private ImageView sdk007_chooseaccount_icon;
    private String account,password;

    /**
     * account and password are read only in onShow, so set them before show() for the save panel
     * to display them.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.sdk007_btn_tv_add_account).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // After an account is added, the whole list is refetched from the server instead
                // of just appending the new account.
                AddAccountDialog addAccountDialog = new AddAccountDialog(mContext, new AddAccountDialog.AddAccountCallBack() {
                    @Override
                    public void callBack(String account) {
                        notifySmallRoles();
                    }
                });
                addAccountDialog.show();
            }
        });

        accountList = rootView.findViewById(R.id.rv_account_list);
        rootView.findViewById(R.id.sdk007_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {

                // Unlike the system back key, which only logs, this button always closes the
                // dialog.
                if (isAuto) {
                    // 展示切换
                    GameLoginDialog.showLoginDialog((Activity) mContext);
                }
                dismiss();
            }
        });


        rootView.findViewById(R.id.sdk007_small_account_tips).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                new AccountChooseTipsDialog(mContext).show();
            }
        });
        sdk007_chooseaccount_icon = rootView.findViewById(R.id.sdk007_chooseaccount_icon);
        // company_id values "2" to "7" select their own icon and anything else gets the default
        // one; company_id must not be null.
        if (SDK007Plugin.company_id.equals("2")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_haidao);
        }else if (SDK007Plugin.company_id.equals("3")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_gyln);
        }else if (SDK007Plugin.company_id.equals("4")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_hzddlx);
        }else if (SDK007Plugin.company_id.equals("5")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_sxzc);
        }else if (SDK007Plugin.company_id.equals("6")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_zjlm);
        }else if (SDK007Plugin.company_id.equals("7")){
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon_gyln2);
        }else {
            sdk007_chooseaccount_icon.setImageResource(R.mipmap.sdk007_chooseaccount_icon);
        }

        TextView welcomeUserNameTv = rootView.findViewById(R.id.sdk007_shuoming);


        // Because the adapter is created only here, notifySmallRoles, which uses it, may run only
        // after the dialog has appeared.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                adapter = new AccountAdapter(smallRoles);
                accountList.setAdapter(adapter);
                welcomeUserNameTv.setText("欢迎" + nickName);

                sdk007_saveAlbum = rootView.findViewById(R.id.sdk007_saveAlbum);
                // Without quick register the panel is hidden and nothing below runs, so the panel
                // TextViews stay null and the countdown is never started.
                if (!isQuickRegister){sdk007_saveAlbum.setVisibility(View.GONE);return;}


                sdk007_saveAlbum_username = rootView.findViewById(R.id.sdk007_saveAlbum_username);
                sdk007_saveAlbum_password = rootView.findViewById(R.id.sdk007_saveAlbum_password);
                sdk007_saveAlbum_tip = rootView.findViewById(R.id.sdk007_saveAlbum_tip);
                sdk007_saveAlbum_goNextBtn = rootView.findViewById(R.id.sdk007_saveAlbum_goNextBtn);

                sdk007_saveAlbum_username.setText("账号："+AccountChooseDialog.this.account);
                sdk007_saveAlbum_password.setText("密码："+AccountChooseDialog.this.password);

                // Pressing this ends the countdown early and hides the panel, but it does not
                // dismiss the dialog.
                rootView.findViewById(R.id.sdk007_saveAlbum_goNextBtn).setOnClickListener(
                        new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                stopSDKPolling();
                                sdk007_saveAlbum.setVisibility(View.GONE);


                            }
                        });


                // The capture is posted to the panel's queue, so it runs on a later UI-thread turn
                // rather than inside onShow. The file name includes the current time in
                // milliseconds.
                sdk007_saveAlbum.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A successful save sets the saved-to-album wording. A false return
                            // and an IOException both fall back to asking for a manual screenshot,
                            // and in every case the button starts at 5.
                            if(PictureUtils.saveFileWithLinearLayout(sdk007_saveAlbum,"image_"+ System.currentTimeMillis()+".png",mContext)){
                                sdk007_saveAlbum_tip.setText("账号密码已截图存放至相册");
                                sdk007_saveAlbum_goNextBtn.setText("进入游戏（5）");

                                sdk007_saveAlbum.setVisibility(View.VISIBLE);
                            }else {
                                sdk007_saveAlbum_tip.setText("请截图保存账号密码");
                                sdk007_saveAlbum_goNextBtn.setText("已截图，进入游戏（5）");
                                sdk007_saveAlbum.setVisibility(View.VISIBLE);
                            }

                        } catch (IOException e) {

                            sdk007_saveAlbum_tip.setText("请截图保存账号密码");
                            sdk007_saveAlbum_goNextBtn.setText("已截图，进入游戏（5）");
                            sdk007_saveAlbum.setVisibility(View.VISIBLE);
                        }

                        // The countdown starts whatever the save result was, so the panel
                        // disappears after about five seconds unless the button is pressed first.
                        startSDKPolling();


                    }
                });





            }
        });
    }

    @Override
    public void onBackPressed() {
        Log91.d("退出小号选择");
    }

    public void notifySmallRoles() {
        // The fresh list is first stored in JYLoginManager and then read back into the adapter.
        // Errors are ignored, and the old list stays on screen.
        NetApi.get007SmallList(JYLoginManager.getLoginToken(), new JsonCallback<SmallLists>() {
            @Override
            public void onResponse(SmallLists response) {
                JYLoginManager.setSmallList(response.getLists());
                adapter.setSmallRoles(JYLoginManager.getSmallList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    class AccountAdapter extends BaseAdapter {

        private List<SmallRole> smallRoles;

        public void setSmallRoles(List<SmallRole> smallRoles) {
            this.smallRoles = smallRoles;
        }

        public AccountAdapter(List<SmallRole> smallRoles) {
            this.smallRoles = smallRoles;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty instead of failing.
            return smallRoles == null ? 0 : smallRoles.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountHolder holder;
            if (convertView == null) {
                // Position 0 gets the first-row layout and other rows the _other layout; the two
                // view types keep a recycled row in its own layout. The tag holds the
                // AccountHolder, so reused views skip findViewById.
                if (position == 0) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk007_item_small_account, parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk007_item_small_account_other, parent, false);
                }

                holder = new AccountHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }
            SmallRole smallRole = smallRoles.get(position);
            holder.tvName.setText(smallRole.getNickname());
            // The last-login label shows only on the first row and is set on every bind because
            // row views are reused.
            holder.lastLogin.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
            // The listener is replaced on every bind, so a reused row always picks the role at its
            // current position.
            holder.getView().setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    LoginPresenter.chooseChildAccount(smallRole);
                    AccountChooseDialog.this.dismiss();
                }
            });
            return convertView;
        }


        /**
         * Caches the name and last-login views of one row.
         */
        class AccountHolder {
            private View view;
            public TextView tvName;
            public TextView lastLogin;

            public AccountHolder(View view) {
                this.view = view;
                this.tvName = view.findViewById(R.id.tv_mch_small_account);
                this.lastLogin = view.findViewById(R.id.tv_last_login);
                view.setTag(this);
            }

            public View getView() {
                return view;
            }
        }
    }
}
