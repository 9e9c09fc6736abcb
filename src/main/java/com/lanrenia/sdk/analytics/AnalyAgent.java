/*
 * Collects device identifiers, saves them in shared preferences and forwards analytics events to
 * one reporter picked by config.type (101 CpsReporter, 102 TgReporter, 103 H5Reporter, 104
 * OceanReporter). The call order matters: init sets the log level and the preferences file name,
 * and start stores the config and callback. start then either sends device info at once or asks
 * for runtime permissions and sends it later from onRequestPermissionsResult. The event methods
 * read the shared config, so they need start to have run. They return without sending anything
 * until reportDeviceInfo has saved a device UUID.
 */
package com.lanrenia.sdk.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenia.sdk.common.AppSignature;
import com.lanrenia.sdk.common.DeviceInfo;
import com.lanrenia.sdk.common.ExtraDeviceInfo;
import com.lanrenia.sdk.common.Logger;
import com.lanrenia.sdk.common.SpUtils;
import com.lanrenia.sdk.config.ServerConfig;
import com.lanrenia.sdk.report.CpsReporter;
import com.lanrenia.sdk.report.H5Reporter;
import com.lanrenia.sdk.report.OceanReporter;
import com.lanrenia.sdk.report.TgReporter;
import com.lanrenia.sdk.util.PermissionUtils;

import java.util.ArrayList;

public class AnalyAgent {

    /**
     * Set by start and invoked with code 0 and an empty message, either after device info is
     * dispatched or when start finds the config incomplete.
     */
    private static AnalyCallback callback;
    /**
     * Shared state read by every report method and by checkPermissions; it stays null until start
     * assigns it.
     */
    private static AnalyConfig config;


    /**
     * Call before start, so the identifiers written by reportDeviceInfo and read by getDeviceUuid
     * go to the preferences file named in initLogger.
     */
    public static void init(Context context) {
        //初始化logger
        initLogger(context);
    }


    /**
     * Flips the global debug flag and sets the log level to match: VERBOSE in debug, INFO
     * otherwise. The server hosts in ServerConfig are fixed when that class loads, so this flag
     * does not switch them.
     */
    public static void setDebugMode(boolean isDebug) {
        ServerConfig.debug = isDebug;
        Logger.setLogLevel(ServerConfig.debug ? Log.VERBOSE : Log.INFO);
    }


    private static void initLogger(Context context) {
        //设置Log Level
        Logger.setLogLevel(ServerConfig.debug ? Log.VERBOSE : Log.INFO);
        Logger.logDebug("AnalyAgent SDK \nversionCode:186\nversionName:1.8.6");
        Logger.logDebug("AnalyAgent Log Level:" + Logger.getLogLevel());
        // Global setting that applies to every later SpUtils read and write, not only to this
        // class.
        SpUtils.prefsName = "YXKJ_CPS_PREFS";
    }


    /**
     * A null config throws at once. A config missing appKey, appSecret or channel still gets a
     * result callback but sends nothing, so every event method stays silent afterwards.
     */
    public static void start(AnalyConfig analyConfig, AnalyCallback analyCallback) {
        if(analyConfig == null){
            throw new NullPointerException("AnalyConfig is null");
        }
        config = analyConfig;
        callback = analyCallback;
        if(isConfigIncomplete()){
            callback.onResult(0, "");
            return;
        }
        // A false result means a permission request is pending; device info is then sent from
        // onRequestPermissionsResult instead of here.
        if (checkPermissions(config)) {
            reportDeviceInfo();
        }
    }

    /**
     * True when any of the three strings is null or empty, since TextUtils.isEmpty covers both
     * cases.
     */
    private static boolean isConfigIncomplete() {
        return TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.appSecret) || TextUtils.isEmpty(config.channel);
    }

    /**
     * Runs from start or after a permission result, so it may run more than once and overwrite the
     * saved identifiers each time.
     */
    private static void reportDeviceInfo() {
        if(isConfigIncomplete()){
            return;
        }

        String deviceUuid = DeviceInfo.generateUuid(config.context);
        String imei = DeviceInfo.getImei(config.context);
        String mac = DeviceInfo.getMacAddress(config.context);
        String androidId = DeviceInfo.getAndroidId(config.context);
        // The values are saved before dispatch, so the event methods can find the UUID through
        // getDeviceUuid even while the device report is still in flight.
        SpUtils.putString(config.context, "YXKJ_DEVICE_UUID", deviceUuid);
        SpUtils.putString(config.context, "YXKJ_DEVICE_IMEI", imei);
        SpUtils.putString(config.context, "YXKJ_DEVICE_MAC", mac);
        SpUtils.putString(config.context, "YXKJ_DEVICE_ANDROIDID", androidId);
        // A type outside 101–104 sends nothing here, but the callback below still fires. Type 102
        // sends two requests: the identifiers, then a detail record with phone model and system
        // version.
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportDeviceInfo(config, deviceUuid, imei, mac, androidId);
                break;
            case 102:
                TgReporter.getInstance().reportDeviceInfo(config.appKey, config.appSecret, deviceUuid, config.channel, imei, mac, androidId);
                TgReporter.getInstance().reportDetail(config.appKey, config.appSecret, deviceUuid, config.channel, ExtraDeviceInfo.getPhoneModel(config.context), ExtraDeviceInfo.getSystemVersion(config.context));
                break;
            case 103:
                H5Reporter.getInstance().reportDeviceInfo(config.appKey, config.appSecret, deviceUuid, config.channel, imei, mac, androidId);
                break;
            case 104:
                OceanReporter.getInstance().reportDeviceInfo(config,deviceUuid, imei, mac, androidId);
                break;
        }
        callback.onResult(0, "");
    }

    /**
     * 登录开始事件上报
     */
    public static void reportLoginStart(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        // An empty UUID means reportDeviceInfo has not run yet, for example while a permission
        // request is pending; the same guard opens every event method below.
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                // For type 101 the same reportStart call is used for both login start and register
                // start.
                CpsReporter.getInstance().reportStart(config, deviceUuid, gameId, platformId);
                break;
            case 104:
                // The phase string "1" marks a start; reportLoginEnd sends "2" to the same Ocean
                // method. Only the login events also pass the device country.
                OceanReporter.getInstance().reportLogin(config, deviceUuid, gameId, platformId, "1",config.country);
                break;
        }
    }

    /**
     * 登录结束事件上报
     */
    public static void reportLoginEnd(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 104:
                OceanReporter.getInstance().reportLogin(config, deviceUuid, gameId, platformId, "2",config.country);
                break;
        }
    }

    /**
     * 注册开始事件上报
     */
    public static void reportRegisterStart(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportStart(config, deviceUuid, gameId, platformId);
                break;
            case 104:
                // Register uses the same "1"/"2" phase convention as login, without the country.
                OceanReporter.getInstance().reportRegister(config, deviceUuid, gameId, platformId, "1");
                break;
        }
    }

    /**
     * 注册结束事件上报
     */
    public static void reportRegisterEnd(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 104:
                OceanReporter.getInstance().reportRegister(config, deviceUuid, gameId, platformId, "2");
                break;
        }
    }

    /**
     * 支付开始事件上报
     */
    public static void reportPayStart(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportPayStart(config, deviceUuid, gameId, platformId);
                break;
            case 102:
                // For type 102, pay start reuses reportDetail, putting gameId and platformId in
                // the two slots where reportDeviceInfo passes phone model and system version.
                TgReporter.getInstance().reportDetail(config.appKey, config.appSecret, deviceUuid, config.channel, gameId, platformId);
                break;
            case 104:
                // reportTypedEvent is shared by several events and told apart by its last string:
                // "1" pay start, "2" order end, "google" and "facebook" for the login kinds.
                OceanReporter.getInstance().reportTypedEvent(config, deviceUuid, gameId, platformId,"1");
                break;
        }
    }


    /**
     * 支付订单生成事件上报
     */
    public static void reportOrderCreate(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportOrderCreate(config, deviceUuid, gameId, platformId);
                break;
            case 104:
                OceanReporter.getInstance().reportOrderCreate(config, deviceUuid, gameId, platformId);
                break;
        }
    }

    /**
     * 支付结束事件上报
     */
    public static void reportOrderEnd(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 104:
                OceanReporter.getInstance().reportTypedEvent(config, deviceUuid, gameId, platformId, "2");
                break;
        }
    }

    /**
     * Google登录成功
     */
    public static void reportGoogleLogin(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 104:
                OceanReporter.getInstance().reportTypedEvent(config, deviceUuid, gameId, platformId, "google");
                break;
        }
    }

    /**
     * Facebook登录成功
     */
    public static void reportFacebookLogin(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 104:
                OceanReporter.getInstance().reportTypedEvent(config, deviceUuid, gameId, platformId,"facebook");
                break;
        }
    }

    /**
     * 支付订单付款成功事件上报
     */
    public static void reportPurchase(String gameId, String platformId) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportPurchase(config, deviceUuid, gameId, platformId);
                break;
            case 102:
                TgReporter.getInstance().reportPurchase(config.appKey, config.appSecret, deviceUuid, config.channel, gameId, platformId);
                break;
            case 104:
                OceanReporter.getInstance().reportPurchase(config, deviceUuid, gameId, platformId);
                break;
        }
    }

    /**
     * 游戏内事件入口
     */
    public static void reportEventDetail(String gameId, String event, String platformUid, String gender, String age, String label, String remark) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                // Types 101 and 102 pass on only event, platformUid and age; gender, label and
                // remark reach only the type 104 reporter.
                CpsReporter.getInstance().reportEvent(config, deviceUuid, gameId, event,platformUid, age);
                break;
            case 102:
                TgReporter.getInstance().reportEvent(config.appKey, config.appSecret, deviceUuid, config.channel, gameId, event, platformUid, age);
                break;
            case 104:
                OceanReporter.getInstance().reportEventDetail(config,deviceUuid,gameId,event,platformUid,gender,age,label,remark);
                break;
        }
    }

    /**
     * Requires a saved UUID like the other events but does not pass it on. Label and remark go to
     * all three reporters, and age only to type 104.
     */
    public static void reportEventWithAmount(String gameId, String event, String platformUid, String age, String label, String remark) {
        if(isConfigIncomplete()){
            return;
        }
        if(TextUtils.isEmpty(getDeviceUuid(config.context)))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportEventWithAmount(config, gameId, event,platformUid,label,remark);
                break;
            case 102:
                TgReporter.getInstance().reportEventWithAmount(config.appKey, config.appSecret, gameId, event, platformUid, label, remark);
                break;
            case 104:
                OceanReporter.getInstance().reportEventWithAmount(config,gameId,event,platformUid,age,label,remark);
                break;
        }
    }

    /**
     * 待游戏角色等级达到一定等级上报
     */
    public static void reportStatus(int days, String roleLv) {
        if(isConfigIncomplete()){
            return;
        }
        String deviceUuid = getDeviceUuid(config.context);
        if(TextUtils.isEmpty(deviceUuid))return;
        switch (config.type) {
            case 101:
                CpsReporter.getInstance().reportStatus(config, deviceUuid, days, roleLv);
                break;
            case 104:
                OceanReporter.getInstance().reportStatus(config, deviceUuid, days, roleLv);
                break;
        }
    }

    // AnalyticsManager events: gameId = config.appKey, platform id = userId.
    public static void onAccountLogin(String userId, String userName) {
        reportLoginEnd(config.appKey, userId);
    }

    public static void onMailLogin(String userId, String userName) {
        reportLoginEnd(config.appKey, userId);
    }

    public static void onVisitorLogin(String userId, String userName) {
        reportLoginEnd(config.appKey, userId);
    }

    public static void onGoogleLogin(String userId, String userName) {
        // Only type 104 reports this event; for the other types it is dropped.
        reportGoogleLogin(config.appKey, userId);
    }

    public static void onFacebookLogin(String userId, String userName) {
        reportFacebookLogin(config.appKey, userId);
    }

    public static void onAccountRegister(String userId, String userName) {
        reportRegisterEnd(config.appKey, userId);
    }

    public static void onMailRegister(String userId, String userName) {
        reportRegisterEnd(config.appKey, userId);
    }

    public static void onAccountActive(String userId, String userName) {
        // The event name is fixed per method, userName goes in the remark slot, and gender, age
        // and label are sent empty.
        reportEventDetail(config.appKey, "accountActive", userId, "", "", "", userName);
    }

    public static void onMailActive(String userId, String userName) {
        reportEventDetail(config.appKey, "mailActive", userId, "", "", "", userName);
    }

    public static void onPaySuccess(String userId, String userName, String orderId, String productId, String amount, String currency, String roleId) {
        // Only appKey and userId reach reportPurchase; the order id, product, amount, currency and
        // role id are not forwarded.
        reportPurchase(config.appKey, userId);
    }

    public static void onGameRole(String userId, String userName, String sid, String roleId, String roleName, String level) {
        // The server, role id and role name are packed into remark, and level goes in as label.
        // For example, sid "s1", roleId "42" and roleName "Ann" give the remark "s1,42,Ann".
        reportEventDetail(config.appKey, "gameRole", userId, "", "", level, sid + "," + roleId + "," + roleName);
    }

    public static void reportSdkData(String actionType, String remark) {
        // actionType becomes the event name, and the platform user id is sent empty.
        reportEventDetail(config.appKey, actionType, "", "", "", "", remark);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Below API 23 there are no runtime permissions, so the method reports them as held. Otherwise
     * it returns true only when nothing is missing. Type 104 skips READ_PHONE_STATE. For example,
     * type 101 with phone state granted and both location permissions denied requests those two
     * and returns false.
     */
    private static boolean checkPermissions(AnalyConfig analyConfig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] PERMISSION_ALL;
        if(config.type == 104){
            PERMISSION_ALL = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }else{
            PERMISSION_ALL = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        ArrayList<String> permissions = new ArrayList<>();

        // The public constructor sets only fragment, so this fragment branch runs unless a caller
        // assigns activity afterwards.
        if(analyConfig.activity == null){
            for (String item : PERMISSION_ALL) {
                if (analyConfig.fragment.getContext().checkSelfPermission(item) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    if (analyConfig.fragment.shouldShowRequestPermissionRationale(item)) {
                        Logger.logWarn("please grant the permission used for analysis");
                        Logger.logWarn("请授予权限，否则无法进行统计分析！");
                    }
                    permissions.add(item);
                }
            }
            int size = permissions.size();
            if(size == 0){
                return true;
            }
            // The grant result reaches the host fragment, which has to forward it to
            // AnalyAgent.onRequestPermissionsResult for device info to be sent.
            analyConfig.fragment.requestPermissions(permissions.toArray(new String[size]),
                    config.requestCode);

            return false;
        }else{
            for (String item : PERMISSION_ALL) {
                if (analyConfig.activity.checkSelfPermission(item) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    if (analyConfig.activity.shouldShowRequestPermissionRationale(item)) {
                        Logger.logWarn("please grant the permission used for analysis");
                        Logger.logWarn("请授予权限，否则无法进行统计分析！");
                    }
                    permissions.add(item);
                }
            }
            int size = permissions.size();
            if(size == 0){
                return true;
            }
            analyConfig.activity.requestPermissions(permissions.toArray(new String[size]),
                    config.requestCode);

            return false;
        }
    }

    /**
     * Results for other request codes are ignored. For ours, device info is sent whether or not
     * the user granted the permissions, and this also triggers start's callback.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == config.requestCode) {
            if (PermissionUtils.isGranted(grantResults)) {
                Logger.logInfo("成功获取权限");
            } else {
                Logger.logWarn("please grant the permission used for analysis");
                Logger.logWarn("请授予权限，否则无法进行统计分析！");
            }
            reportDeviceInfo();
        }

    }

    public static String getAppSignature(Context context) {
        // The second argument is the fixed string from ServerConfig.getUnknownValue.
        return AppSignature.getSignatureFor(context, ServerConfig.getUnknownValue());
    }

    public static String getDeviceUuid(Context context) {
        // Returns an empty string when nothing has been saved yet, and the event methods treat
        // that as "not yet reported".
        return SpUtils.getString(context, "YXKJ_DEVICE_UUID", "");
    }

    /**
     * Settings passed to start. activity stays null unless a caller sets it, because the only
     * public constructor takes a Fragment.
     */
    public static class AnalyConfig {
        public Context context;
        public Fragment fragment;
        public Activity activity;
        public String appKey = null;
        public String appSecret = null;
        public String channel = null;
        public int type = 101;
        public String country = null;
        /**
         * Private but read directly by AnalyAgent, which a nested class allows; it is matched
         * against the incoming code in onRequestPermissionsResult.
         */
        private int requestCode;
        public boolean logEnabled = true;

        private AnalyConfig() {
        }

        /**
         * The fragment must already be attached, because its context is read here and dereferenced
         * for the locale.
         */
        public AnalyConfig(Fragment fragment, String appKey, String appSecret, String channel, int type, int requestCode, boolean logEnabled) {
            this.context = fragment.getContext();
            this.fragment = fragment;
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.channel = channel;
            this.type = type;
            this.logEnabled = logEnabled;
            // The country code comes from the current locale, e.g. "US" for en_US.
            country = context.getResources().getConfiguration().locale.getCountry();
            if(TextUtils.isEmpty(channel)){
                // An empty channel is replaced with the app signature, so isConfigIncomplete then
                // fails only on a missing key or secret.
                this.channel = getAppSignature(context);
            }
            this.requestCode = requestCode;
        }
    }
}
