/*
 * Drives SDK start-up and the app upgrade check from a fragment whose scene tag comes from its
 * arguments. onViewCreated asks the presenter to load the scene. The normal scene initializes the
 * image loader and analytics, writes two preferences, and then requests upgrade info and account
 * status, while the check-up scene only requests upgrade info. Each finished step reports to
 * presenter.onItemComplete; when the count is full, the presenter calls onInitFinished or
 * onCheckUpgradeFinished, and those end the screen through cancelResult. Upgrade downloads show a
 * progress dialog and install the APK when the task finishes.
 */
package com.lanrenia.sdk.init;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanrenia.android.app.ListenableFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.download.DownloadItem;
import com.lanrenia.sdk.download.DownloadListener;
import com.lanrenia.sdk.download.DownloadManager;
import com.lanrenia.sdk.download.DownloadTask;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.util.FileUtils;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PackageUtils;
import com.lanrenia.sdk.util.PermissionUtils;
import com.lanrenia.sdk.util.PreferenceHelper;
import com.lanrenia.sdk.analytics.AnalyAgent;
import com.lanrenia.sdk.analytics.AnalyCallback;
import com.lanrenia.sdk.dialog.ProgressDialog;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.dialog.UpgradeDialog;

import java.io.File;

/**
 * 初始化
 */
public class InitFragment extends ListenableFragment implements InitContract.InitView {
	private InitPresenterImpl presenter;

	@Override
	public void setPresenter(InitPresenterImpl presenter) {
		attachPresenter(presenter);
	}

	/**
	 * The tag is stored under ARG_SCENETAG and copied into the presenter in onCreate; it should be
	 * one of the presenter's SCENE constants, because any other value makes loadScene do nothing.
	 */
	public static InitFragment newInstance(String sceneTag) {
		InitFragment fragment = new InitFragment();
		Bundle args = new Bundle();
		args.putString("ARG_SCENETAG", sceneTag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// This writes into the presenter, so setPresenter must be called before onCreate; with
			// no arguments the scene tag stays null and no flow starts.
			presenter.sceneTag = getArguments().getString("ARG_SCENETAG");
		}
	}

	@Override
    protected void initViews() { }

	@Override
	protected int getLayoutId() {
		return R.layout.acehand_fragment_init;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleRes(R.string.acehand_title_init);

		presenter.loadScene();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Request code 5 resumes the upgrade download after a storage grant, and a denial still
		// counts the upgrade step as done so start-up can finish; code 7 goes to the analytics
		// agent, and all other codes fall through to the base class.
		switch (requestCode) {
			case 5:
				if (PermissionUtils.isGranted(grantResults)) {
					downloadUpgrade();
				} else {
					Logger.warn("not read write storage permission");
					presenter.onItemComplete("AppUpgrade");
				}
				break;

			case 7:
				AnalyAgent.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
				break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public boolean isActive() {
		return isAdded();
	}

	@Override
	public void showMessage(CharSequence message, int duration) {

	}

	@Override
	public void showError(String error) {
		if (StringUtils.isNotEmpty(error)) {
			showTip(error);
		}
	}

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	public void showLoading(boolean active) {
		if (active) {
			showLoading(getString(R.string.acehand_loading));
		} else {
			dismissLoading();
		}
	}

	@Override
	public void startInitialize(){
		// The image loader is set up first. The two preference writes reset the
		// restart-to-switch-account flag to -1 and stamp the current time for the safety tips.
		// Upgrade info and account status are then requested without waiting for each other, and
		// each request counts one item when it returns.
		initImageLoader();
		initSdk();

		// 重置重启切换账号标记
		PreferenceHelper.put(context, "yxkj_restartAppToSwitchAccount", -1);
		// 记录安全提示时间
		PreferenceHelper.put(context, "yxkj_tsSafetyTips",
			System.currentTimeMillis());

		presenter.loadUpgradeInfo(true, true,
			PackageUtils.getVersionCodeOf(context),
			AcehandSDK.getInstance().getChannelID(context));
		presenter.loadAccountStatus(true, true);
	}

	@Override
	public void startCheckUpgrade(){
		presenter.loadUpgradeInfo(true, true,
			PackageUtils.getVersionCodeOf(context),
			AcehandSDK.getInstance().getChannelID(context));
	}

	@Override
	public void showUpgradeDialog() {
		// Reads presenter.upgradeInfo, which the presenter sets just before calling this.
		// Confirming checks storage with request code 5 and downloads at once if access is
		// allowed; declining counts the upgrade step as done.
		final UpgradeDialog upgradeDialog = new UpgradeDialog(context);
		upgradeDialog.setVersionName(presenter.upgradeInfo.getVersionName());
		upgradeDialog.setFileSize(presenter.upgradeInfo.getFileSize());
		upgradeDialog.setUpdateTime(presenter.upgradeInfo.getUpdateTime());
		upgradeDialog.setContent(presenter.upgradeInfo.getUpgradeContent());
		upgradeDialog.setForceUpdate(presenter.upgradeInfo.isForceUpdate());
		upgradeDialog.setOkListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (checkStoragePermission(5)) {
					downloadUpgrade();
				}
			}
		});
		upgradeDialog.setCancelListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				presenter.onItemComplete("AppUpgrade");
			}
		});
		showDialog(upgradeDialog, "UpgradeDialog");
	}

	@Override
	public void showLatestVersion() {
		// In the normal start-up no dialog appears and the step counts as done at once; in the
		// check-up scene the user sees a latest-version tip, and the step completes when they
		// confirm it.
		if (InitPresenterImpl.SCENE_NORMAL.equals(presenter.sceneTag)) {
			presenter.onItemComplete("AppUpgrade");
		} else {
			TipsDialog tipsDialog = new TipsDialog(context);
			tipsDialog.setTitle(R.string.acehand_title_upgrade);
			tipsDialog.setMessage(getString(R.string.acehand_this_is_the_latest_version));
			tipsDialog.setOkListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					presenter.onItemComplete("AppUpgrade");
				}
			});
			showDialog(tipsDialog, "TipsDialog");
		}
	}

	/**
	 * Starts the analytics agent with this fragment and the app id, key and channel taken from the
	 * SDK; its callback counts the "Permissions" item whatever status it reports, so start-up
	 * continues either way.
	 */
	public void initSdk() {
		final String appId = AcehandSDK.getInstance().getAppId(context);
		final String tgkey = AcehandSDK.getInstance().getTGKey(context);
		final String channelID = AcehandSDK.getInstance().getChannelID(context);

		AnalyAgent.setDebugMode(false);
		AnalyAgent.init(context);
		AnalyAgent.start(new AnalyAgent.AnalyConfig(this,
			appId, tgkey, channelID, 104, 7, true), new AnalyCallback() {
			@Override
			public void onResult(int status, String message) {
				presenter.onItemComplete("Permissions");
			}
		});
		AnalyAgent.reportStatus(13, "1.1.2");
	}

	/**
	 * Configures the shared image loader with thread priority NORM_PRIORITY - 2, which is 3, one
	 * in-memory size per image, MD5-named disk files capped at 50 MB (52,428,800 bytes), the
	 * newest requests served first, and debug logging. ImageLoader.init must run before any
	 * displayImage call.
	 */
	public void initImageLoader() {
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.
			Builder(context);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
			builder.writeDebugLogs();
		ImageLoader.getInstance().init(builder.build());
	}

	private void downloadUpgrade() {

		// Without external storage, a warning dialog appears, and confirming it counts the upgrade
		// step as done. Otherwise, the task points at the external storage directory with the
		// upgrade's file name, anything at its save path is deleted, and a progress dialog is
		// shown before the download is queued.
		if (FileUtils.isExternalStorageAvailable(context)) {
			final DownloadTask downloadTask = new DownloadTask(presenter.upgradeInfo.getDownloadUrl());

			downloadTask.setSavePath(FileUtils.getExternalStorageDir().getPath(), true);

			downloadTask.setFileName(presenter.upgradeInfo.getFileName());

			File fileTo = new File(downloadTask.getSavePath());
			// File.delete just returns false when nothing exists at that path.
			fileTo.delete();

			final ProgressDialog progressDialog = new ProgressDialog(context);
			// Cancelling stops the task through setRunning(false) and lets start-up finish without
			// the upgrade.
			progressDialog.setCancelListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					downloadTask.setRunning(false);

					presenter.onItemComplete("AppUpgrade");
				}
			});
			showDialog(progressDialog, "ProgressDialog");

			DownloadManager downloadManager = new DownloadManager(context, false);
			downloadManager.setResumable(true);
			downloadManager.setListener(new DownloadListener() {

				@Override
				public void onStart(DownloadItem item) {
					Logger.debug(this);
				}

				@Override
				public void onProgress(DownloadItem item, boolean isPause) {
					Logger.debug(this);

					long downloadedBytes = item.getDownloadedBytes();
					long totalBytes = item.getTotalBytes();

					// Multiplying in long before dividing keeps the percentage exact: 512 of 2048
					// bytes gives 51200 / 2048 = 25.
					int progress = (int)(downloadedBytes * 100 / totalBytes);

					progressDialog.setProgress(progress);
				}

				@Override
				public void onPause(DownloadItem item, boolean isError) {
					Logger.debug(this);
				}

				@Override
				public void onComplete(DownloadItem item) {
					Logger.debug(this);

					progressDialog.dismiss();

					// The APK is installed only when the task reports finished. This path never
					// calls onItemComplete; in the presenter, onActivityResult with request code 1
					// is what counts the upgrade step.
					if (downloadTask.isFinished()) {
						PackageUtils.installApk(activity,
							new File(item.getFilePath()));
					}
				}

				@Override
				public void onError(DownloadItem item) {
					Logger.debug(this);

					// After dismissDialog, the base-class helper, the upgrade step counts as done,
					// so a failed download does not stop start-up from finishing.
					dismissDialog();

					presenter.onItemComplete("AppUpgrade");
				}

			});

			downloadManager.enqueue(downloadTask);
		} else {
			final TipsDialog tipsDialog = new TipsDialog(context);
			tipsDialog.setTitle(R.string.acehand_warn);
			tipsDialog.setMessage(context.getString(R.string.acehand_no_storage_media));
			tipsDialog.setOkListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					presenter.onItemComplete("AppUpgrade");
				}
			});
			showDialog(tipsDialog, "TipsDialog");
		}
	}

    @Override
    public void onInitFinished(int status, String message) {
		Logger.debug(status + "," + message);
		// Only the normal scene notifies the host: status 2000 reports success, 2001 reports
		// failure with an empty code and message, and any other status reports nothing. Each call
		// in the normal scene then ends with cancelResult.
		if (!InitPresenterImpl.SCENE_NORMAL.equals(presenter.sceneTag)) {
			return;
		}
        switch (status) {
			case 2000:
				AcehandNotifier.getInstance().getInitNotifier().onSuccess();
				break;
			case 2001:
				AcehandNotifier.getInstance().getInitNotifier().onFailed("", "");
				break;
		}
		cancelResult();

	}

    @Override
	public void onCheckUpgradeFinished(int status, String message) {
		// The check-up scene closes with cancelResult and ignores the status and message.
		cancelResult();
	}

    public void attachPresenter(InitPresenterImpl presenter) {
        // Preconditions.checkNotNull throws NullPointerException for null, so the field is never
        // set to null here.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

}
