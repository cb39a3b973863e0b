/*
 * Sign-up screen plus the shared pairing call. On register it validates name, email and partner
 * email and passes them to pair; AlreadyHaveCodeActivity reuses pair for the join-by-code page.
 * pair checks connectivity, shows a blocking spinner and sends the request off the UI thread. On
 * success it stores my_email, opens VerifyPartnerActivity and finishes the calling screen;
 * otherwise it toasts the caller's failure text.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;
import com.chatapp.util.Constant;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RegistrationActivity extends Activity {
	private EditText et_name, et_email, et_partner_email;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		initializebase();
		setListeners();
	}

	private void initializebase() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_partner_email = (EditText) findViewById(R.id.et_partner_email);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	private void setListeners() {
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// each field shows its own error
				if (Validations.validateName(et_name, RegistrationActivity.this)
						& Validations.validateEmail(et_email, RegistrationActivity.this)
						& Validations.validatePartnerEmail(et_partner_email, RegistrationActivity.this)) {
					String email = et_email.getText().toString().trim();
					// The typed email is passed as the fallback, so my_email is set even when the
					// reply carries none.
					pair(RegistrationActivity.this, "android_register.php", email,
							"Registration failed, please try again",
							"name", et_name.getText().toString().trim(), "email", email,
							"partner_email", et_partner_email.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Calls the backend's page with the params (name, value, ...) and this device's regid; on status
	 * "1" stores my_email (the one returned, else myEmail) and opens VerifyPartnerActivity
	 */
	static void pair(final Activity activity, final String page, final String myEmail,
			final String failMessage, final String... params) {
		// Returns before any dialog or task exists, so nothing needs undoing.
		if (!Constant.isConnectingToInternet(activity)) {
			Toast.makeText(activity, "Please Connect to internet first",
					Toast.LENGTH_LONG).show();
			return;
		}
		final SharedPreferences settings = activity.getSharedPreferences("chat_pref", Context.MODE_PRIVATE);
		// The push registration id saved under UandI; whatever is stored, even an empty string, is
		// sent as user_deviceid.
		final String regid = activity.getSharedPreferences("UandI", Context.MODE_PRIVATE).getString("regid", "");
		final ProgressDialog pd = new ProgressDialog(activity);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so the user cannot act on the screen until onPostExecute
				// dismisses it.
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected String doInBackground(Void... unused) {
				try {
					StringBuilder url = new StringBuilder("https://uandi.example/demo/echaicomp/" + page
							+ "?user_deviceid=" + URLEncoder.encode(regid, "UTF-8"));
					// params must hold name, value pairs; only values are encoded. For example
					// ("code", "123456") appends &code=123456. An odd count throws on params[i +
					// 1], and the catch turns that into a failure.
					for (int i = 0; i < params.length; i += 2)
						url.append("&" + params[i] + "=" + URLEncoder.encode(params[i + 1], "UTF-8"));
					// The empty body from a failed readUrl makes the JSONObject constructor throw,
					// which also ends as a failure.
					JSONObject message = new JSONObject(JsonFetcher.readUrl(url.toString()))
							.getJSONObject("message");
					// A missing message or status, or any status other than "1", returns null.
					// optString falls back to myEmail when my_email is absent, so with the null
					// myEmail of the join flow a reply without my_email is also reported as a
					// failure.
					if (message.getString("status").equals("1"))
						return message.optString("my_email", myEmail);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String email) {
				super.onPostExecute(email);
				// Dismissed before branching, so the spinner never outlives the request.
				pd.dismiss();
				if (email != null) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("my_email", email);
					// commit writes synchronously, so VerifyPartnerActivity can read my_email as
					// soon as it starts.
					editor.commit();
					activity.startActivity(new Intent(activity, VerifyPartnerActivity.class));
					// Finishing the caller keeps the form out of the back stack.
					activity.finish();
				} else
					Toast.makeText(activity, failMessage, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
}
