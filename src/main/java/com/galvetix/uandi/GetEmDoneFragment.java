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
import android.support.v4.app.FragmentTransaction;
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

	private static int CONSTANT = 1;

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

	protected boolean[] selections = new boolean[grossary.length];
	protected boolean[] selections1 = new boolean[Medicine.length];
	protected boolean[] selections2 = new boolean[Party_supply.length];
	protected boolean[] selections3 = new boolean[gifts.length];

	String[] temp_str = null;
	ArrayList<Integer> pos = new ArrayList<Integer>();
	boolean[] temp_selections1 = null;
	ArrayList<String> selectedItems = new ArrayList<String>();
	List<String> customItems = new ArrayList<String>();

	Context context;

	/** Used when the system recreates the fragment; the context comes with onAttach */
	public GetEmDoneFragment() {
	}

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
				CONSTANT = 1;
				FragmentTransaction ft = ((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				(new SomeDialog()).show(ft, "date dailog");
				break;
			case R.id.medicine:
				CONSTANT = 2;
				FragmentTransaction ft1 = ((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				(new SomeDialog()).show(ft1, "date dailog");
				break;
			case R.id.partsupply:
				CONSTANT = 3;
				FragmentTransaction ft2 = ((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				(new SomeDialog()).show(ft2, "date dailog");
				break;
			case R.id.gifts:
				CONSTANT = 4;
				FragmentTransaction ft3 = ((FragmentActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				(new SomeDialog()).show(ft3, "date dailog");
				break;

			case R.id.send:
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

			switch (CONSTANT) {
			case 1:
				temp_str = grossary;
				temp_selections1 = selections;
				break;
			case 2:
				temp_str = Medicine;
				temp_selections1 = selections1;
				break;
			case 3:
				temp_str = Party_supply;
				temp_selections1 = selections2;
				break;
			case 4:
				temp_str = gifts;
				temp_selections1 = selections3;
				break;

			default:
				break;
			}

			return new AlertDialog.Builder(getActivity())
					
					.setTitle("Select Items")
					.setMultiChoiceItems(temp_str, temp_selections1,

							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									Log.i("ME", temp_str[which] + " selected: "
											+ isChecked);

									String string1 = "" + temp_str[which];

									Log.i("string1", string1);
									if (isChecked) {

										if (!selectedItems.contains(temp_str[which]))
											selectedItems.add(temp_str[which]);
										pos.add(which);
									} else if (selectedItems
											.contains(temp_str[which])) {
										selectedItems.remove(temp_str[which]);
									}
								}
							})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								printSelectedPlanets(); 
								// uncheck the items checked so far
								for (int i = 0; i < pos.size(); i++) {
									temp_selections1[pos.get(i)] = false;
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

	protected void printSelectedPlanets() {
		for (int i = 0; i < selectedItems.size(); i++)
			Log.i(i + "", selectedItems.get(i));
	}
	public void sendData()
	{

		sb = new StringBuilder();
		for (int i1 = 0; i1 < selectedItems.size(); i1++) {
			sb.append(selectedItems.get(i1).toString()+"WWW");
		}
		if (custom_item.getText().toString() != null ) {
			if(!custom_item.getText().toString().equalsIgnoreCase("")){
			if (custom_item.getText().toString().contains(",")) {

				String[] customitems = custom_item.getText().toString()
						.split(",");
				customItems = Arrays.asList(customitems);
				for (int i2 = 0; i2 < customItems.size(); i2++) {
					sb.append(customItems.get(i2).toString()+"WWW");
				}
			} else {
				sb.append(custom_item.getText().toString()+"WWW");
			}
		}
		}


		if (sb.length() > 0) {

			Log.i("send", sb.toString());

			SharedPreferences settings;
			settings = context
					.getSharedPreferences("chat_pref", Context.MODE_PRIVATE);
			
			Log.e("web_url", "http://push.example/demo/android_push.php?user_deviceid="
					+ ""
					+ settings.getString("partner_user_device", "")
					+ "&message=EMDONE,"+sb.toString());
			try {
				JsonFetcher.readInBackground("http://push.example/demo/android_push.php?user_deviceid="
								+ ""
								+ settings.getString("partner_user_device", "")
								+ "&message=EMDONE,"
								+ URLEncoder.encode(sb.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Toast.makeText(getActivity(), "Items Send Succesfully",
					Toast.LENGTH_LONG).show();
			custom_item.setText("");
			selectedItems.clear();
		} else {
			Toast.makeText(getActivity(), "Select some item first",
					Toast.LENGTH_LONG).show();
		}
	
	
	}
	

}
