/*
 * Shows the support contacts screen: once the view exists, it asks the presenter to load the help
 * info, and showHelpInfo then fills in the text rows and the QR code image. Tapping the QQ, QQ
 * group or WeChat row copies the value after the colon to the clipboard. Tapping the phone row
 * asks for confirmation and then dials, and long-pressing the QR code offers to save it to the
 * album. Phone and storage actions run only after a permission check; when the check cannot pass
 * at once, onRequestPermissionsResult resumes the same action. The presenter must be set through
 * setPresenter before onViewCreated runs.
 */
package com.lanrenia.sdk.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrenia.android.app.ListenableFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.image.ImageLoadListener;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.utils.ToastUtils;
import com.lanrenia.sdk.util.ClipboardUtils;
import com.lanrenia.sdk.util.FileUtils;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PermissionUtils;
import com.lanrenia.sdk.dialog.TipsDialog;

public class HelpFragment extends ListenableFragment implements HelpContract.HelpView {
    private TextView versionText;
    private View callLayout;
    private View qqLayout;
    private View qqGroupLayout;
    private View wechatLayout;
    private View timeLayout;
    private TextView callText;
    private TextView qqText;
    private TextView qqGroupText;
    private TextView wechatText;
    private TextView timeText;
    private ImageView qrcodeView;

    /**
     * Used by onViewCreated and onActivityResult without a null check.
     */
    private HelpPresenterImpl presenter;

    /**
     * Called from the presenter's constructor, so the presenter has to be built before this
     * fragment's view is created.
     */
    @Override
    public void setPresenter(HelpPresenterImpl presenter) {
        attachPresenter(presenter);
    }

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_help;
    }

    @Override
    protected void initViews() {
        qrcodeView = (ImageView) findView(R.id.acehand_img_qrcode);
        // The drawing cache is turned on so that saveQrcode can read the bitmap this view
        // currently shows.
        qrcodeView.setDrawingCacheEnabled(true);

        versionText = (TextView) findView(R.id.acehand_tv_version);
        callLayout =findView(R.id.acehand_ll_call);
        qqLayout = findView(R.id.acehand_ll_qq);
        qqGroupLayout = findView(R.id.acehand_ll_qqgroup);
        wechatLayout = findView(R.id.acehand_ll_wechat);
        timeLayout = findView(R.id.acehand_ll_time);
        callText = (TextView) findView(R.id.acehand_tv_call);
        qqText = (TextView) findView(R.id.acehand_tv_qq);
        qqGroupText = (TextView) findView(R.id.acehand_tv_qqgroup);
        wechatText = (TextView) findView(R.id.acehand_tv_wechat);
        timeText = (TextView) findView(R.id.acehand_tv_time);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_help);

		versionText.setText(getString(R.string.acehand_current_versionname)
			+ AcehandSDK.VERSION_NAME);

        // 图片长按事件
        qrcodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 提示用户保存二维码到相册
                final TipsDialog tipsDialog = new TipsDialog(context);
                tipsDialog.setTitle(R.string.acehand_tips);
                tipsDialog.setMessage(getString(R.string.acehand_save_picture_to_album));
                tipsDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Request code 5 ties this check to case 5 of onRequestPermissionsResult,
                        // which calls saveQrcode after the user grants storage access; when access
                        // is already held, the save happens here.
                        if (checkStoragePermission(5)) {
                            saveQrcode();
                        }
                    }
                });
                tipsDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                tipsDialog.setCancelable(true);
                showDialog(tipsDialog, "TipsDialog");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        callLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        qqGroupLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        // The service hours row is hidden, and its click branch does nothing.
        timeLayout.setVisibility(View.GONE);

        // Loading starts only after every view reference and listener is in place, because the
        // result callbacks write into these views.
        presenter.loadHelpInfo();
    }

    /**
     * One listener serves all rows and picks the action by comparing the clicked view with the
     * stored layouts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == callLayout) {
                final TipsDialog tipsDialog = new TipsDialog(context);
                tipsDialog.setTitle(R.string.acehand_tips);
                tipsDialog.setMessage(getString(R.string.acehand_call_phone));
                tipsDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // dialPhone runs here only when the phone permission is already held;
                        // otherwise case 3 of onRequestPermissionsResult dials after the grant.
                        if (checkPhonePermission()) {
                            dialPhone();
                        }
                    }
                });
                tipsDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                tipsDialog.setCancelable(true);
                showDialog(tipsDialog, "TipsDialog");
            } else if (view == qqLayout) {
				String text = qqText.getText().toString();
				// The row text is label plus value, as built in showHelpInfo, and is expected to
				// have a colon between them; splitting on colons and trimming the second piece
				// turns "QQ: 12345" into "12345". Only the text between the first and second colon
				// is copied.
				String[] values = text.split(":");
                ClipboardUtils.copy(context,
					values[1].trim());
                ToastUtils.showToast(context, R.string.acehand_copy_to_clipboard);
            } else if (view == qqGroupLayout) {
				String text = qqGroupText.getText().toString();
				String[] values = text.split(":");
                ClipboardUtils.copy(context,
					values[1].trim());
                ToastUtils.showToast(context, R.string.acehand_copy_to_clipboard);
            } else if (view == wechatLayout) {
				String text = wechatText.getText().toString();
				String[] values = text.split(":");
                ClipboardUtils.copy(context,
					values[1].trim());
                ToastUtils.showToast(context, R.string.acehand_copy_to_clipboard);
            } else if (view == timeLayout) {

            } else {
                Logger.debug("unknown click listener");
            }
        }
    };

    /**
     * Reads the number from the phone row in the same way as the copy actions, then starts
     * ACTION_CALL, which places the call at once and needs the call permission granted.
     */
    private void dialPhone() {
		String text = callText.getText().toString();
		String[] values = text.split(":");
        startActivity(new Intent(Intent.ACTION_CALL,
			Uri.parse("tel:" + values[1].trim())));
    }

    /**
     * Saves the view's drawing cache, which is the image as currently displayed (the default
     * drawable if loading failed), and toasts the result that FileUtils.saveImage reports.
     */
    private void saveQrcode() {
        if (FileUtils.saveImage(context, qrcodeView.getDrawingCache())) {
            ToastUtils.showToast(context, R.string.acehand_save_picture_success);
        } else {
            ToastUtils.showToast(context, R.string.acehand_save_picture_fail_tryagain);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatches permission answers by request code; a denial only logs a warning, so the user
        // must repeat the gesture to try again.
        switch (requestCode) {
            case 5:
                if (PermissionUtils.isGranted(grantResults)) {
                    saveQrcode();
                } else {
                    Logger.warn("permissions denied: external_storage");
                }
                break;
            case 3:
                if (PermissionUtils.isGranted(grantResults)) {
					dialPhone();
                } else {
                    Logger.warn("permissions denied: call_phone");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the presenter, whose handler does nothing with it.
        presenter.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isActive() {
        // The presenter uses isAdded as its liveness check to drop callbacks that arrive after the
        // fragment is detached.
        return isAdded();
    }

    @Override
    public void showMessage(CharSequence message, int duration) {

    }

    @Override
    public void showError(String error) {
        // Null or empty messages are ignored, so callers can pass an empty string to suppress the
        // tip.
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
            // This String overload belongs to the base class and shows a progress indicator with
            // the waiting text.
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            dismissLoading();
        }
    }

    @Override
    public void showHelpInfo(String qrcodeUrl, String callPhone, String qq,
							 String qqGroup, String weChat, String serviceHours) {

		// Empty URIs and load failures both fall back to the default drawable, the result is
		// cached in memory and on disk, and EXIF orientation is honoured. The shared loader must
		// already be initialized, as InitFragment.initImageLoader does.
		ImageLoader.getInstance().displayImage(
			qrcodeUrl, qrcodeView,
			new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.acehand_ic_default)
				.showImageOnFail(R.drawable.acehand_ic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build(),
			new ImageLoadListener());

		// Each row is a label resource followed by the raw value; the click handlers and dialPhone
		// later split this exact text on colons to get the value back.
		callText.setText(getString(R.string.acehand_cusmser_service_phone_)
			+ callPhone);
		qqText.setText(getString(R.string.acehand_cusmser_service_qq_)
			+ qq);
		qqGroupText.setText(getString(R.string.acehand_cusmser_service_qqgroup_)
			+ qqGroup);
		wechatText.setText(getString(R.string.acehand_cusmser_service_wechat_)
			+ weChat);
		timeText.setText(getString(R.string.acehand_cusmser_service_time)
			+ serviceHours);

    }

    /**
     * Preconditions.checkNotNull throws NullPointerException for null, so the field is never set
     * to null here.
     */
    public void attachPresenter(HelpPresenterImpl presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }
}
