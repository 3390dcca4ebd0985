package unnamed;

/** String building helpers of the beans' toString methods and log lines. */
public final class StringConcatHelper {
    private StringConcatHelper() {
    }

    public static String concatToString(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static StringBuilder concat(String prefix, String value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
