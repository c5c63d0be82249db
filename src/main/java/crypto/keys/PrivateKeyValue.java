/*
 * Wraps a big-integer scalar as a java.security.PrivateKey. Its encoded form is the value as
 * exactly 32 big-endian bytes in RAW format, and toHex renders those same bytes as hex.
 */
package crypto.keys;

import crypto.util.Hex;

import java.math.BigInteger;

public class PrivateKeyValue implements java.security.PrivateKey{

    /**
     * Remains null after the no-arg constructor, in which case getEncoded and toHex cannot produce
     * output.
     */
    private BigInteger value;

    public PrivateKeyValue() {
    }

    public PrivateKeyValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public String toHex() {
        return Hex.encode(this.getEncoded());
    }

    @Override
    public String getAlgorithm() {
        return "";
    }

    @Override
    public byte[] getEncoded() {
        // toByteArray is minimal two's complement, so it may be shorter than 32 bytes or carry an
        // extra leading sign byte; toFixedLength evens both cases to 32.
        byte[] b = this.value.toByteArray();
        return toFixedLength(b,32);
    }

    @Override
    public String getFormat() {
        return "RAW";
    }


    /**
     * Longer input keeps its last fixedLength bytes and shorter input is left-padded with zeros.
     * For example, a 33-byte array starting with a 0x00 sign byte drops that byte, and the single
     * byte 0x05 becomes 31 zero bytes followed by 0x05.
     */
    public byte[] toFixedLength(byte[] value,int fixedLength ) {
        if (value.length == fixedLength) {
            return value;
        } else if (value.length > fixedLength) {
            byte[] trimmedBytes = new byte[fixedLength];
            System.arraycopy(value, value.length - fixedLength, trimmedBytes, 0, fixedLength);
            return trimmedBytes;
        } else {
            byte[] paddedBytes = new byte[fixedLength];
            int paddingSize = fixedLength - value.length;
            for (int i = 0; i < paddingSize; i++) {
                paddedBytes[i] = 0;
            }
            System.arraycopy(value, 0, paddedBytes, paddingSize, value.length);
            return paddedBytes;
        }
    }
}
