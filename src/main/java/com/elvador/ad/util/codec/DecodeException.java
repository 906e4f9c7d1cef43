/*
 * Signals a failure as an IOException subtype carrying the caller's message.
 */
package com.elvador.ad.util.codec;

import java.io.IOException;

public final class DecodeException extends IOException {
    public DecodeException(String paramString) {
        super(paramString);
    }
}
