/*
 * A mutable holder for one OTP account on the home card: the account data and code parameters,
 * plus flags for how the list shows it. Its setters only store values and check nothing.
 */
package com.bytedance.topgo.bean;

/**
 * One OTP account of the home OTP card: issuer, account email, secret and the code parameters,
 * plus its list state (default, needs verify, selected, code shown).
 */
public final class OTPBean {
    private long id;
    private String issuer;
    private String email;
    private String secret;
    /**
     * Stays null until set, because no default algorithm is given.
     */
    private String algorithm;
    /**
     * Digits start at 6 and the period at 30 until a setter changes them. The setters accept any
     * int, including 0 or negative values.
     */
    private int digits = 6;
    private int period = 30;
    /**
     * All four state flags start false.
     */
    private boolean isDefault;
    private boolean isNeedVerify;
    private boolean selected;
    private boolean otpShow;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getIssuer() { return issuer; }
    public void setIssuer(String issuer) { this.issuer = issuer; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
    public String getAlgorithm() { return algorithm; }
    public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
    public int getDigits() { return digits; }
    public void setDigits(int digits) { this.digits = digits; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
    public boolean isNeedVerify() { return isNeedVerify; }
    public void setNeedVerify(boolean needVerify) { this.isNeedVerify = needVerify; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isOtpShow() { return otpShow; }
    public void setOtpShow(boolean otpShow) { this.otpShow = otpShow; }
}
