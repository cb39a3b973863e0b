/*
 * Stand-in for Google's GCM client library (not served by any registry): register() answers as
 * Google's service would, with a REGISTRATION intent carrying a fresh unique id to the app's
 * <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * senderIds are ignored here, unlike Google's library, which sends them with its registration
 * request.
 */
public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}
}
