/*
 * Shows a list of entries, each a name with its remaining-time text, fetched for the user and the
 * partner whose emails are stored in the chat_pref preferences. onCreateView starts a background
 * task that downloads the JSON and fills two parallel lists. When the task finishes on the main
 * thread, it hands those lists to CustomAdapterCity, which binds entry i of each list to row i.
 * The context must be set before onCreateView, either by the constructor or by onAttach.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chatapp.getset.JsonFetcher;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseEnCounterFragment extends Fragment {

	Context context;
	/**
	 * Parallel lists: index i of each belongs to the same entry.
	 */
	ArrayList<String> arrayMomentName, arrayMomentTimeRemain;

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public CloseEnCounterFragment() {
	}

	public CloseEnCounterFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached activity becomes the context, so an instance made with the no-argument
		// constructor has one by the time onCreateView runs.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_close_en_counter,
				container, false);
		final SharedPreferences settings = context.getSharedPreferences(
				"chat_pref", Context.MODE_PRIVATE);
		final ListView listCounter = (ListView) rootView
				.findViewById(R.id.listCouner);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Fresh lists are made on the main thread before doInBackground starts, so rows
				// from an earlier run never carry over.
				arrayMomentName = new ArrayList<String>();
				arrayMomentTimeRemain = new ArrayList<String>();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					String stringMomentData = JsonFetcher
							.readUrl("http://chat.example/demo/api/android_get_moments.php?email="
									+ URLEncoder.encode(settings.getString("my_email", ""), "UTF-8")+"&partner_email="+URLEncoder.encode(settings.getString("partner_email", ""), "UTF-8"));
					Log.e("WebAPIurl", stringMomentData);
					JSONObject jsonObjectMomentData = new JSONObject(
							stringMomentData);
					JSONArray jsonArrayMomentData = jsonObjectMomentData
							.getJSONArray("message");
					// Only the first element's status is checked. When it matches, every element,
					// the first included, adds one name and one time; any other status leaves both
					// lists empty and the list without rows.
					if (jsonArrayMomentData.getJSONObject(0).getString("status")
							.equals("Data found.")) {
						for (int i = 0; i < jsonArrayMomentData.length(); i++) {
							arrayMomentName.add(jsonArrayMomentData
									.getJSONObject(i).getString("name"));
							arrayMomentTimeRemain.add(jsonArrayMomentData
									.getJSONObject(i).getString("remain_time"));
						}
					}
				} catch (Exception e) {
					// Failures are only printed; onPostExecute still runs and shows whatever the
					// lists hold.
					e.printStackTrace();
				}
				return null;
			}

			/**
			 * This method call after network connection
			 */
			@Override
			protected void onPostExecute(Void resultData) {

				super.onPostExecute(resultData);

				CustomAdapterCity customAdapterCity = new CustomAdapterCity(
						context, arrayMomentName, arrayMomentTimeRemain);

				listCounter.setAdapter(customAdapterCity);
			}
		}.execute();
		return rootView;
	}

	public class CustomAdapterCity extends BaseAdapter {
		private final Context context;
		ArrayList<String> arrayMomentName, arrayMomentTimeRemain;

		public CustomAdapterCity(Context context,
				ArrayList<String> arrayMomentName,
				ArrayList<String> arrayMomentTimeRemain) {
			this.context = context;
			this.arrayMomentName = arrayMomentName;
			this.arrayMomentTimeRemain = arrayMomentTimeRemain;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.counter_adapter, parent,
					false);

			TextView txtMomentName = (TextView) rowView
					.findViewById(R.id.txtMomentName);

			TextView txtMomentTime = (TextView) rowView
					.findViewById(R.id.txtMomentTime);

			txtMomentName.setText(arrayMomentName.get(position));
			txtMomentTime.setText(arrayMomentTimeRemain.get(position));

			return rowView;
		}

		@Override
		public int getCount() {
			return arrayMomentName.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
