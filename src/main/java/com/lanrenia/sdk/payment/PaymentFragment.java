/*
 * Drives an in-app billing purchase for one product, acting as the view half of a presenter pair
 * and forwarding the outcome to the pay notifier. After the presenter loads the user it calls
 * setupBilling, which starts the billing helper, listens for purchase-update broadcasts and
 * queries the inventory for the ordered product. The inventory callback writes price, currency and
 * title into the shared order, then either resubmits a purchase still owned from an earlier run or
 * asks the presenter to create a server order, after which launchPurchase opens the purchase flow.
 * Each purchase the server verifies is consumed, and showPayResult ends the flow by notifying the
 * outcome and calling cancelResult. The presenter must be set through setPresenter before
 * onCreate, since onCreate and every callback read its public fields.
 */
package com.lanrenia.sdk.payment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.android.pay.iab.IabBroadcastReceiver;
import com.lanrenia.android.pay.iab.IabHelper;
import com.lanrenia.android.pay.iab.IabResult;
import com.lanrenia.android.pay.iab.Inventory;
import com.lanrenia.android.pay.iab.Purchase;
import com.lanrenia.android.pay.iab.SkuDetails;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PreferenceHelper;
import com.lanrenia.sdk.analytics2.AnalyticsManager;

import java.util.ArrayList;

public class PaymentFragment extends ListenableFragment implements PaymentContract.PaymentView {

    /**
     * Bundle keys under which newInstance stores the order and role, and from which onCreate
     * copies them into the presenter.
     */
    private static final String ARG_ORDERINFO = "ARG_ORDERINFO";
    private static final String ARG_GAMEROLEINFO = "ARG_GAMEROLEINFO";

    /**
     * Set by setPresenter; holds the order, role, user and server-order state that the billing
     * callbacks read and write.
     */
    private PaymentPresenter presenter;

    /**
     * Created in setupBilling and nulled in onDestroy; each billing callback returns early when it
     * is null, so results arriving after destruction are dropped.
     */
    private IabHelper iabHelper;
    /**
     * Receives purchase update broadcasts and queries the inventory again.
     */
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Filled by the last inventory query; purchase is later replaced by the one from the purchase
     * flow, and it is the purchase that consumePurchase and consumeAndRefresh consume.
     */
    private SkuDetails skuDetails;
    private Purchase purchase;
    /**
     * Handles both the first query from setupBilling and requeries from the broadcast receiver;
     * every failure path reports code 2001 through showPayResult.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
            if (iabHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                showPayResult(2001, getString(R.string.acehand_query_inventory_failed) + result.getMessage());
                return;
            }

            purchase = inventory.getPurchase(presenter.orderInfo.getProductID());
            skuDetails = inventory.getSkuDetails(presenter.orderInfo.getProductID());

            // When the ordered product is not owned, falls back to the SKU saved by
            // purchaseListener, so an earlier purchase whose server submission failed is found
            // again even if another product is now being bought.
            if (purchase == null) {
                String productID = PreferenceHelper.getString(context, "com.google.sdk.sku");
                purchase = inventory.getPurchase(productID);
            }

            if (skuDetails == null) {
                showPayResult(2001, getString(R.string.acehand_unable_get_product_information) + presenter.orderInfo.getProductID());
                return;
            }

            // Prices come in micros: 4990000 micros gives 4.99, stored as the string "4.99"; a
            // whole price such as 1000000 gives "1.0".
            double amount = skuDetails.getPriceAmountMicros() / 1000000d;

            presenter.orderInfo.setAmount(String.valueOf(amount));
            presenter.orderInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
            presenter.orderInfo.setProductName(skuDetails.getTitle());

            // The price is set first: after an owned purchase is consumed the order goes on.
            if (purchase != null && isPurchaseValid(purchase)) {
                // Action 1 with the saved order ID verifies the old purchase with the server,
                // after which the presenter calls consumeAndRefresh, which consumes it and then
                // calls requestOrder.
                String orderID = PreferenceHelper.getString(context, "com.google.sdk.orderId");
                presenter.submitPurchase(true, 1, orderID, UrlUtils.encode(purchase.getOriginalJson()), purchase.getSignature());
                return;
            }

            // No owned purchase, so create the server order, whose success launches the purchase
            // flow.
            requestOrder();

            Logger.log("Initial inventory query finished; enabling main UI.");
        }
    };
    /**
     * Receives the result of launchPurchase; failures report 2001, with response -1002 mapped to
     * the permission message and any other response passing on the helper's message.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished (IabResult result, Purchase purchase) {
            Logger.log("Purchase finished: " + result.toString());

            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {

                if (result.getResponse() == -1002) {
                    showPayResult(2001, getString(R.string.acehand_please_grant_the_permission));
                } else {
                    showPayResult(2001, result.getMessage());
                }

                return;
            }

            if (!isPurchaseValid(purchase)) {
                showPayResult(2001, getString(R.string.acehand_authenticity_verification_failed));
                return;
            }

            Logger.log("Purchase successful," + purchase.toString());
            // Stored so that consumePurchase consumes this purchase rather than the one from the
            // inventory query.
            PaymentFragment.this.purchase = purchase;

            // 保存当前的purchase数据，当(创建)订单与server同步失败时，可立即重新submit
            PreferenceHelper.putString(context, "com.google.sdk.sku", purchase.getSku());
            // The inventory listener reads this pair back on a later query to resubmit with action
            // 1.
            PreferenceHelper.putString(context, "com.google.sdk.orderId", presenter.orderInfoFromSDK.getOrderID());

            // Action 0 makes a successful verification call consumePurchase, which reports the
            // final result; the analytics event is sent right after submitting, before the server
            // answers.
            presenter.submitPurchase(true, 0, presenter.orderInfoFromSDK.getOrderID(), UrlUtils.encode(purchase.getOriginalJson()), purchase.getSignature());
            AnalyticsManager.getInstance().trackPayment(presenter.userInfo.getUserID(), presenter.userInfo.getUserName(), presenter.orderInfo, presenter.gameRoleInfo);
        }
    };

    /**
     * Stores both models as parcelable arguments; onCreate copies them into the presenter.
     */
    public static PaymentFragment newInstance (OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ORDERINFO, orderInfo);
        args.putParcelable(ARG_GAMEROLEINFO, gameRoleInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the presenter's order and role fields are left as they were.
        if (getArguments() != null) {
            presenter.orderInfo = getArguments().getParcelable(ARG_ORDERINFO);
            presenter.gameRoleInfo = getArguments().getParcelable(ARG_GAMEROLEINFO);
        }
    }

    @Override
    protected int getLayoutId () {
        return R.layout.acehand_fragment_empty;
    }

    @Override
    protected void initViews () {
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_payment);
        // Loading the user is the first step of the payment; its success calls setupBilling.
        presenter.loadUser();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // After onDestroy the helper is disposed, so results are not passed to it.
        if (iabHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // The receiver is registered only after a successful billing setup, so it may still be
        // null here.
        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
        }

        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    @Override
    public boolean onBackPressed () {
        return true;
    }

    @Override
    public boolean isViewAdded () {
        return isAdded();
    }

    @Override
    public void showLoading (boolean show) {
        if (show) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            dismissLoading();
        }
    }

    @Override
    public void showError (String error) {
        // An empty message shows no tip.
        if (StringUtils.isNotEmpty(error)) {
            showTip(error);
        }
    }

    @Override
    public View getContentView () {
        return null;
    }

    @Override
    public void showMessage (CharSequence message, int duration) {

    }

    @Override
    public void setupBilling () {
        iabHelper = new IabHelper(context, AcehandSDK.getInstance().getGooglePayKey(context));

        // Debug logging stays off.
        iabHelper.enableDebugLogging(false, "AcehandSDK");

        // Setup runs asynchronously; the receiver registration and the inventory query all happen
        // in its callback.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished (IabResult result) {

                if (!result.isSuccess()) {
                    showPayResult(2001, getString(R.string.acehand_setting_up_iab_error) + result.getMessage());
                    return;
                }

                // The fragment may have been destroyed while setup ran.
                if (iabHelper == null) {
                    return;
                }

                // Query the inventory again whenever purchases are updated.
                broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.BroadcastListener() {
                    @Override
                    public void onBroadcastReceived () {
                        // A requery reuses inventoryListener, so an update broadcast can again
                        // resubmit an owned purchase or create a new order.
                        try {
                            iabHelper.queryInventoryAsync(inventoryListener);
                        } catch (IabHelper.IabHelperException ex) {
                            ex.printStackTrace();
                            showPayResult(2001, getString(R.string.acehand_querying_inventory_error) + ex.getMessage());
                        }
                    }
                });
                // register the broadcast receiver
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Unregistered in onDestroy.
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                // Query the inventory, including the details of the ordered product.
                try {
                    // The ordered product ID is passed in both list arguments, with details
                    // requested, so the inventory holds its SkuDetails for the price lookup in
                    // inventoryListener.
                    ArrayList<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add(presenter.orderInfo.getProductID());

                    iabHelper.queryInventoryAsync(true, additionalSkuList, additionalSkuList, inventoryListener);
                } catch (IabHelper.IabHelperException ex) {
                    ex.printStackTrace();
                    showPayResult(2001, getString(R.string.acehand_querying_inventory_error) + ex.getMessage());
                }
            }
        });
    }

    /**
     * Creates the server order with a loading indicator; the presenter's success callback then
     * calls launchPurchase.
     */
    public void requestOrder () {
        presenter.createOrder(true, presenter.orderInfo, presenter.gameRoleInfo);
    }

    @Override
    public void launchPurchase () {
        try {
            // The server order ID created by createOrder goes along with the purchase, so
            // orderInfoFromSDK must be set first; the request code 10001 comes back through
            // onActivityResult.
            iabHelper.launchPurchaseFlow(activity, presenter.orderInfo.getProductID(), 10001, purchaseListener, presenter.orderInfoFromSDK.getOrderID());
        } catch (IabHelper.IabHelperException ex) {
            ex.printStackTrace();
            showError(getString(R.string.acehand_purchase_error));
        }
    }

    @Override
    public void consumePurchase () {
        try {
            // Consumes the purchase from the flow and ends the payment through showPayResult;
            // either outcome reports code 2000, only the message differs.
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished (Purchase purchase, IabResult result) {
                    Logger.log("Consumption finished.Purchase: " + purchase.toString() + ", result: " + result.toString());

                    if (iabHelper == null) {
                        return;
                    }

                    if (result.isSuccess()) {
                        Logger.log("Consumption successful. Provisioning.");
                        showPayResult(2000, result.toString());
                    } else {
                        showPayResult(2000, getString(R.string.acehand_consuming_error_) + result.toString());
                    }

                    Logger.log("End consumption flow.");
                }
            });
        } catch (IabHelper.IabHelperException ex) {
            ex.printStackTrace();
            showError(getString(R.string.acehand_consuming_error));
        }
    }

    @Override
    public void consumeAndRefresh () {
        try {
            // Used after resubmitting an owned purchase: consuming it lets requestOrder start the
            // order asked for; on failure only an error tip is shown and no pay result is
            // reported.
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished (Purchase purchase, IabResult result) {
                    Logger.log("Consumption finished. Purchase: " + purchase.toString() + ", result: " + result.toString());

                    if (iabHelper == null) {
                        return;
                    }

                    if (result.isSuccess()) {
                        Logger.log("Consumption successful. Provisioning.");
                        // requestOrder again
                        requestOrder();
                    } else {
                        showError(getString(R.string.acehand_consuming_error_) + result);
                    }

                    Logger.log("End consumption flow.");
                }
            });
        } catch (IabHelper.IabHelperException ex) {
            ex.printStackTrace();
            showError(getString(R.string.acehand_consuming_error));
        }
    }

    @Override
    public void showPayResult (int code, String msg) {

        Logger.log(code + "," + msg);
        // An empty order is reported when the presenter has none.
        OrderInfo orderInfo = new OrderInfo();
        if (presenter.orderInfo != null) {
            orderInfo = presenter.orderInfo;
        }
        switch (code) {
            case 2000:
                // Payment succeeded.
                AcehandNotifier.getInstance().getPayNotifier().onSuccess(orderInfo);
                break;
            case 2001:
                // Payment failed.
                AcehandNotifier.getInstance().getPayNotifier().onFailed(orderInfo, msg, "");
                break;
            case 2002:
                AcehandNotifier.getInstance().getPayNotifier().onCancel(orderInfo);
                break;

        }
        cancelResult();
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean isPurchaseValid (Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    @Override
    public void setPresenter (PaymentPresenter presenter) {
        this.presenter = presenter;
    }
}
