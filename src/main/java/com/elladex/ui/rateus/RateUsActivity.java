/*
 * Hosts the rate-us flow as a portrait modal that slides down, swapping fragments in one container
 * and acting as their IRateUsListener. The opinion screen starts the flow. Yes leads to the store
 * screen, No to the problem description screen, and sending feedback to the thank-you screen.
 * Every screen, including the first, goes on the back stack. The stack depth decides whether Back
 * pops a screen or closes the activity, and the activity keeps its back button's visibility in
 * step with that depth.
 */
package com.elladex.ui.rateus;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elladex.R;
import com.elladex.api.enums.RateUsStatusEnum;
import com.elladex.listeners.IRateUsListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.LayoutUtils;

public class RateUsActivity extends BaseActivity implements IRateUsListener {

    Button btnCloseDialog;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
        setContentView(R.layout.rate_us_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btnCloseDialog = (Button) findViewById(R.id.btnCloseActivity);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStackFragment();
            }
        });

        // Only on first creation: after recreation the fragment manager restores the screens, so
        // the flow is reported as shown, and the user's rate-us flag cleared, just once.
        if (savedInstanceState == null) {
            switchToNewFragment(RateOpinionMattersFragment.newInstance(), false);

            getAppManager().updateRateUs(RateUsStatusEnum.SHOWN, null);
            getDataManager().getUser().setNeedRateUs(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * System Back follows the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        popBackStackFragment();
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        super.onNotificationReceived(notificationType);
    }

    @Override
    public void pressYesButton() {
        switchToRateOnStoreFragment();
    }

    @Override
    public void pressNoButton() {
        switchToProblemDescriptionFragment();
    }

    @Override
    public void pressSendFeedbackButton() {
        switchToThankYouFragment();
    }

    /**
     * Only this path reports FINISHED. The close button and backing out of the first screen call
     * closeActivity without it.
     */
    @Override
    public void pressCloseButton() {
        getAppManager().updateRateUs(RateUsStatusEnum.FINISHED, null);
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    private void popBackStackFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first screen is itself a back stack entry, so a count of 1 means only that screen is
        // showing and Back closes the activity.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            // popBackStack is asynchronous, so the count still includes the entry being popped.
            // Example: opinion then problem gives 2, so Back returns to the opinion screen and
            // hides the button. Thank-you on top gives 3, so Back shows the problem screen with
            // the button visible.
            if (fragmentManager.getBackStackEntryCount() == 2) {
                btnBack.setVisibility(View.GONE);
            } else {
                btnBack.setVisibility(View.VISIBLE);
            }
        } else {
            closeActivity();
        }
    }

    private void switchToRateOnStoreFragment() {
        switchToNewFragment(RateOnStoreFragment.newInstance(), true);
        btnBack.setVisibility(View.VISIBLE);
    }

    private void switchToProblemDescriptionFragment() {
        switchToNewFragment(RateProblemDescriptionFragment.newInstance(), true);
        btnBack.setVisibility(View.VISIBLE);
    }

    private void switchToThankYouFragment() {
        switchToNewFragment(RateThankYouFragment.newInstance(), true);
        btnBack.setVisibility(View.GONE);
    }

    /**
     * Replaces the container content and records the step on the back stack under the fragment's
     * tag; the first screen is added without the slide animation.
     */
    private void switchToNewFragment(BaseFragment fragment, boolean animationNeeded) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animationNeeded) {
            LayoutUtils.setTransactionFullHorizontalAnimation(transaction, this);
        }
        transaction.replace(R.id.frameFragmentContainer, fragment);
        transaction.addToBackStack(fragment.getFragmentTag());
        transaction.commit();
        // Runs the commit at once, so the back stack count read later in popBackStackFragment is
        // already up to date.
        fragmentManager.executePendingTransactions();
    }
}
