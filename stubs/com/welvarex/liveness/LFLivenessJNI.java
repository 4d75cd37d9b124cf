package com.welvarex.liveness;

/**
 * Stand-in for the WelvaRex SDK's native liveness library (no registry serves it). The library
 * checks the SDK's licence when the handle is made; no licence is valid here, so it refuses every
 * one, and its other calls answer as the library does with no valid handle.
 */
public class LFLivenessJNI {
    private static final int NO_HANDLE = -1;
    private static final LFLivenessJNI INSTANCE = new LFLivenessJNI();

    public static LFLivenessJNI getInstance() {
        return INSTANCE;
    }

    public int createWrapperHandle(String license, String detectorModelPath, String trackModelPath, String livenessModelPath) {
        return LFLivenessSDK.LF_LIVENESS_INIT_FAIL_BIND_APPLICATION_ID;
    }

    public void destroyInstance() {
    }

    public int cv_finance_wrapper_begin(int motion) {
        return NO_HANDLE;
    }

    public LFLivenessSDK.LFLivenessResult[] cv_finance_wrapper_input(byte[] image, int format, int width, int height,
            int stride, int orientation, int motion, int a, int b, int c, double timestamp) {
        return null;
    }

    public void cv_finance_wrapper_end() {
    }

    public byte[] cv_finance_wrapper_get_result() {
        return null;
    }

    public LFLivenessSDK.LFLivenessImageResult[] cv_finance_wrapper_get_images(int a, int b) {
        return null;
    }

    public byte[] cv_finance_wrapper_get_video() {
        return null;
    }

    public int cv_finance_wrapper_set_static_info(int type, String info) {
        return NO_HANDLE;
    }

    public int cv_finance_wrapper_add_sequential_info(int type, String info) {
        return NO_HANDLE;
    }
}
