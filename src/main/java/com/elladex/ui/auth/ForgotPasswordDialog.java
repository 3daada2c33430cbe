/*
 * Dialog that asks the server to send a password reset for an email address. The address is
 * prefilled from the constructor argument, or from the stored login email when that is empty.
 * Validation and server errors both appear on the email input layout. A successful reply hides the
 * form, appends the address to the instructions text, and turns the send button into a back
 * button. Back navigation goes through doBack, which notifies the optional listener and dismisses.
 * The dialog is not cancelable, so the back key only acts through the key listener registered when
 * a listener exists.
 */
package com.elladex.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DialogDismissedExtendedListener;
import com.elladex.listeners.FieldValidationListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.ValidationRule;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.base.ConnectivityLayout;
import com.elladex.ui.views.SmartEmailEditText;
import com.uxcam.UXCam;

import java.util.ArrayList;

public class ForgotPasswordDialog extends BaseDialog implements ConnectorCallListener {

    private Button btnBackDialog;
    private Button btnSend;
    private SmartEmailEditText editEmail;
    private TextInputLayout textInputLayout;
    private TextView txtInstructions;

    private ViewGroup vgForm;

    private DialogDismissedExtendedListener mDialogListener;

    private String mEmail;

    public ForgotPasswordDialog(Context context, String email, DialogDismissedExtendedListener dialogListener) {
        super(context, R.style.MyAppThemeModified_Dialog);

        mDialogListener = dialogListener;
        mEmail = email;

        // The back-key handler is registered only when a listener is supplied; without one the
        // back key has no handler here, and setCancelable(false) in onCreate stops it cancelling
        // the dialog.
        if (dialogListener != null) {
            registerBackListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.forgot_password_dialog);
        super.onCreate(savedInstanceState);

        View view = getView();
        btnBackDialog = view.findViewById(R.id.btnBackDialog);
        btnBackDialog.setOnClickListener(v -> {
            doBack();
        });

        // An explicit email passed in takes precedence; null or empty falls back to the stored
        // login email.
        String email = !TextUtils.isEmpty(mEmail) ? mEmail : getStateManager().getLoginEmail(mContext);

        textInputLayout = view.findViewById(R.id.emailInputLayout);
        editEmail = view.findViewById(R.id.editEmail);
        editEmail.setText(email);
        // Only show and clear are wired, mirroring the field's validation messages onto the
        // surrounding TextInputLayout; the other callbacks do nothing.
        editEmail.setFieldValidationListener(new FieldValidationListener() {
            @Override
            public void onShowValidationError(String message) {
                textInputLayout.setError(message);
            }

            @Override
            public void onClearValidationError() {
                textInputLayout.setError(null);
            }

            @Override
            public void onFieldValid() {
            }

            @Override
            public void onFieldInvalid() {
            }

            @Override
            public void onFieldInvalid(ArrayList<ValidationRule> validationRules) {
            }

            @Override
            public void onFieldResolved() {
            }
        });

        btnSend = view.findViewById(R.id.btnSend);
        // Focus is moved to the form before the email is validated, and only a valid address is
        // sent; after success this listener is replaced by a plain back action.
        btnSend.setOnClickListener(v -> {
            vgForm.requestFocus();
            if (editEmail.isValid()) {
                doForgetPassword();
            }
        });

        vgForm = view.findViewById(R.id.vgForm);
        txtInstructions = view.findViewById(R.id.txtInstructions);

        hideSendNotificaiton();

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ForgotPassword);

        // With cancel disabled, leaving the dialog goes through the back button, the success
        // button, or the back-key listener.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();        
        UXCam.occludeAllTextFields(true);
    }
    
    @Override
    protected void onStop() {
        UXCam.occludeAllTextFields(false);        
        super.onStop();
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse cnpRsp) {
        setLoadingPanelVisibility(false);

        // Server errors are shown on the email field, leaving the form visible so the address can
        // be corrected and resent.
        if (cnpRsp.getError() != null) {
            textInputLayout.setError(cnpRsp.getError().getMessage());
        } else {
            showSendNotification();
        }
    }

    private void doForgetPassword() {
        setLoadingPanelVisibility(true);

        getAppManager().forgotPassword(editEmail.getText().toString(), this);
    }

    private void showSendNotification() {
        vgForm.setVisibility(View.GONE);
        txtInstructions.setVisibility(View.VISIBLE);
        // The address is appended after a space to whatever text the instructions view already
        // holds; this runs once per dialog because the send button stops sending afterwards.
        txtInstructions.setText(txtInstructions.getText() + " " + editEmail.getText().toString());

        btnSend.setText(getResourceManager().getResource(getContext(), R.string.mo_login));
        // Rebinding the send button makes it leave the dialog through doBack instead of sending
        // again.
        btnSend.setOnClickListener(view -> doBack());
    }

    /**
     * Initial state: form shown and instructions hidden, reversed by showSendNotification on
     * success.
     */
    private void hideSendNotificaiton() {
        vgForm.setVisibility(View.VISIBLE);
        txtInstructions.setVisibility(View.GONE);
    }

    private void registerBackListener() {
        this.setOnKeyListener((dialog, keyCode, event) -> {
            // Only the key-up of the back key acts, and only while the connectivity layout reports
            // FULLY_CONNECTED; returning false leaves the event to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                ConnectivityLayout.ConnectivityState connectionState = connectivityLayout.getConnectivityState();
                if (connectionState == ConnectivityLayout.ConnectivityState.FULLY_CONNECTED) {
                    doBack();
                }
            }
            return false;
        });
    }

    private void doBack() {
        // The listener is optional here, so the dialog still dismisses when none was given.
        if (mDialogListener != null) {
            mDialogListener.onDialogDismissedBack(this);
        }
        this.dismiss();
    }

    private void doClose() {
        mDialogListener.onDialogDismissedClose(this);

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.dialogCenterAnimation;

        this.dismiss();
    }
}
