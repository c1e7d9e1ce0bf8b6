/*
 * Static helpers for network checks, a no-connection dialog, category parsing from an XML resource
 * and an app-wide preference flag. assertInternetAvailable builds the dialog only when neither
 * Wi-Fi nor mobile is connected. It then starts an InternetPoller that keeps the dialog on screen
 * until a connection appears or the activity finishes. setContext must be called before
 * setBaseActual or getBaseActual; otherwise checkContext throws.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.AndroidRuntimeException;

import org.xmlpull.v1.XmlPullParser;

public class Service
{
	/**
	 * These are bit flags combined by isInternetAvailable; with both networks connected the result
	 * is 3.
	 */
	public static final int WIFI = 1;
	public static final int MOBILE = 2;
	/**
	 * Set by setContext and read only by the preference methods through checkContext.
	 */
	private static Context mContext = null;
	
	// Option menu identifiers
	public static final int IDM_ADD_TODO = 1;
	public static final int IDM_THANKS = 2;
	public static final int IDM_SHARE = 3;
	public static final int IDM_VK_WEB = 4;
	public static final int IDM_TWITTER_WEB = 5;
	public static final int IDM_TWITTER_NATIVE = 6;
	public static final int IDM_GPLUS = 7;
	public static final int IDM_GPS_MARKET = 15;
	
	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	public static void parseCategories(Context context)
	{
		XmlPullParser xpp = context.getResources().getXml(R.xml.cats);
		Categories.parseCategories(xpp);
	}

	/**
	 * Example: with Wi-Fi down and mobile up this returns 2; 0 means no connection, which is what
	 * callers test for.
	 */
	public static int isInternetAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni;
		int ret = 0;
		
		// getNetworkInfo gives null on a device without that network type, and this counts as not
		// connected.
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(ni != null && ni.isConnected())
			ret |= Service.WIFI;
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(ni != null && ni.isConnected())
			ret |= Service.MOBILE;
		
		return ret;
	}
	
	public static class InternetPoller extends AsyncTask<Void, Void, Void>
	{
		private Activity mActivity;
		private AlertDialog mDialog;
		/**
		 * Posted to the UI thread so the dialog is shown there; it is skipped once the activity is
		 * finishing, so no dialog opens on a closing window.
		 */
		private Runnable mShow = new Runnable()
		{
			@Override
			public void run()
			{
				if (!mActivity.isFinishing())
					mDialog.show();
			}
		};
		
		public InternetPoller(Activity activity, AlertDialog dialog)
		{
			mActivity = activity;
			mDialog = dialog;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// Checks every 100 ms and dismisses the dialog at the first connection of either kind.
			// A settings button closes the dialog, so it is shown again; Exit ends the wait.
			while(isInternetAvailable(mActivity.getApplicationContext()) == 0 && !mActivity.isFinishing())
			{
				if (!mDialog.isShowing())
					mActivity.runOnUiThread(mShow);
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			
			mDialog.dismiss();
			return null;
		}
		
	}
	
	public static void assertInternetAvailable(final Activity activity)
	{
		int bm = isInternetAvailable(activity.getApplicationContext());
		if( bm == 0 )
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
			// Not cancelable, so Back cannot close it; only the three buttons do, and the poller
			// reopens it after either settings button.
			dlg.setCancelable(false);
			dlg.setMessage("Приложению для работы требуется подключение к Интернету.");
			dlg.setTitle("Нет подключения к интернету.");
			dlg.setPositiveButton("Мобильный интернет", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					activity.startActivity(intent);
				}
			});
			dlg.setNeutralButton("WiFi", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					activity.startActivity(intent);
				}
			});
			
			dlg.setNegativeButton("Выйти", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.finish();
				}
			});
			// show() returns the dialog so the poller can reopen and dismiss it.
			AlertDialog d = dlg.show();
			InternetPoller ip = new InternetPoller(activity, d);
			ip.execute();
		}
	}
	
	/**
	 * Throws AndroidRuntimeException when setContext has not been called yet.
	 */
	private static void checkContext()
	{
		if(mContext == null) throw new AndroidRuntimeException("Service: Context is unknown.");
	}
	
	public static void setBaseActual(boolean value)
	{
		checkContext();
		// Both methods use the private "AppWide" preferences file and its "ActualDB" key, which
		// reads false until it is first set.
		SharedPreferences sp = mContext.getSharedPreferences("AppWide", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("ActualDB", value);
		// commit writes to storage before returning, so a following getBaseActual sees the new
		// value.
		e.commit();
	}
	
	public static boolean getBaseActual()
	{
		checkContext();
		SharedPreferences sp = mContext.getSharedPreferences("AppWide", Context.MODE_PRIVATE);
		return sp.getBoolean("ActualDB", false);
	}
}
