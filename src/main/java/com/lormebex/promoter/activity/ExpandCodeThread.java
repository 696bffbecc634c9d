/*
 * Fetches the user's promotion code on a background thread and passes it to the activity's handler
 * as message 1002. MessageHandler handles that message by opening a share chooser with the code as
 * plain text. Nothing is posted if the body is missing, the body is not JSON, the code is not
 * 100000, or expandCode is empty.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.ApiClient;
import com.lormebex.promoter.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推广码
 */
final class ExpandCodeThread extends Thread {

	private PromoterActivity promoterActivity;

	ExpandCodeThread(PromoterActivity promoterActivity) {
		this.promoterActivity = promoterActivity;
	}

	@Override
	public final void run() {
		super.run();
		ApiClient ac = ApiClient.getInstance();
		HttpResponse response = ac.request("/v1/expand/become_expand.do").param("userId", promoterActivity.uid).param("appId", promoterActivity.appId)
				.param("isAndroid", 1).execute();
		if (response != null && response.getBody() != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				JSONObject json = new JSONObject(response.getBody());
				int code = json.optInt("code");
				if (100000 == code) {
					// optString returns an empty string when the key is absent, so the empty check
					// below also covers a reply without expandCode.
					String expandCode = json.optString("expandCode");
					if (expandCode != null && !"".equals(expandCode)) {
						Message msg = new Message();
						msg.what = 1002;
						msg.obj = expandCode;
						promoterActivity.handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
