/*
 * Computes MD5 and SHA-1 digests, builds random keys from hex digits, wraps Sm4Utils for byte
 * arrays, and decrypts Base64 RSA data with a Base64 X.509 public key. Failures are logged through
 * LogUtil and returned as an empty array or string, never thrown, so callers must check for empty
 * results. bytesToHex renders both the SHA-1 and the RSA output.
 */
package com.webank.cfasdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import app.crypto.sm.Sm4Utils;
import app.crypto.sm.codec.ByteCodec;
import app.crypto.sm.codec.ByteEncoder;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {
  /**
   * Draws length random hex characters and passes the string to Base64Util.hexToBytes.
   * Math.abs(Integer.MIN_VALUE) stays negative, but that value is a multiple of 16, so the
   * remainder is 0 and the index stays in range.
   */
  public static byte[] generateRandomKey(int length) {
    String str="0123456789ABCDEF";
    StringBuilder sb=new StringBuilder();
    SecureRandom random=new SecureRandom();
    for(int i=0;i<length;++i){
      sb.append(str.charAt(Math.abs(random.nextInt())%str.length()));
    }

    return Base64Util.hexToBytes(sb.toString());
  }

  public static byte[] md5(byte[] data) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      return md5.digest(data);
    } catch (Exception e) {
      Exception ex = new Exception("<计算字符串MD5出错> " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      LogUtil.info("CryptoUtil.getStringMD5()", "计算MD5出错, str=" + new String(data), ex);
    }

    return new byte[0];
  }

  public static String sha1Hex(String s) {
    try {
      byte[] data = s.getBytes(StandardCharsets.UTF_8);
      MessageDigest md = MessageDigest.getInstance("SHA1");
      return bytesToHex(md.digest(data));
    } catch (Exception e) {
      Exception ex = new Exception("<计算字符串SHA1出错> " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      LogUtil.info("CryptoUtil.getStringSHA1()", "计算SHA1出错, str=" + s, ex);
    }

    return "";
  }

  public static byte[] md5Bytes(String str) {
    return md5(str.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Null data or an empty key yields an empty array. Otherwise the hex key becomes bytes, goes
   * through ByteCodec.resize with 16, and is passed to Sm4Utils.encrypt with data as both of its
   * last two arguments.
   */
  public static byte[] aesEncryptWithHexKey(byte[] data, String key) {
    if (data == null || TextUtils.isEmpty(key)) {
      return new byte[0];
    }

    byte[] keyBytes = Base64Util.hexToBytes(key);
    keyBytes = ByteCodec.resize(keyBytes, 16);
    return Sm4Utils.encrypt(keyBytes, data, data);
  }

  /**
   * The key bytes are decoded with the platform charset, re-encoded through ByteEncoder, and
   * passed to Sm4Utils.decrypt with data in both last arguments; ByteCodec.encode turns the result
   * into the returned bytes.
   */
  public static byte[] aesEncrypt(byte[] data, byte[] key) {
    if (data == null || key == null || key.length == 0) {
      return new byte[0];
    }

    byte[] keyBytes = ByteEncoder.toBytes(new String(key));
    keyBytes = Sm4Utils.decrypt(keyBytes, data, data);
    return ByteCodec.encode( keyBytes);
  }

  public static String rsaDecrypt(String publicKeyBase64, String keyBase64, boolean toHexString) {
    try {
      byte[] publicKeyBuffer = Base64.decode(publicKeyBase64, Base64.DEFAULT);
      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBuffer);
      KeyFactory kf = KeyFactory.getInstance("RSA");
      PublicKey publicKey = kf.generatePublic(x509KeySpec);

      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, publicKey);
      byte[] keyBuffer = Base64.decode(keyBase64, Base64.DEFAULT);

      byte[] encmBuffer = cipher.doFinal(keyBuffer);
      // A true toHexString gives lowercase hex; otherwise the decrypted bytes are decoded with the
      // platform charset.
      if (toHexString) {
        return bytesToHex(encmBuffer);
      }

      return new String(encmBuffer);
    } catch (Exception e) {
      Exception ex = new Exception("<rsa解密出错> " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      LogUtil.info("CryptoUtil.rsaDecrypt()", "rsa解密出错, signature=" + keyBase64, ex);
    }

    return "";
  }

  /**
   * Masking with 0xFF stops sign extension, so byte -1 gives "ff" instead of "ffffffff". Single
   * digits are padded, so byte 10 gives "0a".
   */
  private static String bytesToHex(byte[] hashInBytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : hashInBytes) {
      String hex = Integer.toHexString(0xFF & b);
      if (hex.length() == 1) {
        sb.append('0');
      }

      sb.append(hex);
    }

    return sb.toString().toLowerCase();
  }
}
