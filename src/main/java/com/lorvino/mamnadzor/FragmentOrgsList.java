/*
 * Shows a list of organizations in a ListView through an OrgsCategoryAdapter. Each time the view
 * is created, the list and click listener given to the constructor are passed on to them.
 * isAvailable tells callers whether onCreateView has run at least once.
 */
package com.lorvino.mamnadzor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

public class FragmentOrgsList extends Fragment {

    OrgsCategoryAdapter adapter = null;
    ArrayList<LazyOrganization> orgs = null;
    AdapterView.OnItemClickListener listener = null;

    /**
     * The fragment manager restores a saved fragment through this constructor.
     */
    public FragmentOrgsList() {
    }

    public FragmentOrgsList(ArrayList<LazyOrganization> orgs, AdapterView.OnItemClickListener listener) {
        this.orgs = orgs;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_category_tree, container, false);
        ListView lv = (ListView)v.findViewById(R.id.listview);
        // A fresh adapter is made every time the view is created, and it replaces the one in the
        // field.
        adapter = new OrgsCategoryAdapter(getActivity());
        adapter.changeData(orgs);
        lv.setOnItemClickListener(listener);
        lv.setAdapter(adapter);
        return v;
    }
    
    /**
     * Stays true after the view is destroyed, since the adapter field is never cleared.
     */
    public boolean isAvailable() {
        return adapter != null;
    }
}
