/*
 * Immutable holder for the ten strings of a recognized ID card. Each field is set once in the
 * constructor and returned unchanged by its getter, so a null from the recognizer stays null.
 */
package com.garlevel.zlcp.welvarex.viewmodel;

/**
 * 身份证识别结果的展示数据：正面为姓名、性别、民族、出生年月日、住址和身份证号，背面为签发机关和有效期限
 */
public class IDCardViewData {
    private final String strName;
    private final String strSex;
    private final String strNation;
    /**
     * The birth date is kept as three separate strings and is never parsed or checked.
     */
    private final String strYear;
    private final String strMonth;
    private final String strDay;
    private final String strAddress;
    private final String strID;
    private final String strAuthority;
    private final String strValidity;

    /**
     * All parameters are Strings, so the compiler cannot catch a swap. LFCardResultPresenter
     * passes name, sex, nation, year, month, day, address, number, authority and validity in
     * exactly this order.
     */
    public IDCardViewData(String strName, String strSex, String strNation, String strYear, String strMonth,
                          String strDay, String strAddress, String strID, String strAuthority, String strValidity) {
        this.strName = strName;
        this.strSex = strSex;
        this.strNation = strNation;
        this.strYear = strYear;
        this.strMonth = strMonth;
        this.strDay = strDay;
        this.strAddress = strAddress;
        this.strID = strID;
        this.strAuthority = strAuthority;
        this.strValidity = strValidity;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrSex() {
        return strSex;
    }

    public String getStrNation() {
        return strNation;
    }

    public String getStrYear() {
        return strYear;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public String getStrDay() {
        return strDay;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrAuthority() {
        return strAuthority;
    }

    public String getStrValidity() {
        return strValidity;
    }
}
