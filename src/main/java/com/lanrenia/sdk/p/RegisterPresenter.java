/*
 * Checks the register form in a fixed order and, once every check passes, registers the account
 * through the user repository. The view's waiting dialog is switched on before the call and off in
 * both answers. The constructor attaches itself to the view with setPresenter, so creating the
 * presenter is all the wiring the view needs. Only the first failed check is shown, as a tip, and
 * then nothing is sent.
 */
package com.lanrenia.sdk.p;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.repository.VerifyRepository;

/**
 * Behind {@link RegisterRequest}: checks the fields and registers a new account.
 */
public class RegisterPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final VerifyRepository verifyRepository;
    private final RegisterRequest view;

    public RegisterPresenter(@NonNull UserRepository userRepository,
                             @NonNull VerifyRepository verifyRepository,
                             @NonNull RegisterRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.verifyRepository = Preconditions.checkNotNull(verifyRepository);
        this.view = Preconditions.checkNotNull(view);

        // After this the view's clicks reach this presenter.
        this.view.setPresenter(this);
    }

    public void register(String userName, String password, String confirm) {
        if (TextUtils.isEmpty(userName)) {
            view.showTipRes(R.string.acehand_account_name_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showTipRes(R.string.acehand_account_password_empty);
            return;
        }
        // Example: "abc12" has length 5, so it stops here and the short-password tip is shown.
        if (password.length() < 6) {
            view.showTipRes(R.string.acehand_account_password_short);
            return;
        }
        // A null confirm also fails here, because equals(null) is false.
        if (!password.equals(confirm)) {
            view.showTipRes(R.string.acehand_account_password_mismatch);
            return;
        }
        view.setLoading(true);
        userRepository.register(userName, password, new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // The answer can arrive after the fragment is no longer added; it is then ignored,
                // loading dialog included.
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.openAfterIn();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                // The repository's message is shown as it comes.
                view.showTip(message);
            }
        });
    }
}
