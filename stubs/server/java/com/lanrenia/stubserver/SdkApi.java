/*
 * A small working replacement for the SDK's own server (api.acehand-sdk.example/sdk/), which can't be had
 * here: accounts, status, upgrade, orders and purchase check, gift bags, help, e-mail codes
 * (protocol: the signed form POSTs and {"code","msg","data"} answers of the app's repository.ApiClient,
 * with each call's fields in REQUIRED below).
 */
package com.lanrenia.stubserver;

import com.lanrenia.stubserver.Http.Req;
import com.lanrenia.stubserver.Http.Res;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class SdkApi {

    /** The fields each call needs besides appId, time and sign. */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("status", new String[0]);
        REQUIRED.put("upgrade", new String[] {"versionCode", "channelId"});
        REQUIRED.put("tourist", new String[] {"deviceId"});
        REQUIRED.put("login", new String[] {"userName", "password"});
        REQUIRED.put("tokenLogin", new String[] {"userName", "accessToken"});
        REQUIRED.put("register", new String[] {"userName", "password"});
        REQUIRED.put("activate", new String[] {"userId", "accessToken", "userName", "password"});
        REQUIRED.put("sendCode", new String[] {"userName", "email", "type"});
        REQUIRED.put("bindEmail", new String[] {"userId", "accessToken", "email", "code"});
        REQUIRED.put("changePwd", new String[] {"userId", "accessToken", "oldPassword", "newPassword"});
        REQUIRED.put("resetPwd", new String[] {"userName", "email", "code", "newPassword"});
        REQUIRED.put("giftbags", new String[] {"userId"});
        REQUIRED.put("giftbag", new String[] {"userId", "giftbagId", "typeId"});
        REQUIRED.put("receiveGift", new String[] {"userId", "giftbagId", "typeId"});
        REQUIRED.put("help", new String[0]);
        REQUIRED.put("createOrder", new String[] {"userId", "productId"});
        REQUIRED.put("verifyPurchase", new String[] {"orderId", "signedData"});
    }

    private final Store store;
    private final Path dataDir;

    SdkApi(Store store, Path dataDir) {
        this.store = store;
        this.dataDir = dataDir;
    }

    Res handle(Req req) throws Exception {
        String call = req.path.substring("/sdk/".length());
        if ("GET".equals(req.method) && call.equals("terms.html")) {
            // The terms page is read from the local data folder on every request.
            return new Res(200, "text/html; charset=utf-8", Files.readAllBytes(dataDir.resolve("terms.html")));
        }
        if ("GET".equals(req.method) && call.startsWith("files/")) {
            return file(req, call.substring("files/".length()));
        }
        String[] required = REQUIRED.get(call);
        if (!"POST".equals(req.method) || required == null) {
            return Res.notFound();
        }
        String missing = req.missing("appId", "time", "sign");
        missing = missing != null ? missing : req.missing(required);
        if (missing != null) {
            return error(1, "missing field " + missing);
        }
        String appKey = store.sdkAppKey(req.get("appId"));
        if (appKey == null || !sign(req, appKey).equals(req.get("sign"))) {
            return error(3, "bad sign");
        }
        try {
            return ok(answer(call, req));
        } catch (Store.ApiError e) {
            return error(e.code, e.getMessage());
        }
    }

    private Object answer(String call, Req req) throws Exception {
        Map<String, String> f = req.fields;
        switch (call) {
            case "status":
                return status(f.get("appId"));
            case "upgrade":
                return upgrade(req);
            case "tourist":
                return store.tourist(f.get("deviceId")).toJson();
            case "login":
                return store.login(f.get("userName"), f.get("password")).toJson();
            case "tokenLogin":
                return store.tokenLogin(f.get("userName"), f.get("accessToken")).toJson();
            case "register":
                return store.register(f.get("userName"), f.get("password")).toJson();
            case "activate":
                return store.activate(f.get("userId"), f.get("accessToken"), f.get("userName"), f.get("password")).toJson();
            case "sendCode":
                store.sendCode(f.get("userName"), f.get("email"), f.get("type"));
                return new JSONObject();
            case "bindEmail":
                return store.bindEmail(f.get("userId"), f.get("accessToken"), f.get("email"), f.get("code")).toJson();
            case "changePwd":
                store.changePassword(f.get("userId"), f.get("accessToken"), f.get("oldPassword"), f.get("newPassword"));
                return new JSONObject();
            case "resetPwd":
                store.resetPassword(f.get("userName"), f.get("email"), f.get("code"), f.get("newPassword"));
                return new JSONObject();
            case "giftbags":
                return store.giftbags(f.get("userId"));
            case "giftbag":
                return store.giftbag(f.get("userId"), f.get("giftbagId"), f.get("typeId"));
            case "receiveGift":
                return store.receiveGift(f.get("userId"), f.get("giftbagId"), f.get("typeId"));
            case "help":
                return store.data.getJSONObject("help");
            case "createOrder":
                return new JSONObject().put("orderId", store.createOrder(f));
            default: // verifyPurchase
                store.verifyPurchase(f.get("orderId"), f.get("signedData"), f.get("signature"));
                return new JSONObject();
        }
    }

    private JSONObject status(String appId) throws Exception {
        JSONObject app = store.data.getJSONObject("sdkApps").getJSONObject(appId);
        JSONObject out = new JSONObject().put("id", app.getString("id")).put("appid", appId)
                .put("appname", app.getString("appname"));
        for (String k : new String[] {"defaultStatus", "trialStatus", "phoneStatus", "unameStatus", "status"}) {
            out.put(k, app.getInt(k));
        }
        return out;
    }

    private JSONObject upgrade(Req req) throws Exception {
        int versionCode;
        try {
            versionCode = Integer.parseInt(req.get("versionCode"));
        } catch (NumberFormatException e) {
            throw new Store.ApiError(1, "bad versionCode");
        }
        Store.Version v = store.newestVersion(req.get("channelId"));
        if (v == null || v.versionCode <= versionCode) {
            throw new Store.ApiError(26, "already the latest version");
        }
        // fileSize is computed from the bytes held here, so a seeded version with no bytes reports
        // 0 B.
        return new JSONObject().put("versionName", v.versionName).put("versionCode", v.versionCode)
                .put("fileSize", humanSize(v.apk.length)).put("updateTime", v.updateTime)
                .put("upgradeContent", v.upgradeContent).put("forceUpdate", v.forceUpdate)
                .put("downloadUrl", "http://" + req.host + "/sdk/files/" + v.fileName).put("fileName", v.fileName);
    }

    /** A published APK (or a file of stubs/data/files), honouring "Range: bytes=N-". */
    private Res file(Req req, String name) throws IOException {
        // Published APKs come from Store.publishVersion; a seeded version has empty bytes, so only
        // a file of that name under files can answer for it.
        byte[] bytes = store.apk(name);
        Path p = dataDir.resolve("files").resolve(name).normalize();
        if (bytes == null && p.startsWith(dataDir.resolve("files")) && Files.isRegularFile(p)) {
            bytes = Files.readAllBytes(p);
        }
        if (bytes == null) {
            return Res.notFound();
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        String range = req.headers.getFirst("Range");
        Res res;
        // Only the open-ended form bytes=N- is honoured; any other Range value gets the whole file
        // with 200.
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                res = new Res(416, type, new byte[0]);
                res.headers.put("Content-Range", "bytes */" + bytes.length);
                return res;
            }
            res = new Res(206, type, Arrays.copyOfRange(bytes, from, bytes.length));
            res.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        } else {
            res = new Res(200, type, bytes);
        }
        res.headers.put("Accept-Ranges", "bytes");
        return res;
    }

    /** Lowercase MD5 of the values of all fields but sign, ordered by field name, then the app key. */
    static String sign(Req req, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : req.fields.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getValue());
            }
        }
        return Http.md5(sb.append(appKey).toString());
    }

    private static String humanSize(long n) {
        return n < 1024 ? n + " B" : n < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", n / 1024.0)
                : String.format(Locale.US, "%.1f MB", n / (1024.0 * 1024));
    }

    private static Res ok(Object data) throws Exception {
        return Res.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static Res error(int code, String msg) throws Exception {
        return Res.json(new JSONObject().put("code", code).put("msg", msg));
    }
}
