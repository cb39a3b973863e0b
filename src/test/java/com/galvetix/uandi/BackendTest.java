/*
 * Shared setup for the app's Robolectric tests. Before each test it starts a UandiServer, routes
 * every HTTP and HTTPS request through it as a proxy with its TLS context, and makes AsyncTask
 * background work run inline. After each test it stops the server and resets the static screen
 * flags, which would otherwise leak into the next test. Helpers drain the main looper, drive
 * GCMIntentService with an intent, and give this device a paired profile.
 */
package com.galvetix.uandi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.chatapp.getset.JsonFetcher;
import com.google.android.gcm.GCMBaseIntentService;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.UandiServer;

/** Starts the backend stand-in and points the app's fixed URLs at it through the proxy settings */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	UandiServer server;
	Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 goes to the constructor; the port actually in use is read back through port().
		server = new UandiServer(0);
		// The app's hosts are fixed in code, so these JVM proxy properties are what send its
		// requests to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		// Lets the HTTPS handshake succeed against the local server by using its TLS setup.
		HttpsURLConnection.setDefaultSSLSocketFactory(UandiServer.tls().getSocketFactory());
		// doInBackground then runs synchronously inside execute(); only onPostExecute still waits
		// for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		ShadowPausedAsyncTask.reset();
		// Static fields survive between tests in the same JVM, so they are returned to their
		// defaults.
		LiveChatFragment.isCreated = false;
		MainFragmentActivity.gcmflag = MainFragmentActivity.closefrag = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs an intent through GCMIntentService as the GCM client would, then delivers what it sent */
	static void runGcm(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent)
				.create().startCommand(0, 1).get();
		// The service's own looper is read reflectively and drained so its intent handling
		// finishes; the following idle then runs whatever it posted to the main thread.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		idle();
	}

	static Intent push(String message) {
		return new Intent(GCMBaseIntentService.RECEIVE).putExtra("message", message);
	}

	/** Ann (devA) registered and Bob (devB) joined with her code; this phone holds Bob's profile */
	void pairedAsBob() {
		JsonFetcher.readUrl("https://uandi.example/demo/echaicomp/android_register.php"
				+ "?name=Ann&email=ann@x.com&partner_email=bob@x.com&user_deviceid=devA");
		JsonFetcher.readUrl("https://uandi.example/demo/echaicomp/android_have_code.php?code="
				+ server.codes.keySet().iterator().next() + "&user_deviceid=devB");
		// Writes the joining device's profile directly, with devA as the push target for sent
		// messages.
		app.getSharedPreferences("chat_pref", 0).edit().putString("my_email", "bob@x.com")
				.putString("partner_email", "ann@x.com").putString("partner_user_device", "devA").commit();
	}
}
