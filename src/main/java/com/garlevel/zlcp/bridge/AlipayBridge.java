/*
 * Exposes Alipay payment and authorization to JavaScript as the "AlipayBridge" module. Each method
 * starts a new thread that calls the SDK with the current activity. It wraps the returned map in a
 * result model and hands the status, memo and result strings back through the JS callback as one
 * map. The two methods share no state, so calls can overlap.
 */
package com.garlevel.zlcp.bridge;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.garlevel.zlcp.model.AuthResult;
import com.garlevel.zlcp.model.PayResult;

import java.util.Map;

public class AlipayBridge extends ReactContextBaseJavaModule {

    public AlipayBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Runs payV2 on its own thread so the bridge call returns at once. The callback is invoked
     * from that thread after the SDK call returns.
     */
    @ReactMethod
    public void pay(final String orderInfo, final Callback callback) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                String resultMessage = payResult.getMemo();
                try {
                    WritableMap params = Arguments.createMap();
                    params.putString("resultStatus", resultStatus);
                    params.putString("memo", resultMessage);
                    params.putString("result", resultInfo);

                    callback.invoke(params);

                } catch (Exception e) {
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Same flow as pay, but through AuthTask.authV2 and AuthResult. The map keys match pay's, so
     * JavaScript can read both answers the same way.
     */
    @ReactMethod
    public void auth(final String authInfo,final Callback callback) {

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {

                AuthTask authTask = new AuthTask(getCurrentActivity());
                Map<String, String> result = authTask.authV2(authInfo, true);
                AuthResult authResult = new AuthResult(result, true);
                String resultInfo = authResult.getResult();
                String resultStatus = authResult.getResultStatus();
                String resultMessage = authResult.getMemo();

                try {
                    WritableMap params = Arguments.createMap();
                    params.putString("resultStatus", resultStatus);
                    params.putString("memo", resultMessage);
                    params.putString("result", resultInfo);

                    callback.invoke(params);

                } catch (Exception e) {
                }
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    public String getName() {
        // Name under which the module is registered on the JavaScript side.
        return "AlipayBridge";
    }
}
