/*
 * Drives the cashier flows end to end against the test host. Each test signs in on the Real
 * account through launchOnReal, opens its screen from the main activity, types into it, and checks
 * the resulting dialogs and the account status held by the DataManager. A deposit goes through
 * depositAndConfirmPage, which starts whatever payment page the app asked for and completes its
 * transaction on the host's form endpoint. assertDeposited then waits for that page to close and
 * the balance to rise. Pages are read from Robolectric's queue of started intents, so
 * openDepositCentre clears that queue before tapping and each intent is taken in the order the app
 * starts it.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.cashier.main.DepositCenterActivity;
import com.elladex.cashier.main.DepositOverlimitDialog;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.PaymentMethod;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.cashier.DepositSuccessDialog;
import com.elladex.ui.cashier.EWalletDepositConfirmationDialog;
import com.elladex.ui.cashier.WithdrawalRequestDialog;
import com.elladex.ui.cashier.WithdrawalSuccessDialog;
import com.elladex.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 19-22 of the notes, from the header's balance and the drawer: deposit (new card through the 3-D Secure page,
 * e-wallet), risk disclaimer, withdraw, cancel withdrawal.
 */
public class CashierJobsTest extends AppTestBase {

    /** Job 19: a new card's 1,500 goes through the 3-D Secure page, which closes on the result; the card is then saved. */
    @Test
    public void depositWithNewCardThroughThe3dsPage() throws Exception {
        // The balance is read only after launchOnReal has waited for a positive Real balance, so
        // the later comparison starts from a loaded value.
        MainActivity main = launchOnReal();
        double before = data().getAccountStatus().getBalance();
        DepositCenterActivity deposit = openDepositCentre(main);
        assertTrue(cards(deposit).toString(), cards(deposit).contains("**** **** **** 4242"));
        assertTrue("no company footer", deposit.findViewById(R.id.tvCompanyInfo).getVisibility() == View.VISIBLE);

        // The new-card fields below are looked up inside newCreditCardView, while the amount field
        // belongs to the activity itself.
        deposit.findViewById(R.id.txtAddNewCard).performClick();
        View card = deposit.findViewById(R.id.newCreditCardView);
        type(card, R.id.editCardNumber, "5555555555554444");
        type(card, R.id.editMonth, "12");
        type(card, R.id.editYear, "30");
        type(card, R.id.editCVV, "123");
        type(card, R.id.editCardholderName, "Dana Demo");
        type(card, R.id.editStreetAddress, "1 High Street");
        type(card, R.id.editCity, "London");
        type(card, R.id.editPostalCode, "EC1A1BB");
        type(deposit, R.id.editAmount, "1500");
        // The form is completed on the host before the page is returned, so assertDeposited only
        // has to wait for the app's side of the result.
        Activity page = depositAndConfirmPage(deposit);

        // With a balance of 2,000 before, the balance must end within 0.01 of 3,500.
        assertDeposited(page, DepositSuccessDialog.class, before, 1500);
        // The success dialog is closed with its Got it button before the centre is opened again
        // from the main screen.
        AppHost.latestDialog().findViewById(R.id.btnGotIt).performClick();
        DepositCenterActivity again = openDepositCentre(main);
        // A fresh deposit centre lists the saved cards again, and the new card's last four digits
        // must now be among them, which shows the card was saved with the deposit.
        assertTrue(cards(again).toString(), cards(again).contains("**** **** **** 4444"));
    }

    /** Job 19, e-wallet: "Stand-in Wallet" labels its fields, explains a wrong value, and confirms on the wallet's page. */
    @Test
    public void depositWithEWallet() throws Exception {
        MainActivity main = launchOnReal();
        double before = data().getAccountStatus().getBalance();
        DepositCenterActivity deposit = openDepositCentre(main);

        Spinner methods = deposit.findViewById(R.id.spinnerPaymentMethod);
        // The loop selects by payment name and does not stop at a match, so if several entries
        // share the name the last one stays selected.
        for (int i = 0; i < methods.getCount(); i++) {
            if ("Stand-in Wallet".equals(((PaymentMethod) methods.getItemAtPosition(i)).getPaymentName())) {
                methods.setSelection(i);
            }
        }
        // The pause lets the selection's listener show the e-wallet form before its fields are
        // collected.
        AppHost.run(500);
        // Only visible EditTexts are collected, in layout order, so the indices below stand for
        // the e-mail, first-name and last-name fields in that order.
        List<EditText> fields = editTexts(deposit.findViewById(R.id.eWalletsView), new ArrayList<>());
        assertEquals(3, fields.size());
        assertEquals(deposit.getString(R.string.mo_email), fields.get(0).getHint().toString());
        assertEquals(deposit.getString(R.string.mo_first_name), fields.get(1).getHint().toString());
        assertEquals(deposit.getString(R.string.mo_last_name), fields.get(2).getHint().toString());
        type(fields.get(0), "123");
        type(fields.get(1), "Dana");
        // The error view is found through the field's parent, so each field's container must hold
        // its own fieldErr view.
        View error = ((View) fields.get(0).getParent()).findViewById(R.id.fieldErr);
        String shown = ((TextView) error.findViewById(R.id.txtErrorMessage)).getText().toString();
        // String.matches needs the whole message to fit: a capital first letter, at least one
        // space, no underscore anywhere and a final full stop; for example "Please enter a valid
        // email." passes, while a bare resource key with underscores fails.
        assertTrue(shown, error.getVisibility() == View.VISIBLE && shown.matches("[A-Z][^_]* [^_]*\\."));
        type(fields.get(0), "dana@example.com");
        type(fields.get(2), "Demo");
        type(deposit, R.id.editAmount, "300");
        Activity page = depositAndConfirmPage(deposit);

        // For the e-wallet the result dialog is the confirmation dialog rather than
        // DepositSuccessDialog, and the balance must rise by 300.
        assertDeposited(page, EWalletDepositConfirmationDialog.class, before, 300);
    }

    /** Job 20: once deposits pass the disclaimer limit (5,000), the deposit button opens the e-sign dialog and page. */
    @Test
    public void depositOverLimitAsksToSignRiskDisclaimer() throws Exception {
        MainActivity main = launchOnReal();
        DepositCenterActivity deposit = openDepositCentre(main);
        // The saved card's CVV is typed on the existing-card form, since depositAndConfirmPage
        // asserts that the deposit button is enabled before tapping it.
        type(deposit.findViewById(R.id.existCreditCardView), R.id.editCVV, "123");
        type(deposit, R.id.editAmount, "4000");
        depositAndConfirmPage(deposit);
        // The flag comes from the account status the app loads after the 4,000 deposit; the wait
        // allows up to 30 seconds for it to turn true.
        assertTrue("the account status did not ask for the signature",
                AppHost.waitFor(() -> data().needToSignRiskDisclaimer(), 30_000));

        // The centre is opened anew after the flag is set, and this time the deposit button is
        // tapped directly, with no payment page to confirm.
        deposit = openDepositCentre(main);
        type(deposit.findViewById(R.id.existCreditCardView), R.id.editCVV, "123");
        deposit.findViewById(R.id.btnDeposit).performClick();
        // deposit is reassigned above, so the lambda below needs this effectively final copy to
        // capture.
        DepositCenterActivity centre = deposit;
        assertTrue("no over-limit dialog", AppHost.waitFor(() -> overlimitDialog(centre) != null, 30_000));
        // overlimitDialog only returns a dialog whose view exists, so the confirm button can be
        // looked up in it.
        overlimitDialog(deposit).getView().findViewById(R.id.btnConfirm).performClick();

        Intent page = nextStarted(10_000);
        assertNotNull("the doc-sign page was not opened", page);
        String url = page.getStringExtra("extra.url");
        assertTrue(url, url.startsWith("http://localhost:" + AppHost.PORT + "/docsign?token="));
        // The regex keeps what follows token= up to the next ampersand or the end: from
        // "...?token=ab12&x=1" it yields "ab12", which is posted to the host's sign endpoint as
        // the page's form would.
        AppHost.submitForm("/docsign/sign", "token=" + url.replaceAll(".*token=([^&]+).*", "$1"));
        assertTrue(AppHost.waitFor(() -> !data().needToSignRiskDisclaimer(), 30_000));
    }

    /** Job 21: the drawer's withdrawal dialog sends the amount; the success dialog shows it with the transaction id. */
    @Test
    public void withdraw() throws Exception {
        MainActivity main = launchOnReal();
        // The pending amount before the request is a baseline, so the check below compares growth
        // rather than an absolute value.
        double pendingBefore = data().getAccountStatus().getPendingWithdrawalAmount();

        withdrawFromMenu(main, "100");
        // AppHost.texts gathers the texts under the success dialog's decor view, which are
        // searched for the amount and the transaction id.
        List<String> texts = AppHost.texts(AppHost.latestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("100")));
        // The transaction id must be a whole text made of a W followed only by digits, such as
        // W10432.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("W\\d+")));
        // Doubles are compared within 0.01: with 40 pending before, any value from 139.99 to
        // 140.01 passes.
        assertTrue("the pending withdrawal did not grow by 100",
                AppHost.waitFor(() -> Math.abs(data().getAccountStatus().getPendingWithdrawalAmount() - (pendingBefore + 100)) < 0.01, 30_000));
    }

    /** Job 22: the drawer's cancel row returns the pending withdrawals and shows the success dialog. */
    @Test
    public void cancelPendingWithdrawal() throws Exception {
        MainActivity main = launchOnReal();
        // A withdrawal of 60 is made first so that there is a pending amount for the cancel row to
        // return.
        withdrawFromMenu(main, "60");
        AppHost.latestDialog().findViewById(R.id.btnClose).performClick();
        main.findViewById(R.id.btnMenu).performClick();
        View cancel = main.findViewById(R.id.ll_cancel_withdrawal_container);
        // The row is held as one view and polled, since it can still be hidden when the drawer
        // first opens.
        assertTrue("no cancel row", AppHost.waitFor(() -> cancel.getVisibility() == View.VISIBLE, 30_000));

        cancel.performClick();

        // The cancel success dialog is found by its fragment tag on the main activity, not through
        // AppHost.latestDialog.
        assertTrue("no cancel success dialog", AppHost.waitFor(() ->
                main.getSupportFragmentManager().findFragmentByTag("CancelWithdrawalSuccessDialog") != null, 30_000));
        // Comparing with zero exactly means every pending withdrawal, the 60 just made included,
        // must be returned.
        assertTrue("the pending withdrawal stayed",
                AppHost.waitFor(() -> data().getAccountStatus().getPendingWithdrawalAmount() == 0, 30_000));
    }

    // ------------------------------------------------------------------ helpers

    private DataManager data() {
        return app().getDataManager();
    }

    /** The payment page closes on the transaction's result, the result dialog shows, and the balance rises by the amount. */
    private void assertDeposited(Activity page, Class<? extends Dialog> result, double before, double amount) {
        assertTrue("the payment page stayed open", AppHost.waitFor(page::isFinishing, 30_000));
        // Both the dialog's class and isShowing are required, so a dismissed dialog of the right
        // class does not count.
        assertTrue("no " + result.getSimpleName(), AppHost.waitFor(() -> result.isInstance(AppHost.latestDialog())
                && AppHost.latestDialog().isShowing(), 30_000));
        assertTrue("the balance did not rise by " + amount,
                AppHost.waitFor(() -> Math.abs(data().getAccountStatus().getBalance() - (before + amount)) < 0.01, 30_000));
    }

    /** Signs the seeded trader in and, if on Demo, goes back to the Real account on the practice strip. */
    private MainActivity launchOnReal() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        // Only a non-Real account gets the back-to-Real tap, so a session already on Real is left
        // as it is.
        if (app().getStateManager().getActiveAccountType(main) != AccountType.Real) {
            main.findViewById(R.id.stripPractice).findViewById(R.id.txtBackToReal).performClick();
        }
        // The wait also needs a positive balance and loaded withdrawal amounts, so no test starts
        // while the account status or the withdrawal amounts are still unloaded.
        assertTrue("no Real account status", AppHost.waitFor(() -> app().getStateManager().getActiveAccountType(main) == AccountType.Real
                && data().getAccountStatus() != null && data().getAccountStatus().getBalance() > 0
                && data().getWithdrawalAmounts() != null, 30_000));
        // An extra second of host time lets work queued by the account switch run before the
        // caller taps anything.
        AppHost.run(1_000);
        return main;
    }

    /** Taps the header's balance and starts the deposit centre that the app asks for. */
    private DepositCenterActivity openDepositCentre(MainActivity main) {
        // Clearing the queue makes the intent read below the one caused by the balance tap, not
        // one left over from an earlier step.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.vgBalanceContainer).performClick();
        // Robolectric only records the started intent; it is handed to mHost.start, which builds
        // the deposit centre from it.
        Intent intent = nextStarted(30_000);
        assertNotNull("the deposit centre was not opened", intent);
        assertEquals(DepositCenterActivity.class.getName(), intent.getComponent().getClassName());
        DepositCenterActivity deposit = mHost.start(DepositCenterActivity.class, intent);
        AppHost.run(500);
        return deposit;
    }

    /** Taps Deposit, starts the payment page that the app opens and confirms there as its form does. */
    @SuppressWarnings("unchecked")
    private Activity depositAndConfirmPage(DepositCenterActivity deposit) throws Exception {
        View button = deposit.findViewById(R.id.btnDeposit);
        // The assertion makes a disabled button fail here with its own message, rather than later
        // as a missing page.
        assertTrue("the deposit button stays disabled", button.isEnabled());
        button.performClick();
        Intent intent = nextStarted(30_000);
        assertNotNull("the payment page was not opened", intent);
        // The page's class is loaded from the intent's component name, so whichever payment
        // activity the app chose is the one started.
        Activity page = mHost.start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        String url = intent.getStringExtra("extra.url");
        // The tx value is cut from the page URL the same way as the doc-sign token, and posting it
        // with result=ok to the host's completion endpoint finishes the transaction as the payment
        // form would.
        AppHost.submitForm("/cashier/complete", "tx=" + url.replaceAll(".*tx=([^&]+).*", "$1") + "&result=ok");
        return page;
    }

    /** Opens the drawer, taps Withdraw funds, sends the amount and waits for the success dialog. */
    private void withdrawFromMenu(MainActivity main, String amount) {
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.tvWithdrawFunds).performClick();
        // Waiting on the dialog's class keeps a dialog still open from an earlier step from being
        // taken as the request dialog.
        assertTrue("no withdrawal dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof WithdrawalRequestDialog, 30_000));
        Dialog request = AppHost.latestDialog();
        type(request.findViewById(R.id.editAmount), amount);
        request.findViewById(R.id.btnConfirm).performClick();
        assertTrue("no withdrawal success dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof WithdrawalSuccessDialog, 30_000));
    }

    /** The texts of the saved cards that the existing-card spinner offers. */
    private static List<String> cards(DepositCenterActivity deposit) {
        Spinner spinner = deposit.findViewById(R.id.existCreditCardView).findViewById(R.id.creditCardsSpinner);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so rows that are not
            // drawn are read too, and every text in a row is added.
            texts.addAll(AppHost.texts(spinner.getAdapter().getView(i, null, spinner)));
        }
        return texts;
    }

    /**
     * Both lookup overloads end in the EditText overload: this one finds the field under a view,
     * the next one under an activity.
     */
    private static void type(View root, int id, String text) {
        type((EditText) root.findViewById(id), text);
    }

    private static void type(Activity activity, int id, String text) {
        type((EditText) activity.findViewById(id), text);
    }

    private static void type(EditText field, String text) {
        // Focus is requested before the text is set, as a user would give it, and the 300 ms run
        // lets work posted by the change finish before the next step.
        field.requestFocus();
        field.setText(text);
        AppHost.run(300);
    }

    private static List<EditText> editTexts(View view, List<EditText> out) {
        // Only the EditText's own visibility is checked; EditTexts are never descended into, and
        // views that are not ViewGroups are skipped.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static DepositOverlimitDialog overlimitDialog(DepositCenterActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A dialog fragment without a view is skipped, so callers can keep waiting on null
            // until its layout is built.
            if (f instanceof DepositOverlimitDialog && f.getView() != null) {
                return (DepositOverlimitDialog) f;
            }
        }
        return null;
    }

    private static Intent nextStarted(long timeoutMs) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppHost.waitFor(() -> {
            // Each poll takes one intent off the queue, so the first intent started after the
            // caller's step is returned whatever its class, and null comes back if none arrives
            // within timeoutMs.
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        }, timeoutMs);
        return next.get();
    }
}
