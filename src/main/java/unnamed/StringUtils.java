package unnamed;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The prefix followed by the value's text, e.g. concat(5, "_id = ") gives "_id = 5". */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }
}
