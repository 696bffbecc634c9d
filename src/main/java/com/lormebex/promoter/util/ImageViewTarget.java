/*
 * Displays a downloaded bitmap in one ImageView with rounded corners, and offers static lookups
 * that turn a resource name into its id in the app's own package.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewTarget implements DrawableCallback {

	// 定义 图片
	private ImageView imageView;

	/**
	 * Corner radius in pixels that is handed to roundCorners.
	 */
	private float radius;

	ImageViewTarget(ImageView t, float radius) {
		this.imageView = t;
		this.radius = radius;
	}

	/**
	 * Leaves imageView null and radius 0.
	 */
	public ImageViewTarget() {
	}

	private static String getStringByName(Context context, String name) {
		// An unknown name gives id 0, for which getString throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	/**
	 * Each lookup returns 0 when no resource of that type has the name.
	 */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	private static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color",
				context.getPackageName());
	}

	@Override
	public final void onDrawableLoaded(Drawable data) {
		// Null arrives when the download failed, and the view stays as it was; downloadBitmap only
		// yields a BitmapDrawable, so the cast holds for its results.
		if (data != null) {
			BitmapDrawable bd = (BitmapDrawable) data;
			imageView.setImageBitmap(BitmapUtils.roundCorners(bd.getBitmap(),
					radius));
		}
	}
}
