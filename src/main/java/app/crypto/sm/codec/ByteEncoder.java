/*
 * Converts bytes to hex text and back through crypto.util.Hex; toBytes undoes encode.
 */
package app.crypto.sm.codec;

import crypto.util.Hex;

/**
 * Hex text of bytes and back.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return Hex.encode(data);
    }

    public static byte[] toBytes(String hex) {
        return Hex.decode(hex);
    }
}
