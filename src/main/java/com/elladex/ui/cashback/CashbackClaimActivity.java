/*
 * In onCreate the screen loads the cashback bonus from the data manager and closes at once when
 * there is none; otherwise it fills the views and wires the claim button. A claim hides any old
 * error, shows the loading panel, tracks the event and asks the app manager to claim, with this
 * activity as the callback. onConnectorCallDone either shows the translated error, leaving the
 * claim button in place for a retry, or replaces the text with the claimed amount and rebinds the
 * button to close. finish, which also runs in the missing-bonus case, clears the dialog manager's
 * claim and popup-pause flags.
 */
package com.elladex.ui.cashback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ClaimBonusResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.models.Bonus;
import com.elladex.ui.base.BaseActivity;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

/**
 * Congratulates the user on an achieved cashback target and claims the bonus. After a successful
 * claim the screen shows the amount claimed and its button closes it.
 */
public class CashbackClaimActivity extends BaseActivity implements ConnectorCallListener {

    private Bonus mBonus;
    private TextView txtClaimText;
    private TextView txtClaimError;
    private Button btnClaim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashback_claim_activity);

        mBonus = getDataManager().getCashbackBonus();
        // Without a bonus nothing can be shown or claimed, and returning here keeps initViews from
        // reading a null mBonus.
        if (mBonus == null) {
            finish();
            return;
        }

        registerLoadingPanel();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btnClaimClose).setOnClickListener(closeActivityListener);

        TextView txtClaimTitle = findViewById(R.id.txtClaimTitle);
        txtClaimTitle.setText(getResourceManager().getResource(this, R.string.mo_congratulations));

        TextView txtClaimChallenge = findViewById(R.id.txtClaimChallenge);
        if (mBonus.getChallenge() != null) {
            txtClaimChallenge.setText(getResourceManager().getCashbackChallengeName(mBonus.getChallenge().getType()));
        } else {
            txtClaimChallenge.setVisibility(View.GONE);
        }

        // The same formatted string fills both the amount view and the AMOUNT placeholder of the
        // claim button's text, so the two always match.
        String amount = MiscUtils.getCashbackDisplayValue(mBonus.getAmount(), 1);
        TextView txtClaimAmount = findViewById(R.id.txtClaimAmount);
        txtClaimAmount.setText(amount);

        txtClaimText = findViewById(R.id.txtClaimText);
        txtClaimText.setText(getResourceManager().getResource(this, R.string.mo_cashback_claim_text));

        txtClaimError = findViewById(R.id.txtClaimError);
        txtClaimError.setVisibility(View.GONE);

        btnClaim = findViewById(R.id.btnClaim);
        HashMap<String, String> params = new HashMap<>();
        params.put("AMOUNT", amount);
        btnClaim.setText(getResourceManager().getResourceFormatted(this, R.string.mo_cashback_button_claim, params));
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claim();
            }
        });
    }

    private void claim() {
        txtClaimError.setVisibility(View.GONE);
        setLoadingPanelVisibility(true);
        getApp().getTracker().trackEvent(103);
        // The response is delivered to onConnectorCallDone on this activity, which hides the
        // loading panel again before anything else.
        getAppManager().claimBonusChallenge(this, mBonus.getId());
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        setLoadingPanelVisibility(false);

        // translateError changes the error object itself, whose message is then shown. The claim
        // button keeps its claim listener, so the user can retry.
        if (response.getError() != null) {
            ConnectorError error = response.getError();
            getResourceManager().translateError(error);
            txtClaimError.setText(error.getMessage());
            txtClaimError.setVisibility(View.VISIBLE);
            return;
        }

        // The claimed amount comes from the response; the bonus amount stands in when it is missing.
        ClaimBonusResponseData data = (ClaimBonusResponseData) response.getData();
        float claimedAmount = data != null ? data.getClaimableAmount() : mBonus.getAmount();
        HashMap<String, String> params = new HashMap<>();
        params.put("AMOUNT", MiscUtils.getCashbackDisplayValue(claimedAmount, 1));
        txtClaimText.setText(getResourceManager().getResourceFormatted(this, R.string.mo_cashback_claimed_text, params));

        // After a successful claim the main button only closes the screen, so a second claim
        // cannot be sent from it.
        btnClaim.setText(getResourceManager().getResource(this, R.string.mo_keep_trading));
        btnClaim.setOnClickListener(closeActivityListener);
    }

    /**
     * Shared by the close icon and, after a claim, the main button. It goes through onBackPressed
     * rather than calling finish directly.
     */
    private final View.OnClickListener closeActivityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Lets the claim popup show again later and releases the popups held back while this screen
     * was open.
     */
    @Override
    public void finish() {
        // The dialog manager is updated after super.finish. This also happens when onCreate
        // finishes early for a missing bonus, before any view has been set up.
        super.finish();
        getDialogManager().setIsClaimShowing(false);
        getDialogManager().setPausePopups(this, false);
        // Setting the transition right after finish makes the screen slide down on exit instead of
        // using the default animation.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
    }
}
