/*
 * Shows the error message of a failed order cancellation and offers close and try-again buttons.
 * Each button reports to the optional DialogApprovedDismissedListener and then dismisses the
 * dialog. Dismissing reports onDialogDismissed and trying again reports onDialogApproved, which
 * the callers in this package use to send the request again. Opening the dialog records the
 * ClosePositionError screen view.
 */
package com.elladex.ui.trading.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

public class DeleteOrderErrorDialog extends BaseDialog{
	
	private Button btnCloseDialog;
	private Button btnTryAgain;
	private TextView txtErrorMessage;
	
	private String mErrorMessage;
	private DialogApprovedDismissedListener mDialogListener;
	
	public DeleteOrderErrorDialog(Context context, String errorMessage, DialogApprovedDismissedListener listener) {
		super(context);
		mErrorMessage = errorMessage;
		mDialogListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.delete_order_error);
		
		super.onCreate(savedInstanceState);
		View rootView = getView();
		View.OnClickListener onClose = new View.OnClickListener() {
			public void onClick(View view) {
				// The listener is optional; with none set, the button still closes the dialog.
				if (mDialogListener != null) {
					mDialogListener.onDialogDismissed(DeleteOrderErrorDialog.this);
				}
				dismiss();
			}
		};
		
		txtErrorMessage = (TextView) rootView.findViewById(R.id.txtErrorMessage);
		// The message passed to the constructor is shown once the TextView is found.
		setErrorMessage(mErrorMessage);

		btnCloseDialog = (Button) rootView.findViewById(R.id.bottomButton);
		btnCloseDialog.setOnClickListener(onClose);
		
		// The view with id btnClose acts as the try-again button: it reports approval before
		// dismissing.
		btnTryAgain = (Button) rootView.findViewById(R.id.btnClose);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialogListener != null) {
					mDialogListener.onDialogApproved(DeleteOrderErrorDialog.this);
				}
				dismiss();					
			}
		});

		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ClosePositionError);
	}

	/**
	 * Works only after onCreate has found txtErrorMessage; calling it earlier dereferences a null
	 * field.
	 */
	public void setErrorMessage(String errorMessage){
		txtErrorMessage.setText(errorMessage);
	}
}
