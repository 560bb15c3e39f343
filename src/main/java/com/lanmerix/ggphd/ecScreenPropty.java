/*
 * Reads the default display's size in pixels once, when constructed; the getters return that
 * snapshot, so later rotation or resizing is not reflected.
 */
package com.lanmerix.ggphd;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 
 * 屏幕尺寸(像素)
 *
 */
public class ecScreenPropty {
	private DisplayMetrics mMetric = new DisplayMetrics();

	public ecScreenPropty(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetric);
	}

	public int getScreenWidth() {
		return mMetric.widthPixels;
	}

	public int getScreenHeight() {
		return mMetric.heightPixels;
	}
}
