/*
 * Checks that Entrance.DoPromoter starts PromoterActivity from the given activity and passes its
 * four arguments, in order, as the string extras uId, appId, serverId and ruleId.
 */
package com.lormebex.promoter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lormebex.promoter.activity.PromoterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntranceTest {

	@Test
	public void doPromoterStartsPromoterActivityWithTheFourExtras() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		Entrance.DoPromoter("u1", "app1", "server1", "rule1", game);

		// Robolectric records started activities instead of launching them, so the intent can be
		// read back and inspected here.
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals(PromoterActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("u1", sent.getStringExtra("uId"));
		assertEquals("app1", sent.getStringExtra("appId"));
		assertEquals("server1", sent.getStringExtra("serverId"));
		assertEquals("rule1", sent.getStringExtra("ruleId"));
	}
}
