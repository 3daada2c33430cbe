/*
 * Each test drives the app the way a user does: it sets text on a dialog's fields, clicks its
 * buttons, then polls with AppHost.waitFor until the app's managers or views show the outcome,
 * since the server's answers arrive asynchronously. State is read back through app()'s
 * StateManager, DataManager, AppManager and DialogManager. mailsTo and outbox read the server's
 * outbox page over HTTP, and AuthResetPasswordJobTest reuses them to find its mailed link.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.StateManager;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 1, 2, 3, 5, 27 and 36 of the job table: signing in, up and out, the forgotten password mail, the switch
 * between the Demo and the Real account, and the promo code of the sign-up form.
 */
public class AuthJobsTest extends AppTestBase {

    @Test
    public void logIn_wrongPasswordIsRefusedAndShown_rightOneSignsIn() throws Exception {
        // The latest dialog after a guest launch is taken to be the sign-in form the tests fill
        // in.
        MainActivity main = launchAsGuest();
        Dialog dialog = AppHost.latestDialog();
        TextInputLayout emailLayout = dialog.findViewById(R.id.emailInputLayout);
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(EMAIL);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("Wrong999");
        dialog.findViewById(R.id.btnLogin).performClick();

        // A refused password shows as an error on the email layout, not on the password field, so
        // that is the condition polled for up to 30 seconds.
        assertTrue("no error shown", AppHost.waitFor(() -> emailLayout.getError() != null, 30_000));
        assertTrue(dialog.isShowing());
        // A refused sign-in must leave the dialog open and the app still a guest; only then is the
        // right password tried.
        assertTrue(app().getStateManager().getIsGuest());

        signIn(EMAIL, PASSWORD);
        assertEquals(EMAIL, app().getDataManager().getUser().getEmail());
        assertEquals(EMAIL, app().getStateManager().getLoginEmail(main));
        assertFalse(app().getAppManager().getAuthorizationToken().isEmpty());
    }

    @Test
    public void register_newEmailThroughSignUpForm_logsInAsNewUser() throws Exception {
        launchAsGuest();
        // The switch link turns the sign-in form into the sign-up form, and run(300) lets that
        // change settle before the latest dialog is read again.
        AppHost.latestDialog().findViewById(R.id.txtAuthSwitchLink).performClick();
        AppHost.run(300);
        Dialog dialog = AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText("nina.new@elladex.test");
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("Newbie123");
        ((EditText) dialog.findViewById(R.id.etFirstName)).setText("Nina");
        ((EditText) dialog.findViewById(R.id.etLastName)).setText("New");
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("44 7911123456");
        // The sign-up form reuses the btnLogin button as its submit.
        dialog.findViewById(R.id.btnLogin).performClick();

        // Both conditions are needed: the app stops being a guest and the dialog closes, which
        // together mark a finished sign-up.
        assertTrue("sign-up did not finish",
                AppHost.waitFor(() -> !app().getStateManager().getIsGuest() && !dialog.isShowing(), 60_000));
        assertEquals("nina.new@elladex.test", app().getDataManager().getUser().getEmail());
        assertEquals("Nina", app().getDataManager().getUser().getFirstName());
    }

    @Test
    public void forgotPassword_sendsResetMailAndShowsInstructions() throws Exception {
        launchAsGuest();
        // The count is taken first because the other tests in this class share one server, so
        // earlier mails to EMAIL may already be listed; only the increase is asserted.
        int mailsBefore = mailsTo(EMAIL);
        Dialog auth = AppHost.latestDialog();
        ((EditText) auth.findViewById(R.id.editEmail)).setText(EMAIL);
        // The forgot dialog's send is clicked without typing an address, so the test relies on the
        // email typed here reaching that dialog.
        auth.findViewById(R.id.txtForgotPassword).performClick();
        AppHost.run(300);
        Dialog forgot = AppHost.latestDialog();
        forgot.findViewById(R.id.btnSend).performClick();

        TextView instructions = forgot.findViewById(R.id.txtInstructions);
        assertTrue("no confirmation", AppHost.waitFor(() -> instructions.getVisibility() == View.VISIBLE, 30_000));
        assertTrue(instructions.getText().toString().endsWith(EMAIL));
        assertEquals(mailsBefore + 1, mailsTo(EMAIL));
    }

    @Test
    public void logOut_fromSettings_makesTheAppAGuestAgain() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        openSettings(main);
        main.findViewById(R.id.txtLogout).performClick();

        StateManager state = app().getStateManager();
        // Logging out must both make the app a guest and restart the auth flow.
        assertTrue("still signed in", AppHost.waitFor(() -> state.getIsGuest()
                && app().getDialogManager().isAuthFlowIsGoing(), 30_000));
        assertTrue(app().getAppManager().getAuthorizationToken().isEmpty());
        assertTrue(state.getLoginPassword(main).isEmpty());
    }

    @Test
    public void switchAccount_backToRealOnPracticeStrip_turnsDemoIntoReal() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        StateManager state = app().getStateManager();
        assertEquals(AccountType.Demo, state.getActiveAccountType(main));
        // The seeded user starts on Demo with 10,000; its Real account holds 1,000.
        assertEquals(10_000, app().getDataManager().getAccountStatus().getBalance(), 0.01);

        View practiceStrip = main.findViewById(R.id.stripPractice);
        assertEquals(View.VISIBLE, practiceStrip.getVisibility());
        practiceStrip.findViewById(R.id.txtBackToReal).performClick();

        // The null check keeps the poll from throwing while no account status is held. The result
        // is not asserted; the asserts that follow report which part failed.
        AppHost.waitFor(() -> state.getActiveAccountType(main) == AccountType.Real
                && app().getDataManager().getAccountStatus() != null
                && Math.abs(app().getDataManager().getAccountStatus().getBalance() - 1_000) < 0.01, 30_000);
        assertEquals(AccountType.Real, state.getActiveAccountType(main));
        assertEquals(1_000, app().getDataManager().getAccountStatus().getBalance(), 0.01);
        // The practice strip is checked only after 500 ms more, as it may hide after the switch
        // itself.
        AppHost.run(500);
        assertEquals(View.GONE, practiceStrip.getVisibility());
    }

    @Test
    public void promoCode_serverRefusesUnknownCode_acceptsKnownOneOnSignUpForm() throws Exception {
        MainActivity main = launchAsGuest();
        AppHost.latestDialog().findViewById(R.id.txtAuthSwitchLink).performClick();
        AppHost.run(300);
        // The sign-up dialog is kept from DialogManager because the promo dialog will be the
        // newest one on top.
        AuthenticationDialog signUp = app().getDialogManager().getAuthenticationDialog();
        signUp.findViewById(R.id.tv_promocode_hint).performClick();
        AppHost.run(500);
        DialogFragment promo = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EnterPromoCodeApplyDialog");
        assertNotNull("no promo code dialog", promo);
        EditText code = promo.getDialog().findViewById(R.id.et_dialog_apply_enter_text);

        code.setText("NOSUCHCODE");
        promo.getDialog().findViewById(R.id.btn_dialog_apply).performClick();
        // An unknown code shows as an error on the code field and leaves the promo dialog open.
        assertTrue("unknown code not refused", AppHost.waitFor(() -> code.getError() != null, 30_000));
        assertTrue(promo.getDialog().isShowing());

        code.setText("WELCOME50");
        promo.getDialog().findViewById(R.id.btn_dialog_apply).performClick();
        // Acceptance is detected by the sign-up dialog showing, after which it must echo the code
        // in its valid-code frame.
        assertTrue("known code not accepted", AppHost.waitFor(signUp::isShowing, 30_000));
        TextView valid = signUp.findViewById(R.id.tv_valid_promocode);
        assertEquals("WELCOME50", valid.getText().toString());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.fl_promocode_valid_frame).getVisibility());
    }

    /** How many mails to the address the server's outbox page lists. */
    static int mailsTo(String email) {
        String page = outbox();
        String mark = "Mail to " + email + ":";
        int count = 0;
        // Each search restarts one character past the last match, so every occurrence counts once;
        // a page listing the mark twice gives 2. The trailing colon in the mark keeps a longer
        // address that begins with this one from counting.
        for (int i = page.indexOf(mark); i >= 0; i = page.indexOf(mark, i + 1)) {
            count++;
        }
        return count;
    }

    /** The server's outbox page (the mails it "sent"), with HTML's escaped ampersands read back. */
    static String outbox() {
        // Try-with-resources closes the stream whether the read succeeds or throws.
        try (InputStream in = new URL("http://localhost:" + AppHost.PORT + "/pages/outbox").openStream()) {
            // Unescaping the ampersands returns links with query strings in their usable form,
            // which the reset test extracts by regex.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&amp;", "&");
        } catch (IOException e) {
            // Wrapping in an unchecked exception lets mailsTo be called inside waitFor lambdas,
            // which cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }
}
