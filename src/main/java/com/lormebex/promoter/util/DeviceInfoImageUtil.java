/*
 * getSdkId reads ANDROID_ID from the secure settings of the given context; the constructor only
 * passes its view and corners on to ImageViewTarget.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;

/**
 * The device id, and ImageViewTarget's rounded-corner callback under this name.
 */
public class DeviceInfoImageUtil extends ImageViewTarget {

	DeviceInfoImageUtil(ImageView view, float corners) {
		super(view, corners);
	}

	public static String getSdkId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
