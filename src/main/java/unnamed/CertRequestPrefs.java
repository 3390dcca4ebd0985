package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

/**
 * The employee Wi-Fi certificate of this device, in the encrypted MMKV store
 * "bytedance_corp_cert" (where the home screen also marks the installed certificate).
 */
public final class CertRequestPrefs {
    public final MMKV kv = MMKV.mmkvWithID("bytedance_corp_cert", MMKV.SINGLE_PROCESS_MODE,
            CryptUtils.getMMKVSecretKey(TopGoApplication.instance));
    public final String keyCert = "key_cert";

    /** The issued certificate chain (PEM), or null before one is issued. */
    public String getCert() {
        return kv.decodeString(keyCert, null);
    }

    public void saveCert(String certChain) {
        kv.encode(keyCert, certChain);
    }
}
