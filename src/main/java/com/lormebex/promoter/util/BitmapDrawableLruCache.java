/*
 * The final sizeOf routes LruCache's weighing to getBitmapSize, so maxSize counts in that unit and
 * the least recently used drawables go once the total passes it.
 */
package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Memory cache of downloaded drawables keyed by URL; each entry weighs what getBitmapSize says.
 */
abstract class BitmapDrawableLruCache extends LruCache<String, Drawable> {

	BitmapDrawableLruCache(int maxSize) {
		super(maxSize);
	}

	protected abstract int getBitmapSize(Drawable drawable);

	@Override
	protected final int sizeOf(String url, Drawable drawable) {
		return getBitmapSize(drawable);
	}
}
