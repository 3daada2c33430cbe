/*
 * Shows a picture of where the security code sits, with matching hint text chosen by card type,
 * and a close button that receives the view's click listener. The child views are looked up once
 * the layout is inflated, except in the layout editor.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.enums.CreditCardType;
import com.elladex.utils.MiscUtils;

public class CVVHint extends RelativeLayout{

	private LayoutInflater mInflater = null;

	private ImageView imgCVVHint;
	private TextView txtHint;
	private Button btnCloseHint;

	public CVVHint(Context context)
	{
		super(context);
		init(context, null);
	}

	public CVVHint(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public CVVHint(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l ){
        // Only the close button gets clicks, not the whole view.
        btnCloseHint.setOnClickListener(l);
	}
	
	public void setCreditCardType(CreditCardType value){

		int resImage;
		int resStringHint;
		// Only the two Amex types get the Amex picture and text; Astropay, which CVVEdit gives 4
		// digits, uses the default hint.
		switch (value) {
		case AmericanExpress:
		case AmericanExpressSpaced:
			resImage = R.drawable.cvv_amex;
			resStringHint = R.string.mo_cvv_hint_amex;
			break;
		default:
			resImage = R.drawable.cvv;
			resStringHint = R.string.mo_cvv_hint;
			break;
		}
		
		imgCVVHint.setImageResource(resImage);
		txtHint.setText(MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), resStringHint));
	}

	private void init(Context context, AttributeSet att){

		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cvv_hint, this, true);

		// The layout editor stops after inflating, so the child fields stay null.
		if(isInEditMode())
			return ;

		imgCVVHint = (ImageView) findViewById(R.id.imgCardHint);
		txtHint = (TextView) findViewById(R.id.txtHint);
		btnCloseHint = (Button) findViewById(R.id.btnCloseHint);
	}
}
