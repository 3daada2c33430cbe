/*
 * Shows a practice warning layout and reports the user's answer to an optional listener. The OK
 * button reports approval, while the close button, the cancel button and the back key report
 * dismissal. When OK is pressed with the no-show box checked, the preference
 * "PracticeToggleWarningShown" is set to "1" through the app manager. Opening the dialog is
 * recorded as a viewed screen in analytics.
 */
package com.elladex.ui.trading;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.elladex.R;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

public class PracticeWarningDialog extends BaseDialog {

	private Button btnCloseDialog;
	private Button btnOK;
	private Button btnCancel;
	private CheckBox chkNoShow;
	private DialogApprovedDismissedListener mDialogListener;
	
	public PracticeWarningDialog(Context context, DialogApprovedDismissedListener listener) {
		super(context);
		mDialogListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs; the views below are looked up under the
		// view that getView() returns.
		setContentView(R.layout.practice_warning);
		super.onCreate(savedInstanceState);
		
		View v = getView();
		
		// Shared by the close and cancel buttons; a null listener is skipped and the dialog still
		// closes.
		View.OnClickListener filterClassificationDialogClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mDialogListener != null)
					mDialogListener.onDialogDismissed(PracticeWarningDialog.this);
				dismiss();
			}};
		
		btnCloseDialog = (Button)v.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(filterClassificationDialogClickListener);
		
		chkNoShow = (CheckBox)v.findViewById(R.id.chkNoShow);
		btnCancel = (Button)v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(filterClassificationDialogClickListener);
		btnOK = (Button)v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDialogListener != null)
					mDialogListener.onDialogApproved(PracticeWarningDialog.this);
				// The no-show choice is saved only on OK, so cancelling with the box checked
				// stores nothing.
				if(chkNoShow.isChecked()) {
					getAppManager().setPreference("PracticeToggleWarningShown", "1", null);
				}
				dismiss();
			}
		});
		
		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.WarningPractice);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mDialogListener.onDialogDismissed(PracticeWarningDialog.this);
	}
	
}
