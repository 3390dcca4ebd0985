package unnamed;

/**
 * Immutable triple pairing a source class with a target class and the binder used between them.
 */
public final class ClassBinding {
    public final ObjectBinder binder;
    public final Class sourceClass;
    public final Class targetClass;

    public ClassBinding(Class sourceClass, Class targetClass, ObjectBinder binder) {
        this.sourceClass = sourceClass;
        this.targetClass = targetClass;
        this.binder = binder;
    }
}
