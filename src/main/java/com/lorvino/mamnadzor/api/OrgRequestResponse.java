/*
 * Successful Response that carries the parsed organizations; getError always returns false.
 */
package com.lorvino.mamnadzor.api;

import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

public class OrgRequestResponse extends Response {

	public OrgRequestResponse() {
	}
	
	public OrgRequestResponse(ArrayList<LazyOrganization> orgs) {
		this.setOrgs(orgs);
	}
	
	ArrayList<LazyOrganization> orgs;
	
	public boolean getError () {
		return false;
	}
	
	/**
	 * Needs orgs to be set, through setOrgs or the list constructor, before this is called.
	 */
	public int getCount() {
		return orgs.size();
	}

	public ArrayList<LazyOrganization> getOrgs() {
		return orgs;
	}

	public void setOrgs(ArrayList<LazyOrganization> orgs) {
		this.orgs = orgs;
	}
}
