/*
 * Carries the three string fields of a face-recognition reply: success flag, message and return
 * code, each set and read through plain accessors with no parsing or checks.
 */
package com.brameza.xuepay.sdu.model;

/**
 * 人脸识别结果
 */
public class IDFaceModel {
    private String IsSucceed;
    private String RMsg;
    private String retcode;

    public String getIsSucceed() {
        return IsSucceed;
    }

    public void setIsSucceed(String isSucceed) {
        IsSucceed = isSucceed;
    }

    public String getRMsg() {
        return RMsg;
    }

    public void setRMsg(String RMsg) {
        this.RMsg = RMsg;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }
}
