package unnamed;

/** A one-shot result callback: the caller learns the outcome (or the picked item) of an action. */
public interface Callback {
    void onResult(Object result);
}
