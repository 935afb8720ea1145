/*
 * Picks a random entrance animation for a view, or none. Each call draws a value from 0 to 14, and
 * only five of those values map to a rotate, slide, fade or scale animation.
 */
package net.prinevan.ad.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationAdUtil {
	private Random random = new Random();

	public Animation randomAnimation() {
		Animation animation = null;

		// Only a few of the possible values select an animation.
		int type = random.nextInt(15);
		// Five of the fifteen draws (2, 4, 6, 8 and 10) build an animation, so about one call in
		// three returns non-null, and callers must handle a null result.
		switch (type) {
		case 2:
			animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000l);
			break;
		case 4:
			// Slides in horizontally, starting 80% of the parent's width to the left and ending in
			// place, over 800 ms.
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.8f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
					0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(800l);
			break;
		case 6:
			// Drops in vertically from one full parent height above its final position.
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
					-1f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(500l);
			break;
		case 8:
			animation = new AlphaAnimation(0.3f, 1.0f);
			animation.setDuration(1000l);
			break;
		case 10:
			// Grows from nothing to full size around the parent's centre point.
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f,
					Animation.RELATIVE_TO_PARENT, 0.5f);
			animation.setDuration(800l);
			break;
		default:
			// null, No animation.
		}

		return animation;
	}
}
