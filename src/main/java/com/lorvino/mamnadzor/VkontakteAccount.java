/*
 * Holds VK credentials, an access token and a user id, and stores them in the default shared
 * preferences under vk_access_token and vk_user_id, after the base class's own save and load.
 * update only changes memory. load gives null and 0 when nothing is stored. The account is invalid
 * while the token is null.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VkontakteAccount extends ShareAccount {
	public VkontakteAccount(Context context_) {
		super(context_);
	}

	String token;
	long userId;

	void update(String token_, long userId_) {
		token = token_;
		userId = userId_;
	}

	public final static String TOKEN = "vk_access_token";
	public final static String USERID = "vk_user_id";

	@Override
	public void save() {
		super.save();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putString(TOKEN, token);
		e.putLong(USERID, userId);
		// commit() writes synchronously and blocks until the preferences are on disk.
		e.commit();
	}

	@Override
	public void load() {
		super.load();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		token  = sp.getString(TOKEN, null);
		userId = sp.getLong(USERID, 0);
	}

	@Override
	public void clear() {
		// Only the in-memory token is dropped; the user id and stored values stay until the next
		// save.
		token = null;
	}

	@Override
	public boolean isInvalid() {
		return token == null;
	}

}
