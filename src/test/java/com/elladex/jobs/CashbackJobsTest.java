package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.models.Bonus;
import com.elladex.models.enums.BonusStatus;
import com.elladex.ui.cashback.CashbackClaimActivity;
import com.elladex.ui.cashback.expiring.TargetExpiringWithExtendActivity;
import com.elladex.ui.cashback.tutorial.CashBackTutorialActivity;
import com.elladex.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Job 34, cashback: the screens the app opens from its DialogManager when the account status brings a Cashback
 * bonus that was achieved (claim) or has expired (extend or skip). The stand-in server's cashback users hold a
 * challenge running from now (two trades reach it) and a plan whose current challenge has expired.
 */
public class CashbackJobsTest extends AppTestBase {

    private static final String RUNNING = "cashback@elladex.test";
    private static final String EXPIRED = "cashback.expired@elladex.test";

    /** Trading reaches the target; the claim screen opens by itself and its button credits the cashback. */
    @Test
    public void claimAchievedCashback() throws Exception {
        MainActivity main = signInPastTutorial(RUNNING);
        double balance = app().getDataManager().getAccountStatus().getBalance();
        openPositionFromAssetPage(main, "EURUSD");
        openPositionFromAssetPage(main, "EURUSD");

        CashbackClaimActivity claim = awaitNext(CashbackClaimActivity.class);
        Bonus bonus = app().getDataManager().getCashbackBonus();
        assertEquals(BonusStatus.Achieved, bonus.getStatus());
        claim.findViewById(R.id.btnClaim).performClick();

        assertTrue("the cashback was not credited", AppHost.waitFor(() ->
                app().getDataManager().getCashbackBonus().getStatus() == BonusStatus.Released, 20_000));
        assertEquals(balance + bonus.getAmount(), app().getDataManager().getAccountStatus().getBalance(), 0.01);
        // the screen tells the claimed amount and its button now closes it
        assertEquals(app().getResourceManager().getResource(claim, R.string.mo_keep_trading),
                ((TextView) claim.findViewById(R.id.btnClaim)).getText().toString());
    }

    /** The expired target's screen opens by itself; extend moves its expiration date on by the server's period. */
    @Test
    public void extendExpiredCashback() throws Exception {
        signInPastTutorial(EXPIRED);
        TargetExpiringWithExtendActivity screen = awaitNext(TargetExpiringWithExtendActivity.class);
        Bonus before = app().getDataManager().getCashbackBonus();
        Date expiration = before.getExpirationDate();

        screen.findViewById(R.id.btnExpiringExtend).performClick();

        assertTrue("the target was not extended", AppHost.waitFor(() ->
                app().getDataManager().getCashbackBonus().getExpirationDate().after(expiration), 20_000));
        assertEquals(before.getId(), app().getDataManager().getCashbackBonus().getId());
        assertTrue("the screen did not close", screen.isFinishing());
    }

    /** The expired target's screen opens by itself; skip drops the target and the plan's next one follows. */
    @Test
    public void skipExpiredCashback() throws Exception {
        signInPastTutorial(EXPIRED);
        TargetExpiringWithExtendActivity screen = awaitNext(TargetExpiringWithExtendActivity.class);
        String skipped = app().getDataManager().getCashbackBonus().getId();

        screen.findViewById(R.id.btnExpiringKeepTrading).performClick();

        assertTrue("the target was not skipped", AppHost.waitFor(() ->
                !skipped.equals(app().getDataManager().getCashbackBonus().getId()), 20_000));
        assertTrue("the screen did not close", screen.isFinishing());
    }

    /** Signs in; the app shows its cashback tutorial first (a bonus with an amount), which the user closes. */
    private MainActivity signInPastTutorial(String email) throws Exception {
        MainActivity main = launchSignedIn(email, PASSWORD);
        CashBackTutorialActivity tutorial = awaitNext(CashBackTutorialActivity.class);
        tutorial.findViewById(R.id.btn_close_tutorial).performClick();
        return main;
    }

    /** Waits until the app starts a screen of the type (passing over the others it starts) and starts it. */
    private <T extends Activity> T awaitNext(Class<T> type) {
        Intent[] next = new Intent[1];
        assertTrue("the app did not start " + type.getSimpleName(), AppHost.waitFor(() -> {
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName())) {
                    return true;
                }
            }
            return false;
        }, 20_000));
        return mHost.start(type, next[0]);
    }
}
