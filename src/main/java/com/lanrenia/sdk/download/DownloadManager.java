/*
 * Downloads each task on its own new thread and posts events to the main thread through one
 * Handler. enqueue marks the task running, and download streams the body to the save path in 8 KB
 * chunks. It checks the task's running flag before each read, so clearing the flag stops the loop.
 * Events are sent as numbered codes from post and mapped to listener calls on the main thread. One
 * DownloadItem per task carries the byte counts.
 */
package com.lanrenia.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.util.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads each enqueued task over HTTP on its own background thread and reports to the
 * listener on the main thread. When resumable, an existing partial file is continued with a
 * Range request.
 */
public class DownloadManager {
    /** Least time between two progress reports. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    /**
     * Bound to the main looper, so every listener call runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean debug;
    /**
     * Read on the worker thread when download starts, not when enqueue is called.
     */
    private boolean resumable;
    private DownloadListener listener;

    /**
     * @param debug logs each progress step when true
     */
    public DownloadManager(Context context, boolean debug) {
        this.debug = debug;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Sets running before the thread starts, so the loop's first check already passes. There is no
     * queue limit; each call starts its own thread.
     */
    public void enqueue(final DownloadTask task) {
        task.setRunning(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "AcehandDownload").start();
    }

    private void download(DownloadTask task) {
        final DownloadItem item = new DownloadItem(task.getSavePath());
        post(0, item);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(item.getFilePath());
            // Resumes from the current file length. With 3000 bytes on disk the request carries
            // Range bytes=3000-.
            long start = resumable && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // Status 200 restarts from 0. Status 206 keeps the offset. Any other status is an
            // IOException and is reported as an error.
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range: the whole file comes again.
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            long length = conn.getContentLength();
            // The content length counts only the remaining bytes. For example, start 3000 and
            // length 7000 give a total of 10000. A negative length is stored as -1, meaning
            // unknown.
            item.totalBytes = length < 0 ? -1 : start + length;
            // Counting begins at the resume offset, so progress includes the bytes already on
            // disk.
            item.downloadedBytes = start;

            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            in = conn.getInputStream();
            // Appends only when resuming. With start 0 the file is truncated and written from the
            // beginning.
            out = new FileOutputStream(file, start > 0);
            byte[] buffer = new byte[8192];
            // Starting at 0 makes the first chunk report progress at once. After that, reports
            // come at most once per PROGRESS_INTERVAL_MS.
            long lastReport = 0;
            int n;
            // The running check comes first, so a stop takes effect before the next read. The
            // chunk already written is kept.
            while (task.isRunning() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                item.downloadedBytes += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    post(1, item);
                }
            }
            // Closing first makes sure every written byte reaches the file before any outcome is
            // reported. Setting out to null stops the finally block from closing it twice.
            out.close();
            out = null;
            // A stop leaves the partial file in place, ready for a later resumable enqueue to
            // continue.
            if (!task.isRunning()) {
                post(2, item);
                return;
            }
            // Marked finished before running is cleared, so a reader never sees the task both not
            // running and not finished after success.
            task.setFinished(true);
            task.setRunning(false);
            post(3, item);
        } catch (IOException e) {
            // Only IOException is caught here; failure clears running and reports event 4.
            Logger.error(e);
            task.setRunning(false);
            post(4, item);
        } finally {
            // Runs on every path, including the pause return, and releases the stream and
            // connection.
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Delivers one event on the main thread: 0 start, 1 progress, 2 paused by the user,
     * 3 complete, 4 error.
     */
    private void post(final int event, final DownloadItem item) {
        // Debug logging runs on the worker thread at post time, so it shows the counts at that
        // moment.
        if (debug) {
            Logger.debug("download " + event + ": " + item.getDownloadedBytes() + "/"
                    + item.getTotalBytes() + " " + item.getFilePath());
        }
        // The same item instance goes with every event. The listener reads whatever counts the
        // worker has reached when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the main thread when the runnable runs, so a setListener
                // call made after posting still applies.
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case 0: listener.onStart(item); break;
                    case 1: listener.onProgress(item, false); break;
                    case 2: listener.onPause(item, false); break;
                    case 3: listener.onComplete(item); break;
                    // Code 4 and any other value go to onError.
                    default: listener.onError(item); break;
                }
            }
        });
    }

    /**
     * Skips null and ignores close failures, so the finally block cannot throw.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
