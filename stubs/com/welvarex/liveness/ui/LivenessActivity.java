package com.welvarex.liveness.ui;

import android.app.Activity;
import android.os.Bundle;

import com.welvarex.liveness.LFLivenessSDK;

import java.io.File;

/**
 * Stand-in for the WelvaRex SDK's liveness screen (no registry serves the SDK). The real one
 * drives LFLivenessSDK with the camera and writes its "livenessResult" file to EXTRA_RESULT_PATH.
 * Here it creates the SDK's handle as the real one does; the native library refuses the licence,
 * so the screen finishes with result 0.
 */
public class LivenessActivity extends Activity {
    /** The folder where the SDK writes its "livenessResult" file. */
    public static final String EXTRA_RESULT_PATH = System.getProperty("java.io.tmpdir") + File.separator + "liveness";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LFLivenessSDK sdk = new LFLivenessSDK(this);
        if (sdk.createHandle() != LFLivenessSDK.LF_LIVENESS_INIT_SUCCESS) {
            sdk.destroy();
            setResult(0);
            finish();
        }
    }
}
