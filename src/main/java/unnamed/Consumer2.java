package unnamed;

/** A one-argument callback: screens and adapters hand it the value picked or loaded. */
public interface Consumer2<T> {
    void accept(T value);
}
