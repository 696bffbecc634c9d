/*
 * Checks the screen's setup: a landscape window without a title, fields filled from the intent and
 * the layout, view sizes scaled from the design to the screen, and the path taken when there is no
 * network.
 */
package com.lormebex.promoter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lormebex.promoter.util.ImageViewTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoterScreenTest {

	@Rule
	public final PromoterServerRule server = new PromoterServerRule();

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void opensLandscapeWithoutTitleAndSizedFromTheDesign() throws Exception {
		PromoterActivity activity = PromoterServerRule.promoterScreen().setup().get();
		PromoterServerRule.awaitWorkers();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("u1", activity.uid);
		assertEquals("rule1", activity.ruleId);
		assertNotNull(activity.rightTopImage);
		assertNotNull(activity.rightBottomImage);
		assertNotNull(activity.progressContainer);
		assertNotNull(activity.editText);
		assertEquals("Verify", activity.confirmButton.getText().toString());
		assertEquals(459, activity.leftImage.getWidth());
		assertEquals(486, activity.progressBar.getWidth());
		assertEquals(173, activity.confirmButton.getWidth());
		// The first request is the page info, sent just by opening the screen.
		assertEquals("/v1/expand/page_info.do", server.requests.get(0).get("path"));
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
	public void scalesTheDesignToALargerScreen() {
		// No waiting here: only layout is checked, and the page info answer, a 404 from the rule,
		// plays no part.
		PromoterActivity activity = PromoterServerRule.promoterScreen().setup().get();

		assertEquals(1.5f, activity.scaleX, 0f);
		RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) activity.leftImage.getLayoutParams();
		// 459 px at 1280 dp wide, times 1.5, is 688.5, which lands as 688.
		assertEquals(688, left.width);
		assertEquals(0, left.leftMargin);
		// The right column begins 18 px after the left image's 688 px.
		assertEquals(688 + 18, activity.findViewById(ImageViewTarget.getViewId(activity, "right_imge")).getLeft());
		assertEquals(645, activity.rightTopImage.getHeight());
		assertEquals(90, activity.confirmButton.getHeight());
	}

	@Test
	public void withoutNetworkToastsAndSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen reads as being offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		PromoterServerRule.promoterScreen().setup();
		PromoterServerRule.awaitWorkers();

		assertEquals("Network anomaly Please check your network settings", ShadowToast.getTextOfLatestToast());
		// Nothing recorded means the network check runs before any page info request.
		assertTrue(server.requests.isEmpty());
	}
}
