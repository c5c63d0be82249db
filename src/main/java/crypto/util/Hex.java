package crypto.util;

/**
 * Lower-case hex text of bytes and back.
 */
public final class Hex {
    private Hex() {
    }

    public static String encode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.toHexString(data);
    }

    public static byte[] decode(String hex) {
        return org.bouncycastle.util.encoders.Hex.decode(hex);
    }
}
