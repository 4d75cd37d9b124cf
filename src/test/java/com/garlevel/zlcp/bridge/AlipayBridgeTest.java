/*
 * Drives bridge modules through ReactHarness, which looks a module up by name and collects each
 * promise answer in a ReactHarness.Answer. The payment test starts pay and auth, waits for both,
 * and then checks only the shape of each answer map. The camera test reads the permission bridge's
 * status with no await call.
 */
package com.garlevel.zlcp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.garlevel.zlcp.ReactHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The real Alipay SDK; no Alipay app or server is reachable here, so it answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayBridgeTest {

    @Test
    public void payAndAuthAnswerTheSdkResultAsStrings() throws Exception {
        ReactHarness react = new ReactHarness();
        AlipayBridge alipay = react.module("AlipayBridge");
        ReactHarness.Answer pay = new ReactHarness.Answer();
        ReactHarness.Answer auth = new ReactHarness.Answer();

        alipay.pay("app_id=1&biz_content=%7B%7D&sign=x", pay);
        alipay.auth("apiname=com.alipay.account.auth&app_id=1&sign=x", auth);

        // Both requests are started before the first wait. Each await allows 30000 ms, and the
        // test fails if it returns false.
        assertTrue(react.await(pay, 30000));
        assertTrue(react.await(auth, 30000));
        for (ReactHarness.Answer answer : new ReactHarness.Answer[]{pay, auth}) {
            ReadableMap result = (ReadableMap) answer.get();
            // An unpaid answer: a status code other than 9000 (success), with its memo and result.
            assertTrue(result.getString("resultStatus").matches("[0-8]\\d{3}"));
            // memo and result are checked by type only, since their text is whatever the SDK
            // returns.
            assertEquals(ReadableType.String, result.getType("memo"));
            assertEquals(ReadableType.String, result.getType("result"));
        }
    }

    @Test
    public void checkCameraAnswersTheCameraOpened() throws Exception {
        ReactHarness react = new ReactHarness();
        ReactHarness.Answer answer = new ReactHarness.Answer();

        ((PermissionsBridge) react.module("PermissionsBridge")).checkCamera(answer);

        assertTrue(((ReadableMap) answer.get()).getBoolean("status"));
    }
}
