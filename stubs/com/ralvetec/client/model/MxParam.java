package com.ralvetec.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Moxie SDK's launch parameters (no registry serves the SDK): what the app hands
 * the SDK's screen under the extra "param".
 */
public class MxParam implements Parcelable {
    private String userId;
    private String apiKey;
    private String cacheDisable;
    private String taskType;
    private String quitLoginDone;
    private String name;
    private String phone;
    private String idcard;
    private String bannerBgColor;
    private String bannerTxtColor;
    private String themeColor;
    private MxLoginCustom loginCustom;

    public MxParam() {
    }

    protected MxParam(Parcel in) {
        userId = in.readString();
        apiKey = in.readString();
        cacheDisable = in.readString();
        taskType = in.readString();
        quitLoginDone = in.readString();
        name = in.readString();
        phone = in.readString();
        idcard = in.readString();
        bannerBgColor = in.readString();
        bannerTxtColor = in.readString();
        themeColor = in.readString();
        loginCustom = (MxLoginCustom) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(apiKey);
        dest.writeString(cacheDisable);
        dest.writeString(taskType);
        dest.writeString(quitLoginDone);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(idcard);
        dest.writeString(bannerBgColor);
        dest.writeString(bannerTxtColor);
        dest.writeString(themeColor);
        dest.writeSerializable(loginCustom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MxParam> CREATOR = new Creator<MxParam>() {
        @Override
        public MxParam createFromParcel(Parcel in) {
            return new MxParam(in);
        }

        @Override
        public MxParam[] newArray(int size) {
            return new MxParam[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCacheDisable(String cacheDisable) {
        this.cacheDisable = cacheDisable;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setQuitLoginDone(String quitLoginDone) {
        this.quitLoginDone = quitLoginDone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setBannerBgColor(String bannerBgColor) {
        this.bannerBgColor = bannerBgColor;
    }

    public void setBannerTxtColor(String bannerTxtColor) {
        this.bannerTxtColor = bannerTxtColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setLoginCustom(MxLoginCustom loginCustom) {
        this.loginCustom = loginCustom;
    }
}
