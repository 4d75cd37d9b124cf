package com.garlevel.zlcp.model;

import java.util.Map;

/**
 * The Alipay SDK's auth result, read from its result map.
 */
public class AuthResult extends PayResult {

    /**
     * @param removeBrackets kept for the SDK's form; the result string is handed on as it is
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
    }
}
