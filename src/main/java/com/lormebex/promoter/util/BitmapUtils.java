/*
 * Decodes images from raw resources and files, optionally downsampled toward a 640 by 640 bound
 * and rotated by their EXIF orientation. It also masks bitmaps to rounded corners and re-encodes
 * them as PNG bytes or as JPEG shrunk to about 100 KB. The sampled decoders read only the bounds
 * first, take a sample size from computeSampleSize, then decode for real. The view helpers hand a
 * URL to a fresh ImageLoader: a bitmap cached in memory or on disk is shown at once, and otherwise
 * the loader's callback gets it after download.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

	/**
	 * Size bound for the sampled decoders; computeSampleSize divides the image's own dimensions by
	 * these two values.
	 */
	private static final int MAX_HEIGHT = 640;
	private static final int MAX_WIDTH = 640;
	/**
	 * Resolved once at class load from the external storage root plus a fixed subfolder, with the
	 * images folder nested inside it.
	 */
	private static String picturesPath = "/Pictures/Hoolai";
	private static String externalPicturesDir = Environment
			.getExternalStorageDirectory().toString() + picturesPath;
	private static String imageDir = externalPicturesDir + "/images";

	/**
	 * Encodes losslessly as PNG, where the quality value has no effect, and copies the bytes out
	 * before closing the stream. With recycle true the bitmap's pixels are freed right after
	 * encoding, so the caller must not draw or reuse it afterwards.
	 */
	private static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		if (recycle) {
			bitmap.recycle();
		}
		byte[] bytes = o.toByteArray();
		try {
			o.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * RGB_565 takes 2 bytes per pixel instead of 4 but drops alpha, so transparent areas come out
	 * opaque.
	 */
	private static Bitmap loadRawBitmap(Context context, int imageResId) {
		return decodeRawResource(context, imageResId, Bitmap.Config.RGB_565);
	}

	private static BitmapDrawable loadRawDrawable(Context context,
			int imageResId, Bitmap.Config bitmapConfig) {
		return new BitmapDrawable(decodeRawResource(context, imageResId,
				bitmapConfig));
	}

	/**
	 * Decodes a raw resource with the given pixel config and closes the stream afterwards; the
	 * result is null if the data cannot be decoded. The purgeable and input-shareable flags let
	 * older platforms drop and re-decode the pixels, and newer ones ignore them.
	 */
	private static Bitmap decodeRawResource(Context context, int imageResId,
			final Bitmap.Config bitmapConfig) {
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = bitmapConfig;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(imageResId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes a whole file at full resolution as RGB_565; a missing or unreadable file is caught
	 * as an IOException and yields null.
	 */
	private static Bitmap decodeFile(String filePath) {
		Bitmap bitmap = null;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fis, null, bitmapOptions);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 图片圆角处理
	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		// A filled rounded rectangle is drawn as a mask on a transparent ARGB_8888 copy, then the
		// source is drawn over it with SRC_IN, which keeps source pixels only where the mask has
		// alpha, so the mask colour never shows. The radius applies to both axes: a 100 by 100
		// bitmap with pixels 10 loses a 10-pixel quarter circle at each corner. The input is left
		// untouched, so the caller owns both bitmaps.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap rb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rb);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);

		paint.setColor(color);
		paint.setAntiAlias(true);
		// Clears to fully transparent so the pixels outside the rounded shape keep alpha 0.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return rb;
	}

	/**
	 * A null or empty key returns without touching the view. When neither cache holds the image,
	 * the key is queued for download and the view is left as it is here; the loader later calls
	 * the NetworkUtils callback with the result.
	 */
	public static void loadInto(String key, ImageView view) {
		ImageLoader loader = new ImageLoader(new NetworkUtils(view));
		Drawable drawable = loader.load(key);
		if (drawable != null) {
			view.setImageDrawable(drawable);
		}
	}

	private static void showWithPlaceholder(String key, ImageView view,
			int resource, float corners) {
		// 先显示默认的占位图片
		view.setImageResource(resource);
		// The placeholder is set first so the view is not blank while a queued download runs; a
		// cached hit replaces it below, and a downloaded image arrives through ImageViewTarget,
		// both rounded with the same radius.
		ImageLoader loader = new ImageLoader(new ImageViewTarget(view, corners));
		Drawable drawable = loader.load(key);
		if (drawable != null) {
			view.setImageBitmap(roundCorners(((BitmapDrawable) drawable)
					.getBitmap(), corners));
		}
	}

	/**
	 * Same flow without a placeholder: a cached image is rounded now, and otherwise the view keeps
	 * its current content until the loader calls the DeviceInfoImageUtil callback.
	 */
	private static void showRounded(String key, ImageView view, float corners) {
		ImageLoader loader = new ImageLoader(new DeviceInfoImageUtil(view,
				corners));
		Drawable d = loader.load(key);
		if (d != null) {
			view.setImageBitmap(roundCorners(((BitmapDrawable) d).getBitmap(),
					corners));
		}
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 图片原始尺寸
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Sampling starts only when either side exceeds 640. Each side's ratio is rounded and the
		// smaller one wins, so the other side can stay above the bound: 2000 wide by 1000 high
		// gives round(3.125)=3 and round(1.5625)=2, so 2, and the decode comes out at 1000 by 500.
		if (height > MAX_HEIGHT || width > MAX_WIDTH) {
			// 取高度和宽度缩放比例中较小的一个
			final int heightRatio = Math.round((float) height
					/ MAX_HEIGHT);
			final int widthRatio = Math.round((float) width
					/ MAX_WIDTH);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Only the three pure rotation tags map to an angle. Normal, mirrored, transposed or missing
	 * orientation, or an EXIF read failure, return the input bitmap itself. Otherwise a new
	 * filtered, rotated bitmap is returned and the input is not recycled.
	 */
	private static Bitmap rotateByExif(Bitmap bmp, String filepath) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int angle = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			default:
				break;
			}
		}
		if (angle != 0) {
			Matrix mat = new Matrix();
			mat.postRotate(angle);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), mat, true);
		}
		return bmp;
	}

	/**
	 * Two-pass decode: a bounds-only pass fills outWidth and outHeight, the sample size is
	 * computed from them, and the second pass decodes the reduced pixels. The EXIF angle comes
	 * from readExifRotation and is applied only when isRotate is true.
	 */
	private static Bitmap decodeSampled(String file, boolean isRotate) {
		// 首先选取decode options选项，它在bitmap被解析之后，存储原始数据解析尺寸和MIME类型
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 用来设置是否读取图片文件中的解码信息。如果设置为true，则BitmapFactory.decode*
		// 的系列方法均返回为null。当知道图片的大小而不必获取图片时使用,一般与outWidth/outHeight
		// true表示解码器返回null(也就是不加载bitmap到内存中),不过作用域仍然是在options中,有了它我们
		// 可以读取到outMimeType,outWidth,outHeight等参数
		options.inJustDecodeBounds = true;
		// Returns null in this mode and fills only the options' out fields, which is why
		// inJustDecodeBounds must be reset before the real decode.
		BitmapFactory.decodeFile(file, options);

		options.inSampleSize = computeSampleSize(options, MAX_WIDTH,
				MAX_HEIGHT);

		options.inJustDecodeBounds = false;

		int degree = readExifRotation(file);

		Bitmap bmp = BitmapFactory.decodeFile(file, options);

		if (isRotate) {
			if (degree != 0) {
				Matrix mat = new Matrix();
				mat.postRotate(degree);
				return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), mat, true);
			}
		}

		return bmp;
	}

	/**
	 * Unlike decodeSampled, this decodes at full resolution in RGB_565 through decodeFile and
	 * reads the orientation inline; with isrotate false the EXIF data is never opened.
	 */
	private static Bitmap decodeWithExif(String filepath, boolean isrotate) {
		Bitmap bmp = null;
		if (!isrotate) {
			// 否则直接判断加载位图文件
			bmp = decodeFile(filepath);
		} else {
			bmp = decodeFile(filepath);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filepath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int angle = 0;
			if (exif != null) {
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
				default:
					angle = 0;
					break;
				}
			}
			if (angle != 0) {
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), mat, true);
			}
		}
		return bmp;
	}

	/**
	 * Same two-pass sampled decode as decodeSampled without the EXIF step, using the decoder's
	 * default ARGB_8888 config.
	 */
	private static Bitmap decodeSampledFile(String file) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = computeSampleSize(options, MAX_WIDTH,
				MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	// 根据较短的一边计算缩放比例
	private static int computeSampleSizeRatio(BitmapFactory.Options options,
			float ratioWidth, float ratioHeidth) {
		// Only the shorter side is measured: a landscape or square image compares height with
		// ratioHeidth, a portrait one compares width with ratioWidth. The float division is then
		// rounded, so 3000 wide and 1500 high with ratioHeidth 480 gives round(3.125)=3, while a
		// side at or below its limit keeps 1.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height <= width) {
			if (height > ratioHeidth) {
				inSampleSize = Math.round(height / ratioHeidth);
			}
		} else {
			if (width > ratioWidth) {
				inSampleSize = Math.round(width / ratioWidth);
			}
		}
		return inSampleSize;
	}

	// 旋转图片
	private static Bitmap rotate(int degree, Bitmap src) {
		// Returns a new filtered bitmap turned by degree and shifted back into positive
		// coordinates, so 90 swaps width and height. src is not recycled, and the angle is echoed
		// to standard output.
		Matrix mat = new Matrix();
		mat.postRotate(degree);
		System.out.println("angle2=" + degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), mat, true);
	}

	/**
	 * Returns a fresh bitmap decoded from the JPEG bytes, so alpha is lost and the compression
	 * artifacts stay in its pixels; the input bitmap is neither changed nor recycled.
	 */
	private static Bitmap compressToSizeLimit(Bitmap bitmap) {
		int quality = 100;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		/* 把压缩后的数据存放到baos中 */
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 100是质量
		// Integer division means anything under 101 KB passes; the first loop pass encodes at 100
		// again, and each later pass is 10 lower, down to 0.
		while (b.toByteArray().length / 1024 > 100 && quality >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			b.reset(); // 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, b);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;// 每次都减少10
		}
		ByteArrayInputStream is = new ByteArrayInputStream(b.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Decoded with no options, which gives a full-size ARGB_8888 bitmap.
		bitmap = BitmapFactory.decodeStream(is, null, null);// 把ByteArrayInputStream
															// 数据生成图片
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270. An unreadable file, a missing tag or a
	 * mirrored orientation all give 0, which callers treat as no rotation.
	 */
	private static int readExifRotation(String filepath) {
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int angle = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			default:
				angle = 0;
				break;
			}
		}
		return angle;
	}

}
