// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

public class SkuDetails {

    private final String title;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Takes its values directly instead of parsing the store's JSON.
     */
    SkuDetails (String title, long priceAmountMicros, String priceCurrencyCode) {
        this.title = title;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getTitle () {
        return title;
    }

    public long getPriceAmountMicros () {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode () {
        return priceCurrencyCode;
    }
}
