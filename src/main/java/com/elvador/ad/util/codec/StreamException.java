/*
 * Defines an IOException subtype with no members, so instances carry no message.
 */
package com.elvador.ad.util.codec;

import java.io.IOException;

public final class StreamException extends IOException {}
