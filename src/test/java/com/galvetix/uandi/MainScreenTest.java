/*
 * Tests the five main screens of a paired device against the local server: emotion pushes, partner
 * location and weather, grocery requests, upcoming moments, screen restore after recreation, the
 * push flags read in onResume, and the offline check. server.load seeds one text record per call,
 * and server.pushes lists each push as target device and text.
 */
package com.galvetix.uandi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends BackendTest {
	ActivityController<MainFragmentActivity> controller;
	MainFragmentActivity main;

	@Before
	public void openMainScreen() {
		pairedAsBob();
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = controller.get();
		idle();
	}

	void show(int button) {
		main.findViewById(button).performClick();
		idle();
	}

	/** Clicks, checks that nothing was sent on the UI thread, then runs the background work */
	void clickSendingInBackground(int id) {
		List<Runnable> background = new ArrayList<>();
		// Tasks are collected instead of run, so the click returns with its request still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		int sent = server.pushes.size();
		main.findViewById(id).performClick();
		// Equal counts show the click itself made no request on the UI thread.
		assertEquals(sent, server.pushes.size());
		background.forEach(Runnable::run);
		// Restores the inline executor from BackendTest for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void emotionsArePushedToThePartnersDevice() {
		show(R.id.btn_emotions);
		clickSendingInBackground(R.id.rl_love_icon);
		// The first tap went through the deferred path and this one runs inline; both must be
		// pushed, in tap order.
		main.findViewById(R.id.rl_kiss_icon).performClick();
		assertEquals(Arrays.asList("devA EMOTION,LOVE", "devA EMOTION,KISS"), server.pushes);
		assertEquals("Kiss emotion is send", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPartnerShowsTheAddressAndTheNearestWeather() {
		// Records are space-separated: the partner's location, then stations as name, coordinates
		// and temperature. Paris is far closer to the location than Oslo, so its reading is
		// expected.
		server.load("location ann@x.com 48.8584,2.2945");
		server.load("station Paris 48.86,2.35 14");
		server.load("station Oslo 59.91,10.75 -2");
		main.findViewById(R.id.btn_find_partner).performClick();
		// Commits the replace now, so the fragment and its geocoder exist before the address is
		// set.
		main.getFragmentManager().executePendingTransactions();
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, "5 Avenue Anatole France");
		address.setAddressLine(1, "Paris");
		address.setAddressLine(2, "France");
		FindPartnerFragment fragment = (FindPartnerFragment) main.getFragmentManager().findFragmentById(R.id.container);
		// The address is set before idle(), which runs the screen's pending work.
		shadowOf(fragment.geocoder).setFromLocation(Arrays.asList(address));
		idle();
		// The first address line fills fieldAddressLine and the third fills fieldCountry.
		assertEquals("5 Avenue Anatole France", text(R.id.fieldAddressLine));
		assertEquals("France", text(R.id.fieldCountry));
		// Expected as the station name, a dash, the temperature and C.
		assertEquals("Paris - 14 C", text(R.id.tv_temp));
		assertNotNull(((ImageView) main.findViewById(R.id.iv_temp)).getDrawable());
	}

	@Test
	public void findPartnerWithoutAUsableLocationShowsNoAddress() {
		show(R.id.btn_find_partner);
		// With no location on the server, the screen still shows the findPartner view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.findPartner).getVisibility());
		// A single coordinate with no longitude must not yield an address either.
		server.load("location ann@x.com 48.8584");
		show(R.id.btn_find_partner);
		assertEquals(View.VISIBLE, main.findViewById(R.id.findPartner).getVisibility());
		assertEquals("", text(R.id.fieldAddressLine));
	}

	@Test
	public void eachScreenComesBackAfterARotation() {
		for (int button : new int[] { R.id.btn_chat, R.id.btn_emotions, R.id.btn_find_partner,
				R.id.btn_getemdone, R.id.btn_close_encounters }) {
			show(button);
			Class<?> shown = main.getFragmentManager().findFragmentById(R.id.container).getClass();
			// recreate destroys the activity; the fragment must come back from saved state through
			// its no-argument constructor, and onResume leaves it alone because the container is
			// not empty.
			main = controller.recreate().get();
			idle();
			assertEquals(shown, main.getFragmentManager().findFragmentById(R.id.container).getClass());
		}
	}

	@Test
	public void getEmDoneSendsPickedAndTypedItems() {
		show(R.id.btn_getemdone);
		main.findViewById(R.id.send).performClick();
		// Sending with nothing picked or typed only toasts.
		assertEquals("Select some item first", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.grossary).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first and third dialog items are expected to arrive as Onion and Salt in the pushed
		// text.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		EditText customs = (EditText) main.findViewById(R.id.customs);
		// Typed items are comma-separated and are sent after the picked ones.
		customs.setText("Milk,Bread");
		clickSendingInBackground(R.id.send);
		// Each item is followed by WWW, including the last; EmDoneActivity turns this back into
		// lines.
		assertEquals(Arrays.asList("devA EMDONE,OnionWWWSaltWWWMilkWWWBreadWWW"), server.pushes);
		// The typed field is cleared once the send completes.
		assertEquals("", customs.getText().toString());
	}

	@Test
	public void closeEncountersListsTheMomentsToCome() {
		// One of the three moments is in the past; the list is expected to hold two, led by
		// Anniversary dinner.
		server.load("moment ann@x.com Anniversary dinner 2099-02-14T20:00");
		server.load("moment bob@x.com Trip 2098-06-01T08:00");
		server.load("moment ann@x.com First date 2001-02-14T20:00");
		show(R.id.btn_close_encounters);
		ListView list = (ListView) main.findViewById(R.id.listCouner);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtMomentName);
		assertEquals("Anniversary dinner", name.getText().toString());
	}

	@Test
	public void pushFlagsOpenTheChatOrCloseEncounters() {
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof LiveChatFragment);
		MainFragmentActivity.closefrag = true;
		// Pausing and resuming runs onResume again, which reads and clears the flag.
		controller.pause().resume();
		idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof CloseEnCounterFragment);
		assertFalse(MainFragmentActivity.closefrag);
		MainFragmentActivity.gcmflag = true;
		controller.pause().resume();
		idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof LiveChatFragment);
		assertFalse(MainFragmentActivity.gcmflag);
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		show(R.id.btn_emotions);
		// With no active network, isConnectingToInternet is false, so the tap toasts and returns
		// before any request.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.rl_love_icon).performClick();
		assertEquals("Please Connect to internet first", ShadowToast.getTextOfLatestToast());
		assertTrue(server.pushes.isEmpty());
	}
}
