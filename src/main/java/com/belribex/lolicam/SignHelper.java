/*
 * Builds a signature by MD5-hashing part of the concatenated app id, timestamp, secret and a fixed
 * suffix, then returning the lowercase hex digest as bytes.
 */
package com.belribex.lolicam;

import java.security.MessageDigest;

public final class SignHelper {
    /**
     * Emits two lowercase hex characters per digest byte, high nibble first, so byte 0xA3 becomes
     * "a3" and a 16-byte MD5 becomes 32 characters; returns null on any exception.
     */
    private static String md5Hex(byte[] data) {
        char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] d = md5.digest();
            int len = d.length;
            char[] str = new char[len * 2];

            int k = 0;

            for (int i = 0; i < len; ++i) {
                byte byte0 = d[i];
                // The byte is widened to a sign-extended int before the shift, and masking with 15
                // keeps only the intended four bits.
                str[k++] = hex[byte0 >>> 4 & 15];
                str[k++] = hex[byte0 & 15];
            }

            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null appId is skipped. Only characters 1 to 8 of the joined string are hashed; the
     * 9-character suffix plus at least one ts digit keeps the string long enough for that
     * substring.
     */
    public static byte[] buildSignature(String appId, int ts, String appSecret) {
        StringBuffer sb = new StringBuffer();
        if (appId != null) {
            sb.append(appId);
        }

        sb.append(ts);
        sb.append(appSecret);
        sb.append("mMcShCsTr");
        String md5 = md5Hex(sb.toString().substring(1, 9).getBytes());
        return md5.getBytes();
    }
}
