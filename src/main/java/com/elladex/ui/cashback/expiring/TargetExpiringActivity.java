/*
 * Reads the cashback bonus in onCreate and closes at once when there is none; otherwise initViews
 * fills the screen, and subclasses extend it. The close and keep-trading buttons share one
 * listener that calls onBackPressed. mBonus is protected so subclasses can read the bonus id.
 */
package com.elladex.ui.cashback.expiring;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.Bonus;
import com.elladex.models.Challenge;
import com.elladex.ui.base.BaseActivity;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.ResourceUtils;

/**
 * Tells the user that the cashback target has expired, with what was still missing to reach it.
 * TargetExpiringWithExtendActivity adds the choice to extend or skip the target.
 */
public class TargetExpiringActivity extends BaseActivity {

    protected Bonus mBonus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_expiring_activity);

        mBonus = getDataManager().getCashbackBonus();
        // Closing here skips registerLoadingPanel and initViews, so initViews can rely on mBonus
        // being non-null; finish still resets the dialog manager's flags.
        if (mBonus == null) {
            finish();
            return;
        }

        registerLoadingPanel();
        initViews();
    }

    protected void initViews() {
        findViewById(R.id.btnExpiringClose).setOnClickListener(closeActivityListener);

        TextView txtExpiringTitle = findViewById(R.id.txtExpiringTitle);
        txtExpiringTitle.setText(getResourceManager().getResource(this, R.string.mo_target_expiring_title));

        TextView txtExpiringChallenge = findViewById(R.id.txtExpiringChallenge);
        TextView txtExpiringText = findViewById(R.id.txtExpiringText);
        Challenge challenge = mBonus.getChallenge();
        if (challenge != null) {
            txtExpiringChallenge.setText(getResourceManager().getCashbackChallengeName(challenge.getType()));
            // Only whole achievements count: a requirement of 10 and an achievement of 7.6 give 10
            // - 7 = 3 left.
            int achievementsLeft = (int) (challenge.getRequirement() - Math.floor(challenge.getAchievement()));
            txtExpiringText.setText(ResourceUtils.getHtmlResource(getResourceManager().getCashbackExpiredFirst(this, challenge,
                    achievementsLeft, getStateManager().getActiveAccountCurrencySymbol(this))));
        } else {
            // Without a challenge, both its name and the missing-amount text are hidden, leaving
            // the title and buttons.
            txtExpiringChallenge.setVisibility(View.GONE);
            txtExpiringText.setVisibility(View.GONE);
        }

        TextView btnKeepTrading = findViewById(R.id.btnExpiringKeepTrading);
        btnKeepTrading.setText(getResourceManager().getResource(this, R.string.mo_keep_trading));
        btnKeepTrading.setOnClickListener(closeActivityListener);
    }

    /**
     * Protected so subclasses can reuse it; it goes through onBackPressed rather than calling
     * finish directly.
     */
    protected final View.OnClickListener closeActivityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Lets the expiring popup show again later and releases the popups held back while this screen
     * was open.
     */
    @Override
    public void finish() {
        super.finish();
        getDialogManager().setIsExpiringShowing(false);
        getDialogManager().setPausePopups(this, false);
        LayoutUtils.overridePendingExitHorizontalTransition(this);
    }
}
