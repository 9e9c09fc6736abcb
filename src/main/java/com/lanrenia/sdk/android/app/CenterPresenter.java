/*
 * Chooses the first page of the center screen and calls the matching open method on its view.
 * navigate maps a page tag straight to an open call, except "DESTINATION_LOGIN", which first loads
 * user info. If that is not available, it loads the account status, and then picks a page with
 * navigateByStatus. Every async callback returns early when the view is no longer attached.
 */
package com.lanrenia.sdk.android.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.StatusCallbacks;
import com.lanrenia.sdk.repository.StatusLoader;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PreferenceHelper;

public class CenterPresenter implements CenterContract.Presenter {

    private final UserRepository userRepository;
    private final StatusLoader statusLoader;
    private final CenterContract.View view;

    public CenterPresenter(@NonNull UserRepository userRepository,
                           @NonNull StatusLoader statusLoader,
                           @NonNull CenterContract.View view) {
        // All fields are assigned before the view receives this presenter, so a view that calls
        // back at once finds them set.
        this.userRepository = userRepository;
        this.statusLoader = statusLoader;
        this.view = view;

        // The presenter registers itself with the view.
        this.view.setPresenter(this);
    }

    public void release() {
        // noop
    }

    public void handleResult(int requestCode, int resultCode) {
        // noop
    }

    /**
     * Only "DESTINATION_LOGIN" leads to loading. Any other known tag opens its page at once, and
     * an unknown tag only logs an error.
     */
    public void navigate(Context attachedContext, String fragmentTag) {
        if ("DESTINATION_LOGIN".equals(fragmentTag)) {
            fetchUserInfo(false, false, attachedContext);
        } else if ("FastInFragment".equals(fragmentTag)) {
            view.openFastIn();
        } else if ("CateoptFragment".equals(fragmentTag)) {
            view.openCateopt();
        } else if ("LoginFragment".equals(fragmentTag)) {
            view.openLogin();
        } else if ("PersonalFragment".equals(fragmentTag)) {
            view.openPersonal();
        } else if ("ActiveFragment".equals(fragmentTag)) {
            view.openActive();
        } else if ("BindEmailFragment".equals(fragmentTag)) {
            view.openBindEmail();
        } else if ("ChangePwdFragment".equals(fragmentTag)) {
            view.openChangePwd();
        } else if ("GiftbagFragment".equals(fragmentTag)) {
            view.openGiftbag();
        } else if ("HelpFragment".equals(fragmentTag)) {
            view.openHelp();
        } else if ("ExitFragment".equals(fragmentTag)) {
            view.openExit();
        } else {
            Logger.error("unknown destination url");
        }
    }

    public void fetchUserInfo(boolean forceUpdate, final boolean showLoadingUI, Context attachedContext) {
        if (showLoadingUI) view.setLoading(true);
        if (forceUpdate) userRepository.refresh();

        // Read before the load starts, so the callback sees the value from call time. -1, the
        // default when the key is absent, means no account switch was asked for.
        final int switchAccount = PreferenceHelper.getInt(attachedContext, "yxkj_restartAppToSwitchAccount", -1);

        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);

                Logger.debug(message);
                Logger.debug("uname:" + data.getUserName());
                Logger.debug("toSwitchAcn:" + switchAccount); // 切换账号
                Logger.debug("isLoginSuccess:" + AcehandSDK.isLoginSuccess);

                // Example: a stored user name, switchAccount -1 and no login success open FastIn.
                // An empty name with -1 goes to navigateByStatus(-1), which opens Cateopt, and a
                // switch value of 2 opens Login.
                if (TextUtils.isEmpty(data.getUserName())
                        || switchAccount != -1
                        || AcehandSDK.isLoginSuccess) {
                    navigateByStatus(switchAccount);
                } else {
                    view.openFastIn();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);
                // Without user info, the page comes from the account status, loaded with no
                // loading UI and no cache clear.
                fetchStatus(false, false);
            }
        });
    }

    private void fetchStatus(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) view.setLoading(true);
        if (forceUpdate) statusLoader.clearCache();
        statusLoader.loadAccountStatus(new StatusCallbacks.StatusCallback() {

            @Override
            public void onSuccess(String message, StatusInfo data) {
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);
                navigateByStatus(data.getDefaultStatus());
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);

                view.showTipIfNotEmpty(message);
                // On error the tip is shown if it has text, and -1 falls through to the default
                // Cateopt page.
                navigateByStatus(-1);
            }
        });
    }

    /**
     * 0 opens FastIn, 1 opens Cateopt and 2 opens Login; every other value, including -1, opens
     * Cateopt.
     */
    private void navigateByStatus(int status) {
        if (status == 0) view.openFastIn();
        else if (status == 1) view.openCateopt();
        else if (status == 2) view.openLogin();
        else view.openCateopt();
    }
}
