/*
 * A compound view that inflates the account status layout into itself, shows an account's open
 * PNL, balance and equity, and passes taps on each value's container to one optional listener.
 * Values come from setAccountStatus or, as a shared placeholder string, from
 * setGhostAccountStatus. Both setters need the text views that the constructor looks up, and edit
 * mode skips that lookup.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.AccountStatus;
import com.elladex.utils.MiscUtils;
import com.uxcam.UXCam;

public class AccountStatusView extends LinearLayout {
	
	TextView txtPNL, txtBalance, txtEquity;
	ViewGroup vgPNLContainer, vgBalanceContainer, vgEquityContainer, vgPositionsCountContainer;
	
	public interface AccountStatusActionsListener {
		public void onPNLClicked();
		public void onBalanceClicked();
		public void onEquityClicked();
	}
	AccountStatusActionsListener mListener;
	

	public AccountStatusView(Context context) {
		this(context, null);
	}

	public AccountStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AccountStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.account_status, this, true);
		
		// In the layout editor only the inflated layout is needed for the preview, so view lookup,
		// click wiring and UXCam masking are skipped.
		if (isInEditMode()) { return; }

        txtPNL = (TextView) findViewById(R.id.txtPNL);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtEquity = (TextView) findViewById(R.id.txtEquity);
        
        vgPNLContainer = (ViewGroup) findViewById(R.id.vgPNLContainer);
        vgBalanceContainer = (ViewGroup) findViewById(R.id.vgBalanceContainer);
        vgEquityContainer = (ViewGroup) findViewById(R.id.vgEquityContainer);
        
        // Each handler reads mListener when the tap happens, so a listener set later, or cleared
        // to null, takes effect at once. With no listener, taps do nothing.
        vgPNLContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onPNLClicked();
			}
		});

        vgBalanceContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onBalanceClicked();
			}
		});

        vgEquityContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onEquityClicked();
			}
		});

		// UX Cam
		UXCam.occludeSensitiveView(txtBalance);
		// Together with the call above, this hides all three value views from UXCam session
		// recordings.
		UXCam.occludeSensitiveView(txtEquity);
		UXCam.occludeSensitiveView(txtPNL);
	}

	public void setAccountStatusActionsListener(AccountStatusActionsListener listener) {
		mListener = listener;
	}
	
	public void setAccountStatus(final AccountStatus status){		
		// The status must be non-null. PNL is formatted with true as the last argument, while
		// balance and equity use false.
		txtPNL.setText(MiscUtils.getDisplayValue(status.getOpenPNL(), MiscUtils.ValueType.ABC, true));
		txtBalance.setText(MiscUtils.getDisplayValue(status.getBalance(), MiscUtils.ValueType.ABC, false));
		txtEquity.setText(MiscUtils.getDisplayValue(status.getEquity(), MiscUtils.ValueType.ABC, false));
		// Only the PNL gets a sign-dependent color, falling back to the given color resource.
		MiscUtils.setPositiveNegativeColor(txtPNL, status.getOpenPNL(), R.color.account_status_value_text_color);
	}
	
	public void setGhostAccountStatus() {		
		String ghostValue = getContext().getResources().getString(R.string.demo_ghost_value);
		txtPNL.setText(ghostValue);
		txtBalance.setText(ghostValue);
		txtEquity.setText(ghostValue);
		// Passing 0.0 recolors the PNL as a zero value would be, replacing any color left by an
		// earlier status.
		MiscUtils.setPositiveNegativeColor(txtPNL, 0.0, R.color.account_status_value_text_color);
	}

}
