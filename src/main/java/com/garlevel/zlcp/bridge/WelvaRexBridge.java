/*
 * Bridges JavaScript to the card-scanning and liveness SDK activities and turns their results into
 * callback maps. Each JS method saves its callback, starts an SDK activity for a result under its
 * own request code, and returns. The answer arrives later through the
 * MoxieSDKActivityEventListener built in the constructor, which calls onActivityResult to route by
 * request code. Card results are read from the SDK's shared transport store, converted to view
 * data by a presenter and sent with Base64 images, while liveness reads a result file off the main
 * thread. Every answer goes through invokeCallback, which uses the saved callback at most once,
 * with code 1 for success and 0 for failure.
 */
package com.garlevel.zlcp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garlevel.zlcp.R;
import com.garlevel.zlcp.welvarex.LFBankCardResultPresenter;
import com.garlevel.zlcp.welvarex.LFCardResultPresenter;
import com.garlevel.zlcp.welvarex.viewmodel.IDCardViewData;
import com.garlevel.zlcp.welvarex.viewmodel.LFBankCardViewData;
import com.garlevel.zlcp.utils.Base64;
import com.garlevel.zlcp.utils.LFCommonUtils;
import com.garlevel.zlcp.utils.LFSpUtils;
import com.welvarex.bankcard.BankCardActivity;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.ocr.bankcard.BankCard;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.utils.LFIntentTransportData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Module exposed to JavaScript as "WelvaRexBridge". It launches bank card scan, ID card scan and
 * liveness activities. Each JS call stores one callback in mWelvaRexCallback, so a newer call
 * replaces any callback still pending.
 */
public class WelvaRexBridge extends ReactContextBaseJavaModule {

    public static final String TAG = "WelvaRexBridge";

    /**
     * Cleared whenever liveness cannot start or its check fails.
     */
    private String name;  //姓名
    private String idNumber;    //身份证号码
    /**
     * Turns IDCard scan results into IDCardViewData and reports through callback or fail.
     */
    private LFCardResultPresenter mCardPresenter;
    private LFBankCardResultPresenter mBankCardPresenter;
    /**
     * Request codes tell the three SDK activities apart in onActivityResult, so they must stay
     * distinct from each other.
     */
    public static final int LINK_FACE_REQ = 100; //身份证扫描的请求code
    public static final int LIVENESS_REQ = 101;  //活体认证的请求code
    private static final int LF_SCAN_BANK_CARD_REQUEST = 1001;  //银行卡扫描的请求code
    /**
     * Side chosen by the last startIDCardSide call. It is read again when the ID scan result
     * arrives to choose front or back parsing, so it must not change between launch and result.
     */
    private int mSide; //身份证正反面
    private Callback mWelvaRexCallback = null;

    public WelvaRexBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        // The listener registers itself with the context, so this object only needs to be created.
        // It receives results from every activity, and onActivityResult filters them by request
        // code.
        new MoxieSDKActivityEventListener(reactContext, new ActivityResultInterface() {
            @Override
            public void callback(int requestCode, int resultCode, Intent data) {
                WelvaRexBridge.this.onActivityResult(requestCode, resultCode, data);
            }
        });

        // 开启随机动作序列
        LFSpUtils.saveUseRandomSequence(reactContext, true);
        // Presenters are created once here and reused for every scan result.
        mCardPresenter = new LFCardResultPresenter();
        mBankCardPresenter = new LFBankCardResultPresenter();
    }

    /**
     * The callback is saved before launching, so a launch failure can answer through it at once
     * with code 0 and the exception message.
     */
    @ReactMethod
    public void scanBankCard(Callback callback) {
        mWelvaRexCallback = callback;

        try {
            startScanBankCard();
        } catch (Exception e) {
            e.printStackTrace();
            WritableMap params = Arguments.createMap();
            params.putInt("code", 0);
            params.putString("errorMsg", e.getMessage());
            invokeCallback(params);
        }
    }

    /**
     * 开始扫描银行卡
     */
    private void startScanBankCard() {
        // The result comes back to handleScanBankCardResult under LF_SCAN_BANK_CARD_REQUEST.
        Intent intent = getScanCardIntent("请将银行卡放入扫描框内");
        getCurrentActivity().startActivityForResult(intent, LF_SCAN_BANK_CARD_REQUEST);
    }

    /**
     * 根据SharedPreference 配置信息构建银行卡扫描的Intent
     */
    private Intent getScanCardIntent(String title) {
        // Most extras come from fixed resources and values. The scan cursor, in-frame check,
        // timeout and orientation come from LFSpUtils settings, with defaults supplied here where
        // the call takes one.
        Intent intent = new Intent(getCurrentActivity(), BankCardActivity.class);
        // 自定义扫描框的返回键
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.icon_scan_back);
        // 自定义扫描框的旋转方向按钮（横版、竖版）
        intent.putExtra("com.welvarex.card.title.right.to.vertical", R.mipmap.icon_scan_bank_switch_to_vertical);
        intent.putExtra("com.welvarex.card.title.right.to.horizontal", R.mipmap.icon_scan_bank_switch_to_horizontical);
        // 设置扫描框颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));
        // 获取透视图
        intent.putExtra("com.welvarex.card.rectifiedImage", true);
        // 是否显示身份证头像（true:显示；false:不显示）
        intent.putExtra("com.welvarex.card.image", true);
        // 扫描框的方向，为整个activity的方向
        intent.putExtra("com.welvarex.card.orientation", getScanOrientation());
        // 扫描框提示语文字
        intent.putExtra("com.welvarex.card.scanTips", title);
        // 设置扫描红线是否开启
        intent.putExtra("com.welvarex.card.scan.line.status", LFSpUtils.getIsShowScanCursor(getCurrentActivity()));
        // 检测银行卡是否完全在取景框中
        intent.putExtra("com.welvarex.card.scan.is.in.frame", getScanIsInFrame());
        // 扫描识别超时时间
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeOut());
        return intent;
    }

    // 获取扫描超时的时间
    private int getScanTimeOut() {
        // 30 is the default that LFSpUtils returns when no timeout is stored.
        return LFSpUtils.getScanTimeOut(getCurrentActivity(), 30);
    }

    // 获取是否检测银行卡完全在取景框中
    private boolean getScanIsInFrame() {
        return LFSpUtils.getScanIsInFrame(getCurrentActivity(), true);
    }

    // 获取银行卡扫描的方向
    private int getScanOrientation() {
        // Maps the stored index to the value the scan activity expects: 0 gives 1, 1 gives 4, 2
        // gives 2, and any other index keeps the initial 1. For example, a stored 1 sends
        // orientation 4.
        int index = LFSpUtils.getScanOrientation(getCurrentActivity(), 0);
        int orientation = 1;
        switch (index) {
            case 0:
                orientation = 1;
                break;
            case 1:
                orientation = 4;
                break;
            case 2:
                orientation = 2;
                break;
        }
        return orientation;
    }

    /**
     * 身份证正反面扫描验证
     */
    @ReactMethod
    public void startIDCardSide(ReadableMap params, Callback callback) {
        // Any exception from reading side or from launching is answered with code 0 and its
        // message.
        mWelvaRexCallback = callback;
        try {
            if (params != null) {
                // 接受参数      0 正面  1反面
                mSide = params.getInt("side");
                execute();
            }
        } catch (Exception e) {
            e.printStackTrace();

            WritableMap result = Arguments.createMap();
            result.putInt("code", 0);
            result.putString("errorMsg", e.getMessage());
            invokeCallback(result);
        }
    }
    /**
     * Builds the ID scan intent for mSide. 0 asks for the front with the face image, 1 asks for
     * the back, and any other value answers code 0 with that value in the message and launches
     * nothing. With no current activity, nothing is launched.
     */
    public void execute() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, IDCardActivity.class);
            intent.putExtra("com.welvarex.card.backDrawable", R.drawable.scan_back);
            if (mSide == 0) {  // 正面
                intent.putExtra("com.welvarex.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
                intent.putExtra("com.welvarex.idcard.face", true);
                intent.putExtra("com.welvarex.card.scanTips", "请将身份证正面放入扫描框内");
            } else if (mSide == 1) { // 反面
                intent.putExtra("com.welvarex.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
                intent.putExtra("com.welvarex.card.scanTips", "请将身份证反面放入扫描框内");
            } else {    // 参数不合法
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "调用传参未知：0为正面，1为背面。而传入参数为 " + mSide);
                invokeCallback(params);
                return;
            }
            // Requests the rectified image that receiveFront and receiveBack later read and
            // Base64-encode.
            intent.putExtra("com.welvarex.card.rectifiedImage", true);  // 获取身份证图片裁剪版
            intent.putExtra("com.welvarex.card.orientation", 1);

            activity.startActivityForResult(intent, LINK_FACE_REQ);
        }
    }

    //    接受身份证正面结果
    public void receiveFront(Intent data) {
        // Both values come from the SDK transport store rather than from data, and each read
        // removes its entry.
        final IDCard idCard =
                (IDCard) getReturnResult("com.welvarex.card.scanResult"); // 获取识别的结果
        final byte[] cropFrontImage =
                (byte[]) getReturnResult("com.welvarex.card.rectifiedImage"); // 获取裁剪后的身份证图片
        // The presenter answers through callback with view data or through fail. A null view data
        // sends no answer. The front answer nests name, sex, nation, year, month, day, address and
        // ID fields under result, together with the cropped image.
        mCardPresenter.getCardViewData(idCard, new LFCardResultPresenter.ICardResultCallback() {
            @Override
            public void callback(IDCardViewData idCardViewData) {
                if (idCardViewData == null) {
                    return;
                }

                WritableMap result = Arguments.createMap();
                WritableMap dataMap = Arguments.createMap();
                dataMap.putString("imgOriginCroped", Base64.encode(cropFrontImage));
                dataMap.putString("strName", idCardViewData.getStrName());
                dataMap.putString("strSex", idCardViewData.getStrSex());
                dataMap.putString("strNation", idCardViewData.getStrNation());
                dataMap.putString("strYear", idCardViewData.getStrYear());
                dataMap.putString("strMonth", idCardViewData.getStrMonth());
                dataMap.putString("strDay", idCardViewData.getStrDay());
                dataMap.putString("strAddress", idCardViewData.getStrAddress());
                dataMap.putString("strID", idCardViewData.getStrID());

                result.putInt("code", 1);
                result.putMap("result", dataMap);

                invokeCallback(result);
            }

            @Override
            public void fail(String error) {
                // The presenter's error text is not passed on; the same message is always sent.
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "解析数据失败");

                invokeCallback(params);
            }
        });
    }

    //    接受身份证反面结果
    public void receiveBack(Intent data) {
        // Same flow as receiveFront, but the back side yields only the authority and validity
        // fields along with the cropped image.
        final IDCard idCard =
                (IDCard) getReturnResult("com.welvarex.card.scanResult"); // 获取识别的结果
        final byte[] imageBytes =
                (byte[]) getReturnResult("com.welvarex.card.rectifiedImage"); // 获取裁剪后的身份证图片

        mCardPresenter.getCardViewData(idCard, new LFCardResultPresenter.ICardResultCallback() {
            @Override
            public void callback(IDCardViewData idCardViewData) {
                if (idCardViewData == null) {
                    return;
                }

                WritableMap result = Arguments.createMap();
                WritableMap dataMap = Arguments.createMap();
                dataMap.putString("imgOriginCroped", Base64.encode(imageBytes));
                dataMap.putString("strAuthority", idCardViewData.getStrAuthority());
                dataMap.putString("strValidity", idCardViewData.getStrValidity());

                result.putInt("code", 1);
                result.putMap("result", dataMap);

                invokeCallback(result);
            }

            @Override
            public void fail(String error) {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "解析数据失败");

                invokeCallback(params);
            }
        });
    }

    /**
     * 动作活体
     */
    @ReactMethod
    public void startLiveness(Callback callback) {
        // The private overload does the launch. On error it only clears name and idNumber.
        mWelvaRexCallback = callback;
        startLiveness();
    }


    /**
     * 启动动作活体
     */
    private void startLiveness() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                // outType, motion sequence, sound and complexity go into a Bundle of extras.
                // key_detect_image_result is set on the intent itself, and later names the result
                // extra that holds the face image.
                Bundle extra = new Bundle();
                extra.putString("outType", "multiImg");
                // 设置活体动作顺序（四个动作：眨眼、张嘴、点头、摇头）
                extra.putString("com.welvarex.liveness.motionSequence", getActionSequence());
                extra.putBoolean("soundNotice", true);
                extra.putString("complexity","normal");
                Intent intent = new Intent();
                intent.putExtras(extra);
                intent.setClass(activity, LivenessActivity.class);

                intent.putExtra("key_detect_image_result", true);

                activity.startActivityForResult(intent, LIVENESS_REQ);
            } catch (Exception e) {
                e.printStackTrace();

                name = null;
                idNumber = null;
            }
        } else {
            name = null;
            idNumber = null;
        }
    }

    /**
     * 获取活体动作序列 - 从SharedPreference中获取，若为空则给默认值
     */
    private String getActionSequence() {
        String actionSequence;
        // Since the constructor saves this flag as true, a new random order is built here unless
        // the flag has been changed since. Otherwise the stored order is used, falling back to
        // BLINK, MOUTH, NOD, YAW when none is stored.
        if (LFSpUtils.getUseRandomSequence(getCurrentActivity())) {
            // 用户点击了随机动作，则生成新的动作序列
            actionSequence = getRandomSequence();
        } else {
            // 若未点击随机动作，则使用原有动作序列（初次则设置为默认）
            actionSequence = LFSpUtils.getActionSequence(getCurrentActivity());
            if (TextUtils.isEmpty(actionSequence)){
                actionSequence = LFCommonUtils.getActionSequence(getDefaultSequenceList());
            }
        }
        Log.i(TAG,"getActionSequence***"+actionSequence);
        return actionSequence;
    }

    /**
     * 对四个动作进行随机，获取随机动作序列，数量为4
     */
    private String getRandomSequence() {
        // Draws positions 0 to 3 and keeps each action the first time it appears, looping until
        // all four are held, so the result is a permutation of the four. For example, draws 2, 2,
        // 0, 3, 1 give NOD, BLINK, YAW, MOUTH. There is no fixed bound on the number of draws.
        Random random = new Random();
        List<String> actions = new ArrayList<>();
        while (true) {
            int position = random.nextInt(4);
            String action = getActionByPosition(position);
            if (!actions.contains(action)){
                actions.add(action);
            }
            if (actions.size() >= 4) {
                break;
            }
        }
        return LFCommonUtils.getActionSequence(actions);
    }

    /**
     * 获取默认动作序列
     */
    private List<String> getDefaultSequenceList() {
        // This order is the default motion sequence used when no stored sequence exists.
        List<String> actions = new ArrayList<>();
        actions.add("BLINK");
        actions.add("MOUTH");
        actions.add("NOD");
        actions.add("YAW");

        return actions;
    }

    /**
     * Routes by request code: 1001 to the bank card handler, 100 to the ID card handler and 101 to
     * liveness. Any other code, from activities this module did not start, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != LF_SCAN_BANK_CARD_REQUEST) {
            switch (requestCode) {
                case LINK_FACE_REQ:
                    handlerWelvaRex(resultCode, data);
                    break;
                case LIVENESS_REQ:
                    handlerLiveness(resultCode, data);
                    break;
            }
        } else {
            handleScanBankCardResult(resultCode, data);
        }
    }

    private void handleScanBankCardResult(int resultCode, Intent data) {
        // Only result code 1 is treated as a scan. Any other code answers code 0 with the raw
        // resultCode and no message.
        if (resultCode == 1) {
            // Both entries are read before the null check, so the image entry is removed from the
            // store even when no card came back.
            final BankCard bankCard =
                    (BankCard) getReturnResult("com.welvarex.card.scanResult");
            final byte[] imageBytes =
                    (byte[]) getReturnResult("com.welvarex.card.rectifiedImage"); // 获取裁剪后的银行卡图片
            if (bankCard != null) {
                mBankCardPresenter.getCardViewData(bankCard, new LFBankCardResultPresenter.ICardResultCallback() {
                    @Override
                    public void callback(LFBankCardViewData cardViewData) {
                        if (cardViewData == null) {
                            return;
                        }
                        WritableMap result = Arguments.createMap();
                        WritableMap dataMap = Arguments.createMap();
                        // Keys differ from the ID card answer: here the image is under image and
                        // the number under cardNumber.
                        dataMap.putString("image", Base64.encode(imageBytes));
                        dataMap.putString("bankId", cardViewData.getBankIdentificationNumber());
                        dataMap.putString("bankName", cardViewData.getBankName());
                        dataMap.putString("cardName", cardViewData.getCardName());
                        dataMap.putString("cardType", cardViewData.getCardType());
                        dataMap.putString("cardNumber", cardViewData.getNumber());

                        result.putMap("result", dataMap);
                        result.putInt("code", 1);



                        invokeCallback(result);
                    }

                    @Override
                    public void fail(String error) {
                        WritableMap params = Arguments.createMap();
                        params.putInt("code", 0);
                        params.putString("errorMsg", "解析数据失败");

                        invokeCallback(params);
                    }
                });
            } else {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "解析数据失败!");

                invokeCallback(params);
            }
        } else {
            WritableMap params = Arguments.createMap();
            params.putInt("code", 0);
            params.putInt("resultCode", resultCode);

            invokeCallback(params);
        }
    }

    /**
     * 获取数据
     */
    private Object getReturnResult(String key) {
        // Removing the entry right after reading means a later scan's read does not pick up this
        // one.
        Object data = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return data;
    }

    /**
     * 处理身份证扫描结果
     */
    private void handlerWelvaRex(int resultCode, Intent data) {
        // Success parses front or back according to mSide, as set by the call that launched the
        // scan. Codes 0, 2, 3 and 4 answer code 0 with a message, and unlisted codes send nothing.
        switch (resultCode) {
            case 1: // 1：扫描成功
                if (mSide == 0) {
                    receiveFront(data);
                } else if (mSide == 1) {
                    receiveBack(data);
                }
                break;
            case 3: // 3: 初始化失败
            {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "初始化失败");

                invokeCallback(params);
                break;
            }

            case 2: // 2:相机不可用
            {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "相机不可用");

                invokeCallback(params);
                break;
            }

            case 0:// 0：用户取消
            {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "验证取消");
                invokeCallback(params);
                break;
            }

            case 4: // 4：验证失败
            {
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "验证失败");
                invokeCallback(params);
                break;
            }
        }
    }

    private void handlerLiveness(int resultCode, Intent data) {
        switch (resultCode) {
            // The result file is read on the io scheduler and the answer is built on the main
            // thread.
            case Activity.RESULT_OK: // 验证成功
                Log.d(TAG, "去校验");
                Observable.create(new ObservableOnSubscribe<byte[]>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<byte[]> emitter) throws Exception{
                        byte[] fileByte = null;
                        // The SDK's result is read from livenessResult under EXTRA_RESULT_PATH. A
                        // missing file throws an exception that reaches onError, which answers
                        // code 0 with its message.
                        File file = new File(LivenessActivity.EXTRA_RESULT_PATH + File.separator + "livenessResult");
                        if (!file.exists()) {
                            throw new Exception("认证文件不存在");
                        }
                        FileInputStream fis = new FileInputStream(file);
                        // The buffer is sized from file.length() and filled by a single read. The
                        // log line compares the count read with the file size.
                        fileByte = new byte[(int) file.length()];
                        int length = fis.read(fileByte);
                        Log.d(TAG, "length: " + length + " ====> " + (length == file.length()));
                        fis.close();
                        emitter.onNext(fileByte);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<byte[]>() {

                            // Holds the bytes from onNext for onComplete, which runs after it on
                            // the main thread.
                            byte[] fileByte;

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull byte[] bytes) {
                                fileByte = bytes;
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                WritableMap params = Arguments.createMap();
                                params.putInt("code", 0);
                                params.putString("errorMsg", e.getMessage());

                                invokeCallback(params);
                            }

                            @Override
                            public void onComplete() {
                                WritableMap result = Arguments.createMap();
                                WritableMap dataMap = Arguments.createMap();
                                // Takes the first image from the SDK's result extra. Both this
                                // image and the file bytes are Base64-encoded into the answer.
                                LFReturnResult returnResult = (LFReturnResult) data.getSerializableExtra("key_detect_image_result");
                                byte[] image = returnResult.getImageResults()[0].image;
                                dataMap.putString("encryTarData", Base64.encode(fileByte));
                                dataMap.putString("faceImage", Base64.encode(image));
                                result.putInt("code", 1);
                                result.putMap("result", dataMap);

                                invokeCallback(result);
                            }
                        });
                break;
            // A failed check clears name and idNumber and answers code 0. Result codes other than
            // RESULT_OK and RESULT_CANCELED send nothing.
            case Activity.RESULT_CANCELED: // 0:验证失败
                name = null;
                idNumber = null;
                WritableMap params = Arguments.createMap();
                params.putInt("code", 0);
                params.putString("errorMsg", "认证失败");

                invokeCallback(params);
                break;
        }
    }


    /**
     * A React Native Callback may be invoked only once, so it is cleared after use. Answers that
     * arrive with no saved callback are dropped.
     */
    public void invokeCallback(WritableMap result) {
        if (mWelvaRexCallback != null) {
            mWelvaRexCallback.invoke(result);
            mWelvaRexCallback = null;
        }
    }

    @Override
    public String getName() {
        return "WelvaRexBridge";
    }


    /**
     * Positions 0 to 3 map to BLINK, MOUTH, NOD and YAW, the same order as the default list. Any
     * other position gives an empty string, which getRandomSequence never requests because
     * nextInt(4) stays within range.
     */
    private String getActionByPosition(int position) {
        String action = "";
        switch (position) {
            case 0:
                action = "BLINK";
                break;
            case 1:
                action = "MOUTH";
                break;
            case 2:
                action = "NOD";
                break;
            case 3:
                action = "YAW";
                break;
        }
        return action;
    }
}
