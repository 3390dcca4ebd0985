package unnamed;

/** Takes an int value (MultiCallbackDispatcher logs its target's tag on it). */
public interface Consumer {
    void accept(int value);
}
