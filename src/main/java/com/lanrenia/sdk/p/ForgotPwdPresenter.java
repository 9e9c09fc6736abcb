/*
 * Resets a forgotten password in two calls: sendCode asks the verify repository to mail a code,
 * and resetPassword sends name, e-mail, code and new password to the user repository. Both check
 * the fields first and show a tip for the first empty one without sending any request. During a
 * request the view shows a waiting dialog that each outcome dismisses.
 */
package com.lanrenia.sdk.p;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.repository.VerifyRepository;

/**
 * Behind {@link ForgotPwdRequest}: mails a code to the bound e-mail and resets the password
 * with it.
 */
public class ForgotPwdPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final VerifyRepository verifyRepository;
    private final ForgotPwdRequest view;

    public ForgotPwdPresenter(@NonNull UserRepository userRepository,
                              @NonNull VerifyRepository verifyRepository,
                              @NonNull ForgotPwdRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.verifyRepository = Preconditions.checkNotNull(verifyRepository);
        this.view = Preconditions.checkNotNull(view);

        // Binds itself to the view so that the view's button clicks can reach it.
        this.view.setPresenter(this);
    }

    public void sendCode(String userName, String email) {
        if (!checkNameAndEmail(userName, email)) return;
        view.setLoading(true);
        // Name and e-mail are known to be non-empty here, and the code request uses the e-mail as
        // typed.
        verifyRepository.sendEmailCode(userName, email, "reset", new DataCallback.Callback<EmptyInfo>() {
            @Override
            public void onDataLoaded(String message, EmptyInfo data) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTipRes(R.string.acehand_account_code_sent);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTip(message);
            }
        });
    }

    /**
     * Checks run in field order (name, e-mail, code, new password), and the first empty one wins.
     * For example, name "a", e-mail "b@c", code "" and password "x" shows only the code-empty tip
     * and sends nothing.
     */
    public void resetPassword(String userName, String email, String code, String newPassword) {
        if (!checkNameAndEmail(userName, email)) return;
        if (TextUtils.isEmpty(code)) {
            view.showTipRes(R.string.acehand_account_code_empty);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            view.showTipRes(R.string.acehand_account_password_empty);
            return;
        }
        view.setLoading(true);
        userRepository.resetPassword(userName, email, code, newPassword, new DataCallback.Callback<EmptyInfo>() {
            @Override
            public void onDataLoaded(String message, EmptyInfo data) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTipRes(R.string.acehand_account_password_reset);
                // After a successful reset the view goes back, so the tip appears as the previous
                // page returns.
                view.back();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTip(message);
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null field gets the same tip as a blank
     * one. Returns true only when both values are non-empty.
     */
    private boolean checkNameAndEmail(String userName, String email) {
        if (TextUtils.isEmpty(userName)) {
            view.showTipRes(R.string.acehand_account_name_empty);
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            view.showTipRes(R.string.acehand_account_email_empty);
            return false;
        }
        return true;
    }
}
