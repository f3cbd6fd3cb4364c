/*
 * Shows a splash layout chosen by screen resolution, records the device size string from resources
 * for later screens, and after 1.5 seconds opens HomeActivity. A background thread sleeps and then
 * sends a message to a handler, which starts HomeActivity and finishes the splash screen.
 * onDestroy interrupts that thread and drops any queued message. Facebook SDK initialisation and
 * app-event activation run only on API 15 and above.
 */
package com.lornetro.surahalmulk;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.common.storage.PreferenceStore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

public class SplashActivity extends AppCompatActivity implements Runnable {

	private Handler splashHandler;
	private Thread splashThread;

	public SplashActivity() {
		super();
		// Created in the constructor, so the handler binds to the constructing thread's looper and
		// handleMessage runs on the UI thread; any message triggers navigation.
		splashHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent mainIntent = new Intent(SplashActivity.this,HomeActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		};
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height,width;
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		// Matches 720x1280, 540x960, or any width of 1080 or more with height up to 1920. For
		// example, 1080x1920 matches, while 1440x2560 fails the height limit.
		if((width == 720 && height==1280)
				|| (width>=1080 && height<=1920)
				|| (width==540 && height==960))
		{
			((GlobalClass)getApplication()).useS3Layout = true;
			setContentView(R.layout.activity_splash_s3);
		}
		else
		{
			((GlobalClass)getApplication()).useS3Layout = false;
			setContentView(R.layout.activity_splash);
		}
		Resources res = getResources();
		// Stored through PreferenceStore so that SettingsActivity can choose its size tables from
		// getDeviceSize.
		String deviceType = res.getString(R.string.device);
		splashThread = new Thread(this);
		splashThread.start();
		PreferenceStore p = new PreferenceStore(this);
		p.setDeviceSize(deviceType);
	}

	/**
	 * A screen destroyed before its delay ends, as on rotation, stops its timer, so only the
	 * current one opens HomeActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashThread.interrupt();
		splashHandler.removeMessages(0);
	}

	@Override
	public void onBackPressed() {
	}

	public void onClick(View paramView) {
	}

	public void run() {
		// Runs on splashThread. An interrupt during the sleep throws InterruptedException, which
		// is caught, so no message is sent.
		try {
			Thread.sleep(1500L);
			splashHandler.sendEmptyMessage(0);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			AppEventsLogger.deactivateApp(this);
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			AppEventsLogger.activateApp(this);
		}
	}
}
