/*
 * A custom view that draws a background image stretched to its measured size, then a second image
 * cropped to the left fraction given by the progress value. Both images are found by resource
 * name, decoded, scaled and recycled on every draw, so nothing is cached between frames.
 * setProgress only stores the fraction and does not request a redraw.
 */
package com.lormebex.promoter.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lormebex.promoter.util.ImageViewTarget;

public class ProgressBar extends View {

	/**
	 * Fraction of the width shown filled, 0.3 until setProgress is called; it is not
	 * range-checked.
	 */
	private float prgress = 0.3f;
	private float width;
	private float height;
	private Context mContext;

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Resources res = this.getContext().getResources();
		// Values from setWidth and setHeght are overwritten here on each draw.
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		Bitmap tricolour=BitmapFactory.decodeResource(res,
				ImageViewTarget.getDrawableId(mContext,"progress_bar"));		
		tricolour=this.resizeImage(tricolour, (int)width, (int)height);
		Bitmap background = BitmapFactory.decodeResource(res,
				ImageViewTarget.getDrawableId(mContext,"progress_bar_background"));
		background=this.resizeImage(background, (int)width,(int)height);
		// only the left part of the bar, up to the current progress, is drawn
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.bottom = (int) height;
		// With width 200 and progress 0.3, src and dst both end at 60, so the crop is drawn
		// unscaled.
		src.right = (int) ((width) * this.prgress);
		RectF dst = new RectF( 0, 0, width * this.prgress, (int)height);
		Log.d("progress", "width*prgress" + width * this.prgress);
		// The background goes down first so the filled part covers it.
		canvas.drawBitmap(background, 0, 0, null);
		background.recycle();
		 canvas.drawBitmap(tricolour, src, dst, null);
		 tricolour.recycle();
		 super.onDraw(canvas);

	}

	/**
	 * Scales to the exact target size regardless of aspect ratio and recycles the input if a new
	 * bitmap results, so callers must use only the returned one.
	 */
	public Bitmap resizeImage(Bitmap mbitmap, int px_Width, int px_Height) {
		int width = mbitmap.getWidth();
		int height = mbitmap.getHeight();
		// A 100x20 image into a 200x40 view scales by 2 on both axes.
		float scaleWidth = ((float) px_Width) / width;
		float scaleHeight = ((float) px_Height) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(mbitmap, 0, 0, width, height,
				matrix, true);
		// createBitmap may hand back the source itself when no scaling is needed
		if (bitmap != mbitmap) {
			mbitmap.recycle();
		}
		return bitmap;		
	}
	
	public void setProgress(float pro){
		this.prgress = pro;
	}
	public void setWidth(float wid){
		this.width = wid;
	}
	public void setHeght(float hei){
		this.height =hei;
	}
}
