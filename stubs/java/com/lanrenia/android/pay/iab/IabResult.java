// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

public class IabResult {

    private final int response;
    private final String message;

    /**
     * The constructor is package-private here, whereas the real IabResult constructor is public.
     */
    IabResult (int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse () {
        return response;
    }

    public String getMessage () {
        return message;
    }

    public boolean isSuccess () {
        return response == 0;
    }

    public boolean isFailure () {
        return !isSuccess();
    }

    @Override
    public String toString () {
        return "billing answer " + response + ", " + message;
    }
}
