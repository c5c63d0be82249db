package crypto.util;

import java.math.BigInteger;

public final class BigIntegers {
    private BigIntegers() {
    }

    /** The magnitude of value without a sign byte. */
    public static byte[] toUnsignedBytes(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value);
    }
}
