/*
 * Host screen with five buttons, each replacing the single container fragment with a new screen
 * fragment. onResume consumes the static flags set by the push service: gcmflag opens the chat,
 * otherwise closefrag opens close encounters, otherwise the chat is added only if the container is
 * empty. That last check keeps a fragment the system restored after recreation.
 */
package com.galvetix.uandi;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class MainFragmentActivity extends FragmentActivity {
	/** Set by GCMIntentService: show the chat / close encounters when this activity comes to the front */
	public static boolean gcmflag, closefrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gcmflag) {
			// Each flag is cleared before showing its screen, so the next resume does not reopen
			// it; gcmflag wins when both are set.
			gcmflag = false;
			showFragment(new LiveChatFragment(this));
		} else if (closefrag) {
			closefrag = false;
			showFragment(new CloseEnCounterFragment(this));
		} else if (getFragmentManager().findFragmentById(R.id.container) == null) {
			showFragment(new LiveChatFragment(this));
		}
	}

	private void setListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_chat:
					showFragment(new LiveChatFragment(MainFragmentActivity.this));
					break;
				case R.id.btn_emotions:
					showFragment(new EmotionsFragment(MainFragmentActivity.this));
					break;
				case R.id.btn_find_partner:
					showFragment(new FindPartnerFragment(MainFragmentActivity.this));
					break;
				case R.id.btn_getemdone:
					showFragment(new GetEmDoneFragment(MainFragmentActivity.this));
					break;
				case R.id.btn_close_encounters:
					showFragment(new CloseEnCounterFragment(MainFragmentActivity.this));
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.btn_chat).setOnClickListener(listener);
		findViewById(R.id.btn_emotions).setOnClickListener(listener);
		findViewById(R.id.btn_find_partner).setOnClickListener(listener);
		findViewById(R.id.btn_getemdone).setOnClickListener(listener);
		findViewById(R.id.btn_close_encounters).setOnClickListener(listener);
	}

	private void showFragment(Fragment fragment) {
		// replace drops whatever screen was in the container, and the transaction is not added to
		// the back stack.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}
}
