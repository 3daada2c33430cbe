/*
 * Drives settings-related flows end to end through the running app under Robolectric: each test
 * signs in through base-class helpers, acts on real screens, and checks both the app's state
 * managers and what the test server reports. Robolectric only records activities the app starts,
 * so nextStarted drains that record and a test hands the intent it wants to mHost.start to bring
 * the screen up. Server replies and UI updates arrive asynchronously, so the helpers poll with
 * AppHost.waitFor. The fragment, openPushSettings and agreeToStatistics helpers assert inside
 * their polls, so a timeout fails the test there instead of returning null.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.host.Phone;
import com.elladex.models.Position;
import com.elladex.ui.SplashActivity;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.base.dialogs.DialogContainerActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.main.PushNotificationsFragment;
import com.elladex.ui.main.SettingsFragment;
import com.elladex.ui.rateus.RateUsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 28-31, 35 and 41: settings, push settings, rate us, refer a friend, phone verification and a tapped push. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * One symbol shared by the rate-us and push tests: positions are opened on it, and the push
     * links to its asset page.
     */
    private static final String SYMBOL = "EURUSD";

    /** Job 28: a signed-in user picks another interface language in Settings; the app restarts itself in it. */
    @Test
    public void interfaceLanguageChangeRestartsTheAppInTheNewLanguage() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        openSettings(main);
        Spinner spinner = fragment(main, SettingsFragment.class).getView().findViewById(R.id.spnrLanguage);
        // Picks an entry other than the current one, so the selection always changes: with
        // position 0 selected it picks 1, otherwise 0. The language list needs at least two
        // entries.
        int pick = spinner.getSelectedItemPosition() == 0 ? 1 : 0;
        // The expected code is read from the state manager's language list at the same index the
        // spinner is set to, before the selection takes effect.
        String code = app().getStateManager().getLanguages().get(pick).getCode();
        spinner.setSelection(pick);

        // Other recorded starts are skipped; only a start of the splash screen counts as the
        // restart.
        Intent restart = nextStarted(SplashActivity.class.getName());
        assertNotNull("the app did not restart", restart);
        // CLEAR_TASK shows the restart replaces the existing task instead of stacking a splash
        // screen on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the process ends and Android starts the launcher anew; the user's stored sign-in brings the server's locale
        mHost.finish();
        // Waits up to 90 seconds for a new MainActivity after the fresh launch.
        MainActivity restarted = mHost.launchUntil(MainActivity.class, 90_000, activity -> { });
        assertNotNull("the app did not come back", restarted);
        // Lets the signed-in session settle before the locale is read.
        AppHost.run(2_000);
        // The restart must keep the user signed in rather than fall back to guest.
        assertFalse(app().getStateManager().getIsGuest());
        assertEquals(code, app().getStateManager().getLocaleString(restarted));
        // Only the first two characters of the code are compared, because the configuration locale
        // gives the language alone while the code may also name a region; for example, a code of
        // de-AT is compared as de.
        assertEquals(code.substring(0, 2), restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void pushSettingsShowTheirNamesAndTheServerKeepsAToggle() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.findViewById(R.id.txtSettings).performClick();
        // Passing null as the previous screen means any PushNotificationsFragment with rows
        // qualifies.
        PushNotificationsFragment push = openPushSettings(main, null);
        RecyclerView list = push.getView().findViewById(R.id.rcPushSettings);
        // Only rows currently laid out are checked, because getChildCount counts attached views,
        // not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.tvPushSettingsItem)).getText().toString();
            // An empty label, or one starting with mo_, is an unresolved resource key shown in
            // place of a name.
            assertFalse("a row shows its key, not its name: " + name, name.isEmpty() || name.startsWith("mo_"));
        }
        // The first row is toggled and remembered by name, so the reopened screen can be checked
        // against the same setting.
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.tvPushSettingsItem)).getText().toString();
        CompoundButton toggle = list.getChildAt(0).findViewById(R.id.togglePushSettingsItem);
        boolean was = toggle.isChecked();

        toggle.performClick();
        // The change is only checked after leaving the screen and waiting, so the test covers
        // whatever the screen sends on the way out.
        push.getView().findViewById(R.id.btnBack).performClick();
        AppHost.run(2_000);

        // opened again, the screen shows what the server now keeps
        RecyclerView again = openPushSettings(main, push).getView().findViewById(R.id.rcPushSettings);
        // Passing the old fragment makes the helper wait for a new instance, so rows left over
        // from the first visit cannot satisfy the check.
        assertEquals(name, ((TextView) again.getChildAt(0).findViewById(R.id.tvPushSettingsItem)).getText().toString());
        assertEquals(!was, ((CompoundButton) again.getChildAt(0).findViewById(R.id.togglePushSettingsItem)).isChecked());
    }

    @Test
    public void rateUsOpensItselfAfterAProfitAndTheStoreLinkEndsIt() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        // Precondition: the server flags this account for rate us; otherwise the flow under test
        // cannot start.
        assertTrue("the server does not ask this user to rate us", app().getDataManager().getUser().isNeedRateUs());
        openPositionFromAssetPage(main, SYMBOL);
        // the host plays the market: the price rises until the open positions gain more than 100
        assertTrue("the positions did not gain", AppHost.waitFor(() -> {
            // Each poll raises the price by a factor of 1.002 and sums the open positions' P&L,
            // giving up after 30 seconds.
            server().movePrice(SYMBOL, 1.002);
            return openProfit() > 150;
        }, 30_000));

        // Closing the positions at a profit is the trigger; the dialog that follows must be
        // dismissed before Rate us starts.
        closeAllPositions(openPositionsScreen(main, false));
        AppHost.latestDialog().findViewById(R.id.btnGotIt).performClick();

        // Rate us is only recorded as started, so the test builds the activity itself from the
        // recorded intent.
        Intent opened = nextStarted(RateUsActivity.class.getName());
        assertNotNull("the app did not open Rate us", opened);
        RateUsActivity rate = mHost.start(RateUsActivity.class, opened);
        rate.findViewById(R.id.btnRateUsYes).performClick();
        // Answering yes comes first; the short run lets that step take effect before the store
        // button is clicked.
        AppHost.run(500);
        rate.findViewById(R.id.btnRateUsRateOnStore).performClick();
        // The very next started intent is taken as the store link, and its data URI must contain
        // the app's package name.
        Intent store = nextStarted(null);
        assertNotNull("the store was not opened", store);
        assertTrue(String.valueOf(store.getData()), String.valueOf(store.getData()).contains(main.getPackageName()));
        assertTrue("the rate-us screen stayed open", rate.isFinishing());
        // Both the server's stored status and its client event log must reflect the answer; (?s)
        // lets RateUsAnswer and a later YES sit on different lines.
        assertTrue("the server did not keep the answer", AppHost.waitFor(() -> "finished".equals(server().rateUsStatus(EMAIL))
                && server().clientEvents().matches("(?s).*RateUsAnswer.*YES.*"), 10_000));
    }

    @Test
    public void referAFriendLinkOpensTheInviteWithTheServersLink() throws Exception {
        // Consent is accepted in the first session so that it does not hold back the link in the
        // second.
        agreeToStatistics(launchSignedIn(EMAIL, PASSWORD));
        // the app is closed; the signed-in user taps an invite link
        mHost.finish();
        // Opens the deep link while the app is closed and waits up to 90 seconds for the main
        // screen.
        assertNotNull("the link did not reach the main screen",
                mHost.openLink("elladex://?view=trading.rafInvite", MainActivity.class, 90_000, screen -> { }));

        // The invite appears in a dialog-container activity started by the app; the test builds it
        // from the recorded intent.
        Intent modal = nextStarted(DialogContainerActivity.class.getName());
        assertNotNull("the refer-a-friend modal did not open", modal);
        DialogContainerActivity dialog = mHost.start(DialogContainerActivity.class, modal);
        AppHost.run(500);
        String text = ((TextView) dialog.findViewById(R.id.tvReferAFriendInviteText)).getText().toString();
        // The invite text must carry a dollar amount.
        assertTrue(text, text.contains("$"));

        dialog.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, and the actual share intent is nested inside it as EXTRA_INTENT.
        Intent chooser = nextStarted(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.matches("http://localhost:8765/pages/join\\?ref=\\d+"));
    }
    @Test
    public void phoneVerificationWithTheTextedCodeGivesTheBonus() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        // The verification strip is looked for only after switching to the real account.
        switchToReal(main);
        View strip = main.findViewById(R.id.stripPhoneVerification);
        assertTrue("no phone verification strip", AppHost.waitFor(() -> strip.getVisibility() == View.VISIBLE, 10_000));
        // The balance is captured beforehand so the bonus can be measured as a difference.
        double balance = app().getDataManager().getAccountStatus().getBalance();
        strip.performClick();
        AppHost.run(1_000);

        View box = main.findViewById(R.id.phoneVerExpandBox);
        String phone = "447911123456";
        ((EditText) box.findViewById(R.id.editPhone)).setText(phone);
        // The same button first sends the number and later the code; the code field becoming
        // visible marks the switch between the two steps.
        box.findViewById(R.id.btnSendPhone).performClick();
        EditText code = box.findViewById(R.id.codeValue);
        assertTrue("no code step", AppHost.waitFor(() -> code.getVisibility() == View.VISIBLE, 20_000));

        // The latest texted code is typed, so older messages in the outbox cannot interfere.
        code.setText(textedCode());
        box.findViewById(R.id.btnSendPhone).performClick();
        assertTrue("no bonus on the balance",
                AppHost.waitFor(() -> app().getDataManager().getAccountStatus().getBalance() > balance, 20_000));
        assertTrue("the strip still offers the bonus", AppHost.waitFor(() -> strip.getVisibility() != View.VISIBLE, 10_000));
        AppHost.run(1_000);
        assertEquals("the code box is still open", View.GONE, box.getVisibility());
        // The bonus must be exactly 25 on top of the earlier balance, within 0.001 to allow for
        // floating-point error.
        assertEquals(balance + 25, app().getDataManager().getAccountStatus().getBalance(), 0.001);
    }

    @Test
    public void tappedPushOpensTheAssetItLinks() throws Exception {
        agreeToStatistics(launchSignedIn(EMAIL, PASSWORD));
        // the app is closed when the push arrives; the user taps its notification
        mHost.finish();
        Map<String, String> data = new HashMap<>();
        data.put("message", "EUR/USD is on the move");
        data.put("u", "{\"eventType\":\"Marketing\"}");
        // This value is the deep link to the asset page of SYMBOL, the page the tap must end up
        // showing.
        data.put("l", "elladex://?view=assetPage&symbol=" + SYMBOL);
        Phone.deliverPush(data);
        // Delivering the data must make the app post a notification, which is then tapped.
        Notification notification = Phone.lastNotification();
        assertNotNull("no notification", notification);

        // The tap yields the notification's intent, which is opened as a fresh launch, waiting up
        // to 90 seconds for the main screen.
        MainActivity main = mHost.open(Phone.tap(notification), MainActivity.class, 90_000, screen -> { });
        assertNotNull("the notification did not reach the main screen", main);
        // The asset page is found by its fragment tag Asset and is polled for, since it opens
        // after the main screen appears.
        assertTrue("the asset page did not open", AppHost.waitFor(
                () -> main.getSupportFragmentManager().findFragmentByTag("Asset") instanceof AssetFragment, 30_000));
        AppHost.run(500);
        View page = main.getSupportFragmentManager().findFragmentByTag("Asset").getView();
        // The page's texts must include the asset's display name from the data manager; on failure
        // the message lists every text found.
        assertTrue(AppHost.texts(page).toString(),
                AppHost.texts(page).contains(app().getDataManager().getAssets().get(SYMBOL).getName()));
    }

    // ---------------------------------------------------------------- helpers

    /** The first-time statistics consent, which holds back the system messages and the launch intent: the user agrees. */
    private static void agreeToStatistics(MainActivity main) {
        // Polls until the consent fragment exists and has a view, since its button cannot be found
        // before the view is created.
        assertTrue("no statistics consent", AppHost.waitFor(() -> {
            Fragment consent = main.getSupportFragmentManager().findFragmentByTag("showCollectStatisticsDialog");
            return consent != null && consent.getView() != null;
        }, 10_000));
        main.getSupportFragmentManager().findFragmentByTag("showCollectStatisticsDialog").getView()
                .findViewById(R.id.btnCollectStatisticsAgree).performClick();
        // Gives the held-back messages and launch intent time to go through after agreeing.
        AppHost.run(1_000);
    }

    /** Push notifications in the settings: the screen with its rows from the server (another than the one shown). */
    private static PushNotificationsFragment openPushSettings(MainActivity main, PushNotificationsFragment shown) {
        // The row is reached through the settings fragment, so the settings screen must already be
        // showing.
        fragment(main, SettingsFragment.class).getView().findViewById(R.id.tvPushNotifications).performClick();
        AtomicReference<PushNotificationsFragment> push = new AtomicReference<>();
        assertTrue("no push settings shown", AppHost.waitFor(() -> {
            // The fragment is looked up afresh on each poll; the inner helper's own wait asserts
            // that it exists.
            push.set(fragment(main, PushNotificationsFragment.class));
            // Passes once the instance differs from the one passed in and has at least one row
            // laid out, meaning the server's rows have arrived; with shown null, any instance
            // qualifies.
            return push.get() != shown && ((RecyclerView) push.get().getView().findViewById(R.id.rcPushSettings)).getChildCount() > 0;
        }, 20_000));
        return push.get();
    }

    /**
     * Sums P&L over every open position in the data manager; it returns 0 when none are open.
     */
    private double openProfit() {
        double profit = 0;
        for (Position position : app().getDataManager().getOpenPositions().values()) {
            profit += position.getPNL();
        }
        return profit;
    }

    /** The code of the last text message in the server's outbox, as the user reads it on the phone. */
    private static String textedCode() throws Exception {
        // Reads the outbox page on the local test server at AppHost.PORT; try-with-resources
        // closes the stream.
        try (InputStream in = new URL("http://localhost:" + AppHost.PORT + "/pages/outbox").openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("your code is (\\d{4})").matcher(page);
            String code = null;
            // Loops through every match so the last code on the page wins; for example, codes 1111
            // then 2222 give 2222.
            while (matcher.find()) {
                code = matcher.group(1);
            }
            // A page with no four-digit code fails the test here instead of typing null.
            assertNotNull("no text message in the outbox", code);
            return code;
        }
    }

    /**
     * Waits up to 10 seconds for a fragment of the type that has a created view; if several match,
     * the last one in the manager's list is returned.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        assertTrue("no " + type.getSimpleName(), AppHost.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found.set(type.cast(fragment));
                }
            }
            return found.get() != null;
        }, 10_000));
        return found.get();
    }

    /** The next activity the app starts (of the given class, skipping others), or null. */
    private static Intent nextStarted(String className) {
        // The holder carries the match out of the lambda; it stays null on timeout, and null is
        // returned.
        AtomicReference<Intent> found = new AtomicReference<>();
        AppHost.waitFor(() -> {
            Intent next;
            // Drains Robolectric's record of started activities until one matches, with null
            // taking the very next one. Skipped intents are consumed, so a later call cannot find
            // them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (className == null || (next.getComponent() != null && next.getComponent().getClassName().equals(className))) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        }, 10_000);
        return found.get();
    }
}
