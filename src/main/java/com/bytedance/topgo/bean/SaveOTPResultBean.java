/*
 * Reports the outcome of saving an OTP entry as a code and a message. The constants name codes 0
 * to 4, from SUCCESS to OTHER_ERROR, and Companion has no members.
 */
package com.bytedance.topgo.bean;

public final class SaveOTPResultBean {

    public static final int NOT_SUPPORT = 1;
    public static final int OTHER_ERROR = 4;
    public static final int OVERFLOW = 3;
    public static final int REPEAT = 2;
    public static final int SUCCESS = 0;
    public static final Companion Companion = new Companion();

    /**
     * Starts at 0, the same as SUCCESS, so a new bean reads as a success until setCode changes it.
     */
    private int code;
    private String msg;

    public final int getCode() {
        return this.code;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SaveOTPResultBean(code=" + this.code + ", msg=" + this.msg + ')';
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
