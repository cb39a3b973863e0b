/*
 * Tests the chat screen and incoming pushes on a device already paired as the joining partner.
 * Sent messages are checked through server.pushes, where each entry is the target device id and
 * the pushed text, and through the chat list adapter. Incoming pushes go through runGcm and are
 * checked by the activity they start or the notification they post.
 */
package com.galvetix.uandi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chatapp.gcm.EmDoneActivity;
import com.chatapp.gcm.EmotionActivity;
import com.chatapp.gcm.TouchActivity;
import com.galvetix.uandi.data.LocalchatDB;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatAndPushTest extends BackendTest {
	ActivityController<MainFragmentActivity> controller;
	MainFragmentActivity main;

	@Before
	public void openChat() {
		pairedAsBob();
		// setup drives the activity to resumed, so onResume has already placed LiveChatFragment in
		// the container.
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = controller.get();
		idle();
	}

	ListAdapter chat() {
		return ((ListView) main.findViewById(R.id.listChat)).getAdapter();
	}

	void send(String text) {
		((EditText) main.findViewById(R.id.et_message)).setText(text);
		main.findViewById(R.id.btn_send).performClick();
		// Runs the send task's onPostExecute, which stores the row, clears the field and reloads
		// the list.
		idle();
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	String shownBy(Class<? extends Activity> type) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The started intent is replayed into a real activity, so its MSG extra passes through
		// onCreate and show.
		Activity activity = Robolectric.buildActivity(type, started).setup().get();
		return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void sentMessagesArePushedAndListedNewestFirst() {
		send("hi there");
		send("fish & chips?");
		assertEquals("", ((EditText) main.findViewById(R.id.et_message)).getText().toString());
		// A blank message is dropped before any request, so pushes keeps only two entries.
		send(" ");
		// The & survives because the sender URL-encodes the text.
		assertEquals(Arrays.asList("devA CHAT,hi there", "devA CHAT,fish & chips?"), server.pushes);
		assertEquals(2, chat().getCount());
		LiveChatArray newest = (LiveChatArray) chat().getItem(0);
		assertEquals("male", newest.getType());
		assertEquals("fish & chips?", newest.getMessage());
	}

	@Test
	public void incomingChatRefreshesTheOpenChatOrNotifies() {
		// The chat is resumed, so isCreated is true and the push updates the list without a
		// notification.
		runGcm(push("CHAT,hello"));
		assertEquals("hello", ((LiveChatArray) chat().getItem(0)).getMessage());
		assertTrue(notifications().isEmpty());

		// After pause, isCreated is false and the receiver is unregistered, so the next push
		// notifies and sets gcmflag instead.
		controller.pause();
		runGcm(push("CHAT,see you"));
		assertEquals(1, notifications().size());
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainFragmentActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(MainFragmentActivity.gcmflag);
		// Resuming consumes gcmflag and shows a fresh chat fragment, which reads the new message
		// from the database.
		controller.resume();
		idle();
		assertEquals("see you", ((LiveChatArray) chat().getItem(0)).getMessage());
	}

	@Test
	public void pushesOpenTheirScreensOrNotify() {
		runGcm(push("EMOTION,LOVE"));
		assertEquals("LOVE", shownBy(EmotionActivity.class));
		runGcm(push("TOUCH,thinking of you"));
		assertEquals("thinking of you", shownBy(TouchActivity.class));
		runGcm(push("TOUCH,"));
		// An empty payload after the comma still opens the screen, with empty text.
		assertEquals("", shownBy(TouchActivity.class));
		runGcm(push("EMDONE,MilkWWWBreadWWW"));
		// The trailing WWW becomes a newline, which trim removes, leaving two lines.
		assertEquals("Milk\nBread", shownBy(EmDoneActivity.class));

		// MOMENTS pushes open no screen; they notify and set closefrag for MainFragmentActivity.
		runGcm(push("MOMENTS,Dinner in 2 hours"));
		assertEquals(1, notifications().size());
		assertTrue(MainFragmentActivity.closefrag);
	}

	@Test
	public void localChatListsNewestFirstAndDeletesAll() {
		LocalchatDB db = new LocalchatDB(app);
		db.addMessage("male", "first");
		db.addMessage("female", "second");
		Cursor cursor = db.getMesgDB();
		// The first row is the later insert, matching the newest-first chat list.
		cursor.moveToFirst();
		assertEquals("second", cursor.getString(cursor.getColumnIndex(LocalchatDB.COLUMN_CHAT)));
		assertEquals(2, cursor.getCount());
		cursor.close();
		db.deleteall();
		cursor = db.getMesgDB();
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
