/*
 * Shows a confirmation screen whose single button only finishes the activity. It writes no
 * preferences, and its load, save and restore hooks have empty bodies.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirabex.tunekast3.R;

public class OptOutConfirmationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opt_out_confirmation);

        Button optOutButton = findViewById(R.id.opt_out_confirmation_button);

        // Closing returns to whatever screen started this one; no result is set.
        optOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSave() {

    }

    @Override
    protected void onRestore() {

    }

    @Override
    protected void onLoad() {

    }
}
