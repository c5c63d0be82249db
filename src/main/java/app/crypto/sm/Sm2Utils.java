package app.crypto.sm;

import crypto.keys.KeyPairFactory;
import crypto.keys.PrivateKeyValue;
import crypto.keys.PublicKeyValue;
import crypto.keys.SignatureScheme;
import crypto.util.Hex;

import java.io.IOException;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;

/**
 * SM2 over the project's crypto.keys engine. Public keys are 64 bytes X||Y, private keys 32 bytes.
 */
public final class Sm2Utils {
    private Sm2Utils() {
    }

    /** [0] the public key (64 bytes), [1] the private key (32 bytes). */
    public static List<byte[]> generateKeyPair() {
        KeyPair pair = new KeyPairFactory().generateKeyPair();
        return Arrays.asList(((PublicKeyValue) pair.getPublic()).getEncoded(),
                ((PrivateKeyValue) pair.getPrivate()).getEncoded());
    }

    /** SM2 encryption for publicKey: C1(64) || C3(32) || C2. */
    public static byte[] encrypt(byte[] data, byte[] publicKey) {
        return SignatureScheme.sign(Hex.encode(Arrays.copyOfRange(publicKey, 0, 32)),
                Hex.encode(Arrays.copyOfRange(publicKey, 32, 64)), data);
    }

    /** DER signature (r, s) of data with privateKey. */
    public static byte[] sign(byte[] data, byte[] privateKey) {
        try {
            return SignatureScheme.signToDer(data, Hex.encode(privateKey));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether signature (DER) is publicKey's signature of data; anything unreadable is false. */
    public static boolean verify(byte[] signature, byte[] data, byte[] publicKey) {
        try {
            return SignatureScheme.verifyFromDer(data, signature, Hex.encode(Arrays.copyOfRange(publicKey, 0, 32)),
                    Hex.encode(Arrays.copyOfRange(publicKey, 32, 64)));
        } catch (Exception e) {
            return false;
        }
    }
}
