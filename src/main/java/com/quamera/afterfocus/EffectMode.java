/*
 * Names the two effect modes, Classic and SelectionOnly, as enum constants.
 */
package com.quamera.afterfocus;

enum EffectMode {
    Classic,
    SelectionOnly
}
