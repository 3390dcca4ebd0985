package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Lazy initialisers by kind. Kind 3: the shared {@link SignConfigStore}; kind 21: the scanner's
 * {@link PermissionSp}.
 */
public final class ParamSupplier implements Function0<Object> {
    private final int kind;

    public ParamSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return SignConfigStore.INSTANCE;
            case 21:
                return new PermissionSp();
            default:
                return null;
        }
    }
}
