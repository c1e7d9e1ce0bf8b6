/*
 * Shows a category tree in a ListView through a TreeAdapter, and the root node and a data-set
 * observer can be set before or after the view exists. setRoot and the observer calls store their
 * argument and apply it to the adapter only when one exists. onCreateView makes a fresh adapter
 * and replays the stored root and observer, so calls made earlier take effect at that point. Item
 * clicks go to the listener given to the constructor.
 */
package com.lorvino.mamnadzor;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class FragmentCategoryTree extends Fragment {
	TreeAdapter adapter = null;
	AdapterView.OnItemClickListener onItemClickListener = null;
	CategoryActivity.Node root = null;	
	DataSetObserver observer = null;
	/**
	 * Tells updateObserver whether to register or unregister the stored observer the next time it
	 * runs.
	 */
	boolean register = false;
	
	/**
	 * The fragment manager restores a saved fragment through this constructor.
	 */
	public FragmentCategoryTree() {
	}
	
	/**
	 * An instance rebuilt through the empty constructor has a null listener, so its list items
	 * have no click handler.
	 */
	public FragmentCategoryTree(AdapterView.OnItemClickListener onItemClickListener_) {
		onItemClickListener = onItemClickListener_;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View v = inflater
			.inflate(R.layout.fragment_category_tree, container, false);
		
		ListView lv = (ListView)v.findViewById(R.id.listview);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The adapter starts with a null root and gets the screen density. The stored root and
		// observer are then applied before the adapter is attached to the list.
		adapter = new TreeAdapter(getActivity(), null);
		adapter.setDensity(dm.density);
		
		updateRoot();
		updateObserver();
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClickListener);
		
		return v;
	}
	
	public boolean isAvailable() {
		return adapter != null;
	}
	
	public void setRoot(CategoryActivity.Node node) {
		root = node;
		
		updateRoot();
	}
	private void updateRoot() {
		if (isAvailable()) {
			adapter.setRoot(root);
		}
	}
	
	public void registerDataSetObserver(DataSetObserver observer_) {
		observer = observer_;
		register = true;
		
		updateObserver();
	}
	/**
	 * Only the latest observer and action are kept: registering A and then B before the view
	 * exists leaves only B registered. Unregistering before the view exists means the observer is
	 * never added.
	 */
	private void updateObserver() {
		if (isAvailable() && observer != null) {
			if (register) adapter.registerDataSetObserver(observer);
			else adapter.unregisterDataSetObserver(observer);
		}
	}
	public void unregisterDataSetObserver(DataSetObserver observer_) {
		observer = observer_;
		register = false;
		
		updateObserver();
	}
}
