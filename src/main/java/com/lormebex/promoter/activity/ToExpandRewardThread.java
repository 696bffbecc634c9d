/*
 * Claims the player's reward on a background thread, sending the user, app, server and role ids.
 * On result code 100000 it posts message 1004, which MessageHandler turns into a grey, unclickable
 * confirm button and mode 2.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.ApiClient;
import com.lormebex.promoter.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家领取奖励
 */
final class ToExpandRewardThread extends Thread {

	private PromoterActivity promoterActivity;

	ToExpandRewardThread(PromoterActivity promoterActivity) {
		this.promoterActivity = promoterActivity;
	}

	@Override
	public final void run() {
		super.run();
		ApiClient ac = ApiClient.getInstance();
		HttpResponse response = ac.request("/v1/expand/to_expand_reward.do").param("userId", promoterActivity.uid)
				.param("appId", promoterActivity.appId).param("isAndroid", 1).param("serverId", promoterActivity.serverId)
				.param("roleId", promoterActivity.ruleId).execute();
		if (response != null && response.getBody() != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				JSONObject json = new JSONObject(response.getBody());
				int code = json.optInt("code");
				// Any other code, a null body or a JSON parse failure posts nothing, so the
				// confirm button stays clickable.
				if (100000 == code) {
					Message msg1 = new Message();
					msg1.what = 1004;
					promoterActivity.handler.sendMessage(msg1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
