/*
 * Application object that starts the Loader and the NetWorkManager's two worker threads when the
 * process starts. It also holds shared state: screen density (NaN until set), GPS availability and
 * an OrgManager.
 */
package com.lorvino.mamnadzor;

import android.app.Application;

import com.lorvino.mamnadzor.utils.OrgManager;

public class Momwatcher extends Application {

	private volatile float density = Float.NaN;
	private volatile boolean gpsAvail = false;
	private Loader loader = null;
	/**
	 * Static, so getNetWorkManager returns null until onCreate has run.
	 */
	private static NetWorkManager networker = null;
	private OrgManager orgManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		loader = new Loader(this);
		loader.start();
		networker = new NetWorkManager();
		networker.start();
		orgManager = new OrgManager(this);
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float newDensity) {
		density = newDensity;
	}

	public void setGpsAvail(boolean value) {
		gpsAvail = value;
	}
	
	public boolean isGpsAvail() {
		return gpsAvail;
	}
	
	public static NetWorkManager getNetWorkManager() {
		return networker;
	}
	
	public OrgManager getOrgManager() {
		return orgManager;
	}

	
}
