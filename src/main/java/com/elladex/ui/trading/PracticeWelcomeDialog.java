/*
 * Shows the practice welcome layout, records it as a viewed screen in analytics, and closes when
 * the user taps either the close button or the OK button. Both buttons share one handler, so OK
 * carries no approval: it only tells the optional listener that the dialog was dismissed, then
 * closes it.
 */
package com.elladex.ui.trading;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

public class PracticeWelcomeDialog extends BaseDialog {

	private Button btnCloseDialog;
	private Button btnOK;
	private DialogDismissedListener mDialogListener;
	
	public PracticeWelcomeDialog(Context context, DialogDismissedListener listener) {
		super(context);
		mDialogListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.practice_welcome);
		super.onCreate(savedInstanceState);
		
		View v = getView();
		
		// A null listener is skipped, and the dialog still closes.
		View.OnClickListener filterClassificationDialogClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mDialogListener != null)
					mDialogListener.onDialogDismissed(PracticeWelcomeDialog.this);
				dismiss();
			}};
		
		btnCloseDialog = (Button)v.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(filterClassificationDialogClickListener);
		btnOK = (Button)v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(filterClassificationDialogClickListener);

		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.WelcomePractice);
	}
	
}
