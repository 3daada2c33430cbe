package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.cashier.main.DepositCenterActivity;
import com.elladex.cashier.main.DepositOverlimitDialog;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.ui.cashier.DepositSuccessDialog;
import com.elladex.ui.cashier.WithdrawalRequestDialog;
import com.elladex.ui.cashier.WithdrawalSuccessDialog;
import com.elladex.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 19-22 of the notes: deposit (saved card and 3-D Secure page), risk disclaimer, withdraw, cancel withdrawal. */
public class CashierJobsTest extends AppTestBase {

    /** Job 19: a deposit from the saved card raises the Real balance and shows the success dialog. */
    @Test
    public void depositFromSavedCard() throws Exception {
        MainActivity main = launchOnReal();
        double before = data().getAccountStatus().getBalance();

        DepositCenterActivity deposit = openDepositCenter(main, 200);
        typeCvvAndDeposit(deposit);

        assertTrue("no deposit success dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof DepositSuccessDialog
                && AppHost.latestDialog().isShowing(), 30_000));
        assertTrue("the balance did not rise by 200",
                AppHost.waitFor(() -> Math.abs(data().getAccountStatus().getBalance() - (before + 200)) < 0.01, 30_000));
    }

    /** Job 19, 3-D Secure: 1,000 opens the payment page; once the page completes, the pushed transaction gives success. */
    @Test
    public void depositOf1000GoesThroughPaymentPage() throws Exception {
        MainActivity main = launchOnReal();
        double before = data().getAccountStatus().getBalance();

        DepositCenterActivity deposit = openDepositCenter(main, 1000);
        typeCvvAndDeposit(deposit);

        Intent page = nextStarted(30_000);
        assertNotNull("the payment page was not opened", page);
        String url = page.getStringExtra("extra.url");
        assertTrue(url, url.contains("/cashier/redirect?tx="));
        // the user confirms on the page, which posts to the server's completion address
        http("POST", "http://localhost:" + AppHost.PORT + "/cashier/complete",
                "tx=" + url.replaceAll(".*tx=([^&]+).*", "$1") + "&result=ok");

        assertTrue("no deposit success dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof DepositSuccessDialog
                && AppHost.latestDialog().isShowing(), 30_000));
        assertTrue("the balance did not rise by 1000",
                AppHost.waitFor(() -> Math.abs(data().getAccountStatus().getBalance() - (before + 1000)) < 0.01, 30_000));
    }

    /** Job 20: past the disclaimer limit the deposit button opens the e-sign dialog and its doc-sign page. */
    @Test
    public void depositOverLimitAsksToSignRiskDisclaimer() throws Exception {
        MainActivity main = launchOnReal();
        // deposits reach the server's disclaimer limit (5,000 in total) through the app's own deposit request
        AtomicReference<Object> accounts = new AtomicReference<>();
        app().getAppManager().getPaymentAccounts(null, accounts::set);
        assertTrue(AppHost.waitFor(() -> accounts.get() != null, 30_000));
        AtomicReference<String> redirect = new AtomicReference<>();
        app().getAppManager().deposit(4000, data().getCreditCardAccounts().get(0), null, response ->
                redirect.set(((DepositResponseData) response.getData()).getRedirect().getUrl()));
        assertTrue(AppHost.waitFor(() -> redirect.get() != null, 30_000));
        http("POST", "http://localhost:" + AppHost.PORT + "/cashier/complete",
                "tx=" + redirect.get().replaceAll(".*tx=([^&]+).*", "$1") + "&result=ok");
        assertTrue("the account status did not ask for the signature",
                AppHost.waitFor(() -> data().needToSignRiskDisclaimer(), 30_000));

        DepositCenterActivity deposit = openDepositCenter(main, 200);
        typeCvvAndDeposit(deposit);
        assertTrue("no over-limit dialog", AppHost.waitFor(() -> overlimitDialog(deposit) != null, 30_000));
        overlimitDialog(deposit).getView().findViewById(R.id.btnConfirm).performClick();

        Intent page = nextStarted(10_000);
        assertNotNull("the doc-sign page was not opened", page);
        String url = page.getStringExtra("extra.url");
        assertTrue(url, url.startsWith("http://localhost:" + AppHost.PORT + "/docsign?token="));
        // the user signs on the page; the account status then no longer asks for it
        http("POST", "http://localhost:" + AppHost.PORT + "/docsign/sign", "token=" + url.replaceAll(".*token=([^&]+).*", "$1"));
        assertTrue(AppHost.waitFor(() -> !data().needToSignRiskDisclaimer(), 30_000));
    }

    /** Job 21: the withdrawal dialog sends the amount; the success dialog shows it with the transaction id. */
    @Test
    public void withdraw() throws Exception {
        MainActivity main = launchOnReal();
        double pendingBefore = data().getAccountStatus().getPendingWithdrawalAmount();

        main.onWithdrawFundsClicked();
        assertTrue("no withdrawal dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof WithdrawalRequestDialog, 30_000));
        Dialog request = AppHost.latestDialog();
        EditText amount = request.findViewById(R.id.editAmount);
        amount.requestFocus();
        amount.setText("100");
        AppHost.run(300);
        request.findViewById(R.id.btnConfirm).performClick();

        assertTrue("no withdrawal success dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof WithdrawalSuccessDialog, 30_000));
        List<String> texts = AppHost.texts(AppHost.latestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("100")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("W\\d+")));
        assertTrue("the pending withdrawal did not grow by 100",
                AppHost.waitFor(() -> Math.abs(data().getAccountStatus().getPendingWithdrawalAmount() - (pendingBefore + 100)) < 0.01, 30_000));
    }

    /** Job 22: cancelling returns the pending withdrawals and shows the success dialog. */
    @Test
    public void cancelPendingWithdrawal() throws Exception {
        MainActivity main = launchOnReal();
        // a pending withdrawal, made through the app's own request
        AtomicReference<Object> done = new AtomicReference<>();
        app().getAppManager().withdraw(60, PaymentMethodType.Other, done::set);
        assertTrue(AppHost.waitFor(() -> done.get() != null && data().getAccountStatus().getPendingWithdrawalAmount() > 0, 30_000));

        main.onCancelWithdrawalClicked();

        assertTrue("no cancel success dialog", AppHost.waitFor(() ->
                main.getSupportFragmentManager().findFragmentByTag("CancelWithdrawalSuccessDialog") != null, 30_000));
        assertTrue("the pending withdrawal stayed",
                AppHost.waitFor(() -> data().getAccountStatus().getPendingWithdrawalAmount() == 0, 30_000));
    }

    // ------------------------------------------------------------------ helpers

    private DataManager data() {
        return app().getDataManager();
    }

    /** Signs in and switches to the Real account as the app's account switch does. */
    private MainActivity launchOnReal() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        if (app().getStateManager().getActiveAccountType(main) != AccountType.Real) {
            app().getAppManager().doSwitchAccount(main, null);
            assertTrue("did not switch to Real", AppHost.waitFor(() ->
                    app().getStateManager().getActiveAccountType(main) == AccountType.Real, 30_000));
        }
        assertTrue("no Real account status", AppHost.waitFor(() -> data().getAccountStatus() != null
                && data().getAccountStatus().getBalance() > 0 && data().getWithdrawalAmounts() != null, 30_000));
        AppHost.run(1_000);
        return main;
    }

    private DepositCenterActivity openDepositCenter(MainActivity main, int amount) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app().getAppManager().doDeposit(amount, main, main);
        Intent intent = nextStarted(30_000);
        assertNotNull("the deposit screen was not opened", intent);
        assertEquals(DepositCenterActivity.class.getName(), intent.getComponent().getClassName());
        DepositCenterActivity deposit = mHost.start(DepositCenterActivity.class, intent);
        assertTrue("the saved card is not shown", AppHost.waitFor(() ->
                deposit.findViewById(R.id.existCreditCardView).getVisibility() == View.VISIBLE, 10_000));
        return deposit;
    }

    private void typeCvvAndDeposit(DepositCenterActivity deposit) {
        EditText cvv = deposit.findViewById(R.id.existCreditCardView).findViewById(R.id.editCVV);
        cvv.requestFocus();
        cvv.setText("123");
        AppHost.run(300);
        View button = deposit.findViewById(R.id.btnDeposit);
        assertTrue("the deposit button stays disabled", button.isEnabled());
        button.performClick();
    }

    private static DialogFragment overlimitDialog(Activity activity) {
        for (Fragment f : ((DepositCenterActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DepositOverlimitDialog && f.getView() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static Intent nextStarted(long timeoutMs) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppHost.waitFor(() -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        }, timeoutMs);
        return next.get();
    }

    /** What the web page does in the browser: a form post to the server. */
    private static void http(String method, String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
