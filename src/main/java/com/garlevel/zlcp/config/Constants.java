package com.garlevel.zlcp.config;

/**
 * These values are sent as credentials with each bank card parse request.
 */
public class Constants {
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    /** The bank card parse service; read when each request is made. */
    public static String BANK_CARD_PARSE_URL = "https://cloudapi.welvarex.cn/ocr/parse_bankcard_ocr_result";

    public static String WX_PAY_APP_ID = "YOUR_WX_PAY_APP_ID";
}
