/*
 * Wraps a remote image that prepare fetches into a local file and decodes into a Bitmap; a
 * map-marker descriptor is derived from that bitmap on request.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;

public class RemoteBitmap extends RemoteResource {
	
	public RemoteBitmap(Context context, String url, String name, boolean used, boolean shared) {
		super(context, url, name, used, shared);
		
	}

	public void prepare(Context context) {
		cache();
		
		if (mBitmap == null) {

			File file = new File(mLocal);
			
			// download is repeated until the local file at mLocal exists.
			while (!file.exists()) {
				download();
			}
			
			
			mBitmap = BitmapFactory.decodeFile(mLocal);
			Log.i("Reading", mLocal);
			if (mBitmap == null) {
			}
		}
	}
	
	
	
	Bitmap mBitmap = null;
	BitmapDescriptor mBitmapDescriptor = null;
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public BitmapDescriptor getBitmapDescriptor() {
		// Built once from mBitmap, so prepare must have loaded the bitmap before the first call.
		if (mBitmapDescriptor == null) {
			mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mBitmap);
		}
		return mBitmapDescriptor;
	}
	

	
}
