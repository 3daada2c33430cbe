/*
 * Dialog for entering a promo code and validating it through the app manager. newInstance stores
 * the title, marketing subtitle, help text, button label and a qualifier that selects the request
 * apply sends. Input is upper-cased, each edit clears the field error, and apply is enabled only
 * while the text is non-empty. The result comes back through onConnectorCallDone: success hands
 * the code to the listener and dismisses, and failure shows the error on the field. The close,
 * back-icon and cancel buttons dismiss and call onDismissDialog, and a back key-up calls it only
 * when fully connected, so setListener must be called before any of these.
 */
package com.elladex.ui.base.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elladex.R;
import com.elladex.api.ConnectorMessageTypeEnum;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.ui.base.ConnectivityLayout;
import com.elladex.ui.views.SmartTextInputEditText;

public class EnterPromoCodeDialogFragment extends BaseDialogFragment implements ConnectorCallListener
{
    private String mHelpText;
    private String mApplyButtonText;
    private ConnectorMessageTypeEnum mQualifier;
    private boolean mBackButtonIsNeeded;

    private SmartTextInputEditText mEditText;
    private OnApplyResultReturnListener mListener;


    public static EnterPromoCodeDialogFragment newInstance(boolean backButtonIsNeeded, SpannableString dialogTitle, SpannableString marketingSubtitleText, String helpText, String applyButtonText, ConnectorMessageTypeEnum promoCodeValidationResponse)
    {
        EnterPromoCodeDialogFragment fragment = new EnterPromoCodeDialogFragment();
        // The arguments make the dialog cancelable with the close icon off, the back icon as
        // requested and a null body text. The marketing text goes into the subtitle slot.
        Bundle arguments = BaseDialogFragment.setDefaultArgumentsMethod(true, false, backButtonIsNeeded, dialogTitle, marketingSubtitleText, null);
        arguments.putString("DIALOG_HELP_TEXT", helpText);
        arguments.putString("DIALOG_ACCEPT_BUTTON_TEXT", applyButtonText);
        arguments.putSerializable("DIALOG_QUALIFIER", promoCodeValidationResponse);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args =getArguments();
        mHelpText = args.getString("DIALOG_HELP_TEXT", "");
        mApplyButtonText = args.getString("DIALOG_ACCEPT_BUTTON_TEXT", "");
        // This is null if the key is absent. The apply handler switches on it, so it must be
        // non-null before apply is clicked.
        mQualifier = (ConnectorMessageTypeEnum)args.getSerializable("DIALOG_QUALIFIER");
        // This reads the same key the base onCreate stores in mIsBackIconNeeded.
        mBackButtonIsNeeded = args.getBoolean("DIALOG_BACK_ICON", false);
        // The style is set in onCreate because the base onCreateDialog builds the Dialog with
        // getTheme().
        setStyle(STYLE_NO_FRAME, R.style.MyAppThemeModified_Dialog);
    }





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.enter_promo_code_dialog_fragment, container, false);

        View closeIconBtn = view.findViewById(R.id.btn_close_dialog_icon);
        View backIconBtn = view.findViewById(R.id.btn_back_dialog_icon);

        // Exactly one of the close and back icons is visible, and both run closeListener.
        if(!mBackButtonIsNeeded)
        {
            backIconBtn.setVisibility(View.GONE);

            closeIconBtn.setVisibility(View.VISIBLE);
            closeIconBtn.setOnClickListener(closeListener);
        }
        else
        {
            closeIconBtn.setVisibility(View.GONE);

            backIconBtn.setVisibility(View.VISIBLE);
            backIconBtn.setOnClickListener(closeListener);
        }

        TextView tvTitle = view.findViewById(R.id.tv_dialog_apply_title);
        tvTitle.setText(mTitle);
        tvTitle.setVisibility(!TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);

        View tvCancel = view.findViewById(R.id.btn_dialog_cancel);
        tvCancel.setOnClickListener(closeListener);

        View applyBtn = view.findViewById(R.id.btn_dialog_apply);
        // Apply stays disabled until the text watcher sees non-empty input.
        applyBtn.setEnabled(false);
        if(!TextUtils.isEmpty(mApplyButtonText))
        {
            ((Button) applyBtn).setText(mApplyButtonText);
        }
        applyBtn.setOnClickListener((View v) ->
        {
            switch (mQualifier)
            {
               case PromoCodeValidationResponse:
                   // This fragment is passed as the ConnectorCallListener, so the reply arrives in
                   // onConnectorCallDone.
                   getAppManager().sendPromoCodeValidation(mEditText.getText().toString(), this);
                   break;
            }
        });

        mEditText = view.findViewById(R.id.et_dialog_apply_enter_text);
        // setFilters replaces any filters from the layout, including an XML maxLength, so AllCaps
        // is the only filter left.
        mEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideError();
                // For example, deleting the last character gives an empty s and disables apply
                // again.
                applyBtn.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The position is set first, and onStart later applies getDesiredHeight, which here is
        // also MATCH_PARENT.
        setDialogTopPosition();
        setDialogHorizontalAnimation();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The key listener is installed once the dialog and its view exist.
        registerBackListener();
    }


    /**
     * As a field initializer, the listener exists before onCreateView attaches it. It dismisses
     * first and then notifies the listener.
     */
    View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dismiss();
            mListener.onDismissDialog();
        }
    };


    @Override
    public void onConnectorCallDone(ConnectorResponse response)
    {
        switch (response.getQualifier())
        {
            case PromoCodeValidationResponse:
                // A null error means the code was accepted, and the listener receives the field's
                // current text.
                if (response.getError() == null)
                {
                    mListener.onPositiveResult(mEditText.getText().toString());
                    this.dismiss();
                }
                else
                {
                    // The error stays on the field until the next edit calls hideError.
                    showError(response.getError().getMessage());
                }
                break;
            default:
                break;
        }
    }


    private void showError(String errorText)
    {
        mEditText.setError(errorText);
    }

    private void hideError()
    {
        mEditText.setError(null);
    }

    @Override
    protected int getDesiredHeight()
    {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    private void registerBackListener()
    {
        // This replaces any key listener already set on the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) ->
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Only the key-up fires, so each back press notifies at most once. Like the base
                // onBackPressed gate, it notifies only when FULLY_CONNECTED.
                if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    if(connectivityLayout.getConnectivityState() == ConnectivityLayout.ConnectivityState.FULLY_CONNECTED)
                    {
                        mListener.onDismissDialog();
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the dialog's own back handling still
            // runs.
            return false;
        });
    }


    public void setListener(OnApplyResultReturnListener listener)
    {
        this.mListener = listener;
    }


    /**
     * onPositiveResult receives the accepted code. onDismissDialog fires on close, cancel, the
     * back icon, or a back key-up while fully connected.
     */
    public interface OnApplyResultReturnListener
    {
        void onPositiveResult(String enteredText);
        void onDismissDialog();
    }
}
