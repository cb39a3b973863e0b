/*
 * Displays pushed items one per line, replacing each WWW with a newline and trimming the trailing
 * break.
 */
package com.chatapp.gcm;

public class EmDoneActivity extends EmotionActivity {

	/**
	 * The items come joined by WWW: one a line
	 */
	@Override
	protected String show(String message) {
		return message.replace("WWW", "\n").trim();
	}
}
