package com.welvarex.ocr.idcard;

/**
 * Stand-in for the WelvaRex SDK's recognized ID card (no registry serves the SDK; its on-device
 * recogniser is not here): the front's name, sex, nation, birth date, address and number, the
 * back's issuing authority and validity.
 */
public class IDCard {
    private final String name;
    private final String sex;
    private final String nation;
    private final String year;
    private final String month;
    private final String day;
    private final String address;
    private final String number;
    private final String authority;
    private final String validity;

    public IDCard(String name, String sex, String nation, String year, String month, String day,
                  String address, String number, String authority, String validity) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.year = year;
        this.month = month;
        this.day = day;
        this.address = address;
        this.number = number;
        this.authority = authority;
        this.validity = validity;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidity() {
        return validity;
    }
}
