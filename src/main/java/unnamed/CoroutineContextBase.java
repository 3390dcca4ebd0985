package unnamed;

/**
 * minusKey and plus return a context; get looks up one element by its key.
 */
public interface CoroutineContextBase {
    Object fold(Object initial, SuspendFunction2 operation);

    CoroutineElement get(CoroutineKey key);

    CoroutineContextBase minusKey(CoroutineKey key);

    CoroutineContextBase plus(CoroutineContextBase context);
}
