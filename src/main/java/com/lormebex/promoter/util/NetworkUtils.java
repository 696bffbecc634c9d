/*
 * isNetworkAvailable asks ConnectivityManager for the active network; an instance, as a
 * DrawableCallback, puts each drawable it is given into the ImageView it was built with.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

/**
 * Network state check, and the callback that shows a downloaded drawable in its ImageView as it is.
 */
public class NetworkUtils implements DrawableCallback {

	private ImageView imageView;

	NetworkUtils(ImageView view) {
		this.imageView = view;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null network, or one that is not connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	@Override
	public final void onDrawableLoaded(Drawable data) {
		// A null drawable leaves the view's current image as it was.
		if (data != null) {
			imageView.setImageDrawable(data);
		}
	}
}
