/*
 * Runs a 300 ms horizontal slide that pushes one view out to the left while the other enters from
 * the right.
 */
package com.quamera.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a new view in over an old one inside the same container; the listener hears when the
 * new view has arrived.
 */
public class TransitionAnimator {
	public static void animate(ViewGroup container, View outgoing, View incoming, Animation.AnimationListener listener) {
		// Both offsets use the container's width at call time; before layout that width is 0 and
		// neither view moves.
		Animation out = new TranslateAnimation(0, -container.getWidth(), 0, 0);
		Animation in = new TranslateAnimation(container.getWidth(), 0, 0, 0);
		out.setDuration(300);
		in.setDuration(300);
		in.setAnimationListener(listener);
		outgoing.startAnimation(out);
		incoming.startAnimation(in);
	}
}
