/*
 * Shows a portrait-only modal that slides down from the top and hosts
 * AppropriatenessTestMaxLeverageFragment in its frame container. Before the fragment is placed,
 * the current user's max-leverage record is marked eligible. The slide-up exit animation is
 * requested both in finish and in onDestroy.
 */
package com.elladex.ui.maxleverage;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elladex.R;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestMaxLeverageFragment;

public class WaiverModalActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
        setContentView(R.layout.waiver_modal_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Not guarded by savedInstanceState, so the flag is set again on every creation, including
        // recreation after a configuration change.
        getDataManager().getUser().getMaxLeverage().setIsEligible(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This replace also runs on every creation, so a fragment restored by the system is
        // swapped for a new instance.
        transaction.replace(R.id.frameFragmentContainer,
                AppropriatenessTestMaxLeverageFragment.newInstance(), "");
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit animation applies to the closing transition.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }
}
