/*
 * Organization record whose attributes may each be loaded or not, filled from a server JSON object
 * or a database cursor and written back through ContentValues. LazyField tracks presence per
 * attribute, and the presence is stored as a Fields bitmask in the FIELDS column, so
 * fillContentValues followed by fromCursor restores exactly the attributes that were known. merge
 * lays a newer partial record over an older one.
 */
package com.lorvino.mamnadzor.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lorvino.mamnadzor.Categories;
import com.lorvino.mamnadzor.Category;
import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Организация с отложенной загрузкой
public class LazyOrganization {			
	LazyField<Integer> id = new LazyField<Integer>();	
	LazyField<PhonesBook> phones = new LazyField<PhonesBook>();;
	LazyField<ServiceHours> serviceHours = new LazyField<ServiceHours>();
	LazyField<Double> lat = new LazyField<Double>();
	LazyField<Double>  lon = new LazyField<Double>();
	LazyField<Integer> categoryId = new LazyField<Integer>();
	LazyField<String> name = new LazyField<String>();
	LazyField<String> address = new LazyField<String>();
	
	public LazyOrganization() {
	}
	public LazyOrganization(Cursor c) {
		this();
		fromCursor(c);
	}

	public void fromJson(JSONObject jO) {
		try {
			// Each key is read on its own: a missing or wrongly typed key leaves only that
			// attribute not present.
			id.set(jO.getInt("id"));
		} catch (JSONException e) {

		}
		try {				
			JSONArray jPhone = jO.getJSONArray("phone");
			Log.i("jPhone",jPhone.toString());
			
			// A null, malformed or incomplete phone array leaves phones not present.
			phones.set(new PhonesBook(jPhone));
		} catch (JSONException e) {
		}
		try {		
			JSONObject jsh = jO.getJSONObject("wh");				
			Log.i("jsh:",jsh.toString());
			serviceHours.set(new ServiceHours(jsh));
		} catch (JSONException e) {			
			// A JSON null wh is recorded as present with a null value, meaning the server sent no
			// hours; a missing or malformed wh stays not present.
			if (jO.has("wh") && jO.isNull("wh")) {
				serviceHours.set(null);
			}
		}
		try {
			lat.set(jO.getDouble("lat"));
		} catch (JSONException e) {
		}
		try {
			lon.set(jO.getDouble("lon"));
		} catch (JSONException e) {
		}
		try {
			categoryId.set(jO.getInt("cat"));
		} catch (JSONException e) {

		}
		try {
			name.set(jO.getString("orgname"));
		} catch (JSONException e) {

		}
		
		try {
			address.set(jO.getString("address"));
		} catch (JSONException e) {

		}
	}
	
	public void fromCursor(Cursor c) {
		Log.i("Cursor string",c.toString());
		// trying to retrieve id
		if (!c.isNull(c.getColumnIndex("_id"))) {
			id.set(c.getInt(c.getColumnIndex("_id"))); 
		}
		// FIELDS holds the mask written by fillContentValues; only attributes whose bit is set are
		// read, so columns that were never filled are not taken for data.
		Fields fields = new Fields(c.getInt(c.getColumnIndex("FIELDS")));
		
		if (fields.hasField(Field.PHONE)) {
			try {
				// An SQL NULL here means the record was stored with phones known to be null, so
				// presence is kept with a null value; bad JSON leaves phones not present.
				if (!c.isNull(c.getColumnIndex("PHONE"))) {
					String sPhones = c.getString(c.getColumnIndex("PHONE"));
					if (sPhones!= null) {
						Log.i("Phones string", sPhones);
						PhonesBook pb = new PhonesBook ( new JSONArray(c.getString(c.getColumnIndex("PHONE"))) );
						phones.set(pb);
					}
				} else {
					//Looks like we haven't got phones.
					phones.set(null);
				}
			} catch (JSONException e) {
				 e.printStackTrace();
			}
		}
		if (fields.hasField(Field.SERVICE_HOURS)) {
			try {
				// Same rule as PHONE: NULL restores a present null, and bad JSON leaves
				// serviceHours not present.
				if (!c.isNull(c.getColumnIndex("SH"))) {
					String sSH = c.getString(c.getColumnIndex("SH"));
					if (sSH != null)  {
						ServiceHours sh = new  ServiceHours ( new JSONObject(sSH) );
						serviceHours.set(sh);
					}
				} else {
					serviceHours.set(null);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
		}
		if (fields.hasField(Field.LAT)) {
			lat.set(c.getDouble(c.getColumnIndex("LAT")));
		}
		if (fields.hasField(Field.LON)) {
			lon.set(c.getDouble(c.getColumnIndex("LON")));
		}
		if (fields.hasField(Field.CATEGORY_ID)) {
			categoryId.set(c.getInt(c.getColumnIndex("CAT")));
		}
		if (fields.hasField(Field.ORGNAME)) {
			name.set(c.getString(c.getColumnIndex("ORGNAME")));
		}
		if (fields.hasField(Field.ADDRESS)) {
			address.set(c.getString(c.getColumnIndex("ADDRESS")));
		}
	}
	
	public Integer getId() {
		return id.get();
	}
	public PhonesBook getPhones() {
		return phones.get();
	}
	public ServiceHours getServiceHours() {
		return serviceHours.get();
	}
	public Double getLat() {
		return lat.get();
	}
	public Double getLon() {
		return lon.get();
	}
	/**
	 * Returns null unless both coordinates are present and non-null.
	 */
	public LatLng getPosition() {
		Double lat = getLat();
		Double lon = getLon();
		if (lat != null && lon != null) {
			return new LatLng(lat, lon);
		}
		return null;
	}
	public String getAddress() {
		return address.get();
	}
	public String getName() {
		return name.get();
	}
	public String toString() {
		return String.format("id: %s, phones: %s, serviceHours: %s", 
				id.toString(), phones.toString(), serviceHours.toString());
	}
	
	public Integer getCategoryId() {
		return categoryId.get();
	}
	
	public Category getCategory() {
		return Categories.findCategoryByIndex(getCategoryId());
	}
	
	/**
	 * Writes only present attributes, so attributes that are not present get no entry at all; a
	 * present null becomes an SQL NULL for PHONE and SH.
	 */
	public void fillContentValues(ContentValues cv) {
		if (id.isPresent()) {
			cv.put("_id", id.get());
		}
		if (phones.isPresent()) {
			if (phones.get() == null) {
				cv.putNull("PHONE");
			} else {
				// PhonesBook.toString returns its original JSON text, which fromCursor parses
				// back.
				cv.put("PHONE", phones.get().toString());
			}
		}
		if (serviceHours.isPresent()) {
			
			if (serviceHours.get() == null) {
				cv.putNull("SH");
			} else {
				cv.put("SH", serviceHours.get().toString());
			}
		}
		if (lat.isPresent()) {
			cv.put("LAT", lat.get());
		}
		if (lon.isPresent()) {
			cv.put("LON", lon.get());
		}
		if (categoryId.isPresent()) {
			cv.put("CAT", categoryId.get());
		}
		if (name.isPresent()) {
			cv.put("ORGNAME", name.get());
			// Lowercased copies of the name and address are stored in their own columns beside the
			// originals.
			cv.put("LOWERORGNAME", name.get().toLowerCase());
		}
		if (address.isPresent()) {
			cv.put("ADDRESS", address.get());
			cv.put("LOWERADDRESS", address.get().toLowerCase());
		}
		// The presence mask is always written, even when no attribute is present and the mask is
		// 0.
		cv.put("FIELDS", getFields().getMask());
		
		Log.i("Content values", cv.toString());
	}
	
	/**
	 * Sets one bit per present attribute; an organization with id, lat and lon present gives mask
	 * 1|8|16 = 25.
	 */
	public Fields getFields () {
		Fields fields = new Fields();
		if (id.isPresent())
			fields.addField(Field.ID);
		if (phones.isPresent())
			fields.addField(Field.PHONE);
		if (serviceHours.isPresent())
			fields.addField(Field.SERVICE_HOURS);
		if (lat.isPresent())
			fields.addField(Field.LAT);
		if (lon.isPresent())
			fields.addField(Field.LON);
		if (categoryId.isPresent())
			fields.addField(Field.CATEGORY_ID);
		if (name.isPresent())
			fields.addField(Field.ORGNAME);
		if (address.isPresent())
			fields.addField(Field.ADDRESS);
		return fields;
	}
	
	
	// Слить данные из org, перезаписывая поля, присутствующие в org
	public void merge (LazyOrganization org) {
		// id is never copied, so the receiver keeps its own id; a present null in org overwrites a
		// value held here.
		if (org.phones.isPresent()) {
			phones.set(org.phones.get());
		}
		if (org.serviceHours.isPresent()) {
			serviceHours.set(org.serviceHours.get());
		}
		if (org.lat.isPresent()) {
			lat.set(org.lat.get());
		}
		if (org.lon.isPresent()) {
			lon.set(org.lon.get());
		}
		if (org.categoryId.isPresent()) {
			categoryId.set(org.categoryId.get());
		}
		if (org.name.isPresent()) {
			name.set(org.name.get());
		}
		if (org.address.isPresent()) {
			address.set(org.address.get());
		}
	}
}
