// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Purchase {

    private static int orderSeq;

    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    /**
     * A purchase of sku; the signature is the base64 SHA-1 of the JSON (there is no Google key here).
     */
    Purchase (String packageName, String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        int seq;
        synchronized (Purchase.class) {
            seq = ++orderSeq;
        }
        // Unlike Google Play, which hands the app its purchase JSON, this stub builds the JSON
        // itself, always with purchaseState 0 and an order id taken from a static counter.
        originalJson = "{\"orderId\":" + JSONObject.quote("GPA." + seq)
                + ",\"packageName\":" + JSONObject.quote(packageName)
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0"
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload)
                + ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(originalJson.getBytes(Charset.forName("UTF-8")));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku () {
        return sku;
    }

    public String getDeveloperPayload () {
        return developerPayload;
    }

    public String getOriginalJson () {
        return originalJson;
    }

    public String getSignature () {
        return signature;
    }

    @Override
    public String toString () {
        return "purchase " + originalJson;
    }
}
