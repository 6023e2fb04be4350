/*
 * Holds only the Id enum. Each constant's name is what reaches the native side, so renaming one
 * breaks the match with its native filter; None is the first constant.
 */
package com.quamera.afterfocus.data;

/**
 * The colour filters of the effect screen. An id's name (toString) selects the native filter
 * in cif.Effector.
 */
public class FilterEffect {
    public enum Id {
        None,
        Clahe,
        GrayScale1,
        GrayScale2,
        Sepia1,
        Sepia2,
        CrossProcess1,
        CrossProcess2,
        Vintage,
        Antique,
        Cold,
        Country,
        Olive,
        Faded,
        Dream,
        Cocktail,
        Sunny,
        Cream,
        Winter,
        Kelvin,
        Brannan,
        Hefe,
        CyanTint,
        YellowTint,
        MagentaTint
    }
}
