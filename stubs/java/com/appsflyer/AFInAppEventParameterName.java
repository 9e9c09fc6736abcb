// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), not served: only what AnalyticsManager calls; no network.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CURRENCY = "af_currency";
    public static final String LEVEL = "af_level";
    public static final String SCORE = "af_score";
    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
}
