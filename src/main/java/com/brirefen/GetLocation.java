/*
 * Turns a latitude and longitude into a readable place name with the platform Geocoder, using the
 * first match and falling back from locality to administrative area to country name; it returns
 * null when nothing is found or the lookup throws an IOException.
 */
package com.brirefen;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetLocation
{
	private Context context;

	public GetLocation(Context context)
	{
		super();
		this.context = context;
	}

	public String find_Location(double latitude, double longitude)
	{
		String location_Name = null;

		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		List<Address> addresses;
		try
		{
			addresses = gcd.getFromLocation(latitude, longitude, 1);
			// Only a first address with at least one address line is used.
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getMaxAddressLineIndex() > -1)
			{
				Address address = addresses.get(0);
				location_Name = address.getLocality();

				if (location_Name == null)
				{
					location_Name = address.getAdminArea();
				}
				if (location_Name == null)
				{
					location_Name = address.getCountryName();
				}
				if (location_Name != null)
					Log.e("@@@@@@", location_Name);
			}

		}
		catch (IOException e)
		{

		}
		return location_Name;
	}
}
