/*
 * Static byte-array helpers plus a UTF_8 Charset: rangeEquals compares two array slices element by
 * element, and checkOffsetAndCount throws unless an offset and byte count fit inside a size.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class ByteArrayUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * No bounds check is made, so slices past either array's end throw; a byteCount of 0 returns
     * true.
     */
    public static boolean rangeEquals(byte[] array, int offset, byte[] other, int otherOffset, int byteCount) {
        for (int index = 0; index < byteCount; index++) {
            if (array[index + offset] != other[index + otherOffset]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        long signBits = offset | byteCount;
        // Subtracting avoids the overflow offset + byteCount could hit; e.g. size 10, offset 4,
        // count 7 gives 6 < 7 and throws.
        if (signBits < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
