/*
 * Slides a bar in or out vertically, by its own height, over 300 ms.
 */
package com.jalsatix.tiantianwallpaper.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 顶部栏和底部栏滑入、滑出的动画
 */
public class AnimationUtils {
	private static final long DURATION = 300;

	public static void translateInFromTop(View view) {
		translate(view, -1.0f, 0.0f);
	}

	public static void translateOutToTop(View view) {
		translate(view, 0.0f, -1.0f);
	}

	public static void translateInFromBottom(View view) {
		translate(view, 1.0f, 0.0f);
	}

	public static void translateOutToBottom(View view) {
		translate(view, 0.0f, 1.0f);
	}

	/**
	 * 纵向平移，起止位置以view自身高度为单位
	 */
	private static void translate(View view, float fromY, float toY) {
		// Only the drawing moves: with fillAfter left unset the view snaps back to its layout
		// position afterwards, and its visibility is never changed here. Example: -1 to 0 starts
		// one full height above.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
	}
}
