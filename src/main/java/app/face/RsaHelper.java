package app.face;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RsaHelper {

    /**
     * Decrypts Base64 text with RSA/ECB/PKCS1Padding. A positive segmentSize splits the ciphertext
     * into blocks of that many bytes; zero or less decrypts it in a single doFinal. Any failure is
     * logged and returns null.
     */
    public static String decrypt(String content, Key key,int segmentSize) {
        try {
            byte[] data = Base64.decode(content,Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] clearText = segmentSize > 0 ?
                    decryptSegments(cipher, data, segmentSize) : cipher.doFinal(data);

            String ooo = new String(clearText);
            return ooo;
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.d("RSAHelper", "decipher exception:" + ex.toString());
        }
        return null;
    }


    /**
     * Each block is decrypted on its own and the results are appended in order. decryptSegSize
     * must equal the key's ciphertext block length, for example 256 bytes for a 2048-bit key.
     */
    public static byte[] decryptSegments(Cipher cipher, byte[] data, int decryptSegSize)
            throws IllegalBlockSizeException, BadPaddingException, IOException {
        if (decryptSegSize <= 0) {
            throw new RuntimeException("分段大小必须大于0");
        }

        byte[] encryptText;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int inputLen = data.length;

        Log.d("RSAHelper", "inputLen=" + inputLen);
        Log.d("RSAHelper", "segmentSize=" + decryptSegSize);

        int offSet = 0;
        int segNo = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {

            if (inputLen - offSet > decryptSegSize) {
                encryptText = cipher.doFinal(data, offSet, decryptSegSize);
            } else {
                encryptText = cipher.doFinal(data, offSet, inputLen - offSet);
            }

            out.write(encryptText, 0, encryptText.length);

            segNo++;

            // The offset comes from the block count. For 300 bytes in blocks of 128, blocks start
            // at 0, 128 and 256, and the last one is 44 bytes.
            offSet = segNo * decryptSegSize;
        }

        byte[] decryptedData = out.toByteArray();
        out.close();

        return decryptedData;
    }


}
