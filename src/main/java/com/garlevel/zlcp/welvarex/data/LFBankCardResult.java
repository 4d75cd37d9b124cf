/*
 * The public fields mirror the service's JSON keys so fastjson can fill them. The card number sits
 * in numItem.digitContent, and numItem stays null when the response has no such object, so callers
 * must check it before reading the digits.
 */
package com.garlevel.zlcp.welvarex.data;

/**
 * 银行卡解析服务的响应，由fastjson填充
 */
public class LFBankCardResult {
    public NumItem numItem;
    public String bankName;
    public String bankId;
    public String cardName;
    public String cardType;

    public static class NumItem {
        public String digitContent;

        public String getDigitContent() {
            return digitContent;
        }
    }

    public NumItem getNumItem() {
        return numItem;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }
}
