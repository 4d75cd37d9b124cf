/*
 * Forwards each activity result that the React context reports to a single
 * ActivityResultInterface, dropping the activity argument. The constructor registers the listener
 * with the context itself, so creating an instance is enough to start receiving results.
 */
package com.garlevel.zlcp.bridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactContext;

public class MoxieSDKActivityEventListener extends BaseActivityEventListener {

    private ActivityResultInterface mCallback;

    public MoxieSDKActivityEventListener (ReactContext reactApplicationContext, ActivityResultInterface callback) {
        reactApplicationContext.addActivityEventListener(this);
        mCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallback.callback(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        mCallback.callback(requestCode, resultCode, data);
    }
}
