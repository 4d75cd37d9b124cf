/*
 * Turns a scanned bank card into display data. It posts the scanner's raw card result, with the
 * app id and secret from Constants, to the parse URL, then maps the returned JSON into an
 * LFBankCardViewData. The caller learns the outcome only through ICardResultCallback, so
 * getCardViewData returns before the result is known.
 */
package com.garlevel.zlcp.welvarex;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garlevel.zlcp.config.Constants;
import com.garlevel.zlcp.welvarex.data.LFBankCardResult;
import com.garlevel.zlcp.welvarex.network.LFHttpRequestUtils;
import com.garlevel.zlcp.welvarex.network.LFNetworkCallback;
import com.garlevel.zlcp.welvarex.utils.LFLog;
import com.garlevel.zlcp.welvarex.viewmodel.LFBankCardViewData;
import com.welvarex.ocr.bankcard.BankCard;

public class LFBankCardResultPresenter {

    private final String TAG = LFBankCardResultPresenter.class.getSimpleName();


    public interface ICardResultCallback {

        void callback(LFBankCardViewData cardViewData);

        void fail(String msg);
    }

    /**
     * Keeps no state; it only logs the fixed "online" model.
     */
    public LFBankCardResultPresenter() {
        String model = "online";

        LFLog.i(TAG, "LFBankCardResultPresenter", model);
    }

    public void getCardViewData(BankCard cardInfo, final ICardResultCallback cardResultCallback) {
        LFHttpRequestUtils.postDecodeCard(Constants.BANK_CARD_PARSE_URL, Constants.APP_ID, Constants.APP_SECRET, cardInfo.getCardResult(), new LFNetworkCallback() {

            @Override
            public void failed(int failedId, String msg) {
                // Network failures are passed on with the request's own message; with a null
                // callback they are dropped.
                super.failed(failedId, msg);
                if (cardResultCallback != null) {
                    cardResultCallback.fail(msg);
                }
            }

            @Override
            public void completed(String result) {
                // An empty body is reported through fail rather than as empty view data.
                if (!TextUtils.isEmpty(result)) {
                    // fastjson maps the body onto LFBankCardResult by field name.
                    LFBankCardResult cardResult = JSON.parseObject(result, LFBankCardResult.class);
                    LFBankCardViewData cardViewData = getBankCardViewData(cardResult);

                    if (cardResultCallback != null) {
                        cardResultCallback.callback(cardViewData);
                    }

                } else {
                    if (cardResultCallback != null) {
                        cardResultCallback.fail("解析数据失败");
                    }
                }
            }
        });
    }

    public LFBankCardViewData getBankCardViewData(LFBankCardResult cardInfo) {
        LFBankCardViewData cardViewData = new LFBankCardViewData();

        // A null result yields a view data object with no fields set.
        if (cardInfo != null) {
            cardViewData.setNumber(cardInfo.getNumItem().getDigitContent());
            cardViewData.setBankName(cardInfo.getBankName());
            cardViewData.setBankID(cardInfo.getBankId());
            cardViewData.setCardName(cardInfo.getCardName());
            cardViewData.setCardType(cardInfo.getCardType());
        }

        return cardViewData;
    }
}
