/*
 * Static routines over one fixed curve, with two separate paths. sign takes a public key in hex
 * and produces C1 || C3 || C2. C1 is G times a random k. The key stream comes from hashing the
 * coordinates of the public point times k with a counter, and is XORed with the message. C3 is a
 * digest of x || message || y. signToDer and verifyFromDer are the other path. They hash a user-id
 * block together with the message to get e, then compute or check r = (e + x1) mod n and s. Two
 * domain and generator pairs are built from the same constants: sign uses one, and signing and
 * verification use the other.
 */
package crypto.keys;

import crypto.asn1.DerInteger;
import crypto.asn1.DerParser;
import crypto.asn1.DerSequence;
import crypto.asn1.DerSequenceValue;
import crypto.digest.Digest;
import crypto.math.CurveDomain;
import crypto.math.EcPoint;
import crypto.util.BigIntegers;
import crypto.util.ByteUtils;
import crypto.util.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class SignatureScheme {
    public static final BigInteger curveP = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    public static final BigInteger curveA = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    public static final BigInteger curveB = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
    public static final BigInteger curveOrder = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    public static final BigInteger baseX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    public static final BigInteger baseY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    // 公共计算参数
    private static final CurveDomain domainParams = new CurveDomain.Builder(curveP,curveA,curveB);
    /**
     * Used only by the sign path for C1 and for the public point.
     */
    private static final EcPoint generator = domainParams.point(baseX,baseY);

    /**
     * A fixed user id that both signData and verifyMessage feed into computeUserHash. Both sides
     * must use the same bytes, or every verification fails.
     */
    private static byte[] userIdBytes = Hex.decode("31323334353637383132333435363738");
    private static CurveDomain verifyDomain = new CurveDomain.Builder(curveP,curveA,curveB);
    /**
     * Shared by signHash, signData and verifyMessage. Both signer and verifier therefore multiply
     * this same generator.
     */
    private static EcPoint verifyGenerator = verifyDomain.point(baseX,baseY);

    // 字节长度定义
    private static int byteLength = ((curveP.bitLength() + 7) >> 3);

    /**
     * Loops until it has a usable key stream. Each pass draws k in (0, curveOrder), computes C1 =
     * G·k and the public point times k, and keeps that point only when both coordinates'
     * toByteArray forms are at least 32 bytes. With an empty message the first accepted pass ends
     * the loop, because an empty stream is not rejected.
     */
    public static byte[] sign(String publicKeyXHex, String publicKeyYHex, byte[] message) {
        BigInteger publicKeyX = new BigInteger(publicKeyXHex, 16);
        BigInteger publicKeyY = new BigInteger(publicKeyYHex, 16);

        byte[] initialKeyStream = null;
        EcPoint generatedPoint = null;
        BigInteger pointX = null, pointY = null;

        // A non-empty message also rejects a key stream that is all zeros, because XOR with it
        // would leave the message unchanged.
        while(initialKeyStream == null || (message.length > 0 && isAllZero(initialKeyStream))){
            // 选择一个随机字符串作为随机数 k
            BigInteger randomK = randomScalar(32);

            // G * k
            generatedPoint = multiplyGenerator(randomK);

            // P * k
            EcPoint publicPoint = pointAt(publicKeyX, publicKeyY, randomK);

            // The same pointX and pointY feed both the key stream and the digest below, so they
            // must come from the same pass.
            pointX = xCoordinate(publicPoint);
            pointY = yCoordinate(publicPoint);
            if (pointX.toByteArray().length >= 32 && pointY.toByteArray().length >= 32) {
                initialKeyStream = deriveKeyStream(pointX, pointY, message.length);
            }
        }

        // The mask length always equals message.length, so xorBytes does not hit its null case
        // here.
        byte[] ciphermessage = xorBytes(message, initialKeyStream);
        // The digest covers the plaintext, not the XORed bytes.
        byte[] macResult = hashTriple(pointX, message, pointY);
        return encodeCiphertext(generatedPoint, macResult, ciphermessage);
    }

    private static BigInteger yCoordinate(EcPoint publicPoint) {
        return publicPoint.getY().getValue();
    }

    // 辅助方法：将BigInteger转为固定长度的字节数组
    private static byte[] toFixedBytes(BigInteger value) {
        // Pads or trims to byteLength (32 for this curve: a 256-bit prime gives (256 + 7) >> 3 =
        // 32). Short values get leading zeros, and longer arrays keep their last bytes.
        byte[] resultBytes = BigIntegers.toUnsignedBytes(value);
        if (resultBytes.length > byteLength) {
            byte[] trimmedBytes = new byte[byteLength];
            System.arraycopy(resultBytes, resultBytes.length - byteLength, trimmedBytes, 0, byteLength);
            return trimmedBytes;
        } else if (resultBytes.length < byteLength) {
            byte[] paddedBytes = new byte[byteLength];
            System.arraycopy(resultBytes, 0, paddedBytes, byteLength - resultBytes.length, resultBytes.length);
            return paddedBytes;
        }
        return resultBytes;
    }

    // 辅助方法：确保字节数组长度为32
    private static byte[] fit32Bytes(byte[] value) {
        // Unlike toFixedBytes, this takes raw two's-complement arrays. A coordinate with its top
        // bit set arrives as 33 bytes with a leading 0x00, and that byte is dropped.
        if (value.length == 32) {
            return value;
        } else if (value.length > 32) {
            byte[] trimmedBytes = new byte[32];
            System.arraycopy(value, value.length - 32, trimmedBytes, 0, 32);
            return trimmedBytes;
        } else {
            byte[] paddedBytes = new byte[32];
            int paddingSize = 32 - value.length;
            for (int i = 0; i < paddingSize; i++) {
                paddedBytes[i] = 0;
            }
            System.arraycopy(value, 0, paddedBytes, paddingSize, value.length);
            return paddedBytes;
        }
    }

    // 生成签名的数组 [r, s]
    private static BigInteger[] signHash(byte[] digest, BigInteger privateKey) {
        // The digest is read as an unsigned big-endian integer e.
        byte[] digestCopy = ByteUtils.copyOf(digest);
        BigInteger e = new BigInteger(1, digestCopy);  // 将摘要转换为正数大整数
        BigInteger nonce;
        BigInteger signatureR;
        BigInteger signatureS;

        // 循环确保生成有效的签名参数
        while (true) {
            nonce = generateNonce();  // 生成随机数k
            // The nonce point is built on verifyGenerator, the generator that verifyMessage uses.
            signatureR = e.add(verifyGenerator.multiply(nonce).getX().getValue()).mod(curveOrder); // r = (e + x1) mod n

            // 检查 r 是否为0 或者 r + k 是否等于 n
            if (signatureR.equals(BigInteger.ZERO) || signatureR.add(nonce).equals(curveOrder)) {
                // A zero r, or r + k equal to n, discards this nonce and draws a fresh one.
                continue;
            }

            // 计算 s = (1 + PrivateKey)^(-1) * (k - r * PrivateKey) mod n
            BigInteger privateKeyPlusOne = privateKey.add(BigInteger.ONE);
            // modInverse throws ArithmeticException when privateKey + 1 shares a factor with
            // curveOrder, for example privateKey = curveOrder − 1.
            BigInteger inverseOfPrivateKeyPlusOne = privateKeyPlusOne.modInverse(curveOrder);
            BigInteger rTimesPrivateKey = signatureR.multiply(privateKey);
            BigInteger kMinusRTimesPrivateKey = nonce.subtract(rTimesPrivateKey);
            // k − r·d may be negative, but BigInteger.mod always returns a value in [0,
            // curveOrder).
            signatureS = inverseOfPrivateKeyPlusOne.multiply(kMinusRTimesPrivateKey).mod(curveOrder);

            // 确保 s 不为0
            if (!signatureS.equals(BigInteger.ZERO)) {
                // Only a non-zero s is returned; a zero s sends the loop back for a new nonce.
                return new BigInteger[]{signatureR, signatureS};
            }
        }
    }

    // 生成随机数，byteLength为字节长度
    private static BigInteger randomScalar(int byteLength) {
        // More than 32 bytes yields null. Otherwise draws until the value lies strictly between 0
        // and curveOrder.
        if (byteLength > 32) return null;
        BigInteger randomValue = BigInteger.ZERO;
        SecureRandom secureRandom = new SecureRandom();
        byte[] randomBytes = new byte[byteLength];
        while (randomValue.compareTo(BigInteger.ZERO) <= 0 || randomValue.compareTo(curveOrder) >= 0) {
            secureRandom.nextBytes(randomBytes);
            randomValue = new BigInteger(1, randomBytes);
        }
        return randomValue;
    }

    private static EcPoint multiplyGenerator(BigInteger scalar) {
        return generator.multiply(scalar);
    }

    private static EcPoint pointAt(BigInteger publicKeyX, BigInteger publicKeyY, BigInteger scalar) {
        // The given coordinates are passed to the domain as they are before being multiplied by
        // the scalar.
        return domainParams.point(publicKeyX, publicKeyY).multiply(scalar);
    }

    private static BigInteger xCoordinate(EcPoint publicPoint) {
        return publicPoint.getX().getValue();
    }

    // 生成密钥流
    private static byte[] deriveKeyStream(BigInteger pointX, BigInteger pointY, int dataLength) {
        // Each 32-byte block is Digest(x || y || counter), with the counter as 4 big-endian bytes
        // starting at 1. For example, 70 bytes give quotient 2 and remainder 6: counters 1 and 2
        // fill bytes 0 to 63, and the first 6 bytes of the counter-3 digest fill bytes 64 to 69.
        byte[] keyStream = new byte[dataLength];
        Digest digest = new Digest();
        byte[] buffer = new byte[32];
        int quotient = dataLength / 32;
        int remainder = dataLength % 32;
        int offset = 0;
        int counter = 0x00000001;
        // Coordinates are fixed to 32 bytes so that a sign byte or a small value does not change
        // the hashed input length.
        byte[] pointXBytes = fit32Bytes(pointX.toByteArray());
        byte[] pointYBytes = fit32Bytes(pointY.toByteArray());
        for (int i = 0; i < quotient; i++) {
            digest.update(pointXBytes, 0, pointXBytes.length);
            digest.update(pointYBytes, 0, pointYBytes.length);
            digest.update((byte) ((counter >> 24) & 0xFF));
            digest.update((byte) ((counter >> 16) & 0xFF));
            digest.update((byte) ((counter >> 8) & 0xFF));
            digest.update((byte) (counter & 0xFF));
            // The same Digest instance is used again for each block after doFinal.
            digest.doFinal(keyStream, offset);
            offset += 32;
            counter++;
        }
        if (remainder != 0) {
            digest.update(pointXBytes, 0, pointXBytes.length);
            digest.update(pointYBytes, 0, pointYBytes.length);
            digest.update((byte) ((counter >> 24) & 0xFF));
            digest.update((byte) ((counter >> 16) & 0xFF));
            digest.update((byte) ((counter >> 8) & 0xFF));
            digest.update((byte) (counter & 0xFF));
            digest.doFinal(buffer, 0);
        }
        // When the remainder is 0 this copies nothing, so exact multiples of 32 need no extra
        // block.
        System.arraycopy(buffer, 0, keyStream, offset, remainder);
        return keyStream;
    }

    // 判断 k 是否大于下界且小于 n
    private static boolean isInRange(BigInteger k) {
        // Accepts only 1 through curveOrder − 1. generateNonce and verifyMessage use it for k, r
        // and s.
        BigInteger lowerBound = new BigInteger("0");
        return k.compareTo(lowerBound) > 0 && k.compareTo(curveOrder) < 0;
    }

    // 按字节异或，长度不一致时返回 null
    private static byte[] xorBytes(byte[] data, byte[] mask) {
        // A null data or any length mismatch yields null rather than a partial result.
        if (data == null || data.length != mask.length) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ mask[i]);
        }
        return result;
    }

    // 计算杂凑
    // Hash(x||m||y)
    private static byte[] hashTriple(BigInteger rx, byte[] message, BigInteger ry) {
        Digest digest = new Digest();
        byte[] hashResult = new byte[32]; // Doesn't support non-32-byte digests currently
        // Both coordinates are fixed to 32 bytes, so the hashed input is always 64 +
        // message.length bytes.
        byte[] rxFixed = fit32Bytes(rx.toByteArray());
        byte[] ryFixed = fit32Bytes(ry.toByteArray());
        digest.update(rxFixed, 0, rxFixed.length);
        digest.update(message, 0, message.length);
        digest.update(ryFixed, 0, ryFixed.length);
        digest.doFinal(hashResult, 0);
        return hashResult;
    }


    private static byte[] encodeCiphertext(EcPoint point, byte[] hashVal, byte[] cipherMessage) {
        // C = C1 || C3 || C2
        byte[] resultBytes = new byte[64 + cipherMessage.length + hashVal.length];
        // Layout: bytes 0 to 31 are C1.x, 32 to 63 are C1.y, then the tag, then the XORed message.
        // A 32-byte tag and a 10-byte message give 106 bytes.
        byte[] xBytes = fit32Bytes(point.getX().getValue().toByteArray());
        byte[] yBytes = fit32Bytes(point.getY().getValue().toByteArray());

        System.arraycopy(xBytes, 0, resultBytes, 0, 32);
        System.arraycopy(yBytes, 0, resultBytes, 32, 32);
        System.arraycopy(hashVal, 0, resultBytes, 64, hashVal.length);
        System.arraycopy(cipherMessage, 0, resultBytes, 64 + hashVal.length, cipherMessage.length);

        return resultBytes;
    }

    /**
     * Null and empty arrays both count as all zero; sign guards the empty case with its
     * message.length check.
     */
    private static boolean isAllZero(byte[] buf) {
        if (buf != null) {
            for (int i = 0; i < buf.length; i++) {
                if (buf[i] != 0) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private static BigInteger[] signData(byte[] data, BigInteger privateKey) {
        Digest digest = new Digest();
        // The public point is recomputed as verifyGenerator times the private key, so the user
        // hash matches what a verifier computes from the public coordinates.
        byte[] hashData = computeUserHash(userIdBytes, verifyGenerator.multiply(privateKey));
        digest.update(hashData, 0, hashData.length);
        digest.update(data, 0, data.length);
        byte[] digestResult = new byte[32]; // Doesn't support non-32-byte digests currently
        digest.doFinal(digestResult, 0);
        // e = Digest(Z || data), where Z is the user hash.
        return signHash(digestResult, privateKey);
    }

    // 验证消息的签名
    private static boolean verifyMessage(byte[] originalMessage, byte[] signatureBytes, BigInteger rx, BigInteger ry) {
        // rx and ry are used here as the public key's coordinates.
        EcPoint publicKeyPoint = verifyDomain.point(rx, ry);
        // The signature is split into two equal halves. verifyFromDer pads r and s to 32 bytes
        // each, so each half is one value.
        byte[] rBytes = ByteUtils.slice(signatureBytes, 0, signatureBytes.length / 2);
        byte[] sBytes = ByteUtils.slice(signatureBytes, rBytes.length, signatureBytes.length - rBytes.length);

        // 检查 r，s 的范围
        BigInteger rValue  = new BigInteger(1, rBytes);
        if (!isInRange(rValue)) {
            return false;
        }
        BigInteger sValue  = new BigInteger(1, sBytes);
        if (!isInRange(sValue)) {
            return false;
        }

        Digest digest = new Digest();
        byte[] hashData = computeUserHash(userIdBytes, publicKeyPoint);
        digest.update(hashData, 0, hashData.length);
        digest.update(originalMessage, 0, originalMessage.length);
        byte[] digestResult = new byte[32]; // Doesn't support non-32-byte digests currently
        digest.doFinal(digestResult, 0);

        BigInteger eValue  = new BigInteger(1, digestResult);
        // t = (r + s) mod n; a zero t rejects the signature before any point math.
        BigInteger sum = rValue.add(sValue).mod(curveOrder);
        if (sum.equals(BigInteger.ZERO)) {
            return false;
        }

        EcPoint point1 = verifyGenerator.multiply(sValue);
        EcPoint point2 = publicKeyPoint.multiply(sum);
        EcPoint combinedPoint = point1.add(point2);
        // Recomputes R = (e + x) mod n from s·G + t·P; the signature holds only when R equals r.
        BigInteger resultR = eValue.add(combinedPoint.getX().getValue()).mod(curveOrder);

        return rValue.equals(resultR);
    }

    // 生成随机数 k
    private static BigInteger generateNonce() {
        // Same range loop as randomScalar but built on isInRange, and always 32 bytes.
        BigInteger rand;
        SecureRandom gen = new SecureRandom();
        byte[] randomBytes = new byte[32];
        while (true) {
            gen.nextBytes(randomBytes);
            // 前面1是符号位，消除符号位
            rand = new BigInteger(1, randomBytes);
            if (isInRange(rand)) {
                break;
            }
        }
        return rand;
    }

    /**
     * Hashes a two-byte big-endian bit length of the user id, then the id, a, b, Gx, Gy, Px and
     * Py. Each of the six values is fixed to byteLength. For example, a 16-byte id gives 128 bits,
     * written as 0x00 0x80. Only the low 16 bits are kept, so ids of 8192 bytes or more wrap.
     */
    private static byte[] computeUserHash(byte[] userId, EcPoint userPublicKey) {
        Digest digest = new Digest();

        int userIdLengthBits = 8 * userId.length;
        digest.update((byte) ((userIdLengthBits >> 8) & 0xFF));
        digest.update((byte) (userIdLengthBits & 0xFF));
        updateDigest(digest, userId);
        updateDigest(digest, toFixedBytes(curveA));
        updateDigest(digest, toFixedBytes(curveB));
        updateDigest(digest, toFixedBytes(baseX));
        updateDigest(digest, toFixedBytes(baseY));
        updateDigest(digest, toFixedBytes(userPublicKey.getX().getValue()));
        updateDigest(digest, toFixedBytes(userPublicKey.getY().getValue()));

        // The output is sized by the digest itself rather than a fixed 32.
        byte[] hashResult = new byte[digest.getDigestSize()];
        digest.doFinal(hashResult, 0);

        return hashResult;
    }

    // 辅助方法，用Digest更新字节数组
    private static void updateDigest(Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
    }

    // 生成DER格式的签名
    public static byte[] signToDer(byte[] message, String privateKeyHex) throws IOException {
        // The key text is parsed in radix 16, so non-hex input raises NumberFormatException before
        // any signing.
        BigInteger privateKey = new BigInteger(privateKeyHex, 16);
        BigInteger[] signature = signData(message, privateKey);
        // r and s become two DER integers inside one sequence, r first.
        DerInteger[] derIntegers = new DerInteger[]{
                new DerInteger(signature[0]),
                new DerInteger(signature[1])
        };
        DerSequence derSequence = new DerSequence(derIntegers);
        return derSequence.encode("");
    }

    // 验证DER格式的签名
    public static boolean verifyFromDer(byte[] message, byte[] derSignature, String publicKeyXHex, String publicKeyYHex) throws IOException {
        // The public key comes in as two separate hex coordinate strings.
        BigInteger publicKeyX = new BigInteger(publicKeyXHex, 16);
        BigInteger publicKeyY = new BigInteger(publicKeyYHex, 16);

        // The casts throw ClassCastException unless the input parses to a sequence whose first two
        // elements are integers.
        DerSequenceValue derSequence = (DerSequenceValue) DerParser.parse(derSignature);
        BigInteger[] signature = new BigInteger[] {
                ((DerInteger) derSequence.getElement(0)).getValue(),
                ((DerInteger) derSequence.getElement(1)).getValue()
        };

        // Padding r and s to byteLength keeps both halves equal in length, which the split in
        // verifyMessage relies on.
        byte[] rBytes = toFixedBytes(signature[0]);
        byte[] sBytes = toFixedBytes(signature[1]);
        byte[] concatenatedSignature = new byte[rBytes.length + sBytes.length];
        System.arraycopy(rBytes, 0, concatenatedSignature, 0, rBytes.length);
        System.arraycopy(sBytes, 0, concatenatedSignature, rBytes.length, sBytes.length);

        return verifyMessage(message, concatenatedSignature, publicKeyX, publicKeyY);
    }

}
