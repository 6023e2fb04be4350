/*
 * Three constants, LeftImg, RightImg and BothImg, with no fields or behavior.
 */
package com.quamera.afterfocus;

enum ImageSide {
    LeftImg(),
    RightImg(),
    BothImg()
}
