package com.welvarex.idcard;

/**
 * Stand-in for the WelvaRex SDK's ID card recogniser (no registry serves the SDK): the side that
 * the scan screen recognizes.
 */
public class IDCardRecognizer {
    public enum Mode {
        FRONT, BACK
    }
}
