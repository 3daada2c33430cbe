package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.AccountStatus;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PositionSource;
import com.elladex.ui.cashier.DepositDemoDialog;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.EDADialog;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.TradingHistoryActivity;
import com.elladex.ui.trading.orders.EditOrderActivity;
import com.elladex.ui.trading.orders.LimitOrdersFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Jobs on limit orders and the account's trading state, signed in as the demo user: edit and delete a limit order,
 * the trading history, and the equity-dropping alert (EDA) with its deposit path.
 */
public class OrdersJobsTest extends AppTestBase {

    private static final String SYMBOL = "EURUSD";

    /** Job 14: the order screen sends the new rate (modifyPosition) and the order in DataManager takes it. */
    @Test
    public void editLimitOrderChangesItsRate() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position order = placeLimitOrder(main, 0.98);
        double newRate = round(quote().getBidValue() * 0.97);

        app().getDialogManager().showEditOrder(main, order.getDisplayId(), false);
        EditOrderActivity edit = startNext(EditOrderActivity.class);
        AppHost.run(500);
        ((EditText) edit.findViewById(R.id.minusPlusLimitRate).findViewById(R.id.editAmount))
                .setText(String.valueOf(newRate));
        edit.findViewById(R.id.btnSet).performClick();

        assertTrue("the order did not take the new rate", AppHost.waitFor(() -> {
            Position now = data().getOrders().get(order.getDisplayId());
            return now != null && Math.abs(now.getPrice() - newRate) < 1e-9;
        }, 20_000));
        assertTrue("the order screen did not close", edit.isFinishing());
        assertEquals(1006, shadowOf(edit).getResultCode());
    }

    /** Job 15: the delete button of the order's row closes it as a Limit order; it leaves the app's orders. */
    @Test
    public void deleteLimitOrderRemovesIt() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position order = placeLimitOrder(main, 0.975);

        main.onOrdersClicked();
        OpenPositionLimitOrdersActivity screen = startNext(OpenPositionLimitOrdersActivity.class);
        AppHost.run(1_000);
        ListView list = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LimitOrdersFragment) {
                list = fragment.getView().findViewById(R.id.observableListView);
            }
        }
        assertNotNull("no limit orders list", list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Position shown = (Position) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (shown.getDisplayId().equals(order.getDisplayId())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("the order is not listed", row);
        row.findViewById(R.id.btnClosePosition).performClick();

        assertTrue("the order was not removed",
                AppHost.waitFor(() -> !data().getOrders().containsKey(order.getDisplayId()), 20_000));
    }

    /** Job 18: a position closed now is listed on the trading history screen (getPositionsHistory). */
    @Test
    public void tradingHistoryListsClosedPosition() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = openMarket(main, 1000);
        ConnectorResponse[] closed = new ConnectorResponse[1];
        Order close = new Order(OrderType.Market, app().getStateManager().getActiveAccountGUID(main));
        close.setQuoteGUID(quote().getGUID());
        app().getAppManager().closePosition(main, position.getGUID(), close, response -> closed[0] = response);
        assertTrue(AppHost.waitFor(() -> closed[0] != null, 20_000));
        assertNull("close failed", closed[0].getError());

        main.onTradingHistoryClicked();
        TradingHistoryActivity history = startNext(TradingHistoryActivity.class);
        RecyclerView recycler = history.findViewById(R.id.recyclerPos);
        assertTrue("no closed positions listed",
                AppHost.waitFor(() -> recycler.getAdapter().getItemCount() > 0 && recycler.getChildCount() > 0, 20_000));
        String name = data().getAssets().get(SYMBOL).getName();
        assertTrue("the closed position is not shown: " + AppHost.texts(recycler),
                AppHost.texts(recycler).contains(name));
    }

    /** Job 37: a large position takes the equity level to 1-2; the app shows the EDA dialog, whose deposit leads on. */
    @Test
    public void lowEquityShowsEdaWithDeposit() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        AccountStatus status = data().getAccountStatus();
        double mid = quote().getBidValue();
        int leverage = data().getAssets().get(SYMBOL).getLeverage();
        // margin used at equity / 1.75 puts the ratio between 1.5 and 2: level 2
        double quantity = Math.floor((status.getEquity() / 1.75 - status.getUsedMargin()) * leverage / mid / 1000) * 1000;
        Position position = openMarket(main, quantity);
        try {
            assertTrue("the equity level did not drop",
                    AppHost.waitFor(() -> data().getAccountStatus().getEquityLevel() == 2, 20_000));
            main.onEquityClicked();
            assertTrue("no EDA dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof EDADialog
                    && AppHost.latestDialog().isShowing(), 20_000));
            Dialog eda = AppHost.latestDialog();
            String info = ((TextView) eda.findViewById(R.id.txtEDAInfo)).getText().toString();
            assertTrue("no recovery amount in: " + info, info.matches(".*\\d.*"));

            eda.findViewById(R.id.btnDeposit).performClick();
            // the demo account's deposit path offers the switch to the real account
            assertTrue("the deposit path did not open", AppHost.waitFor(() -> AppHost.latestDialog() instanceof DepositDemoDialog
                    && AppHost.latestDialog().isShowing(), 10_000));
        } finally {
            Order close = new Order(OrderType.Market, app().getStateManager().getActiveAccountGUID(main));
            close.setQuoteGUID(quote().getGUID());
            app().getAppManager().closePosition(main, position.getGUID(), close, response -> { });
            AppHost.waitFor(() -> !data().getOpenPositions().containsKey(position.getDisplayId()), 10_000);
        }
    }

    // ---------------------------------------------------------------- the app's own trading calls

    private Position placeLimitOrder(MainActivity main, double factor) {
        Position order = open(main, OrderType.Limit, 10_000, round(quote().getBidValue() * factor));
        assertTrue("the order is not in the app",
                AppHost.waitFor(() -> data().getOrders().containsKey(order.getDisplayId()), 20_000));
        return order;
    }

    private Position openMarket(MainActivity main, double quantity) {
        Position position = open(main, OrderType.Market, quantity, quote().getAskValue());
        assertTrue("the position is not in the app",
                AppHost.waitFor(() -> data().getOpenPositions().containsKey(position.getDisplayId()), 20_000));
        return position;
    }

    private Position open(MainActivity main, OrderType type, double quantity, double price) {
        Order order = new Order(SYMBOL, type, OrderSide.Buy, quantity, price, quote().getGUID(),
                app().getStateManager().getActiveAccountGUID(main));
        ConnectorResponse[] answer = new ConnectorResponse[1];
        app().getAppManager().openPosition(main, order, response -> answer[0] = response, PositionSource.Asset, null, main);
        assertTrue("no answer to openPosition", AppHost.waitFor(() -> answer[0] != null, 20_000));
        assertNull("openPosition failed", answer[0].getError());
        return ((OpenPositionResponseData) answer[0].getData()).getPosition();
    }

    @SuppressWarnings("unchecked")
    private <T> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) mHost.start((Class<? extends android.app.Activity>) type, next);
    }

    private DataManager data() {
        return app().getDataManager();
    }

    private Quote quote() {
        return data().getQuotes().get(SYMBOL);
    }

    private static double round(double rate) {
        return BigDecimal.valueOf(rate).setScale(5, RoundingMode.HALF_EVEN).doubleValue();
    }
}
