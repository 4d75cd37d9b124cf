/*
 * Exposes WeChat payment, login, web-page sharing and an install check to React Native under the
 * module name WxPayBridge. Each callback-based action first checks that the WeChat app is
 * installed; if it is not, the callback is invoked at once with ERR_UNSUPPORT. Otherwise the
 * callback is parked in the package-visible static mCallback and a request is sent to the WeChat
 * app. Login and share replies arrive later in WXEntryActivity, which invokes and clears that
 * field. Because there is one shared slot, starting a second action before the first one replies
 * replaces the first callback.
 */
package com.garlevel.zlcp.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garlevel.zlcp.config.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WxPayBridge extends ReactContextBaseJavaModule {

    /**
     * Single slot shared with WXEntryActivity. It is set around sendReq here and is read, invoked
     * and nulled there when the reply comes.
     */
    static Callback mCallback;
    /**
     * Edge length in pixels of the share thumbnail; the logo is scaled to 150 x 150.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;


    public WxPayBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        // The app id is given to registerApp rather than createWXAPI; the SDK needs the app to be
        // registered before sendReq.
        api = WXAPIFactory.createWXAPI(reactContext, null);
        api.registerApp(Constants.WX_PAY_APP_ID);
    }

    @ReactMethod
    public void pay(ReadableMap options, Callback callback) {

        if (isSupport()) {
            // The callback is stored before the request is sent, so it is already in place when
            // the reply comes back.
            mCallback = callback;

            Log.e("Wx Pay", options.toString());
            PayReq req = new PayReq();

            req.appId = options.getString("appid");
            req.partnerId = options.getString("partnerid");
            req.prepayId = options.getString("prepayid");
            req.packageValue = options.getString("package");
            req.nonceStr = options.getString("noncestr");
            // Appending an empty string turns a null timestamp into the text "null".
            req.timeStamp = options.getString("timestamp") + "";
            req.sign = options.getString("sign");

            api.sendReq(req);
        } else {
            handleError(callback);
        }

    }

    @ReactMethod
    public void isWXAppInstalled(Promise promise) {
        // Resolves with a boolean and never rejects.
        promise.resolve(isSupport());
    }

    boolean isSupport() {
        return api.isWXAppInstalled();
    }

    @ReactMethod
    public void getWechatInfo(Callback callback) {
        if (isSupport()) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile. state is a fixed tag that
            // comes back in the reply, though WXEntryActivity does not read it.
            req.scope = "snsapi_userinfo";
            req.state = "mini_loan";

            api.sendReq(req);
            mCallback = callback;

        } else {
            handleError(callback);
        }
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes; PNG is lossless, so the quality value of
     * 100 has no effect. With needRecycle the bitmap is recycled after encoding, so the caller
     * must not use it again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the byte array already taken stays
            // valid.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @ReactMethod
    public void share(ReadableMap options, Callback callback) {

        if (isSupport()) {
            mCallback = callback;

            //初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = options.getString("url");

            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = options.getString("title");
            msg.description = options.getString("msg");

            Bitmap bmp = null;
            // The thumbnail always comes from the bundled logo.png asset, never from options.
            try (InputStream logo = getReactApplicationContext().getResources().getAssets().open("logo.png")) {
                bmp = BitmapFactory.decodeStream(logo);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is scaled to a fixed 150 x 150 square with filtering, whatever its aspect
            // ratio. The source bitmap is recycled here, and the scaled copy is recycled inside
            // bmpToByteArray.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // type selects the target scene as SendMessageToWX.Req defines it, e.g. 0 for a chat
            // and 1 for the timeline.
            req.scene = options.getInt("type");

            api.sendReq(req);
        } else {
            handleError(callback);
        }

    }

    /**
     * Reports the missing app as an errCode string, the same shape WXEntryActivity uses, with
     * ERR_UNSUPPORT and a fixed message under msg.
     */
    private void handleError(Callback callback) {
        WritableMap params = Arguments.createMap();
        params.putString("errCode", BaseResp.ErrCode.ERR_UNSUPPORT + "");
        params.putString("msg", "未安装微信客户端");
        callback.invoke(params);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "webpage" followed by the
        // millisecond digits, so requests made in different milliseconds get different ids. With a
        // null type only the time is used.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.WxPayBridge.
        return "WxPayBridge";
    }


}
