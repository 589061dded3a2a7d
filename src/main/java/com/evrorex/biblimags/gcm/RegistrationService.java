/*
 * Starts BannerLoadTask2, with the flag true, each time an intent reaches this IntentService; the
 * intent's contents are ignored.
 */
package com.evrorex.biblimags.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.evrorex.biblimags.task.BannerLoadTask2;

public class RegistrationService extends IntentService {

	public RegistrationService() {
		super(RegistrationService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new BannerLoadTask2(this, true).execute();
	}
}
