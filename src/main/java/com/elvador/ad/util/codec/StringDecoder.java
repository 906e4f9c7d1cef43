/*
 * Reverses a layered string encoding. decode keeps the low 8 bits of each input char and runs them
 * through the shared Digester, used as a Transformer. It then treats the last output char as a key
 * and undoes a nibble substitution plus XOR on every earlier char. Finally it reads the result as
 * UTF-8. The static block runs once on class load, before any decode call; it assigns decodeTable
 * and creates the Digester after a CodecBootstrap instance.
 */
package com.elvador.ad.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class StringDecoder {
    private static int[] decodeTable;
    private static Digester digester;

    static {
        int[] emptyTable = {};
        decodeTable = new int[]{};
        new CodecBootstrap();
        digester = new Digester();
    }

    private static byte[] charsToBytes(char[] paramArray) {
        byte[] arrayOfByte = new byte[paramArray.length];
        for (int i = 0; i < paramArray.length; ++i)
            arrayOfByte[i] = (byte) paramArray[i];
        return arrayOfByte;
    }

    private static char[] bytesToChars(byte[] paramArray) {
        char[] arrayOfChar = new char[paramArray.length];
        for (int i = 0; i < paramArray.length; ++i) {
            int j = paramArray[i];
            if (j < 0)
                j += 256;
            arrayOfChar[i] = (char) j;
        }
        return arrayOfChar;
    }

    public static String decode(String paramString) throws IOException {
        Transformer localTransformer = digester;
        String str;

        byte[] bytes = new byte[paramString.length()];
        // This getBytes form keeps only the low 8 bits of each char, so chars above 255 lose their
        // high byte.
        paramString.getBytes(0, paramString.length(), bytes, 0);

        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        localTransformer.transform(in, out);

        char[] chars = bytesToChars(out.toByteArray());
        // An empty transform result gives an empty string, and a single char holds only the key,
        // so it also yields an empty string.
        if (chars.length <= 0) {
            str = "";
        } else {
            char[] arrayOfChar = new char[chars.length - 1];

            // the last char is the XOR key for all preceding chars
            int j = chars[arrayOfChar.length];
            if (j < 0)
                j += 256;

            for (int k = 0; k < arrayOfChar.length; ++k) {
                char c = chars[k];
                int m = c % 16;
                int n = c / 16;

                // Each char splits into nibbles (e.g. 0x5C gives n=5, m=12), both pass through
                // decodeTable, are rejoined as (hi<<4)+lo, XORed with the key since + binds
                // tighter than ^, then masked to one byte.
                arrayOfChar[k] = (char) (((decodeTable[n] << 4) + decodeTable[m] ^ j) & 0xFF);
            }

            str = new String(charsToBytes(arrayOfChar), "utf-8");
        }

        return str;
    }
}
