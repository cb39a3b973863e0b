/*
 * Lets the user pick items from four fixed lists, plus free text, and pushes them to a partner
 * device as an EMDONE message. Each category button sets the static shownList and opens
 * SomeDialog, whose onCreateDialog binds that category's names and check array. Ticks accumulate
 * in selectedItems across all dialogs and are kept until a send. sendData joins the names with a
 * WWW suffix, URL-encodes them and hands a push request to JsonFetcher; on the receiving device,
 * GCMIntentService strips the EMDONE, prefix.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;
import com.chatapp.util.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetEmDoneFragment extends Fragment {

	/**
	 * Shared by the click handler and the dialog: a value from 1 to 4 must be set before show,
	 * because onCreateDialog reads it to choose the list, and any other value keeps the previous
	 * dialogItems.
	 */
	private static int shownList = 1;

	protected TextView bt_grossary, bt_Medicine, bt_Party, bt_gifts;

	private Button bt_send;

	EditText custom_item;
	StringBuilder sb;
	protected String[] grossary = { "Onion", "Rice", "Salt", "Sugar" };

	protected String[] Medicine = { "Vicks", "Cough syrup", "Pudin hara",
			"Hajmola" };

	protected String[] Party_supply = { "Cake", "iPill", "Contraceptive",
			"Keg" };

	protected String[] gifts = { "iPad", "ipod", "Nexus", "Doll" };

	/**
	 * Each check array is sized from its name array and handed to the dialog as its checked state,
	 * so index i always refers to the same name in both.
	 */
	protected boolean[] grossarySelections = new boolean[grossary.length];
	protected boolean[] medicineSelections = new boolean[Medicine.length];
	protected boolean[] partySupplySelections = new boolean[Party_supply.length];
	protected boolean[] giftSelections = new boolean[gifts.length];

	String[] dialogItems = null;
	/**
	 * Indexes ticked in the open dialog, collected so that OK can clear them; an item ticked again
	 * is added twice, which only repeats its reset.
	 */
	ArrayList<Integer> pos = new ArrayList<Integer>();
	boolean[] dialogSelections = null;
	/**
	 * Chosen names from every category, without duplicates, kept until sendData clears them.
	 */
	ArrayList<String> selectedItems = new ArrayList<String>();
	List<String> customItems = new ArrayList<String>();

	Context context;

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public GetEmDoneFragment() {
	}

	/**
	 * The context passed here is overwritten in onAttach by the hosting activity.
	 */
	public GetEmDoneFragment(Context context) {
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

		View rootView = inflater.inflate(R.layout.fragment_getemdone,
				container, false);
		initializebase(rootView);
		setListeners();
		return rootView;

	}

	private void initializebase(View view) {
		bt_grossary = (TextView) view.findViewById(R.id.grossary);
		bt_Medicine = (TextView) view.findViewById(R.id.medicine);
		bt_Party = (TextView) view.findViewById(R.id.partsupply);
		bt_gifts = (TextView) view.findViewById(R.id.gifts);
		bt_send = (Button) view.findViewById(R.id.send);
		custom_item = (EditText) view.findViewById(R.id.customs);

	}

	private void setListeners() {
		bt_grossary.setOnClickListener(new ButtonClickHandler());
		bt_Medicine.setOnClickListener(new ButtonClickHandler());
		bt_Party.setOnClickListener(new ButtonClickHandler());
		bt_gifts.setOnClickListener(new ButtonClickHandler());
		bt_send.setOnClickListener(new ButtonClickHandler());

	}

	public class ButtonClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.grossary:
				shownList = 1;
				// The host activity must be a FragmentActivity, because the support dialog needs
				// its support fragment manager; with any other host this cast throws.
				new SomeDialog().show(((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction(), "items dialog");
				break;
			case R.id.medicine:
				shownList = 2;
				new SomeDialog().show(((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction(), "items dialog");
				break;
			case R.id.partsupply:
				shownList = 3;
				new SomeDialog().show(((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction(), "items dialog");
				break;
			case R.id.gifts:
				shownList = 4;
				new SomeDialog().show(((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction(), "items dialog");
				break;

			case R.id.send:
				// Nothing is built or sent without a connection; in that case the user only sees a
				// toast.
				if (Constant.isConnectingToInternet(context)) {
					sendData();
				} else {
					Toast.makeText(context, "Please Connect to internet first",
							Toast.LENGTH_LONG).show();
				}

				break;
			default:
				break;
			}
		}

	}

	public class SomeDialog extends DialogFragment {

		public Dialog onCreateDialog(Bundle savedInstanceState) {

			switch (shownList) {
			case 1:
				dialogItems = grossary;
				dialogSelections = grossarySelections;
				break;
			case 2:
				dialogItems = Medicine;
				dialogSelections = medicineSelections;
				break;
			case 3:
				dialogItems = Party_supply;
				dialogSelections = partySupplySelections;
				break;
			case 4:
				dialogItems = gifts;
				dialogSelections = giftSelections;
				break;

			default:
				break;
			}

			return new AlertDialog.Builder(getActivity())
					
					.setTitle("Select Items")
					.setMultiChoiceItems(dialogItems, dialogSelections,

							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									Log.i("ME", dialogItems[which] + " selected: "
											+ isChecked);

									Log.i("item", dialogItems[which]);
									if (isChecked) {

										// The contains check keeps a name from being listed twice:
										// ticking Rice, pressing OK and ticking it again still
										// leaves one Rice.
										if (!selectedItems.contains(dialogItems[which]))
											selectedItems.add(dialogItems[which]);
										pos.add(which);
									} else if (selectedItems
											.contains(dialogItems[which])) {
										// Unticking drops the name from selectedItems, but its
										// index stays in pos and is reset again on OK.
										selectedItems.remove(dialogItems[which]);
									}
								}
							})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								// On OK the ticks are cleared in both the check array and the list
								// view, so the next opening shows an empty list while the names
								// stay in selectedItems. Closing the dialog any other way keeps
								// the ticks and pos.
								printSelectedItems(); 
								// uncheck the items checked so far
								for (int i = 0; i < pos.size(); i++) {
									dialogSelections[pos.get(i)] = false;
									((AlertDialog) dialog).getListView()
											.setItemChecked(pos.get(i), false);
								}
								pos.clear();

								break;
							default:

								break;
							}
						}

					}).create();
		}
	}

	protected void printSelectedItems() {
		for (int i = 0; i < selectedItems.size(); i++)
			Log.i(i + "", selectedItems.get(i));
	}
	public void sendData()
	{

		sb = new StringBuilder();
		// Every name gets a WWW suffix, so Rice and Salt become RiceWWWSaltWWW.
		for (int i1 = 0; i1 < selectedItems.size(); i1++) {
			sb.append(selectedItems.get(i1)+"WWW");
		}
		if (custom_item.getText().toString() != null ) {
			if(!custom_item.getText().toString().equalsIgnoreCase("")){
			// Comma-separated text becomes several items; String.split drops trailing empty parts
			// and keeps spaces, so a, b, adds aWWW and then bWWW with its leading space.
			if (custom_item.getText().toString().contains(",")) {

				String[] customitems = custom_item.getText().toString()
						.split(",");
				customItems = Arrays.asList(customitems);
				for (int i2 = 0; i2 < customItems.size(); i2++) {
					sb.append(customItems.get(i2)+"WWW");
				}
			} else {
				sb.append(custom_item.getText().toString()+"WWW");
			}
		}
		}


		// The builder is empty only when no name is selected and the text box is blank.
		if (sb.length() > 0) {

			Log.i("send", sb.toString());

			// The partner's device id comes from the chat_pref preferences, and an empty string is
			// used when none is stored.
			SharedPreferences settings = context
					.getSharedPreferences("chat_pref", Context.MODE_PRIVATE);
			
			// The logged URL shows the list unencoded, while the request below encodes it.
			Log.e("web_url", "http://push.example/demo/android_push.php?user_deviceid="
					+ settings.getString("partner_user_device", "")
					+ "&message=EMDONE,"+sb.toString());
			try {
				// The list is URL-encoded as UTF-8, so Cough syrupWWW becomes Cough+syrupWWW; the
				// EMDONE, prefix stays outside the encoded part for the receiver to strip.
				JsonFetcher.readInBackground("http://push.example/demo/android_push.php?user_deviceid="
								+ settings.getString("partner_user_device", "")
								+ "&message=EMDONE,"
								+ URLEncoder.encode(sb.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The toast and the reset follow the call directly, and no response is examined here.
			Toast.makeText(getActivity(), "Items Send Succesfully",
					Toast.LENGTH_LONG).show();
			custom_item.setText("");
			// Clearing the names makes the next message start empty; the check arrays were already
			// reset when each dialog's OK was pressed.
			selectedItems.clear();
		} else {
			Toast.makeText(getActivity(), "Select some item first",
					Toast.LENGTH_LONG).show();
		}
	
	
	}
	

}
