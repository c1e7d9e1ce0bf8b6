/*
 * Pairs an image URL with the width it is meant for.
 */
package com.lorvino.mamnadzor;

// Resolution image address
class ResolutionUrl
{
	public ResolutionUrl(int width, String url)
	{
		this.width = width;
		this.url = url;
	}
	int width;
	String url;
}
