/*
 * Exercises the bank-card, ID-card and liveness bridge methods under Robolectric, where a first
 * call with nothing fed back answers a failure on its own. For the success paths, a test takes the
 * launched screen from the activity shadow and puts the scan result and image into
 * LFIntentTransportData as the real screen would. It then calls onActivityResult on the React
 * context with that launch's request code. The bank-card path also queries a local parse server.
 * setUp starts that server on a free loopback port and points Constants.BANK_CARD_PARSE_URL at it,
 * and tearDown stops it.
 */
package com.garlevel.zlcp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.garlevel.zlcp.R;
import com.garlevel.zlcp.ReactHarness;
import com.garlevel.zlcp.config.Constants;
import com.sun.net.httpserver.HttpServer;
import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.ocr.bankcard.BankCard;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.utils.LFIntentTransportData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import server.BankCardParseServer;

@RunWith(RobolectricTestRunner.class)
public class WelvaRexBridgeTest {
    /**
     * Three bytes used as the rectified card image and the face image. Answers carry them
     * Base64-encoded with NO_WRAP.
     */
    private static final byte[] IMAGE = {1, 2, 3};
    private HttpServer parseService;
    private ReactHarness react;
    private WelvaRexBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free loopback port. The socket is closed so that the
        // parse server can bind that same port.
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        parseService = BankCardParseServer.start(port);
        // BANK_CARD_PARSE_URL is a mutable static, so each setUp repoints it at this run's port.
        Constants.BANK_CARD_PARSE_URL = "http://127.0.0.1:" + port + "/ocr/parse_bankcard_ocr_result";
        react = new ReactHarness();
        bridge = react.module("WelvaRexBridge");
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        parseService.stop(0);
    }

    private static ReadableMap map(ReactHarness.Answer answer) {
        return (ReadableMap) answer.get();
    }

    /** The scan screen the bridge started, taken as the real screen would be, behind the camera. */
    private ShadowActivity.IntentForResult takeStartedScreen() {
        // get removes the launch from the shadow's queue, so each call returns the next screen the
        // bridge started.
        return shadowOf(react.activity).getNextStartedActivityForResult();
    }

    /**
     * One successful scan: the card number and IMAGE are placed in LFIntentTransportData under the
     * keys the bridge reads, and result code 1 is delivered for the launch's request code. The
     * bridge then queries the parse server, so the answer is awaited for up to 15000 ms.
     */
    private ReactHarness.Answer scanBankCardBehindTheCamera(String number) throws Exception {
        ReactHarness.Answer answer = new ReactHarness.Answer();
        bridge.scanBankCard(answer);
        ShadowActivity.IntentForResult started = takeStartedScreen();
        LFIntentTransportData.getInstance().putData("com.welvarex.card.scanResult", new BankCard(number));
        LFIntentTransportData.getInstance().putData("com.welvarex.card.rectifiedImage", IMAGE);
        // Result code 1 with an empty intent: the scan data travels through LFIntentTransportData,
        // not through intent extras.
        react.context.onActivityResult(react.activity, started.requestCode, 1, new Intent());
        assertTrue(react.await(answer, 15000));
        return answer;
    }

    @Test
    public void scanBankCard() throws Exception {
        // Nothing is fed back for this launch, and its answer arrives by itself with code 0 and
        // resultCode 2.
        ReactHarness.Answer noCamera = new ReactHarness.Answer();
        bridge.scanBankCard(noCamera);
        // peek keeps the launch queued. The scan screen gets the back icon, orientation 1 and a 30
        // time-out through extras.
        Intent launch = shadowOf(react.activity).peekNextStartedActivityForResult().intent;
        assertEquals(R.mipmap.icon_scan_back, launch.getIntExtra("com.welvarex.card.backDrawable", 0));
        assertEquals(1, launch.getIntExtra("com.welvarex.card.orientation", 0));
        assertEquals(30, launch.getIntExtra("com.welvarex.card.scan.time.out", 0));
        assertTrue(react.await(noCamera, 5000));
        assertEquals("0 2", map(noCamera).getInt("code") + " " + map(noCamera).getInt("resultCode"));

        // The parse server adds the bank id, the names and the card type for this number, and the
        // result also carries IMAGE in Base64.
        ReadableMap card = map(scanBankCardBehindTheCamera("6222020200112233445"));
        assertEquals(1, card.getInt("code"));
        assertEquals("{bankId=01020000, bankName=中国工商银行, cardName=牡丹灵通卡, cardNumber=6222020200112233445, "
                        + "cardType=借记卡, image=" + Base64.encodeToString(IMAGE, Base64.NO_WRAP) + "}",
                new java.util.TreeMap<>(card.getMap("result").toHashMap()).toString());

        // A number the parse server can't match answers the parse-failure message.
        assertEquals("解析数据失败", map(scanBankCardBehindTheCamera("9999888877776666")).getString("errorMsg"));

        // After onHostDestroy the bridge has no activity to launch from, and its code 0 answer is
        // read without an await.
        react.context.onHostDestroy();
        ReactHarness.Answer noActivity = new ReactHarness.Answer();
        bridge.scanBankCard(noActivity);
        assertEquals(0, map(noActivity).getInt("code"));
    }

    @Test
    public void startIdCardSide() throws Exception {
        ReactHarness.Answer front = new ReactHarness.Answer();
        // side 0 puts IDCardRecognizer.Mode.FRONT in the launch intent, and side 1 puts Mode.BACK.
        bridge.startIDCardSide(JavaOnlyMap.of("side", 0), front);
        ShadowActivity.IntentForResult started = takeStartedScreen();
        assertEquals(IDCardRecognizer.Mode.FRONT, started.intent.getSerializableExtra("com.welvarex.idcard.recognizeMode"));
        // A front-side card: name, sex, nation, birth date, address and number are set, while
        // authority and validity are null.
        LFIntentTransportData.getInstance().putData("com.welvarex.card.scanResult", new IDCard("张三", "男", "汉",
                "1990", "1", "2", "北京市东城区", "110101199001021234", null, null));
        LFIntentTransportData.getInstance().putData("com.welvarex.card.rectifiedImage", IMAGE);
        react.context.onActivityResult(react.activity, started.requestCode, 1, new Intent());
        ReadableMap result = map(front).getMap("result");
        assertEquals("张三 男 汉 1990-1-2 北京市东城区 110101199001021234", result.getString("strName") + " "
                + result.getString("strSex") + " " + result.getString("strNation") + " " + result.getString("strYear")
                + "-" + result.getString("strMonth") + "-" + result.getString("strDay") + " "
                + result.getString("strAddress") + " " + result.getString("strID"));

        ReactHarness.Answer back = new ReactHarness.Answer();
        bridge.startIDCardSide(JavaOnlyMap.of("side", 1), back);
        started = takeStartedScreen();
        assertEquals(IDCardRecognizer.Mode.BACK, started.intent.getSerializableExtra("com.welvarex.idcard.recognizeMode"));
        // A back-side card: only the issuing authority and validity are set, and no new image is
        // put.
        LFIntentTransportData.getInstance().putData("com.welvarex.card.scanResult", new IDCard(null, null, null,
                null, null, null, null, null, "北京市公安局东城分局", "2010.01.01-2030.01.01"));
        react.context.onActivityResult(react.activity, started.requestCode, 1, new Intent());
        assertEquals("北京市公安局东城分局 2010.01.01-2030.01.01", map(back).getMap("result").getString("strAuthority")
                + " " + map(back).getMap("result").getString("strValidity"));

        // A side other than 0 or 1 answers an error whose message ends with the value passed.
        ReactHarness.Answer unknownSide = new ReactHarness.Answer();
        bridge.startIDCardSide(JavaOnlyMap.of("side", 2), unknownSide);
        assertTrue(map(unknownSide).getString("errorMsg").endsWith("而传入参数为 2"));

        // Nothing is fed back for this launch, and the bridge answers the camera-unavailable
        // message by itself.
        ReactHarness.Answer noCamera = new ReactHarness.Answer();
        bridge.startIDCardSide(JavaOnlyMap.of("side", 0), noCamera);
        assertTrue(react.await(noCamera, 5000));
        assertEquals("相机不可用", map(noCamera).getString("errorMsg"));
    }

    @Test
    public void startLiveness() throws Exception {
        ReactHarness.Answer refused = new ReactHarness.Answer();
        bridge.startLiveness(refused);
        // The motion sequence is four space-separated names. The set comparison ignores their
        // order, and the length check of 4 rules out repeats.
        String sequence = shadowOf(react.activity).peekNextStartedActivityForResult().intent
                .getStringExtra("com.welvarex.liveness.motionSequence");
        assertEquals(new HashSet<>(Arrays.asList("BLINK", "MOUTH", "NOD", "YAW")), new HashSet<>(Arrays.asList(sequence.split(" "))));
        assertEquals(4, sequence.split(" ").length);
        assertTrue(react.await(refused, 5000));
        assertEquals("0 认证失败", map(refused).getInt("code") + " " + map(refused).getString("errorMsg"));

        // Behind the licence: the screen's result as the SDK would give it.
        File resultFile = new File(LivenessActivity.EXTRA_RESULT_PATH, "livenessResult");
        // mkdirs creates the result directory in case it does not yet exist. The file's bytes come
        // back Base64-encoded as encryTarData.
        resultFile.getParentFile().mkdirs();
        Files.write(resultFile.toPath(), new byte[]{9, 8, 7});
        // LFLivenessImageResult is an inner class, so it is built from an LFLivenessSDK instance.
        // Its image bytes come back as faceImage.
        LFLivenessSDK.LFLivenessImageResult image = new LFLivenessSDK(react.app).new LFLivenessImageResult();
        image.image = IMAGE;
        Intent data = new Intent().putExtra("key_detect_image_result", new LFReturnResult(new LFLivenessSDK.LFLivenessImageResult[]{image}));
        ReactHarness.Answer passed = new ReactHarness.Answer();
        bridge.startLiveness(passed);
        int requestCode = takeStartedScreen().requestCode;
        // RESULT_OK with the detect-image extra: the bridge reads the result file from disk and
        // the face image from the intent.
        react.context.onActivityResult(react.activity, requestCode, Activity.RESULT_OK, data);
        assertTrue(react.await(passed, 5000));
        assertEquals(Base64.encodeToString(new byte[]{9, 8, 7}, Base64.NO_WRAP), map(passed).getMap("result").getString("encryTarData"));
        assertEquals(Base64.encodeToString(IMAGE, Base64.NO_WRAP), map(passed).getMap("result").getString("faceImage"));

        // With the result file deleted, the same intent data now answers the file-missing message.
        resultFile.delete();
        ReactHarness.Answer missing = new ReactHarness.Answer();
        bridge.startLiveness(missing);
        takeStartedScreen();
        // The earlier request code is reused here, so this relies on each liveness launch using
        // the same code.
        react.context.onActivityResult(react.activity, requestCode, Activity.RESULT_OK, data);
        assertTrue(react.await(missing, 5000));
        assertEquals("认证文件不存在", map(missing).getString("errorMsg"));
    }
}
