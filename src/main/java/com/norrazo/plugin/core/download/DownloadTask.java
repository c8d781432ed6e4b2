/*
 * One download: a fixed URL, a target directory and file name that must be set before excDownload
 * runs, and a percent that excDownload writes on the main thread just before each onNext.
 */
package com.norrazo.plugin.core.download;

/**
 * 下载任务：地址、保存目录与文件名，以及下载进度（0~100，由 SDKUpdateHelper 设置）
 */
public class DownloadTask {
    private final String url;
    /**
     * directory and filename are null until set; excDownload opens new File(directory, filename)
     * from them.
     */
    private String directory;
    private String filename;
    private int progress;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
