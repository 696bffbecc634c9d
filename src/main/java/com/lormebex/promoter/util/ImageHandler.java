/*
 * Runs on the loader's looper thread and passes each download result's drawable to the loader's
 * callback; the URL is not passed on.
 */
package com.lormebex.promoter.util;

import android.os.Handler;
import android.os.Message;

final class ImageHandler extends Handler {

	private ImageLoader loader;

	ImageHandler(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void handleMessage(Message msg) {
		LoadResult lr = (LoadResult) msg.obj;
		loader.callback.onDrawableLoaded(lr.drawable);
	}
}
