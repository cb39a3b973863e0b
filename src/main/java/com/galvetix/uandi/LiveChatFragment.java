/*
 * Chat screen backed by the local LocalchatDB store. Sending pushes the text to the partner's
 * device through the backend, then on the UI thread records it as a "male" row and reloads the
 * list. Incoming ACTION_MESSAGE broadcasts are received only between onResume and onPause, and
 * each one also just reloads the list. The static isCreated flag mirrors that same window, so the
 * push service knows whether the chat is on screen. loadChat always rebuilds the whole list from
 * the database, so the database is the only source of rows.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;
import com.chatapp.util.Constant;
import com.galvetix.uandi.data.LocalchatDB;

import java.net.URLEncoder;
import java.util.ArrayList;

public class LiveChatFragment extends Fragment {
	public static final String ACTION_MESSAGE = "com.galvetix.uandi.ACTION_MESSAGE";
	/** True while the chat is shown: GCMIntentService then refreshes it instead of notifying */
	public static boolean isCreated;

	/**
	 * Set by the constructor or by onAttach; onCreateView needs it to open the database, so it
	 * must be set before the view is built.
	 */
	Context context;
	LocalchatDB chat_db;
	/**
	 * Reused by every loadChat, which clears it before refilling, so rows are never duplicated.
	 */
	ArrayList<LiveChatArray> arrayChat = new ArrayList<LiveChatArray>();
	private ListView listChat;
	private EditText et_message;
	private Button btn_send;

	/**
	 * Ignores the intent's contents; any ACTION_MESSAGE broadcast only triggers a full reload from
	 * the database.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadChat();
		}
	};

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public LiveChatFragment() {
	}

	/**
	 * Lets MainFragmentActivity supply the context before attachment; onAttach overwrites it with
	 * the host activity anyway.
	 */
	public LiveChatFragment(Context context) {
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
		View rootView = inflater.inflate(R.layout.fragment_live_chat,
				container, false);
		// The database must exist before loadChat below reads it.
		chat_db = new LocalchatDB(context);
		initializebase(rootView);
		setListeners();
		loadChat();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so broadcasts only reach a visible chat; the two
		// calls must stay paired, or unregisterReceiver throws.
		context.registerReceiver(messageReceiver, new IntentFilter(ACTION_MESSAGE));
		isCreated = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isCreated = false;
		context.unregisterReceiver(messageReceiver);
	}

	private void initializebase(View view) {
		listChat = (ListView) view.findViewById(R.id.listChat);
		et_message = (EditText) view.findViewById(R.id.et_message);
		btn_send = (Button) view.findViewById(R.id.btn_send);
	}

	private void setListeners() {
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = et_message.getText().toString();
				// Whitespace-only input is ignored, but non-blank text is sent untrimmed.
				if (text.trim().equals(""))
					return;
				if (!Constant.isConnectingToInternet(context)) {
					Toast.makeText(context, "Please Connect to internet first",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Read on the UI thread; the partner's device id saved during pairing is the push
				// target.
				final SharedPreferences settings = context.getSharedPreferences(
						"chat_pref", Context.MODE_PRIVATE);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The text is URL-encoded, so characters such as & stay part of the
							// message; the CHAT, prefix tells the receiving device which screen
							// handles it.
							JsonFetcher.readUrl("http://chat.example/demo/api/android_push.php?user_deviceid="
									+ settings.getString("partner_user_device", "")
									+ "&message=CHAT," + URLEncoder.encode(text, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Runs after every request, including failed ones, because readUrl returns
						// an empty string instead of throwing; the row is stored with the sender's
						// own type, "male".
						chat_db.addMessage("male", text);
						et_message.setText("");
						loadChat();
					}
				}.execute();
			}
		});
	}

	/**
	 * Lists the stored messages, newest first; the partner's on the left
	 */
	private void loadChat() {
		arrayChat.clear();
		// getMesgDB yields the newest row first, so position 0 of the list is the latest message.
		Cursor cursor = chat_db.getMesgDB();
		while (cursor.moveToNext()) {
			LiveChatArray chatMessage = new LiveChatArray();
			chatMessage.setType(cursor.getString(cursor.getColumnIndex(LocalchatDB.COLUMN_TYPE)));
			chatMessage.setMessage(cursor.getString(cursor.getColumnIndex(LocalchatDB.COLUMN_CHAT)));
			arrayChat.add(chatMessage);
		}
		cursor.close();
		// A fresh adapter is set on every reload instead of notifying the old one.
		listChat.setAdapter(new ArrayAdapter<LiveChatArray>(context,
				android.R.layout.simple_list_item_1, arrayChat) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 rows are a single TextView, so the cast holds; recycled rows
				// get their gravity and color set again on every call.
				TextView row = (TextView) super.getView(position, convertView, parent);
				LiveChatArray chatMessage = getItem(position);
				// Any type other than "female", including "male", is drawn as one's own message:
				// right-aligned, in the other color.
				boolean partner = chatMessage.getType().equals("female");
				row.setText(chatMessage.getMessage());
				row.setGravity(partner ? Gravity.LEFT : Gravity.RIGHT);
				row.setTextColor(partner ? Color.rgb(0xC2, 0x18, 0x5B) : Color.rgb(0x15, 0x65, 0xC0));
				return row;
			}
		});
	}
}
