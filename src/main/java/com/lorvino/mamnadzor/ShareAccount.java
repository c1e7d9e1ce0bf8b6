/*
 * Base for share accounts holding a Context; save, load and clear do nothing, and isInvalid
 * returns true.
 */
package com.lorvino.mamnadzor;

import android.content.Context;

public abstract class ShareAccount
{
	Context context;
	
	public ShareAccount(Context context)
	{
		this.context = context;
	}
	
	public void save()
	{
	}
	
	public void load()
	{
	}
	
	public void clear()
	{
	}
	
	public boolean isInvalid()
	{
		return true;
	}
	
}
