/*
 * Shows one rental property's details and a rotating photo slideshow. onCreate reads the property
 * uid and name from the intent, builds a request URL from the stored stay dates, and runs an
 * AsyncTask that fetches JSON and fills the region, description, capacity, rate and image URLs on
 * the UI thread. Once the URLs are in, a ViewPager shows one page per photo, and a static Runnable
 * on a static Handler turns the page on a timer; onPause stops it and onResume restarts it. A
 * connectivity receiver lives from onResume to onStop, and the quote button passes the loaded JSON
 * on to the quotation screen.
 */
package com.teldavan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.customviews.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.Alert;
import com.utils.AppConstants;
import com.utils.GetDateFormate;
import com.utils.NetworkConnection;
import com.utils.SharedPref;
import com.utils.SupportFonts;
import com.webservices.HttpGetHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * First entry of the response's property_details array. It stays null until a response is
	 * parsed, and onClick depends on that to refuse a quote.
	 */
	private JSONObject jsonObject;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Shared by every instance because it is static, so onCreate clears it before a new response
	 * appends to it.
	 */
	public static ArrayList<String> myImageurls = new ArrayList<String>();
	/**
	 * Static because the static runnable reads it. It holds the pager of the most recently created
	 * instance.
	 */
	private static ViewPager pager;
	/**
	 * position is where the slideshow is, and numberofImages is where it wraps; both are written
	 * by this activity and read by the runnable.
	 */
	private static int position, numberofImages;
	/**
	 * Gap between automatic page changes after the first one.
	 */
	private final static int delayTimeMillis = 2000;
	private MyTextView counttextview;
	private FrameLayout frameLayout;
	private ProgressDialog progressDialog;
	private String propertys_uid, property_name;
	private GestureDetector tapGestureDetector;
	private int height1, width1;
	/**
	 * Static so the static runnable can repost itself; it is replaced in each onCreate.
	 */
	private static Handler handler;
	DetailOnPageChangeListener listener;
	private static boolean viewControler;
	/**
	 * Set between onPause and onResume; a details response arriving then leaves the slideshow to
	 * onResume.
	 */
	private boolean paused;

	public void callNow(View view) {
		AppConstants.callNow(DetailsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_activity);

		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_launcher).cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Must exist before any post, since onResume and the details response both schedule the
		// runnable on it.
		handler = new Handler();
		// Drops the previous property's URLs so the pager count matches this property only.
		myImageurls.clear();

		progressDialog = new ProgressDialog(DetailsActivity.this);
		progressDialog.setMessage("Please wait...");
		pager = (ViewPager) findViewById(R.id.pager);
		Button button = (Button) findViewById(R.id.button2);
		button.setTypeface(new SupportFonts(DetailsActivity.this)
				.CenturyGothic());
		findViewById(R.id.button2).setOnClickListener(DetailsActivity.this);
		findViewById(R.id.mapview).setOnClickListener(DetailsActivity.this);
		// Starts the slideshow from the first page.
		position = 0;

		Intent intent = getIntent();
		// The details request is made only when a propertys_uid extra is present. Without it
		// jsonObject stays null and only the date row is filled.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().getString("propertys_uid") != null) {
			propertys_uid = intent.getExtras().getString("propertys_uid");
			property_name = intent.getExtras().getString("property_name");
			MyTextView propertyname = (MyTextView) findViewById(R.id.propertyname);
			// The server can send the literal text "null", which is treated like a missing name.
			if (property_name != null && !property_name.equalsIgnoreCase("null")
					&& !property_name.equalsIgnoreCase("")) {
				propertyname.setText(property_name);
			} else {
				propertyname.setText("");
			}

			String myurl = getRequestUrl(propertys_uid);
			// Encodes spaces so the URI parses; for example "pid=a b" becomes "pid=a%20b". Other
			// illegal characters throw URISyntaxException, and then no request is made.
			myurl = myurl.replaceAll(" ", "%20");
			URI sourceUrl;
			try {
				sourceUrl = new URI(myurl);
				getPropertyDetails(sourceUrl.toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		setSearchDataToViews();

	}

	/**
	 * Shows the stored arrival and departure dates, converted from yyyy-MM-dd to dd-MMM-yyyy and
	 * joined by " - ". The date row is hidden unless both are stored, and any exception is printed
	 * and ignored.
	 */
	private void setSearchDataToViews() {
		SharedPref sharedPref = new SharedPref(DetailsActivity.this);
		try {

			if (sharedPref.getString(AppConstants.ARRIVEL_DATE) != null
					&& sharedPref.getString(AppConstants.DEPATURE_DATE) != null) {

				MyTextView regionTextview = (MyTextView) findViewById(R.id.arrivel_and_depature_textView);
				String arriveldatestr = sharedPref.getString(AppConstants.ARRIVEL_DATE);
				String depaturedatestr = sharedPref.getString(AppConstants.DEPATURE_DATE);
				GetDateFormate getdateformate = new GetDateFormate();
				arriveldatestr = getdateformate.getFormatedDate(arriveldatestr,
						"yyyy-MM-dd", "dd-MMM-yyyy");
				depaturedatestr = getdateformate.getFormatedDate(
						depaturedatestr, "yyyy-MM-dd", "dd-MMM-yyyy");
				regionTextview.setText(arriveldatestr + " - "
						+ depaturedatestr);
			} else {
				findViewById(R.id.dates_laout).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Restarts the slideshow that onPause stopped, once the photos are in the pager.
		if (pager.getAdapter() != null) {
			restartAnimationViewpager();
		}

		// Registered on every resume and unregistered in onStop, so the two calls stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, filter);

	}

	/**
	 * Runs checkConnection on each connectivity change while the screen is between onResume and
	 * onStop.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkConnection();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (handler != null) {
			// Removes every pending post of runnable, so no page turns while the screen is paused.
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Fetches the details on a background thread and then updates the views on the UI thread. The
	 * progress dialog covers the time the request takes.
	 */
	private void getPropertyDetails(final String url) {

		new AsyncTask<Void, Void, Void>() {
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after it
			// on the UI thread.
			String responce = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpGetHandler httpget = new HttpGetHandler();
				responce = httpget.jsonUrl(url);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null response only dismisses the dialog; the views keep their layout defaults.
				if (responce != null) {
					try {
						JSONObject selectedPropertyjsonObject = new JSONObject(
								responce);

						// If the key is missing or the array is empty, nothing is filled and
						// jsonObject stays null.
						if (selectedPropertyjsonObject
								.has("property_details")) {

							JSONArray jsonArray = selectedPropertyjsonObject
									.getJSONArray("property_details");
							if (jsonArray != null && jsonArray.length() > 0) {
								jsonObject = (JSONObject) jsonArray.get(0);
								MyTextView regionTextview = (MyTextView) findViewById(R.id.region_textView);
								// getString throws JSONException for a missing key. The catch
								// below then ends the filling at that point, and later views are
								// left as they were.
								String region = jsonObject.getString("regionname");
								if (region != null
										&& !region.equalsIgnoreCase("null")
										&& !region.equalsIgnoreCase("")) {
									regionTextview.setText(region);
								} else {
									findViewById(R.id.region_layout).setVisibility(View.GONE);
								}

								MyTextView propertyDescription = (MyTextView) findViewById(R.id.propertyDescription);
								// unescapeHtml4 turns entities such as &lt; back into tags, and
								// Html.fromHtml then renders those tags as styled text.
								String propertyescription = StringEscapeUtils.unescapeHtml4(jsonObject.getString("property_description"));
								propertyDescription.setTypeface(new SupportFonts(DetailsActivity.this).CenturyGothic());
								if (propertyescription != null
										&& !propertyescription
												.equalsIgnoreCase("null")
										&& !propertyescription
												.equalsIgnoreCase("")) {
									propertyDescription.setText(Html
											.fromHtml(propertyescription));
								} else {
									propertyDescription.setText("");
								}

								MyTextView numberofPeopleTextview = (MyTextView) findViewById(R.id.numberofpeople_textView);
								String numberofpeople = jsonObject.getString("maxpeople");
								if (numberofpeople != null
										&& !numberofpeople
												.equalsIgnoreCase("null")
										&& !numberofpeople
												.equalsIgnoreCase("")) {
									numberofPeopleTextview.setText(Html.fromHtml("Hasta Máximo ") + numberofpeople);
								} else {
									findViewById(R.id.numberof_people).setVisibility(View.GONE);
									numberofPeopleTextview.setText("");
								}

								String roomrateperday = jsonObject.getString("roomrateperday");
								String rate_title = jsonObject.getString("rate_title");
								// Normalised to empty so the rate text never begins with the word
								// null.
								if (rate_title == null
										|| rate_title.equalsIgnoreCase("null")
										|| rate_title.equalsIgnoreCase("")) {
									rate_title = "";
								}

								if (roomrateperday != null
										&& !roomrateperday.equalsIgnoreCase("null")
										&& !roomrateperday.equalsIgnoreCase("")) {
									MyTextView rates_textview = (MyTextView) findViewById(R.id.rates_textview);
									int rate = Integer.parseInt(roomrateperday);
									// The amount decides the unit. For example, "150000" reads
									// "Desde 150000 por noche.", while "80000" reads "Desde 80000
									// por persona.".
									if (rate > 100000) {
										rates_textview.setText(rate_title
												+ "\nDesde " + roomrateperday + " por noche.");
									} else {
										rates_textview.setText(rate_title
												+ "\nDesde " + roomrateperday + " por persona.");
									}
								}

								if (jsonObject.has("images")) {
									JSONArray jsonobjectarray = jsonObject.getJSONArray("images");
									if (jsonobjectarray != null && jsonobjectarray.length() > 0) {

										for (int i = 0; i < jsonobjectarray
												.length(); i++) {
											// Each array element is added as text, in server
											// order, which is also the page order.
											myImageurls.add(jsonobjectarray.get(i).toString());
										}
									}
								}
								if (myImageurls.size() > 0) {
									// Set before the runnable is first posted, because the
									// runnable wraps to page 0 at this count.
									numberofImages = myImageurls.size();
									pager.setAdapter(new ImagePagerAdapter(
											myImageurls));
									listener = new DetailOnPageChangeListener();
									pager.setOnPageChangeListener(listener);
									// The first advance comes after 5 s; after that the runnable
									// repeats every delayTimeMillis. On a left screen onResume starts it.
									if (!paused) {
										handler.postDelayed(runnable, 5000);
									}
								} else {
									Toast.makeText(DetailsActivity.this,
											"No images found", Toast.LENGTH_LONG)
											.show();
								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();

	}

	/**
	 * Builds the details query from the stored stay dates. Only when both dates are missing are
	 * both set to today's date in yyyy-MM-dd.
	 */
	private String getRequestUrl(String propertyid) {
		SharedPref sharedPref = new SharedPref(DetailsActivity.this);
		String arrieldateStr = sharedPref.getString(AppConstants.ARRIVEL_DATE);
		String deaparturedateStr = sharedPref.getString(AppConstants.DEPATURE_DATE);
		if (arrieldateStr == null && deaparturedateStr == null) {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// get current date time with Date()
			Date date = new Date();
			deaparturedateStr = formatter.format(date);
			arrieldateStr = deaparturedateStr;
		}
		// pid selects the property, and validFrom and validTo carry the arrival and departure
		// dates.
		String searchquery = "http://rentals.example/b-rest/getImgDesc.php?"
				+ "pid=" + propertyid + "&validFrom=" + arrieldateStr + "&" + "validTo="
				+ deaparturedateStr;

		return searchquery;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			// Without loaded details there is no property to quote, and the screen stays.
			if (jsonObject == null) {
				break;
			}
			Intent quatationactivity = new Intent(DetailsActivity.this,
					QuataionActivity.class);
			quatationactivity.putExtra("propertyDetails", jsonObject.toString());
			startActivity(quatationactivity);
			// Closes the details screen once the quotation screen is started.
			finish();
			break;
		case R.id.mapview:
			// Opens the map screen without extras.
			Intent mapactivity = new Intent(DetailsActivity.this,
					MapActivity.class);
			startActivity(mapactivity);
			break;
		default:
			break;
		}

	}

	/**
	 * Creates one page per URL, each an inflated image layout whose photo ImageLoader loads
	 * asynchronously.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> myImageurls;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> myImages) {
			this.myImageurls = myImages;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return myImageurls.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Inflated with no parent; addView below attaches it to the pager.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					null);

			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.imageView);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// A tap opens the full image viewer, but only if there are URLs to show.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myImageurls.size() > 0) {
						startActivity(new Intent(DetailsActivity.this,
								ImageViewerActivity.class));
					}
				}
			});

			// The options show the launcher icon for an empty URI, cache on disc and downsample by
			// a power of two to save memory.
			imageLoader.displayImage(myImageurls.get(position), imageView,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {

							case IO_ERROR:
								message = "Input/Output error";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							default:
								break;
							}
							Toast.makeText(DetailsActivity.this, message,
									Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
							// Replaces the failed image with the no-image picture after the
							// spinner is hidden.
							imageView.setImageResource(R.mipmap.no_image);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							Animation anim = AnimationUtils.loadAnimation(
									DetailsActivity.this, R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The page view itself is the key object that isViewFromObject compares against.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity of the page view returned from instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pages are rebuilt from the URL list.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// Advances the image pager to the next page and reschedules itself.
	private static Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Reads the pager's page so a manual swipe sets where the next step starts, and wraps
			// round to the first page after the last one, so each image is held for one interval.
			position = pager.getCurrentItem();
			// For example, with 3 images on page 2, position becomes 3, which is not below 3, so
			// the pager returns to page 0.
			++position;
			if (position >= numberofImages) {
				position = 0;
			}

			pager.setCurrentItem(position, true);
			// Reschedules itself, so the slideshow runs until onPause removes the pending post.
			handler.postDelayed(runnable, delayTimeMillis);

		}
	};

	/**
	 * Records the page the pager last selected, whether the timer or a swipe selected it.
	 */
	public class DetailOnPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			currentPage = position;

		}

		public int getCurrentPage() {
			return currentPage;
		}
	}

	/**
	 * Schedules the next page turn one interval from now, used when the screen resumes with images
	 * already loaded.
	 */
	private static void restartAnimationViewpager() {
		viewControler = false;
		if (!viewControler)
			handler.postDelayed(runnable, delayTimeMillis);
	}

	/**
	 * Shows a "Connection lost" alert when NetworkConnection reports no available connection;
	 * otherwise it does nothing.
	 */
	private void checkConnection() {
		NetworkConnection connection = new NetworkConnection(
				DetailsActivity.this);
		if (!connection.isConnectionAvailable()) {
			Alert alert = new Alert(DetailsActivity.this);
			alert.alertMessage("Connection lost", R.string.check_connection);

		}
	}

	@Override
	protected void onDestroy() {
		// A details request still running must not leave its dialog on a closed window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Halts the loader's pending image loads while the screen is not visible.
		imageLoader.stop();
		super.onStop();
		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);

	}

}
