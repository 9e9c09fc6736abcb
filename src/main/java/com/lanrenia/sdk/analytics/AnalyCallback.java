package com.lanrenia.sdk.analytics;

public interface AnalyCallback {

    /**
     * 回调接口
     * @param code 结果码
     * @param errMsg 错误信息
     */
    void onResult(int code, String errMsg);
}
