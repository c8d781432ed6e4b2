/*
 * Downloads a file with one shared OkHttp client and hands an APK to the system installer.
 * excDownload enqueues the request, streams the body to directory/filename on OkHttp's worker
 * thread, and posts every progress, error and completion callback to the activity's UI thread. The
 * observer hears about progress only when the whole percent changes, and onComplete comes only
 * after the file has been fully written and closed.
 */
package com.norrazo.plugin.core.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.suny.io.reactivex.rxjava3.disposables.Disposable;
import com.suny.libs.okhttp.okhttp3.Call;
import com.suny.libs.okhttp.okhttp3.Callback;
import com.suny.libs.okhttp.okhttp3.OkHttpClient;
import com.suny.libs.okhttp.okhttp3.Request;
import com.suny.libs.okhttp.okhttp3.Response;
import com.suny.libs.okhttp.okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载更新包并交给系统安装
 */
public class SDKUpdateHelper {
    /**
     * A single client shared by all downloads, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 把 task 的地址下载到 directory/filename；进度、完成与失败都在主线程回调 observer
     */
    public static void excDownload(final Activity activity, final DownloadTask task, final DownLoadObserver observer) {
        Call call;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL;
            // that error reaches onError right away on the caller's thread, and onSubscribe is
            // never called.
            call = client.newCall(new Request.Builder().url(task.getUrl()).build());
        } catch (IllegalArgumentException e) {
            observer.onError(e);
            return;
        }
        // Disposing cancels the call, which then fails with an IOException that reaches onError
        // through onFailure or the read loop below.
        observer.onSubscribe(Disposable.fromAction(call::cancel));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on its own thread, so the error is moved to the UI thread like
                // every other callback.
                activity.runOnUiThread(() -> observer.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the non-success
                // throw just below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so the catch below
                        // reports it, for example a 404 arrives as onError with the code in its
                        // message.
                        throw new IOException("下载失败：" + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and then every reported
                    // progress is 0.
                    long total = body.contentLength();
                    long done = 0;
                    // Starting at -1 ensures the first chunk always reports, even when it rounds
                    // to 0%.
                    int last = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(task.getDirectory(), task.getFilename()))) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Computed in long so done*100 can't overflow an int; for example with
                            // total 2,000,000, done 8,192 gives 0 and done 20,000 gives 1, and the
                            // value reaches 100 when done equals total.
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                // progress is a final copy, and the task is updated on the UI
                                // thread right before onNext, so the observer reads the value this
                                // chunk produced.
                                activity.runOnUiThread(() -> {
                                    task.setProgress(progress);
                                    observer.onNext(task);
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    // Returning here keeps onComplete from also running after a failure.
                    activity.runOnUiThread(() -> observer.onError(e));
                    return;
                }
                // Reached only after both streams and the body have been closed without error.
                activity.runOnUiThread(observer::onComplete);
            }
        });
    }

    /**
     * 交给系统安装器安装 path 处的安装包
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a context that isn't an activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
