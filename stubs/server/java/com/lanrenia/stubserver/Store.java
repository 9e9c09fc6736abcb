/*
 * Part of the small working replacement for the servers the app talks to (the SDK's server, the game's
 * servers, the statistics servers), which can't be had here: the state they share, kept in memory and
 * seeded from stubs/data/server.json (accounts, e-mail codes, orders, gift bag codes, versions, reports).
 */
package com.lanrenia.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** An answer other than success: the SDK server's error code and message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        String userId;
        String userName;
        String salt;
        String passwordHash;
        String accessToken;
        String email = "";
        boolean tourist;

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("userId", userId).put("userName", userName)
                    .put("accessToken", accessToken).put("tourist", tourist).put("email", email);
        }
    }

    static final class Version {
        int versionCode;
        String versionName;
        String updateTime;
        String upgradeContent;
        boolean forceUpdate;
        String fileName;
        byte[] apk;
    }

    private final SecureRandom random = new SecureRandom();
    private final Path outbox;
    final JSONObject data;

    private final Map<String, Account> accounts = new LinkedHashMap<>();      // userId -> account
    private final Map<String, String> idByName = new HashMap<>();
    private final Map<String, String> touristByDevice = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();             // email + " " + type -> {userId, code}
    private final Map<String, String> lastCode = new HashMap<>();            // email -> last code sent
    private final Map<String, Version> versions = new HashMap<>();           // channel -> newest
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, String> cards = new HashMap<>();               // userId + "/" + giftbagId -> card code
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> enterZones = new ArrayList<>();
    private int nextUserId = 100001;
    private int nextOrder = 1;

    /**
     * All state lives in memory and starts over with each Store; server.json only seeds accounts
     * and versions, and its other parts are read when a call needs them.
     */
    Store(Path dataDir, Path outbox) throws IOException, JSONException {
        this.outbox = outbox;
        data = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("server.json")), StandardCharsets.UTF_8));
        JSONArray seeded = data.getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject o = seeded.getJSONObject(i);
            Account a = newAccount(o.getString("userName"), false);
            // Seeded accounts keep the salt and hash given in server.json, and their access token
            // stays null until a login sets one.
            a.salt = o.getString("salt");
            a.passwordHash = o.getString("passwordHash");
            a.email = o.optString("email");
        }
        JSONArray vs = data.getJSONArray("sdkVersions");
        for (int i = 0; i < vs.length(); i++) {
            JSONObject o = vs.getJSONObject(i);
            Version v = new Version();
            v.versionCode = o.getInt("versionCode");
            v.versionName = o.getString("versionName");
            v.updateTime = o.getString("updateTime");
            v.upgradeContent = o.getString("upgradeContent");
            v.forceUpdate = o.getBoolean("forceUpdate");
            v.fileName = "qsqq-" + v.versionCode + ".apk";
            // Seeded versions carry no APK bytes, so apk() never returns them.
            v.apk = new byte[0];
            versions.put(o.getString("channel"), v);
        }
    }

    // ---- keys of the apps this server knows

    String sdkAppKey(String appId) {
        JSONObject app = data.optJSONObject("sdkApps").optJSONObject(appId);
        return app == null ? null : app.optString("appKey");
    }

    JSONObject gameApp(String appId) {
        return appId == null ? null : data.optJSONObject("gameApps").optJSONObject(appId);
    }

    // ---- accounts

    synchronized Account tourist(String deviceId) {
        Account a = accounts.get(touristByDevice.get(deviceId));
        if (a == null || !a.tourist) {
            a = newAccount(null, true);
            touristByDevice.put(deviceId, a.userId);
        }
        a.accessToken = newToken();
        return a;
    }

    synchronized Account login(String userName, String password) {
        Account a = accounts.get(idByName.get(userName));
        if (a == null || a.passwordHash == null || !a.passwordHash.equals(hash(a.salt, password))) {
            throw new ApiError(10, "wrong name or password");
        }
        a.accessToken = newToken();
        return a;
    }

    synchronized Account tokenLogin(String userName, String accessToken) {
        Account a = accounts.get(idByName.get(userName));
        if (a == null || !accessToken.equals(a.accessToken)) {
            throw new ApiError(12, "invalid token");
        }
        a.accessToken = newToken();
        return a;
    }

    synchronized Account register(String userName, String password) {
        if (idByName.containsKey(userName)) {
            throw new ApiError(11, "name taken");
        }
        Account a = newAccount(userName, false);
        setPassword(a, password);
        a.accessToken = newToken();
        return a;
    }

    synchronized Account activate(String userId, String accessToken, String userName, String password) {
        Account a = authed(userId, accessToken);
        String owner = idByName.get(userName);
        if (owner != null && !owner.equals(userId)) {
            throw new ApiError(11, "name taken");
        }
        idByName.remove(a.userName);
        a.userName = userName;
        idByName.put(userName, userId);
        setPassword(a, password);
        a.tourist = false;
        return a;
    }

    /** The account whose userId and current access token these are (code 12 otherwise). */
    synchronized Account authed(String userId, String accessToken) {
        Account a = accounts.get(userId);
        if (a == null || accessToken == null || !accessToken.equals(a.accessToken)) {
            throw new ApiError(12, "invalid token");
        }
        return a;
    }

    synchronized void changePassword(String userId, String accessToken, String oldPassword, String newPassword) {
        Account a = authed(userId, accessToken);
        if (a.passwordHash == null || !a.passwordHash.equals(hash(a.salt, oldPassword))) {
            throw new ApiError(10, "wrong password");
        }
        setPassword(a, newPassword);
    }

    // ---- e-mail codes

    synchronized void sendCode(String userName, String email, String type) throws IOException {
        Account a = accounts.get(idByName.get(userName));
        if (a == null) {
            throw new ApiError(10, "unknown user name");
        }
        if (!"bind".equals(type) && !"reset".equals(type)) {
            throw new ApiError(1, "unknown type " + type);
        }
        if ("reset".equals(type) && !email.equals(a.email)) {
            throw new ApiError(14, "e-mail not bound to this account");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + " " + type, new String[] {a.userId, code});
        lastCode.put(email, code);
        if (outbox.getParent() != null) {
            Files.createDirectories(outbox.getParent());
        }
        Files.write(outbox, ("to=" + email + " type=" + type + " code=" + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    synchronized String lastCodeFor(String email) {
        return lastCode.get(email);
    }

    /** Uses up the code sent to email for type and this account (code 13 when it is not that one). */
    private void takeCode(Account a, String email, String type, String code) {
        String[] sent = codes.get(email + " " + type);
        if (sent == null || !sent[0].equals(a.userId) || !sent[1].equals(code)) {
            throw new ApiError(13, "wrong code");
        }
        codes.remove(email + " " + type);
    }

    synchronized Account bindEmail(String userId, String accessToken, String email, String code) {
        Account a = authed(userId, accessToken);
        takeCode(a, email, "bind", code);
        a.email = email;
        return a;
    }

    synchronized void resetPassword(String userName, String email, String code, String newPassword) {
        Account a = accounts.get(idByName.get(userName));
        if (a == null) {
            throw new ApiError(10, "unknown user name");
        }
        if (!email.equals(a.email)) {
            throw new ApiError(14, "e-mail not bound to this account");
        }
        takeCode(a, email, "reset", code);
        setPassword(a, newPassword);
    }

    // ---- versions

    synchronized Version newestVersion(String channel) {
        Version v = versions.get(channel);
        return v != null ? v : versions.get("*");
    }

    /**
     * Replaces the channel's newest version whatever its code, so publishing a lower code can make
     * upgrade stop offering a newer one.
     */
    synchronized void publishVersion(String channel, int versionCode, String versionName, byte[] apk) {
        Version v = new Version();
        v.versionCode = versionCode;
        v.versionName = versionName;
        v.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        v.upgradeContent = "Version " + versionName + " (" + versionCode + ")";
        v.fileName = "qsqq-" + versionCode + ".apk";
        v.apk = apk.clone();
        versions.put(channel, v);
    }

    /** The bytes of a published APK by file name, or null. */
    synchronized byte[] apk(String fileName) {
        for (Version v : versions.values()) {
            if (v.fileName.equals(fileName) && v.apk.length > 0) {
                return v.apk;
            }
        }
        return null;
    }

    // ---- gift bags

    synchronized JSONArray giftbags(String userId) throws JSONException {
        user(userId);
        JSONArray bags = data.getJSONArray("giftbags");
        JSONArray out = new JSONArray();
        for (int i = 0; i < bags.length(); i++) {
            out.put(bagFor(userId, bags.getJSONObject(i)));
        }
        return out;
    }

    synchronized JSONObject giftbag(String userId, String giftbagId, String typeId) throws JSONException {
        user(userId);
        return bagFor(userId, findBag(giftbagId, typeId));
    }

    synchronized JSONObject receiveGift(String userId, String giftbagId, String typeId) throws JSONException {
        user(userId);
        JSONObject bag = findBag(giftbagId, typeId);
        // Each user gets one random 12-character card code per bag id, made on the first receive
        // and returned unchanged after that; bags have no stock limit here.
        cards.computeIfAbsent(userId + "/" + giftbagId, k -> randomCode(12));
        return bagFor(userId, bag);
    }

    private JSONObject findBag(String giftbagId, String typeId) throws JSONException {
        JSONArray bags = data.getJSONArray("giftbags");
        for (int i = 0; i < bags.length(); i++) {
            JSONObject b = bags.getJSONObject(i);
            if (b.getString("id").equals(giftbagId) && b.getString("typeId").equals(typeId)) {
                return b;
            }
        }
        throw new ApiError(30, "gift bag not found");
    }

    private JSONObject bagFor(String userId, JSONObject bag) throws JSONException {
        String card = cards.get(userId + "/" + bag.getString("id"));
        return new JSONObject(bag.toString()).put("cardCode", card == null ? "" : card).put("opened", card != null);
    }

    // ---- orders

    synchronized String createOrder(Map<String, String> fields) {
        user(fields.get("userId"));
        // Order ids are the current time to the second plus a counter that only grows; for
        // example, the third order since start gets the suffix 0003.
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format("%04d", nextOrder++);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        for (String k : new String[] {"userId", "productId", "productName", "amount", "currency", "cpOrderId",
                "serverId", "roleId", "extraData"}) {
            order.put(k, fields.get(k) == null ? "" : fields.get(k));
        }
        order.put("verified", "false");
        orders.put(orderId, order);
        return orderId;
    }

    synchronized void verifyPurchase(String orderId, String signedData, String signature) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            throw new ApiError(20, "unknown order");
        }
        if ("true".equals(order.get("verified"))) {
            throw new ApiError(21, "order already verified");
        }
        String json;
        JSONObject purchase;
        try {
            json = URLDecoder.decode(signedData, StandardCharsets.UTF_8);
            purchase = new JSONObject(json);
        } catch (JSONException | IllegalArgumentException e) {
            throw new ApiError(22, "purchase data unreadable");
        }
        // The billing stand-in signs the purchase data with the base64 SHA-1 of its bytes.
        if (!Base64.getEncoder().encodeToString(Http.digest("SHA-1", json)).equals(signature)) {
            throw new ApiError(23, "purchase signature does not match");
        }
        if (!orderId.equals(purchase.optString("developerPayload"))
                || !order.get("productId").equals(purchase.optString("productId"))) {
            throw new ApiError(22, "purchase data does not match the order");
        }
        if (purchase.optInt("purchaseState", -1) != 0) {
            throw new ApiError(24, "purchase not paid");
        }
        order.put("verified", "true");
        order.put("purchase", purchase.toString());
        order.put("signature", signature);
    }

    synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            out.add(Collections.unmodifiableMap(new LinkedHashMap<>(o)));
        }
        return Collections.unmodifiableList(out);
    }

    // ---- records

    synchronized void addReport(Map<String, String> report) {
        reports.add(Collections.unmodifiableMap(new LinkedHashMap<>(report)));
    }

    synchronized void addEnterZone(Map<String, String> entry) {
        enterZones.add(Collections.unmodifiableMap(new LinkedHashMap<>(entry)));
    }

    synchronized List<Map<String, String>> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    synchronized List<Map<String, String>> enterZones() {
        return Collections.unmodifiableList(new ArrayList<>(enterZones));
    }

    // ---- helpers

    private Account user(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            throw new ApiError(12, "not logged in");
        }
        return a;
    }

    private Account newAccount(String userName, boolean tourist) {
        Account a = new Account();
        // User ids count up from 100001 for each Store, with seeded accounts taking the first
        // ones.
        a.userId = String.valueOf(nextUserId++);
        a.userName = userName != null ? userName : "guest" + a.userId;
        a.tourist = tourist;
        accounts.put(a.userId, a);
        idByName.put(a.userName, a.userId);
        return a;
    }

    private void setPassword(Account a, String password) {
        a.salt = randomCode(16);
        a.passwordHash = hash(a.salt, password);
    }

    static String hash(String salt, String password) {
        return Http.sha256(salt + password);
    }

    /**
     * Each login, tourist or registration call replaces the account's token, so a token handed out
     * earlier then fails with code 12.
     */
    private String newToken() {
        return Http.md5(randomCode(32));
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
