// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails (String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase (String sku) {
        return purchases.get(sku);
    }
}
