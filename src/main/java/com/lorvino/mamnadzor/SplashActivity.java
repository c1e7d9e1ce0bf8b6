/*
 * Shows a splash screen, checks that Google Play services can back the maps, and opens
 * MainActivity after a short delay. On success it stores availability and screen density in the
 * application object and schedules the switch. On failure it shows a dialog that cannot be
 * cancelled, offering the store page or exit, and schedules nothing. A tap skips the remaining
 * wait.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before MainActivity opens.
	 */
	private static int TIMEOUT = 500;
	
	private Handler handler;

	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Density is read here but stored only when Play services are available.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		setContentView(R.layout.activity_splash);

		boolean gpsAvail = true;
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			
			gpsAvail = false;
			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("");
			adb.setMessage("Для работы приложения необходимо установить сервисы Google Play.");
			adb.setPositiveButton("Установить",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("market://details?id=com.google.android.gms"));
							// Returning from the store under IDM_GPS_MARKET finishes this activity;
							// see onActivityResult.
							startActivityForResult(i, Service.IDM_GPS_MARKET);
						}
					});
			adb.setNegativeButton("Выйти", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Not cancelable, so Back cannot dismiss the dialog and leave the splash with nothing
			// scheduled.
			adb.setCancelable(false);
			adb.show();
		}
		
		if (gpsAvail) {
			((Momwatcher)getApplication()).setGpsAvail(true);
			((Momwatcher)getApplication()).setDensity(dm.density);
		}
		
		handler = new Handler();

		runnable = new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(i);

				finish();
			}
		};
		
		if (gpsAvail) {
			handler.postDelayed(runnable, TIMEOUT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Service.IDM_GPS_MARKET) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Removing the pending post first keeps MainActivity from starting twice when the tap comes
	 * before the timeout.
	 */
	public void onClick(View v) {
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}
}
