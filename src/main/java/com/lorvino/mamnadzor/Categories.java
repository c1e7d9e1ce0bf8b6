/*
 * Loads a category configuration from XML into static registries of icons and categories, and
 * builds a tree of groups and items. It then prepares the icon bitmaps used on a map.
 * parseCategories must run first: it clears and refills the registries. Items, groups and
 * categories resolve their icon or category by name, against entries registered earlier in the
 * same document. prepareIcons then fetches each icon's images through RemoteBitmap and builds four
 * marker sizes per icon, bracketing that work with two database passes that mark stored entries
 * unused and then delete the unused ones.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Categories {
	static final int MARKER = 0;
	static final int CATEGORY = 1;
	
	/**
	 * Maps a zoom level to one of the four marker sizes built by prepareBDs, where index 0 is the
	 * largest. For example, zoom 12 gives 2, and zoom 17 or above falls through every branch and
	 * keeps 0.
	 */
	public static int convertZoomToScale( float zoom ) {
		int scale = 0;

		if ( zoom < 11.5f ) scale = 3;
		else if ( zoom < 13.f ) scale = 2;
		else if ( zoom < 15.f ) scale = 1;
		else if ( zoom < 17.f ) scale = MARKER;
		
		return scale;
	}
	
	/**
	 * Holds a marker image and a category image, both named by URLs from the XML. prepare must run
	 * before prepareBDs, because prepareBDs reads the marker bitmap that prepare loaded.
	 */
	public static class Icon {
		private String mName;
		private String mMarkerUrl = null;
		private String mCategoryUrl;
		/**
		 * Half-diagonals in pixels of the four marker sizes, largest first; null until prepareBDs
		 * runs.
		 */
		private int[] mMipsSize = null;
		private BitmapDescriptor[] mMarkerBDs = null;
		private RemoteBitmap mMarker;
		private RemoteBitmap mCategory;
		private boolean mUsed = false;
		private Bitmap mMarkerBitmap;
		private Bitmap mCategoryBitmap = null;
		
		//allows to set default globally
		private static Bitmap defaultCategoryBitmap = null;
		public static void setDefaultCategoryBitmap( Bitmap bitmap ){
			defaultCategoryBitmap = bitmap;
		}
		public static Bitmap defaultCategoryBitmap(){
			return defaultCategoryBitmap; 
		}
		
		public void setUsed( boolean used ) {
			mUsed = used;
		}
		
		public boolean getUsed() {
			return mUsed;
		}
		
		public void setName( String name ) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
		
		public void setMarkerUrl( String url ) {
			mMarkerUrl = url;
		}
		
		public String getMarkerUrl() {
			return mMarkerUrl;
		}
		
		public void setCategoryUrl( String url ) {
			mCategoryUrl = url;
		}
		
		public String getCategoryUrl() {
			return mCategoryUrl;
		}
				
		/**
		 * Fetches both images; a missing marker URL is allowed, but a null marker or category
		 * bitmap after loading throws AndroidRuntimeException. The category image is then rescaled
		 * by half the density, so at density 3 a 40 px wide image becomes 60 px, and at density 2
		 * it keeps its size.
		 */
		public void prepare( Context context, float density ) {
			//категория таки тоже скалится.
			float coef = density * 0.5f;
			
			if ( mMarkerUrl != null ) {
				// The cache name is prefixed by kind, so an icon's marker and category images
				// never share a name.
				mMarker = new RemoteBitmap( context, mMarkerUrl, "marker_" + mName, mUsed, false ); 
				mMarker.fetch();
				mMarker.queue();
				mMarker.prepare( context );
				mMarkerBitmap = mMarker.getBitmap();
				if ( mMarkerBitmap == null ) { 
					throw new AndroidRuntimeException( "Can't obtain marker bitmap " + mMarker.mName + "." );
				}
			}
							
			mCategory = new RemoteBitmap( context, mCategoryUrl, "cat_" + mName, mUsed, false );
			mCategory.fetch();
			mCategory.queue();
			mCategory.prepare( context );
			
			mCategoryBitmap = mCategory.getBitmap();
			if ( mCategoryBitmap == null) { 
				throw new AndroidRuntimeException( "Can't obtain category bitmap." );
			} 
			mCategoryBitmap = Bitmap.createScaledBitmap( mCategoryBitmap, (int) (mCategoryBitmap.getWidth() * coef), (int) (mCategoryBitmap.getHeight() * coef), true );
		}
	
		/**
		 * Builds four descriptors, each half the size of the one before, starting at the marker
		 * size times density, and records each one's half-diagonal from the unrounded sizes. At
		 * density 2 a 40x30 marker gives 80x60, 40x30, 20x15 and 10x7, with half-diagonals 50, 25,
		 * 13 and 7. Without a marker bitmap the descriptors stay null and the sizes stay zero.
		 */
		public void prepareBDs( float density ) {
			mMarkerBDs = new BitmapDescriptor[4];		
			mMipsSize = new int[4];
			
			float scale = 1.0f/density;
			
			if ( mMarkerBitmap != null ) {
				for ( int i=0; i<4; ++i ) {				
					Bitmap bd = Bitmap.createScaledBitmap( mMarkerBitmap, (int) (mMarkerBitmap.getWidth() / scale), (int) (mMarkerBitmap.getHeight() / scale), true );
					mMipsSize[i] = (int) Math.ceil( Math.sqrt( Math.pow(mMarkerBitmap.getWidth() / scale,2) + Math.pow(mMarkerBitmap.getHeight() / scale, 2) ) / 2.f );
					mMarkerBDs[i] = BitmapDescriptorFactory.fromBitmap(bd); 
					scale *= 2.f;
				}
			}			
		}
		
		/**
		 * index is expected in 0..3, as produced by convertZoomToScale; returns null before
		 * prepareBDs has run.
		 */
		public BitmapDescriptor getMarkerBitmapDescriptor( int index ) {
			if ( mMarkerBDs != null ) {
				return mMarkerBDs[index]; 
			} else { 
				return null;
			}
		}
		
		/**
		 * Sizes fall from index 0 to 3, so the first one not above pixelSize is the largest marker
		 * that fits. With sizes 50, 25, 13, 7, a pixelSize of 20 picks index 2, and anything under
		 * 7 falls back to the smallest. Requires prepareBDs to have run.
		 */
		public BitmapDescriptor getMarkerBitmapDescriptorBySize( int pixelSize ) {
			for ( int i=0; i<4; ++i ) {
				if ( pixelSize >= mMipsSize[i] ) return mMarkerBDs[i];
			}
			
			return mMarkerBDs[3];
		}
		
		/**
		 * Falls back to the shared default only while prepare has not set a category bitmap, since
		 * prepare either sets one or throws.
		 */
		public Bitmap getCategoryBitmap() {
			return mCategoryBitmap == null ? defaultCategoryBitmap: mCategoryBitmap;
		}
		
		@Override
		public String toString() {
			return "(Icon (name " + mName + ") (category-url " + mCategoryUrl + ") (marker-url " + mMarkerUrl + "))";
		}	
	};
	
	public static class Node extends Tree {};
	
	public static class Item extends Node {
		private Category mCategory;
		private boolean mFake;

		/**
		 * Resolves against categories already registered, so the named category must close earlier
		 * in the XML; an unknown name leaves the category null.
		 */
		public void setCategoryByName( String name ) {
			mCategory = Categories.getCategory( name );
		}
		
		public Category getCategory() {
			return mCategory;
		}
		
		@Override
		public String toString () {
			return "<font color=\"blue\">(Item " + mCategory.toString () + ")</font>";
		};
	
		public void setFake( boolean value ) {
			mFake = value;
		}
		
		public boolean getFake() {
			return mFake;
		}
	};
	
	public static class Group extends Node {
			
		private String mTitle;
		private Icon mIcon;
		
		public void setTitle( String value ) {
			mTitle = value;
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		@Override
		public String toString () {
			return "<font color=\"green\">(Group (title " + mTitle + "))</font>";
		};

		/**
		 * Resolves the icon among those registered so far and marks it used, so the name must
		 * match an icon that closed earlier in the XML.
		 */
		public void setIcon(String iconName) {
			mIcon = Categories.getIcon(iconName);
			mIcon.setUsed(true);
		}
	
		public Icon getIcon() {
			return mIcon;
		}
	};

	/**
	 * These registries are static and shared. parseCategories refills them.
	 */
	private static List<Icon> mIcons = new ArrayList<Icon>();
	private static List<Category> mCategories = new ArrayList<Category>();
	/**
	 * Keyed by category index; a repeated index replaces the earlier entry here, while the list
	 * keeps both.
	 */
	private static HashMap<Integer, Category> mCategoryHash = new HashMap<Integer, Category>();
	
	public static void addIcon( Icon iconValue ) {
		mIcons.add( iconValue );
	}
	
	/**
	 * Linear search by name; the first registered icon with that name wins, and null means none
	 * matched.
	 */
	public static Icon getIcon( String iconName ) {
		for ( Icon icon : mIcons ) {
			if ( icon.getName().equals( iconName ) ) return icon;
		}
		
		return null;
	}

	public static void addCategory( Category catValue ) {
		mCategories.add( catValue );
		mCategoryHash.put( catValue.getIndex(), catValue );
	}
		
	public static List<Category> getCategories() {
		return mCategories;
	}

	public static Category getCategory( String categoryName ) {
		for ( Category cat : mCategories ) {
			if ( cat.getName().equals( categoryName ) ) return cat;
		}
		
		return null;
	}
	
	private static Node mAppearance;
	
	/**
	 * Walks the pull parser from its current event to END_DOCUMENT, handling each event before
	 * advancing. Text is held in s and consumed by the next end tag, so a marker, category URL or
	 * title takes the text just before its closing tag. A category end tag sets an icon's category
	 * URL inside icons and registers the category inside categories. A title goes to the current
	 * group when inside one, else to the current category.
	 */
	public static void parseCategories( XmlPullParser xmlParser ) {
		Categories.Icon icon = null;
		Category cat = null;
		
		boolean categoriesReading = false;
		boolean iconsReading = false;
		String s = "";
	
		//to parse appearance
		Node tree = null;
		Group group = null;
		int level = 0;
		Categories.Item item = null;
	
		// Clearing first means a failed parse leaves only what was registered before the failure.
		mIcons.clear();
		mCategories.clear();
		mCategoryHash.clear();
		
		try {
			while ( xmlParser.getEventType() != XmlPullParser.END_DOCUMENT ) {
				switch ( xmlParser.getEventType() ) {
					case XmlPullParser.START_TAG:
						// An Icon is created only when a name attribute is present. Otherwise the
						// previous icon keeps receiving URLs.
						if ( xmlParser.getName().equals( "icons" ) ) iconsReading = true;
						else if ( xmlParser.getName().equals( "categories" ) ) categoriesReading = true;
						else if ( xmlParser.getName().equals( "icon" ) ) {
							for ( int i=0; i<xmlParser.getAttributeCount(); ++i ) {
								if ( xmlParser.getAttributeName( i ).equals( "name" ) ) {
									icon = new Categories.Icon();
									icon.setName( xmlParser.getAttributeValue( i ) );
								}										
							}
						}
						
						else if ( xmlParser.getName().equals( "category" ) ) {
							if ( categoriesReading ) {
								cat = new Category();
								for ( int i = 0; i<xmlParser.getAttributeCount(); i++ ) {
									if ( xmlParser.getAttributeName( i ).equals( "name" ) ) {
										cat.setName( xmlParser.getAttributeValue( i ) );
									} else if ( xmlParser.getAttributeName( i ).equals( "value" ) ) {
										cat.setIndex( Integer.parseInt( xmlParser.getAttributeValue( i ) ) );
									} else if ( xmlParser.getAttributeName( i ).equals( "icon" ) ) {
										cat.setIconByName( xmlParser.getAttributeValue( i ) );
									}
								}						
							} 
						} 
						
						else if ( xmlParser.getName().equals( "appearance" ) ) {
							tree = new Categories.Node();
						}
						
						else if ( xmlParser.getName().equals( "item" ) ) {
							item = new Categories.Item();
							
							for ( int i=0; i<xmlParser.getAttributeCount(); ++i ) {
								if ( xmlParser.getAttributeName( i ).equals( "name" ) ) {
									item.setCategoryByName( xmlParser.getAttributeValue( i ) );
								} else if ( xmlParser.getAttributeName( i ).equals( "fake" ) ) {
									item.setFake( xmlParser.getAttributeValue( i ).equals( "true" ) );
								}
							}
						}
						
						else if ( xmlParser.getName().equals( "group" ) ) {
							// level counts open groups. tree acts as a cursor: it moves into the
							// new group through addChild's result and back out through getParent
							// at the group's end tag.
							level++;
							group = new Categories.Group();
							for ( int i=0; i<xmlParser.getAttributeCount(); ++i ) {
								if ( xmlParser.getAttributeName( i ).equals( "icon" ) ) {
									group.setIcon( xmlParser.getAttributeValue( i ) );
								}								
							}
							
							tree = (Node) tree.addChild( group );
						}
						break;
	
					case XmlPullParser.TEXT:
						s = xmlParser.getText();
						break;
						
					case XmlPullParser.END_TAG: 
					{
						if ( xmlParser.getName().equals( "icon" ) ) {
							addIcon( icon );
						} else if ( xmlParser.getName().equals( "marker" ) ) {
							icon.setMarkerUrl( s );
						} else if ( xmlParser.getName().equals( "category" ) ) {
							if ( iconsReading ) {
								icon.setCategoryUrl( s );
							} else if ( categoriesReading ) {
								addCategory( cat );
							}
						} else if ( xmlParser.getName().equals( "categories" ) ) {
							categoriesReading = false;
						} else if ( xmlParser.getName().equals( "icons" ) ) {
							iconsReading = false;
						} else if ( xmlParser.getName().equals( "title" ) ) {							
							if ( level > 0 ) {
								group.setTitle( s );
							} else {
								cat.setTitle( s );
							}
						}

						//object inject
						else if ( xmlParser.getName().equals( "group" ) ) {
							level--;
							group = null;
							tree = (Node) tree.getParent();
						} else if ( xmlParser.getName().equals( "item" ) ) {
							// Items attach to whichever node the cursor is on when the item
							// closes.
							tree.addChild( item );
						}						
					};
					
					break;
	
					default:
					break;
				}
	
				xmlParser.next();
			
			}
		} catch ( Throwable t ) {
			// Any error ends parsing with only a log line. The registries keep what was added, and
			// mAppearance receives whatever node the cursor held then, which may be an inner group
			// or null.
			Log.v("cats.xml", "Ошибка.");
		}
	
		mAppearance = tree;
	}
	
	public static Node getAppearance() {
		return mAppearance;
	}
	
	public static void setChoosed( boolean value ) {
		for ( Category cat : mCategories ) {
			cat.setChoosed( value );
		}
	}
	
	/**
	 * Preferences are keyed by category index, so they must load after parseCategories has filled
	 * the list.
	 */
	public static void loadCategoriesPrefs( Context context ) {
		for ( Category cat : mCategories ) {
			cat.loadChoosed( context );
		}
	}
	
	public static void saveCategoriesPrefs( Context context ) {
		for ( Category cat : mCategories ) {
			cat.saveChoosed( context );
		}
	}
	
	public static Category findCategoryByIndex( int index ) {
		return mCategoryHash.get(index);
	}
	
	/**
	 * Marks stored entries unused, prepares every icon, then deletes entries still unused; each
	 * database pass opens and closes its own helper. An exception from an icon's prepare
	 * propagates and skips the deletion pass.
	 */
	public static void prepareIcons( Context context, float density ) {
		DbOpenHelper dbOpenHelper = null;
		DbRemote dbRemote = null;
		try {
			dbOpenHelper = new DbOpenHelper( context );
			dbRemote = new DbRemote( dbOpenHelper );
			dbRemote.openWritable();
			dbRemote.setUnused();
		} finally {
			if ( dbRemote != null ) {
				dbRemote.close();
			}
			if ( dbOpenHelper != null ) {
				dbOpenHelper.close();
			}
		}

		for ( Icon ic : mIcons ) {
			ic.prepare( context, density );
			// Marker sizes start at half the screen density, so at density 2 the largest marker
			// keeps the image's own pixel size.
			ic.prepareBDs( density / 2f );
		}

		dbOpenHelper = null;
		dbRemote = null;
		try {
			dbOpenHelper = new DbOpenHelper( context );
			dbRemote = new DbRemote( dbOpenHelper );
			dbRemote.openWritable();
			dbRemote.deleteUnused();
		} finally {
			if ( dbRemote != null ) {
				dbRemote.close();
			}
			if ( dbOpenHelper != null ) {
				dbOpenHelper.close();
			}
		}
	}

}
