/*
 * Shows a confirmation after a withdrawal succeeds, with the amount and request id given to the
 * constructor. Both close buttons notify the optional listener and then dismiss, and the screen
 * view is logged to analytics.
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
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.MiscUtils;

public class WithdrawalSuccessDialog extends BaseDialog {

	private DialogDismissedListener mDialogListener;

	private Button btnCloseDialog, btnClose;
	private TextView txtAmount, txtRequestId;
	private double mAmount;
	private String mRequestId;

	public WithdrawalSuccessDialog(Context context, double amount, String requestId, DialogDismissedListener listener) {
		super(context);
		mAmount = amount;
		mRequestId = requestId;
		mDialogListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.withdrawal_success);
		super.onCreate(savedInstanceState);

		View rootView = getView();

		// Events
		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; dismissal happens whether or not one was given.
				if(mDialogListener != null)
					mDialogListener.onDialogDismissed(WithdrawalSuccessDialog.this);

				dismiss();
			}
		};

		btnClose = (Button)rootView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(closeListener);

		btnCloseDialog = (Button)rootView.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(closeListener);

		// Set amount
		txtAmount = (TextView)rootView.findViewById(R.id.txtAmount);
		// Whole amounts and amounts with a fractional part are formatted with a different last
		// flag to getDisplayValue.
		if(MiscUtils.isDoubleAnInteger(mAmount))
			txtAmount.setText(MiscUtils.getDisplayValue(mAmount, MiscUtils.ValueType.ABC, false, true));
		else
			txtAmount.setText(MiscUtils.getDisplayValue(mAmount, MiscUtils.ValueType.ABC, false, false));

		// Request id
		txtRequestId = (TextView)rootView.findViewById(R.id.txtRequestId);
		txtRequestId.setText(mRequestId);

		// Log
		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.WithdrawalSuccess);
	}
}
