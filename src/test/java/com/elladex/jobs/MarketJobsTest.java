/*
 * Exercises the main screen's market features against the test server: the asset list with its
 * filter and search, favourites, the asset page and its chart, the feed and its trading signals,
 * Trading Central, deep links and the contact page. Screens are reached through launchAsGuest or
 * launchSignedIn from the base class, or through launchFromLink, which starts the splash screen
 * with a VIEW intent and follows each activity the app starts until the main screen. The list
 * helpers read the asset adapter directly through assets and shownSymbols, and row maps a symbol
 * to the view drawn for it. The checks then compare what the list holds with what the DataManager
 * received from the server.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.adapters.AssetsAdapter;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.models.Asset;
import com.elladex.models.AssetCategory;
import com.elladex.models.Position;
import com.elladex.models.enums.OpenReason;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.CrowdInsightFeedEvent;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.AppIntroductionActivity;
import com.elladex.ui.SplashActivity;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.asset.EconomicEventPageFragment;
import com.elladex.ui.asset.TradeAssetFragment;
import com.elladex.ui.asset.tradingcentral.TradingCentralActionsRequiredDialog;
import com.elladex.ui.general.OpenUrlActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.views.feed.TradeEventFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the main screen's market: asset list, favourites, asset page, feed, Trading Central, deep links, pages. */
public class MarketJobsTest extends AppTestBase {

    /** Job 6: the list shows the server's assets, quotes tick, and the app's filter and search narrow it. */
    @Test
    public void assetListShowsServerAssetsWithLiveQuotesAndNarrowsByFilterAndSearch() throws Exception {
        MainActivity main = launchAsGuest();
        ListView list = main.findViewById(R.id.lvAssets);
        ListView filters = main.findViewById(R.id.lvFilters);

        main.findViewById(R.id.barFilterSearch).performClick();
        clickItem(filters, 0); // All assets
        // With the first filter the list must hold exactly the DataManager's symbols.
        assertEquals(app().getDataManager().getAssetsSymbols(), shownSymbols(list));
        assertTrue(shownSymbols(list).contains("EURUSD"));

        // The bid is captured as drawn, and the wait needs a different text, which takes a quote
        // push that redraws the row.
        String bid = bidShown(list, "EURUSD");
        assertTrue("no quote push changed the price on the list",
                AppHost.waitFor(() -> !bid.equals(bidShown(list, "EURUSD")), 15_000));

        // The unfiltered count is kept so the commodities filter can be shown to narrow the list
        // without emptying it.
        int all = shownSymbols(list).size();
        main.findViewById(R.id.barFilterSearch).performClick();
        // The filter row is taken at the category's index in the DataManager's category list, so
        // the two lists must line up; the same index gives the title checked below.
        int commodities = categoryPosition("commodities");
        clickItem(filters, commodities);
        assertTrue(shownSymbols(list).size() > 0 && shownSymbols(list).size() < all);
        // Each remaining symbol's asset must carry the commodities category.
        for (String symbol : shownSymbols(list)) {
            assertEquals("commodities", app().getDataManager().getAssets().get(symbol).getCategory());
        }
        assertEquals(app().getDataManager().getAssetCategories().get(commodities).getDisplayName(),
                ((TextView) main.findViewById(R.id.txtTopTitle)).getText().toString());

        main.findViewById(R.id.barFilterSearch).performClick();
        EditText search = main.findViewById(R.id.editSearch);
        search.setText("eur");
        // onEditorAction with the Search action runs the search as the keyboard's Search key does,
        // after setText has filled in the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(500);
        // The query "eur" must narrow the list to EURUSD alone, and the title shows the query in
        // double quotes.
        assertEquals(List.of("EURUSD"), shownSymbols(list));
        assertEquals("\"eur\"", ((TextView) main.findViewById(R.id.txtTopTitle)).getText().toString());
    }

    /** Job 7: the star on the list makes an asset a favourite; My assets shows it and the server keeps it. */
    @Test
    public void starOnListMakesAssetFavouriteShownInMyAssetsAndKeptByServer() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        ListView list = main.findViewById(R.id.lvAssets);
        ListView filters = main.findViewById(R.id.lvFilters);
        main.findViewById(R.id.barFilterSearch).performClick();
        clickItem(filters, 0); // All assets
        String symbol = null;
        // The first asset on the list that is not yet a favourite is chosen, so the test does not
        // rely on which assets the server already marks.
        for (String candidate : shownSymbols(list)) {
            if (!app().getDataManager().getAssets().get(candidate).getIsFavorite()) {
                symbol = candidate;
                break;
            }
        }
        assertNotNull("every asset is a favourite already", symbol);

        View star = row(list, symbol).findViewById(R.id.txtFavoriteIcon);
        star.performClick();
        AppHost.run(1_000);
        // The row is looked up again after the click in case the list redrew it, and its star must
        // show the full-star icon.
        assertEquals(main.getString(R.string.icon_star_full),
                ((TextView) row(list, symbol).findViewById(R.id.txtFavoriteIcon)).getText().toString());

        main.findViewById(R.id.barFilterSearch).performClick();
        clickItem(filters, 1); // My assets
        assertTrue(shownSymbols(list).contains(symbol));

        // The asset object is kept so its identity can be compared with the one read after the
        // reload.
        Asset before = app().getDataManager().getAssets().get(symbol);
        // A one-element array lets the callback lambda record success.
        boolean[] reloaded = {false};
        // getInitialAppData reloads the app data, and the callback sets the flag only when the
        // response carries no error.
        app().getAppManager().getInitialAppData(main, response -> reloaded[0] = response.getError() == null);
        assertTrue(AppHost.waitFor(() -> reloaded[0], 30_000));
        Asset after = app().getDataManager().getAssets().get(symbol);
        // A different object shows that the reload replaced the assets, so the favourite read next
        // comes from the server's data, not the earlier cache.
        assertTrue("the assets were not reloaded from the server", before != after);
        assertTrue("the server did not keep the favourite", after.getIsFavorite());
    }

    /** Job 8: tapping an asset opens its page with its tabs, and the chart asks for the chartiq page of the settings. */
    @Test
    public void tapOnAssetOpensAssetPageWithTabsAndChart() throws Exception {
        MainActivity main = launchAsGuest();
        ListView list = main.findViewById(R.id.lvAssets);
        String symbol = shownSymbols(list).get(0);
        row(list, symbol).performClick();
        AppHost.run(2_000);

        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Asset");
        assertTrue(page instanceof AssetFragment);
        View view = page.requireView();
        // The page must have four main tabs and three in its field tab layout.
        assertEquals(4, ((TabLayout) view.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(3, ((TabLayout) view.findViewById(R.id.fieldTabLayout)).getTabCount());
        assertTrue(AppHost.texts(view).contains(app().getDataManager().getAssets().get(symbol).getName()));

        WebView chart = view.findViewById(R.id.webview);
        assertNotNull("the asset page shows no chart", chart);
        String url = shadowOf(chart).getLastLoadedUrl();
        // The expected start is the settings URL up to its question mark, plus the mark:
        // "page?a=1" gives "page?", so only the page, not its query, must match.
        String expectedStart = main.getString(R.string.chartiq_tiny_url).split("\\?")[0] + "?";
        assertTrue(url, url.startsWith(expectedStart));
        // The trailing & in each check pins the whole value and shows the parameter is not the
        // last one: symbol=EURUSD& does not match symbol=EURUSDX&.
        assertTrue(url, url.contains("symbol=" + symbol + "&"));
        assertTrue(url, url.contains("theme=" + main.getString(R.string.chartiq_theme) + "&"));

        // the Spec tab takes the chart's place; the page then goes to the background and comes back
        ((TabLayout) view.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        AppHost.run(1_000);
        // Pausing and resuming the activity sends the page to the background and back; isResumed
        // then shows the fragment came back with it.
        mHost.setPaused(main, true);
        mHost.setPaused(main, false);
        AppHost.run(500);
        assertTrue("the asset page did not come back", page.isResumed());
    }

    /** Job 32: the server's feed events show on the main screen; an economic event page opens through getEconomicEvent. */
    @Test
    public void feedShowsServerEventsAndEconomicEventPageOpens() throws Exception {
        // The link names an economic event, whose page is checked after sign-in.
        MainActivity main = launchFromLink("elladex://open?view=eventPage&eventKey=EU_CPI");

        RecyclerView feed = main.findViewById(R.id.lvFeedEvents);
        assertTrue(feed.getAdapter().getItemCount() > 0);
        List<String> feedTexts = AppHost.texts(main.findViewById(R.id.feedEvents));
        boolean shown = false;
        for (FeedEvent event : app().getDataManager().getFeedEvents()) {
            // Only crowd-insight and trading-signal events carry a symbol; other events give null
            // and are skipped, and the flag turns true once any such event's asset name is among
            // the feed's texts.
            String symbol = event instanceof CrowdInsightFeedEvent ? ((CrowdInsightFeedEvent) event).getSymbol()
                    : event instanceof TradingSignalFeedEvent ? ((TradingSignalFeedEvent) event).getSymbol() : null;
            Asset asset = symbol == null ? null : app().getDataManager().getAssets().get(symbol);
            shown |= asset != null && feedTexts.contains(asset.getName());
        }
        assertTrue("no feed event of the server shows: " + feedTexts, shown);

        // The event page from the link is only waited for after signing in and agreeing to the
        // consent.
        signInAndAgree(main);
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Economic") != null, 20_000));
        AppHost.run(1_000);
        // The DataManager must have fetched the event by its key.
        EconomicFeedEvent event = app().getDataManager().getEconomicEvent("EU_CPI");
        assertNotNull("getEconomicEvent brought no event", event);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Economic");
        assertTrue(page instanceof EconomicEventPageFragment);
        // The event page keeps related assets in its own lvAssets list, which the same adapter
        // helpers read.
        ListView related = page.requireView().findViewById(R.id.lvAssets);
        assertTrue(related.getAdapter().getCount() > 0);
        assertTrue(shownSymbols(related).contains("EURUSD"));
    }

    /**
     * Job 32: a tap expands the feed; its trading signal opens the signal's asset page, and Buy trades from it. Back on
     * the feed, the market runs past the signal's stop, and the pushed update takes the ended signal off the pinned events.
     */
    @Test
    public void feedExpandsAndTradesFromTradingSignal() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        RecyclerView feed = main.findViewById(R.id.lvFeedEvents);

        // Tapping the first feed row expands the feed.
        feed.getChildAt(0).performClick();
        AppHost.run(1_000);
        TradeEventFragment[] signal = new TradeEventFragment[1];
        // signal is a one-element array so the lambda can keep the fragment it finds; find
        // searches nested fragment managers, and the fragment must also have a view.
        assertTrue("the expanded feed shows no trading signal", AppHost.waitFor(() ->
                (signal[0] = find(main.getSupportFragmentManager(), TradeEventFragment.class)) != null
                        && signal[0].getView() != null, 60_000)); // a signal that ended before is followed by a new one
        // the shown page is the first pinned event, the newest signal
        TradingSignalFeedEvent pinned = (TradingSignalFeedEvent) app().getDataManager().getPinnedFeedEvents().get(0);
        signal[0].requireView().performClick();

        assertTrue("the signal's asset page did not open", AppHost.waitFor(() ->
                main.getSupportFragmentManager().findFragmentByTag("Asset") instanceof AssetFragment
                        && main.getSupportFragmentManager().findFragmentByTag("Asset").isResumed(), 10_000));
        AssetFragment page = (AssetFragment) main.getSupportFragmentManager().findFragmentByTag("Asset");
        // assetTab gives the trade fragment of tab 0, whose Buy control opens the position.
        assetTab(page, 0, TradeAssetFragment.class).requireView().findViewById(R.id.vgBuy).performClick();
        // The wait passes once any open position carries the UserSignal reason, which marks a
        // position opened from a signal.
        assertTrue("no position opened from the signal", AppHost.waitFor(() -> {
            for (Position position : app().getDataManager().getOpenPositions().values()) {
                if (position.getOpenReason() == OpenReason.UserSignal) {
                    return true;
                }
            }
            return false;
        }, 20_000));

        // Back leaves the asset page for the feed before the price is moved.
        main.onBackPressed();
        AppHost.run(1_000);
        // stop is the signal's stop-loss divided by the current mid quote: with a stop-loss of
        // 1.0800 and a mid of 1.0900 it is about 0.99083; movePrice then gets 0.99 of that for a
        // Buy signal, about 0.98092, and 1.01 of it for a Sell.
        double stop = Double.parseDouble(pinned.getStopLoss()) / app().getDataManager().getQuotes().get(pinned.getSymbol()).getMidValue();
        server().movePrice(pinned.getSymbol(), stop * (pinned.getAction() == OrderSide.Buy ? 0.99 : 1.01));
        // The id is kept so the wait can look for it after a pushed update replaces the pinned
        // list.
        String id = pinned.getId();
        assertTrue("the ended signal stays pinned", AppHost.waitFor(() ->
                app().getDataManager().getPinnedFeedEvents().stream().noneMatch(event -> event.getId().equals(id)), 5_000));
    }

    /** Job 38: a Real user with the deposits it needs signs in within the session and opens Trading Central from the menu. */
    @Test
    public void tradingCentralFromTheMenuOpensForARealUserWhoSignsIn() throws Exception {
        // a seeded trader with 1,000 on its real account; no other test of this class (and server) signs it in
        String trader = "es@elladex.test";
        MainActivity main = launchSignedIn(trader, PASSWORD);
        // on the demo account Trading Central asks to switch to real; that dialog closes when the phone is turned
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.txtTradingCentral).performClick();
        AppHost.run(500);
        // The actions-required dialog must be present after the tap on the demo account.
        assertNotNull(find(main.getSupportFragmentManager(), TradingCentralActionsRequiredDialog.class));
        // Rotation recreates the activity, so main is replaced with the new one that rotate
        // returns.
        main = mHost.rotate(main);
        AppHost.run(1_000);
        assertNull("the dialog stayed without its action", find(main.getSupportFragmentManager(), TradingCentralActionsRequiredDialog.class));
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.txtTradingCentral).performClick();
        AppHost.run(500);
        // The dialog is closed with its button before switching to Real.
        find(main.getSupportFragmentManager(), TradingCentralActionsRequiredDialog.class).requireView().findViewById(R.id.btnCloseDialog).performClick();
        AppHost.run(500);
        switchToReal(main);
        logOut(main);
        // later the user opens the app again and signs in on the real account
        mHost.finish();
        MainActivity again = launchSignedIn(trader, PASSWORD);
        again.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        View item = again.findViewById(R.id.txtTradingCentral);
        assertEquals("no Trading Central in the menu", View.VISIBLE, item.getVisibility());
        // The queue of started activities is cleared so that the intent checked next is the one
        // this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        item.performClick();
        // peek only looks at the queue, leaving the intent for getNextStartedActivity to take.
        assertTrue("no page opened", AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10_000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenUrlActivity.class.getName(), next.getComponent().getClassName());
        OpenUrlActivity page = mHost.start(OpenUrlActivity.class, next);
        String url = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl();
        // The URL the web view loaded is fetched directly, and its content must name the GOLD
        // asset; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue("not the general page", new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .contains(app().getDataManager().getAssets().get("GOLD").getName()));
        }
    }

    /** Job 40: a VIEW intent with view=assetPage&symbol= opens that asset's page. */
    @Test
    public void assetPageDeepLinkOpensAssetPage() throws Exception {
        MainActivity main = launchFromLink("elladex://open?view=assetPage&symbol=GOLD");
        signInAndAgree(main);
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Asset") != null, 20_000));
        AppHost.run(1_000);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Asset");
        assertTrue(AppHost.texts(page.requireView()).contains(app().getDataManager().getAssets().get("GOLD").getName()));

        // a price alert link on a symbol that the app doesn't know shows nothing
        MainActivity again = mHost.openLink("elladex://?view=trading.priceAlert&symbol=NOPE", MainActivity.class, 90_000, screen -> { });
        assertNotNull("the app did not open", again);
        // Three seconds after opening, the activity must not be finishing, so the unknown symbol
        // leaves the main screen open.
        AppHost.run(3_000);
        assertFalse(again.isFinishing());
    }

    /** Job 42: Settings → Contact us opens the contact page of the settings. */
    @Test
    public void contactUsOpensContactPage() throws Exception {
        MainActivity main = launchAsGuest();
        main.findViewById(R.id.txtSettings).performClick();
        AppHost.run(1_000);
        main.findViewById(R.id.txtContactUs).performClick();
        AppHost.run(500);

        // The intent is read right after the 500 ms run with no wait, so the tap must start the
        // page within that time.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", next);
        assertEquals(OpenUrlActivity.class.getName(), next.getComponent().getClassName());
        OpenUrlActivity page = mHost.start(OpenUrlActivity.class, next);
        WebView web = page.findViewById(R.id.wvContent);
        // The loaded URL must equal the settings string exactly.
        assertEquals(main.getString(R.string.mo_url_contact_us), shadowOf(web).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the app from a link as Android would (the launcher activity's VIEW filter), to the main screen as a guest. */
    private MainActivity launchFromLink(String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device id and a SIM country are set on the Robolectric device before the splash screen
        // starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0d2c");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        // setClass sends the link straight to the splash activity instead of resolving it through
        // intent filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, SplashActivity.class);
        Activity current = mHost.start(SplashActivity.class, view);
        long end = System.currentTimeMillis() + 90_000;
        // Each pass takes the next started intent and starts its activity, polling every 100 ms
        // while none is queued, until the main screen appears or the 90-second deadline passes.
        while (!(current instanceof MainActivity) && System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                AppHost.run(100);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = mHost.start(type, next);
            // The introduction screen is passed with its secondary action, which leads on to the
            // main screen as a guest.
            if (current instanceof AppIntroductionActivity) {
                AppHost.run(500);
                current.findViewById(R.id.txtSecondaryAction).performClick();
            }
        }
        assertTrue("the app did not reach the main screen", current instanceof MainActivity);
        // The main screen is returned only once the DataManager holds assets.
        assertTrue(AppHost.waitFor(() -> !app().getDataManager().getAssets().isEmpty(), 30_000));
        AppHost.run(500);
        return (MainActivity) current;
    }

    /** Signs in through the guest's dialog and agrees to the statistics consent that follows the first sign-in. */
    private void signInAndAgree(MainActivity main) {
        signIn(EMAIL, PASSWORD);
        Fragment consent = null;
        // If several fragments carry the consent's tag, the loop keeps the last one.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if ("showCollectStatisticsDialog".equals(fragment.getTag())) {
                consent = fragment;
            }
        }
        assertNotNull("no statistics consent after sign-in", consent);
        consent.requireView().findViewById(R.id.btnCollectStatisticsAgree).performClick();
        AppHost.run(1_000);
    }

    /** The fragment of the type anywhere in the screen's fragment tree, or null. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Each fragment is checked itself and then searched through its child fragment
            // manager, depth first, so fragments nested inside pages such as the asset page are
            // found.
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int categoryPosition(String key) {
        List<AssetCategory> categories = app().getDataManager().getAssetCategories();
        for (int i = 0; i < categories.size(); i++) {
            if (key.equals(categories.get(i).getKey())) {
                return i;
            }
        }
        throw new AssertionError("the server sent no category " + key);
    }

    private static void clickItem(ListView list, int position) {
        // A fresh row view is built for the click and 0 is passed as the id; the 500 ms run lets
        // the list apply the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHost.run(500);
    }

    private static AssetsAdapter assets(ListView list) {
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
        // asset adapter is unwrapped first.
        return (AssetsAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    private static List<String> shownSymbols(ListView list) {
        List<String> symbols = new ArrayList<>();
        AssetsAdapter adapter = assets(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // getFilteredSymbol gives the symbols that the current filter leaves, in list order.
            symbols.add(adapter.getFilteredSymbol(i));
        }
        return symbols;
    }

    /** The row of the symbol as the list draws it. */
    private static View row(ListView list, String symbol) {
        // The position adds the header count, and the child index subtracts the first visible
        // position: symbol index 3 with one header and first visible 2 gives child 2; a row off
        // screen is built fresh by the adapter instead, detached from the list.
        int position = shownSymbols(list).indexOf(symbol) + list.getHeaderViewsCount();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static String bidShown(ListView list, String symbol) {
        return ((TextView) row(list, symbol).findViewById(R.id.txtBid)).getText().toString();
    }
}
