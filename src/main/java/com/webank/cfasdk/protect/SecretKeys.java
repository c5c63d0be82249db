/*
 * Holds per-process key material as a singleton: a fixed key, a freshly generated SM2 key pair,
 * and a random 16-byte nonce and salt, all made once when the instance is first built. The nonce
 * is SM2-encrypted under the fixed key to give derivedKey, which getDerivedKeyText encodes as
 * text. Getters return the stored arrays themselves, so writing into a returned array changes the
 * shared value.
 */
package com.webank.cfasdk.protect;

import app.crypto.sm.Sm2Utils;
import app.crypto.sm.codec.ByteEncoder;
import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.utils.CryptoUtil;

import java.util.List;

public class SecretKeys {
    private static final Singleton<SecretKeys> instance = new Singleton<SecretKeys>() {
        @Override
        protected SecretKeys create() {
            return new SecretKeys();
        }
    };

    public static SecretKeys getInstance() {
        return instance.get();
    }

    public String getDerivedKeyText() {
        return ByteEncoder.encode(derivedKey);
    }

    public byte[] getFixedKey() {
        return fixedKey;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getSaltText() {
        return new String(salt);
    }

    public KeyPair2 getKeyPair() {
        return keyPair;
    }

    public byte[] getNonce() {
        return nonce;
    }

    // The server's SM2 public key (X||Y); here the key of the local stand-in (stubs/standin/CfaBackend).
    private final byte[] fixedKey = ByteEncoder.toBytes(
            "4ec053c1f9147db9d16ab33652ae6507371cb59673dc1156e2582b3c32b5ff8c"
                    + "df1030707cae8d0f43f479a10778eb3517a104bb63476451fc2b6f8d7a58a1ee");
    private final KeyPair2 keyPair;
    private final byte[] derivedKey;

    /**
     * Field initializers run before the constructor body, so nonce and fixedKey are already set
     * when derivedKey is computed.
     */
    private final byte[] nonce = CryptoUtil.generateRandomKey(16);
    private final byte[] salt = CryptoUtil.generateRandomKey(16);

    /**
     * Wraps the two generated arrays: getFixedKey returns the first list element and getPrivateKey
     * the second.
     */
    public static class KeyPair2 {
        private byte[] first;
        private byte[] second;

        public KeyPair2(byte[] first, byte[] second) {
            this.first = first;
            this.second = second;
        }

        public byte[] getPrivateKey() {
            return second;
        }

        public byte[] getFixedKey() {
            return first;
        }
    }

    private SecretKeys() {
        final List<byte[]> pair = Sm2Utils.generateKeyPair();
        this.keyPair = new KeyPair2(pair.get(0), pair.get(1));
        // getFixedKey here is this class's own method, so the nonce is encrypted with the fixed
        // key, not with the generated pair.
        this.derivedKey = Sm2Utils.encrypt(nonce, getFixedKey());
    }
}
