package com.bytedance.topgo.base.otp;

/** No OTP code can be made: no OTP secret is stored, or it is not usable. */
public class OtpSourceException extends Exception {
    public OtpSourceException(String message) {
        super(message);
    }
}
