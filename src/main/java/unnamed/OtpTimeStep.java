package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * The current OTP time step (30 s) on the server's clock: local time corrected by the stored
 * difference to the server ("otp_time_diff"), read again on refresh.
 */
public class OtpTimeStep {
    private static final long STEP_MILLIS = 30_000L;
    private int counter;

    public void refresh() {
        long diff = MMKV.mmkvWithID("multi_process_kv").decodeLong("otp_time_diff");
        counter = (int) ((System.currentTimeMillis() + diff) / STEP_MILLIS);
    }

    public int getCounter() {
        return counter;
    }
}
