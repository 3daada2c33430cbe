package com.elladex.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.adapters.AssetsAdapter;
import com.elladex.models.Position;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.asset.OrderAssetFragment;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.AppIntroductionActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.positions.CloseAllPositionsResultDialog;
import com.elladex.utils.MiscUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server runs for the test class, and each test starts the app from its
 * launcher to the main screen, as a guest or signed in through the app's own sign-in dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static final String EMAIL = "demo@elladex.test";
    public static final String PASSWORD = "Demo1234";

    private static StandInServer sServer;
    protected final AppHost mHost = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The stand-in server of this class, for the host's part (moving the market) and to read what it kept. */
    protected static StandInServer server() {
        return sServer;
    }

    @After
    public void finishApp() throws Exception {
        mHost.finish();
    }

    protected Trade360App app() {
        return MiscUtils.getApp(null);
    }

    /** Starts the app from its launcher and waits on the main screen, with the guest's sign-in dialog up. */
    protected MainActivity launchAsGuest() throws Exception {
        MainActivity main = mHost.launchUntil(MainActivity.class, 90_000, activity -> {
            if (activity instanceof AppIntroductionActivity) {
                AppHost.run(500);
                activity.findViewById(R.id.txtSecondaryAction).performClick();
            }
        });
        assertNotNull("the app did not reach the main screen", main);
        assertTrue("no assets on the main screen",
                AppHost.waitFor(() -> !app().getDataManager().getAssets().isEmpty(), 30_000));
        AppHost.run(500);
        return main;
    }

    /** Starts the app and signs in with the given credentials in the app's sign-in dialog. */
    protected MainActivity launchSignedIn(String email, String password) throws Exception {
        MainActivity main = launchAsGuest();
        signIn(email, password);
        return main;
    }

    protected void signIn(String email, String password) {
        if (AppHost.latestDialog().findViewById(R.id.etFirstName).isShown()) {
            // the sign-up form (what a link shows a first-time guest): the user taps "Already a member? Log in"
            AppHost.latestDialog().findViewById(R.id.txtAuthSwitchLink).performClick();
            AppHost.run(300);
        }
        Dialog dialog = AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        assertTrue("sign-in did not finish",
                AppHost.waitFor(() -> !app().getStateManager().getIsGuest() && !dialog.isShowing(), 60_000));
        AppHost.run(1_000);
    }

    /** Goes to the Real account with the practice strip's "back to real" link, unless it is on already. */
    protected void switchToReal(MainActivity main) {
        if (app().getStateManager().getActiveAccountType(main) != AccountType.Real) {
            main.findViewById(R.id.stripPractice).findViewById(R.id.txtBackToReal).performClick();
        }
        assertTrue("no switch to the real account", AppHost.waitFor(() ->
                app().getStateManager().getActiveAccountType(main) == AccountType.Real, 30_000));
        AppHost.run(1_000);
    }

    /** The drawer menu's Settings. */
    protected static void openSettings(MainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.txtSettings).performClick();
        AppHost.run(500);
    }

    /** Menu, Settings, Log out; waits until the app is a guest with its sign-in dialog up. */
    protected void logOut(MainActivity main) {
        openSettings(main);
        main.findViewById(R.id.txtLogout).performClick();
        assertTrue("still signed in", AppHost.waitFor(() -> app().getStateManager().getIsGuest()
                && app().getDialogManager().isAuthFlowIsGoing(), 30_000));
    }

    /** Taps the asset's row in the main list (under All assets where the list's filter hides it); returns its page. */
    protected AssetFragment openAsset(MainActivity main, String symbol) {
        ListView list = main.findViewById(R.id.lvAssets);
        if (assetRow(list, symbol) == null) {
            main.findViewById(R.id.barFilterSearch).performClick();
            ListView filters = main.findViewById(R.id.lvFilters);
            filters.performItemClick(filters.getAdapter().getView(0, null, filters), 0, 0);
            AppHost.run(500);
        }
        View row = assetRow(list, symbol);
        assertNotNull(symbol + " is not listed", row);
        row.performClick();
        assertTrue("the asset page did not open", AppHost.waitFor(() -> {
            Fragment asset = main.getSupportFragmentManager().findFragmentByTag("Asset");
            return asset != null && asset.isResumed() && asset.getView() != null;
        }, 10_000));
        return (AssetFragment) main.getSupportFragmentManager().findFragmentByTag("Asset");
    }

    /** Taps the tab of the asset page (0 Trade, 1 Order, 2 Alerts) and returns its fragment. */
    protected static <T extends Fragment> T assetTab(AssetFragment asset, int index, Class<T> type) {
        ((TabLayout) asset.requireView().findViewById(R.id.fieldTabLayout))
                .getTabAt(index).view.performClick();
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

    protected Position openPositionFromAssetPage(MainActivity main, String symbol) {
        return openPositionFromAssetPage(main, symbol, null);
    }

    /** Opens the asset page from the main list and taps Buy on its Trade tab, with the amount typed in unless null. */
    protected Position openPositionFromAssetPage(MainActivity main, String symbol, String amount) {
        Set<String> before = new HashSet<>(app().getDataManager().getOpenPositions().keySet());
        TradeAssetFragment trade = assetTab(openAsset(main, symbol), 0, TradeAssetFragment.class);
        if (amount != null) {
            typeInto(trade.requireView().findViewById(R.id.minusPlusAmount), amount);
        }
        trade.requireView().findViewById(R.id.vgBuy).performClick();
        assertTrue("the position did not open", AppHost.waitFor(() ->
                app().getDataManager().getOpenPositions().size() > before.size(), 20_000));
        for (Position position : app().getDataManager().getOpenPositions().values()) {
            if (!before.contains(position.getDisplayId()) && position.getSymbol().equals(symbol)) {
                return position;
            }
        }
        throw new AssertionError("no new position on " + symbol);
    }

    /** Opens the asset page from the main list and places a Buy limit order at the rate on its Order tab. */
    protected Position placeLimitOrderFromAssetPage(MainActivity main, String symbol, String rate) {
        Set<String> before = new HashSet<>(app().getDataManager().getOrders().keySet());
        OrderAssetFragment order = assetTab(openAsset(main, symbol), 1, OrderAssetFragment.class);
        typeInto(order.requireView().findViewById(R.id.minusPlusLimitRate), rate);
        order.requireView().findViewById(R.id.vgBuy).performClick();
        assertTrue("the order was not placed", AppHost.waitFor(() ->
                app().getDataManager().getOrders().size() > before.size(), 20_000));
        for (Position placed : app().getDataManager().getOrders().values()) {
            if (!before.contains(placed.getDisplayId()) && placed.getSymbol().equals(symbol)) {
                return placed;
            }
        }
        throw new AssertionError("no new order on " + symbol);
    }

    /** Taps Close all on the positions screen, confirms, and waits for the result dialog. */
    protected static void closeAllPositions(OpenPositionLimitOrdersActivity screen) {
        screen.findViewById(R.id.btnCloseAll).performClick();
        AppHost.run(300);
        AppHost.latestDialog().findViewById(R.id.btnDoIt).performClick();
        assertTrue("no close-all result", AppHost.waitFor(() -> AppHost.latestDialog() instanceof CloseAllPositionsResultDialog
                && AppHost.latestDialog().isShowing(), 20_000));
    }

    /** Types the text into an amount field as a user would: focus first, then the keys. */
    protected static void typeInto(View field, String text) {
        EditText edit = field.findViewById(R.id.editAmount);
        edit.requestFocus();
        edit.setText(text);
        AppHost.run(200);
    }

    /** Starts the latest screen the app asked for of the given class, as Android would. */
    protected <T extends Activity> T startLatest(Class<T> type) {
        Intent[] found = new Intent[1];
        // a reply's screen can come a moment after a push has shown its effect
        AppHost.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 10_000);
        assertNotNull("the app did not start " + type.getSimpleName(), found[0]);
        return mHost.start(type, found[0]);
    }

    /** Taps the main screen's positions (or orders) counter and starts the screen that the app opens. */
    protected OpenPositionLimitOrdersActivity openPositionsScreen(MainActivity main, boolean orders) {
        main.findViewById(orders ? R.id.txtOrdersCount : R.id.txtPositionsCount).performClick();
        OpenPositionLimitOrdersActivity screen = startLatest(OpenPositionLimitOrdersActivity.class);
        AppHost.run(1_000);
        return screen;
    }

    /** The list of the screen's tab (open positions or limit orders), once it shows rows. */
    protected static ListView rowsOf(OpenPositionLimitOrdersActivity screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                ListView list = fragment.requireView().findViewById(R.id.observableListView);
                assertTrue("no rows", AppHost.waitFor(() -> list.getChildCount() > 0, 10_000));
                return list;
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The row that the list shows for the position or order. */
    protected static View rowOf(ListView list, Position position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object shown = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (shown instanceof Position && ((Position) shown).getDisplayId().equals(position.getDisplayId())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(position.getDisplayId() + " is not listed");
    }

    private static View assetRow(ListView list, String symbol) {
        AssetsAdapter adapter = (AssetsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (symbol.equals(adapter.getFilteredSymbol(i))) {
                int position = i + list.getHeaderViewsCount();
                View child = list.getChildAt(position - list.getFirstVisiblePosition());
                return child != null ? child : list.getAdapter().getView(position, null, list);
            }
        }
        return null;
    }
}
