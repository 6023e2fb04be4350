/*
 * Marker interface with no methods, handed through to native blur.
 */
package com.quamera.afterfocus.cif;

public interface BlurCallback {
}
