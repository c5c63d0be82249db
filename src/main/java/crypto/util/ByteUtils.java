/*
 * Static helpers for byte arrays: a copy that passes null through, and a copy of a range given by
 * offset and length.
 */
package crypto.util;

import java.util.Arrays;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] copyOf(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** length bytes of data from offset on. */
    public static byte[] slice(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
