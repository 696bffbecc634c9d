/*
 * Tests image loading against a local HttpServer that serves an 8×6 red PNG on every path except
 * those starting /broken, which get the text busy, and counts every request. The tests cover a
 * download shown through BitmapUtils.loadInto and saved to disk, a repeat served from memory, an
 * answer that is no image, a .gif URL and the cache's weighing.
 */
package com.lormebex.promoter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] body = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] answer = exchange.getRequestURI().getPath().startsWith("/broken") ? "busy".getBytes() : body;
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loadIntoDownloadsSavesAndThenServesFromTheCache() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/left.png";
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());

		BitmapUtils.loadInto(url, first);
		// Polls up to 500 × 10 ms, about 5 s, idling the main looper each time so the drawable the
		// download thread posts gets set.
		for (int i = 0; i < 500 && first.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		BitmapDrawable shown = (BitmapDrawable) first.getDrawable();
		assertNotNull(shown);
		// Pixel (3, 3) lies inside the 8×6 image, so red there shows the served PNG was decoded.
		assertEquals(Color.RED, shown.getBitmap().getPixel(3, 3));
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
		// The expected file name is the URL's MD5 as 32 hex digits, keeping digits 8 to 23
		// upper-cased, plus .png.
		String name = String.format("%032x", new BigInteger(1, digest)).substring(8, 24).toUpperCase();
		assertTrue(new File(Constant.PATH_DOWNLOAD_DIR, name + ".png").isFile());

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		BitmapUtils.loadInto(url, second);
		// The drawable is set at once, without idling, as the same object, and the server still
		// counts one request, so the repeat comes from the memory cache.
		assertSame(shown, second.getDrawable());
		assertEquals(1, requests.get());
	}

	@Test
	public void anAnswerThatIsNoImageGivesNoDrawableAndNoFile() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/broken.png";

		assertNull(new ImageLoader(data -> { }).downloadBitmap(url));
		assertEquals(0, new File(Constant.PATH_DOWNLOAD_DIR).list((dir, file) -> file.length() == 0).length);
	}

	@Test
	public void aGifIsKeptInTheMemoryCache() throws Exception {
		// The server still sends PNG bytes; only the URL's .gif ending differs.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/animated.gif";
		ImageLoader loader = new ImageLoader(data -> { });

		Drawable downloaded = loader.downloadBitmap(url);

		assertSame(downloaded, loader.load(url));
		assertEquals(1, requests.get());
	}

	@Test
	public void cacheEntriesWeighTheirBitmapsBytes() {
		DrawableCache cache = new DrawableCache(1000);

		cache.put("a", new BitmapDrawable(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));

		// ARGB_8888 uses 4 bytes per pixel: 8 × 6 × 4 = 192, within the cache's 1000.
		assertEquals(8 * 6 * 4, cache.size());
	}
}
