/*
 * Tells JS whether the camera can be used by actually opening the default camera instead of
 * querying the permission state. The check runs synchronously inside checkCamera, and the callback
 * is invoked and cleared before that call returns.
 */
package com.garlevel.zlcp.bridge;

import android.hardware.Camera;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class PermissionsBridge extends ReactContextBaseJavaModule {
    Callback mCallback ;
    public PermissionsBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void checkCamera(Callback callback){
        mCallback = callback;
        WritableMap map = Arguments.createMap();
        map.putBoolean("status",isPermissionGranted());
        invokeCallback(map);
    }

    private boolean isPermissionGranted() {
        Camera camera = null;
        boolean cameraPermission = false;
        try {
            // Camera.open returns null when there is no back-facing camera; the next line then
            // throws, so such a device reports false.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            cameraPermission = true;     //camera opened, permission granted
        } catch (Exception e) {
            cameraPermission = false;   //permission issue
        }
        if(camera != null) {
            // Released in its own try block so a failed release does not change the result already
            // computed.
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cameraPermission;

    }

    private void invokeCallback(Object... args) {
        if (mCallback != null) {
            mCallback.invoke(args);

            mCallback = null;
        }
    }
    @Override
    public String getName() {
        return "PermissionsBridge";
    }
}
