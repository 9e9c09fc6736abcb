/*
 * Shared by all reporters: post builds the whole form body on the calling thread, then starts one
 * new thread per report that sends it and logs the status and answer. The config overload only
 * unpacks key, secret and channel into the explicit overload. Common fields come first, then the
 * caller's pairs in the order given.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.AnalyAgent;
import com.lanrenia.sdk.common.Logger;
import com.lanrenia.sdk.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts one report as UTF-8 form fields on a background thread and logs the answer. Adds appKey,
 * channel, deviceUuid and sign = md5(appKey + deviceUuid + appSecret); fields without a value are
 * left out. Failures are logged, never thrown.
 */
class ReportClient {

    static void post(String url, AnalyAgent.AnalyConfig config, String deviceUuid, String... fields) {
        // config must be non-null; its fields are read here on the caller's thread.
        post(url, config.appKey, config.appSecret, config.channel, deviceUuid, fields);
    }

    static void post(final String url, String appKey, String appSecret, String channel, String deviceUuid, String... fields) {
        final StringBuilder body = new StringBuilder();
        // A null deviceUuid counts as empty in the sign: key "k", secret "s" and no UUID sign
        // "ks".
        String sign = PackageUtils.md5Hex((appKey + (deviceUuid == null ? "" : deviceUuid) + appSecret)
                .getBytes(StandardCharsets.UTF_8));
        // A null channel or deviceUuid is dropped from the body by append, but sign is always
        // present.
        String[] common = {"appKey", appKey, "channel", channel, "deviceUuid", deviceUuid, "sign", sign};
        try {
            // An encoding failure ends the report here, before any thread is started.
            append(body, common);
            append(body, fields);
        } catch (Exception e) {
            Logger.logWarn("report " + url + " failed: " + e);
            return;
        }
        // Each report gets its own thread, so a slow server does not hold up the caller or other
        // reports.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, body.toString());
            }
        }).start();
    }

    private static void append(StringBuilder body, String[] fields) throws Exception {
        // Walks name, value pairs; a trailing name without a value is ignored because i + 1 must
        // be in range.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] == null) {
                continue;
            }
            // Names are written as they are and only values are URL-encoded; the first pair gets
            // no leading "&".
            body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
    }

    private static void send(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which may be null, hence
            // the check below.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    answer.write(buf, 0, n);
                }
                in.close();
            }
            // Success and server errors are both only logged; the caller never learns the outcome.
            Logger.logInfo("report " + url + " -> " + code + " " + answer.toString("UTF-8"));
        } catch (Exception e) {
            Logger.logWarn("report " + url + " failed: " + e);
        } finally {
            if (conn != null) {
                // Closes the connection on every path, failure included.
                conn.disconnect();
            }
        }
    }
}
