/*
 * Shows the confirmation after a successful card deposit. onCreate sets the layout and wires both
 * buttons to one handler that notifies the optional listener and dismisses. It then calls init to
 * fill the texts and records a DepositSuccess view. init builds the approval, email confirmation,
 * card limit warning and branded charge texts from resource templates with named placeholders. It
 * takes its data from the constructor arguments and the data manager. Subclasses can replace both
 * the layout and init.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.ConfiguredDepositAmounts;
import com.elladex.models.PaymentAccount;
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DepositSuccessDialog extends BaseDialog {
    private DialogDismissedListener mDialogListener;

    private Button btnGotIt;
    private Button btnCloseDialog;
    private TextView txtApprovalInfo;
    private TextView txtChargeInfo;
    private TextView txtConfirmationInfo;
    private TextView txtDepositWarningInfo;
    /**
     * The deposited amount as a numeric string. It is formatted for display and also parsed as a
     * double in init.
     */
    private String mAmount;
    private PaymentAccount mPaymentAccount;

    public DepositSuccessDialog(Context context, String amount, PaymentAccount paymentAccount, DialogDismissedListener listener) {
        super(context);
        mAmount = amount;
        mPaymentAccount = paymentAccount;
        mDialogListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutResourceId());
        super.onCreate(savedInstanceState);

        final View view = getView();

        // One handler is shared by both buttons. A null listener is allowed and only skips the
        // callback.
        View.OnClickListener onClickListener = v -> {
            if (mDialogListener != null) {
                mDialogListener.onDialogDismissed(this);
            }
            dismiss();
        };

        btnGotIt = view.findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(onClickListener);

        btnCloseDialog = view.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(onClickListener);

        init(view);

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.DepositSuccess);
    }

    protected void init(View view) {
        // Keeps only the last four characters after removing spaces, e.g. "4111 1111 1111 1234"
        // becomes "1234". A value of four characters or fewer is shown whole.
        String cardNumber = mPaymentAccount.getDetails().getNumber().replace(" ", "");
        if (cardNumber.length() > 4) {
            cardNumber = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        }
        txtApprovalInfo = view.findViewById(R.id.txtApprovalInfo);
        Map<String, String> map = new HashMap<>();
        // AMOUNT and CREDIT_NUMBER fill the placeholders of the approval template.
        map.put("AMOUNT", MiscUtils.getAmountWithCurrency(mContext, mAmount));
        map.put("CREDIT_NUMBER", cardNumber);
        String resFormatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_deposit_approved_info, map);
        txtApprovalInfo.setText(resFormatted);
        MiscUtils.spanTextFieldWithSemiBold(mContext, txtApprovalInfo, mAmount);

        txtConfirmationInfo = view.findViewById(R.id.txtConfirmationInfo);
        // The email shown comes from the stored personal info, not from the payment account.
        String email = getDataManager().getPersonalInfo().getEmail();
        Map<String, String> mapEmail = new HashMap<>();
        mapEmail.put("EMAIL", email);
        String resEmailFormatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_deposit_confirmation_info, mapEmail);
        txtConfirmationInfo.setText(resEmailFormatted);
        MiscUtils.spanTextFieldWithSemiBold(mContext, txtConfirmationInfo, email);

        txtDepositWarningInfo = view.findViewById(R.id.txtDepositWarningInfo);
        ConfiguredDepositAmounts dA = getDataManager().getDepositAmounts();
        double depositLimit = dA.getMaxDepositCCAmount();
        // Adds this deposit to the previous card total. A non-numeric amount string makes
        // parseDouble throw NumberFormatException.
        double totalCCDeposits = dA.getTotalDepositCCAmount() + Double.parseDouble(mAmount);
        Map<String, String> mapWarnings = new HashMap<>();
        // A limit of -1 skips all limit text and leaves the warning view as the layout defines it.
        if (depositLimit != -1) {
            final String currencySymbol = MiscUtils.getApp(mContext).getStateManager().getActiveAccountCurrencySymbol(mContext);

            // With a limit of 1000 and a previous total of 700, a 150 deposit gives 850, which
            // takes the 80% warning branch. With a previous total of 900 it gives 1050, which
            // takes the limit-reached branch. Below 80% no warning text is set.
            if (totalCCDeposits >= depositLimit) {
                // Locale.US keeps a dot as the decimal separator, e.g. 1000 becomes "1000.00".
                mapWarnings.put("MAX_DEPOSIT", String.format(Locale.US, "%.2f", depositLimit));
                mapWarnings.put("CURRENCY", currencySymbol);
                String resCCLimitFormatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_deposit_success_credit_card_limit_reached, mapWarnings);
                txtDepositWarningInfo.setText(resCCLimitFormatted);
                txtDepositWarningInfo.setVisibility(View.VISIBLE);
            } else if (totalCCDeposits >= 0.80 * depositLimit) {
                mapWarnings.put("TOTAL_CC_DEPOSITS", String.format(Locale.US, "%.2f", totalCCDeposits));
                mapWarnings.put("MAX_DEPOSIT", String.format(Locale.US, "%.2f", depositLimit));
                mapWarnings.put("CURRENCY", currencySymbol);
                String resCCLimitWarningFormatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_deposit_success_credit_card_limit_warning, mapWarnings);
                txtDepositWarningInfo.setText(resCCLimitWarningFormatted);
                txtDepositWarningInfo.setVisibility(View.VISIBLE);
            }
        }

        txtChargeInfo = findViewById(R.id.txtChargeInfo);
        // The map is reused for the charge text, so the earlier warning keys are cleared first.
        mapWarnings.clear();
        mapWarnings.put("BRAND", mContext.getString(R.string.brand_name));
        String resChargeInfoFormatted = getResourceManager().getResourceFormatted(mContext, R.string.mo_deposit_charge_info_branded, mapWarnings);
        txtChargeInfo.setText(resChargeInfoFormatted);
    }

    protected int getLayoutResourceId() {
        return R.layout.deposit_success;
    }
}
