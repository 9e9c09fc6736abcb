/*
 * Declares the pairing between the help screen and its presenter: the view shows loading, errors
 * and the contact details with a QR code image, and reports whether it is still attached.
 */
package com.lanrenia.sdk.help;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

/**
 * 帮助契约
 */
public interface HelpContract {

    interface HelpView extends BaseView<HelpPresenterImpl> {
        boolean isActive();
        void showLoading(boolean active);
        void showError(String message);
        void showHelpInfo(String qrcodeUrl,
                          String callPhone,
                          String qq,
                          String qqGroup,
                          String weChat,
                          String serviceHours);
    }

    interface HelpPresenter extends BasePresenter {

    }
}
