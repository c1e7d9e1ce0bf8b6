/*
 * Fragment that only inflates the waiting layout. Screens show it in place of their content until
 * their data arrives and they swap in the real fragment.
 */
package com.lorvino.mamnadzor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown while the data of a screen is on its way.
 */
public class FragmentWaiting extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_waiting, container, false);
	}
}
