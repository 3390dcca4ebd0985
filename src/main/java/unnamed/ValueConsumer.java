package unnamed;

/** A one-argument callback: screens and adapters hand it the value picked or loaded. */
public interface ValueConsumer<T> {
    void accept(T value);
}
