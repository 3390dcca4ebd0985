package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

/** The employee Wi-Fi certificate store: the applied certificate and whether it is configured. */
public final class CertRequestSp {
    public final String tag = "WifiCertRequestPreference";
    public final String keyConfigSuccess = "key_cert_config_success";
    public final String keyCert = "key_cert";
    public final MMKV editor = MMKV.mmkvWithID("bytedance_corp_cert", MMKV.SINGLE_PROCESS_MODE,
            CryptUtils.getMMKVSecretKey(TopGoApplication.application));

    public String getCert() {
        return editor.decodeString(keyCert, null);
    }

    public void saveCert(String certChain) {
        editor.encode(keyCert, certChain);
    }
}
