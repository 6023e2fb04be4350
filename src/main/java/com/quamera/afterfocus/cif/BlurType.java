/*
 * Blur kind, sent to native blur by ordinal, so order matters.
 */
package com.quamera.afterfocus.cif;

public enum BlurType {
    LensBlur,
    MotionBlur,
    ZoomBlur
}
