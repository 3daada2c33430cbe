/*
 * Dialog that completes a password reset. It sends the new password together with the token and
 * email given at construction, then switches itself into a success state. The mChanged flag gives
 * the submit button two roles. Before a successful reply it validates and submits. Afterwards it
 * reports a login request to the listener and closes. Server errors are shown as a toast and leave
 * the form in place for another attempt.
 */
package com.elladex.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ChangePasswordDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.views.PasswordEditInputLayout;
import com.uxcam.UXCam;

public class ChangePasswordDialog extends BaseDialog implements ConnectorCallListener {

    /**
     * Set only by a successful server reply; it switches the submit button from sending to login.
     */
    private boolean mChanged;

    private Button btnCloseDialog;
    private Button btnSubmit;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private ViewGroup vgForm;

    private ChangePasswordDialogListener mDialogListener;

    private String mEmail;
    private String mToken;

    private PasswordEditInputLayout passwordValue;
    
    private ViewGroup vgPasswordContainer;

    public ChangePasswordDialog(Context context, String token, String email, ChangePasswordDialogListener dialogListener) {
        super(context);

        mToken = token;
        mEmail = email;
        mDialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.change_password_dialog);
        super.onCreate(savedInstanceState);

        View view = getView();
        btnCloseDialog = view.findViewById(R.id.btnDialogClose);
        // The close button tells the listener before dismissing, so the listener sees the dialog
        // while it is still showing.
        btnCloseDialog.setOnClickListener(v -> {
            mDialogListener.onDialogDismissed(this);
            dismiss();
        });

        passwordValue = findViewById(R.id.passwordInputLayout);

        btnSubmit = view.findViewById(R.id.btnSubmit);
        // vgForm is looked up further down, but this lambda reads it only on click, after onCreate
        // has finished; focus is moved to the form before the password is validated and only a
        // valid password is sent.
        btnSubmit.setOnClickListener(v -> {
            if (mChanged) {
                mDialogListener.onLoginClicked();
                dismiss();
            } else {
                vgForm.requestFocus();
                if (passwordValue.isValid()) {
                    doChangePassword();
                }
            }
        });

        passwordValue.setFieldChangedListener(() -> {

        });

        vgForm = view.findViewById(R.id.vgForm);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtSubtitle = view.findViewById(R.id.txtSubtitle);
        
        vgPasswordContainer = view.findViewById(R.id.vgPasswordContainer);

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.ChangePassword);
    }

    @Override
    protected void onStart() {
        super.onStart();        
        // Text fields are hidden from UXCam session recordings while the dialog is started, and
        // unhidden in onStop before the base stop runs.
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

        // The loading panel is cleared on both outcomes; on error mChanged stays false so the
        // button keeps submitting.
        if (cnpRsp.getError() != null) {
            Toast.makeText(mContext, cnpRsp.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            mChanged = true;
            showChangeNotification();
        }
    }

    private void doChangePassword() {
        setLoadingPanelVisibility(true);

        // The reset request carries the token and email held since construction plus the typed
        // password, and this dialog receives the reply.
        getAppManager().resetPassword(mToken, mEmail, passwordValue.getText().toString(), this);
    }

    private void showChangeNotification() {
        txtTitle.setText(getResourceManager().getResource(mContext, R.string.mo_congratulations));
        txtSubtitle.setText(getResourceManager().getResource(mContext, R.string.mo_forgot_password_complete));
        // In the success state the password input is removed and the submit button is relabelled
        // as login to match the mChanged branch.
        vgPasswordContainer.setVisibility(View.GONE);
        btnSubmit.setText(getResourceManager().getResource(mContext, R.string.mo_login));
    }
}
