package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PositionSource;
import com.elladex.models.enums.PriceAlertStatus;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.asset.OrderAssetFragment;
import com.elladex.ui.asset.PriceAlertAssetFragment;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.positions.CloseAllPositionsResultDialog;
import com.elladex.ui.trading.positions.EditPositionActivity;
import com.elladex.ui.trading.positions.OpenPositionsFragment;
import com.elladex.ui.views.AmountRateEditText;
import com.elladex.utils.MiscUtils;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Trading jobs of the demo user (jobs 9-13, 16 and 17 of the jobs list), each driven through the app's own screens:
 * the asset page's Trade / Order / Alerts tabs, the open positions screen and its close dialogs, and the edit
 * position screen. EURUSD trades around the clock on the stand-in server.
 */
public class TradingJobsTest extends AppTestBase {

    private static final String SYMBOL = "EURUSD";
    private static final int ORDER_TAB = 1;
    private static final int ALERTS_TAB = 2;

    private DataManager data() {
        return app().getDataManager();
    }

    @Test
    public void openPositionFromAssetPage() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);

        Position position = buy(main);

        assertEquals(OrderType.Market, position.getType());
        assertEquals(OrderSide.Buy, position.getSide());
        assertTrue("the positions counter does not follow",
                AppHost.waitFor(() -> String.valueOf(data().getOpenPositions().size()).equals(
                        ((TextView) main.findViewById(R.id.txtPositionsCount)).getText().toString()), 10_000));
    }

    @Test
    public void placeLimitOrder() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Set<String> before = new HashSet<>(data().getOrders().keySet());
        OrderAssetFragment order = tab(openAsset(main, SYMBOL), ORDER_TAB, OrderAssetFragment.class);
        String rate = String.format(Locale.US, "%.5f", data().getQuotes().get(SYMBOL).getBidValue() * 0.98);

        type(order.getView().findViewById(R.id.minusPlusLimitRate), rate);
        order.getView().findViewById(R.id.vgBuy).performClick();

        assertTrue("the order did not appear", AppHost.waitFor(() -> data().getOrders().size() > before.size(), 20_000));
        Position placed = newest(data().getOrders().values(), before);
        assertEquals(OrderSide.Buy, placed.getSide());
        assertEquals(OrderType.Limit, placed.getType());
        assertEquals(SYMBOL, placed.getSymbol());
        assertEquals(Double.parseDouble(rate), placed.getPrice(), 0.000001);
        assertEquals(data().getOrders().size(), data().getOrdersCount());
    }

    @Test
    public void openPositionsScreenShowsLivePnl() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = buy(main);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main);
        ListView list = positionsList(screen);

        assertEquals(String.valueOf(data().getOpenPositions().size()),
                ((TextView) screen.findViewById(R.id.tvPositionsCount)).getText().toString());
        assertEquals(String.valueOf(data().getOrders().size()),
                ((TextView) screen.findViewById(R.id.tvLimitOrdersCount)).getText().toString());
        double first = position.getPNL();
        // the newest position heads the list; its P&L follows the server's updates
        assertTrue("the row's P&L does not follow the position's", AppHost.waitFor(() -> {
            Position now = data().getOpenPositions().get(position.getDisplayId());
            View row = list.getChildAt(0);
            return now != null && now.getPNL() != first && row != null
                    && MiscUtils.getDisplayValue(now.getPNL(), MiscUtils.ValueType.ABC, true)
                    .equals(((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        }, 20_000));
    }

    @Test
    public void closeOnePosition() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = buy(main);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main);
        ListView list = positionsList(screen);

        list.getChildAt(0).findViewById(R.id.btnClosePosition).performClick();

        assertTrue("the position did not move to the closed ones", AppHost.waitFor(() ->
                data().getClosedPositions().containsKey(position.getDisplayId())
                        && !data().getOpenPositions().containsKey(position.getDisplayId()), 20_000));
        assertTrue("the screen did not return the closed position", screen.isFinishing());
        assertEquals(1003, shadowOf(screen).getResultCode());
    }

    @Test
    public void closeAllPositions() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        buy(main);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main);

        screen.findViewById(R.id.btnCloseAll).performClick();
        AppHost.run(300);
        AppHost.latestDialog().findViewById(R.id.btnDoIt).performClick();

        assertTrue("no result dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof CloseAllPositionsResultDialog
                && AppHost.latestDialog().isShowing(), 20_000));
        assertTrue("positions are still open", data().getOpenPositions().isEmpty());
    }

    @Test
    public void editPositionStopLossTakeProfit() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = buy(main);
        // the app asks for stop loss and take profit of the new position, with its own defaults filled in
        EditPositionActivity edit = mHost.start(EditPositionActivity.class, started(EditPositionActivity.class));
        assertEquals(position.getDisplayId(), edit.getIntent().getStringExtra("extra.positionId"));
        assertTrue(((CheckBox) edit.findViewById(R.id.cbPositionStopLoss)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.cbPositionTakeProfit)).isChecked());
        double stopLoss = ((AmountRateEditText) edit.findViewById(R.id.amountRateStopLoss)).getValue();

        edit.findViewById(R.id.btnSet).performClick();

        assertTrue("the edit screen did not finish", AppHost.waitFor(edit::isFinishing, 20_000));
        Position now = data().getOpenPositions().get(position.getDisplayId());
        assertTrue("the position does not carry the new stop loss and take profit",
                now.getStopLossValue() > 0 && now.getTakeProfitValue() > 0);
        assertEquals(stopLoss, Math.abs(now.getStopLossValue()), 0.01);
        assertEquals(1001, shadowOf(edit).getResultCode());
    }

    @Test
    public void priceAlertCreateModifyCancel() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        PriceAlertAssetFragment alerts = tab(openAsset(main, SYMBOL), ALERTS_TAB, PriceAlertAssetFragment.class);
        View above = alerts.getView().findViewById(R.id.plusMinusAbove);
        View set = alerts.getView().findViewById(R.id.btnSetPriceAlert);
        double mid = data().getQuotes().get(SYMBOL).getMidValue();
        String first = String.format(Locale.US, "%.2f", mid * 1.1);
        String second = String.format(Locale.US, "%.2f", mid * 1.2);

        type(above, first);
        set.performClick();
        assertTrue("the alert was not created", AppHost.waitFor(() -> alertRate() == Double.parseDouble(first), 20_000));

        type(above, second);
        set.performClick();
        assertTrue("the alert was not modified", AppHost.waitFor(() -> alertRate() == Double.parseDouble(second), 20_000));

        // the field of an alert shows a cancel button in place of plus
        above.findViewById(R.id.btnPlus).performClick();
        set.performClick();
        assertTrue("the alert was not cancelled", AppHost.waitFor(() -> alertRate() == -1, 20_000));
    }

    // ------------------------------------------------------------------------------------------------------------

    /** Buys the symbol's default amount on its asset page, and returns the position the app then holds. */
    private Position buy(MainActivity main) {
        Set<String> before = new HashSet<>(data().getOpenPositions().keySet());
        TradeAssetFragment trade = tab(openAsset(main, SYMBOL), 0, TradeAssetFragment.class);

        trade.getView().findViewById(R.id.vgBuy).performClick();

        assertTrue("the position did not appear", AppHost.waitFor(() -> data().getOpenPositions().size() > before.size(), 20_000));
        Position position = newest(data().getOpenPositions().values(), before);
        assertEquals(data().getOpenPositions().size(), data().getOpenPositionsCount());
        return position;
    }

    private AssetFragment openAsset(MainActivity main, String symbol) {
        main.onAssetClicked(symbol, PositionSource.AssetList, null, false);
        assertTrue("the asset page did not open", AppHost.waitFor(() -> {
            Fragment asset = main.getSupportFragmentManager().findFragmentByTag("Asset");
            return asset != null && asset.isResumed();
        }, 10_000));
        return (AssetFragment) main.getSupportFragmentManager().findFragmentByTag("Asset");
    }

    private static <T extends Fragment> T tab(AssetFragment asset, int index, Class<T> type) {
        ((TabLayout) asset.getView().findViewById(R.id.fieldTabLayout)).getTabAt(index).select();
        Object[] found = new Object[1];
        assertTrue("no " + type.getSimpleName(), AppHost.waitFor(() -> {
            for (Fragment fragment : asset.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null && fragment.isResumed()) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
        }, 10_000));
        return type.cast(found[0]);
    }

    /** The counter on the main screen opens the open positions screen. */
    private OpenPositionLimitOrdersActivity openPositionsScreen(MainActivity main) {
        main.findViewById(R.id.txtPositionsCount).performClick();
        OpenPositionLimitOrdersActivity screen = mHost.start(OpenPositionLimitOrdersActivity.class,
                started(OpenPositionLimitOrdersActivity.class));
        AppHost.run(1_000);
        return screen;
    }

    private ListView positionsList(OpenPositionLimitOrdersActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OpenPositionsFragment) {
                ListView list = fragment.getView().findViewById(R.id.observableListView);
                assertTrue("no rows", AppHost.waitFor(() -> list.getChildCount() > 0, 10_000));
                return list;
            }
        }
        throw new AssertionError("no open positions list");
    }

    /** The latest intent the app started for the activity class. */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        assertNotNull("the app did not start " + type.getSimpleName(), found);
        return found;
    }

    private static Position newest(Iterable<Position> positions, Set<String> before) {
        for (Position position : positions) {
            if (!before.contains(position.getDisplayId()) && position.getSymbol().equals(SYMBOL)) {
                return position;
            }
        }
        throw new AssertionError("no new position");
    }

    /** Types the text into the field as a user would: focus first, then the keys. */
    private static void type(View field, String text) {
        EditText edit = field.findViewById(R.id.editAmount);
        edit.requestFocus();
        edit.setText(text);
        AppHost.run(200);
    }

    /** The rate of the active alert above the market on the symbol, or -1. */
    private double alertRate() {
        for (PriceAlert alert : data().getPriceAlerts().values()) {
            if (alert.getSymbol().equals(SYMBOL) && alert.getStatus() == PriceAlertStatus.Active) {
                return alert.getAlertRate();
            }
        }
        return -1;
    }
}
