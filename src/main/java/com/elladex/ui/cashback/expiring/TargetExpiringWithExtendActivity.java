package com.elladex.ui.cashback.expiring;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;

/**
 * The expired target screen for a bonus that can be extended: the user extends the target or
 * skips it, and the screen closes once the server has taken the choice.
 */
public class TargetExpiringWithExtendActivity extends TargetExpiringActivity implements ConnectorCallListener {

    private TextView txtExpiringError;

    @Override
    protected void initViews() {
        super.initViews();

        TextView txtExtendText = findViewById(R.id.txtExpiringExtendText);
        txtExtendText.setText(getResourceManager().getResource(this, R.string.mo_target_expiring_extend_text));
        txtExtendText.setVisibility(View.VISIBLE);

        txtExpiringError = findViewById(R.id.txtExpiringError);

        Button btnExtend = findViewById(R.id.btnExpiringExtend);
        btnExtend.setText(getResourceManager().getResource(this, R.string.mo_target_expiring_extend));
        btnExtend.setVisibility(View.VISIBLE);
        btnExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestStarted();
                getAppManager().extendBonusChallenge(TargetExpiringWithExtendActivity.this, mBonus.getId());
            }
        });

        // Skipping replaces the keep-trading button of the plain screen.
        Button btnSkip = findViewById(R.id.btnExpiringKeepTrading);
        btnSkip.setText(getResourceManager().getResource(this, R.string.mo_target_expiring_skip));
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestStarted();
                getAppManager().skipBonusChallenge(TargetExpiringWithExtendActivity.this, mBonus.getId());
            }
        });
    }

    private void onRequestStarted() {
        txtExpiringError.setVisibility(View.GONE);
        setLoadingPanelVisibility(true);
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        setLoadingPanelVisibility(false);

        if (response.getError() != null) {
            ConnectorError error = response.getError();
            getResourceManager().translateError(error);
            txtExpiringError.setText(error.getMessage());
            txtExpiringError.setVisibility(View.VISIBLE);
            return;
        }

        // The updated bonus arrives from the server on its own.
        finish();
    }
}
