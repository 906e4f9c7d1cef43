package com.elvador.ad.sub.util;

import com.elvador.ad.util.DigestUtil;

/**
 * The request signature digest; the same job as DigestUtil.digest2.
 */
public class HashUtil {
    public static String hash(String text) {
        return DigestUtil.digest2(text);
    }
}
