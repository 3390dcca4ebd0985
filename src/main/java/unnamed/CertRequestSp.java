package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.tencent.mmkv.MMKV;

/** The employee Wi-Fi certificate store: the applied certificate and whether it is configured. */
public final class CertRequestSp {
    public final String tag = "WifiCertRequestPreference";
    public final String keyConfigSuccess = "key_cert_config_success";
    public final String keyCert = "key_cert";
    public final String keyCertPk12 = "key_cert_pk12";
    public final String keyRootCert = "key_root_cert";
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

    /** The CA that issued the certificate (PEM): the networks' servers are trusted through it. */
    public String getRootCert() {
        return editor.decodeString(keyRootCert, null);
    }

    public void saveCert(String certChain) {
        editor.encode(keyCert, certChain);
    }

    /** Keeps a newly issued certificate; the installed flag is cleared, as it was for the old one. */
    public void saveIssuedCert(String certChain, String pk12, String rootCert) {
        saveCert(certChain);
        editor.encode(keyCertPk12, pk12);
        editor.encode(keyRootCert, rootCert);
        editor.encode(keyConfigSuccess, false);
    }
}
