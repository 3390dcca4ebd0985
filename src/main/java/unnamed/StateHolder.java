package unnamed;

/**
 * Subclasses supply getState; the state field is public and can also be set directly.
 */
public abstract class StateHolder {
    public StateValue state;

    public abstract StateValue getState();
}
