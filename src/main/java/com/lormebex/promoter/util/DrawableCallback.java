/*
 * Receives each downloaded drawable, which is null when nothing could be fetched, decoded or kept.
 */
package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

	public void onDrawableLoaded(Drawable data);

}
