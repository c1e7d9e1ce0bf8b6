/* Stand-in for Google Play services (stubs/): a blank view (no tiles) holding one GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Always the same map for this fragment, never null.
	 */
	public GoogleMap getMap() {
		// Play services returns null before the fragment's view exists.
		if (map == null)
			map = new GoogleMap(this);
		return map;
	}
}
