/*
 * Renaming a constant changes the saved name, so values saved earlier would no longer match.
 */
package com.quamera.afterfocus;

/**
 * The tab of EditActivity. Its name is saved as "cut_method".
 */
public enum EditMode {
    ManualEdit,
    SmartEdit;
}
