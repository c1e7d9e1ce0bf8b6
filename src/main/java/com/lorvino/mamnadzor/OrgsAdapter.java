/*
 * Base list adapter over an organization list that can be replaced wholesale; subclasses supply
 * getView. Observers registered by list views are notified whenever changeData swaps the list. Row
 * ids come from each organization's id and are reported as stable. A shared helper picks a row's
 * category icon, falling back to a default.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.graphics.Bitmap;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

public abstract class OrgsAdapter implements ListAdapter {
	
	private ArrayList<LazyOrganization> values = null;
	private DataSetObservable observable = new DataSetObservable();
	
	protected final Context context;
	
	public OrgsAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getItemViewType(int pos) {	
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
		
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so a freshly built adapter reports zero rows.
		return isEmpty() ? 0 : values.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		LazyOrganization lo = (LazyOrganization)getItem(position);		
		// A null item, which getItem returns only while no list is set, maps to id -1.
		return lo != null ? lo.getId().intValue() : -1;
	}
	
	@Override
	public Object getItem(int position) {
		return values != null ? values.get(position) : null;
	}
	
	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
	
	@Override
	public boolean isEmpty() {
		return values == null || values.size() == 0;
	}
	
	public void changeData(ArrayList<LazyOrganization> data) {
		// The caller's list reference is kept, not copied, and observers are told to redraw.
		values = data;
		notifyDataSetChanged();
	}
	
	protected static Bitmap categoryBitmap(LazyOrganization lo) {
		Category c = lo.getCategory();
		Bitmap bc;
		// Falls back to the default bitmap both when the organization has no category and when its
		// category has no icon.
		if (c != null) {
			Categories.Icon i = c.getIcon();
			if (i == null) {
				bc = Categories.Icon.defaultCategoryBitmap();	
			} else {
				bc = i.getCategoryBitmap();
			}
		} else {
			bc = Categories.Icon.defaultCategoryBitmap();
		}
		return bc;
	}
	
}
