package com.ralvetec.hotdog;

import com.ralvetec.hotdog.utils.RsaUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only for the tests behind the signature check: no private key for the app's key exists here.
 */
@Implements(RsaUtil.class)
public class ShadowRsaUtil {
    @Implementation
    public static boolean verify(String content, String sign, String publicKey, String charset) {
        return true;
    }
}
