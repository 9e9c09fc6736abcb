/*
 * Holds the payment state and runs the server side of the flow, handing each next step back to the
 * view. loadUser fetches the user and then calls setupBilling; createOrder asks the repository for
 * a server order, records its ID on the order and calls launchPurchase; submitPurchase sends a
 * purchase for verification and picks the consume step by action. Each callback first checks that
 * the view is still added and drops the result if not, and every server error shows a tip and
 * reports code 2001. The public fields are shared with the view, which fills orderInfo and
 * gameRoleInfo and reads userInfo and orderInfoFromSDK.
 */
package com.lanrenia.sdk.payment;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.SimpleRepository;
import com.lanrenia.sdk.repository.UpgradeCallbacks;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSDK;
import com.lanrenia.sdk.data.model.UserInfo;

public class PaymentPresenter implements PaymentContract.PaymentPresenterContract {

    private final UserRepository userRepository;
    private final SimpleRepository orderRepository;
    private final PaymentContract.PaymentView view;

    public UserInfo userInfo;
    public OrderInfo orderInfo;
    public OrderInfoFromSDK orderInfoFromSDK;
    public GameRoleInfo gameRoleInfo;

    public PaymentPresenter (@NonNull UserRepository userRepository,
                             @NonNull SimpleRepository orderRepository,
                             @NonNull PaymentContract.PaymentView view) {
        this.userRepository = userRepository;
        this.orderRepository = orderRepository;
        this.view = view;
        // Registers itself with the view, so constructing the presenter is what gives the fragment
        // its presenter.
        this.view.setPresenter(this);
    }

    public void loadUser () {
        loadUserData(false, false);
    }

    public void loadUserData (boolean forceUpdate, final boolean showLoading) {

        if (showLoading) {
            view.showLoading(true);
        }
        // forceUpdate refreshes the repository before the load, so the user is fetched again.
        if (forceUpdate) {
            userRepository.refresh();
        }

        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded (String message, UserInfo userInfo) {
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }

                PaymentPresenter.this.userInfo = userInfo;
                view.setupBilling();
            }

            @Override
            public void onDataNotAvailable (int errCode, String message) {
                // A load failure only hides the indicator; billing is not set up and no pay result
                // is reported.
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }
            }
        });
    }

    /**
     * Reads userInfo, so it can run only after loadUserData has succeeded.
     */
    public void createOrder (final boolean showLoading, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

        if (showLoading) {
            view.showLoading(true);
        }

        orderRepository.createOrder(userInfo.getUserID(), orderInfo, gameRoleInfo, new UpgradeCallbacks.UpgradeCallback<OrderInfoFromSDK>() {
            @Override
            public void onSuccess (String msg, OrderInfoFromSDK bean) {
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }

                orderInfoFromSDK = bean;
                // The server order ID is also copied onto orderInfo, which the pay notifier
                // receives in showPayResult.
                PaymentPresenter.this.orderInfo.setOrderIDFromSDK(orderInfoFromSDK.getOrderID());

                view.launchPurchase();
            }

            @Override
            public void onError (int errCode, String msg) {
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }

                view.showError(msg);

                view.showPayResult(2001, msg);
            }
        });
    }

    /**
     * Action 0 is a fresh purchase, consumed and reported by consumePurchase; action 1 is a
     * leftover owned purchase, consumed by consumeAndRefresh before a new order is created; any
     * other value does nothing after verification.
     */
    public void submitPurchase (final boolean showLoading, final int action, String orderId, String signedData, String signature) {

        if (showLoading) {
            view.showLoading(true);
        }

        orderRepository.verifyPurchase(orderId, signedData, signature, new UpgradeCallbacks.UpgradeCallback<EmptyInfo>() {
            @Override
            public void onSuccess (String msg, EmptyInfo bean) {
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }

                if (action == 0) {
                    view.consumePurchase();
                } else if (action == 1) {
                    view.consumeAndRefresh();
                }
            }

            @Override
            public void onError (int errCode, String msg) {
                if (!view.isViewAdded()) {
                    return;
                }

                if (showLoading) {
                    view.showLoading(false);
                }

                view.showError(msg);

                view.showPayResult(2001, msg);
            }
        });
    }
}
