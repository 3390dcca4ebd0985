package unnamed;

import java.nio.charset.Charset;

public abstract class ByteArrayUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Does no bounds check: both ranges must fit, or ArrayIndexOutOfBoundsException escapes. A
     * byteCount of 0 returns true.
     */
    public static boolean rangeEquals(byte[] bArr, int offset, byte[] bArr2, int i, int byteCount) {
        for (int i2 = 0; i2 < byteCount; i2++) {
            if (bArr[i2 + offset] != bArr2[i2 + i]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR catches a negative offset or count in one test, and size - offset avoids
        // overflowing offset + byteCount.
        long j = offset | byteCount;
        if (j < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
