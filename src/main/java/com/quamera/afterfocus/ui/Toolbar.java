/*
 * A LinearLayout that is either a plain toolbar or a sub toolbar drawn as a background with an
 * arrow at the top or bottom edge. The unprefixed XML attribute "type" chooses the kind. setArrowX
 * sets the arrow position in parent coordinates, and onDraw converts it by subtracting getLeft.
 * The class also remembers which child ids form a radio group and which are toggles, so check can
 * update their selected states.
 */
package com.quamera.afterfocus.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quamera.afterfocus_pro.R;

import com.quamera.util.ArrayUtils;

public class Toolbar extends LinearLayout {
	private SubMenuMode toolbarType;
	private Drawable subBackground;
	private Paint paint = new Paint();
	private int arrowX;
	private int[] radioIds = new int[0];
	private int[] toggleIds = new int[0];
	
	public Toolbar(Context context) {
		this(context, null);
	}

	/**
	 * Without attributes, the early return leaves toolbarType null and drawing switched off.
	 */
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(attrs == null) {
			return;
		}

		// A missing value or "normal" gives Normal, "top_sub" gives TopSub, and any other value
		// gives BottomSub.
		String type = attrs.getAttributeValue(null, "type");
		// A ViewGroup skips onDraw by default; the arrow and background are drawn only because of
		// this call.
		setWillNotDraw(false);

		if(type == null || type.equals("normal")) {
			toolbarType = SubMenuMode.Normal;
			BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_bg_unit);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
		}
		else {
			subBackground = context.getResources().getDrawable(R.drawable.subtoolbar_bg);
			if(type.equals("top_sub")) {
				toolbarType = SubMenuMode.TopSub;
			}
			else {
				toolbarType = SubMenuMode.BottomSub;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth();
		int h = getHeight();

		// Normal toolbars draw nothing beyond what the superclass draws.
		if(toolbarType != SubMenuMode.Normal) {
			Drawable arrow;

			if(toolbarType == SubMenuMode.TopSub) {
				arrow = getContext().getResources().getDrawable(R.drawable.sub_toolbar_top_arrow);
				int left = getLeft();

				int arrowHeight = arrow.getIntrinsicHeight();
				// The background starts one pixel above the arrow's bottom, and the arrow extends
				// one pixel further, so the two overlap with no seam. For example, an arrow 12 px
				// tall gives a background from y 11 and an arrow from 0 to 13.
				subBackground.setBounds(0, arrowHeight - 1, w, h);
				subBackground.draw(canvas);

				// arrowX is in parent coordinates: arrowX 150 with getLeft 30 draws the arrow at x
				// 120.
				arrow.setBounds(arrowX - left, 0, arrowX - left + arrow.getIntrinsicWidth(), arrowHeight + 1);
			}
			else {
				arrow = getContext().getResources().getDrawable(R.drawable.sub_toolbar_bottom_arrow);
				int left = getLeft();

				int arrowHeight = arrow.getIntrinsicHeight();
				// This mirrors the top case. For example, h 60 and an arrow 12 px tall give y 48,
				// a background from 0 to 49 and an arrow from 46 to 60.
				int y = h - arrowHeight;
				subBackground.setBounds(0, 0, w, y + 1);
				subBackground.draw(canvas);
				arrow.setBounds(arrowX - left, y - 2, arrowX - left + arrow.getIntrinsicWidth(), h);
			}
			arrow.draw(canvas);
		}
	}
	
	/**
	 * Stores the given array itself. Each id must belong to a descendant, because check looks
	 * every one up with findViewById.
	 */
	public void setToggles(int... toggleIds){
		this.toggleIds = toggleIds;
	}
	
	public void setRadio(int... radioIds){
		this.radioIds = radioIds;
	}

	/**
	 * A radio id becomes the only selected one of its group; a toggle id flips.
	 */
	public void check(int id) {
		// An id listed as both a radio and a toggle acts as a radio. An id in neither list does
		// nothing. Every radio id must resolve to a view, or the lookup returns null.
		if (ArrayUtils.contains(radioIds, id)) {
			for (int radioId : radioIds) {
				findViewById(radioId).setSelected(radioId == id);
			}
		}
		else if (ArrayUtils.contains(toggleIds, id)) {
			View v = findViewById(id);
			v.setSelected(!v.isSelected());
		}
	}

	/**
	 * Where the arrow of a sub toolbar points, in parent coordinates.
	 */
	void setArrowX(int arrowX) {
		this.arrowX = arrowX;
		invalidate();
	}
 }
