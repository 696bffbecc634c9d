/*
 * Renders a ProgressBar of 200×20 px with progress 0.25 into a bitmap and checks the colors on
 * either side of where the fill ends.
 */
package com.lormebex.promoter.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressBarTest {

	@Test
	public void drawsTheBackgroundThenTheBarUpToTheProgress() {
		ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null);
		bar.setProgress(0.25f);
		bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 200, 20);
		Bitmap drawn = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);

		bar.draw(new Canvas(drawn));

		// 0.25 of 200 px ends the fill at x = 50, so x 10 and 45 show the bar color and 55 and 190
		// the background.
		assertEquals(0xFF4CAF50, drawn.getPixel(10, 10));
		assertEquals(0xFF4CAF50, drawn.getPixel(45, 10));
		assertEquals(0xFF424242, drawn.getPixel(55, 10));
		assertEquals(0xFF424242, drawn.getPixel(190, 10));
	}
}
