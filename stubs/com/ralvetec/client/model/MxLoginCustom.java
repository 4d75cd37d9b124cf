package com.ralvetec.client.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the Moxie SDK's login customisation (no registry serves the SDK): the values the
 * app sets for the SDK's sign-in page.
 */
public class MxLoginCustom implements Serializable {
    private String editable;
    private String loginCode;
    private String loginType;
    private HashMap<String, Object> loginParams;

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setLoginParams(HashMap<String, Object> loginParams) {
        this.loginParams = loginParams;
    }
}
