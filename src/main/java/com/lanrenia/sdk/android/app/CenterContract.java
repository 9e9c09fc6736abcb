/*
 * Declares the two sides of the centre screen. The presenter adds nothing to BasePresenter. The
 * view reports whether it is attached, shows loading and non-empty tips, and opens each SDK page
 * on request.
 */
package com.lanrenia.sdk.android.app;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

public interface CenterContract {

    interface Presenter extends BasePresenter {
    }

    /**
     * The view side that CenterPresenter drives. CenterFragment implements it.
     */
    interface View extends BaseView<CenterPresenter> {

        boolean isAttached();

        void setLoading(boolean active);

        void showTipIfNotEmpty(String message);

        void openCateopt();

        void openFastIn();

        void openLogin();

        void openPersonal();

        void openExit();

        void openActive();

        void openBindEmail();

        void openChangePwd();

        void openGiftbag();

        void openHelp();
    }
}
