/*
 * Shows a dialog with the account's equity, an equity gauge and a deposit button while the equity
 * level is between 0 and 2. The constructor stores the amount and listener. onCreate wires the
 * views, writes the info text, subscribes to AccountStatus notifications and does a first refresh.
 * Notifications and reconnects refresh the dialog through updateAccountStatus, which closes it
 * once the level leaves that range. dismiss ends the subscription.
 */
package com.elladex.ui.trading;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.views.EquityGauge;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class EDADialog extends BaseDialog implements NotificationReceivedListener {

    private Button btnCloseDialog;
    private TextView txtEDAInfo;
    private TextView txtEquity;
    private EquityGauge gaugeEquity;
    private Button btnDeposit;
    /**
     * The caller's one-percent-equity value, shown in the info text and handed unchanged to
     * onDepositNeeded.
     */
    private int mAmount;
    private EDADialogListener mDialogListener;

    public EDADialog(Context context, int onePercentEquity, EDADialogListener listener) {
        super(context);

        mAmount = onePercentEquity;
        mDialogListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.eda);
        super.onCreate(savedInstanceState);
        View contentView = getView();

        View.OnClickListener onDismissClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogListener != null) {
                    mDialogListener.onDialogDismissed(EDADialog.this);
                }
                dismiss();
            }
        };

        btnCloseDialog = (Button) contentView.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(onDismissClick);

        txtEquity = (TextView) contentView.findViewById(R.id.txtEquity);
        txtEDAInfo = (TextView) contentView.findViewById(R.id.txtEDAInfo);
        // Formatted once so that the same string is inserted into the message and then searched
        // for when the semi-bold span is applied.
        final String sAmount = MiscUtils.getDisplayValue(mAmount, MiscUtils.ValueType.ABC, false, true);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("AMOUNT", sAmount);
        String uncolored = getResourceManager().getResourceFormatted(getContext(), R.string.mo_eda_info, data);
        // show the text, then set the amount in semi-bold:
        txtEDAInfo.setText(uncolored);
        // Works on the text already set above, so setText must come first or the span would be
        // lost.
        MiscUtils.spanTextFieldWithSemiBold(mContext, txtEDAInfo, sAmount);

        gaugeEquity = (EquityGauge) contentView.findViewById(R.id.gaugeEquity);

        btnDeposit = (Button) contentView.findViewById(R.id.btnDeposit);
        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogListener.onDepositNeeded(mAmount);
            }
        });

        // Paired with the off call in dismiss, so the dialog stops getting updates once it closes.
        getNotificationsManager().on(NotificationsManager.NotificationType.AccountStatus, this);
        updateAccountStatus();

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.EDA);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // dismiss can run more than once, from updateAccountStatus or a TradeOut notification, so
        // off may be called for a listener already removed.
        getNotificationsManager().off(NotificationsManager.NotificationType.AccountStatus, this);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        super.onNotificationReceived(type);
        switch (type) {
            case AccountStatus:
                updateAccountStatus();
                break;
            // Closes the dialog through dismiss, so the AccountStatus subscription is also
            // removed.
            case TradeOut: // when the user was traded out, then dismiss dialog:
                dismiss();
                break;
        }
    }

    @Override
    protected void updateNetworkStatus() {
        super.updateNetworkStatus();
        // When offline, the gauge's warning animation is stopped.
        if (!MiscUtils.isOnline(mContext)) {
            gaugeEquity.clearWarningAnimation();
        }
    }

    @Override
    protected void onSystemConnected() {
        super.onSystemConnected();

        // Refreshes on reconnect because updates may have been missed while the system was
        // disconnected.
        updateAccountStatus();
    }

    private void updateAccountStatus() {
        // For example, level 3 or -1 closes the dialog, while level 1 leaves it open with the
        // gauge set to 1. The method does not return after dismiss, so the equity text and gauge
        // are still updated.
        int equityLevel = getDataManager().getAccountStatus().getEquityLevel();
        // the dialog only applies to equity levels 0..2
        if (equityLevel < 0 || equityLevel >= 3) {
            dismiss();
        }
        txtEquity.setText(MiscUtils.getDisplayValue(getDataManager().getAccountStatus().getEquity(), MiscUtils.ValueType.ABC, false, true));
        gaugeEquity.setLevel(equityLevel);
    }

    /**
     * Receives the dialog's dismiss and deposit events
     */
    public interface EDADialogListener extends DialogDismissedListener {

        /**
         * Receives the amount given to the constructor.
         */
        void onDepositNeeded(int onePercentEquity);
    }
}
