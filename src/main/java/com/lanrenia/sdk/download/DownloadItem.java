package com.lanrenia.sdk.download;

/**
 * The state of a download as the listener sees it. Total bytes is -1 while the server gives no
 * length.
 */
public class DownloadItem {
    private final String filePath;
    volatile long downloadedBytes;
    volatile long totalBytes = -1;

    DownloadItem(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getFilePath() {
        return filePath;
    }
}
