/*
 * Checks that the app's own loaders read the assets bundled with it, without a server. Each test
 * calls a DataManager or ResourceManager loader, or starts the splash screen, and compares the
 * result with known entries. The application comes from Robolectric's runtime environment and is
 * held in a field for the test's use.
 */
package com.elladex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.listeners.ResourceManagerListener;
import com.elladex.managers.DataManager;
import com.elladex.managers.ResourceManager;
import com.elladex.models.Country;
import com.elladex.models.kyc.UserKYCLookups;
import com.elladex.ui.SplashActivity;
import com.elladex.utils.ExternalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The bundled assets the jobs fall back on, read through the app's own loaders (no server runs). */
@RunWith(RobolectricTestRunner.class)
public class AssetLoadersTest {

    /**
     * The Robolectric application cast to the app's class; the runner supplies a fresh one for
     * each test.
     */
    private final Trade360App mApp = (Trade360App) RuntimeEnvironment.getApplication();

    @Test
    public void countriesLoadAsTheSplashLoadsThem() {
        DataManager data = mApp.getDataManager();
        data.loadCountriesJson(ExternalUtils.getJSONFromLocalAssetFile(mApp, "countries"));
        // Both loaders run before anything is read; the UK entry's phone code shows the phone data
        // lands on the country entries.
        data.loadCountriesPhoneJson(ExternalUtils.getJSONArrayFromLocalAssetFile(mApp, "countriesPhones"));

        assertEquals("United Kingdom", data.getCountryMappings().get("GB"));
        List<Country> countries = data.getCountries();
        Country uk = null;
        for (int i = 0; i < countries.size(); i++) {
            // Each name is compared with the one before it to prove ascending order by full name.
            if (i > 0) {
                assertTrue("not sorted by name", countries.get(i - 1).getFullName().compareTo(countries.get(i).getFullName()) <= 0);
            }
            if (countries.get(i).getFullName().equals("United Kingdom")) {
                uk = countries.get(i);
            }
        }
        assertNotNull(uk);
        // The country code is lower case here, although the mapping key above is upper-case GB.
        assertEquals("gb", uk.getCountryCode());
        assertEquals("44", uk.getPhoneCode());
    }

    @Test
    public void kycLookupsFallBackOnTheBundledFile() {
        DataManager data = mApp.getDataManager();
        // Loads the bundled lookups into the data manager, which the getter then returns.
        data.setUserKYCLookupsBackup(mApp);
        UserKYCLookups lookups = data.getUserKYCLookups();
        assertEquals("Proof of identity", lookups.getIdentityName());
        assertEquals("Proof of residency", lookups.getResidencyName());
        assertNotNull(lookups.getCreditCardName());
        Map<String, String> identity = lookups.getIdentityTypes();
        // The identity types map a key to its shown name, for example IdCard to National ID card.
        assertEquals("Passport", identity.get("Passport"));
        assertEquals("National ID card", identity.get("IdCard"));
    }

    @Test
    public void sharedResourcesFallBackOnTheBundledFile() {
        AtomicBoolean ready = new AtomicBoolean();
        // The ready flag is checked as soon as this call returns, so the local-ready callback must
        // fire during getResourceManager itself.
        ResourceManager resources = mApp.getResourceManager(new ResourceManagerListener() {
            @Override
            public void onLocalResourceReady() {
                ready.set(true);
            }

            @Override
            public void onManagerReady() {
            }
        }, true);
        assertTrue("no local-ready call", ready.get());

        assertEquals("Payments are processed securely. Deposits in Elladex are credited in your account currency.",
                resources.getResource("mo_cashier_footer_info_1", null));
        assertEquals("EUR vs all", resources.getCurrencyVsAll("EUR"));
        assertEquals("Deposit", resources.getPushButtonText("deposit"));
        // An unknown key falls back to the key itself.
        assertEquals("unknown_button", resources.getPushButtonText("unknown_button"));
        // Release notes keyed by version string, each a list of lines.
        Map<String, ArrayList<String>> versions = resources.getMobileVersionsText(mApp);
        assertTrue(versions.toString(), versions.containsKey("6.9.9.3"));
        assertEquals(Arrays.asList("Price alerts for every asset", "Faster loading of the asset list"), versions.get("6.9.9.3"));
    }

    @Test
    public void firstLaunchTextsFollowTheInterfaceLanguage() {
        // no German bundle for Austria: the first bundle of the same language is taken
        mApp.getSettingsUtils().setInterfaceLanguage("de-AT");
        // setup creates, starts and resumes the splash screen; idling the main looper then runs
        // the work it posted before the texts are read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // German texts appear although the interface language was set to de-AT.
        assertEquals("Alles wird vorbereitet", ((TextView) splash.findViewById(R.id.firstImpressionTitle)).getText().toString());
        assertEquals("Ihre ersten M\u00e4rkte werden geladen",
                ((TextView) splash.findViewById(R.id.firstImpressionSubtitle)).getText().toString());
    }
}
