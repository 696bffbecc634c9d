/*
 * Loads the promotion page state on a background thread and turns the JSON reply into a
 * PromoterData. That object is posted as message 1000, and MessageHandler uses it to draw the
 * images, button states, progress bar and reward markers. Message 1005 is posted whenever a body
 * arrives. A missing body, a code other than 100000 or a parse failure posts 1006 instead of 1000.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.model.CodeInfo;
import com.lormebex.promoter.model.PromoterData;
import com.lormebex.promoter.model.StatsInfo;
import com.lormebex.promoter.net.ApiClient;
import com.lormebex.promoter.net.HttpResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动页面信息
 */
final class UserInfoThread extends Thread {

	private PromoterActivity promoterActivity;

	UserInfoThread(PromoterActivity promoterActivity) {
		this.promoterActivity = promoterActivity;
	}

	@Override
	public final void run() {
		super.run();
		ApiClient ac = ApiClient.getInstance();
		HttpResponse response = ac.request("/v1/expand/page_info.do").param("userId", promoterActivity.uid).param("appId", promoterActivity.appId)
				.param("isAndroid", 1).execute();
		if (response != null && response.getBody() != null) {
			Log.d(getName(), "response:" + response.getBody());
			Message msg2 = new Message();
			msg2.what = 1005;
			promoterActivity.handler.sendMessage(msg2);
			try {
				JSONObject json = new JSONObject(response.getBody());
				int code = json.optInt("code");
				if (100000 == code) {
					Message msg1 = new Message();
					msg1.what = 1005;
					promoterActivity.handler.sendMessage(msg1);

					PromoterData pd = new PromoterData();
					String downloadUrl = json.optString("downloadUrl");
					// optInt gives 0 for missing keys. maxExpandCount 0 sets the progress bar to 0
					// and skips all markers.
					pd.expandCount = json.optInt("expandCount");
					pd.maxExpandCount = json.optInt("maxExpandCount");
					int isExpand = json.optInt("isExpand");// 表示自己是否已经派发过扩展的兑换码
					pd.isHadReward = json.optInt("isHadReward");// 表示自己是否已经领了扩展的礼包，0表示没有
					// MessageHandler reads isToExpand as confirmCodeStatus.
					pd.confirmCodeStatus = json.optInt("isToExpand");// 自己是否已接收兑换码，1表示接收成功
					pd.isToExpandReward = json.optInt("isToExpandReward");// 自己是否已领取礼包，1表示领取成功
					pd.pageDown = json.optString("pageDown");
					pd.pageLeft = json.optString("pageLeft");
					pd.pageTop = json.optString("pageTop");
					// rewardLevel may come as a JSON array or as a string holding one, and
					// toString followed by re-parsing handles both. An empty string skips the
					// loop, and pd.rewards is not assigned here. A JSON null reaches JSONArray as
					// the text null and throws, which ends in message 1006.
					Object rewardLevel = json.opt("rewardLevel");
					if (rewardLevel != null && !"".equals(rewardLevel)) {
						pd.rewards = new ArrayList<StatsInfo>();
						JSONArray jsonArray = new JSONArray(rewardLevel.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							// getJSONObject throws when an element is not an object, which
							// abandons the whole reply and posts 1006.
							JSONObject json2 = jsonArray.getJSONObject(i);
							StatsInfo st = new StatsInfo();
							int level = json2.optInt("level");
							// Only count is kept for each level, and MessageHandler converts it
							// into a marker offset on the progress track.
							st.count = json2.optInt("count");
							pd.rewards.add(st);
						}
					}
					Object getReward = json.opt("getReward");
					if (getReward != null && !"".equals(getReward)) {
						pd.records = new ArrayList<CodeInfo>();
						JSONArray jsonArray = new JSONArray(getReward.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json2 = jsonArray.getJSONObject(i);
							CodeInfo info = new CodeInfo();
							int level = json2.optInt("level");
							pd.records.add(info);
						}
					}
					// 1000 is sent after the 1005 messages, and the handler's queue delivers them
					// in send order.
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = pd;
					promoterActivity.handler.sendMessage(msg);
				} else {
					Message msg1 = new Message();
					msg1.what = 1006;
					promoterActivity.handler.sendMessage(msg1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg1 = new Message();
				msg1.what = 1006;
				promoterActivity.handler.sendMessage(msg1);
			}
		} else {
			Message msg1 = new Message();
			msg1.what = 1006;
			promoterActivity.handler.sendMessage(msg1);
		}
	}
}
