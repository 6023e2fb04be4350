/*
 * Which overlay line a touch drag moves, or None.
 */
package com.quamera.afterfocus;

public enum DragTarget{
    None,
    FocusTopOrLeftEndLine,
    FocusLine,
    FocusBottomOrRightEndLine;
}
