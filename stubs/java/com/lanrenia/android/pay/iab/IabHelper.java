// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    /** Test-only switch (set by a test in this package): when true the purchase flow succeeds. */
    static boolean paid;
    /** Purchases currently owned (not yet consumed); a test in this package may add one. */
    static final List<Purchase> owned = new ArrayList<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished (IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished (IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished (IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished (Purchase purchase, IabResult result);
    }

    public static class IabHelperException extends Exception {
        public IabHelperException (String message) {
            super(message);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean debug;
    private String tag = "IabHelper";

    /**
     * The context and key are ignored: no billing service is bound and no purchase signature is
     * ever checked, unlike the real helper.
     */
    public IabHelper (Context context, String base64PublicKey) {
    }

    public void enableDebugLogging (boolean enable, String tag) {
        this.debug = enable;
        this.tag = tag;
    }

    /**
     * Setup always succeeds through a posted callback, whereas the real helper binds the Play
     * billing service and reports failure when no store is present.
     */
    public void startSetup (final OnIabSetupFinishedListener listener) {
        setupDone = true;
        post(new Runnable() {
            @Override
            public void run () {
                listener.onIabSetupFinished(new IabResult(0, "Billing ready"));
            }
        });
    }

    public void queryInventoryAsync (QueryInventoryFinishedListener listener) throws IabHelperException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync (boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                     final QueryInventoryFinishedListener listener) throws IabHelperException {
        checkReady();
        final Inventory inventory = new Inventory();
        for (Purchase purchase : owned) {
            inventory.purchases.put(purchase.getSku(), purchase);
        }
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                inventory.skuDetails.put(sku, new SkuDetails(sku.substring(sku.lastIndexOf('.') + 1), 990000L, "USD"));
            }
        }
        log("Inventory: " + inventory.purchases.keySet() + ", products: " + inventory.skuDetails.keySet());
        post(new Runnable() {
            @Override
            public void run () {
                listener.onQueryInventoryFinished(new IabResult(0, "Owned items and prices listed"), inventory);
            }
        });
    }

    /**
     * No purchase screen is started. The answer is posted at once: success only when paid is set,
     * otherwise response 3.
     */
    public void launchPurchaseFlow (Activity activity, String sku, int requestCode,
                                    final OnIabPurchaseFinishedListener listener, String extraData) throws IabHelperException {
        checkReady();
        final IabResult result;
        final Purchase purchase;
        if (paid) {
            purchase = new Purchase(activity.getPackageName(), sku, extraData);
            owned.add(purchase);
            result = new IabResult(0, "Paid");
        } else {
            purchase = null;
            result = new IabResult(3, "Billing unavailable: no store on this device");
        }
        log("Purchase of " + sku + ": " + result);
        post(new Runnable() {
            @Override
            public void run () {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync (final Purchase purchase, final OnConsumeFinishedListener listener) throws IabHelperException {
        checkReady();
        final IabResult result = owned.remove(purchase)
                ? new IabResult(0, purchase.getSku() + " used up")
                : new IabResult(8, "Nothing owned to use up");
        log("Consume: " + result);
        post(new Runnable() {
            @Override
            public void run () {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** The flow answers directly, so there is never an activity result to handle. */
    public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose () {
        disposed = true;
    }

    /**
     * Throws this checked exception when setup is missing or dispose has run, whereas the real
     * helper throws IllegalStateException here.
     */
    private void checkReady () throws IabHelperException {
        if (!setupDone || disposed) {
            throw new IabHelperException("Billing not ready: start the setup first");
        }
    }

    private void post (final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run () {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    private void log (String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
