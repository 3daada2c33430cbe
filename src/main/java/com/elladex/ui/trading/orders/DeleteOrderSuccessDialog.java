/*
 * Confirms that an order was cancelled, and opening it records a screen view. Both buttons share
 * one handler, which notifies the optional DialogDismissedListener and then dismisses. The dismiss
 * override turns popup pausing off in the dialog manager after the base dismissal, so every call
 * to dismiss resumes popups.
 */
package com.elladex.ui.trading.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

public class DeleteOrderSuccessDialog extends BaseDialog {

	private Button btnCloseDialog;
	private Button btnClose;
	private DialogDismissedListener mDialogListener;

	public DeleteOrderSuccessDialog(Context context, DialogDismissedListener listener) {
		super(context);
		mDialogListener = listener;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.delete_order_success);

		super.onCreate(savedInstanceState);
		View rootView = getView();
		// A single handler serves both buttons, so they behave the same way.
		View.OnClickListener onClose = new View.OnClickListener() {
			public void onClick(View view) {
				if (mDialogListener != null) {
					mDialogListener.onDialogDismissed(DeleteOrderSuccessDialog.this);
				}
				dismiss();
			}
		};

		btnCloseDialog = (Button) rootView.findViewById(R.id.bottomButton);
		btnCloseDialog.setOnClickListener(onClose);

		btnClose = (Button) rootView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(onClose);

		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.DeleteOrderSuccessDialog);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the base dismissal, so popups resume on every dismiss call, not only on
		// button taps.
		getDialogManager().setPausePopups(getContext(), false);
	}
}
