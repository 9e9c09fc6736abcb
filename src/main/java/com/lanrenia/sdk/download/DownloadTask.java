package com.lanrenia.sdk.download;

/**
 * One file to download: its URL, where it goes, and whether it is running or finished.
 */
public class DownloadTask {
    private final String url;
    private String savePath;
    private boolean isDirectory;
    private String fileName;
    private volatile boolean running;
    private volatile boolean finished;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @param isDirectory true when path is a directory and the file name is set apart
     */
    public void setSavePath(String path, boolean isDirectory) {
        this.savePath = path;
        this.isDirectory = isDirectory;
    }

    /**
     * The full path of the file.
     */
    public String getSavePath() {
        return isDirectory ? savePath + "/" + fileName : savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * false stops a running download after its current chunk.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFinished() {
        return finished;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }
}
