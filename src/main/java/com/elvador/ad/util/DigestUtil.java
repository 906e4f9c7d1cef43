/*
 * Turns a string into a hex-style text form of its message digest: digest2 hashes the input's
 * platform-default bytes with a MessageDigest, then byteArrayToHexString maps each digest byte to
 * two table entries.
 */
package com.elvador.ad.util;

import java.security.MessageDigest;

public final class DigestUtil {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "", "", "", "" };

    private static String byteArrayToHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            int integral = bytes[i];
            // Java bytes are signed, so adding 256 moves -128..-1 into 128..255; e.g. byte -1
            // becomes 255, which splits into nibble indexes 15 and 15.
            if (integral < 0) {
                integral += 256;
            }
            int high = integral / 16;
            int low = integral % 16;
            buffer.append(hexDigits[high] + hexDigits[low]);
        }

        return buffer.toString();
    }

    public static String digest2(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("");
            resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
            // On any exception the trace is printed and the method still returns: null if origin
            // was null, otherwise the undigested copy of origin.
            ex.printStackTrace();
        }
        return resultString;
    }
}
