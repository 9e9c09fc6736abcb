/*
 * Calls the SDK server: post signs and form-encodes the fields on the caller's thread, runs the
 * HTTP request and parsing on one shared background thread, and hands the answer back on the main
 * looper. The answer is a JSON object whose code 0 means success and whose data the given Parser
 * turns into the result. Any I/O or JSON failure, a non-2xx status included, reaches the callback
 * as code -1 with a fixed network-error text. sign and request are private steps of post and share
 * no state besides the context.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.config.ServerConfig;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the SDK server: POSTs signed form fields to ServerConfig.getSdkUrl() + path on one
 * background thread and answers on the main looper. The answer is {"code","msg","data"}; code 0
 * is success.
 */
class ApiClient {

    /**
     * Turns the whole answer of a successful call into the result.
     */
    interface Parser<T> {
        /**
         * Runs on the background thread and only after code 0; a JSONException here is answered as
         * a network failure.
         */
        T parse(JSONObject response) throws JSONException;
    }

    /** For calls that answer {}. */
    static final Parser<EmptyInfo> EMPTY = new Parser<EmptyInfo>() {
        @Override
        public EmptyInfo parse(JSONObject response) {
            // Ignores the answer and gives a new empty object.
            return new EmptyInfo();
        }
    };

    /**
     * One thread shared by every ApiClient, so calls run one at a time in the order they were
     * posted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    ApiClient(Context context) {
        // Used for the error text and for the app id and key read while signing.
        this.context = context;
    }

    /**
     * The form fields from name, value pairs.
     */
    static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> fields = new HashMap<>();
        // Expects an even count; an odd count reads past the end and throws. A repeated name keeps
        // its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    /**
     * Call on the main thread (the app id and key come from AcehandSDK). Network and parse
     * failures answer code -1.
     */
    <T> void post(final String path, Map<String, String> fields, final Parser<T> parser,
                  final DataCallback.Callback<T> callback) {
        // Signing runs now, so the time field is the time of the call, not of the send.
        final String body = sign(fields);
        // Resolved here, before the work leaves the calling thread.
        final String networkError = context.getString(R.string.acehand_network_error);
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(request(path, body));
                    // A missing or non-numeric code reads as -1, the same code a network failure
                    // gets.
                    final int code = response.optInt("code", -1);
                    final String msg = response.optString("msg");
                    // Parsing only on success, so parsers can rely on the data they expect being
                    // there when code is 0.
                    final T data = code == 0 ? parser.parse(response) : null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Either branch runs on the main thread, matching DataCallback's
                            // promise.
                            if (code == 0) callback.onDataLoaded(msg, data);
                            else callback.onDataNotAvailable(code, msg);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // The error text is logged, but the callback only sees the fixed network-error
                    // string.
                    Logger.error(path + ": " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataNotAvailable(-1, networkError);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds appId, time and sign (MD5 of the other values ordered by field name, then the app key)
     * and form-encodes all fields.
     */
    private String sign(Map<String, String> fields) {
        // TreeMap orders by field name, and that order fixes both the sign input and the body
        // order.
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // A null value becomes an empty string both in the sign and in the body.
            all.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // appId and time join the signed values; a caller field with either name is overwritten.
        all.put("appId", AcehandSDK.getInstance().getAppId(context));
        all.put("time", String.valueOf(System.currentTimeMillis()));
        StringBuilder plain = new StringBuilder();
        // Example: fields a=1 and b=2 with appId "x" and time "t" sort as a, appId, b, time,
        // giving "1x2t" before the app key.
        for (String value : all.values()) plain.append(value);
        plain.append(AcehandSDK.getInstance().getAppKey(context));
        // sign is added after the digest, so it is not part of its own input.
        all.put("sign", PackageUtils.md5Hex(plain.toString().getBytes(Charset.forName("UTF-8"))));

        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : all.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static String request(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.getSdkUrl() + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // A status of 400 or more makes getInputStream throw IOException, which post answers
            // as code -1.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and failure alike.
            conn.disconnect();
        }
    }
}
