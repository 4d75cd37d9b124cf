/*
 * Exposes a React Native method that builds a parameter object from a JS map, opens MainActivity
 * for a result, and answers the JS callback once with either the SDK's outcome or a code -1 error.
 * startMoxieSDK stores the callback in a single field and calls excute. Activity results reach
 * onActivityResult through the listener created in the constructor. invokeCallback clears the
 * field after each use, so whichever reply runs first (excute's error path, the success path or
 * the fallback error) is the only one JS sees.
 */
package com.garlevel.zlcp.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garlevel.zlcp.utils.MXLog;
import com.ralvetec.client.MainActivity;
import com.ralvetec.client.model.MxLoginCustom;
import com.ralvetec.client.model.MxParam;

import java.util.HashMap;

import org.json.JSONObject;

public class MoxieSDKBridge extends ReactContextBaseJavaModule {
    private static final String TAG = "MoxieSDKBridge";
    private static final String REACTCLASSNAME = "MoxieSDKBridge";
    private MoxieSDKActivityEventListener mActivityEventListener;
    /**
     * Holds at most one pending JS callback; invokeCallback empties it, so each callback is
     * invoked no more than once.
     */
    private Callback gStartMoxieSDKCallback = null;
    private ReactContext mReactContext;

    public MoxieSDKBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Forwards activity results that the listener receives to onActivityResult below.
        mActivityEventListener = new MoxieSDKActivityEventListener(mReactContext,new ActivityResultInterface() {
            @Override
            public void callback(int requestCode, int resultCode, Intent data) {
                onActivityResult(requestCode, resultCode, data);
            }
        });
    }


    @ReactMethod
    public void startMoxieSDK(ReadableMap map, Callback callback){
        try {
            // Calling again before a reply replaces the stored callback, so only the latest caller
            // is answered.
            gStartMoxieSDKCallback = callback;
            excute(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the pending callback and clears it; later calls do nothing until startMoxieSDK
     * stores a new one.
     */
    private void invokeCallback(Object... args) {
        if (gStartMoxieSDKCallback != null) {
            gStartMoxieSDKCallback.invoke(args);
            gStartMoxieSDKCallback = null;
        }
    }

    // 未导入数据时回调JS: code -1
    private WritableMap createErr(String message) {
        WritableMap params = Arguments.createMap();
        params.putInt("code", -1);
        params.putString("message", message);
        return params;
    }

    /**
     * If anything here throws, the SDK screen does not open and the stored JS callback is answered
     * with code -1 and the exception's message.
     */
    public void excute(ReadableMap map)  {
        try {
            // 跳转魔蝎SDK
            MXLog.e(TAG,"startMoxieSDK excute jsonString=" + map);

            Bundle b = new Bundle();
            MxParam mxParam = new MxParam();

            mxParam.setUserId(map.getString("userid"));
            mxParam.setApiKey(map.getString("apikey"));

            mxParam.setCacheDisable("1");

            // shixin / zhixing 映射为对应的法院任务类型
            String taskType = map.getString("taskType");
            // Only the two short names are remapped, e.g. "shixin" becomes "shixincourt"; any
            // other value passes through and is lowercased, so "Email" becomes "email".
            if (map.getString("taskType").equals("shixin"))  {
                taskType = "shixincourt";
            } else if (map.getString("taskType").equals("zhixing")) {
                taskType = "zhixingcourt";
            }
            mxParam.setTaskType(taskType.toLowerCase());
            // carrier_name, carrier_phone, carrier_idcard
            HashMap<String, Object> customParams = new HashMap<>();
            MxLoginCustom loginCustom = new MxLoginCustom();

            // base-part 退出页设置
            if(map.hasKey("quitOnLoginDone")){
                // Only the key's presence is checked, so quitOnLoginDone set to false still turns
                // the option on.
                mxParam.setQuitLoginDone("1");
            }

            // 绑定用户授权的姓名,手机号,身份证
            if(map.hasKey("carrier_name")){
                // Each carrier field is written both into the login params map (as name, phone,
                // idcard) and directly onto the parameter object.
                customParams.put("name", map.getString("carrier_name"));
                mxParam.setName(map.getString("carrier_name"));
            }

            if(map.hasKey("carrier_phone")){
                customParams.put("phone", map.getString("carrier_phone"));
                mxParam.setPhone(map.getString("carrier_phone"));
            }

            if(map.hasKey("carrier_idcard")){
                customParams.put("idcard", map.getString("carrier_idcard"));
                mxParam.setIdcard(map.getString("carrier_idcard"));
            }

            if(map.hasKey("editable")){
                loginCustom.setEditable(map.getString("editable"));
            }


            if(map.hasKey("navbarBackgroundColor")){
                mxParam.setBannerBgColor(map.getString("navbarBackgroundColor"));
            }

            if(map.hasKey("navbarTitleColor")){
                mxParam.setBannerTxtColor(map.getString("navbarTitleColor"));
            }

            if(map.hasKey("themeColor")){
                mxParam.setThemeColor(map.getString("themeColor"));
            }


            if(map.hasKey("loginCustom")){
                // Only loginCode and loginType are read from the nested map; other keys are
                // ignored.
                ReadableMap param = map.getMap("loginCustom");
                if(param.hasKey("loginCode"))  {
                    loginCustom.setLoginCode(param.getString("loginCode"));
                }
                if(param.hasKey("loginType"))  {
                    loginCustom.setLoginType(param.getString("loginType"));
                }

            }

            // Attached even when the map is empty, so the parameter object always carries a login
            // config.
            loginCustom.setLoginParams(customParams);
            mxParam.setLoginCustom(loginCustom);


            b.putParcelable("param", mxParam);

            // If there is no current activity, an exception follows here or on the start call and
            // is reported to JS as code -1.
            Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
            intent.putExtras(b);
            // Request code 0; onActivityResult does not check it.
            getCurrentActivity().startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing.
            invokeCallback(createErr(String.valueOf(e.getMessage())));
        }
    }

    /**
     * The result JSON must contain code, taskType, taskId, message and account. Without such a
     * result (back or cancel leave the intent or its extras null) a pending callback is answered
     * with code -1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // A null intent or null extras throws here and skips to the fallback reply below.
            Bundle b = intent.getExtras();
            String result = b.getString("result");
            MXLog.e(TAG,"startMoxieSDK onActivityResult result=" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing key or a non-integer code throws JSONException, which leaves the reply
                // to the fallback below.
                int code = jsonObject.getInt("code");
                // Any casing of onlinebank becomes "bank", so "OnlineBank" gives "bank", while
                // "Email" gives "email".
                String taskType = jsonObject.getString("taskType").toLowerCase()
                        .equalsIgnoreCase("onlinebank") ? "bank"
                        : jsonObject.getString("taskType").toLowerCase();
                String taskId = jsonObject.getString("taskId");
                String message = jsonObject.getString("message");
                String account = jsonObject.getString("account");


                WritableMap params = Arguments.createMap();
                params.putInt("code",code);
                params.putString("taskType",taskType);
                params.putString("taskId",taskId);
                params.putString("message", message);
                params.putString("account", account);


                // Clears the callback, which turns the fallback call below into a no-op.
                invokeCallback(params);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path but reaches JS only when no earlier reply was sent, e.g. for empty
        // result text or a parse failure.
        invokeCallback(createErr("未导入数据"));

    }


    @Override
    public String getName() {
        // JS reaches this module as NativeModules.MoxieSDKBridge.
        return REACTCLASSNAME;
    }
}
