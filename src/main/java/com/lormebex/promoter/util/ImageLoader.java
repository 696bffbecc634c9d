/*
 * Resolves image URLs to drawables through a memory LRU shared by every loader, then cached files
 * in the download directory, then the network. load answers from either cache at once; on a miss
 * it pushes the URL on a stack and starts a DownloadThread if none is running. That thread pops
 * URLs with nextUrl and fetches each through downloadBitmap, which writes the file and fills the
 * memory cache, and the result travels through handler to callback. The stack is locked on itself,
 * and loading is shared with the worker thread.
 */
package com.lormebex.promoter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

public final class ImageLoader {

	private static LruCache<String, Drawable> memoryCache;

	DrawableCallback callback;

	static {
		// The budget is in bytes, matching DrawableCache's byte-count sizes, so a 64 MB heap limit
		// gives 8 MB of cached pixels.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		memoryCache = new DrawableCache(cacheSize);
	}

	private String cacheDir;

	/**
	 * Created during construction, so it is tied to the constructing thread's Looper and callbacks
	 * run there; a thread without a Looper cannot construct a loader.
	 */
	Handler handler = new ImageHandler(this);

	/**
	 * Pending URLs are last in, first out, so the newest request downloads first; a URL requested
	 * twice before it downloads is fetched twice.
	 */
	private Stack<String> pending;

	boolean loading;

	public ImageLoader(DrawableCallback callback) {
		this.callback = callback;
		File file = new File(Constant.PATH_DOWNLOAD_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		cacheDir = file.toString();
		pending = new Stack<String>();
	}

	/*
	 * 直接加载图片
	 */
	public final Drawable load(String url) {
		if (url == null || "".equals(url)) {
			return null;
		}
		// 判断是否已经下载过该图片，如果在缓存中，则读出返回，如果不在，则加入队列，然后由另外线程异步下载
		Drawable drawable = null;
		// A disk hit is returned but not put into the memory cache, so later loads of it read the
		// file again.
		if (memoryCache.get(url) != null) {
			drawable = memoryCache.get(url);
		} else {
			drawable = loadFromDisk(url);
			if (drawable == null) {
				synchronized (pending) {
					pending.push(url);
				}
				// While a worker is running, new URLs only join the stack it drains; the worker
				// clears loading when the stack is empty.
				if (!this.loading) {
					loading = true;
					new DownloadThread(this).start();
				}
			}
		}
		// null means either a null or empty URL or a queued download whose result reaches callback
		// later.
		return drawable;
	}

	/*
	 * 直接下载图片，保存到磁盘并放入内存缓存
	 */
	final Drawable downloadBitmap(String url) {
		// Runs on the worker thread and decodes the response at full size. The drawable is
		// returned even when writing the file fails, while any earlier failure, including a bad
		// URL or connection, returns null. Memory caching happens after the file write.
		Bitmap bitmap = null;
		InputStream is = null;
		Drawable drawable = null;
		FileOutputStream fos = null;
		try {
			URL dwurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) dwurl.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			if (is != null) {
				is.close();
			}
			long maxmem = Runtime.getRuntime().maxMemory();
			long totalmem = Runtime.getRuntime().totalMemory();
			// The image is kept only when it decoded and while the allocated heap is under 95% of
			// the limit, e.g. below 60.8 MB of a 64 MB limit.
			if (bitmap != null && totalmem < maxmem * 0.95) {
				drawable = new BitmapDrawable(bitmap);
				// 然后将文件以一个特殊的名称保存到某个目录中，文件名称为URL的MD5值
				int type = 0;
				if (url.endsWith(".png") || url.endsWith(".PNG"))
					type = 1;
				else if (url.endsWith(".gif"))
					type = 2;
				try {
					String name = md5(url);
					File tempfile = null;
					switch (type) {
					case 0:
						tempfile = new File(cacheDir + "/" + name + ".jpeg");
						fos = new FileOutputStream(tempfile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						break;
					case 1:
						tempfile = new File(cacheDir + "/" + name + ".png");
						fos = new FileOutputStream(tempfile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						break;
					case 2:
						break;
					}
					if (fos != null)
						fos.flush();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					memoryCache.put(url, drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return drawable;
	}

	/*
	 * 从磁盘加载图片 检索某个URL是否在磁盘中 如果在磁盘中，则加载出来，如果不在，则返回Null
	 */
	private Drawable loadFromDisk(String url) {
		// Builds the hashed name as downloadBitmap does and picks the extension from the URL
		// ending, so an earlier download is found across loader instances. Returns null when the
		// file is absent, the heap is above 95% of its limit, or decoding throws.
		File file = null;
		/*
		 * 文件名称为一定规律生成，通过url和图片的类型来生成
		 */
		String enurl = md5(url);
		if (url.endsWith(".png") || url.endsWith(".PNG")) {
			file = new File(cacheDir, enurl + ".png");

		} else if (url.endsWith("gif") || url.endsWith(".GIF")) {
			file = new File(cacheDir, enurl + ".gif");
		} else {
			file = new File(cacheDir, enurl + ".jpeg");
		}
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			try {
				long maxMem = Runtime.getRuntime().maxMemory();
				long totalMem = Runtime.getRuntime().totalMemory();
				if (totalMem < maxMem * 0.95) {
					return Drawable.createFromPath(file.getPath());
				}
				return null;
			} catch (Exception exp) {
				return null;
			}
		} else {
			return null;
		}
	}

	/* 从缓存中获取最近的URL用于下载 */
	final String nextUrl() {
		// Pops the newest URL under the stack's lock; null on an empty stack tells DownloadThread
		// to stop.
		synchronized (pending) {
			String url;
			if (!pending.isEmpty()) {
				url = pending.pop();
			} else {
				url = null;
			}
			return url;
		}
	}

	/* 将URL重新放入到缓存中，用于再次下载 */
	private void enqueue(String url) {
		synchronized (pending) {
			pending.push(url);
		}
	}

	/**
	 * Writes with the same naming as downloadBitmap; a .gif URL opens no file and writes nothing.
	 */
	private void saveBitmap(String url, Bitmap bitmap) {
		FileOutputStream fos = null;
		/*
		 * 首先检测它是那种类型文件
		 */
		int type = 0;
		if (url.endsWith(".png") || url.endsWith(".PNG"))
			type = 1;
		else if (url.endsWith(".gif"))
			type = 2;
		/*
		 * 然后将文件以一个特殊的名称保存到某个目录中，文件名称为URL的MD5值
		 */
		try {
			String name = md5(url);
			File tempfile = null;
			switch (type) {
			case 0:
				tempfile = new File(cacheDir + "/" + name + ".jpeg");
				fos = new FileOutputStream(tempfile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				break;
			case 1:
				tempfile = new File(cacheDir + "/" + name + ".png");
				fos = new FileOutputStream(tempfile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				break;
			}
			if (fos != null)
				fos.flush();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * MD5 加密
	 */
	private static String md5(String str) {
		// The 16-byte digest becomes 32 lowercase hex characters, each byte padded to two, so 0x0a
		// becomes 0a. Characters 8 through 23 are kept and uppercased, giving a 16-character name.
		// A missing MD5 provider ends the process.
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.reset();
			messagedigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messagedigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.substring(8, 24).toUpperCase();
	}

}
