package com.welvarex.idcard;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the WelvaRex SDK's ID card scan screen (no registry serves the SDK). The real one
 * scans with the camera; there is no camera here, so it finishes with the SDK's "camera
 * unavailable" result.
 */
public class IDCardActivity extends Activity {
    public static final int RESULT_CAMERA_NOT_AVAILABLE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CAMERA_NOT_AVAILABLE);
        finish();
    }
}
