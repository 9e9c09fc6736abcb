/*
 * Contract between the single gift bag page and its presenter: an attach check, a loading
 * indicator, one bag's details and an error text.
 */
package com.lanrenia.sdk.giftbag;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;
import com.lanrenia.sdk.data.model.GiftbagInfo;

public interface GiftbagContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<GiftbagPresenter> {

        boolean isViewAdded();

        void showLoading(boolean active);

        void showGiftbag(GiftbagInfo giftbag);

        void showError(String error);
    }
}
