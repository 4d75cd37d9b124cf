/*
 * Subclasses must implement completed. By default failed only logs the code and message at info
 * level, so override it to react to errors.
 */
package com.garlevel.zlcp.welvarex.network;

import com.garlevel.zlcp.welvarex.utils.LFLog;

/**
 * 网络请求回调：completed收到响应体，failed收到失败原因
 */
public abstract class LFNetworkCallback {
    private static final String TAG = "LFNetworkCallback";

    public abstract void completed(String result);

    public void failed(int failedId, String msg) {
        LFLog.i(TAG, "failed", failedId + " " + msg);
    }
}
