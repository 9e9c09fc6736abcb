package com.lanrenia.sdk.download;

/**
 * Download events, all delivered on the main thread.
 */
public interface DownloadListener {
    void onStart(DownloadItem item);

    void onProgress(DownloadItem item, boolean isPause);

    /**
     * @param isError false when the task was stopped with setRunning(false)
     */
    void onPause(DownloadItem item, boolean isError);

    void onComplete(DownloadItem item);

    void onError(DownloadItem item);
}
