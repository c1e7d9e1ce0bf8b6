/*
 * Shows one organization: its name and address in text views, a marker with its category icon on
 * the map, and an information block that is hidden when the organization has neither phones nor
 * service hours. onCreateView fills the view through updateData only when an organization was
 * given. The map comes from a SupportMapFragment that the activity's fragment manager finds by the
 * id mapview, so that fragment must exist when updateData runs.
 */
package com.lorvino.mamnadzor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentOrgView extends Fragment {
    LazyOrganization org;
    GoogleMap map;

    /**
     * The fragment manager restores a saved fragment through this constructor. It has no
     * organization: its activity asks for it again and replaces the fragment.
     */
    public FragmentOrgView() {
    }

    public FragmentOrgView(LazyOrganization org) {
        this.org = org;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_orgview, container, false);
        // With no organization the layout is returned unfilled.
        if (org != null)
            updateData(v);
        return v;
    }
    
    public void setInformationBlockVisibility(View v, boolean visible) {
        View block = v.findViewById(R.id.block_information);
        if (visible) {
            block.setVisibility(View.VISIBLE);
        } else {
            block.setVisibility(View.GONE);
        }
    }

    public void updateData(View v) {
        Log.i("Phones", String.format("%s", org.getPhones()));
        Log.i("ServiceHours", String.format("%s", org.getServiceHours()));
        setInformationBlockVisibility(v, (org.getPhones() != null || org.getServiceHours() != null));
        map = ((SupportMapFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
        Category category = org.getCategory();
        // Without a category neither the marker nor the camera move happens, but name and address
        // are still set. The marker icon and the camera both use zoom 17.
        if (category != null) {
            map.addMarker( new MarkerOptions().position( org.getPosition()).icon( category.getMarkerForZoom( 17f )) );
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(org.getPosition(), 17f));
        }
        TextView titleView = (TextView)v.findViewById(R.id.textName);
        titleView.setText(org.getName());
        // The view with id textDistance shows the address here.
        TextView addressView = (TextView)v.findViewById(R.id.textDistance);
        addressView.setText(org.getAddress());
    }
    
    /**
     * Only logs the click.
     */
    public void onInfoClick(View v) {
        Log.i("Fragment", "onInfoClick");
    }
}
