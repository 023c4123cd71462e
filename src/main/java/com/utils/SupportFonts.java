/*
 * Loads a bundled font from the app's assets through the Context given at construction, creating a
 * new Typeface on each call.
 */
package com.utils;

import android.content.Context;
import android.graphics.Typeface;

public class SupportFonts
{
	Context context;
	
	

	public SupportFonts(Context context)
	{
		super();
		this.context = context;
	}



	// use Typeface to set your fonts
	public Typeface CenturyGothic()
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic.ttf");
	}
}
