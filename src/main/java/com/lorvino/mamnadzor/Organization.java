/*
 * Holds one organization's id, name, address, coordinates, category index and selection flag.
 * These are filled from one of three semicolon-separated line layouts or from a database cursor,
 * and written back out as ContentValues. Category and map position are derived on first request
 * and then cached. toString emits the six-field id;name;address;lat;lon;catId layout that
 * loadFromCsv reads.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

@Deprecated
public class Organization {
	
	public String name;
	public String address;
	public double lat;
	public double lon;
	public int id;
	public boolean isSelected;
	
	public Organization() {
	}
	
	public Organization(Cursor c) {
		fromCursor(c);
	}
	
	int catId;
	Category category = null;
	LatLng position = null;

	public boolean loadFromCsv(String line) {
		// String.split drops trailing empty strings, so a line whose last field is empty yields
		// fewer parts and is rejected. A malformed number throws NumberFormatException rather than
		// returning false.
		String [] mas = line.split(";");
    	
    	
    	if (mas.length == 6) {
    		id = Integer.parseInt(mas[0]);
        	name = mas[1];
        	address = mas[2];
        	lat = Double.parseDouble(mas[3]);
        	lon = Double.parseDouble(mas[4]);  
        	catId = Integer.parseInt(mas[5]);
        	
        	isSelected = true;
        	
        	return true;
    	}
    	
    	return false;
    }
	
	public boolean loadFromFullCsv(String line) {
		String [] mas = line.split(";");
    	
    	
    	if (mas.length == 4) {
    		id = Integer.parseInt(mas[0]);
        	lat = Double.parseDouble(mas[1]);
        	lon = Double.parseDouble(mas[2]);  
        	catId = Integer.parseInt(mas[3]);
        	
        	return true;
    	}
    	
    	return false;
    }
	
	public boolean loadFromInfoCsv(String line) {
		String [] mas = line.split(";");
    	
    	
    	if (mas.length == 3) {
    		id = Integer.parseInt(mas[0]);
        	name = mas[1];
        	address = mas[2]; 
        	
        	return true;
    		
    	}
    	
    	return false;
	}
	
	public void fillContentValues(ContentValues cv) {
		// clear lets one ContentValues be reused across rows. The lowercase search columns are
		// written only for non-null text, so a null name leaves LOWERORGNAME unset.
		cv.clear();
		cv.put("_id", id);
		cv.put("ORGNAME", name);
		cv.put("ADDRESS", address);
		cv.put("LAT", lat);
		cv.put("LON", lon);
		cv.put("CAT", catId);
		cv.put("SEL", isSelected);
		
		if (address != null) {
			cv.put("LOWERADDRESS", address.toLowerCase());
		}
		if (name != null) {
			cv.put("LOWERORGNAME", name.toLowerCase());
		}
	}
	
	// cursor must be positioned and have all columns
	public void fromCursor(Cursor c) {
		name = c.getString(c.getColumnIndex("ORGNAME"));
		address = c.getString(c.getColumnIndex("ADDRESS"));
		lat = c.getDouble(c.getColumnIndex("LAT"));
		lon = c.getDouble(c.getColumnIndex("LON"));
		catId = c.getInt(c.getColumnIndex("CAT"));
		id = c.getInt(c.getColumnIndex("_id"));
		// SEL is read back as an integer, and only the value 1 counts as selected.
		isSelected = c.getInt(c.getColumnIndex("SEL")) == 1;
	}

	public int getCategoryIndex() {
		return catId;
	}
	
	public Category getCategory() {
		// Looked up once and cached, so changing catId afterwards does not refresh the cached
		// category.
		if (category == null) {
			category = Categories.findCategoryByIndex(getCategoryIndex());
		}
		
		return category;
	}
	
	public LatLng getPosition() {
		// Built once from lat and lon; later changes to those fields are not reflected in the
		// cached position.
		if (position == null) {
			position = new LatLng(lat, lon);
		}
		
		return position;
	}
	
	public static Organization findByIndex(DbOrgs dbo, int id) {
		Organization org = new Organization();
		org.id = id;
		dbo.findOrganizationByIndex(org);
		return org;
	}
	
	@Override
	public String toString() {
		return String.format("%d;%s;%s;%s;%s;%d", id, name, address, 
				Double.toString(lat), Double.toString(lon), catId);
	}
}
