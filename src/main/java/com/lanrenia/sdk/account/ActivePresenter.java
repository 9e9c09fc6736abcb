/*
 * Checks the activation form and asks the user repository to activate the current account,
 * reporting progress and the outcome back to ActiveRequest. The constructor registers itself with
 * the view, so building the presenter is enough to wire the page. Callbacks that arrive after the
 * fragment has left its activity change nothing on screen. A successful activation is still
 * recorded for analytics.
 */
package com.lanrenia.sdk.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.repository.VerifyRepository;

/**
 * Behind {@link ActiveRequest}: turns the tourist account into a named account.
 */
public class ActivePresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final VerifyRepository verifyRepository;
    private final ActiveRequest view;

    public ActivePresenter(@NonNull UserRepository userRepository,
                           @NonNull VerifyRepository verifyRepository,
                           @NonNull ActiveRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.verifyRepository = Preconditions.checkNotNull(verifyRepository);
        this.view = Preconditions.checkNotNull(view);

        // The fragment's click handler calls activate on this presenter, so construction must
        // happen before the submit button is tapped.
        this.view.setPresenter(this);
    }

    public void activate(String userName, String password, String confirm) {
        if (TextUtils.isEmpty(userName)) {
            view.showTipRes(R.string.acehand_account_name_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showTipRes(R.string.acehand_account_password_empty);
            return;
        }
        // The confirmation is compared only after both fields are non-empty. A null confirm counts
        // as a mismatch, since equals(null) is false.
        if (!password.equals(confirm)) {
            view.showTipRes(R.string.acehand_account_password_mismatch);
            return;
        }
        view.setLoading(true);
        userRepository.activate(userName, password, new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // Tracked before the isAdded check, so the analytics event is sent even if the
                // page closed while the request ran.
                AnalyticsManager.getInstance().trackAccountActive(data.getUserID(), data.getUserName());
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTipRes(R.string.acehand_account_activated);
                view.onActivated();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // On failure the repository's message is shown as given, and the form stays filled
                // in for another try.
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTip(message);
            }
        });
    }
}
