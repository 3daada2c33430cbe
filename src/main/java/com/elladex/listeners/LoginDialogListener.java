/*
 * Login callbacks: switching authentication type, forgot password with an email, promo code entry,
 * success and error. Dismissal is inherited.
 */
package com.elladex.listeners;

import com.elladex.ui.auth.AuthenticationDialog;

public interface LoginDialogListener extends DialogDismissedListener {
    void onSwitchAuthenticationType(AuthenticationDialog.AuthenticationType authenticationType);
    void onForgotPasswordClicked(String email);
    void onEnterPromoCodeClicked();
    void onLoginSuccess();
    void onLoginError();
}
