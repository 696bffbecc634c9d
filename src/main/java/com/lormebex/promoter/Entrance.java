/*
 * Starts PromoterActivity from the caller's context, passing the user, app, server and rule ids as
 * string extras under the keys the activity reads back in onCreate.
 */
package com.lormebex.promoter;

import android.content.Context;
import android.content.Intent;

import com.lormebex.promoter.activity.PromoterActivity;

/**
 * Entrance for promoter sdk
 */
public class Entrance {

	public static void DoPromoter(String uId,String appId,String serverId,String ruleId,Context context){
		Intent intent=new Intent(context,PromoterActivity.class);
		intent.putExtra("uId", uId);
		intent.putExtra("appId", appId);
		intent.putExtra("serverId", serverId);
		intent.putExtra("ruleId", ruleId);
		context.startActivity(intent);
	}
}
