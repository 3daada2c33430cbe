/*
 * Runs trading flows against the running app and test server, checking both the screens and the
 * DataManager's collections after each action. Opening positions, placing limit orders, opening
 * the positions screen and closing come from base-class helpers; this class adds the checks plus
 * two alert helpers at the end. Server updates arrive asynchronously, so checks that depend on
 * them poll with AppHost.waitFor instead of asserting once.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.host.Phone;
import com.elladex.managers.DataManager;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PriceAlertStatus;
import com.elladex.ui.asset.PriceAlertAssetFragment;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.positions.EditPositionActivity;
import com.elladex.ui.trading.positions.OpenPositionsFragment;
import com.elladex.ui.views.AmountRateEditText;
import com.elladex.utils.MiscUtils;

import org.junit.Test;

import java.util.Locale;

/**
 * Trading jobs of the demo user (jobs 9-13, 16 and 17 of the jobs list), each driven through the app's own screens:
 * the asset page's Trade / Order / Alerts tabs, the open positions screen and its close dialogs, and the edit
 * position screen. EURUSD trades around the clock on the stand-in server.
 */
public class TradingJobsTest extends AppTestBase {

    private static final String SYMBOL = "EURUSD";
    /**
     * Tab index of Alerts, counting Trade as 0.
     */
    private static final int ALERTS_TAB = 2;

    /**
     * Returns the app's DataManager, read again on each call.
     */
    private DataManager data() {
        return app().getDataManager();
    }

    @Test
    public void openPositionFromAssetPage() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);

        Position position = openPositionFromAssetPage(main, SYMBOL);

        // Pins the kind of position the helper opens: a market buy.
        assertEquals(OrderType.Market, position.getType());
        assertEquals(OrderSide.Buy, position.getSide());
        // The main screen's counter must end up showing, as text, the number of open positions.
        assertTrue("the positions counter does not follow",
                AppHost.waitFor(() -> String.valueOf(data().getOpenPositions().size()).equals(
                        ((TextView) main.findViewById(R.id.txtPositionsCount)).getText().toString()), 10_000));
    }

    @Test
    public void tradeTabShowsTheSpread() throws Exception {
        MainActivity main = launchAsGuest();
        // A guest is enough to read the spread; OIL is opened and its first tab taken.
        TradeAssetFragment trade = assetTab(openAsset(main, "OIL"), 0, TradeAssetFragment.class);
        // Compared as text, so the formatting of the spread is checked as well as its value.
        assertEquals("0.04", ((TextView) trade.requireView().findViewById(R.id.txtSpread)).getText().toString());
    }

    @Test
    public void placeLimitOrder() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        // A limit buy at 98% of the bid, formatted to five decimals in the US locale so the
        // separator is a dot; for example, a bid of 1.10000 gives 1.07800.
        String rate = String.format(Locale.US, "%.5f", data().getQuotes().get(SYMBOL).getBidValue() * 0.98);

        Position placed = placeLimitOrderFromAssetPage(main, SYMBOL, rate);

        assertEquals(OrderSide.Buy, placed.getSide());
        assertEquals(OrderType.Limit, placed.getType());
        assertEquals(SYMBOL, placed.getSymbol());
        // The stored price must match the typed rate to within a millionth.
        assertEquals(Double.parseDouble(rate), placed.getPrice(), 0.000001);
        // The data manager's orders counter must agree with the size of its orders map.
        assertEquals(data().getOrders().size(), data().getOrdersCount());
    }

    @Test
    public void openPositionsScreenShowsLivePnl() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = openPositionFromAssetPage(main, SYMBOL);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main, false);
        ListView list = rowsOf(screen, OpenPositionsFragment.class);

        assertEquals(String.valueOf(data().getOpenPositions().size()),
                ((TextView) screen.findViewById(R.id.tvPositionsCount)).getText().toString());
        assertEquals(String.valueOf(data().getOrders().size()),
                ((TextView) screen.findViewById(R.id.tvLimitOrdersCount)).getText().toString());
        // The starting P&L, so the wait below passes only after at least one update has changed
        // it.
        double first = position.getPNL();
        // the newest position heads the list; its P&L follows the server's updates
        assertTrue("the row's P&L does not follow the position's", AppHost.waitFor(() -> {
            // Read again on each poll; it is null if the position has gone.
            Position now = data().getOpenPositions().get(position.getDisplayId());
            View row = list.getChildAt(0);
            // The row text is compared with the app's own formatting of the current P&L, so the
            // check does not depend on number format.
            return now != null && now.getPNL() != first && row != null
                    && MiscUtils.getDisplayValue(now.getPNL(), MiscUtils.ValueType.ABC, true)
                    .equals(((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        }, 20_000));

        // the network drops, and comes back while another app is in front; back on the screen, back leaves it
        Phone.setOnline(false);
        AppHost.run(500);
        // The screen is paused before the connection returns, so the reconnect happens while
        // another app is in front.
        mHost.setPaused(screen, true);
        Phone.setOnline(true);
        // Polls until the app reports itself connected again.
        assertTrue("the app did not reconnect", AppHost.waitFor(() -> app().getAppManager().isSystemConnected(), 20_000));
        AppHost.run(2_000);
        mHost.setPaused(screen, false);
        AppHost.run(1_000);
        // After this sequence, back must still finish the screen.
        screen.onBackPressed();
        assertTrue("back stays blocked", screen.isFinishing());
    }

    @Test
    public void closeOnePosition() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = openPositionFromAssetPage(main, SYMBOL);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main, false);
        ListView list = rowsOf(screen, OpenPositionsFragment.class);

        // The close button of the first row, which holds the newest position.
        list.getChildAt(0).findViewById(R.id.btnClosePosition).performClick();

        // The position must both appear among the closed positions and leave the open ones, by
        // display id.
        assertTrue("the position did not move to the closed ones", AppHost.waitFor(() ->
                data().getClosedPositions().containsKey(position.getDisplayId())
                        && !data().getOpenPositions().containsKey(position.getDisplayId()), 20_000));
        assertTrue("the screen did not return the closed position", screen.isFinishing());
        assertEquals(1003, shadowOf(screen).getResultCode());
    }

    @Test
    public void closeAllPositions() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        openPositionFromAssetPage(main, SYMBOL);
        closeAllPositions(openPositionsScreen(main, false));
        // Checked once the close-all helper has returned.
        assertTrue("positions are still open", data().getOpenPositions().isEmpty());
    }

    @Test
    public void editPositionStopLossTakeProfit() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = openPositionFromAssetPage(main, SYMBOL);
        // the app asks for stop loss and take profit of the new position, with its own defaults filled in
        EditPositionActivity edit = startLatest(EditPositionActivity.class);
        // The extra ties the edit screen to the position just opened.
        assertEquals(position.getDisplayId(), edit.getIntent().getStringExtra("extra.positionId"));
        assertTrue(((CheckBox) edit.findViewById(R.id.cbPositionStopLoss)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.cbPositionTakeProfit)).isChecked());
        // The default stop loss is kept to compare with the stored one after Set.
        double stopLoss = ((AmountRateEditText) edit.findViewById(R.id.amountRateStopLoss)).getValue();

        edit.findViewById(R.id.btnSet).performClick();

        assertTrue("the edit screen did not finish", AppHost.waitFor(edit::isFinishing, 20_000));
        Position now = data().getOpenPositions().get(position.getDisplayId());
        assertTrue("the position does not carry the new stop loss and take profit",
                now.getStopLossValue() > 0 && now.getTakeProfitValue() > 0);
        // The stored stop loss is compared by absolute value, within 0.01.
        assertEquals(stopLoss, Math.abs(now.getStopLossValue()), 0.01);
        assertEquals(1001, shadowOf(edit).getResultCode());
    }

    @Test
    public void priceAlertCreateModifyCancel() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        PriceAlertAssetFragment alerts = assetTab(openAsset(main, SYMBOL), ALERTS_TAB, PriceAlertAssetFragment.class);
        View above = alerts.getView().findViewById(R.id.plusMinusAbove);
        View set = alerts.getView().findViewById(R.id.btnSetPriceAlert);
        // Rates 10% and 20% above the mid, with two decimals in the US locale; for example, a mid
        // of 1.1000 gives 1.21 and 1.32.
        double mid = data().getQuotes().get(SYMBOL).getMidValue();
        String first = String.format(Locale.US, "%.2f", mid * 1.1);
        String second = String.format(Locale.US, "%.2f", mid * 1.2);

        // a rate under the market in the above field is refused, even with the below field typed in and cleared
        View below = alerts.getView().findViewById(R.id.plusMinusBelow);
        // The above field gets 90% of the mid, and the below field gets 80% and is then cleared,
        // so the below field's brief value must not make the request go through.
        typeInto(above, String.format(Locale.US, "%.2f", mid * 0.9));
        typeInto(below, String.format(Locale.US, "%.2f", mid * 0.8));
        typeInto(below, "");
        set.performClick();
        AppHost.run(2_000);
        // alertRate gives -1 when no alert is active, meaning nothing was stored; it is compared
        // exactly, with zero tolerance.
        assertEquals("an above alert under the market was sent", -1, alertRate(), 0);
        // with no alert stored, a field typed in and cleared again sends nothing
        typeInto(above, "");
        set.performClick();
        // Passes only if no view tagged TradingError appears within 2 seconds.
        assertFalse("a cleared field sent a request", AppHost.waitFor(() -> hasNotification(main.getWindow().getDecorView(), "TradingError"), 2_000));

        typeInto(above, first);
        set.performClick();
        // An exact double comparison works because both sides parse the same two-decimal string.
        assertTrue("the alert was not created", AppHost.waitFor(() -> alertRate() == Double.parseDouble(first), 20_000));

        typeInto(above, second);
        set.performClick();
        assertTrue("the alert was not modified", AppHost.waitFor(() -> alertRate() == Double.parseDouble(second), 20_000));

        // the field of an alert shows a cancel button in place of plus
        above.findViewById(R.id.btnPlus).performClick();
        set.performClick();
        // The rate drops back to -1 once no alert on the symbol is active.
        assertTrue("the alert was not cancelled", AppHost.waitFor(() -> alertRate() == -1, 20_000));
    }

    // ------------------------------------------------------------------------------------------------------------

    /** Whether an in-app notification of the type shows in the view. */
    private static boolean hasNotification(View view, String type) {
        // Matches by tag prefix, so a tag that starts with the type plus a suffix also counts;
        // views whose tags are not strings are ignored.
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith(type)) {
            return true;
        }
        // Searches depth-first through the view tree and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasNotification(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rate of the active alert on the symbol, or -1. */
    private double alertRate() {
        // Returns the first active alert on SYMBOL in the map's iteration order, skipping other
        // symbols and statuses.
        for (PriceAlert alert : data().getPriceAlerts().values()) {
            if (alert.getSymbol().equals(SYMBOL) && alert.getStatus() == PriceAlertStatus.Active) {
                return alert.getAlertRate();
            }
        }
        return -1;
    }
}
