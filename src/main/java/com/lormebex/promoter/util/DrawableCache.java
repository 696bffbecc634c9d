package com.lormebex.promoter.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class DrawableCache extends BitmapDrawableLruCache {
	DrawableCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected final int getBitmapSize(Drawable drawable) {
		// Entry size is counted in bytes, like the budget, e.g. a 100 by 200 ARGB_8888 bitmap
		// counts as 80000.
		return ((BitmapDrawable) drawable).getBitmap().getByteCount();
	}
}
