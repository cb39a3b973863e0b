/*
 * Shows where the partner is and the weather there. If the device is online, onCreateView starts a
 * task behind a spinner dialog that reads the partner's stored location from the server by
 * partner_email as a "lat,long" string. The task then looks up the temperature, city and icon URL
 * for that point and downloads the icon. onPostExecute reverse geocodes the point into address
 * lines and reveals the panel with the weather text and icon. The fields lat_long, strweatherInfo
 * and btWeather are written in doInBackground and read in onPostExecute, so that order is
 * required; when offline, the whole view is hidden and a toast asks the user to connect.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;
import com.chatapp.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPartnerFragment extends Fragment {

	RelativeLayout findPartner;
	List<Address> addresses;
	Geocoder geocoder;
	private String stringLatitude, stringLongitude, country, city, postalCode,
			addressLine, partnerLocation;
	String strweatherInfo, lat_long[];
	Bitmap btWeather;
	ProgressDialog pd;
	private TextView fieldCountry, fieldCity, fieldAddressLine, tv_temp;
	private ImageView iv_temp;
	Context context;

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public FindPartnerFragment() {
	}

	public FindPartnerFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find_partner,
				container, false);
		if (Constant.isConnectingToInternet(context)) {
			// Views are looked up only when online, since only then does the task that fills them
			// run.
			initializebase(rootView);
			geocoder = new Geocoder(context);
			pd = new ProgressDialog(context);
			(new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd.setMessage("Please Wait...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the dialog stays until onPostExecute dismisses it.
					pd.setCancelable(false);
					pd.show();
					// The result panel stays hidden while the data loads and is shown again in
					// onPostExecute.
					findPartner.setVisibility(View.INVISIBLE);
				}

				@Override
				protected Void doInBackground(Void... params) {
					SharedPreferences settings = context.getSharedPreferences(
							"chat_pref", Context.MODE_PRIVATE);
					final String url = "http://chat.example/demo/api/android_get_location.php?email="
							+ settings.getString("partner_email", "");
					Log.e("url", url);
					String locationJson = JsonFetcher.readUrl(url);
					// Stays "0,0" if the reply is not the expected JSON, which later skips the
					// address lookup.
					String latLongValue = "0,0";
					try {
						JSONArray messageobj = new JSONObject(locationJson)
								.getJSONArray("message");
						Log.e("message object", messageobj.toString());
						latLongValue = messageobj.getJSONObject(0).getString(
								"location");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("lat long", latLongValue);
					// For example, "12.5,-3.25" gives latitude "12.5" and longitude "-3.25"; an
					// empty location gives one part and is replaced below.
					lat_long = latLongValue.split(",");
					// no usable location in the reply: "0,0", which shows no address
					if (lat_long.length < 2)
						lat_long = new String[] { "0", "0" };
					String[] locationInfo = getLocationInfo(lat_long[0],
							lat_long[1]);
					// For city Paris and temperature 21 this gives "Paris - 21 C"; if the weather
					// lookup failed, both parts are empty.
					strweatherInfo = locationInfo[1] + " - " + locationInfo[0]
							+ " C";
					Log.e("test", strweatherInfo);
					// With no icon URL the download fails and btWeather is null, which clears the
					// image view.
					btWeather = getBitmapFromURL(locationInfo[2]);
					return null;
				}

				@Override
				protected void onPostExecute(Void resultData) {
					super.onPostExecute(resultData);
					pd.dismiss();
					Log.d("TAG", "latlong = " + lat_long[0] + ":" + lat_long[1]);
					// A point of exactly 0,0 is treated as no location, so geocoding and the
					// address fields are skipped.
					if (Double.parseDouble(lat_long[0]) != 0
							|| Double.parseDouble(lat_long[1]) != 0) {

						try {
							// Asks for at most one address for the point.
							addresses = geocoder.getFromLocation(
									Double.parseDouble(lat_long[0]),
									Double.parseDouble(lat_long[1]), 1);

							Log.d("TAG", "address = " + addresses);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The geocoder may fail or find no address for the location
						if (addresses != null && !addresses.isEmpty()) {
							Log.d("TAG",
									"address = "
											+ addresses.get(0).getAddressLine(0));
							// The first address's lines at index 0, 1 and 2 are shown as address,
							// city and country.
							String address = addresses.get(0).getAddressLine(0);
							String city = addresses.get(0).getAddressLine(1);
							String country = addresses.get(0).getAddressLine(2);
							Log.d("TAG", "address = " + address + ", city =" + city
									+ ", country = " + country);
							fieldAddressLine.setText(address);
							fieldCity.setText(city);
							fieldCountry.setText(country);
						}
					}
					// The panel is shown whether or not an address was found; without one, the
					// address fields keep their existing text.
					findPartner.setVisibility(View.VISIBLE);
					tv_temp.setText(strweatherInfo);
					iv_temp.setImageBitmap(btWeather);
				}
			}).execute();
		} else {
			rootView.setVisibility(View.GONE);
			Toast.makeText(context, "Please connect to internet first",
					Toast.LENGTH_LONG).show();
		}
		return rootView;
	}

	private void initializebase(View view) {
		fieldCountry = (TextView) view.findViewById(R.id.fieldCountry);
		fieldCity = (TextView) view.findViewById(R.id.fieldCity);
		fieldAddressLine = (TextView) view.findViewById(R.id.fieldAddressLine);
		iv_temp = (ImageView) view.findViewById(R.id.iv_temp);
		tv_temp = (TextView) view.findViewById(R.id.tv_temp);
		findPartner = (RelativeLayout) view.findViewById(R.id.findPartner);
	}

	/**
	 * Collecting all the partner information
	 */
	public void partnerData() {
		partnerLocation = stringLatitude + "\n\n" + stringLongitude + "\n\n"
				+ country + "\n\n" + city + "\n\n" + postalCode + "\n\n"
				+ addressLine;
		Log.e("partnerLocation_________", partnerLocation);

	}

	/**
	 * This method get lat long and user to get temperature and city using
	 * WebService.
	 * 
	 * @param strLatitude
	 * @param strLongitude
	 * @return temperature, city and weather icon URL
	 */
	private String[] getLocationInfo(String strLatitude, String strLongitude) {
		// Each value stays empty if reading it fails. The three are filled in order, so a missing
		// current_observation leaves all three empty, while a missing location leaves only the
		// temperature.
		String strTemp = "";
		String strCity = "";
		String strWeatherImage = "";
		String str = JsonFetcher
				.readUrl("http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/geolookup/conditions/forecast/q/"
						+ strLatitude + "," + strLongitude + ".json");
		try {
			JSONObject jsonObject = new JSONObject(str);
			strTemp=jsonObject.getJSONObject("current_observation").getString("temp_c");
			strCity=jsonObject.getJSONObject("location").getString("city");
			strWeatherImage=jsonObject.getJSONObject("current_observation").getString("icon_url");
		} catch (Exception e) {
			e.printStackTrace();

		}
		// The order is temperature, city, icon URL; doInBackground relies on these indices.
		return new String[] { strTemp, strCity, strWeatherImage };

	}

	/**
	 * Convert image from URL to Bitmap
	 * 
	 * @param src
	 * @return Bitmap image
	 */
	private static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			// The stream is closed and the connection released once decoding finishes;
			// decodeStream gives null if the data is not an image.
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
