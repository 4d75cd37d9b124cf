/*
 * Robolectric tests of LFLivenessSDK. The first test runs the SDK without a valid licence:
 * creating the handle fails with the bind-application-id code, and start, detect and getFaceRect
 * then answer as they do with no handle. The second test checks the label lookups of the
 * complexity and output-type enums, including their fallbacks for unknown and null labels.
 */
package com.welvarex.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LFLivenessSDKTest {

    @Test
    public void withoutAValidLicenceNothingIsDetected() throws Exception {
        // Robolectric supplies the application context that the SDK is built with.
        LFLivenessSDK sdk = new LFLivenessSDK(RuntimeEnvironment.getApplication());

        assertEquals(LFLivenessSDK.LF_LIVENESS_INIT_FAIL_BIND_APPLICATION_ID, sdk.createHandle());
        assertFalse(sdk.start(LFLivenessSDK.LFLivenessMotion.BLINK.getValue()));
        // The frame contents don't matter here, because no handle exists. The status reports
        // TRACKING_MISSED and not passed.
        LFLivenessSDK.LFStatus status = sdk.detect(new byte[16], 4, 4, 90, LFLivenessSDK.LFLivenessMotion.BLINK);
        assertEquals(LFLivenessSDK.LFDetectStatus.TRACKING_MISSED.getValue(), status.getDetectStatus());
        assertFalse(status.isPassed());
        // Any exception from getFaceRect passes this check, since no face rect exists after a
        // failed detect.
        try {
            sdk.getFaceRect();
            fail("no face was detected");
        } catch (Exception expected) {
            // the rect of a face that was not found
        }
    }

    @Test
    public void unknownLabelsFallBack() {
        // "HARD" maps to its constant, while the unknown label "extreme" falls back to NORMAL and
        // a null output type falls back to MULTI_IMAGE.
        assertEquals(LFLivenessSDK.LFLivenessComplexity.WRAPPER_COMPLEXITY_HARD, LFLivenessSDK.LFLivenessComplexity.getComplexityByValue("HARD"));
        assertEquals(LFLivenessSDK.LFLivenessComplexity.WRAPPER_COMPLEXITY_NORMAL, LFLivenessSDK.LFLivenessComplexity.getComplexityByValue("extreme"));
        assertEquals(LFLivenessSDK.LFLivenessOutputType.WRAPPER_OUTPUT_TYPE_MULTI_IMAGE, LFLivenessSDK.LFLivenessOutputType.getOutputTypeByValue(null));
    }
}
