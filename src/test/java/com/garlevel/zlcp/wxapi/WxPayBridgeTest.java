/*
 * Checks WxPayBridge without a WeChat app and with one simulated by a Mockito mock of IWXAPI.
 * Requests go out through IWXAPI.sendReq. Each promise is answered only when an entry activity,
 * WXPayEntryActivity or WXEntryActivity, gets the response through onResp. With
 * WxPayBridge.mCallback null, a response only finishes the entry screen. The third test mocks
 * WXAPIFactory statically so that the bridge built inside its try block gets the mock. It then
 * pairs requests with responses in the order pay, auth, share.
 */
package com.garlevel.zlcp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.nullable;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.garlevel.zlcp.ReactHarness;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxPayBridgeTest {

    @Test
    public void withoutWechatPayAnswersNotInstalled() throws Exception {
        ReactHarness react = new ReactHarness();
        WxPayBridge bridge = react.module("WxPayBridge");
        ReactHarness.Answer pay = new ReactHarness.Answer();
        ReactHarness.Answer installed = new ReactHarness.Answer();

        // With no app installed, pay answers errCode "-5" with the not-installed message.
        bridge.pay(JavaOnlyMap.of("appid", "wx1"), pay);
        // PromiseImpl takes a resolve and a reject callback. Both are the same Answer, so either
        // path lands in it.
        bridge.isWXAppInstalled(new PromiseImpl(installed, installed));

        assertEquals("-5", ((ReadableMap) pay.get()).getString("errCode"));
        assertEquals("未安装微信客户端", ((ReadableMap) pay.get()).getString("msg"));
        assertEquals(false, installed.get());
    }

    @Test
    public void anAnswerWithNoCallbackWaitingOnlyClosesTheScreen() {
        // mCallback is static and may still hold a callback from an earlier test, so it is cleared
        // first.
        WxPayBridge.mCallback = null;
        // setup takes the activity through create, start and resume.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        entry.onResp(new SendAuth.Resp());
        assertTrue(entry.isFinishing());
    }

    /** The WeChat app stands in as an IWXAPI that says installed and records what is sent. */
    @Test
    public void withWechatRequestsAreSentAndAnswersReachTheCallback() throws Exception {
        IWXAPI api = mock(IWXAPI.class);
        when(api.isWXAppInstalled()).thenReturn(true);
        // The static mock applies only inside this try block and only on this thread. ReactHarness
        // and the bridge are created inside it so that createWXAPI returns the mock.
        try (MockedStatic<WXAPIFactory> factory = mockStatic(WXAPIFactory.class)) {
            factory.when(new MockedStatic.Verification() {
                @Override
                public void apply() {
                    // any(Context.class) with nullable(String.class) matches the call whether or
                    // not the app id passed is null.
                    WXAPIFactory.createWXAPI(any(Context.class), nullable(String.class));
                }
            }).thenReturn(api);
            ReactHarness react = new ReactHarness();
            WxPayBridge bridge = react.module("WxPayBridge");
            ArgumentCaptor<BaseReq> sent = ArgumentCaptor.forClass(BaseReq.class);

            ReactHarness.Answer pay = new ReactHarness.Answer();
            // Each key maps onto one PayReq field, and the check below joins them with "|" in this
            // order.
            bridge.pay(JavaOnlyMap.of("appid", "wx1", "partnerid", "p1", "prepayid", "pp1", "package", "Sign=WXPay",
                    "noncestr", "n1", "timestamp", "1700000000", "sign", "s1"), pay);
            PayResp payResp = new PayResp();
            payResp.errCode = 0;
            // The pay response goes to WXPayEntryActivity, while the auth and share responses go
            // to one WXEntryActivity.
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(payResp);

            ReactHarness.Answer auth = new ReactHarness.Answer();
            bridge.getWechatInfo(auth);
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.openId = "o1";
            authResp.code = "c1";
            authResp.country = "CN";
            authResp.lang = "zh_CN";
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            entry.onResp(authResp);

            ReactHarness.Answer share = new ReactHarness.Answer();
            bridge.share(JavaOnlyMap.of("url", "https://example.org/a", "title", "t", "msg", "d", "type", 1), share);
            SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp();
            shareResp.errCode = -2;
            entry.onResp(shareResp);

            // times(3) also checks that no other request was sent. Captured values keep call
            // order, so index 0 is pay, 1 is auth and 2 is share.
            verify(api, org.mockito.Mockito.times(3)).sendReq(sent.capture());
            PayReq payReq = (PayReq) sent.getAllValues().get(0);
            assertEquals("wx1|p1|pp1|Sign=WXPay|n1|1700000000|s1", payReq.appId + "|" + payReq.partnerId + "|"
                    + payReq.prepayId + "|" + payReq.packageValue + "|" + payReq.nonceStr + "|" + payReq.timeStamp + "|" + payReq.sign);
            assertEquals("0", ((ReadableMap) pay.get()).getString("errCode"));

            SendAuth.Req authReq = (SendAuth.Req) sent.getAllValues().get(1);
            // The auth request carries scope "snsapi_userinfo" and state "mini_loan".
            assertEquals("snsapi_userinfo mini_loan", authReq.scope + " " + authReq.state);
            // errCode 0 is the int default of the fresh SendAuth.Resp, and it appears in the
            // answer beside the fields set above.
            assertEquals("{code=c1, country=CN, errCode=0, lang=zh_CN, openId=o1}",
                    new java.util.TreeMap<>(((ReadableMap) auth.get()).toHashMap()).toString());

            SendMessageToWX.Req shareReq = (SendMessageToWX.Req) sent.getAllValues().get(2);
            // The input's "type" 1 becomes the request's scene.
            assertEquals(1, shareReq.scene);
            assertEquals("https://example.org/a", ((WXWebpageObject) shareReq.message.mediaObject).webpageUrl);
            assertEquals("t d", shareReq.message.title + " " + shareReq.message.description);
            // A non-empty thumbnail is attached although the input gave none.
            assertTrue(shareReq.message.thumbData.length > 0);
            assertEquals("-2", ((ReadableMap) share.get()).getString("errCode"));
            // Each Answer records every value it receives. More than one would mean a later
            // response also reached an earlier callback.
            assertFalse(share.values.size() > 1 || auth.values.size() > 1 || pay.values.size() > 1);
        }
    }
}
