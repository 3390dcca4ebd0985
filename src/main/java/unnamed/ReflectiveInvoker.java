package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveInvoker extends DelayUtils {
    public final Method method;
    public final Object target;

    public ReflectiveInvoker(Object target2, Method method2) {
        this.method = method2;
        this.target = target2;
    }

    @Override // unnamed.DelayUtils
    public final Object invoke(Class msgType) throws IllegalAccessException, InvocationTargetException {
        // Rejects a class that cannot be instantiated before the reflective call, which gets the
        // class as its only argument.
        DelayUtils.checkInstantiable(msgType);
        Object[] objArr = new Object[1];
        objArr[0] = msgType;
        return this.method.invoke(this.target, objArr);
    }
}
