/*
 * Holds a public point's x and y coordinates as a java.security.PublicKey. The encoded form is x
 * followed by y, each fixed to 32 big-endian bytes (64 bytes in all). getFormat returns the hex of
 * that same pair, 128 characters, and getXHex and getYHex give each half.
 */
package crypto.keys;

import crypto.math.EcPoint;
import crypto.util.Hex;

import java.math.BigInteger;

public class PublicKeyValue implements java.security.PublicKey {

    /**
     * Both coordinates stay null after the no-arg constructor, so every encoding method then fails
     * on them.
     */
    private BigInteger pointX;
    private BigInteger pointY;

    public PublicKeyValue() {
    }

    public String getXHex() {
        byte[] xBytes = toFixedLength(this.pointX.toByteArray(),32);
        return Hex.encode(xBytes);
    }

    public String getYHex() {
        byte[] yBytes = toFixedLength(this.pointY.toByteArray(),32);
        return Hex.encode(yBytes);
    }

    @Override
    public String getAlgorithm() {
        return "";
    }

    @Override
    public byte[] getEncoded() {
        // Each coordinate is evened to 32 bytes first, so x always fills bytes 0 to 31 and y fills
        // bytes 32 to 63, whatever their numeric size.
        byte[] xBytes = toFixedLength(this.pointX.toByteArray(),32);
        byte[] yBytes = toFixedLength(this.pointY.toByteArray(),32);

        byte[] combinedBytes = new byte[xBytes.length + yBytes.length];
        System.arraycopy(xBytes, 0, combinedBytes, 0, xBytes.length);
        System.arraycopy(yBytes, 0, combinedBytes, xBytes.length, yBytes.length);

        return combinedBytes;
    }

    @Override
    public String getFormat() {
        // Returns hex text, not a format name: the x hex directly followed by the y hex.
        return this.getXHex() + this.getYHex();
    }

    public PublicKeyValue(EcPoint publicPoint) {
        // Only the coordinate values are copied out; the point object itself is not kept.
        this.pointX = publicPoint.getX().getValue();
        this.pointY = publicPoint.getY().getValue();
    }

    /**
     * Same trimming and padding rule as in PrivateKeyValue. A 33-byte array with a leading sign
     * byte keeps its last 32 bytes, and shorter input gets leading zeros.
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
