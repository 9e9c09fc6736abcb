/*
 * Gives a host game one main-thread object for init, login, payment, update check, exit and
 * logout. Each entry point checks its context and the matching AcehandNotifier callback, then
 * posts an Intent to SDKActivity on the main looper that names the outer and inner fragments to
 * show. The activity lifecycle calls (resume, pause and destroy) drive a single floating view and
 * forward to AnalyticsManager. Settings read through MetaDataUtils are cached in fields after the
 * first non-empty read. When destroy runs on the task root it nulls the singleton, so the next
 * getInstance builds a fresh object.
 */
package com.lanrenia.sdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.app.AppContext;
import com.lanrenia.sdk.ag.StringUtils;
import com.lanrenia.sdk.android.app.SDKActivity;
import com.lanrenia.sdk.android.widget.FloatView;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.g.ModuleInitializer;
import com.lanrenia.sdk.util.ActivityLauncher;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.MetaDataUtils;
import com.lanrenia.sdk.util.PreferenceHelper;
import com.lanrenia.sdk.utils.ToastUtils;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.analytics.AnalyAgent;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.lanrenia.sdk.dialog.TipsDialog;

public class AcehandSDK {

    public static final String TAG = "AcehandSDK";
    /**
     * Logged together with VERSION_NAME each time init runs.
     */
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.1.2";

    /**
     * Created lazily by getInstance and set back to null by destroy when the task root activity
     * goes away.
     */
    private static AcehandSDK INSTANCE;

    public static boolean isLoginSuccess = false;

    private String mAppId;
    private String mAppKey;
    private String mPlatform;
    private String mTGKey;
    private String mGooglePayKey;
    private String mAdjustAppToken;
    private String mAppsflyerAFDevKey;
    /**
     * Starts as "1" and is returned by getServerID; only the private setGameServerID writes it.
     */
    private String mDistrictServiceID = "1";
    /**
     * Gates the float view in resume and configurationChanged; showFloatView sets it back to true
     * each time it shows the view.
     */
    private boolean mShowSDKIconAfterLogined = true;
    /**
     * Holds at most one view: showFloatball replaces it, and destroyFloatball drops it only when
     * the destroyed context is the one the view was built with.
     */
    private FloatView mFloatView;
    /**
     * Kept apart from mHandler so that hideFloatball's removeCallbacksAndMessages cancels pending
     * float shows without dropping screen launches posted by runOnUiThread.
     */
    private final Handler mFloatHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time in ms of the last call that isFastDoubleInvoke let through; login, payment,
     * checkUpdate and exitApp all share it.
     */
    private long lastClickTime;
    /**
     * Set in init, or created lazily by runOnUiThread if a screen is opened before init.
     */
    private Handler mHandler;

    private AcehandSDK() {
    }

    /**
     * Throws IllegalStateException off the main thread; the first call on it builds the instance.
     */
    public static AcehandSDK getInstance() {
        throwIfNotOnMainThread("AcehandSDK.getInstance");
        if (INSTANCE == null) {
            synchronized (AcehandSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AcehandSDK();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only hands the Application to AnalyticsManager.init and sets no field of this object.
     */
    public void onApplicationCreate(Application application) {
        // 在Application执行此回调函数
        AnalyticsManager.getInstance().init(application);
    }

    /**
     * Both notifier and context checks run before any state is set, so a failed check leaves the
     * SDK uninitialised. AppContext and the modules are set up before the init screen is
     * posted.
     */
    public void init(Context context) {
        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.init method");
        Preconditions.checkNotNull(
                AcehandNotifier.getInstance().getInitNotifier(),
                "AcehandNotifier.InitNotifier is null");
        AppContext.init(context);
        ModuleInitializer.initModules(context);
        Logger.info(Logger.TAG_PREFIX + " BEGIN-->log level:" + Logger.getLevel());
        Logger.info("versionCode:" + VERSION_CODE
                + ",versionName:" + VERSION_NAME);

        // Replaces any handler that runOnUiThread created earlier; both post to the main looper.
        mHandler = new Handler(Looper.getMainLooper());
        openInitModule(context);
    }

    @SuppressLint("InlinedApi")
    private void openInitModule(final Context context) {
        // The intent is built inside the posted runnable, so init returns before the init screen
        // starts.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // SDKActivity is told its theme, that it cannot be cancelled, its title and the
                // outer and inner fragment tags to show; every screen below uses the same extra
                // keys.
                Intent initIntent = new Intent(context, SDKActivity.class);
                initIntent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
                initIntent.putExtra("KEY_CANCELABLE", false);
                initIntent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_init));
                initIntent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                initIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "InitFragment");

                // A non-Activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is set.
                // setFlags replaces all flags, and the same check repeats for every screen.
                if (!(context instanceof Activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                ActivityLauncher.launch(context, initIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    /**
     * Reads the value only while the cached one is null or empty, so a missing key is looked up
     * again on each call. The other getters down to getAppsflyerAFDevKey follow this pattern with
     * their own keys.
     */
    public String getAppId(Context context) {
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = MetaDataUtils.getMetaData(
                    context, "com.lanrenia.sdk.AppId");
        }
        return mAppId;
    }

    public String getAppKey(Context context) {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = MetaDataUtils.getMetaData(
                    context, "com.lanrenia.sdk.AppKey");
        }
        return mAppKey;
    }

    public String getPlatform(Context context) {
        if (TextUtils.isEmpty(mPlatform)) {
            mPlatform = MetaDataUtils.getMetaData(
                    context, "com.lanrenia.sdk.Platform");
        }
        return mPlatform;
    }

    public String getTGKey(Context context) {
        if (TextUtils.isEmpty(mTGKey)) {
            mTGKey = MetaDataUtils.getMetaData(
                    context, "com.lanrenia.sdk.TGKey");
        }
        return mTGKey;
    }

    public String getGooglePayKey(Context context) {
        if (TextUtils.isEmpty(mGooglePayKey)) {
            mGooglePayKey = MetaDataUtils.getMetaData(context, "com.google.sdk.GooglePayPublicKey");
        }
        return mGooglePayKey;
    }

    public String getAdjustAppToken(Context context) {
        if (TextUtils.isEmpty(mAdjustAppToken)) {
            mAdjustAppToken = MetaDataUtils.getMetaData(
                    context, "com.adjust.sdk.AppToken");
        }
        return mAdjustAppToken;
    }

    public String getAppsflyerAFDevKey(Context context) {
        if (TextUtils.isEmpty(mAppsflyerAFDevKey)) {
            mAppsflyerAFDevKey = MetaDataUtils.getMetaData(
                    context, "com.appsflyer.sdk.AFDevKey");
        }
        return mAppsflyerAFDevKey;
    }

    private void setGameServerID(String serverId) {
        mDistrictServiceID = serverId;
    }

    /**
     * Returns "1" unless setGameServerID has run on this instance.
     */
    public String getServerID() {
        return mDistrictServiceID;
    }

    /**
     * Nothing is cached: each call asks AnalyAgent.getAppSignature for the context again.
     */
    public String getChannelID(Context context) {
        return AnalyAgent.getAppSignature(context);
    }

    public void login(final Context context) {
        // A second call within 500 ms of the last accepted one returns silently, without a
        // notifier callback or a thrown exception.
        if (isFastDoubleInvoke()) return;

        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.login method");
        // Throws NullPointerException when no LoginNotifier is registered, before anything is
        // posted.
        Preconditions.checkNotNull(
                AcehandNotifier.getInstance().getLoginNotifier(), "LoginNotifier is null");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent loginIntent = new Intent(context, SDKActivity.class);
                loginIntent.putExtra(
                        "KEY_THEME", R.style.AcehandTheme_Activity_Center);
                loginIntent.putExtra("KEY_CANCELABLE", false);
                loginIntent.putExtra(
                        "KEY_TITLE", context.getString(R.string.acehand_title_account));
                loginIntent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                loginIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "DESTINATION_LOGIN");

                if (!(context instanceof Activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                ActivityLauncher.launch(context, loginIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    public void payment(final Context context,
                        final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        // The debounce mark is shared, so a payment within 500 ms after an accepted login, update
        // check or exit is dropped too.
        if (isFastDoubleInvoke()) return;

        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.payment method");
        Preconditions.checkNotNull(
                AcehandNotifier.getInstance().getPayNotifier(), "PayNotifier is null");

        // When not logged in, PayNotifier.onFailed receives the order, the not-logged-in message
        // and an empty sub-message, and no screen opens.
        if (!StringUtils.isLoggedIn(context)) {
            AcehandNotifier.getInstance().getPayNotifier().onFailed(
                    orderInfo, context.getString(R.string.acehand_not_login), "");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent payIntent = new Intent(context, SDKActivity.class);
                payIntent.putExtra(
                        "KEY_THEME", R.style.AcehandTheme_Activity_Center);
                payIntent.putExtra("KEY_CANCELABLE", false);
                payIntent.putExtra(
                        "KEY_TITLE", context.getString(R.string.acehand_title_payment));
                payIntent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                payIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "PayFragment");

                // The order and role travel as Parcelables under ARG_ORDERINFO and
                // ARG_GAMEROLEINFO for the pay screen to read.
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARG_ORDERINFO", orderInfo);
                bundle.putParcelable("ARG_GAMEROLEINFO", gameRoleInfo);
                payIntent.putExtras(bundle);

                if (!(context instanceof Activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        payIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                ActivityLauncher.launch(context, payIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });

        // Runs right after the launch is posted, before the pay screen starts, so role tracking
        // and the safety tip can begin while it opens.
        setGameRoleInfo(context, gameRoleInfo);
    }

    /**
     * Without a login this only shows a toast. Otherwise it loads the user, tracks the role with
     * AnalyticsManager and then runs checkSafety on the loaded user. A failed load is only logged.
     */
    public void setGameRoleInfo(final Context context, final GameRoleInfo gameRoleInfo) {
        if (!StringUtils.isLoggedIn(context)) {
            ToastUtils.show(context, context.getString(R.string.acehand_not_login));
            return;
        }

        RepositoryProvider.get(context).
                loadUserInfo(new DataCallback.UserInfoCallback() {
                      @Override public void onDataLoaded(String tag, UserInfo data) {
                          AnalyticsManager.getInstance().trackGameRole(data.getUserID(), data.getUserName(),
                                  gameRoleInfo.getServerID(), gameRoleInfo.getGameRoleID(),
                                  gameRoleInfo.getGameRoleName(), gameRoleInfo.getGameRoleLevel(),
                                  gameRoleInfo.getGameBalance());
                          checkSafety(context, data);
                      }

                      @Override public void onDataNotAvailable(int errorCode, String message) {
                          Logger.error(message);
                      }
                });
    }

    /**
     * Only tourist accounts get a dialog, and only while isSafetyTipShown reports false. Its OK
     * button opens ActiveFragment in CenterFragment with scene tag SCENE_GUIDE, and its cancel
     * button just dismisses it.
     */
    private void checkSafety(final Context context, final UserInfo data) {
        if (data.isTourist()) {
            final String activeTips = context.getString(R.string.acehand_tips_active_account);
            if (!StringUtils.isSafetyTipShown(context)) {
                final TipsDialog tipsDialog = new TipsDialog(context);
                tipsDialog.setTitle(R.string.acehand_tips);
                tipsDialog.setMessage(activeTips);
                tipsDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Checked again against the same UserInfo object when OK is pressed.
                        if (data.isTourist()) {
                            Intent profileIntent = new Intent(context, SDKActivity.class);
                            profileIntent.putExtra(
                                    "KEY_THEME", R.style.AcehandTheme_Activity_Center);
                            profileIntent.putExtra("KEY_CANCELABLE", false);
                            profileIntent.putExtra(
                                    "KEY_TITLE", context.getString(R.string.acehand_title_active));
                            profileIntent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                            profileIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ActiveFragment");

                            Bundle bundle = new Bundle();
                            bundle.putString("ARG_SCENETAG", "SCENE_GUIDE");
                            profileIntent.putExtras(bundle);

                            if (!(context instanceof Activity)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            }

                            ActivityLauncher.launch(context, profileIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                        } else if (!data.isBindEmail()) {

                        }
                    }
                });
                tipsDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                tipsDialog.show();
                // The time is stored as soon as the dialog is shown, whichever button is pressed
                // later.
                PreferenceHelper.putLong(context,
                        "yxkj_tsSafetyTips", System.currentTimeMillis());
            }
        } else if (!data.isBindEmail()) {
            final String bindEmailTips = context.getString(R.string.acehand_tips_bind_email);
        }
    }

    /**
     * Opens the full-screen upgrade destination; unlike login, payment and exit, no notifier is
     * required first.
     */
    public void checkUpdate(final Context context) {
        if (isFastDoubleInvoke()) return;

        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.checkUpdate method");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent updateIntent = new Intent(context, SDKActivity.class);
                updateIntent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
                updateIntent.putExtra("KEY_CANCELABLE", false);
                updateIntent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                updateIntent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_upgrade));
                updateIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "DESTINATION_UPGRADE");

                if (!(context instanceof Activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                ActivityLauncher.launch(context, updateIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    public void exitApp(final Context context) {
        if (isFastDoubleInvoke()) return;

        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.exitApp method");
        // Throws NullPointerException if no ExitNotifier is registered, so the exit screen only
        // opens when one exists.
        Preconditions.checkNotNull(
                AcehandNotifier.getInstance().getExitNotifier(), "AcehandNotifier.ExitNotifier is null");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent exitIntent = new Intent(context, SDKActivity.class);
                exitIntent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                exitIntent.putExtra("KEY_CANCELABLE", false);
                exitIntent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                exitIntent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_exit));
                exitIntent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ExitFragment");

                if (!(context instanceof Activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                ActivityLauncher.launch(context, exitIntent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    public void logout(final Context context) {
        // Guarded by StringUtils.isLogoutBusy rather than the 500 ms debounce, so logout does not
        // move lastClickTime.
        if (StringUtils.isLogoutBusy()) return;
        Preconditions.checkNotNull(
                context, "context is null in AcehandSDK.logout method");
        Preconditions.checkNotNull(
                AcehandNotifier.getInstance().getLogoutNotifier(), "LogoutNotifier is null");

        // When not logged in, LogoutNotifier.onFailed gets the not-logged-in message and an empty
        // sub-message, and the float view stays as it is.
        if (!StringUtils.isLoggedIn(context)) {
            AcehandNotifier.getInstance().getLogoutNotifier().onFailed(
                    context.getString(R.string.acehand_not_login), "");
            return;
        }

        // The code does not wait for this callback. Login is cleared, the float view removed and
        // onSuccess sent right after the load is started.
        RepositoryProvider.get(context)
                .loadUserInfo(new DataCallback.UserInfoCallback() {
                      @Override public void onDataLoaded(String tag, UserInfo data) {
                          AnalyticsManager.getInstance().reportSdkData(data.getUserID(), data.getUserName());
                      }

                      @Override public void onDataNotAvailable(int errorCode, String message) {
                          Logger.error(message);
                      }
                });
        StringUtils.clearLogin(context);
        // Removes the view only if it was built with this same context; otherwise it stays
        // attached.
        destroyFloatball(context);
        AcehandNotifier.getInstance().getLogoutNotifier().onSuccess();
    }

    /**
     * Example: last accepted at 10,000 ms. A call at 10,300 gives 300, inside (0, 500), so it is
     * rejected and the mark stays 10,000. A call at 10,500 gives 500, which is not below 500, so
     * it passes and becomes the new mark. A zero or negative gap also passes.
     */
    private boolean isFastDoubleInvoke() {
        long time = System.currentTimeMillis();
        long timerDuration = time - lastClickTime;
        if (0 < timerDuration && timerDuration < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void setShowSDKIconAfterLogined(boolean show) {
        mShowSDKIconAfterLogined = show;
    }

    /**
     * Shows the view only when logged in, and sets mShowSDKIconAfterLogined back to true so later
     * resume calls show it again.
     */
    public void showFloatView(Activity activity) {
        if (StringUtils.isLoggedIn(activity)) {
            showFloatball(activity);
            mShowSDKIconAfterLogined = true;
        }
    }

    public void hideFloatView(Activity activity) {
        // Leaves mShowSDKIconAfterLogined unchanged, so the next resume shows the view again while
        // the user is logged in.
        hideFloatball(activity);
    }

    public void resume(final Activity activity) {
        Logger.debug(this);
        Logger.debug(activity);
        // A null activity throws IllegalArgumentException before the main-thread check.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        throwIfNotOnMainThread("AcehandSDK.resume");

        // The show is delayed 400 ms by showFloatball, so a pause within that time cancels it.
        if (StringUtils.isLoggedIn(activity) && mShowSDKIconAfterLogined) {
            showFloatball(activity);
        }
        AnalyticsManager.getInstance().onResume(activity);
    }

    public void pause(final Activity activity) {
        Logger.debug(this);
        Logger.debug(activity);
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        throwIfNotOnMainThread("AcehandSDK.pause");

        // Clears pending shows and hides the view, but keeps the object, so the next resume
        // replaces it with a new one.
        hideFloatball(activity);
        AnalyticsManager.getInstance().onPause(activity);
    }

    public void destroy(final Activity activity) {
        Logger.debug(this);
        Logger.debug(activity);
        if (activity == null) {
            throw new IllegalArgumentException("context is null");
        }
        throwIfNotOnMainThread("AcehandSDK.destroy");

        // Removes the float view only when it was built with this activity.
        destroyFloatball(activity);

        // Only the task root triggers teardown. SDK data is reported and RepositoryProvider
        // cleared inside the load callback, and INSTANCE is nulled at once, so the next
        // getInstance starts with fresh fields.
        if (activity.isTaskRoot()) {
            Logger.debug("this activity is task root");
            RepositoryProvider.get(activity)
                    .loadUserInfo(new DataCallback.UserInfoCallback() {
                          @Override public void onDataLoaded(String tag, UserInfo data) {
                              AnalyticsManager.getInstance().reportSdkData(data.getUserID(), data.getUserName());
                              RepositoryProvider.clear();
                          }

                          @Override public void onDataNotAvailable(int errorCode, String message) {
                              Logger.error(message);
                          }
                    });
            INSTANCE = null;
        }
    }

    /**
     * Always posts, even on the main thread, so the runnable runs on a later turn of the loop, not
     * inline.
     */
    private void runOnUiThread(final Runnable r) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(r);
    }

    private static void throwIfNotOnMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(method + " must be invoked from the main thread.");
        }
    }

    /**
     * Posted on the main looper. After 400 ms any existing view is removed and replaced, so at
     * most one float view exists. It is skipped if the activity is finishing by then, and a hide
     * before then cancels it.
     */
    private void showFloatball(final Activity context) {
        Logger.debug(this);
        mFloatHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (context.isFinishing()) return;
                if (mFloatView != null) {
                    mFloatView.setVisibility(View.GONE);
                    mFloatView.remove();
                    mFloatView = null;
                }
                mFloatView = new FloatView(context);
                mFloatView.show();
                Logger.debug(mFloatView);
            }
        }, 400);
    }

    private void hideFloatball(final Context context) {
        Logger.debug(this);
        // A float ball still waiting for its 400 ms is not shown.
        mFloatHandler.removeCallbacksAndMessages(null);
        // Nothing to hide when no view exists or it has no parent; hide keeps the object for
        // showFloatball to replace.
        if (mFloatView == null || mFloatView.getParent() == null) return;
        mFloatView.hide();
        Logger.debug(mFloatView);
    }

    private void destroyFloatball(final Context context) {
        Logger.debug(this);
        // Compares by identity with the view's context, so destroying another activity or context
        // leaves the view in place.
        if (mFloatView == null || context != mFloatView.getContext()) return;
        mFloatView.remove();
        Logger.debug(mFloatView);
        mFloatView = null;
    }

    public void configurationChanged(Configuration config) {
        // Passes the new configuration on only while a view exists and the icon is meant to show.
        if (mFloatView != null && mShowSDKIconAfterLogined) {
            mFloatView.onConfigurationChanged(config);
        }
    }

    /**
     * A constant false; it reads no field or setting.
     */
    public static boolean getDebug() {
        return false;
    }
}
