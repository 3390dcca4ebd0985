package unnamed;

/** Listener the home page's widgets call with a value (an OTPBean, a flag). */
public interface ValueObserver {
    void onValueChanged(Object result);
}
