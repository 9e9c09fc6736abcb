/*
 * Drives the e-mail binding page in two steps. sendCode loads the current user, then asks the
 * verify repository to mail a code for that user name to the given address. bindEmail sends the
 * address and code to the user repository. Each step validates its input and turns loading on
 * before calling out. Every callback either turns loading off or leaves it alone because the
 * fragment is no longer added.
 */
package com.lanrenia.sdk.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.repository.VerifyRepository;

/**
 * Behind {@link BindEmailRequest}: mails a code to the new address and binds it with that code.
 */
public class BindEmailPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final VerifyRepository verifyRepository;
    private final BindEmailRequest view;

    public BindEmailPresenter(@NonNull UserRepository userRepository,
                              @NonNull VerifyRepository verifyRepository,
                              @NonNull BindEmailRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.verifyRepository = Preconditions.checkNotNull(verifyRepository);
        this.view = Preconditions.checkNotNull(view);

        this.view.setPresenter(this);
    }

    public void sendCode(final String email) {
        if (TextUtils.isEmpty(email)) {
            view.showTipRes(R.string.acehand_account_email_empty);
            return;
        }
        view.setLoading(true);
        // The code request needs the user name, so it is chained inside this callback. Loading
        // stays on across both calls and ends on the inner success or on either failure.
        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // The request carries the current user name, the address typed on the page and the
                // purpose string "bind".
                verifyRepository.sendEmailCode(data.getUserName(), email, "bind", new DataCallback.Callback<EmptyInfo>() {
                    @Override
                    public void onDataLoaded(String message, EmptyInfo data) {
                        if (!view.isAdded()) return;
                        view.setLoading(false);
                        view.showTipRes(R.string.acehand_account_code_sent);
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        showError(message);
                    }
                });
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                showError(message);
            }
        });
    }

    /**
     * Only checks that both fields are non-empty. The code is not compared with anything here, and
     * the repository's callback decides the outcome.
     */
    public void bindEmail(String email, String code) {
        if (TextUtils.isEmpty(email)) {
            view.showTipRes(R.string.acehand_account_email_empty);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showTipRes(R.string.acehand_account_code_empty);
            return;
        }
        view.setLoading(true);
        // The returned UserInfo is not used here. On success, onBound on the view decides where
        // the page goes.
        userRepository.bindEmail(email, code, new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTipRes(R.string.acehand_account_email_bound);
                view.onBound();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                showError(message);
            }
        });
    }

    /**
     * Shared by the failures of both requests. After the same isAdded guard as the success paths,
     * it ends loading and shows the callback's message unchanged.
     */
    private void showError(String message) {
        if (!view.isAdded()) return;
        view.setLoading(false);
        view.showTip(message);
    }
}
