/*
 * Computes the MD5 digest of a file's contents as lowercase hex. computeFileMd5 feeds the file
 * into the digest 1 KB at a time, and toHexString turns the 16 result bytes into 32 characters.
 */
package com.fenvinor.applibs.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Utils {

    public static String computeFileMd5(File file) {
        // Gives null for a null reference, a directory or a missing path without opening anything.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }

        FileInputStream in = null;
        try {
            byte[] buff = new byte[1024];
            int len = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buff, 0, buff.length)) != -1) {
                md5.update(buff, 0, len);
            }

            return toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and failure paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xFF turns negative bytes into 0..255, so byte -1 becomes "ff" and not
            // a sign-extended value.
            String s = Integer.toHexString(0xFF & aB);
            // Single-digit values are padded, so 0x0A becomes "0a" and every byte gives two
            // characters.
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
