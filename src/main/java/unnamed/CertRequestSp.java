package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

/** The employee Wi-Fi certificate store: the applied certificate and whether it is configured. */
public final class CertRequestSp {
    public final String tag = "WifiCertRequestPreference";
    public final String keyConfigSuccess = "key_cert_config_success";
    public final String keyCert = "key_cert";
    public final String keyCertPk12 = "key_cert_pk12";
    public final MMKV editor = MMKV.mmkvWithID("bytedance_corp_cert", MMKV.SINGLE_PROCESS_MODE,
            CryptUtils.getMMKVSecretKey(TopGoApplication.application));

    public String getCert() {
        return editor.decodeString(keyCert, null);
    }

    /** Whether the certificate was installed (the installer's result was recorded). */
    public boolean hasWifiCert() {
        return editor.decodeBool(keyConfigSuccess, false);
    }

    /** The certificate with its key as base64 PKCS#12, for the system installer. */
    public String loadWifiCertPk12() {
        return editor.decodeString(keyCertPk12, null);
    }

    public void saveCert(String certChain) {
        editor.encode(keyCert, certChain);
    }
}
