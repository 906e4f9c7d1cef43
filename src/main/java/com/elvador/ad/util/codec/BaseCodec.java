/*
 * Declares an empty abstract base type that adds no fields or methods.
 */
package com.elvador.ad.util.codec;

public abstract class BaseCodec {}
