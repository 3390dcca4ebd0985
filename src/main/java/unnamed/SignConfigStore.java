package unnamed;

import com.bytedance.topgo.bean.TenantConfigBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

/**
 * The request-signing config of the tenant: stored as JSON under "http_sign_config" (MMKV
 * "http_sign"), and kept parsed in {@link #config}.
 */
public final class SignConfigStore {
    /** The one store that the signing interceptor and the tenant-config update share. */
    public static final SignConfigStore INSTANCE = new SignConfigStore();

    public final MMKV storage = MMKV.mmkvWithID("http_sign", MMKV.MULTI_PROCESS_MODE);
    public TenantConfigBean.SigningConfig config;

    /**
     * Fills config.rulesMap from the server's rules: each url of a rule maps to that rule, or to
     * null when the rule does not enable signing (a null rule leaves the request unsigned).
     */
    public static void prepare(TenantConfigBean.SigningConfig config) {
        config.getRulesMap().clear();
        ArrayList<TenantConfigBean.SigningConfigRuler> rules = config.getRules();
        if (rules == null) {
            return;
        }
        for (TenantConfigBean.SigningConfigRuler rule : rules) {
            if (rule.getUrls() == null) {
                continue;
            }
            for (String url : rule.getUrls()) {
                config.getRulesMap().put(url, rule.getEnableSigning() ? rule : null);
            }
        }
    }
}
