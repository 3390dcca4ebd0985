package unnamed;

/**
 * Callback with separate paths for a failure exception and a success value.
 */
public interface ResultCallback2 {
    void onError(Exception exc);

    void onSuccess(Object obj);
}
