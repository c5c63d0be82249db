/*
 * Encrypts and decrypts with SM4 in CBC mode through Bouncy Castle; both directions share one
 * routine that builds a fresh cipher for each call, so calls share no cipher state.
 */
package app.crypto.sm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 in CBC mode without padding (callers pad): 16-byte key and iv.
 */
public final class Sm4Utils {
    private Sm4Utils() {
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return run(true, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return run(false, data, key, iv);
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] key, byte[] iv) {
        BufferedBlockCipher cipher = new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        // The flag picks the direction; key and iv are passed as given, so both must be 16 bytes
        // to fit SM4's block.
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            // doFinal writes out the last block; with no padding the input length should be a
            // multiple of 16, and a cipher error comes out as IllegalArgumentException.
            n += cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
        return n == out.length ? out : java.util.Arrays.copyOf(out, n);
    }
}
