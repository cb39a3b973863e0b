/*
 * Tests sign-up end to end. Two phones simulated in one app pair through the launcher,
 * registration and join-by-code; bad input, an unknown code and an unpaired verification are
 * refused; a registered user skips to the main screen. Both phones share the same preferences, so
 * the second phone's GCM id is cleared and its profile overwrites the first.
 */
package com.galvetix.uandi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends BackendTest {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String error(Activity activity, int id) {
		// String.valueOf turns a missing error into the text null, so comparisons fail with a
		// message instead of throwing.
		return String.valueOf(((EditText) activity.findViewById(id)).getError());
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		// Builds the next activity from the intent the previous one started, as the system would.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pairsTwoPhonesFromTheLauncher() {
		SharedPreferences settings = app.getSharedPreferences("chat_pref", 0);
		// phone A: the launcher gets a GCM id, then registers the couple
		UserRegisterActivity start = Robolectric.setupActivity(UserRegisterActivity.class);
		// The launcher starts GCM registration as a service; running it stores this phone's regid
		// in the UandI preferences.
		runGcm(shadowOf(app).getNextStartedService());
		// Kept to check at the end that the joining phone's push target is this first device.
		String deviceA = app.getSharedPreferences("UandI", 0).getString("regid", "");
		start.findViewById(R.id.btn_register).performClick();
		RegistrationActivity register = next(start, RegistrationActivity.class);
		type(register, R.id.et_name, "Ann");
		type(register, R.id.et_email, "ann@x.com");
		type(register, R.id.et_partner_email, "bob@x.com");
		register.findViewById(R.id.btn_register).performClick();
		idle();
		// pair has stored the typed email before starting VerifyPartnerActivity.
		next(register, VerifyPartnerActivity.class);
		assertEquals("ann@x.com", settings.getString("my_email", ""));

		// phone B: a new GCM id, then the code that was mailed to Bob
		app.getSharedPreferences("UandI", 0).edit().clear().commit();
		start = Robolectric.setupActivity(UserRegisterActivity.class);
		runGcm(shadowOf(app).getNextStartedService());
		start.findViewById(R.id.btn_have_code).performClick();
		AlreadyHaveCodeActivity join = next(start, AlreadyHaveCodeActivity.class);
		// The server holds exactly one code, issued by the registration above.
		type(join, R.id.et_code, server.codes.keySet().iterator().next());
		join.findViewById(R.id.btn_submit).performClick();
		idle();
		VerifyPartnerActivity verify = next(join, VerifyPartnerActivity.class);
		// The join call passes no email, so this value came from the server's reply.
		assertEquals("bob@x.com", settings.getString("my_email", ""));

		// After verifying, the partner's device id and name and the register flag must be stored,
		// and the main screen started.
		verify.findViewById(R.id.btn_verify).performClick();
		idle();
		assertEquals(deviceA, settings.getString("partner_user_device", ""));
		assertEquals("Ann", settings.getString("partner_name", ""));
		assertTrue(settings.getBoolean("register", false));
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesBadFieldsAnUnknownCodeAndAnUnpairedVerification() {
		RegistrationActivity register = Robolectric.setupActivity(RegistrationActivity.class);
		type(register, R.id.et_name, "Al");
		type(register, R.id.et_email, "ann@");
		// All three errors are expected at once, which holds only because the validations are
		// combined with a non-short-circuit &.
		register.findViewById(R.id.btn_register).performClick();
		idle();
		assertEquals(register.getString(R.string.Name_invalid), error(register, R.id.et_name));
		assertEquals(register.getString(R.string.email_invalid), error(register, R.id.et_email));
		assertEquals(register.getString(R.string.partner_email_empty), error(register, R.id.et_partner_email));
		// No code was issued, which shows the request was never sent.
		assertTrue(server.codes.isEmpty());
		assertNull(shadowOf(register).getNextStartedActivity());

		AlreadyHaveCodeActivity join = Robolectric.setupActivity(AlreadyHaveCodeActivity.class);
		// An empty code fails validation before any request.
		join.findViewById(R.id.btn_submit).performClick();
		assertEquals(join.getString(R.string.partner_empty), error(join, R.id.et_code));
		type(join, R.id.et_code, "123456");
		// A well-formed but unknown code gets no success reply, so pair shows the caller's failure
		// message.
		join.findViewById(R.id.btn_submit).performClick();
		idle();
		assertEquals("Wrong code, please check it", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(join).getNextStartedActivity());

		// Only my_email is set, with no partner joined, so verification must fail.
		app.getSharedPreferences("chat_pref", 0).edit().putString("my_email", "ann@x.com").commit();
		VerifyPartnerActivity verify = Robolectric.setupActivity(VerifyPartnerActivity.class);
		verify.findViewById(R.id.btn_verify).performClick();
		idle();
		assertEquals("Still not verified..!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void registeredUserGoesStraightToTheMainScreen() {
		// The register flag alone is enough for the launcher to skip sign-up.
		app.getSharedPreferences("chat_pref", 0).edit().putBoolean("register", true).commit();
		UserRegisterActivity start = Robolectric.setupActivity(UserRegisterActivity.class);
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The launcher finishes itself, so back does not return to it.
		assertTrue(start.isFinishing());
	}
}
