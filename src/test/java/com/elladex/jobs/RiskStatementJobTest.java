/*
 * A Spanish user is signed in and switched to the real account, and then taps Buy on the EURUSD
 * trade tab. Instead of a position, the test expects an intent to SpanishRegulationActivity that
 * carries the buy side. It starts that activity by hand, types the sentence shown on screen, taps
 * open, and passes result 1011 back to MainActivity, which should then open the position. The
 * order of steps matters: the queue of started activities is cleared just before the tap, so only
 * intents caused by the tap are searched.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.Position;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.OrderSide;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.spanishregulation.SpanishRegulationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 25 of the jobs list: a user in Spain trading on the real account first approves the risk statement
 * (SpanishRegulationActivity, v1/user/approveRiskStatement), then the app opens the position. Its own class:
 * the approval stays on the server.
 */
public class RiskStatementJobTest extends AppTestBase {

    private static final String SPANISH_EMAIL = "es@elladex.test";
    private static final String SYMBOL = "EURUSD";

    @Test
    public void approveRiskStatementThenOpenPosition() throws Exception {
        MainActivity main = launchSignedIn(SPANISH_EMAIL, PASSWORD);
        // the practice strip's switch to the real account
        main.findViewById(R.id.txtBackToReal).performClick();
        // The approval flag must be set before the tap, because the tap is expected to ask for the
        // statement rather than trade.
        assertTrue("no switch to the real account", AppHost.waitFor(() ->
                app().getStateManager().getActiveAccountType(main) == AccountType.Real
                        && data().isShouldApproveRiskStatement(), 30_000));
        AppHost.run(2_000);
        // Copying the ids into a HashSet keeps a fixed snapshot, so later changes to the live map
        // do not alter it.
        Set<String> before = new HashSet<>(data().getOpenPositions().keySet());
        TradeAssetFragment trade = assetTab(openAsset(main, SYMBOL), 0, TradeAssetFragment.class);
        // Drops intents queued during sign-in and navigation, so startedRiskStatement sees only
        // what the Buy tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        trade.getView().findViewById(R.id.vgBuy).performClick();

        Intent intent = startedRiskStatement();
        assertEquals(OrderSide.Buy, intent.getSerializableExtra("extra.dealSide"));
        // Robolectric does not launch started intents by itself, so the activity is created with
        // the captured intent and gets the same extras.
        SpanishRegulationActivity statement = mHost.start(SpanishRegulationActivity.class, intent);
        assertTrue("a position opened before the approval", data().getOpenPositions().keySet().equals(before));
        // the user types the sentence shown above the field, key by key
        String sentence = ((TextView) statement.findViewById(R.id.tvPattern)).getText().toString().trim();
        EditText field = statement.findViewById(R.id.etRegulatedText);
        field.requestFocus();
        for (char key : sentence.toCharArray()) {
            field.append(String.valueOf(key));
        }
        AppHost.run(500);
        // Once the whole sentence is typed, the field is expected to disable itself.
        assertFalse("the field still takes text", field.isEnabled());

        statement.findViewById(R.id.btnOpenDeal).performClick();

        assertTrue(statement.isFinishing());
        assertEquals(1011, shadowOf(statement).getResultCode());
        // Passes the result back to MainActivity as the answer to the captured intent;
        // MainActivity's handling of it is what should open the position.
        shadowOf(main).receiveResult(intent, 1011, null);
        assertTrue("the position did not open", AppHost.waitFor(() ->
                data().getOpenPositions().size() > before.size(), 20_000));
        assertTrue("the server did not keep the approval", AppHost.waitFor(() ->
                !data().isShouldApproveRiskStatement(), 10_000));
        // Positions whose ids are not in the snapshot are the new ones; each of them must be a
        // EURUSD buy.
        for (Position position : data().getOpenPositions().values()) {
            if (!before.contains(position.getDisplayId())) {
                assertEquals(SYMBOL, position.getSymbol());
                assertEquals(OrderSide.Buy, position.getSide());
            }
        }
    }

    private DataManager data() {
        return app().getDataManager();
    }

    /**
     * Drains the whole queue of started activities and keeps the last intent aimed at
     * SpanishRegulationActivity. Intents with no component are skipped, and the assertion fails if
     * none matched.
     */
    private static Intent startedRiskStatement() {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(SpanishRegulationActivity.class.getName())) {
                found = next;
            }
        }
        assertNotNull("the app did not ask for the risk statement", found);
        return found;
    }
}
