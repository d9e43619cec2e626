// Stand-in for the push SDK's PushManager (the push cloud can't be had here): starting push binds
// this device at once and answers the app's receiver with the bind result, as the push service would.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = context.getPackageName() + "/" + device;
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra("appid", apiKey);
		intent.putExtra("user_id", String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
		intent.putExtra("channel_id", String.valueOf(UUID.nameUUIDFromBytes(device == null ? new byte[0] : device.getBytes()).getLeastSignificantBits() & Long.MAX_VALUE));
		intent.putExtra("request_id", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
