/*
 * A LinearLayout that paints two shadow drawables over its children: one along the top edge and
 * one along the bottom edge. Each shadow spans the canvas width and takes its drawable's intrinsic
 * height.
 */
package com.quamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quamera.afterfocus_pro.R;

public class ShadowLinearLayout extends LinearLayout
{
    private Drawable topShadow;
    private Drawable bottomShadow;
    
    public ShadowLinearLayout(final Context context, final AttributeSet set) {
        super(context, set);
        // Clears the will-not-draw flag so draw is called even when the layout has no background.
        this.setWillNotDraw(false);
        this.topShadow = this.getContext().getResources().getDrawable(R.drawable.toolbar_top_shadow);
        this.bottomShadow = this.getContext().getResources().getDrawable(R.drawable.toolbar_bottom_shadow);
    }
    
    public void draw(final Canvas canvas) {
        // super.draw runs first, so the shadows are painted over the background and the children.
        super.draw(canvas);
        this.topShadow.setBounds(0, 0, canvas.getWidth(), this.topShadow.getIntrinsicHeight());
        this.topShadow.draw(canvas);
        // The bottom shadow ends at the measured height and starts its own intrinsic height above
        // it.
        this.bottomShadow.setBounds(0, this.getMeasuredHeight() - this.bottomShadow.getIntrinsicHeight(), canvas.getWidth(), this.getMeasuredHeight());
        this.bottomShadow.draw(canvas);
    }
}
