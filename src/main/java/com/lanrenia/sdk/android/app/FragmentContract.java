/*
 * Declares the presenter and view contracts for EmptyFragment and EmptyPresenter: page choices,
 * loading, closing, and the attached check that callbacks use.
 */
package com.lanrenia.sdk.android.app;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

public interface FragmentContract {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<EmptyPresenter> {

        void setLoading(boolean active);

        void showScene(String sceneTag);

        void showBrowser();

        void showPay();

        void closeSelf();

        boolean isAttached();
    }
}
