package com.welvarex.ocr.bankcard;

/**
 * Stand-in for the WelvaRex SDK's recognized bank card (no registry serves the SDK; its on-device
 * recogniser is not here): the recognition result that the parse service reads, the card number.
 */
public class BankCard {
    private final String mCardResult;

    public BankCard(String cardResult) {
        mCardResult = cardResult;
    }

    public String getCardResult() {
        return mCardResult;
    }
}
