/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.elvador.ad.sub.listener;

public interface AdTag {

}
