/*
 * Join screen for a user who received a partner code. On submit it validates the code field and
 * hands the code to RegistrationActivity.pair, which sends it to the join page and opens
 * VerifyPartnerActivity on success.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AlreadyHaveCodeActivity extends Activity {
	private EditText et_code;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.have_code);
		initializebase();
		setListeners();
	}

	private void initializebase() {
		et_code = (EditText) findViewById(R.id.et_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void setListeners() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// myEmail is null here, so a stored my_email can only come from the server's
				// reply.
				if (Validations.isValidPartnerCode(et_code, AlreadyHaveCodeActivity.this))
					RegistrationActivity.pair(AlreadyHaveCodeActivity.this, "android_have_code.php", null,
							"Wrong code, please check it", "code", et_code.getText().toString().trim());
			}
		});
	}
}
