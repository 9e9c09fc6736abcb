/*
 * Contract between the exit page and its presenter: the view reports whether it is still attached
 * and toggles a loading indicator.
 */
package com.lanrenia.sdk.exit;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

public class ExitContract {

    interface Presenter extends BasePresenter {

    }

    public interface View extends BaseView<ExitPresenter> {

        boolean isViewAdded();

        void showLoading(boolean active);

    }
}
