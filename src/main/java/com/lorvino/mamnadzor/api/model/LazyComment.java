/*
 * Read-only view of a comment whose values sit in LazyField wrappers; each getter returns the
 * wrapped value, and the int getters unbox it, so they need the value to be present.
 */
package com.lorvino.mamnadzor.api.model;

import java.util.ArrayList;

public class LazyComment {
	private LazyField<Integer> id; 
	private LazyField<Integer> orgId;
	private LazyField<Integer> votePros;
	private LazyField<Integer> voteCons;
	private LazyField<String> text;
	private LazyField<ArrayList<Integer>> photos;
	int getId() {
		return id.get();
	}
	int getOrgId() {
		return orgId.get();
	}
	int getVotesPros() {
		return votePros.get();
	}
	int getVotesCons() {
		return voteCons.get();
	}
	String getText() {
		return text.get();
	}
	ArrayList<Integer> getPhotos() {
		return photos.get();
	}

	
}
