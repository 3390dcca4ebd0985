package unnamed;

/** Hex text of bytes, for the logs. */
public final class BytesFormatter {
    private BytesFormatter() {
    }

    public static String format(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
