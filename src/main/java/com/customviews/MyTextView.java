/*
 * Both constructors, the one for code and the one used when inflating from XML, apply the typeface
 * from SupportFonts right after the superclass constructor.
 */
package com.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.utils.SupportFonts;

/**
 * A TextView in the app's Century Gothic typeface.
 */
public class MyTextView extends TextView
{
	public MyTextView(Context context)
	{
		super(context);
		setTypeface(new SupportFonts(context).CenturyGothic());
	}

	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(new SupportFonts(context).CenturyGothic());
	}
}
