/*
 * Drives PromoterActivity against the local server of PromoterServerRule. Each test sets JSON
 * answers per path, opens the screen (which asks page_info.do at once), acts on a view, and then
 * checks both the form the server recorded and the screen's state. Opening and every click wait
 * for the SDK's worker threads and idle the main looper, so the answers have reached the views
 * before the asserts run. Answers with code 100000 are taken as success and 100001 as refusal.
 */
package com.lormebex.promoter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lormebex.promoter.util.ImageViewTarget;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PromoterJobsTest {

	private static final String OK = "{\"code\":100000}";
	private static final String REFUSED = "{\"code\":100001}";

	@Rule
	public final PromoterServerRule server = new PromoterServerRule();

	/**
	 * The page_info.do answer is set before the activity is built, since setup alone already sends
	 * that request.
	 */
	private PromoterActivity open(String pageInfo) throws InterruptedException {
		server.answers.put("page_info.do", pageInfo);
		PromoterActivity activity = PromoterServerRule.promoterScreen().setup().get();
		PromoterServerRule.awaitWorkers();
		return activity;
	}

	private static void click(View view) throws InterruptedException {
		view.performClick();
		PromoterServerRule.awaitWorkers();
	}

	private static float progress(PromoterActivity activity) {
		// ProgressBar keeps its value in the field prgress, read here by reflection.
		return ReflectionHelpers.getField(activity.progressBar, "prgress");
	}

	/**
	 * Consumes the next started activity, so each share can be asserted only once.
	 */
	private static void assertShared(PromoterActivity activity, String text) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageInfoShowsRewardClaimProgressAndOneMarkerPerReachableLevel() throws Exception {
		PromoterActivity activity = open("{\"code\":100000,\"expandCount\":3,\"maxExpandCount\":10,"
				+ "\"isHadReward\":0,\"isToExpand\":1,\"isToExpandReward\":0,\"rewardLevel\":["
				+ "{\"count\":0,\"level\":0},{\"count\":3,\"level\":1},{\"count\":6,\"level\":2},{\"count\":10,\"level\":3}]}");

		Map<String, String> sent = server.last("page_info.do");
		assertEquals("u1", sent.get("userId"));
		assertEquals("app1", sent.get("appId"));
		assertEquals("1", sent.get("isAndroid"));
		assertTrue(activity.rewardButton.isClickable());
		assertEquals("Claim", activity.confirmButton.getText().toString());
		// isToExpand 1 with isToExpandReward 0 sets mode 1, the Claim label.
		assertEquals(1, activity.mode);
		// Progress is expandCount over maxExpandCount: 3 / 10 = 0.3.
		assertEquals(0.3f, progress(activity), 1e-6f);
		// Four levels in rewardLevel, with counts 0, 3, 6 and 10, give three markers.
		assertEquals(3, activity.progressContainer.getChildCount());
	}

	@Test
	public void pageInfoGreysWhatWasClaimedAndEmptiesProgressWithoutAMaximum() throws Exception {
		PromoterActivity activity = open("{\"code\":100000,\"expandCount\":3,\"maxExpandCount\":0,"
				+ "\"isHadReward\":1,\"isToExpand\":1,\"isToExpandReward\":1,\"rewardLevel\":[{\"count\":3,\"level\":1}]}");

		// isHadReward 1 greys the reward button and isToExpandReward 1 the confirm button,
		// together with mode 2.
		assertFalse(activity.rewardButton.isClickable());
		assertFalse(activity.confirmButton.isClickable());
		assertEquals(2, activity.mode);
		// maxExpandCount 0 sets the bar to 0 and adds no markers, even though expandCount is 3.
		assertEquals(0f, progress(activity), 0f);
		assertEquals(0, activity.progressContainer.getChildCount());
	}

	@Test
	public void pageInfoThatFailsOrIsNotJsonChangesNothing() throws Exception {
		// Both a refusal that still carries flags and a body that is not JSON must leave the
		// starting state, whose bar already reads 0.3 before any page info applies.
		for (String answer : new String[] { "{\"code\":100001,\"isHadReward\":1,\"isToExpand\":1}", "<html>busy</html>" }) {
			PromoterActivity activity = open(answer);

			assertTrue(activity.rewardButton.isClickable());
			assertEquals("Verify", activity.confirmButton.getText().toString());
			assertEquals(0, activity.mode);
			assertEquals(0.3f, progress(activity), 0f);
		}
	}

	@Test
	public void linkButtonSharesTheReturnedPromoterCode() throws Exception {
		server.answers.put("become_expand.do", "{\"code\":100000,\"expandCode\":\"AB12CD\"}");
		// A refused page info keeps the screen as opened, so only the link click's answer changes
		// anything.
		PromoterActivity activity = open(REFUSED);

		click(activity.findViewById(ImageViewTarget.getViewId(activity, "promoter_linked")));

		Map<String, String> sent = server.last("become_expand.do");
		assertEquals("u1", sent.get("userId"));
		assertEquals("app1", sent.get("appId"));
		assertEquals("1", sent.get("isAndroid"));
		assertShared(activity, "AB12CD");
	}

	@Test
	public void rewardButtonClaimsTheGiftAndTurnsGrey() throws Exception {
		server.answers.put("expand_reward.do", OK);
		PromoterActivity activity = open("{\"code\":100000,\"maxExpandCount\":10,\"expandCount\":3,\"isHadReward\":0}");

		click(activity.rewardButton);

		Map<String, String> sent = server.last("expand_reward.do");
		assertEquals("u1", sent.get("userId"));
		assertEquals("app1", sent.get("appId"));
		assertEquals("1", sent.get("isAndroid"));
		assertEquals("server1", sent.get("serverId"));
		// The rule id goes out under the form name roleId, while the intent extra is ruleId.
		assertEquals("rule1", sent.get("roleId"));
		assertFalse(activity.rewardButton.isClickable());
	}

	@Test
	public void confirmSendsTheTypedCodeAndAnAcceptedOneTurnsToClaim() throws Exception {
		// Set before opening, so the confirm request can carry it as deviceId.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		server.answers.put("expand_user.do", OK);
		PromoterActivity activity = open(REFUSED);
		activity.editText.setText("AB12CD");

		click(activity.confirmButton);

		Map<String, String> sent = server.last("expand_user.do");
		assertEquals("AB12CD", sent.get("expandCode"));
		assertEquals("device-7", sent.get("deviceId"));
		assertEquals("u1", sent.get("userId"));
		assertEquals("Claim", activity.confirmButton.getText().toString());
		assertEquals(1, activity.mode);
	}

	@Test
	public void confirmWithAWrongOrEmptyCodeToastsAndStaysInVerify() throws Exception {
		server.answers.put("expand_user.do", REFUSED);
		PromoterActivity activity = open(REFUSED);
		for (String code : new String[] { "WRONG", "" }) {
			activity.editText.setText(code);
			// Reset so the toast checked below is this click's, not one left from the previous
			// code.
			ShadowToast.reset();

			click(activity.confirmButton);

			// An empty code is still sent, and its refusal ends in the same toast as a wrong one.
			assertEquals(code, server.last("expand_user.do").get("expandCode"));
			assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
			assertEquals(0, activity.mode);
		}
	}

	@Test
	public void confirmInClaimModeClaimsOnceAndGreys() throws Exception {
		server.answers.put("to_expand_reward.do", OK);
		// In claim mode the confirm click goes to to_expand_reward.do instead of expand_user.do.
		PromoterActivity activity = open("{\"code\":100000,\"isToExpand\":1,\"isToExpandReward\":0}");

		click(activity.confirmButton);

		assertEquals("rule1", server.last("to_expand_reward.do").get("roleId"));
		assertFalse(activity.confirmButton.isClickable());
		assertEquals(2, activity.mode);
		// An equal request count after a second click shows that mode 2 sends nothing.
		int sentBefore = server.requests.size();
		click(activity.confirmButton);
		assertEquals(sentBefore, server.requests.size());
	}

	@Test
	public void closeImageFinishesTheActivity() throws Exception {
		PromoterActivity activity = open(REFUSED);

		click(activity.findViewById(ImageViewTarget.getViewId(activity, "close_image")));

		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOpensTheChooserWithTheText() throws Exception {
		PromoterActivity activity = open(REFUSED);
		// Nothing has been started yet, so the intent checked below can only come from share.
		assertNull(shadowOf(activity).peekNextStartedActivity());

		activity.share("my code AB12CD");

		assertShared(activity, "my code AB12CD");
	}
}
