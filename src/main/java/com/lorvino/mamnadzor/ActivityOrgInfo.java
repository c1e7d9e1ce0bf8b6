/*
 * Shows an organization's details. It puts a waiting fragment in place, then asks the
 * application's OrgManager for the organization with ID, PHONE and SERVICE_HOURS. When the call
 * delivers its result, the waiting fragment is replaced by FragmentOrgInfo. The call is paused and
 * resumed along with the activity.
 */
package com.lorvino.mamnadzor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.lorvino.mamnadzor.utils.LongCall;
import com.lorvino.mamnadzor.utils.OrgManager;

public class ActivityOrgInfo extends FragmentActivity{

	int id;
	LongCall<LazyOrganization> lc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_orginfo);

	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // The placeholder occupies R.id.info until setData replaces it.
	    Fragment fr = new FragmentWaiting();
	    ft.add(R.id.info, fr);
	    ft.commit();
	    
	    id = getIntent().getExtras().getInt("ID");
	    Log.i("ID", String.format("%d", id));

	    OrgManager om = ((Momwatcher)getApplication()).getOrgManager(); 
	    lc = om.l_requestOrganization(id, new Fields(Field.ID, Field.PHONE, Field.SERVICE_HOURS));
	    lc.executeWithCallback(new com.lorvino.mamnadzor.utils.Callback<LazyOrganization>() {
			@Override public void onResult(final LazyOrganization result) {
				// The fragment transaction is posted to the UI thread rather than run in the
				// callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setData(result);
					}	
				});
			}
		});
	}
	
	@Override
	protected void onPause() {
		// The pause here pairs with the resume in onResume, so the call is held while the activity
		// is in the background.
		lc.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lc.resume();
	}

	public void setData(LazyOrganization org) {

	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment fr = new FragmentOrgInfo(org);
	    // replace removes the waiting fragment; calling setData again swaps in a new info
	    // fragment.
	    ft.replace(R.id.info, fr);
	    ft.commit();
	}
}
