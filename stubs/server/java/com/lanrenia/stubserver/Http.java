/*
 * Part of the small working replacement for the servers the app talks to (the SDK's server, the game's
 * servers, the statistics servers), which can't be had here: the request/response helpers it shares.
 */
package com.lanrenia.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Http {

    private Http() {
    }

    /** One request: host (port stripped), path, and the fields of the query string and of a form body. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final Map<String, String> fields = new TreeMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = headers.getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, fields);
            } else if (!body.isEmpty()) {
                fields.put("body", body);
            }
        }

        String get(String name) {
            return fields.get(name);
        }

        /** The first of the names that is absent or empty, or null when all are there. */
        String missing(String... names) {
            for (String n : names) {
                String v = fields.get(n);
                if (v == null || v.isEmpty()) {
                    return n;
                }
            }
            return null;
        }
    }

    /** One response: status, content type, body and extra headers. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** Sent with chunked transfer, without a Content-Length. */
        boolean chunked;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(Object json) {
            return new Res(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound() {
            return new Res(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds the fields of "a=1&b=2" (URL-decoded, UTF-8); a name without '=' stands for a null value. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    static String sha256(String s) {
        return hex("SHA-256", s);
    }

    private static String hex(String algorithm, String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(algorithm, s)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
