/*
 * Creates key pairs on a fixed curve whose parameters are held as hex constants. The constructor
 * wraps those constants into a curve domain, a generator point and an EcSigner. generateKeyPair
 * then draws a private scalar and multiplies the signer's generator by it to get the public point,
 * and returns both wrapped in a java.security.KeyPair. The private scalar starts as 32 random
 * bytes, kept only when they fall inside a range, and is then replaced by the 32-byte digest of
 * that value.
 */
package crypto.keys;

import crypto.digest.Digest;
import crypto.engine.EcSigner;
import crypto.math.CurveDomain;
import crypto.math.EcPoint;
import crypto.math.FieldElements;
import crypto.util.Hex;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;

public class KeyPairFactory {

    /**
     * Set once in the constructor; only its generator is used here, to derive public points.
     */
    private EcSigner signer;

    /**
     * These six values equal the static constants in SignatureScheme, but they are separate
     * copies, so changing one here does not change the other.
     */
    public final BigInteger curveP = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    public final BigInteger curveA = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    public final BigInteger curveB = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
    public final BigInteger curveOrder = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    public final BigInteger baseX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    public final BigInteger baseY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    public KeyPairFactory(){
        CurveDomain.Builder curveDomain = new CurveDomain.Builder(this.curveP, this.curveA, this.curveB);
        // Both base coordinates are wrapped as field elements over curveP before they form the
        // generator point.
        FieldElements.Element fieldX = new FieldElements.Element(this.curveP, this.baseX);
        FieldElements.Element fieldY = new FieldElements.Element(this.curveP, this.baseY);
        EcPoint.Generator generator = new EcPoint.Generator(curveDomain, fieldX, fieldY);
        this.signer = new EcSigner(curveDomain, generator, this.curveOrder);
    }

    private PrivateKeyValue generatePrivateKey() {
        // 选择一个真随机数
        SecureRandom secureRandom = new SecureRandom();
        BigInteger privateKey;
        byte[] randomBytes = new byte[32];
        do {
            secureRandom.nextBytes(randomBytes);
            privateKey = new BigInteger(1, randomBytes); // 将字节数组转换为BigInteger
        } while (!privateKeyIsValid(privateKey)); // 确保随机数在有效范围内

        // 对其进行杂凑运算以达到256位
        byte[] privateKeyBytes = privateKey.toByteArray(); // 将密钥转换为字节数组
        Digest digest = new Digest();
        byte[] hash = new byte[32]; // doesn't support other digest sizes at the moment
        // The minimal two's-complement bytes are hashed. A value with its top bit set therefore
        // adds a leading 0x00 byte, and a smaller value gives fewer than 32 bytes.
        digest.update(privateKeyBytes, 0, privateKeyBytes.length);
        digest.doFinal(hash, 0);

        // 将杂凑值转换为BigInteger以达到256位
        String keyHex = Hex.encode(hash); // 将哈希值转换为十六进制字符串
        // Parsing the digest hex in radix 16 gives a non-negative value below 2^256. The range
        // check ran on the value before hashing.
        BigInteger privateKey256 = new BigInteger(keyHex, 16);

        return new PrivateKeyValue(privateKey256);
    }

    public KeyPair generateKeyPair() {
        PrivateKeyValue privateKeyValue = generatePrivateKey();
        // The public point is the generator multiplied by the hashed private value, and the
        // returned KeyPair carries both wrappers.
        EcPoint publicPoint = this.signer.getGenerator().multiply(privateKeyValue.getValue());
        PublicKeyValue publicKeyValue = new PublicKeyValue(publicPoint);
        return new KeyPair(publicKeyValue, privateKeyValue);
    }

    private static boolean privateKeyIsValid(BigInteger key) {
        // This bound is curveOrder minus one, so the accepted raw values run from 1 to curveOrder
        // minus 2.
        BigInteger upperBound = new BigInteger("fffffffeffffffffffffffffffffffff7203df6b21c6052b53bbf40939d54122", 16);
        BigInteger zero = new BigInteger("0");
        return key.compareTo(zero) > 0 && key.compareTo(upperBound) < 0; // 检查 key 是否在 (0, upperBound) 范围内
    }
}
