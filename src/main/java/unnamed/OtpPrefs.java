package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * OTP flags of the signed-in account, in the encrypted MMKV store "otp_<activation code>_<ur_id>"
 * (the store MainActivity reads default_otp_order from): whether the server OTP needs a
 * verification, and the list positions of the default and the needs-verify OTP.
 */
public final class OtpPrefs {
    public final MMKV kv;
    public final String keyNeedVerify = "otp_need_verify";
    public final String defaultIndexKey = "default_otp_order";
    public final String verifyIndexKey = "verify_otp_order";

    public OtpPrefs() {
        PreferenceStore store = PreferenceStore.getInstance();
        String code = store.getGlobalString("activate_code");
        if (!TextUtils.isEmpty(code) && code.startsWith("https://")) {
            code = Uri.parse(code).getHost();
        }
        kv = MMKV.mmkvWithID("otp_" + code + "_" + store.getString("ur_id", ""),
                MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY");
    }
}
