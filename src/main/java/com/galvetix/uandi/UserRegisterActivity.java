/*
 * Routes the user at launch. If the "register" flag in the chat_pref preferences is set, it goes
 * straight to MainFragmentActivity. Otherwise it shows the registration screen, whose two buttons
 * lead to RegistrationActivity or AlreadyHaveCodeActivity. Before showing that screen, it asks
 * GCMRegistrar for a registration when no regid is stored in the UandI preferences.
 */
package com.galvetix.uandi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;

public class UserRegisterActivity extends Activity {
    private Button btn_have_code, btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VerifyPartnerActivity sets this flag to true once the partner is confirmed. Returning
        // right after finish() keeps setContentView and the listeners from running on an activity
        // that is already finishing.
        if (getSharedPreferences("chat_pref", MODE_PRIVATE).getBoolean("register", false)) {
            startActivity(new Intent(this, MainFragmentActivity.class));
            finish();
            return;
        }
        if (getSharedPreferences("UandI", MODE_PRIVATE).getString("regid", "").equals(""))
            GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        setContentView(R.layout.user_registration_screen);
        initializebase();
        setListeners();
    }

    private void initializebase() {

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_have_code = (Button) findViewById(R.id.btn_have_code);
    }

    private void setListeners() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // Finishing here means Back from the next screen does not come back to this
                // chooser; the other button does the same.
                finish();

            }
        });

        btn_have_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this, AlreadyHaveCodeActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
