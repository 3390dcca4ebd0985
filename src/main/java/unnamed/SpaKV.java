package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * The SPA store (MMKV "spa"): the auth code sent as the "knock-token" header.
 */
public final class SpaKV {
    public final MMKV store = MMKV.mmkvWithID("spa", MMKV.MULTI_PROCESS_MODE);

    public void setAuthCode(String authCode) {
        store.encode("key_spa_auth_code", authCode);
    }
}
