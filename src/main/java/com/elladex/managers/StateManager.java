/*
 * Keeps process-wide app state behind a lazily created singleton. Some values live only in fields,
 * such as the guest flag, the current activity, the domains, the language list and the UI flags.
 * Others are persisted in a private SharedPreferences file named after the package. The interface
 * and communication locales are resolved lazily from the settings store, falling back to a choice
 * made from the device locale and the displayed language list, so setLanguages should run before
 * the first locale lookup. The login password and user GUID are stored encrypted with a
 * password-based cipher keyed on the device's ANDROID_ID and are decrypted on read.
 */
package com.elladex.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.models.Account;
import com.elladex.models.Language;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.AuthProvider;
import com.elladex.ui.enums.AmountRateEnum;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Holds application state.
 */
public class StateManager
{

    /**
     * Single shared instance. It is created by getInstance from the first Context passed and is
     * never replaced here, so hasDied only reports whether it exists yet.
     */
    private static StateManager mInstance;

    /**
     * Starts as guest until setIsGuest(false) is called.
     */
    private boolean mIsGuest = true;
    /**
     * Null means not yet resolved: getLocale fills it on first use, and resetDefaultLocale forces
     * the UK locale.
     */
    private Locale mLocale = null;
    private Locale mCommunicationLocale = null;
    private SharedPreferences mSharedPref;
    private String mCurrentActivityName;
    private boolean mIsInsideApp;
    private String mLastUpdateTimeStp;
    private boolean mIsOfflineMode;
    private boolean mIsExtraFeaturesEnabled = false;
    /**
     * Cache of language codes derived from mLanguages. It is built once, so it only reflects
     * languages set before the first getAvailableLocales call.
     */
    private ArrayList<String> mAvailableLocales;
    private int mTopMargin, mBottomMargin;
    private String mDomain, mApiDomain, mNewApiDomain;
    private ArrayList<Language> mLanguages;
    /**
     * Flips to true on the first ShouldClearCache call.
     */
    private boolean mIsFirstWebViewShow = false;
    private boolean mShouldShowArrowInMenuButton = false;
    private boolean mIsUserStoppedTeaserAnimation = false;
    /**
     * Device ANDROID_ID, read once at construction.
     */
    private final String mAndroidId;
    private boolean disableAnimation = false;
    private String baseDomain;

    private StateManager(Context context)
    {
        // Reads the default preferences file, not the package-named one used by
        // getSharedPreferences. The 'extra' key defaults to '1', and only the exact value '2'
        // enables extra features: '2' gives true, while '1' or '3' give false.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mode = preferences.getString("extra", "1");
        mIsExtraFeaturesEnabled = mode.equals("2");

        mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * The Context only matters on the first call, when it builds the instance; later calls return
     * the same object whatever context is passed.
     */
    public static StateManager getInstance(Context context)
    {
        // Not thread-safe.
        if (mInstance == null)
            mInstance = new StateManager(context);
        return mInstance;
    }

    /**
     * Lazily opens and caches the package-named private preferences file. Every persisted setting
     * below goes through this instance, so the context passed on later calls is ignored.
     */
    public SharedPreferences getSharedPreferences(Context context)
    {
        if (mSharedPref == null)
        {
            mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        return mSharedPref;
    }

    public void setIsGuest(boolean isGuest)
    {
        mIsGuest = isGuest;
    }

    public boolean getIsGuest()
    {
        return mIsGuest;
    }

    /**
     * Sets the UK locale in memory only. Unlike setLocale, it neither persists the choice nor
     * updates Locale.setDefault or the resource configuration, and it stops getLocale from
     * reloading the stored language.
     */
    public void resetDefaultLocale()
    {
        mLocale = Locale.UK;
    }

    /**
     * Resolves once: the stored interface language, or initLocale() when none is stored, is passed
     * to setLocale, which both caches and persists it. Later calls return the cached Locale.
     */
    public Locale getLocale(Context context)
    {
        if (mLocale == null)
        {
            String localeS = MiscUtils.getApp(context).getSettingsUtils().getInterfaceLanguage();
            localeS = TextUtils.isEmpty(localeS) ? initLocale() : localeS;
            setLocale(context, localeS);
        }
        return mLocale;
    }

    /**
     * Empty input is ignored. Underscores are normalised to hyphens before saving, so 'en_GB' is
     * stored as 'en-GB' and split into Locale('en', 'GB'). The string must carry a region part,
     * since localeParts[1] is read unconditionally.
     */
    public void setLocale(Context context, String localeS)
    {
        if (!TextUtils.isEmpty(localeS))
        {
            localeS = localeS.replace("_", "-");
            MiscUtils.getApp(context).getSettingsUtils().setInterfaceLanguage(localeS);
            String[] localeParts = localeS.split("-");

            mLocale = new Locale(localeParts[0], localeParts[1]);
            // Changes the JVM default locale and the application resources, so later formatting
            // and resource lookups follow the interface language.
            Locale.setDefault(mLocale);

            Configuration config = new Configuration();
            config.locale = mLocale;

            context.getApplicationContext().getResources().updateConfiguration(config,
                    context.getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Same lazy resolution as getLocale, but against the stored communication language; it shares
     * the initLocale fallback.
     */
    public Locale getCommunicationLocale(Context context)
    {
        if (mCommunicationLocale == null)
        {
            String localeS = MiscUtils.getApp(context).getSettingsUtils().getCommunicationLanguage();
            localeS = TextUtils.isEmpty(localeS) ? initLocale() : localeS;
            setCommunicationLocale(context, localeS);
        }
        return mCommunicationLocale;
    }

    /**
     * Mirrors setLocale for the communication language but only caches and persists it, leaving
     * the default locale and resources untouched. The same 'lang-REGION' form is required.
     */
    public void setCommunicationLocale(Context context, String localeS)
    {
        if (!TextUtils.isEmpty(localeS))
        {
            localeS = localeS.replace("_", "-");
            MiscUtils.getApp(context).getSettingsUtils().setCommunicationLanguage(localeS);
            String[] localeParts = localeS.split("-");

            mCommunicationLocale = new Locale(localeParts[0], localeParts[1]);
        }
    }

    /**
     * Chooses a starting locale from the device default. Locale.toString() gives e.g. 'fr_FR',
     * which is rewritten to 'fr-FR'. The substring checks match anywhere in that string, mapping
     * any match of 'ar' to 'ar-SA' and of 'en' to Locale.UK.toString().
     */
    private String initLocale()
    {
        String localeS = Locale.getDefault().toString().replace("_", "-");

        if (localeS.contains("ar"))
            localeS = "ar-SA";
        else if (localeS.contains("en"))
            localeS = Locale.UK.toString();

        // Matching only happens when a language list is known; with an empty list the
        // device-derived value is returned as is.
        if (getAvailableLocales().size() > 0 && !getAvailableLocales().contains(localeS))
        {
            String[] localeParts = localeS.split("-");
            String languageCode = localeParts[0];
            boolean found = false;

            // Falls back to the first available code with the same language: device 'fr-CA' with
            // available ['en-GB', 'fr-FR'] gives 'fr-FR'. With no language match it ends on the UK
            // locale.
            for (String s : getAvailableLocales())
            {
                if (languageCode.equals(s.split("-")[0]))
                {
                    localeS = s;
                    found = true;
                    break;
                }
            }
            if (!found)
                localeS = Locale.UK.toString();
        }
        return localeS;
    }

    /**
     * Caches the codes on the first call. If mLanguages is still null at that moment, the cache
     * stays empty for the life of the instance.
     */
    public ArrayList<String> getAvailableLocales()
    {
        if (mAvailableLocales == null)
        {
            mAvailableLocales = new ArrayList<>();
            for (Language l : getLanguages())
                mAvailableLocales.add(l.getCode());
        }
        return mAvailableLocales;
    }

    public String getLocaleDisplayName(Context context)
    {
        String localeS = getLocaleString(context);
        return getLocaleStringFromList(context, localeS);
    }

    public String getCommunicationLocaleDisplayName(Context context)
    {
        String localeS = getCommunicationLocaleString(context);
        return getLocaleStringFromList(context, localeS);
    }

    /**
     * Linear search of the displayed languages by exact code. Returns the native name, or null
     * when the code is not in the list, e.g. before setLanguages has run.
     */
    private String getLocaleStringFromList(Context context, String localeS)
    {
        for (int i = 0; i < getLanguages().size(); i++)
        {
            if (getLanguages().get(i).getCode().equals(localeS))
                return getLanguages().get(i).getNativeName();
        }
        return null;
    }

    /**
     * Right-to-left interface locales are replaced by the UK locale for number formatting; other
     * interfaces use their own locale.
     */
    public Locale getLocaleForNumbers(Context context)
    {
        return getLayoutDirectionRTL(context) ? Locale.UK : getLocale(context);
    }

    /**
     * Normalises the cached interface Locale into hyphenated code form. Any English locale becomes
     * 'en-GB' and any Arabic one 'ar-SA'. The legacy codes 'iw' and 'in' that java.util.Locale may
     * report are rewritten to 'he' and 'id', so 'iw_IL' becomes 'he_IL' and then 'he-IL'.
     */
    public String getLocaleString(Context context)
    {
        String localeS = getLocale(context).toString();

        if (localeS.startsWith("en"))
        {
            localeS = "en-GB";
        }
        else if (localeS.startsWith("ar"))
        {
            localeS = "ar-SA";
        }
        else if (localeS.startsWith("iw"))
        {
            localeS = localeS.replace("iw", "he");
        }
        else if (localeS.startsWith("in"))
        {
            localeS = localeS.replace("in", "id");
        }

        return localeS.replace("es-US", "es-ES")
                .replace("_", "-");
    }

    /**
     * Only converts underscores to hyphens; unlike getLocaleString, no language remapping is
     * applied.
     */
    public String getCommunicationLocaleString(Context context)
    {
        String localeS = getCommunicationLocale(context).toString();
        localeS = localeS.replace("_", "-");
        return localeS;
    }

    /**
     * Derives direction from the interface locale, so calling it may trigger the lazy locale
     * resolution in getLocale.
     */
    public boolean getLayoutDirectionRTL(Context context)
    {
        return TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The active account is always the first account of the current user, or null when the user
     * has none. The getters below substitute defaults in that case: an empty GUID, 'USD', the Demo
     * type and '$'.
     */
    private Account getActiveAccount(Context context)
    {
        Account[] accounts = MiscUtils.getApp(context).getDataManager().getUser().getAccounts();
        return accounts == null || accounts.length == 0 ? null : accounts[0];
    }

    public String getActiveAccountGUID(Context context)
    {
        return getActiveAccount(context) == null ? "" : getActiveAccount(context).getGUID();
    }

    public String getActiveAccountCurrency(Context context)
    {
        Account account = getActiveAccount(context);
        return account == null ? "USD" : account.getCurrency();
    }

    public AccountType getActiveAccountType(Context context)
    {
        Account account = getActiveAccount(context);
        return account == null ? AccountType.Demo : account.getType();
    }

    public String getActiveAccountCurrencySymbol(Context context)
    {
        Account account = getActiveAccount(context);
        return account == null ? "$" : account.getCurrencySymbol();
    }


    public void setBottomMargin(int margin)
    {
        mBottomMargin = margin;
    }

    public void setTopMargin(int margin)
    {
        mTopMargin = margin;
    }

    public boolean getIsExtraFeaturesEnabled()
    {
        return mIsExtraFeaturesEnabled;
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is not checked.
     * The flag reads as true until something stores false.
     */
    public void setFirstTimeUser(Context context, boolean firstTime)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean("AUTH_FIRST", firstTime).commit();
    }

    public boolean getFirstTimeUser(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean("AUTH_FIRST", true);
    }

    public void setLoginEmail(Context context, String email)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("LOGIN_EMAIL", email).commit();
    }

    public String getLoginEmail(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString("LOGIN_EMAIL", "");
    }

    /**
     * The stored value is the Base64 ciphertext from encrypt; an empty password is stored as the
     * empty string without encryption.
     */
    public void setLoginPassword(Context context, String password)
    {
        String enc_password = encrypt(context, password);
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("LOGIN_PASSWORD", enc_password).commit();
    }

    public void setLoginAuthProvider(Context context, AuthProvider provider)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        // A null provider is stored as '', which checkAutoLogin treats as no auto-login.
        preferences.edit().putString("LOGIN_AUTH_PROVIDER", (provider != null ? provider.toString() : "")).commit();
    }

    public String getLoginAuthProvider(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString("LOGIN_AUTH_PROVIDER", "");
    }

    public void setLoginUserGUID(Context context, String userGUID)
    {
        String enc_userGUID = encrypt(context, userGUID);
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("LOGIN_USER_GUID", enc_userGUID).commit();
    }

    /**
     * Same round trip as the password: an absent entry reads as '', and a stored ciphertext reads
     * as the decrypted GUID.
     */
    public String getLoginUserGUID(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        String enc_userGUID = preferences.getString("LOGIN_USER_GUID", "");
        return (decrypt(context, enc_userGUID));
    }

    /**
     * Reverses setLoginPassword. The empty default passes through decrypt unchanged, so a missing
     * entry reads as ''; a value that cannot be decrypted surfaces as a RuntimeException.
     */
    public String getLoginPassword(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        String enc_password = preferences.getString("LOGIN_PASSWORD", "");
        return (decrypt(context, enc_password));
    }

    /**
     * Records the resumed activity and marks the app as in the foreground. The AppManager callback
     * is skipped when AppManager.hasDied() returns true.
     */
    public void setOnActivityResumed(AppCompatActivity activity)
    {
        mCurrentActivityName = activity.getClass().getSimpleName();
        mIsInsideApp = true;
        if (!AppManager.hasDied())
            MiscUtils.getApp(activity).getAppManager().onAppReturnFromBackground(activity);
        Log.i("xxx", "resumed " + activity.getClass().getSimpleName());
    }

    /**
     * Clears the tracking set by setOnActivityResumed, so between one activity's pause and the
     * next one's resume, getCurrentActivity returns null and getIsInsideApp returns false.
     */
    public void setOnActivityPaused()
    {
        mCurrentActivityName = null;
        mIsInsideApp = false;
        Log.i("xxx", "paused");
    }

    public String getCurrentActivity()
    {
        return mCurrentActivityName;
    }

    public boolean getIsInsideApp()
    {
        return mIsInsideApp;
    }

    /**
     * The firstTime argument is stored as the push-enabled flag; reads default to true when it was
     * never written.
     */
    public void setPushEnabled(Context context, boolean firstTime)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean("PUSH_ENABLED", firstTime).commit();
    }

    public boolean getPushEnabled(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean("PUSH_ENABLED", true);
    }

    public String getLastUpdateTimeStp()
    {
        return mLastUpdateTimeStp;
    }

    public void setLastUpdateTimeStp(String value)
    {
        mLastUpdateTimeStp = value;
    }

    /**
     * True only before the first getInstance call.
     */
    public static boolean hasDied()
    {

        return mInstance == null;
    }

    /**
     * Auto-login is allowed only when the stored provider string equals
     * AuthProvider.Legacy.toString(); the '' default and every other provider give false.
     */
    public boolean checkAutoLogin(Context context)
    {
        String provider = getLoginAuthProvider(context);
        boolean ok;
        ok = (provider != null && provider.equals(AuthProvider.Legacy.toString()));
        return ok;
    }


    /**
     * Charset name used for both plaintext and ciphertext conversions.
     */
    String UTF8 = "utf-8";
    /**
     * PBE password characters taken from ANDROID_ID, cached on the first encrypt or decrypt.
     */
    char[] SEKRIT;

    /**
     * Derives a PBEWithMD5AndDES key from the ANDROID_ID characters and uses the ANDROID_ID's
     * UTF-8 bytes as salt with 20 iterations. Returns the ciphertext Base64-encoded without line
     * breaks. The empty string is returned unchanged, so it never produces ciphertext, and any JCA
     * failure is rethrown unchecked.
     */
    protected String encrypt(Context context, String secret)
    {
        if (secret.isEmpty())
            return secret;

        if (SEKRIT == null)
            SEKRIT = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toCharArray();

        try
        {
            byte[] tmp = (secret != null) ? secret.getBytes(UTF8) : new byte[0];
            byte[] ciphertext;
            int iterationCount = 20;
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(SEKRIT));
            Cipher ecipher = Cipher.getInstance("PBEWithMD5AndDES");
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PBEParameterSpec paramSpec = new PBEParameterSpec(id.getBytes(UTF8), iterationCount);
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            ciphertext = ecipher.doFinal(tmp);
            return (new String(Base64.encode(ciphertext, Base64.NO_WRAP), UTF8));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inverse of encrypt with the same key, salt and iteration count: it Base64-decodes, decrypts
     * and reads the bytes as UTF-8. Because key and salt come from ANDROID_ID, stored values only
     * round-trip while that ID stays the same, and a decryption failure is rethrown as
     * RuntimeException.
     */
    protected String decrypt(Context context, String secret)
    {
        if (secret.isEmpty())
            return secret;

        if (SEKRIT == null)
            SEKRIT = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toCharArray();

        try
        {
            byte[] tmp = (secret != null) ? Base64.decode(secret, Base64.DEFAULT) : new byte[0];
            byte[] ciphertext;
            int iterationCount = 20;
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(SEKRIT));
            Cipher ecipher = Cipher.getInstance("PBEWithMD5AndDES");
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PBEParameterSpec paramSpec = new PBEParameterSpec(id.getBytes(UTF8), iterationCount);
            ecipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            ciphertext = ecipher.doFinal(tmp);
            return (new String(ciphertext, UTF8));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes only the encrypted password and GUID. The login email and auth provider stay, so
     * checkAutoLogin still reads the saved provider.
     */
    public void clearLoginData(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().remove("LOGIN_PASSWORD").commit();
        preferences.edit().remove("LOGIN_USER_GUID").commit();
    }

    /**
     * The flag is per account because the key is the prefix plus the GUID: 'abc' gives
     * 'CASHBACK_TUTORIALabc', and a null guid gives 'CASHBACK_TUTORIALnull'.
     */
    public boolean isCashBackTutorialShown(Context context, String guid)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean("CASHBACK_TUTORIAL" + guid, false);
    }

    public void setCashbackBonusTutorialShown(Context context, String guid)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putBoolean("CASHBACK_TUTORIAL" + guid, true).commit();
    }

    /**
     * Returns true exactly once per instance, on the first call, and false on every later call.
     */
    public boolean ShouldClearCache()
    {
        if (!mIsFirstWebViewShow)
        {
            mIsFirstWebViewShow = true;
            return true;
        }
        return false;
    }

    public boolean shouldShowArrowInMenuButton()
    {
        return mShouldShowArrowInMenuButton;
    }

    public void setShouldShowArrowInMenuButton(boolean value)
    {
        mShouldShowArrowInMenuButton = value;
    }

    /**
     * Stored as the enum's index, and an unset entry yields Amount. The setter uses apply(), which
     * writes asynchronously, unlike the commit() calls used for login data.
     */
    public AmountRateEnum getDefaultTakeProfitValueType(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        int index = preferences.getInt("TAKE_PROFIT_DEFAULT_TYPE", AmountRateEnum.Amount.getIndex());
        return AmountRateEnum.getByIndex(index);
    }

    public void setDefaultTakeProfitValueType(Context context, AmountRateEnum value)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt("TAKE_PROFIT_DEFAULT_TYPE", value.getIndex()).apply();
    }

    public AmountRateEnum getDefaultStopLossValueType(Context context)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        int index = preferences.getInt("STOP_LOSS_DEFAULT_TYPE", AmountRateEnum.Amount.getIndex());
        return AmountRateEnum.getByIndex(index);
    }

    public void setDefaultStopLossValueType(Context context, AmountRateEnum value)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt("STOP_LOSS_DEFAULT_TYPE", value.getIndex()).apply();
    }

    public boolean isUserStopedTeaserAnimation()
    {
        return mIsUserStoppedTeaserAnimation;
    }

    public void setIsUserStopedTeaserAnimation(boolean stopped)
    {
        mIsUserStoppedTeaserAnimation = stopped;
    }

    public String getAndroidId()
    {
        return mAndroidId;
    }

    public void setAssetPageAnimationDisabled(boolean disabled)
    {
        this.disableAnimation = disabled;
    }

    public boolean isAssetPageAnimationDisabled()
    {
        return disableAnimation;
    }

    public void savePushButtonsSets(Context context, String buttonsSets)
    {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("PUSH_BUTTONS_SETS", buttonsSets).commit();
    }

    public String getPushButtonsSets(Context context)
    {

        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString("PUSH_BUTTONS_SETS", "");
    }


    /**
     * domain, api_domain and base_domain are overwritten on every call and become null when their
     * key is missing, whereas new_api_domain keeps its previous value when absent.
     */
    public void saveDomains(HashMap<String, String> attributes)
    {
        mDomain = attributes.get("domain");
        mApiDomain = attributes.get("api_domain");
        baseDomain = attributes.get("base_domain");
        mNewApiDomain = attributes.get("new_api_domain") != null ? attributes.get("new_api_domain") : mNewApiDomain;
    }

    public String getDomain()
    {
        return mDomain;
    }

    public String getApiDomain()
    {
        return mApiDomain;
    }

    public String getNewApiDomain()
    {
        return mNewApiDomain;
    }

    public String getBaseDomain()
    {
        return baseDomain;
    }

    /**
     * Keeps a filtered copy holding only the languages marked as displayed; the caller's list is
     * not retained. mAvailableLocales is not rebuilt here.
     */
    public void setLanguages(ArrayList<Language> languages)
    {
        mLanguages = new ArrayList<>();
        for (Language language : languages)
        {
            if (language.isDisplayed())
                mLanguages.add(language);
        }
    }

    /**
     * Never returns null. Before setLanguages, a fresh empty list is returned each time, so
     * additions to it are lost.
     */
    public ArrayList<Language> getLanguages()
    {
        return mLanguages == null ? new ArrayList<>() : mLanguages;
    }
}
