/*
 * Sends SDK lifecycle and game events to Facebook app events, Adjust, AppsFlyer and the in-house
 * AnalyAgent through one lazily created singleton. init must run first: it stores the application
 * context, starts Facebook, configures Adjust and starts AppsFlyer tracking, while onResume and
 * onPause pass lifecycle changes to AnalyAgent and Adjust. Each track method starts its own
 * thread, which reports to AnalyAgent, sends an Adjust event whose token getEventToken finds by
 * name in adjust_event.json, and then sends an AppsFlyer event with the same name. The background
 * threads read appContext, which every lifecycle or context call overwrites. Static fields collect
 * the first install conversion report from AppsFlyer.
 */
package com.lanrenia.sdk.analytics2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.util.FileUtils;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.analytics.AnalyAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计管理
 */
public class AnalyticsManager {

    /**
     * Volatile so that, under double-checked locking, another thread never sees a reference to a
     * half-built instance.
     */
    private static volatile AnalyticsManager instance;

    /**
     * Maps event names to Adjust event tokens. It stays null until the first getEventToken call
     * fills it, and is never reloaded after that.
     */
    private Map<String, String> eventTokens;
    /**
     * Holds the application context, not an activity, so the singleton can keep it for its whole
     * life. Track threads pass it to getEventToken and to AppsFlyer when they run.
     */
    private Context appContext;
    /**
     * Text built by recordInstallConversion, one "label: value" line per conversion field.
     */
    public static String installInfoLog = "";
    /**
     * Works as a once-only flag: recordInstallConversion appends only while this is 0 and then
     * raises it to 1.
     */
    public static int installInfoRecorded = 0;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static AnalyticsManager getInstance(){
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    private AnalyticsManager() {
    }

    /**
     * Sets up Adjust in the production environment with verbose logging. Its callbacks only log
     * success and failure for events and sessions. The attribution callback does nothing.
     */
    public void initAdjust(Context context, String appToken) {
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
        config.setLogLevel(LogLevel.VERBOSE);

        // Tells Adjust to hold back its first session and events for 3 seconds after start.
        config.setDelayStart(3.0);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Logger.debug(eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Logger.error(eventFailureResponseData.toString());
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Logger.debug(sessionSuccessResponseData.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Logger.error(sessionFailureResponseData.toString());
            }
        });
        // Returning false tells Adjust not to open a deferred deep link on its own.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                return false;
            }
        });

        // The config is handed over here, so every setter above must run before this call to take
        // effect.
        Adjust.onCreate(config);

        // The Google advertising id is read asynchronously and only logged when the callback
        // arrives. The Amazon and Adjust ids below are logged with whatever value they have at
        // this moment.
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                Logger.info("googleAdId:" + googleAdId);
            }
        });
        Logger.info("amazonAdId:" + Adjust.getAmazonAdId(context));
        Logger.info("adjustAdId:" + Adjust.getAdid());

    }

    /**
     * Synchronized because several track threads may call it at once, and the first call fills the
     * shared map. For example, if the file holds [{"name":"paySuccess","token":"T1"}], then a
     * lookup of "paySuccess" returns "T1" and any other name returns null. If reading or parsing
     * fails, the stack trace is printed and the map keeps the entries read so far. Because the map
     * is then non-null, the file is not read again.
     */
    public synchronized String getEventToken(Context context, final String name) {
        if (eventTokens == null) {
            eventTokens = new HashMap<String, String>();
            String config = FileUtils.readFile(context, "adjust_event.json");
            try {
                JSONArray jsonArray = new JSONArray(config);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element must be an object with "name" and "token" strings. A
                    // missing key throws, and the loop stops at that element.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    eventTokens.put(jsonObject.getString("name"), jsonObject.getString("token"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return eventTokens.get(name);
    }

    /**
     * Only the install-conversion callback does any work, passing its data to
     * recordInstallConversion. The other three AppsFlyer callbacks are empty. The library is
     * initialised with the listener before tracking starts. Debug logging and IMEI collection are
     * switched off.
     */
    public void initAppsFlyer(Application application, String devKey){
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                recordInstallConversion(conversionData);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, application);
        AppsFlyerLib.getInstance().startTracking(application, devKey);
        AppsFlyerLib.getInstance().setDebugLog(false);
        Logger.debug("appsFlyerId:" + AppsFlyerLib.getInstance().getAppsFlyerUID(application));

        AppsFlyerLib.getInstance().setCollectIMEI(false);
    }

    /**
     * Static so the AppsFlyer listener can call it without the instance. Only the first call while
     * installInfoRecorded is 0 appends text, and later conversion reports are ignored. A missing
     * key shows up as "null" through string concatenation. For example, af_status "Organic" adds
     * the line "Install Type: Organic".
     */
    public static void recordInstallConversion(Map<String, String> conversionData) {
        if (installInfoRecorded == 0) {
            String installType = "Install Type: " + conversionData.get("af_status") + "\n";
            String mediaSource = "Media Source: " + conversionData.get("media_source") + "\n";
            String installTime = "Install Time(GMT): " + conversionData.get("install_time") + "\n";
            String clickTime = "Click Time(GMT): " + conversionData.get("click_time") + "\n";
            String isFirstLaunch = "Is First Launch: " + conversionData.get("is_first_launch") + "\n";
            installInfoLog += installType + mediaSource + installTime + clickTime + isFirstLaunch;
            installInfoRecorded++;
        }
    }

    /**
     * Keeps the application context for the track threads, starts Facebook and logs app
     * activation, and then starts Adjust and AppsFlyer with the token and dev key that AcehandSDK
     * supplies. sdkInitialize has to come before activateApp.
     */
    public void init(Application application){
        appContext = application.getApplicationContext();

        FacebookSdk.sdkInitialize(appContext);
        // Logs 'app install' and 'app activate' App Events.
        AppEventsLogger.activateApp(application);

        initAdjust(application, AcehandSDK.getInstance().getAdjustAppToken(application));

        initAppsFlyer(application, AcehandSDK.getInstance().getAppsflyerAFDevKey(application));
    }

    /**
     * Refreshes the stored context before passing the resume to AnalyAgent and Adjust, so later
     * track threads use the latest application context.
     */
    public void onResume(Context context){
        appContext = context.getApplicationContext();
        AnalyAgent.onResume(appContext);
        Adjust.onResume();
    }

    /**
     * Mirror of onResume: it refreshes the context, then tells AnalyAgent and Adjust the app has
     * paused.
     */
    public void onPause(Context context){
        appContext = context.getApplicationContext();
        AnalyAgent.onPause(appContext);
        Adjust.onPause();
    }

    /**
     * pageTitle is not used; only the application context is kept.
     */
    public void attachContext(Context context, String pageTitle) {
        appContext = context.getApplicationContext();
    }

    /**
     * Does the same as attachContext: it only replaces the stored application context.
     */
    public void updateContext(Context context, String pageTitle) {
        appContext = context.getApplicationContext();
    }

    //登录
    public void trackAccountLogin(final String userId, final String userName) {
        // Runs on a new thread, so this call returns at once, and events from calls close together
        // may be sent in any order. The thread reports to AnalyAgent, sends an Adjust
        // "accountLogin" event with userid and username callback parameters, then sends an
        // AppsFlyer event carrying the user id. Last, it sets that id as the AppsFlyer customer
        // user id so later AppsFlyer events are tied to it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onAccountLogin(userId, userName);

                // Relies on appContext having been set, because the first token lookup reads the
                // config file through it.
                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "accountLogin"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "accountLogin", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackMailLogin(final String userId, final String userName) {
        // Same flow as trackAccountLogin, but reports under the "mailLogin" name and calls the
        // matching AnalyAgent method.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onMailLogin(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "mailLogin"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "mailLogin", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackVisitorLogin(final String userId, final String userName) {
        // Same flow as trackAccountLogin under the "visitorLogin" name.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onVisitorLogin(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "visitorLogin"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "visitorLogin", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackGoogleLogin(final String userId, final String userName) {
        // Same flow as trackAccountLogin under the "googleLogin" name.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onGoogleLogin(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "googleLogin"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "googleLogin", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackFacebookLogin(final String userId, final String userName) {
        // Same flow as trackAccountLogin under the "facebookLogin" name.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onFacebookLogin(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "facebookLogin"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "facebookLogin", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    //注册//
    public void trackAccountRegister(final String userId, final String userName) {
        // Registration takes the same path as login. It reports "accountRegister" to AnalyAgent,
        // Adjust and AppsFlyer, and also sets the AppsFlyer customer user id.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onAccountRegister(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "accountRegister"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "accountRegister", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackMailRegister(final String userId, final String userName) {
        // Same registration flow under the "mailRegister" name.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onMailRegister(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "mailRegister"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "mailRegister", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    //激活//
    public void trackAccountActive(final String userId, final String userName) {
        // Activation takes the login path too, reporting "accountActive" with user id and name to
        // all three.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onAccountActive(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "accountActive"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "accountActive", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackMailActive(final String userId, final String userName) {
        // Same activation flow under the "mailActive" name.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onMailActive(userId, userName);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "mailActive"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
                AppsFlyerLib.getInstance().trackEvent(appContext, "mailActive", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void trackPayment(final String userId, final String userName, final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        // The amount string is parsed once on the background thread and passed as numeric revenue
        // to Adjust and AppsFlyer. AnalyAgent and the Adjust callback parameters get the raw
        // string instead. The SDK order id is the Adjust order id, the AppsFlyer content id and a
        // callback parameter.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if parsing fails, for example for "6.99" revenue is 6.99, but for "abc"
                // a warning is logged and every revenue event is still sent with 0.
                double amountRevenue = 0;
                try {
                    amountRevenue = Double.parseDouble(orderInfo.getAmount());
                } catch (Exception e) {
                    Logger.warn("pay statistics fail");
                    e.printStackTrace();
                }
                AnalyAgent.onPaySuccess(userId, userName,
                        orderInfo.getOrderIDFromSDK(),
                        orderInfo.getProductID(),
                        orderInfo.getAmount(),
                        orderInfo.getPriceCurrencyCode(),
                        gameRoleInfo.getGameRoleID());

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "paySuccess"));
                event.setOrderId(orderInfo.getOrderIDFromSDK());
                event.setRevenue(amountRevenue, orderInfo.getPriceCurrencyCode());
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                event.addCallbackParameter("order_id", orderInfo.getOrderIDFromSDK());
                event.addCallbackParameter("amount", orderInfo.getAmount());
                event.addCallbackParameter("currency", orderInfo.getPriceCurrencyCode());
                event.addCallbackParameter("product_name", orderInfo.getProductName());
                event.addCallbackParameter("channel_id", "36");
                // The empty-string prefix turns the role id and name into strings, so a null value
                // is sent as the text "null".
                event.addCallbackParameter("game_role_id", "" + gameRoleInfo.getGameRoleID());
                event.addCallbackParameter("game_role_name", "" + gameRoleInfo.getGameRoleName());
                Adjust.trackEvent(event);

                // AppsFlyer receives the parsed revenue with its currency, and the order id as
                // content id. This event does not set the AppsFlyer customer user id.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.REVENUE, amountRevenue);
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderInfo.getOrderIDFromSDK());
                eventValue.put(AFInAppEventParameterName.CURRENCY, orderInfo.getPriceCurrencyCode());
                AppsFlyerLib.getInstance().trackEvent(appContext, "paySuccess", eventValue);
            }
        });
        thread.start();
    }

    public void trackGameRole(final String userId, final String userName, final String sid,final String roleId, final String roleName, final int roleLevel, final String score) {
        // Reports a role update. The level is an int, sent as a string to AnalyAgent and to the
        // Adjust callback parameters but as a number to AppsFlyer. The server id and role id and
        // name go only to AnalyAgent and Adjust, and score goes to Adjust and AppsFlyer.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.onGameRole(userId, userName, sid, roleId, roleName, "" + roleLevel);

                AdjustEvent event = new AdjustEvent(getEventToken(appContext, "gameRole"));
                event.addCallbackParameter("userid", userId);
                event.addCallbackParameter("username", userName);
                event.addCallbackParameter("sid", sid);
                event.addCallbackParameter("role_id", roleId);
                event.addCallbackParameter("role_name", roleName);
                event.addCallbackParameter("role_level", ""+roleLevel);
                event.addCallbackParameter("score", score);
                Adjust.trackEvent(event);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.LEVEL, roleLevel);
                eventValue.put(AFInAppEventParameterName.SCORE, score);
                AppsFlyerLib.getInstance().trackEvent(appContext, "gameRole", eventValue);
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
            }
        });
        thread.start();
    }

    public void reportSdkData(final String actionType,final String remark) {
        // Forwards the action type and remark to AnalyAgent alone on a new thread, so the caller
        // is not blocked. Adjust and AppsFlyer are not involved.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.reportSdkData(actionType, remark);
            }
        });
        thread.start();
    }

    public void reportSdkDataWithContext(Context context,final String actionType,final String remark) {
        // Sends the same AnalyAgent report as reportSdkData, on its own thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyAgent.reportSdkData(actionType, remark);
            }
        });
        thread.start();
    }
}
