/*
 * The two cut tool modes; ViewSwapAnimationListener writes the next one into CutToolActivity.mode.
 */
package com.quamera.afterfocus;

public enum FocusMode {
    Manual,
    Smart;
}
