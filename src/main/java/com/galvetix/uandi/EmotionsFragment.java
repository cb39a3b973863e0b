/*
 * Turns each of seven icons on the emotions screen into a button that pushes a fixed message,
 * EMOTION followed by a comma and a kind such as LOVE or HUG, to the partner's device id stored
 * under partner_user_device in the chat_pref preferences. onCreateView finds the icon views with
 * initializebase and only then attaches the click handlers with setListeners, which depend on
 * those views being set. Every handler follows the same path: check connectivity with
 * Constant.isConnectingToInternet, build the request URL, pass it to JsonFetcher.readInBackground
 * and confirm with a short toast. When offline, the handler instead shows a long toast asking the
 * user to connect.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;
import com.chatapp.util.Constant;

public class EmotionsFragment extends Fragment {

	Context context;
	/**
	 * View for Emotion Screen
	 */
	private RelativeLayout rl_chocolate_icon, rl_sad_icon, rl_angry_icon,
			rl_joy_icon, rl_hug_icon, rl_kiss_icon, rl_love_icon;

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public EmotionsFragment() {
	}

	public EmotionsFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached activity replaces any context given to the constructor; every handler reads
		// preferences and shows toasts through it.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_emotions, container,
				false);
		// Must run before setListeners, which calls setOnClickListener on the views found here.
		initializebase(rootView);
		// Replaces the StrictMode policy of the calling thread, here the main thread, with one
		// that permits all operations, so blocking disk or network work on it is not flagged.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);
		setListeners();
		return rootView;
	}

	/**
	 * Method for initialization of views
	 * 
	 * @param view
	 */
	private void initializebase(View view) {
		rl_love_icon = (RelativeLayout) view.findViewById(R.id.rl_love_icon);
		rl_kiss_icon = (RelativeLayout) view.findViewById(R.id.rl_kiss_icon);
		rl_hug_icon = (RelativeLayout) view.findViewById(R.id.rl_hug_icon);
		rl_joy_icon = (RelativeLayout) view.findViewById(R.id.rl_joy_icon);
		rl_angry_icon = (RelativeLayout) view.findViewById(R.id.rl_angry_icon);
		rl_sad_icon = (RelativeLayout) view.findViewById(R.id.rl_sad_icon);
		rl_chocolate_icon = (RelativeLayout) view
				.findViewById(R.id.rl_chocolate_icon);
	}

	/**
	 * Listeners for Emotion screen
	 */
	private void setListeners() {
		rl_love_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connectivity check runs on each click rather than once at creation, so a
				// connection lost after the screen opened is caught before sending.
				if (Constant.isConnectingToInternet(context)) {
					// Preferences are read at click time, so a partner device id saved after this
					// screen opened is still used.
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// Only the love handler logs the URL before sending; the other handlers
						// send without logging.
						Log.e("url",
								"http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings.getString(
												"partner_user_device", "")
										+ "&message=EMOTION,LOVE");
						// The device id is appended as stored; if none is saved, the user_deviceid
						// parameter is sent empty.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,LOVE");
						// The toast follows as soon as readInBackground returns; the call's result
						// is not used, so the message does not depend on any server reply.
						Toast.makeText(context, "Love emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						// An exception from building or sending the request skips the toast and is
						// only printed.
						e.printStackTrace();
					}
				} else {
					// Offline clicks send nothing; the user sees a long toast instead.
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_kiss_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {

						// Same flow as the love handler, with the message EMOTION,KISS.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,KISS");
						Toast.makeText(context, "Kiss emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_hug_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// Sends EMOTION,HUG; only the message text and the toast differ from the
						// handlers above.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,HUG");
						Toast.makeText(context, "Hug emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_joy_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// Sends EMOTION,JOY through the same check, send and toast steps.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,JOY");
						Toast.makeText(context, "Joy emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_angry_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// Sends EMOTION,ANGRY; a failure is printed and no toast appears.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,ANGRY");
						Toast.makeText(context, "Angry emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_sad_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// Sends EMOTION,SAD, with the same empty parameter when no partner device
						// is stored.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,SAD");
						Toast.makeText(context, "Sad emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		rl_chocolate_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isConnectingToInternet(context)) {
					SharedPreferences settings = context
							.getSharedPreferences("chat_pref",
									Context.MODE_PRIVATE);
					try {
						// The kind text is sent exactly as written, so any edit here changes the
						// message the server receives.
						JsonFetcher
								.readInBackground("http://chat.example/demo/api/android_push.php?user_deviceid="
										+ settings
												.getString("partner_user_device",
														"")
										+ "&message=EMOTION,CHOCHLATE");

						Toast.makeText(context, "Chocolate emotion is send",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
