/*
 * Intro screen for the appropriateness test whose button opens the trading profile screen and
 * closes this one.
 */
package com.elladex.ui.kyc.questionnaire;

import android.os.Bundle;
import android.widget.Button;

import com.elladex.R;
import com.elladex.ui.base.BaseActivity;

public class ATWelcomeScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appropriateness_test_introduction);
        Button activateAccountBtn = findViewById(R.id.btnATIntroduction);

        activateAccountBtn.setOnClickListener(view -> {
            getDialogManager().showATTradingProfileActivity(ATWelcomeScreenActivity.this);
            // Finishing here keeps this screen out of the way once the next screen has opened.
            finish();
        });
    }

    /**
     * Left empty so the back key does nothing and the button is the only way on.
     */
    @Override
    public void onBackPressed() {

    }
}
