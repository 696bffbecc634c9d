package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;

final class DrawableCache extends BitmapDrawableLruCache {
	DrawableCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected final int getBitmapSize(Drawable drawable) {
		// Entry size is counted in pixels, e.g. a 100 by 200 drawable counts as 20000.
		return drawable.getMinimumHeight() * drawable.getMinimumWidth();
	}
}
