/*
 * Receives GCM callbacks for the app: the registration id is saved to private preferences, and
 * each incoming message is routed by its text prefix. A CHAT message is stored in the local chat
 * database and then either broadcast to an open live chat screen or shown as a notification. The
 * other known prefixes go straight to generateNotification. That helper either posts a status-bar
 * notification (CHAT, WISH, MOMENTS) or starts an activity at once (TOUCH, EMOTION, EMDONE),
 * passing on the text after the prefix and one separator character.
 */
package com.galvetix.uandi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.chatapp.gcm.EmDoneActivity;
import com.chatapp.gcm.EmotionActivity;
import com.chatapp.gcm.TouchActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.galvetix.uandi.data.LocalchatDB;

public class GCMIntentService extends GCMBaseIntentService {
	// Use your PROJECT ID from Google API into SENDER_ID
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// Tag used on log messages.
	private static final String TAG = "===GCMIntentService===";
	String regid="";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		 Log.i(TAG, "Device registered: regId = " + registrationId);
		 // The id is kept in the field and also written under the key regid in the UandI
		 // preferences; commit writes synchronously, so the value is stored before this callback
		 // returns.
		 regid=registrationId;
		 SharedPreferences pref=this.getApplicationContext().getSharedPreferences("UandI", MODE_PRIVATE); 
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putString("regid", regid);
		 editor.commit(); 
	}

	/**
	 * Method called on device unregistred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	LocalchatDB chat_db;
	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i(TAG, "new message= ");
		
		// The payload comes from the message extra, and the start of this string alone selects the
		// branch below.
		String message = intent.getExtras().getString("message");
		// Every backslash is removed before prefix matching, so CHAT,it\'s arrives as CHAT,it's.
		message=message.replace("\\", "");
		Log.i("MESSEGE",message);
		
		try {
			// A new database helper is made for each message and kept in the field that the CHAT
			// branch writes to.
			chat_db = new LocalchatDB(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (message.startsWith("CHAT")) {
			LiveChatArray chatMessage = new LiveChatArray();
			chatMessage.setType("female");
			// substring(5) drops the four-letter prefix plus one separator, so CHAT,hi gives hi;
			// every received chat line is stored with the role female.
			chatMessage.setMessage(message.substring(5, message.length()));
			Log.e("msg",message.substring(5, message.length()));
			
			// An empty body is not stored, but it still reaches the broadcast or notification step
			// below.
			if(!message.substring(5, message.length()).equalsIgnoreCase(""))
				chat_db.addMessage(chatMessage.getType(),chatMessage.getMessage());
			// When the live chat fragment reports that it exists, only a broadcast of its
			// ACTION_MESSAGE is sent and no notification appears.
			if (LiveChatFragment.isCreated) {
				try {
					this.sendBroadcast(new Intent(LiveChatFragment.ACTION_MESSAGE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				generateNotification(context, message);
			}
		}
		else if (message.startsWith("EMOTION")) {
			generateNotification(context, message);
		}
		else if (message.startsWith("TOUCH")) {
			generateNotification(context, message);
		}else if (message.startsWith("MOMENTS")) {
			generateNotification(context, message);
		}else if (message.startsWith("EMDONE")) {
			generateNotification(context, message);
		}
	}

	/**
	 * Method called on error
	 * */
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		
	}

	/**
	 * Method called on recoverable error
	 * */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		Log.i("Notify", "Called Service");
		if (message.startsWith("CHAT")) 
		{
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The ticker text is the full message with its prefix, while the expanded text set
			// below drops the prefix.
			Notification notification = new Notification(icon, message, when);

			String title = "U&I Chat";

			Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
			notificationIntent.putExtra("CHAT","CHAT");
			// The static flag is set when the notification is built, not when the user taps it.
			MainFragmentActivity.gcmflag=true;
			notificationIntent.putExtra("message",message.substring(5,message.length()));
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
			// code 0, so a tap opens the newest chat text rather than an older one.
			PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message.substring(5,message.length()), intent);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notification);
		}
		else if (message.startsWith("TOUCH")) {
			Intent notifIntent = new Intent(context,TouchActivity.class);
			// Offset 6 skips TOUCH and one separator.
			notifIntent.putExtra("MSG",message.substring(6,message.length()));
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifIntent);
		}
		else if (message.startsWith("WISH")) {
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);

			String title = "U&I Chat";

			Intent notificationIntent = new Intent(context,
					RegistrationActivity.class);
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Flag 0 reuses a matching pending intent as it is; this intent carries no extras, so
			// only the target and flags matter.
			PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
			notification.setLatestEventInfo(context, title, message.substring(5,message.length()), intent);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notification);
		}
		
		else if (message.startsWith("MOMENTS")) 
		{
			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);

			String title = "U&I Moment";
			// Set as soon as a moment notification is posted, whether or not the user taps it.
			MainFragmentActivity.closefrag=true;
			Intent notificationIntent = new Intent(context,MainFragmentActivity.class);
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
			// Offset 8 skips MOMENTS (seven letters) and one separator.
			notification.setLatestEventInfo(context, title,message.substring(8,message.length()), intent);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notification);
		} 
		else if (message.startsWith("EMDONE")) 
		{
			Intent notifIntent = new Intent(context,
					EmDoneActivity.class);
			// Offset 7 removes the EMDONE, prefix that GetEmDoneFragment.sendData puts in front of
			// its item list, leaving for example RiceWWWSaltWWW.
			notifIntent.putExtra("MSG",message.substring(7,message.length()));
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifIntent);
		}
		else if (message.startsWith("EMOTION")) {
			Intent notifIntent = new Intent(context,
					EmotionActivity.class);
			// Offset 8 skips EMOTION and one separator.
			notifIntent.putExtra("MSG",message.substring(8,message.length()));
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifIntent);
		}
	}
}
