package com.webank.mbank.facelight.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/** The MD5 that ties the uploaded videos to the session's salt. */
public class FileMd5Util {
    /** The file's bytes, or null when it can't be read. */
    public static byte[] File2byte(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Hex MD5 of flashVideo, video and salt one after the other; missing parts are skipped. */
    public static String generateFileMd5Byte(byte[] flashVideo, byte[] video, String salt) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        if (flashVideo != null) {
            md5.update(flashVideo);
        }
        if (video != null) {
            md5.update(video);
        }
        if (salt != null) {
            md5.update(salt.getBytes("UTF-8"));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
