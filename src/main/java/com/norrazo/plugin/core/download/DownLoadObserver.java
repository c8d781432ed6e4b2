/*
 * An Observer whose four callbacks do nothing, so a subclass overrides only the ones it needs;
 * SDKUpdateHelper.excDownload drives it.
 */
package com.norrazo.plugin.core.download;

import com.suny.io.reactivex.rxjava3.core.Observer;
import com.suny.io.reactivex.rxjava3.disposables.Disposable;

/**
 * 下载回调，全部在主线程：onNext 报告进度，onComplete 下载完成，onError 下载失败
 */
public class DownLoadObserver implements Observer<DownloadTask> {
    /**
     * excDownload passes a Disposable here whose dispose cancels the HTTP call.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(DownloadTask task) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
