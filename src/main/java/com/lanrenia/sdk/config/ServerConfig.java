/*
 * Static server settings: a debug flag, a default port, and the base URLs that reporters build
 * from fixed host names.
 */
package com.lanrenia.sdk.config;

public class ServerConfig {
    // 是否是测试
    public static boolean debug = false;
    public static int defaultPort = 9000;
    // 统计系统服务域名
    private static final String hostUrl = debug ? "tesapi.stats.example/" : "tg.stats.example/";
    private static final String oceanHost = debug ? "testoceanapi.cps.stats.example/" : "ocean.cps.partner.example/";
    private static final String sdkHost = "api.acehand-sdk.example/";

    public static String cpsTag = "YXKJ_CPS";//默认值


    public static String getStatsUrl(){
        return "https://" + hostUrl + "mtj/index.php/";
    }

    public static String getThirdPartyUrl() {
        return "https://" + hostUrl + "mcv_third/index.php/";
    }

    public static String getH5Url() {
        return "https://" + hostUrl + "h5tj/index.php/";
    }

    public static String getOceanUrl() {
        return "https://" + oceanHost;
    }

    public static String getSdkUrl() {
        return "https://" + sdkHost + "sdk/";
    }


    /**
     * Supplies the fixed string that AnalyAgent.getAppSignature passes to AppSignature.
     */
    public static String getUnknownValue() {
        return "unknown";
    }
}
