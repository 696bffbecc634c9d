/*
 * The loader is fixed at creation, while url and drawable stay mutable so they can be set
 * afterwards.
 */
package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;

/**
 * One finished download, sent from DownloadThread to ImageHandler.
 */
final class LoadResult {
	final ImageLoader loader;
	String url;
	Drawable drawable;

	LoadResult(ImageLoader loader) {
		this.loader = loader;
	}
}
