package com.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Alert
{
	private Context context;

	public Alert(Context context)
	{
		this.context = context;
	}

	// Shows an alert with the given title and message and an OK button that closes it.
	public void alertMessage(String title, int messageResId)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(messageResId)
				.setPositiveButton("OK", null).show();
	}
}
