/*
 * Mutable bean for showing a bank card result; each field stays null until its setter is called.
 */
package com.garlevel.zlcp.welvarex.viewmodel;

/**
 * 银行卡识别结果的展示数据
 */
public class LFBankCardViewData {
    /**
     * The card number text as it will be shown; nothing here checks its format.
     */
    private String number;
    private String bankName;
    /**
     * Written by setBankID but read by getBankIdentificationNumber, so this setter and getter do
     * not share a property name.
     */
    private String bankIdentificationNumber;
    private String cardName;
    private String cardType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankIdentificationNumber() {
        return bankIdentificationNumber;
    }

    public void setBankID(String bankID) {
        this.bankIdentificationNumber = bankID;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
