package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.PushSettingsResponseData;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.models.PushSetting;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.AppIntroductionActivity;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 28-31, 35 and 41: settings, push settings, rate us, refer a friend, phone verification and a tapped push. */
public class SettingsJobsTest extends AppTestBase {

    /** Job 28: a signed-in user picks another interface language in Settings; the app restarts itself in it. */
    @Test
    public void interfaceLanguageChangeRestartsTheAppInTheNewLanguage() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.txtSettings).performClick();
        Spinner spinner = fragment(main, SettingsFragment.class).getView().findViewById(R.id.spnrLanguage);
        int pick = spinner.getSelectedItemPosition() == 0 ? 1 : 0;
        String code = app().getStateManager().getLanguages().get(pick).getCode();
        spinner.setSelection(pick);

        Intent restart = nextStarted(SplashActivity.class.getName());
        assertNotNull("the app did not restart", restart);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the process ends and Android starts the launcher anew; the user's stored sign-in brings the server's locale
        mHost.finish();
        MainActivity restarted = mHost.launchUntil(MainActivity.class, 90_000, activity -> { });
        assertNotNull("the app did not come back", restarted);
        AppHost.run(2_000);
        assertFalse(app().getStateManager().getIsGuest());
        assertEquals(code, app().getStateManager().getLocaleString(restarted));
        assertEquals(code.substring(0, 2), restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void pushSettingToggleIsSaved() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.onSettingsClicked();
        fragment(main, SettingsFragment.class).getView().findViewById(R.id.tvPushNotifications).performClick();
        PushNotificationsFragment push = fragment(main, PushNotificationsFragment.class);
        RecyclerView list = push.getView().findViewById(R.id.rcPushSettings);
        assertTrue("no push settings shown", AppHost.waitFor(() -> list.getChildCount() > 0, 20_000));

        View toggle = list.getChildAt(0).findViewById(R.id.togglePushSettingsItem);
        boolean was = ((android.widget.CompoundButton) toggle).isChecked();
        toggle.performClick();
        push.getView().findViewById(R.id.btnBack).performClick();
        AppHost.run(2_000);
        fragment(main, SettingsFragment.class);

        AtomicReference<ConnectorResponse> saved = new AtomicReference<>();
        app().getAppManager().getPushSettings(app().getStateManager().getAndroidId(), saved::set);
        assertTrue("no push settings", AppHost.waitFor(() -> saved.get() != null, 20_000));
        List<PushSetting> settings = ((PushSettingsResponseData) saved.get().getData()).getPushSettings();
        String firstShown = ((TextView) list.getChildAt(0).findViewById(R.id.tvPushSettingsItem)).getText().toString();
        PushSetting first = null;
        for (PushSetting setting : settings) {
            if (app().getResourceManager().getResource(setting.getResourceKey(), setting.getResourceKey()).equals(firstShown)) {
                first = setting;
            }
        }
        assertNotNull("the toggled setting is not on the server", first);
        assertEquals(!was, first.isSelected());
    }

    @Test
    public void rateUsYesLeadsToTheStoreAndFinishes() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        app().getDialogManager().showRateUsActivity(main);
        RateUsActivity rate = mHost.start(RateUsActivity.class, nextStarted(RateUsActivity.class.getName()));
        assertFalse(app().getDataManager().getUser().isNeedRateUs());

        rate.findViewById(R.id.btnRateUsYes).performClick();
        AppHost.run(500);
        rate.findViewById(R.id.btnRateUsRateOnStore).performClick();
        Intent store = nextStarted(null);
        assertNotNull("the store was not opened", store);
        assertTrue(String.valueOf(store.getData()), String.valueOf(store.getData()).contains(main.getPackageName()));
        assertTrue("the rate-us screen stayed open", rate.isFinishing());
    }

    @Test
    public void referAFriendSharesTheServersLink() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.onInviteFriendsClicked();
        Intent modal = nextStarted(DialogContainerActivity.class.getName());
        assertNotNull("the refer-a-friend modal did not open", modal);
        DialogContainerActivity dialog = mHost.start(DialogContainerActivity.class, modal);
        AppHost.run(500);
        String text = ((TextView) dialog.findViewById(R.id.tvReferAFriendInviteText)).getText().toString();
        assertTrue(text, text.contains("$"));

        dialog.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("http://localhost:8765/pages/join\\?ref=\\d+"));
    }

    @Test
    public void phoneVerificationWithTheTextedCodeGivesTheBonus() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        toRealAccount(main);
        View strip = main.findViewById(R.id.stripPhoneVerification);
        assertTrue("no phone verification strip", AppHost.waitFor(() -> strip.getVisibility() == View.VISIBLE, 10_000));
        double balance = app().getDataManager().getAccountStatus().getBalance();
        strip.performClick();
        AppHost.run(1_000);

        View box = main.findViewById(R.id.phoneVerExpandBox);
        String phone = "447911123456";
        ((EditText) box.findViewById(R.id.editPhone)).setText(phone);
        box.findViewById(R.id.btnSendPhone).performClick();
        EditText code = box.findViewById(R.id.codeValue);
        assertTrue("no code step", AppHost.waitFor(() -> code.getVisibility() == View.VISIBLE, 20_000));

        code.setText(textedCode());
        box.findViewById(R.id.btnSendPhone).performClick();
        assertTrue("no bonus on the balance",
                AppHost.waitFor(() -> app().getDataManager().getAccountStatus().getBalance() > balance, 20_000));
        assertTrue("the strip still offers the bonus", AppHost.waitFor(() -> strip.getVisibility() != View.VISIBLE, 10_000));
    }

    @Test
    public void pushWithAssetDeepLinkOpensTheAsset() throws Exception {
        // the bundle PushNotificationFactory builds for a tapped push whose "l" link names an asset page
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.setAction(Intent.ACTION_MAIN);
        push.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        push.putExtra("u", "{\"eventType\":\"Marketing\"}");
        push.putExtra("l", "");
        push.putExtra("EXTRA_PUSH_DEEPLINK", "elladex://?view=assetPage&symbol=EURUSD");
        push.putExtra("extra.notification.id", 4321);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0d2c");
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        Activity current = mHost.start(SplashActivity.class, push);
        while (!(current instanceof MainActivity)) {
            Intent next = nextStarted(null);
            assertNotNull("the app stopped at " + current.getClass().getSimpleName(), next);
            current = mHost.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            if (current instanceof AppIntroductionActivity) {
                AppHost.run(500);
                current.findViewById(R.id.txtSecondaryAction).performClick();
            }
        }
        MainActivity main = (MainActivity) current;
        assertTrue("no assets", AppHost.waitFor(() -> !app().getDataManager().getAssets().isEmpty(), 30_000));
        AppHost.run(500);
        signIn(EMAIL, PASSWORD);
        agreeToStatistics(main);

        assertTrue("the asset page did not open", AppHost.waitFor(
                () -> main.getSupportFragmentManager().findFragmentByTag("Asset") instanceof AssetFragment, 20_000));
        View page = main.getSupportFragmentManager().findFragmentByTag("Asset").getView();
        assertTrue(AppHost.texts(page).toString(),
                AppHost.texts(page).contains(app().getDataManager().getAssets().get("EURUSD").getName()));
    }

    // ---------------------------------------------------------------- helpers

    /** The first-time statistics consent, which holds back the system messages and the launch intent: the user agrees. */
    private static void agreeToStatistics(MainActivity main) {
        assertTrue("no statistics consent", AppHost.waitFor(() -> {
            Fragment consent = main.getSupportFragmentManager().findFragmentByTag("showCollectStatisticsDialog");
            return consent != null && consent.getView() != null;
        }, 10_000));
        main.getSupportFragmentManager().findFragmentByTag("showCollectStatisticsDialog").getView()
                .findViewById(R.id.btnCollectStatisticsAgree).performClick();
        AppHost.run(1_000);
    }

    /** The code of the last text message in the server's outbox, as the user reads it on the phone. */
    private static String textedCode() throws Exception {
        try (InputStream in = new URL("http://localhost:" + AppHost.PORT + "/pages/outbox").openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("your code is (\\d{4})").matcher(page);
            String code = null;
            while (matcher.find()) {
                code = matcher.group(1);
            }
            assertNotNull("no text message in the outbox", code);
            return code;
        }
    }

    private void toRealAccount(MainActivity main) {
        if (app().getStateManager().getActiveAccountType(main) != AccountType.Real) {
            app().getAppManager().doSwitchAccount(main, main);
            assertTrue("no switch to the real account", AppHost.waitFor(
                    () -> app().getStateManager().getActiveAccountType(main) == AccountType.Real, 30_000));
            AppHost.run(2_000);
        }
    }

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
        AtomicReference<Intent> found = new AtomicReference<>();
        AppHost.waitFor(() -> {
            Intent next;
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
