/*
 * Keeps a local table of organizations: name, address, coordinates, category, fields, a selection
 * flag, phones, service hours, and lowercase copies of name and address. Callers set the SEL flag
 * on every row, on one id or on one Organization, then read the selected rows back as a cursor.
 * Rows are written from Organization or LazyOrganization objects through their fillContentValues,
 * and an incoming LazyOrganization is merged with the stored row before it is written.
 * searchByName runs one of four LIKE patterns against the lowercase columns and caps the result at
 * 50 rows.
 */
package com.lorvino.mamnadzor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

public class DbOrgs extends DbTable {
	public final static String TABLE_NAME = "ORGS";
	public final static String ID = "_id";
	public final static String ORGNAME = "ORGNAME";
	public final static String LOWERCASE_NAME = "LOWERORGNAME";
	public final static String LAT = "LAT";
	public final static String LON = "LON";
	public final static String ADDRESS = "ADDRESS";
	public final static String LOWERCASE_ADDRESS = "LOWERADDRESS";
	public final static String CATEGORY = "CAT";
	public final static String FIELDS = "FIELDS";
	public final static String SELECTED = "SEL";
	public final static String PHONES = "PHONE";
	public final static String SERVICE_HOURS = "SH";
	
	/**
	 * searchByName matches only against LOWERORGNAME and LOWERADDRESS, never against ORGNAME or
	 * ADDRESS, so search results depend on what writers put in those two columns.
	 */
	private final static String CREATE_TABLE = new StringBuilder(
			"create table ")
		.append(TABLE_NAME).append(" ( ")
		.append(ID).append(" integer primary key autoincrement, ")
		
		.append(ORGNAME).append(" TEXT, ")
		.append(ADDRESS).append(" TEXT, ")
		.append(LAT).append(" REAL, ")
		.append(LON).append(" REAL, ")
		.append(CATEGORY).append(" INTEGER, ")
		.append(FIELDS).append(" INTEGER,")
		.append(SELECTED).append(" INTEGER,")
		.append(PHONES).append(" TEXT,")
		.append(SERVICE_HOURS).append(" TEXT,")
		
		.append(LOWERCASE_NAME).append(" TEXT,")
		.append(LOWERCASE_ADDRESS).append(" TEXT")
		
		.append(");")
		.toString();
	private final static String DROP_TABLE = new StringBuilder(
			"DROP TABLE IF EXISTS ")
		.append(TABLE_NAME)
		.toString();
	
	/**
	 * Values for the type argument of searchByName; any other value reaches the default branch.
	 */
	public final static int SEARCH_ONLY_NAME	= 0;
	public final static int SEARCH_ONLY_ADDRESS	= 1;
	public final static int SEARCH_FUZZY_NAME	= 2;
	public final static int SEARCH_FUZZY_ADDRESS= 3;

	public DbOrgs(Context context_) {
		super(context_);
	}
	public DbOrgs(DbOpenHelper dboh_) {
		super(dboh_);
	}
	public DbOrgs(SQLiteDatabase db_) {
		super(db_);
	}
	
	@Override
	public void create() {
		db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void drop() {
		db.execSQL(DROP_TABLE);
		
		// Any rebuild through clear or onUpgrade passes through here, so the flag is reset
		// whenever the table is emptied this way.
		Service.setBaseActual(false);
	}
	
	
	
	/**
	 * SEL is stored as the integer 1 or 0, which is what the SEL=1 filter in
	 * findAllSelectedOrganizations matches.
	 */
	public void selectAll(boolean value) {
		String string = "UPDATE "+
				TABLE_NAME +" SET " +
				SELECTED + "=" + (value? "1" : "0");
		
		db.execSQL(string);
	}
	
	public void selectID(int id, boolean value) {
		String string = "UPDATE "+
				TABLE_NAME +" SET " +
				SELECTED + "=" + (value? "1" : "0") + 
				" WHERE "+ID+"="+Integer.toString(id);
		
		db.execSQL(string);
	}
	public void selectOrganization(Organization org, boolean value) {
		String string = "UPDATE "+
				TABLE_NAME +" SET " +
				SELECTED + "=" + (value? "1" : "0") + 
				" WHERE "+ID+"="+Integer.toString(org.id);
		
		db.execSQL(string);
	}
	
	/**
	 * Returns an open cursor over six columns of the rows whose SEL is 1; the caller must close
	 * it.
	 */
	public Cursor findAllSelectedOrganizations() {
		String[] fields = new String[]{
			ID, ORGNAME, LAT, LON, ADDRESS, CATEGORY
		};
		
		return db.query(TABLE_NAME, fields, 
				SELECTED+"=1", null, 
				null, null, null);
	}
	
	
	public void replaceOrganization(Organization org) {
		ContentValues cv = new ContentValues();

		org.fillContentValues(cv);
		
		db.replace(TABLE_NAME, null, cv);
	}
	
	/**
	 * When a row with the same id exists, the incoming org is merged into the stored copy and the
	 * merged values replace the row, so fields kept by merge survive. Otherwise org is inserted as
	 * given.
	 */
	public void replaceLazyOrganization(LazyOrganization org) {
		LazyOrganization local = findLazyOrganizationByIndex(org.getId());
		
		if (local != null) {
			local.merge(org);
			ContentValues cv = new ContentValues();
			local.fillContentValues(cv);
			db.replace(TABLE_NAME, null, cv);
		} else {
			ContentValues cv = new ContentValues();
			org.fillContentValues(cv);
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Fills org from its stored row, first writing org through replaceOrganization when no row
	 * with org.id exists. Example: org.id 7 is absent, so it is inserted and then read back, and
	 * org ends up holding what the database stored.
	 */
	public void findOrganizationByIndex(Organization org) {
		Cursor c = db.query(TABLE_NAME, null, 
				ID + "=" + Integer.toString(org.id),
				null, null, null, null);
		
		if (c == null || c.getCount() == 0) {
			replaceOrganization(org);
		}
		
		if (c != null) {
			c.close();
		}
		c = db.query(TABLE_NAME, null, 
				ID + "=" + Integer.toString(org.id),
				null, null, null, null);
		
		c.moveToFirst();
		
		org.fromCursor(c);
		
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Runs a first query only to test whether the id exists and returns null if not, then queries
	 * again and builds a LazyOrganization from the first row.
	 */
	public LazyOrganization findLazyOrganizationByIndex(int id) {
		LazyOrganization lo = null;
		
		Cursor c = db.query(TABLE_NAME, null, 
				ID + "=" + Integer.toString(id),
				null, null, null, null);
		
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return null;
		}
		
		if (c != null) {
			c.close();
		}
		c = db.query(TABLE_NAME, null, 
				ID + "=" + Integer.toString(id),
				null, null, null, null);
		
		if (c.moveToFirst()) {
			lo = new LazyOrganization(c);
		}
		
		if (c != null) {
			c.close();
		}
		
		return lo;
	}
	
	public ArrayList<Organization> searchByName(String query_, int type) {
		String where = "";
		String[] args = null;
		ArrayList<Organization> result = new ArrayList<Organization>();
		
		// An unknown type leaves the selection empty and args null, and the query then applies no
		// filter, so up to 50 rows come back unfiltered.
		switch (type) {
		// The fuzzy modes wrap the query in %, so it matches anywhere in the column: "bank"
		// matches "citybank".
		case SEARCH_FUZZY_ADDRESS:
			where = String.format("(%s like ?)", 
					LOWERCASE_ADDRESS); 
			args = new String[]{"%" + query_ + "%"};
			break;
		case SEARCH_FUZZY_NAME:
			where = String.format("(%s like ?)", 
					LOWERCASE_NAME); 
			args = new String[]{"%" + query_ + "%"};
			break;
		// "% q" matches a value that ends in a space followed by q, and "% q %" matches q as a
		// word with spaces on both sides. Example with "lenina": "ul. lenina" matches the first
		// pattern and "ul. lenina 5" matches the second, but "lenina 5" matches neither because no
		// space comes before the query. Any % or _ inside the query also acts as a wildcard.
		case SEARCH_ONLY_ADDRESS:
			where = String.format("((%s like ?)"
							+ "or(%s like ?))", 
					LOWERCASE_ADDRESS,
					LOWERCASE_ADDRESS);
			args = new String[]{"% " + query_, "% " + query_ + " %"};
			break;
		case SEARCH_ONLY_NAME:
			where = String.format("((%s like ?)"
								+ "or(%s like ?))", 
					LOWERCASE_NAME,
					LOWERCASE_NAME);
			args = new String[]{"% " + query_, "% " + query_ + " %"};
			break;
		default:
			break;
		}
		
		Cursor c = null;
		try {
			// The "50" limit caps the result list. The finally block closes the cursor even if
			// fromCursor throws.
			c = db.query(TABLE_NAME, null, where,
					args, null, null, null, "50");
			for (boolean process = c.moveToFirst(); process;
					process = c.moveToNext()) {
				Organization org = new Organization();
				org.fromCursor(c);
				result.add(org);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
}
