/*
 * A small working replacement for the game's servers, which can't be had here: the login check
 * (login.game-portal.example/{appId}/loginApi.php, against the SDK accounts of Store) and the game sdk
 * server (sdk.game-portal.example: /buildSDK/versionupdate, /buildSDK/defaultsid, /api/getSDKParams.php and
 * /files/main.obb, a zip built at start from the files under stubs/data/obb/).
 */
package com.lanrenia.stubserver;

import com.lanrenia.stubserver.Http.Req;
import com.lanrenia.stubserver.Http.Res;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the game's login host and SDK host for the stub HTTP server. It dispatches by host, then
 * by path. Each endpoint first checks its required fields, then finds the app in Store, then
 * compares a signature built with that app's data, and only then replies with JSON. Failures still
 * go out as HTTP 200 JSON with code 1 (missing or bad input), 3 (unknown app or bad sign) or 12
 * (invalid token). The OBB zip is built once in the constructor and served from memory.
 */
final class GameApi {

    static final String LOGIN_HOST = "login.game-portal.example";
    static final String SDK_HOST = "sdk.game-portal.example";

    private final Store store;
    private final byte[] obb;
    /**
     * Volatile because setObbAvailable is called from the test's thread while the server pool
     * threads read it in handle.
     */
    private volatile boolean obbAvailable = true;

    GameApi(Store store, Path dataDir) throws IOException {
        this.store = store;
        // The zip is built only here, so files changed under obb afterwards are not served until a
        // new GameApi is made; a missing obb folder makes Files.walk throw and construction fail.
        this.obb = zip(dataDir.resolve("obb"));
    }

    void setObbAvailable(boolean available) {
        obbAvailable = available;
    }

    Res handle(Req req) throws Exception {
        if (req.host.equals(LOGIN_HOST)) {
            String appId = req.get("appId");
            // The login path must carry the request's own appId: appId=42 accepts only
            // /42/loginApi.php, and any other path on this host is 404.
            return ("/" + appId + "/loginApi.php").equals(req.path) ? login(req) : Res.notFound();
        }
        // Requests from any non-login host land here and are matched by path alone; the host is
        // not checked again.
        switch (req.path) {
            case "/buildSDK/versionupdate":
                return versionUpdate(req);
            case "/buildSDK/defaultsid":
                return enterZone(req);
            case "/api/getSDKParams.php":
                return sdkParams(req);
            case "/files/main.obb":
                if (!obbAvailable) {
                    return Res.notFound();
                }
                // Streamed as a file server streams a large file: chunked, without a length.
                Res file = new Res(200, "application/octet-stream", obb);
                // With chunked set, StubServers passes length 0 to sendResponseHeaders instead of
                // the body length.
                file.chunked = true;
                return file;
            default:
                return Res.notFound();
        }
    }

    /** sign = md5(appId + opId + uid + token + time + appKey), lowercase; token must be uid's SDK token. */
    private Res login(Req req) throws Exception {
        String missing = req.missing("appId", "opId", "sdkId", "uid", "token", "time", "sign");
        if (missing != null) {
            return error(1, "missing field " + missing);
        }
        JSONObject app = store.gameApp(req.get("appId"));
        // The comparison is case-sensitive and md5 yields lowercase hex, so an uppercase sign is
        // refused; an unknown appId also reports bad sign.
        if (app == null || !Http.md5(req.get("appId") + req.get("opId") + req.get("uid") + req.get("token")
                + req.get("time") + app.getString("appKey")).equals(req.get("sign"))) {
            return error(3, "bad sign");
        }
        Store.Account a;
        try {
            // Any Store.ApiError from authed is reported as code 12, whatever its own reason.
            a = store.authed(req.get("uid"), req.get("token"));
        } catch (Store.ApiError e) {
            return error(12, "invalid token");
        }
        // sessionKey mixes in System.nanoTime, so it differs on each login and is not kept
        // anywhere here.
        return Res.json(new JSONObject().put("code", 0).put("uid", a.userId).put("userName", a.userName)
                .put("sessionKey", Http.md5(a.userId + a.accessToken + System.nanoTime())));
    }

    private Res versionUpdate(Req req) throws Exception {
        String missing = req.missing("appId", "appVersion", "opId", "resVersion", "key");
        if (missing != null) {
            return error(1, "missing field " + missing);
        }
        JSONObject app = store.gameApp(req.get("appId"));
        // packageVersion is not among the required fields; when absent, StringBuilder.append adds
        // the text "null" to the key input.
        if (app == null || !key(app, req.get("appId"), req.get("appVersion"), req.get("opId"),
                req.get("packageVersion"), req.get("resVersion")).equals(req.get("key"))) {
            return error(3, "bad sign");
        }
        int appVersion = app.getInt("appVersion");
        int resVersion = app.getInt("resVersion");
        boolean needUpdate;
        try {
            // Either number being older asks for an update: client 3/5 against server 3/6 gives
            // true, while 3/6 or newer gives false; non-numeric versions give code 1.
            needUpdate = Integer.parseInt(req.get("appVersion")) < appVersion
                    || Integer.parseInt(req.get("resVersion")) < resVersion;
        } catch (NumberFormatException e) {
            return error(1, "bad version");
        }
        // updateUrl reuses the request's host, so the client is sent back to the same host it
        // reached.
        return Res.json(new JSONObject().put("code", 0).put("appVersion", appVersion).put("resVersion", resVersion)
                .put("needUpdate", needUpdate).put("updateUrl", "http://" + req.host + "/files/main.obb")
                .put("sdkParams", new JSONObject().put("luaDoString", app.optString("luaDoString"))));
    }

    private Res enterZone(Req req) throws Exception {
        String missing = req.missing("appId", "uid", "opId", "server_id", "key");
        if (missing != null) {
            return error(1, "missing field " + missing);
        }
        JSONObject app = store.gameApp(req.get("appId"));
        // The key order is appId, opId, server_id, uid, which differs from the order the fields
        // are checked in.
        if (app == null || !key(app, req.get("appId"), req.get("opId"), req.get("server_id"), req.get("uid"))
                .equals(req.get("key"))) {
            return error(3, "bad sign");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        for (String k : new String[] {"appId", "opId", "server_id", "uid"}) {
            entry.put(k, req.get(k));
        }
        store.addEnterZone(entry);
        return Res.json(new JSONObject().put("code", 0).put("msg", "ok"));
    }

    /** GET appid, opid, sdkid, sign = MD5(appid + opid + sdkid) uppercase, type, ask (the parameter wanted). */
    private Res sdkParams(Req req) throws Exception {
        String missing = req.missing("appid", "opid", "sdkid", "sign", "ask");
        if (missing != null) {
            return error(1, "missing field " + missing);
        }
        JSONObject app = store.gameApp(req.get("appid"));
        String base = req.get("appid") + req.get("opid") + req.get("sdkid");
        // Unlike the other endpoints, this one uses lowercase field names, requires opid and sdkid
        // to equal the app record, and signs with uppercase MD5 and no appKey.
        if (app == null || !app.getString("opId").equals(req.get("opid")) || !app.getString("sdkId").equals(req.get("sdkid"))
                || !Http.md5(base).toUpperCase().equals(req.get("sign"))) {
            return error(3, "bad sign");
        }
        // obbDownloadUrl is the only parameter answered; any other ask gives code 1.
        if (!req.get("ask").equals("obbDownloadUrl")) {
            return error(1, "unknown parameter " + req.get("ask"));
        }
        return Res.json(new JSONObject().put("obbDownloadUrl", "http://" + req.host + "/files/main.obb"));
    }

    /** UserService's key: md5(md5(args concatenated).lower + appKey).lower. */
    private static String key(JSONObject app, String... args) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String s : args) {
            sb.append(s);
        }
        // The inner digest is lowercase hex before appKey is appended, and the outer digest is
        // lowercase too.
        return Http.md5(Http.md5(sb.toString()) + app.getString("appKey"));
    }

    private static Res error(int code, String msg) throws Exception {
        return Res.json(new JSONObject().put("code", code).put("msg", msg));
    }

    /** The files under dir as a zip of file entries only, without folder entries, as many archivers write it. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorting fixes the entry order, so the zip bytes stay the same for the same files.
            paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : paths) {
                // Backslashes from Windows paths become '/' so that entry names use zip
                // separators.
                zip.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
