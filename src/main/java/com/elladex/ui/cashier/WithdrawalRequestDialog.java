/*
 * Shows a withdrawal request form with an amount field, a payment-method spinner and an info line,
 * and sends the request when Confirm is pressed. onCreate builds the views, fills the spinner from
 * the accounts held by the data manager, and selects the last used method; updateAccountStatus
 * then sets the subtitle and the final amount rule. The amount field's validation callbacks drive
 * checkFormValidation, which enables Confirm. doWithdraw shows the loading panel and passes this
 * dialog as the callback, so onConnectorCallDone hides it, dismisses the dialog and reports
 * success or error to the listener.
 */
package com.elladex.ui.cashier;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.adapters.SpinnerFontChangerAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.WithdrawResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.listeners.WithdrawalDialogListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.ConfiguredWithdrawalAmounts;
import com.elladex.models.UnableToWithdrawReason;
import com.elladex.models.ValidationRule;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.views.AmountEditMinusPlus;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.ui.views.FieldError;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawalRequestDialog extends BaseDialog implements ConnectorCallListener {

	private FieldError errAmount;
	private BaseSpinner spnrMethod;
	private TextView txtSubtitle, txtExtraInfo;
	private Button btnConfirm, btnCancel, btnCloseDialog;
	private AmountEditMinusPlus minusPlusAmount;
	/**
	 * Read once in onCreate; activeBonusFound checks this copy, while updateAccountStatus fetches
	 * the amounts again from the data manager.
	 */
	private ConfiguredWithdrawalAmounts withdrawalAmounts;
	private String mWithdrawalForm, mExample;
	/**
	 * Kept in the same order as the spinner's label list, so a spinner position indexes straight
	 * into this list.
	 */
	private ArrayList<PaymentMethodType> mPaymentMethods = new ArrayList<>();
	/**
	 * Maps each method to its spinner position, used to preselect the last used method.
	 */
	private HashMap<PaymentMethodType, Integer> mMethodsReverseMapping = new HashMap<>();
	private WithdrawalDialogListener mDialogListener;
	private PaymentMethodType mLastUsedMethodType;

	/**
	 * The listener may be null; the close buttons and the request result then notify no one.
	 */
	public WithdrawalRequestDialog(Context context, PaymentMethodType lastUsedMethodType, WithdrawalDialogListener listener) {
		super(context, R.style.MyAppCompatTheme_Dialog);
		mDialogListener = listener;
		mLastUsedMethodType = lastUsedMethodType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.withdrawal_request);
		super.onCreate(savedInstanceState);
		View rootView = getView();

		mWithdrawalForm = getResourceManager().getResource(mContext, R.string.mo_withdrawal_bank_transfer_form);
		mExample = getResourceManager().getResource(mContext, R.string.mo_example);

		View.OnClickListener closeListener = v -> {
			if(mDialogListener != null)
				mDialogListener.onDialogDismissed(WithdrawalRequestDialog.this);

			dismiss();
		};

		txtSubtitle = (TextView)rootView.findViewById(R.id.txtSubtitle);

		btnCloseDialog = (Button)rootView.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(closeListener);

		btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(closeListener);

		btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
		// Starts disabled and is enabled only through checkFormValidation once the amount field
		// reports its state.
		btnConfirm.setEnabled(false);
		btnConfirm.setOnClickListener(view -> doWithdraw());

		txtExtraInfo = (TextView)rootView.findViewById(R.id.txtExtraInfo);

		errAmount = (FieldError)rootView.findViewById(R.id.errAmount);

		minusPlusAmount = (AmountEditMinusPlus)rootView.findViewById(R.id.minusPlusAmount);
		minusPlusAmount.setCurrency(getStateManager().getActiveAccountCurrencySymbol(mContext), false);

		// Must be loaded before activeBonusFound and the amount rules below, which all read it.
		withdrawalAmounts = getDataManager().getWithdrawalAmounts();

		// Check if bonus is active
		if(activeBonusFound()) {
			// This text stays while a bonus is active, because the spinner's credit-card and
			// bank-transfer branches skip rewriting the info line in that case.
			txtExtraInfo.setText(getResourceManager().getResource(mContext, R.string.mo_withdrawal_error_validation_active_bonus));
			txtExtraInfo.setVisibility(View.VISIBLE);
		}

		// This rule caps the amount at the account's free margin, but updateAccountStatus, called
		// at the end of onCreate, replaces the array with a rule capped by the configured
		// withdrawal maximum.
		ValidationRule validationRuleAmount = new ValidationRule(ValidationRule.ValidationName.AMOUNT,
			withdrawalAmounts.getMinAmount(),
			getDataManager().getAccountStatus().getFreeMargin(),
			ValidationRule.ValidationAct.BETWEEN,
			ValidationRule.ValidationTiming.ALWAYS,
			R.string.mo_withdrawal_error_validation_amount_min,
			R.string.mo_withdrawal_error_validation_amount_max, true);

		ArrayList<ValidationRule> arr = new ArrayList<>();
		arr.add(validationRuleAmount);
		minusPlusAmount.setValidationArray(arr);

		minusPlusAmount.setPrecision(2);
		// Together with the positive-value check in updateAccountStatus, this lets the field stay
		// blank rather than being filled with zero.
		minusPlusAmount.setStayEmpty(true);

		minusPlusAmount.setSimpleMode();
		// The decimal filter is sized from the digit count of the configured maximum amount.
		minusPlusAmount.setDecimalFilter(ValidationUtils.getDigitCount(withdrawalAmounts.getMaxAmount()));

		minusPlusAmount.setFieldValidationListener(new FieldValidationListener() {

			@Override
			public void onShowValidationError(String msg) {
				minusPlusAmount.setBackgroundValidationError();
				errAmount.setErrorMessage(msg, true);
				errAmount.show();
			}

			@Override
			public void onFieldValid() {
				// Runs before the error is cleared, so Confirm follows the field's current
				// validity.
				checkFormValidation();
				minusPlusAmount.clearValidationError();
			}

			@Override
			public void onFieldResolved() {}

			@Override
			public void onFieldInvalid() {
				// Both invalid callbacks rerun checkFormValidation, so Confirm is disabled again
				// as soon as the amount fails a rule.
				checkFormValidation();
			}

			@Override
			public void onClearValidationError() {
				errAmount.hide();
			}

			@Override
			public void onFieldInvalid(ArrayList<ValidationRule> r) {
				checkFormValidation();
			}
		});

		minusPlusAmount.requestFocus();

		// Prepare withdrawal methods
		int lastPosition = -1;
		spnrMethod = (BaseSpinner)rootView.findViewById(R.id.spnrMethod);
		ArrayList<String> method = new ArrayList<>();
		// Credit card and bank transfer appear only when matching accounts exist; Other is always
		// added last. With only bank accounts, for example, BankTransfer maps to 0 and Other to 1.
		if(getDataManager().getCreditCardAccounts().size() > 0) {
			method.add(getResourceManager().getResource(mContext, R.string.mo_withdrawal_method_credit_card));
			mPaymentMethods.add(PaymentMethodType.CreditCard);
			// Pre-increment makes the first method added take position 0.
			mMethodsReverseMapping.put(PaymentMethodType.CreditCard, ++lastPosition);
		}

		if(getDataManager().getBankTransferAccounts().size() > 0) {
			method.add(getResourceManager().getResource(mContext, R.string.mo_withdrawal_method_bank_transfer));
			mPaymentMethods.add(PaymentMethodType.BankTransfer);
			mMethodsReverseMapping.put(PaymentMethodType.BankTransfer, ++lastPosition);
		}

		method.add(getResourceManager().getResource(mContext, R.string.mo_withdrawal_method_other));
		mPaymentMethods.add(PaymentMethodType.Other);
		mMethodsReverseMapping.put(PaymentMethodType.Other, ++lastPosition);

		SpinnerFontChangerAdapter dataAdapter = new SpinnerFontChangerAdapter(mContext, R.layout.input_simple_spinner_item, method);
		dataAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
		spnrMethod.setAdapter(dataAdapter);
		spnrMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mPaymentMethods, which was filled in step with the
				// adapter's label list.
				switch(mPaymentMethods.get(position)) {
					case CreditCard:

						if(!activeBonusFound()) {
							txtExtraInfo.setText(getResourceManager().getResource(mContext, R.string.mo_withdrawal_credit_card_info));
							txtExtraInfo.setVisibility(View.VISIBLE);
						}

						break;

					case BankTransfer:

						if(!activeBonusFound()) {
							HashMap<String, String> params = new HashMap<>();
							params.put("FORM", mWithdrawalForm);
							params.put("EXAMPLE", mExample);

							String s = getResourceManager().getResourceFormatted(mContext, R.string.mo_withdrawal_bank_transfer_info, params);

							// Each index is -1 when the formatted text lacks that phrase; that
							// link is then not added.
							int iForm = s.indexOf(mWithdrawalForm);
							int iExample = s.indexOf(mExample);

							SpannableString ss = new SpannableString(s);
							// Captured once so both spans draw in the same link color.
							final int linkColor = mContext.getResources().getColor(R.color.dialog_text_link);

							if(iForm > -1) {
								ClickableSpan csForm = new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										getDialogManager().showOpenUrl(mContext, mWithdrawalForm, getResourceManager().getResource(mContext, R.string.mo_pdf_widthdrawl_form));
									}

									@Override
									public void updateDrawState(TextPaint ds) {
										// Links are drawn in the link color without underlines.
										ds.setUnderlineText(false);
										ds.setColor(linkColor);
									}
								};

								ss.setSpan(csForm, iForm, iForm + mWithdrawalForm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							if(iExample > -1) {
								ClickableSpan csExample = new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										getDialogManager().showOpenUrl(mContext, mExample, getResourceManager().getResource(mContext, R.string.mo_pdf_widthdrawl_form_example));
									}

									@Override
									public void updateDrawState(TextPaint ds) {
										ds.setUnderlineText(false);
										ds.setColor(linkColor);
									}
								};

								ss.setSpan(csExample, iExample, iExample + mExample.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							txtExtraInfo.setText(ss);

							// Without LinkMovementMethod, the TextView would not pass taps to the
							// ClickableSpans.
							txtExtraInfo.setMovementMethod(LinkMovementMethod.getInstance());
							txtExtraInfo.setVisibility(View.VISIBLE);
						}

						break;

					case Other:
					default:
						// Other shows no extra info unless the bonus message applies; the text
						// left in the view is not changed.
						txtExtraInfo.setVisibility(activeBonusFound() ? View.VISIBLE : View.GONE);
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Other is always mapped, so this lookup cannot return null when unboxed.
		int otherMethodPosition = mMethodsReverseMapping.get(PaymentMethodType.Other);

		// Select the last used method
		int position = mMethodsReverseMapping.containsKey(mLastUsedMethodType) ? mMethodsReverseMapping.get(mLastUsedMethodType) : otherMethodPosition;
		// Falls back to Other when the last used type is null or has no account in this list; this
		// selection also fires the listener that fills txtExtraInfo.
		spnrMethod.setSelection(position);

		// Keep the keyboard hidden on first display
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Populate status
		updateAccountStatus();

		// Log
		getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.WithdrawalRequest);
	}

	private boolean activeBonusFound() {
		// Compares against the reason stored in the amounts read during onCreate.
		return withdrawalAmounts.getUnableToWithdrawReason() == UnableToWithdrawReason.ActiveAccountBonusesFound;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onConnectorCallDone(ConnectorResponse response) {
		// The dialog is dismissed before the listener runs, for both error and success.
		setLoadingPanelVisibility(false);
		dismiss();

		if(mDialogListener == null)
			return;

		// An error takes priority; only without one is the data cast to WithdrawResponseData for
		// the transaction's amount and id.
		if(response.getError() != null) {
			mDialogListener.onWithdrawlError(response.getError());
		}
		else {
			final WithdrawResponseData data = (WithdrawResponseData)response.getData();
			mDialogListener.onWithdrawlSuccess(data.getTransaction().getAmount(), data.getTransaction().getId());
		}
	}

	private void updateAccountStatus() {
		// The subtitle shows the configured maximum amount.
		String maxBalance = MiscUtils.getDisplayValue(getDataManager().getWithdrawalAmounts().getMaxAmount(), MiscUtils.ValueType.ABC, false);
		txtSubtitle.setText(getResourceManager().getResource(mContext, R.string.mo_withdrawal_maximum_funds) + maxBalance);

		// Read before the rules are replaced so a typed amount can be set again afterwards.
		double mCurrentValue = minusPlusAmount.getValue();

		// Limit the amount to the configured withdrawal minimum and maximum
		ValidationRule validationRuleAmount = new ValidationRule(ValidationRule.ValidationName.AMOUNT,
			getDataManager().getWithdrawalAmounts().getMinAmount(),
			getDataManager().getWithdrawalAmounts().getMaxAmount(),
			ValidationRule.ValidationAct.BETWEEN,
			ValidationRule.ValidationTiming.ALWAYS,
			R.string.mo_withdrawal_error_validation_amount_min,
			R.string.mo_withdrawal_error_validation_amount_max, true);

		ArrayList<ValidationRule> arr = new ArrayList<>();
		arr.add(validationRuleAmount);
		minusPlusAmount.setValidationArray(arr);

		// Only a positive amount is written back; an empty or zero field stays as it is.
		if(mCurrentValue > 0)
			minusPlusAmount.setAmountValue(mCurrentValue);
	}

	private void doWithdraw() {
		double mCurrentValue = minusPlusAmount.getValue();
		// Uses the spinner position as an index into mPaymentMethods, matching the order used to
		// build the adapter.
		PaymentMethodType m = mPaymentMethods.get(spnrMethod.getSelectedItemPosition());

		setLoadingPanelVisibility(true);
		getAppManager().withdraw(mCurrentValue, m, this);
	}

	private void checkFormValidation() {
		// An active bonus keeps Confirm disabled even when the amount is valid.
		btnConfirm.setEnabled(minusPlusAmount.isValid() && !activeBonusFound());
	}
}
