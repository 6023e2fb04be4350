package com.quamera.stickit.cif;

/**
 * Stand-in for the sticker library's segmentation modes (the model's output handling), which
 * can't be had: only the mode the app asks for.
 */
public enum SegmentationMode {
    SOFTMAX_NO_CRF
}
