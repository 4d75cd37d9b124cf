/*
 * Tests the hot-update bridge against UpdateServerRule, a local server serving the check answer
 * and bundle files, and tests RsaUtil.verify on its own. Without a shadow, the check answer's sign
 * fails verification, so checkUpdate answers a failure. The verify test signs with a fresh key
 * pair to show that verify accepts only the exact text that was signed.
 */
package com.ralvetec.hotdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.garlevel.zlcp.ReactHarness;
import com.ralvetec.hotdog.utils.RsaUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class HotdogBridgeTest {
    @Rule
    public UpdateServerRule server = new UpdateServerRule();

    /**
     * Also used by HotdogUpdateTest: url is the check address, sent with a fixed channel and user
     * id.
     */
    static JavaOnlyMap params(String url) {
        return JavaOnlyMap.of("url", url, "channel", "test", "user_id", "u1");
    }

    @Test
    public void anAnswerWhoseSignDoesNotVerifyIsRefused() throws Exception {
        ReactHarness react = new ReactHarness();
        // A newer bundle is on offer, yet the answer is the request-error message with status
        // false because the sign does not verify.
        server.put("1.0.1.zip", UpdateServerRule.zip("var v = 2;"));
        ReactHarness.Answer answer = new ReactHarness.Answer();

        ((HotdogBridge) react.module("HotdogBridge")).checkUpdate(params(server.url), answer);

        assertTrue(react.await(answer, 15000));
        assertFalse(((ReadableMap) answer.get()).getBoolean("status"));
        assertEquals("接口请求异常!", ((ReadableMap) answer.get()).getString("msg"));
    }

    @Test
    public void rsaVerifyChecksTheSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick, and SHA1withRSA is the scheme verify accepts
        // here.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("0123abcd".getBytes("utf-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(RsaUtil.verify("0123abcd", sign, key, "utf-8"));
        // One changed character makes the same signature fail.
        assertFalse(RsaUtil.verify("0123abce", sign, key, "utf-8"));
    }

    @Test
    public void getVersionAnswersTheRecordedBundleVersion() throws Exception {
        ReactHarness react = new ReactHarness();
        ReactHarness.Answer answer = new ReactHarness.Answer();

        ((HotdogBridge) react.module("HotdogBridge")).getVersion(answer);

        // The harness starts with bundle version "1.0.0" recorded, the same version whose zip
        // HotdogUpdateTest reads from disk.
        assertEquals("1.0.0", answer.get());
    }
}
