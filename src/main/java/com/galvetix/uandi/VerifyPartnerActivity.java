/*
 * Lets a registered user check whether their partner has completed pairing. Tapping the verify
 * button runs an AsyncTask that sends the stored my_email to the server and reads a JSON reply. On
 * status "1", it copies both users' profile fields into the chat_pref preferences. The strStatus
 * field carries the result from the background thread to onPostExecute, which either opens
 * MainFragmentActivity and marks the user as registered or shows a toast.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.chatapp.getset.JsonFetcher;

import java.net.URLEncoder;

import org.json.JSONObject;

public class VerifyPartnerActivity extends Activity
{
	Button btn_verification;
	/**
	 * Starts at "0", so any failure before the server reply is parsed leads to the not-verified
	 * path in onPostExecute.
	 */
	String strStatus="0";
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_partner);
		
		pd = new ProgressDialog(this);
		final SharedPreferences settings = getSharedPreferences("chat_pref", MODE_PRIVATE);		
		 
		btn_verification = (Button)findViewById(R.id.btn_verify);
		btn_verification.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				 // A new task is built for each click because an AsyncTask instance can only be
				 // executed once.
				 new AsyncTask<Void, Void, Void>() 
				   {
					   @Override
					   protected void onPreExecute() 
					   {
					        super.onPreExecute();
					        pd.setMessage("Please Wait..."); 
					        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							// The dialog cannot be cancelled, so the user waits until
							// onPostExecute dismisses it.
							pd.setCancelable(false);
							pd.show();
					   }
					   
						@Override
						protected Void doInBackground(Void... params) 
						{
							try 
							{
								// The e-mail is URL-encoded as UTF-8 so characters like + or @
								// survive in the query string; an empty string is sent when none
								// is stored.
								String stringRegister=JsonFetcher.readUrl("https://uandi.example/demo/echaicomp/android_gcmid.php?email="+URLEncoder.encode(settings.getString("my_email", ""), "UTF-8"));
								JSONObject jsonObject = new JSONObject(stringRegister);								
								// Any network, parse or missing-key exception jumps to the catch
								// below. That leaves strStatus unchanged and skips the preference
								// writes.
								strStatus=jsonObject.getJSONObject("message").getString("status");
								
								/** Store the returned user data in the preferences **/
								if(strStatus.equals("1"))
								{
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("my_email", jsonObject.getJSONObject("message").getString("my_email"));
									editor.putString("my_user_device", jsonObject.getJSONObject("message").getString("my_user_device"));Log.e("my device",jsonObject.getJSONObject("message").getString("my_user_device"));
									editor.putString("my_name", jsonObject.getJSONObject("message").getString("my_name"));
									editor.putString("my_dob", jsonObject.getJSONObject("message").getString("my_dob"));
									editor.putString("my_gender", jsonObject.getJSONObject("message").getString("my_gender"));
									editor.putString("partner_email", jsonObject.getJSONObject("message").getString("partner_email"));
									editor.putString("partner_dob", jsonObject.getJSONObject("message").getString("partner_dob"));
									editor.putString("partner_gender", jsonObject.getJSONObject("message").getString("partner_gender"));
									editor.putString("partner_name", jsonObject.getJSONObject("message").getString("partner_name"));
									editor.putString("partner_user_device", jsonObject.getJSONObject("message").getString("partner_user_device"));Log.e("my device",jsonObject.getJSONObject("message").getString("partner_user_device"));
									editor.putString("togathersince", jsonObject.getJSONObject("message").getString("togathersince"));
									// commit() writes synchronously, which is acceptable here
									// because this code runs on the background thread.
									editor.commit();
								}
							}catch(Exception e){
								e.printStackTrace();
							}	
							return null;
							
						}
						@Override
						protected void onPostExecute(Void result)
						{
							super.onPostExecute(result);
							if(strStatus.equals("1"))
							{
								Intent intent= new Intent(VerifyPartnerActivity.this,MainFragmentActivity.class);
								startActivity(intent);
								// These flags make UserRegisterActivity skip straight to the main
								// screen on later launches.
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("register", true);
								editor.putBoolean("already_code", true);
								editor.commit();
								finish();
							}
							else 
								Toast.makeText(getApplicationContext(), "Still not verified..!!", Toast.LENGTH_LONG).show();
							pd.dismiss();
						}	
				   }.execute();
			}
	    	});
	}
}
