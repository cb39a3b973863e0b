/*
 * Screen for a pushed message. onCreate reads the MSG extra and passes it through show, which
 * subclasses override to reformat the text before it fills tv_message.
 */
package com.chatapp.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galvetix.uandi.R;

/**
 * Shows the message a push brought in its MSG extra
 */
public class EmotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcm_message);
		TextView tv_message = (TextView) findViewById(R.id.tv_message);
		tv_message.setText(show(getIntent().getStringExtra("MSG")));
	}

	protected String show(String message) {
		return message;
	}
}
