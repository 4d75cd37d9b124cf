package com.welvarex.liveness.util;

import com.welvarex.liveness.LFLivenessSDK;

import java.io.Serializable;

/**
 * Stand-in for the WelvaRex SDK's liveness result extra (no registry serves the SDK): the images
 * taken during the check.
 */
public class LFReturnResult implements Serializable {
    private final LFLivenessSDK.LFLivenessImageResult[] mImageResults;

    public LFReturnResult(LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        mImageResults = imageResults;
    }

    public LFLivenessSDK.LFLivenessImageResult[] getImageResults() {
        return mImageResults;
    }
}
