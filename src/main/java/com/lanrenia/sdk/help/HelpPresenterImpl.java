/*
 * Loads help info from the repository for the help view and hands either the result or the error
 * back to it, guarding every callback with the view's liveness check.
 */
package com.lanrenia.sdk.help;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.repository.HelpInfoLoader;
import com.lanrenia.sdk.repository.HelpRepository;
import com.lanrenia.sdk.data.model.HelpInfo;

/**
 * 帮助视图控制
 */
public class HelpPresenterImpl implements HelpContract.HelpPresenter {
    private final HelpRepository repository;
    private final HelpContract.HelpView view;

    public HelpPresenterImpl(@NonNull HelpRepository repository, @NonNull HelpContract.HelpView view) {
        this.repository = repository;
        this.view = view;
        // Wires the view back to this presenter, so constructing the presenter is what makes the
        // fragment usable.
        view.setPresenter(this);
    }

    public void onActivityResult(int requestCode, int resultCode) {

    }

	public void loadHelpInfo() {
		view.showLoading(true);
		// The cache is cleared first, so each load fetches fresh contact details.
		repository.clearCache();
		repository.load(new HelpInfoLoader.HelpInfoCallback() {
			@Override
			public void onSuccess(String message, HelpInfo target) {
				// Results that arrive after the fragment is detached are dropped, including the
				// call that would hide the loading indicator.
				if (!view.isActive()) return;

				view.showLoading(false);

				view.showHelpInfo(target.getQrcodeUrl(), target.getCallphone(),
					target.getQq(), target.getQqGroup(), target.getWeChat(),
					target.getServiceHours());
			}

			@Override
			public void onError(int code, String message) {
				if (!view.isActive()) return;

				view.showLoading(false);
				view.showError(message);
			}
		});
	}
}
