/*
 * Tells the user how many positions were closed, using a fixed singular string when the count is
 * exactly one and otherwise a template whose TOTAL_COUNT parameter is filled with the count. The
 * count is given to the constructor, and the text is built once in onCreate. The close and "got
 * it" buttons share one handler that notifies the optional listener and dismisses the dialog, and
 * showing it is tracked in analytics.
 */
package com.elladex.ui.trading;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;

import java.util.HashMap;

public class TradeOutDialog  extends BaseDialog {

	private Button btnCloseDialog;
	private TextView txtTradeoutPositionsClosed;
	private Button btnGotIt;
	/**
	 * Count shown in the message; it is set only by the constructor and read once in onCreate.
	 */
	private int mNumberOfPositions;
	private DialogDismissedListener mDialogListener;
	
	public TradeOutDialog(AppCompatActivity context, int numberOfPositions, DialogDismissedListener mDialogListener) {
		super(context);
		this.mNumberOfPositions = numberOfPositions;
		this.mDialogListener = mDialogListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tradeout);
		super.onCreate(savedInstanceState);
		
		View v = getView();
		
		View.OnClickListener filterClassificationDialogClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mDialogListener != null)
					mDialogListener.onDialogDismissed(TradeOutDialog.this);
				dismiss();
			}};
		
		btnCloseDialog = (Button)v.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(filterClassificationDialogClickListener);
		txtTradeoutPositionsClosed = (TextView)v.findViewById(R.id.txtTradeoutPositionsClosed);
		String tradeoutText;
		// Only exactly 1 takes the singular text. Any other value, including 0, goes through the
		// template; for example 3 is passed as TOTAL_COUNT="3".
		if (mNumberOfPositions == 1) {
			tradeoutText = getResourceManager().getResource(mContext, R.string.mo_tradeout_positions_closed_singular);
		}
		else {
			HashMap<String, String> params = new HashMap<>();
			params.put("TOTAL_COUNT", String.valueOf(mNumberOfPositions));
			tradeoutText = getResourceManager().getResourceFormatted(mContext, R.string.mo_tradeout_positions_closed, params);
		}
		txtTradeoutPositionsClosed.setText(tradeoutText);
		btnGotIt = (Button)v.findViewById(R.id.btnGotIt);
		btnGotIt.setOnClickListener(filterClassificationDialogClickListener);

		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.TradeOut);
	}

}
