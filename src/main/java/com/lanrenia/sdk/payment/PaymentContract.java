package com.lanrenia.sdk.payment;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

public interface PaymentContract {

    interface PaymentView extends BaseView<PaymentPresenter> {

        /**
         * Determines if the Fragment is added to its activity.
         */
        boolean isViewAdded ();

        /**
         * Show progress loading.
         *
         * @param show true to show, false to hide.
         */
        void showLoading (boolean show);

        /**
         * Show error.
         *
         * @param error error msg.
         */
        void showError (String error);

        void setupBilling ();

        void launchPurchase ();

        void consumePurchase ();

        void consumeAndRefresh ();

        void showPayResult (int code, String msg);
    }

    interface PaymentPresenterContract extends BasePresenter {
    }
}
