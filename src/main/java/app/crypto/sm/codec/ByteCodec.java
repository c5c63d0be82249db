/*
 * Adds and strips PKCS#7-style padding: resize appends 1 to blockSize bytes, each holding the pad
 * count, and encode drops as many bytes as the last byte says.
 */
package app.crypto.sm.codec;

import java.util.Arrays;

/**
 * PKCS#7 padding to whole blocks (resize) and its removal (encode).
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] resize(byte[] data, int blockSize) {
        // Example with block 16: 20 bytes get a pad of 12 and become 32 bytes; 16 bytes get a full
        // extra block of 16.
        int pad = blockSize - data.length % blockSize;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        return out;
    }

    public static byte[] encode(byte[] padded) {
        if (padded.length == 0) {
            return padded;
        }
        int pad = padded[padded.length - 1] & 0xff;
        if (pad < 1 || pad > 16 || pad > padded.length) {
            throw new IllegalArgumentException("bad padding");
        }
        return Arrays.copyOf(padded, padded.length - pad);
    }
}
