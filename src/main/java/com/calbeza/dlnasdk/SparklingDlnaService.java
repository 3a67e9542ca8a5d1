/*
 * Android service that DLNAController binds to. It keeps the AndroidUpnpServiceImpl behaviour,
 * adds log lines on creation and binding, and returns the parent's binder, which DLNAController
 * casts to AndroidUpnpService.
 */
package com.calbeza.dlnasdk;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class SparklingDlnaService extends AndroidUpnpServiceImpl {

	private BrowseRegistryListener listener = new BrowseRegistryListener();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("SparklingDlnaService", "SparklingDlnaService oncreate.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("SparklingDlnaService", "SparklingDlnaService onBind.");
		return super.onBind(intent);

	}
}
