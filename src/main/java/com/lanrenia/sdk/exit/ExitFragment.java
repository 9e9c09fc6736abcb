/*
 * Exit confirmation page. When its view is created it starts an ExitPresenter, which loads the
 * current user in the background, and then it waits for one of two buttons. Continue reports a
 * cancel to the SDK's exit notifier. Exit sends a usage report for the loaded user when reporting
 * is enabled, destroys the SDK and reports success. Both buttons go through notifyResult, which
 * notifies the exit listener and then closes the page with cancelResult. The presenter must
 * already be bound when onViewCreated runs, and the ExitPresenter constructor binds it through
 * setPresenter.
 */
package com.lanrenia.sdk.exit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.android.app.ListenableFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.util.Logger;

/**
 * ExitFragment is user action control page to exit sdk;
 */

public class ExitFragment extends ListenableFragment implements ExitContract.View {

    /**
     * Set through setPresenter, which the ExitPresenter constructor calls on this fragment.
     */
    private ExitPresenter presenter;

    private TextView advertText;
    private ImageView advertImage;
    private Button continueButton, exitButton;

    public ExitFragment() {
    }

    public static ExitFragment newInstance() {
        return new ExitFragment();
    }

    @Override
    public void setPresenter(ExitPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_exit;
    }

    @Override
    protected void initViews() {
        advertText = (TextView) findView(R.id.acehand_tv_advert);
        advertImage = (ImageView) findView(R.id.acehand_img_advert);
        continueButton = (Button) findView(R.id.acehand_btn_continue);
        exitButton = (Button) findView(R.id.acehand_btn_exit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.acehand_title_exit);
        continueButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);

        // Starts the user load whose result the Exit button later uses for its report; presenter
        // must already be bound at this point.
        presenter.start();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the exit page.
        return false;
    }

    @Override
    public boolean isViewAdded() {
        return isAdded();
    }

    @Override
    public void showLoading(boolean active) {
        // true shows the shared waiting message; false dismisses it.
        if (active) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            dismissLoading();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == continueButton) {
                notifyResult(2002, "cancel exit");
            } else if (v == exitButton) {
                // Reads presenter.userInfo, which stays null until the user load started in
                // start() has returned data; without it no report goes out.
                if (StringUtils.isReportEnabled(context) && presenter.userInfo != null) {
                    AnalyticsManager.getInstance().reportSdkDataWithContext(activity,
                            presenter.userInfo.getUserID(), presenter.userInfo.getUserName());
                }
                // The SDK is destroyed before success is reported, so the exit listener runs after
                // the teardown.
                AcehandSDK.getInstance().destroy(activity);
                notifyResult(2000, "success exit");
            }
        }
    };

    /**
     * Maps a result code to the exit notifier: 2000 calls onSuccess, 2001 calls onFailed with the
     * info text, 2002 calls onCancel, and any other code notifies nothing. The code and text are
     * logged first, and cancelResult closes the page afterwards in every case. For example,
     * Continue passes 2002, which ends in onCancel followed by cancelResult.
     */
    public void notifyResult(int resultCode, String resultInfo) {
        Logger.log(resultCode + "," + resultInfo);
        switch (resultCode) {
            case 2000:
                AcehandNotifier.getInstance().getExitNotifier().onSuccess();
                break;
            case 2001:
                AcehandNotifier.getInstance().getExitNotifier().onFailed(resultInfo, "");
                break;
            case 2002:
                AcehandNotifier.getInstance().getExitNotifier().onCancel();
                break;
        }
        cancelResult();
    }

    public void bindPresenter(ExitPresenter presenter) {
        // checkNotNull makes a null presenter fail when it is bound rather than later at start.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void showMessage(CharSequence message, int duration) {
    }
}
