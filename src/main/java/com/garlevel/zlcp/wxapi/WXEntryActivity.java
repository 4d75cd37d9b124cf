/*
 * Receives the replies that the WeChat app sends back to this app and passes them to the
 * JavaScript side. Each launch or new intent is handed to the SDK, which calls onResp on this
 * activity. Login and share replies are turned into a map and delivered to the Callback that
 * WxPayBridge stored in its static mCallback field. The field is then cleared and the activity
 * closes. The bridge must store the callback before the reply arrives, and only one request can be
 * waiting for a reply at a time.
 */
package com.garlevel.zlcp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.garlevel.zlcp.config.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK instance is created per activity; handleIntent reads the reply carried in the
        // intent and calls onReq or onResp on this object.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_PAY_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when the existing activity is
        // reused instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that start on the WeChat side are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onAuthFinish, errCode = " + resp.errCode);

        // Responses of any other type match neither branch, so the activity stays open and the
        // stored callback is kept.
        if (resp instanceof SendAuth.Resp) {
            String openId = resp.openId;

            WritableMap params = Arguments.createMap();
            params.putString("openId", openId);
            // errCode is sent as a string, e.g. -2 becomes "-2", so the JavaScript side must
            // compare strings.
            params.putString("errCode", resp.errCode + "");
            params.putString("code", ((SendAuth.Resp) resp).code);
            params.putString("country", ((SendAuth.Resp) resp).country);
            params.putString("lang", ((SendAuth.Resp) resp).lang);

            // A React Native callback may be invoked only once. It is cleared right after use so a
            // later response cannot call it again, and a response with none waiting only closes.
            if (WxPayBridge.mCallback != null) {
                WxPayBridge.mCallback.invoke(params);
            }
            WxPayBridge.mCallback = null;
            finish();
        } else if (resp instanceof SendMessageToWX.Resp) {
            WritableMap params = Arguments.createMap();
            params.putString("errCode", resp.errCode + "");
            // String.valueOf turns a null errStr into the text "null" rather than a null value.
            params.putString("errStr", String.valueOf(resp.errStr));
            if (WxPayBridge.mCallback != null) {
                WxPayBridge.mCallback.invoke(params);
            }
            WxPayBridge.mCallback = null;
            finish();
        }
    }


}
