/*
 * Shows an update dialog that downloads an APK from a given URL and starts its install, with no
 * way to skip the update. The constructor stores the URL, tip text and version and builds the file
 * name. initView picks a background image by SDK007Plugin.company_id and wires the buttons. The
 * confirm button checks permissions, builds a DownloadTask and runs it through
 * SDKUpdateHelper.excDownload, whose observer drives the progress bar and a retry label and, on
 * completion, installs the file. The cancel button finishes the host activity and ends the
 * process.
 */
package com.norrazo.plugin.core.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrazo.plugin.R;
import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.easypermissions.PermissionsManager;
import com.norrazo.plugin.windows.BaseDialog;
import com.suny.io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class SDKUpdateDialog extends BaseDialog {

    private String url;
    private String tips;
    private int sdk_version;
    String fileName;
    private ProgressBar progressBar;
    private TextView sdk007_tv_update_progress;
    private View sdk007_ll_update_btn, sdk007_ll_update_progress;
    private Activity activity;
    private TextView sdk007_update_tips;
    private TextView iy_tv_re_download;
    private ImageView host_sdk007_update_bg;


    public SDKUpdateDialog(Context context, String url, String tips, int sdk_version) {
        super(context);
        // The cast requires the Context to be an Activity; permission checks and requests later go
        // through this reference.
        activity = (Activity) context;
        this.url = url;
        this.tips = tips;
        this.sdk_version = sdk_version;
        // The file name depends only on the app id and version, so appId "g1" with version 12
        // gives "g1_12.apk", and each retry writes to the same name.
        fileName = SDKGameConfig007.appId + "_" + sdk_version + ".apk";
    }

    @Override
    public int getLayout() {
        return R.layout.sdk_007_dialog_app_update_host;
    }

    @Override
    public void initView(View view) {
        host_sdk007_update_bg = view.findViewById(R.id.host_sdk007_update_bg);
        // Company codes "2" to "7" each select their own background image; any other value falls
        // through to the default image.
        if (SDK007Plugin.company_id.equals("2")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_haidao);
        } else if (SDK007Plugin.company_id.equals("3")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_gyln);
        } else if (SDK007Plugin.company_id.equals("4")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_hzddlx);
        } else if (SDK007Plugin.company_id.equals("5")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_sxzc);
        } else if (SDK007Plugin.company_id.equals("6")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_zjlm);
        } else if (SDK007Plugin.company_id.equals("7")) {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg_gyln2);
        } else {
            host_sdk007_update_bg.setImageResource(R.mipmap.host_sdk007_update_bg);
        }
        sdk007_ll_update_btn = view.findViewById(R.id.sdk007_ll_update_btn);
        sdk007_ll_update_progress = view.findViewById(R.id.sdk007_ll_update_progress);
        view.findViewById(R.id.sdk007_btn_update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission the dialog only requests it and does nothing else, so the
                // user has to tap the button again after granting.
                if (PermissionsManager.hasPermissions(activity)) {
                    // Hides the button row and shows the progress row before the download starts.
                    sdk007_ll_update_btn.setVisibility(View.GONE);
                    sdk007_ll_update_progress.setVisibility(View.VISIBLE);
                    // createDownloadTask returns null for an empty URL, which leads to the toast
                    // in the else branch instead of a download.
                    DownloadTask downloadTask = createDownloadTask(url);
                    if (downloadTask != null) {
                        SDKUpdateHelper.excDownload(activity, downloadTask, new DownLoadObserver() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log91.e("下载失败");
                                // On failure the label becomes a retry control; the button row
                                // stays hidden, so this label is the only way to try again.
                                iy_tv_re_download.setText("下载失败，点击重试");
                                iy_tv_re_download.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View retry) {
                                        // Removes its own listener first, so one tap starts at
                                        // most one retry.
                                        retry.setOnClickListener(null);
                                        iy_tv_re_download.setText("正在下载…");
                                        // view here is the confirm button passed to the outer
                                        // onClick, so this re-runs the whole flow: the permission
                                        // check, a new DownloadTask and a new observer.
                                        view.performClick();
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                Log91.e("下载成功");
                                iy_tv_re_download.setText("下载成功");
                                // Builds the install path from the same directory and file name
                                // that createDownloadTask set on the task.
                                SDKUpdateHelper.installApk(mContext, downloadTask.getDirectory() + File.separator + downloadTask.getFilename());
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                            }

                            @Override
                            public void onNext(DownloadTask task) {
                                super.onNext(task);
                                // The progress value is shown followed by a percent sign, so 42
                                // becomes "42%".
                                int progress = task.getProgress();
                                progressBar.setProgress(progress);
                                String progressStr = progress + "%";
                                sdk007_tv_update_progress.setText(progressStr);
                            }
                        });

                    } else {
                        Toast.makeText(mContext, "下载链接失效", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PermissionsManager.requestPermission(activity);
                }

            }
        });
        view.findViewById(R.id.sdk007_btn_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
                System.exit(0);
            }
        });
        // These views are looked up after the listeners are set; that order works because the
        // listeners only use them later, on click or in callbacks.
        progressBar = view.findViewById(R.id.sdk007_update_progress);
        sdk007_tv_update_progress = view.findViewById(R.id.sdk007_tv_update_progress);
        sdk007_update_tips = view.findViewById(R.id.sdk007_tv_update_tips);
        iy_tv_re_download = view.findViewById(R.id.iy_tv_re_download);
        // The tip text is applied when the dialog is shown, not during initView.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                sdk007_update_tips.setText(tips);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 创建下载任务
     */
    private DownloadTask createDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadTask task = new DownloadTask(url);
        // The APK is saved in the app's external files directory, under fileName.
        task.setDirectory(((Activity) mContext).getExternalFilesDir(null).getAbsolutePath());
        task.setFilename(fileName);
        return task;
    }

    /**
     * Convenience factory; equivalent to calling the constructor directly.
     */
    public static SDKUpdateDialog makeDialog(Context context, String url, String tips, int sdk_version) {
        return new SDKUpdateDialog(context, url, tips, sdk_version);
    }
}
