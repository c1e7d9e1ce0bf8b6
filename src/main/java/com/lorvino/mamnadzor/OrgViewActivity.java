/*
 * Shows one organization's details. On creation it puts a waiting fragment in the stub container
 * and requests selected fields of the organization whose id arrives in the intent extra "ID". Once
 * the result arrives, it swaps in the detail fragment. The pending request is paused and resumed
 * along with the activity's own lifecycle. The button handlers read the loaded organization, so
 * they rely on setData having run first.
 */
package com.lorvino.mamnadzor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.lorvino.mamnadzor.utils.Callback;
import com.lorvino.mamnadzor.utils.LongCall;
import com.lorvino.mamnadzor.utils.OrgManager;
import com.google.android.gms.maps.GoogleMap;

public class OrgViewActivity extends FragmentActivity {
	
	GoogleMap mMap;
	LazyOrganization org = null;
	LongCall<LazyOrganization> lc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {    
	    super.onCreate(savedInstanceState);    
	    setContentView(R.layout.activity_orgview);
	    
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.add(R.id.stub, new FragmentWaiting());
	    ft.commit(); 

	    
	    // getExtras() is dereferenced directly, so the launching intent must carry an extras
	    // bundle that holds "ID".
	    final int id = getIntent().getExtras().getInt("ID");
	    
	    OrgManager om = ((Momwatcher)getApplication()).getOrgManager();
	    
	    lc = om.l_requestOrganization(id, 
	    		new Fields(Field.CATEGORY_ID, Field.ORGNAME, Field.ADDRESS, 
	    			Field.LAT, Field.LON, Field.ID, Field.PHONE, Field.SERVICE_HOURS));
	    // The result reaches setData through runOnUiThread, because fragment transactions and view
	    // changes must run on the main thread.
	    lc.executeWithCallback(new Callback<LazyOrganization>(){
			@Override
			public void onResult(final LazyOrganization result) {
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
	public void onResume() {
		super.onResume();
		// lc is assigned in onCreate, which runs before onResume, so it is set by the time it is
		// resumed here.
		lc.resume();
	}
	
	@Override
	protected void onPause() {
		lc.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
	
	public void setData(LazyOrganization organization) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // replace removes the waiting fragment added in onCreate and puts the detail view into the
	    // same stub.
	    ft.replace(R.id.stub, new FragmentOrgView(organization));
	    ft.commit();
	    
	    org = organization;		
   	}
	
	
	public void onShowRoute(View v) {
		DirectionsRedirect dr = new DirectionsRedirect(this, org.getPosition());
		dr.redirect();
	}
	
	public void onAddTodoClick(View v) {
		Intent i = new Intent(this, TodoActivity.class);
		i.putExtra("ID", org.getId());
		startActivityForResult(i, Service.IDM_ADD_TODO);
	}
	
	public void onInfoClick(View v) {
		Intent i = new Intent(this, ActivityOrgInfo.class);
		i.putExtra("ID", org.getId());
		startActivity(i);
	}
	
	public void onCommentsClick(View v) {
		Intent i = new Intent(this, ActivityComments.class);
		i.putExtra("ID", org.getId());
		startActivity(i);	
	}
}
