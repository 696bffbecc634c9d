/*
 * Runs the promoter flow the way a host game would and prints the result. It builds a plain
 * Activity, calls Entrance.DoPromoter with ids from system properties, then builds whatever
 * activity that call started, from its intent. It waits twice for the SDK's threads and the main
 * looper, and finally reads the screen's buttons, progress, level markers and images by view name.
 */
package com.example.promoterdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormebex.promoter.Entrance;
import com.lormebex.promoter.util.ImageViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host app's part: a game opens the promoter screen for its player, against the server in
 * promoter.server, and prints what the screen then shows.
 *
 * mvn test -Dtest=PromoterDemo [-DuId=player1 -DappId=demo-app -DserverId=1 -DruleId=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PromoterDemo {

	@Test
	public void openPromoterScreen() throws Exception {
		// Routes Android log output to the console so it appears alongside the printout.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		Entrance.DoPromoter(System.getProperty("uId", "player1"), System.getProperty("appId", "demo-app"),
				System.getProperty("serverId", "1"), System.getProperty("ruleId", "1"), game);

		Intent sent = shadowOf(game).getNextStartedActivity();
		// The class is looked up from the started intent's component, and the same intent is
		// handed over so the screen sees the extras DoPromoter set.
		Activity screen = Robolectric.buildActivity(Class.forName(sent.getComponent().getClassName())
				.asSubclass(Activity.class), sent).setup().get();
		// first the page info, then the image downloads that it starts
		for (int round = 0; round < 2; round++) {
			// Only threads whose own class lies in the SDK's package are joined, at most 10
			// seconds each; a thread started after this scan is waited for only in the next round.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().startsWith("com.lormebex.promoter.")) {
					thread.join(10000);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("== promoter screen of " + sent.getStringExtra("uId") + " in app "
				+ sent.getStringExtra("appId") + ", server " + System.getProperty("promoter.server", "http://localhost:8080"));
		for (String name : new String[] { "reward", "confirm", "promoter_linked" }) {
			Button button = (Button) screen.findViewById(ImageViewTarget.getViewId(screen, name));
			System.out.println(name + " button: \"" + button.getText() + "\", "
					+ (button.isClickable() ? "can be clicked" : "greyed out"));
		}
		// The value comes by reflection from the view's field prgress.
		Object progress = ReflectionHelpers.getField(screen.findViewById(ImageViewTarget.getViewId(screen, "prgress_bar")), "prgress");
		int markers = ((LinearLayout) screen.findViewById(ImageViewTarget.getViewId(screen, "progress_instructions"))).getChildCount();
		System.out.println("progress: " + progress + ", reward level markers: " + markers);
		for (String name : new String[] { "left_imge", "right_top_imge", "right_down_imge" }) {
			ImageView image = (ImageView) screen.findViewById(ImageViewTarget.getViewId(screen, name));
			System.out.println(name + ": " + (image.getDrawable() != null ? "image arrived" : "no image"));
		}
	}
}
