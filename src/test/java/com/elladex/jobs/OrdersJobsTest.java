package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.AccountStatus;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.ui.cashier.DepositDemoDialog;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.EDADialog;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.TradingHistoryActivity;
import com.elladex.ui.trading.orders.EditOrderActivity;
import com.elladex.ui.trading.orders.LimitOrdersFragment;
import com.elladex.ui.trading.positions.OpenPositionsFragment;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Jobs on limit orders and the account's trading state, signed in as the demo user: edit and delete a limit order,
 * the trading history, and the equity-dropping alert (EDA) with its deposit path. Orders are placed and positions
 * opened and closed on the asset page and the positions screen, as a user does.
 */
public class OrdersJobsTest extends AppTestBase {

    private static final String SYMBOL = "EURUSD";

    /** Job 14: the order's row opens the edit screen; the new amount and rate go to the server (modifyPosition). */
    @Test
    public void editLimitOrderChangesItsAmountAndRate() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position order = placeLimitOrderFromAssetPage(main, SYMBOL, rate(0.98));
        double amount = order.getAmount() + 2000;
        String newRate = rate(0.97);
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main, true);

        rowOf(rowsOf(screen, LimitOrdersFragment.class), order).findViewById(R.id.vgContentRoot).performClick();
        EditOrderActivity edit = startLatest(EditOrderActivity.class);
        AppHost.run(500);
        typeInto(edit.findViewById(R.id.minusPlusAmount), String.valueOf((long) amount));
        typeInto(edit.findViewById(R.id.minusPlusLimitRate), newRate);
        edit.findViewById(R.id.btnSet).performClick();

        // the order that the server answers with carries the new amount and rate
        assertTrue("the server did not apply the new amount and rate", AppHost.waitFor(() -> {
            Position now = data().getOrders().get(order.getDisplayId());
            return now != null && now.getAmount() == amount && Math.abs(now.getPrice() - Double.parseDouble(newRate)) < 1e-9;
        }, 20_000));
        assertTrue("the order screen did not close", edit.isFinishing());
        assertEquals(1006, shadowOf(edit).getResultCode());
    }

    /** Job 15: the delete button of the order's row closes it as a Limit order; it leaves the app's orders. */
    @Test
    public void deleteLimitOrderRemovesIt() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position order = placeLimitOrderFromAssetPage(main, SYMBOL, rate(0.975));
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main, true);

        rowOf(rowsOf(screen, LimitOrdersFragment.class), order).findViewById(R.id.btnClosePosition).performClick();

        assertTrue("the order was not removed",
                AppHost.waitFor(() -> !data().getOrders().containsKey(order.getDisplayId()), 20_000));
    }

    /** Job 18: a position closed now is listed on the trading history screen (getPositionsHistory). */
    @Test
    public void tradingHistoryListsClosedPosition() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        Position position = openPositionFromAssetPage(main, SYMBOL);
        closeFromPositionsScreen(main, position);

        main.findViewById(R.id.txtMyAccount).performClick();
        AppHost.run(1_000);
        main.findViewById(R.id.tvTradingHistory).performClick();
        TradingHistoryActivity history = startLatest(TradingHistoryActivity.class);
        RecyclerView recycler = history.findViewById(R.id.recyclerPos);
        assertTrue("no closed positions listed",
                AppHost.waitFor(() -> recycler.getAdapter().getItemCount() > 0 && recycler.getChildCount() > 0, 20_000));
        String name = data().getAssets().get(SYMBOL).getName();
        assertTrue("the closed position is not shown: " + AppHost.texts(recycler),
                AppHost.texts(recycler).contains(name));
    }

    /**
     * Job 37: with no margin in use the equity gauge leads to the cashier; a large trade takes the equity level to 2,
     * and the gauge then shows the EDA dialog, whose deposit leads on.
     */
    @Test
    public void lowEquityShowsEdaWithDeposit() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        View gauge = main.findViewById(R.id.gaugeEquity);
        gauge.performClick();
        // the demo account's deposit path offers the switch to the real account
        assertTrue("the healthy equity did not lead to the cashier", AppHost.waitFor(() ->
                AppHost.latestDialog() instanceof DepositDemoDialog && AppHost.latestDialog().isShowing(), 10_000));
        AppHost.latestDialog().dismiss();

        AccountStatus status = data().getAccountStatus();
        int leverage = data().getAssets().get(SYMBOL).getLeverage();
        // margin used at equity / 1.75 puts the ratio between 1.5 and 2: level 2
        long quantity = (long) Math.floor(status.getEquity() / 1.75 * leverage / quote().getAskValue() / 1000) * 1000;
        Position position = openPositionFromAssetPage(main, SYMBOL, String.valueOf(quantity));
        try {
            assertTrue("the equity level did not drop",
                    AppHost.waitFor(() -> data().getAccountStatus().getEquityLevel() == 2, 20_000));
            gauge.performClick();
            assertTrue("no EDA dialog", AppHost.waitFor(() -> AppHost.latestDialog() instanceof EDADialog
                    && AppHost.latestDialog().isShowing(), 20_000));
            Dialog eda = AppHost.latestDialog();
            String info = ((TextView) eda.findViewById(R.id.txtEDAInfo)).getText().toString();
            assertTrue("no recovery amount in: " + info, info.matches(".*\\d.*"));

            eda.findViewById(R.id.btnDeposit).performClick();
            assertTrue("the deposit path did not open", AppHost.waitFor(() -> AppHost.latestDialog() instanceof DepositDemoDialog
                    && AppHost.latestDialog().isShowing(), 10_000));
            AppHost.latestDialog().dismiss();
        } finally {
            closeFromPositionsScreen(main, position);
        }
    }

    // ----------------------------------------------------------------

    /** Taps the close button of the position's row on the open positions screen. */
    private void closeFromPositionsScreen(MainActivity main, Position position) {
        OpenPositionLimitOrdersActivity screen = openPositionsScreen(main, false);
        rowOf(rowsOf(screen, OpenPositionsFragment.class), position).findViewById(R.id.btnClosePosition).performClick();
        assertTrue("the position did not close", AppHost.waitFor(() ->
                data().getClosedPositions().containsKey(position.getDisplayId()), 20_000));
    }

    private DataManager data() {
        return app().getDataManager();
    }

    private Quote quote() {
        return data().getQuotes().get(SYMBOL);
    }

    /** A limit rate below the market by the factor, as the rate field takes it. */
    private String rate(double factor) {
        return BigDecimal.valueOf(quote().getBidValue() * factor).setScale(5, RoundingMode.HALF_EVEN).toPlainString();
    }
}
