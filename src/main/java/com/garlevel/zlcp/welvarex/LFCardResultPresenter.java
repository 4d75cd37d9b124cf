package com.garlevel.zlcp.welvarex;

import com.garlevel.zlcp.welvarex.viewmodel.IDCardViewData;
import com.welvarex.ocr.idcard.IDCard;

/**
 * Turns the recognized ID card into view data.
 */
public class LFCardResultPresenter {

    public interface ICardResultCallback {

        void callback(IDCardViewData idCardViewData);

        void fail(String msg);
    }

    /**
     * The callback may be null. With no card fail gets a message, otherwise callback gets the
     * mapped card data.
     */
    public void getCardViewData(IDCard idCard, ICardResultCallback cardResultCallback) {
        if (cardResultCallback == null) {
            return;
        }
        if (idCard == null) {
            cardResultCallback.fail("没有识别结果");
            return;
        }
        cardResultCallback.callback(new IDCardViewData(idCard.getName(), idCard.getSex(), idCard.getNation(),
                idCard.getYear(), idCard.getMonth(), idCard.getDay(), idCard.getAddress(), idCard.getNumber(),
                idCard.getAuthority(), idCard.getValidity()));
    }
}
