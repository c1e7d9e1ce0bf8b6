/*
 * Runs a background cycle that waits for GPS, parses categories, installs a default category
 * bitmap, then waits for a known screen density to prepare category icons. Afterwards it pauses
 * itself and sleeps until restart() clears the flag, then repeats the whole cycle.
 */
package com.lorvino.mamnadzor;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;

/**
 * Prepares the categories list and category icons in the background
 */
public class Loader extends Thread {
	
	Momwatcher app;
	/**
	 * Volatile so that a restart() call from another thread is seen by the sleep loop in run().
	 */
	volatile boolean isPaused;

	public Loader(Momwatcher mw)
	{
		app = mw;
		isPaused = false;
	}
	
	public void pause()
	{
		isPaused = true;
	}
	
	public void restart()
	{
		isPaused = false;
	}
	
	@Override
	public void run() 
	{           
		while (true) {
			Log.i("Application hash code", String.format("%d", app.hashCode()));
			long t1 = System.currentTimeMillis();
			// Spins without sleeping until the app reports GPS as available; categories are parsed
			// only after that.
			while (app.isGpsAvail() == false) {
				Thread.yield();
			}
	        Service.setContext(app.getApplicationContext());
	        Service.parseCategories(app.getApplicationContext());
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // force high density
			options.inDensity = 585;
           	TypedValue value = new TypedValue();
           	Categories.Icon.setDefaultCategoryBitmap(
           		BitmapFactory.decodeResourceStream(app.getResources(), value, 
           			app.getResources().openRawResource(R.drawable.waiting2), 
           			new Rect(0, 0, 200, 200), options));
            
	        while (true) {
	        	float density = app.getDensity();
	        	// density is NaN until it becomes known
	        	if (density == density) {
	                Log.i("Density waiting: ", Long.toString(System.currentTimeMillis()-t1));
	                Categories.prepareIcons(app.getApplicationContext(), density);
	                // Pausing before the break makes the 500 ms sleep loop below hold the thread
	                // until restart() is called.
	                this.pause();
	        		break;
	        	}
		        Thread.yield();
	        }
	        while (isPaused) {
	        	try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
		}
	}
}
