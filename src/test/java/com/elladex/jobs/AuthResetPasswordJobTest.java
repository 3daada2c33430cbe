/*
 * The test runs a password reset end to end: it requests the mail from the forgot dialog, pulls
 * the link out of the server's outbox, opens that link in the running app, sets a new password in
 * the change-password dialog, then signs in with it. The steps must run in this order, as each
 * acts on the dialog the previous one leaves showing.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.ui.auth.ChangePasswordDialog;
import com.elladex.ui.main.MainActivity;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 4 of the job table: a password reset through the mailed link. It has a class (and so a server) of its own,
 * because it changes the seeded user's password that the other auth jobs sign in with.
 */
public class AuthResetPasswordJobTest extends AppTestBase {

    /**
     * Used both to set the new password and to sign in, so the sign-in proves the change took
     * effect.
     */
    private static final String NEW_PASSWORD = "Fresh4321";

    @Test
    public void resetPassword_mailedLink_changesPasswordAndSignsInWithIt() throws Exception {
        launchAsGuest();
        // Here the address is typed into the forgot dialog itself, not carried over from the
        // sign-in form.
        AppHost.latestDialog().findViewById(R.id.txtForgotPassword).performClick();
        AppHost.run(300);
        Dialog forgot = AppHost.latestDialog();
        ((EditText) forgot.findViewById(R.id.editEmail)).setText(EMAIL);
        forgot.findViewById(R.id.btnSend).performClick();
        // With a server of its own, any mail to EMAIL must be this reset mail.
        assertTrue("no reset mail", AppHost.waitFor(() -> AuthJobsTest.mailsTo(EMAIL) > 0, 30_000));
        // Group 1 takes the non-space text between "link " and a closing parenthesis, so in text
        // like "(link URL)" it captures the URL.
        Matcher link = Pattern.compile("link (\\S+)\\)").matcher(AuthJobsTest.outbox());
        assertTrue(link.find());

        // the user taps the link in the mail while the app runs
        MainActivity main = mHost.openLink(link.group(1), MainActivity.class, 90_000, activity -> { });
        assertNotNull("the link opened no screen of the app", main);
        assertTrue("no change-password dialog", AppHost.waitFor(
                () -> AppHost.latestDialog() instanceof ChangePasswordDialog && AppHost.latestDialog().isShowing(), 10_000));
        Dialog change = AppHost.latestDialog();
        ((EditText) change.findViewById(R.id.editPassword)).setText(NEW_PASSWORD);
        change.findViewById(R.id.btnSubmit).performClick();
        View passwordBox = change.findViewById(R.id.vgPasswordContainer);
        // A successful change hides the password box, which is what the poll waits for.
        assertTrue("password not changed", AppHost.waitFor(() -> passwordBox.getVisibility() == View.GONE, 30_000));

        // After the change the same submit button leads on to the sign-in dialog, read from
        // DialogManager.
        change.findViewById(R.id.btnSubmit).performClick();
        AppHost.run(500);
        Dialog login = app().getDialogManager().getAuthenticationDialog();
        assertNotNull(login);
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.editEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editPassword)).setText(NEW_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue("sign-in with the new password failed",
                AppHost.waitFor(() -> !app().getStateManager().getIsGuest() && !login.isShowing(), 60_000));
        assertEquals(EMAIL, app().getDataManager().getUser().getEmail());
    }
}
