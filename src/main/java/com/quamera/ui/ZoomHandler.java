/*
 * Declares no methods; ZoomImageView.setZViewListener takes one as an argument.
 */
package com.quamera.ui;

public interface ZoomHandler
{
}
