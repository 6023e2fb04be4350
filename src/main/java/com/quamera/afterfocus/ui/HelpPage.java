/*
 * Public mutable fields holding resource ids; scalePercent 50 gives a picture half the layout's
 * height, and textRes holds one string id per paragraph.
 */
package com.quamera.afterfocus.ui;

/**
 * One page of a help section: its title, picture, the picture's height in percent of the layout's
 * and its paragraphs (HTML strings).
 */
class HelpPage {
    public HelpPage(int titleRes, int imageRes, int scalePercent, int[] textRes) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.scalePercent = scalePercent;
        this.textRes = textRes;
    }

    public int titleRes;
    public int imageRes;
    public int scalePercent;
    public int[] textRes;
}
