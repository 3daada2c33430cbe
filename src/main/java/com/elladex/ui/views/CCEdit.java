/*
 * Collects a card number in an inflated layout and shows it in blocks of four, while mValue holds
 * the digits without spaces. Each edit runs the text watcher, which regroups the text and restores
 * the cursor; resolveCardNumber then picks the card type, and checkValidation reports valid or
 * invalid to the validation listener. collapse and expand switch between a read-only summary and
 * the editable field, and while mCollapsed is set, validation events and error backgrounds are
 * skipped. In the layout editor only the layout is inflated, so the child view fields stay null.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.elladex.utils.ResourceUtils;
import com.elladex.utils.ValidationUtils;

public class CCEdit extends RelativeLayout{

	private LayoutInflater mInflater = null;
	private EditText editCC;
	private ImageView imgCardType;
	private TextView txtCardPlaceholder;
	/**
	 * Starts Unresolved and is replaced on every text change by resolveCreditCard; isValid may
	 * also lower it to Invalid.
	 */
	private CreditCardType mCreditCardType = CreditCardType.Unresolved;
	private FieldValidationListener mValidationListener;
	private FieldLayoutListener mLayoutListener;
	private TextWatcher mTextWatcher;
	/**
	 * The card digits with the display spaces removed, so "1234 5678" is stored as "12345678".
	 */
	private String mValue = "";
	private String mErrorCardInvalid;
	private String mErrorCardNotSupported;
	/**
	 * Set by expand and never cleared here, so after the first expand every later collapse call
	 * does nothing.
	 */
	private boolean mExpanded;
	private TextView tvCardNumberHint;
	private ViewGroup vgCardImagesContainer;
	private TextView vgSummary;
	/**
	 * Changed only inside the layout listener checks of collapse and expand, so without that
	 * listener it stays false.
	 */
	private boolean mCollapsed;
	private FieldChangedListener mFieldChangedListener;

	public CCEdit(Context context)
	{
		super(context);
		init(context, null, false);
	}

	public CCEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, false);
	}

	public CCEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, false);
	}

	/**
	 * isEwallet hides the card-type images and makes the summary unclickable, so tapping it cannot
	 * call expand.
	 */
	public CCEdit(Context context, boolean isEwallet){
		super(context);
		init(context, null, isEwallet);
	}

	public void collapse(){

		// Once expand has run, mExpanded stays true and this returns at once.
		if(mExpanded)
			return;

		vgCardImagesContainer.setVisibility(View.GONE);
		vgSummary.setVisibility(View.VISIBLE);
		LayoutUtils.setBackgroundResourceFixPadding(editCC, android.R.color.transparent);

		editCC.setEnabled(false);

		// In right-to-left layouts the left padding is set to a different value than expand uses,
		// so the two calls stay paired.
		if (MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext())) {

			LayoutUtils.fixLeftPadding(getContext(), editCC, 55);
		}

		// Without a layout listener the view still looks collapsed, but mCollapsed stays false and
		// validation keeps running.
		if(mLayoutListener != null){

			mCollapsed = true;
			mLayoutListener.onFieldCollapsed();
		}
	}

	public void expand(){

		mExpanded = true;
		vgSummary.setVisibility(View.GONE);
		LayoutUtils.setBackgroundResourceFixPadding(editCC, R.drawable.input_field_background);
		editCC.setEnabled(true);
		vgCardImagesContainer.setVisibility(View.VISIBLE);

		if (MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext())) {

			LayoutUtils.fixLeftPadding(getContext(), editCC, 10);
		}

		if(mLayoutListener != null){

			mCollapsed = false;
			mLayoutListener.onFieldExpanded();
		}
	}

	/**
	 * The EditText holds one editor action listener, so this replaces the one init installs, along
	 * with its Done handling (hiding the keyboard and validating).
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener){

		editCC.setOnEditorActionListener(listener);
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

	@Override
	public boolean hasFocus(){

		// editCC is not looked up in the layout editor, so it would be null here.
		if(isInEditMode())
			return false;

		return editCC.hasFocus();
	}

	/**
	 * setText runs the watcher, which empties mValue and resolves the type again; the type is then
	 * set to Unresolved whatever that returned.
	 */
	public void clearValue(){
		editCC.setText("");
		mCreditCardType = CreditCardType.Unresolved;
	}

	public String getCCValue(){

		return mValue;
	}

	public CreditCardType getCCType(){

		return mCreditCardType;
	}

	public boolean isValid(){

		// These types fail at once, without calling the card check.
		if((mCreditCardType == CreditCardType.Invalid) || (mCreditCardType == CreditCardType.NotSupported) || (mCreditCardType == CreditCardType.Unresolved))
			return false;

		boolean ret = ValidationUtils.validateCreditCard(mValue, mCreditCardType);

		// Side effect: a failed check stores Invalid, so later calls fail at the first test until
		// the next edit resolves the type again.
		if(!ret)
			mCreditCardType = CreditCardType.Invalid;

		return ret;
	}

	private void init(Context context, AttributeSet att, boolean isEwallet){

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cc_edit, this, true);

		// The layout editor stops here and leaves every field below null.
		if(isInEditMode())
			return ;

		mErrorCardInvalid = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_error_validation_card_not_valid);
		mErrorCardNotSupported = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_error_validation_card_not_supported);

		editCC = (EditText) findViewById(R.id.editCardNumber);
		tvCardNumberHint = (TextView) findViewById(R.id.tvCardNumberHint);
		imgCardType = (ImageView) findViewById(R.id.imgCardType);
		txtCardPlaceholder = (TextView) findViewById(R.id.txtCardPlaceholder);

		mTextWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Fires for user edits only, because afterTextChanged detaches the watcher while
				// it rewrites the text.
				if(mFieldChangedListener != null)
					mFieldChangedListener.onFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The hint is shown only while the field is empty.
				if (TextUtils.isEmpty(editCC.getText())) {
					tvCardNumberHint.setVisibility(VISIBLE);
				} else {
					tvCardNumberHint.setVisibility(GONE);
				}
				clearValidationError();

				int cursorIndex;

				String newText = s.toString();

				// Detached so that the setText below does not run this method again.
				editCC.removeTextChangedListener(mTextWatcher);

				// May be -1 when there is no selection; then no spaces are counted and the cursor
				// is not restored.
				int	selStart = editCC.getSelectionStart();

				int length = newText.length();

				// The cursor is first moved back by the number of spaces removed before it, then
				// forward by one for each space inserted before it below.
				newText = newText.replace(" ", "");

				// Counts the spaces before the cursor: for "1234 56789" with the cursor at 10, the
				// prefix without spaces has 9 characters, so 1 is removed and the cursor becomes
				// 9.
				int removedSpaces = (selStart < 0 || selStart > length) ? 0 : selStart - s.toString().substring(0, selStart).replace(" ", "").length();

				selStart -= removedSpaces;

				cursorIndex = 4;

				// Regroup the digits in blocks of four separated by spaces
				for(; cursorIndex < newText.length();cursorIndex++)
				{
					// Each inserted space shifts later indices, so the spaces go where the index
					// mod 5 is 4; "123456789" becomes "1234 5678 9", and the cursor from the
					// example above moves from 9 to 10 to 11, the end.
					if ((cursorIndex % 5) == 4) {

						String firstPart = newText.substring(0, cursorIndex);
						String secondPart = newText.substring(cursorIndex, newText.length());

						StringBuilder sbNew = new StringBuilder();
						sbNew.append(firstPart);
						sbNew.append(" ");
						sbNew.append(secondPart);

						newText = sbNew.toString();

						if (cursorIndex < selStart)
							selStart++;
					}
				}

				// The whole text is replaced, so the cursor has to be set again afterwards.
				editCC.setText(newText);

				if (selStart > -1 && selStart <= newText.length())
					editCC.setSelection(selStart);

				mValue = editCC.getText().toString();
				mValue = mValue.replace(" ", "");

				// Reattached before resolving, so the next user edit is formatted again.
				editCC.addTextChangedListener(mTextWatcher);

				resolveCardNumber();
			}
		};

		editCC.addTextChangedListener(mTextWatcher);

		editCC.setOnFocusChangeListener((View v, boolean hadFocus) -> {

			// The flag is true when the field gains focus: gaining focus clears the error look,
			// and losing it validates and shows a message.
			if (hadFocus) {
				clearValidationError();
			} else {
				checkValidation(true);
			}
		});

        editCC.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {

			boolean ret = false;

			// Only Done is consumed; other actions return false and get the default handling.
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				editCC.clearFocus();

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCC.getWindowToken(), 0);
				ret = true;

				checkValidation(true);
			}

			return ret;
		});

		vgCardImagesContainer = (ViewGroup) findViewById(R.id.vgCardImagesContainer);
		vgSummary = (TextView) findViewById(R.id.vgSummary);
		// Setting a click listener makes the summary clickable, so the e-wallet
		// setClickable(false) below has to come after it.
		vgSummary.setOnClickListener((View view) -> expand());

		if(isEwallet){
			vgCardImagesContainer.setVisibility(GONE);
			vgSummary.setClickable(false);
		}
	}

	private void resolveCardNumber() {

		// Runs after every edit, so the type follows the current digits.
		mCreditCardType = ValidationUtils.resolveCreditCard(mValue);

		if ((mCreditCardType != CreditCardType.Unresolved) && (mCreditCardType != CreditCardType.NotSupported) && (mCreditCardType != CreditCardType.Invalid)) {

			imgCardType.setImageResource(ResourceUtils.getCreditCardAsset(mCreditCardType));
			imgCardType.setVisibility(View.VISIBLE);
			txtCardPlaceholder.setVisibility(View.GONE);

			// onFieldResolved is sent only for a usable type; checkValidation would return early
			// anyway without a listener.
			if(mValidationListener != null)
			{
				mValidationListener.onFieldResolved();
				checkValidation(false);
			}

		} else {

			imgCardType.setVisibility(View.GONE);
			txtCardPlaceholder.setVisibility(View.VISIBLE);

			// Validates without a message, so a partly typed number shows no error; messages come
			// on focus loss or Done.
			checkValidation(false);
		}
	}

	private void checkValidation(boolean showErrorMessage){

		if(mValidationListener == null)
			return;
		
		// While collapsed, neither the valid nor the invalid event is sent.
		if(mCollapsed)
			return;

		// isValid may set the type to Invalid here, and the second isValid call below then sees
		// it.
		if (!isValid() || (mCreditCardType == CreditCardType.Unresolved) ) {

			mValidationListener.onFieldInvalid();

		} else {

			mValidationListener.onFieldValid();
		}

		if(!showErrorMessage)
			return;
		
		if (isValid()) {

			clearValidationError();

		} else {

			// NotSupported gets its own message; Invalid and Unresolved share the invalid-card
			// one.
			if (mCreditCardType == CreditCardType.NotSupported)
				showValidationError(mErrorCardNotSupported);
			else if ((mCreditCardType == CreditCardType.Invalid) || (mCreditCardType == CreditCardType.Unresolved)) {

				showValidationError(mErrorCardInvalid);
			}
		}
	}

	private void showValidationError(String errorMessage){

		// Skipped while collapsed, so the transparent background set by collapse is kept.
		if(mCollapsed)
			return;

		// The error background is applied even with no listener; only the message needs one.
		LayoutUtils.setBackgroundResourceFixPadding(editCC, R.drawable.input_field_errored_text_background);

		if(mValidationListener == null)
			return;

		mValidationListener.onShowValidationError(errorMessage);
	}

	private void clearValidationError(){

		if(mCollapsed)
			return;

		LayoutUtils.setBackgroundResourceFixPadding(editCC, R.drawable.input_field_background);

		if(mValidationListener == null)
			return;

		mValidationListener.onClearValidationError();
	}
}
