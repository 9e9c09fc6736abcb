/*
 * Contract between the gift bag list page and its presenter: the view reports whether it is
 * attached, toggles a loading indicator, and shows a bag list or an error text.
 */
package com.lanrenia.sdk.giftbag;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;
import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.List;

/**
 * Specifies the contract between the view and the presenter;
 *
 */

public interface GiftListContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<GiftListPresenter> {

        boolean isViewAdded();

        void showLoading(boolean active);

        void showGiftbags(List<GiftbagInfo> giftbags);

        void showError(String error);
    }
}
