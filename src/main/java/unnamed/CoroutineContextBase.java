package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * minusKey and plus return a context; get looks up one element by its key.
 */
public interface CoroutineContextBase {
    Object fold(Object initial, Function2 operation);

    CoroutineContext.Element get(CoroutineContext.Key key);

    CoroutineContextBase minusKey(CoroutineContext.Key key);

    CoroutineContextBase plus(CoroutineContextBase context);
}
