package unnamed;

import com.bytedance.topgo.base.otp.OtpSourceException;

/** Makes the OTP code of the account for one time step (the counter OtpTimeStep gives). */
public interface OtpFactory {
    String generateCode(int counter) throws OtpSourceException;
}
