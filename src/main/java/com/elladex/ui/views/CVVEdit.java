/*
 * Collects a card security code whose required length, 3 or 4, is set by setCreditCardType, and
 * counts it as valid only at exactly that length. The text watcher is attached when the field
 * gains focus and removed when it loses it, so change and validation events arrive only while it
 * has focus. On focus gain the view may ask the layout listener to scroll once; mIgnoreScrolling
 * then makes the next focus loss skip validation, until onScrollFinished or that loss clears it.
 * Errors are shown by changing the container background and passing the message to the validation
 * listener.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.FieldChangedListener;
import com.elladex.listeners.FieldLayoutListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.enums.CreditCardType;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class CVVEdit extends RelativeLayout{

	private EditText editCVV;
	private ImageView imgCVVPreview;
	private FieldValidationListener mValidationListener;
	private TextWatcher mTextWatcher;
	private String mErrorMessage;
	/**
	 * The length isValid uses until setCreditCardType picks 3 or 4.
	 */
	private int mMaxLength = 3;
	/**
	 * Set when a scroll request is sent; while set, a focus loss skips validation and leaves the
	 * watcher attached.
	 */
	private boolean mIgnoreScrolling;
	private FieldLayoutListener mLayoutListener;
	private ViewGroup vgCvvContainer;
	private FieldChangedListener mFieldChangedListener;

	public CVVEdit(Context context)
	{
		super(context);
		init(context, null, false);
	}

	public CVVEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, false);
	}

	public CVVEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, false);
	}
	
	public CVVEdit(Context context, boolean isEwallet){
		super(context);
		init(context, null, isEwallet);
	}

	public void onScrollFinished(){

		mIgnoreScrolling = false;
	}
	
	public void setFieldValidationListener(FieldValidationListener listener){
	
		mValidationListener = listener;
	}
	
	public void setFieldLayoutListener(FieldLayoutListener listener){
	
		mLayoutListener = listener;
	}

	public void setFieldChangedListener(FieldChangedListener listener){
		mFieldChangedListener = listener;
	}
	/**
	 * Clicks are taken by the preview image, not by the whole view.
	 */
	@Override
	public void setOnClickListener(final OnClickListener l ){
		imgCVVPreview.setOnClickListener(l);
	}
	
	@Override
	public boolean hasFocus(){
	
		if(isInEditMode())
			return false;
	
		return editCVV.hasFocus();
	}

	/**
	 * Only the inner EditText is cleared, which runs the focus-loss path of the focus listener.
	 */
	@Override
	public void clearFocus(){

	    editCVV.clearFocus();
	}

	public void setCreditCardType(CreditCardType creditCardType){

		// Cleared first because the new length filter only limits later input, so a longer old
		// code would otherwise stay.
		clearValue();

		int resId;
		switch (creditCardType) {
			// Both Amex types and Astropay need 4 digits; every other type needs 3.
			case AmericanExpressSpaced:
			case AmericanExpress:
				mMaxLength = 4;
				resId = R.drawable.cvv_amex_preview;
				break;
			case Astropay:
				mMaxLength = 4;
				resId = R.drawable.cvv_preview;
				break;
			default:
				mMaxLength = 3;
				resId = R.drawable.cvv_preview;
				break;
		}

		imgCVVPreview.setImageResource(resId);

		setMaxLength(mMaxLength);
	}
	
	public void clearValue(){
		editCVV.setText("");
	}	
	
	public String getCVVValue(){
	
		return editCVV.getText().toString();
	}
	
	private void setMaxLength(int maxLength){
	
		mMaxLength = maxLength;
	
		InputFilter[] inputFilterArray = new InputFilter[1];
		inputFilterArray[0] = new InputFilter.LengthFilter(maxLength);
		// Replaces any filters the layout set with this single length filter.
		editCVV.setFilters(inputFilterArray);
		
		HashMap<String, String> replacements = new HashMap<>();
		replacements.put("LENGTH", String.valueOf(maxLength));
	
		// mErrorMessage is assigned only here, with LENGTH filled in, so it is set once
		// setCreditCardType has run.
		mErrorMessage = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), R.string.mo_error_validation_cvv_length, replacements);
	}	

	private void init(Context context, AttributeSet att, boolean isEwallet){

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cvv_edit, this, true);

		if(isInEditMode())
			return ;

		vgCvvContainer = (ViewGroup) findViewById(R.id.vgCvvContainer);
		editCVV = (EditText) findViewById(R.id.editCVV);

		// Not attached here; the focus listener attaches it, so a setText before the field gains
		// focus sends no events.
		mTextWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(mFieldChangedListener != null)
					mFieldChangedListener.onFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(mValidationListener == null)
					return;
				
				checkValidation(false);
			}
		};


		editCVV.setOnFocusChangeListener((View v, boolean hasFocus) -> {

			if (hasFocus) {
				clearValidationError();
				// Removing first keeps the watcher registered once across repeated focus gains.
				editCVV.removeTextChangedListener(mTextWatcher);
				editCVV.addTextChangedListener(mTextWatcher);

				// Only the first focus gain in each scroll cycle asks for scrolling.
				if((mLayoutListener != null) && (!mIgnoreScrolling)){
					mIgnoreScrolling = true;
					mLayoutListener.onFieldNeedsScrolling(v);
				}
			} else {
				// A focus loss right after a scroll request is taken as caused by the scroll, so
				// validation is skipped and the watcher stays attached.
				if(!mIgnoreScrolling){
					editCVV.removeTextChangedListener(mTextWatcher);
					checkValidation(true);
				}
				
				mIgnoreScrolling = false;
			}
		});

        editCVV.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {

			boolean ret = false;

			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				editCVV.clearFocus();

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCVV.getWindowToken(), 0);
				ret = true;

				checkValidation(true);
			}

			return ret;
		});

		imgCVVPreview = (ImageView) findViewById(R.id.imgCardBack);
		if(isEwallet){

			// The new params carry no layout rules, so the container fills the width without the
			// layout's positioning, and the preview image is hidden.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			vgCvvContainer.setLayoutParams(layoutParams);
			imgCVVPreview.setVisibility(GONE);
		}
	}

	public boolean isValid(){

		// The length filter blocks input beyond mMaxLength, so this means the field is full; for
		// example, "123" fails for a 4-digit type.
		return (editCVV.getText().length() == mMaxLength);
	}

	private void checkValidation(boolean showMessage){
		
		if(mValidationListener == null)
			return;

		if (!isValid()) {
			mValidationListener.onFieldInvalid();
		} else {
			mValidationListener.onFieldValid();
		}

		if(!showMessage)
			return;
		
		if (isValid()) {
			clearValidationError();
		} else {
			showValidationError(mErrorMessage);
		}
	}

	private void showValidationError(String errorMessage){

		// The error look goes on the container, not on the EditText, and is applied even without a
		// listener.
		LayoutUtils.setBackgroundResourceFixPadding(vgCvvContainer, R.drawable.input_field_errored_text_background);

		if(mValidationListener == null)
			return;

		mValidationListener.onShowValidationError(errorMessage);
	}

	private void clearValidationError(){

		LayoutUtils.setBackgroundResourceFixPadding(vgCvvContainer, R.drawable.input_field_background);

		if(mValidationListener == null)
			return;

		mValidationListener.onClearValidationError();
	}
}
