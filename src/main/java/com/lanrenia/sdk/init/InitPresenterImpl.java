/*
 * Tracks the start-up or upgrade-check flow as a count of finished items and tells the view when
 * the count reaches three. The fragment sets sceneTag, and loadScene picks the flow. Repository
 * callbacks and the fragment's dialogs call onItemComplete. The fragment reads upgradeInfo when it
 * shows the upgrade dialog and when it downloads.
 */
package com.lanrenia.sdk.init;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.repository.SimpleRepository;
import com.lanrenia.sdk.repository.StatusCallbacks;
import com.lanrenia.sdk.repository.StatusLoader;
import com.lanrenia.sdk.repository.UpgradeCallbacks;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.util.Logger;

/**
 * 初始化视图控制
 */
public class InitPresenterImpl implements InitContract.InitPresenter {
	/** SDK正常运转 */
	public static final String SCENE_NORMAL = "SCENE_NORMAL";
	/** 显示检查更新 */
	public static final String SCENE_CHECKUP = "SCENE_CHECKUP";
	
	/**
	 * Written by the fragment from its arguments before loadScene runs; it is compared with
	 * equals, so null selects no flow.
	 */
	public String sceneTag;

	private final SimpleRepository simpleRepository;
    private final InitContract.InitView view;
	private final StatusLoader statusRepository;

	/**
	 * Set only by a successful upgrade lookup and read by the fragment; it is null until then.
	 */
	public UpgradeInfo upgradeInfo;

	/**
	 * The normal scene completes three items: Permissions, AppUpgrade and loadAccountStatusInfo.
	 * The counter does not tell items apart, and the names are only logged.
	 */
	private final int totalItems = 3;
	private int completedItems;

    public InitPresenterImpl(@NonNull SimpleRepository simpleRepository,
							 @NonNull StatusLoader statusRepository,
                             @NonNull InitContract.InitView view) {
		this.simpleRepository = Preconditions.checkNotNull(simpleRepository,
			"SimpleRepository cannot be null");
		this.statusRepository = Preconditions.checkNotNull(statusRepository,
			"StatusRepository cannot be null");
        this.view = Preconditions.checkNotNull(view, "InitContract.View cannot be null!");
        this.view.setPresenter(this);
    }

	public void loadScene() {
		if (SCENE_NORMAL.equals(sceneTag)) {
			view.startInitialize();
		} else if (SCENE_CHECKUP.equals(sceneTag)) {
			// Starting at 2 means the single AppUpgrade completion brings the count to 3 and
			// finishes the check-up.
			completedItems = 2;
			view.startCheckUpgrade();
		}
	}

    public void onActivityResult(int requestCode, int resultCode) {
		switch (requestCode) {
			// Request code 1 counts the upgrade step as done; other codes are ignored.
			case 1:
				onItemComplete("AppUpgrade");
				break;
			default:
				break;
		}
    }

    public void onItemComplete(String item) {
		++completedItems;
		Logger.debug("complete item " + completedItems + ":" + item);
		// Testing for equality rather than >= fires the finish callback only once, on the exact
		// third completion; later completions only log.
		if (completedItems == totalItems) {
			if (SCENE_NORMAL.equals(sceneTag)) {
				view.onInitFinished(2000, "");
			} else if (SCENE_CHECKUP.equals(sceneTag)) {
				view.onCheckUpgradeFinished(2000, "");
			}
		}
	}

	public void loadUpgradeInfo(final boolean clearCacheForce,
								final boolean showLoading,
								final int versionCode,
								final String channelId) {
		if (showLoading) {
			view.showLoading(true);
		}

		if (clearCacheForce) {
			simpleRepository.clearCache();
		}
		simpleRepository.loadUpgrade(versionCode, channelId,
			new UpgradeCallbacks.UpgradeCallback<UpgradeInfo>() {

			@Override
			public void onSuccess(String message, UpgradeInfo target) {
				if (!view.isActive()) return;

				if (showLoading) {
					view.showLoading(false);
				}

				// Stored before showUpgradeDialog because the dialog reads its fields from here.
				InitPresenterImpl.this.upgradeInfo = target;
				view.showUpgradeDialog();
			}

			@Override
			public void onError(int status, String message) {
				if (!view.isActive()) return;

				if (showLoading) {
					view.showLoading(false);
				}

				// Passes an empty message, which the view's showError ignores, so upgrade errors
				// show no tip.
				view.showError("");

				// Status 26 goes to showLatestVersion, which completes the step itself; any other
				// error completes the step here.
				if (status == 26) {
					view.showLatestVersion();
				} else {
					onItemComplete("AppUpgrade");
				}
			}
		});
	}

	public void loadAccountStatus(final boolean clearCacheForce,
								  final boolean showLoading) {
		if (showLoading) {
			view.showLoading(true);
		}

		if (clearCacheForce) {
			statusRepository.clearCache();
		}
		statusRepository.loadAccountStatus(new StatusCallbacks.StatusCallback() {

			@Override
			public void onSuccess(String message, StatusInfo target) {
				if (!view.isActive()) return;

				if (showLoading) {
					view.showLoading(false);
				}

				// Success and error both count the account status item, so start-up moves on
				// either way.
				onItemComplete("loadAccountStatusInfo");
			}

			@Override
			public void onError(int status, String message) {
				if (!view.isActive()) return;

				if (showLoading) {
					view.showLoading(false);
				}
				view.showError(message);

				// Counted after the error tip, the same as on success.
				onItemComplete("loadAccountStatusInfo");
			}
		});
	}
}
