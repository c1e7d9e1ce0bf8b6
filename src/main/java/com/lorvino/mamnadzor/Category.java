/*
 * Describes one category read from the configuration: its name, numeric index, icon, title, and a
 * chosen flag. The flag persists in the private "Categories" preferences, under the index's
 * decimal string. Marker lookups are delegated to the icon, whose descriptors prepareIcons must
 * already have built.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class Category {
	private String mName;
	private int mIndex;
	private Categories.Icon mIcon;
	private String mTitle;
	private boolean mChoosed;
	
	public Category() {
	}
	
	public void setName( String value ) {
		mName = value;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setIndex( int value ) {
		mIndex = value;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	/**
	 * The icon must already be registered, or mIcon is null; it is then marked used.
	 */
	public void setIconByName( String iconName ) {
		mIcon = Categories.getIcon( iconName );
		mIcon.setUsed( true );
	}

	public Categories.Icon getIcon() {
		return mIcon;
	}
	
	public void setTitle( String title ) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public boolean getChoosed() {
		return mChoosed;
	}
	
	public void setChoosed( boolean value ) {
		mChoosed = value;
	}
	
	/**
	 * Index 7 gives key "7"; categories sharing an index share one stored flag.
	 */
	private String getPrefName() {
        return Integer.toString( mIndex );
	}
	
	public void loadChoosed( Context context ) {
		SharedPreferences sp = context.getSharedPreferences( "Categories", Context.MODE_PRIVATE );
        // A key that is absent reads as not chosen.
        mChoosed = sp.getBoolean( getPrefName(), false );  
	}

	public void saveChoosed( Context context ) {
        SharedPreferences sp = context.getSharedPreferences( "Categories", Context.MODE_PRIVATE );
        
        SharedPreferences.Editor spe = sp.edit();
        
        spe.putBoolean( getPrefName(), mChoosed );
        // commit writes synchronously before returning.
        spe.commit();
	}
	
	@Override
	public String toString() {
		return "(Category (name " + mName + ") (index " + Integer.toString( mIndex ) +") "+ mIcon.toString() + " (title " + mTitle + "))";
	}	
	
	/**
	 * Zoom 14 gives scale 1, the second-largest marker.
	 */
	public BitmapDescriptor getMarkerForZoom(float zoom) {
		int sz = Categories.convertZoomToScale( zoom );
		return getIcon().getMarkerBitmapDescriptor(sz);
	}
	
	public BitmapDescriptor getBitmapDescriptorBySize( int sizePixels) { 
		return getIcon().getMarkerBitmapDescriptorBySize( sizePixels );
	}
	
	public BitmapDescriptor getMarkerForDistance(double metersPixel) {
		// Half the argument is used as a pixel size, so 50 selects the largest marker whose
		// half-diagonal is at most 25.
		return getIcon().getMarkerBitmapDescriptorBySize( (int) (metersPixel / 2) );
	}
}
