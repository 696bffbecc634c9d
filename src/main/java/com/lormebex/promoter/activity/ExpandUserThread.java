/*
 * Submits the code typed into the activity's edit text, together with the SDK device id, to redeem
 * a promotion code. Whenever the body parses as JSON, the outcome is stored in the activity's mode
 * field and message 1001 follows. The handler for 1001 relabels the confirm button as Claim when
 * mode is MODE_CODE, and otherwise shows an Invalid request toast.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.ApiClient;
import com.lormebex.promoter.net.HttpResponse;
import com.lormebex.promoter.util.DeviceInfoImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取推广码奖励
 */
final class ExpandUserThread extends Thread {

	private PromoterActivity promoterActivity;

	ExpandUserThread(PromoterActivity promoterActivity) {
		this.promoterActivity = promoterActivity;
	}

	@Override
	public final void run() {
		super.run();

		ApiClient ac = ApiClient.getInstance();
		String deviceId = DeviceInfoImageUtil.getSdkId(promoterActivity);
		String expandCode = promoterActivity.editText.getText().toString();
		Log.d("PromoterActivity", "expandCode=" + expandCode);
		HttpResponse response = ac.request("/v1/expand/expand_user.do").param("userId", promoterActivity.uid).param("appId", promoterActivity.appId)
				.param("isAndroid", 1).param("deviceId", deviceId).param("expandCode", expandCode).execute();
		if (response != null && response.getBody() != null) {
			Log.d(getName(), "response:" + response.getBody());
			try {
				JSONObject json = new JSONObject(response.getBody());
				int code = json.optInt("code");
				Message msg = new Message();
				msg.what = 1001;
				if (100000 == code) {
					// mode is written before sendMessage so that case 1001 sees the new value when
					// it runs.
					promoterActivity.mode = PromoterActivity.MODE_CODE;
				} else {
					promoterActivity.mode = PromoterActivity.MODE_PROMOTER;
				}
				promoterActivity.handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
