package unnamed;

import com.bytedance.topgo.bean.TenantConfigBean;

import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function0;

/**
 * The lazy values of {@link HttpSignInterceptor}. Kind 0: the default rule, used for the server
 * host when no per-path rule applies (signs method, path, query and body digest: mask 30).
 * Kind 1: the HMAC key, the root key of version 1 that the server shares.
 */
public final class LazyInitializer implements Function0<Object> {
    static final int DEFAULT_SIGNING_INPUT_PARAMS = 30;
    static final String ROOT_KEY_V1 = "http-sign-root-key-v1";

    private final HttpSignInterceptor interceptor;
    private final int kind;

    public LazyInitializer(HttpSignInterceptor interceptor, int kind) {
        this.interceptor = interceptor;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            TenantConfigBean.SigningConfigRuler ruler = new TenantConfigBean.SigningConfigRuler();
            ruler.setEnableSigning(true);
            ruler.setSigningInputParams(DEFAULT_SIGNING_INPUT_PARAMS);
            return ruler;
        }
        return ROOT_KEY_V1.getBytes(StandardCharsets.UTF_8);
    }
}
