package com.garlevel.zlcp.wxapi;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Callback activity for pay results of requests sent from WxPayBridge.pay. It handles WeChat's
 * intent as WXEntryActivity does; the pay response goes to the JS callback stored in
 * WxPayBridge.mCallback.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        if (resp instanceof PayResp && WxPayBridge.mCallback != null) {
            WritableMap params = Arguments.createMap();
            params.putString("errCode", resp.errCode + "");
            params.putString("errStr", String.valueOf(resp.errStr));
            WxPayBridge.mCallback.invoke(params);
            WxPayBridge.mCallback = null;
            finish();
        }
    }
}
