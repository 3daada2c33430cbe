/*
 * Stores app settings and flags in one private SharedPreferences file named after the package,
 * with a typed getter and setter for each setting. Every public method goes through the private
 * typed helpers. Those helpers read from the preferences and write through one Editor, which is
 * created in the constructor and reused for all writes. Each setter commits synchronously before
 * it returns, so a later getter on any instance over the same file sees the new value.
 */
package com.elladex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elladex.models.enums.FilterType;

public class SettingsUtils {

	private SharedPreferences mPreferences;
	/**
	 * This single Editor collects every put, and each commit writes all changes pending in it
	 * together, so anything left pending, such as a clear, is written by the next setter's commit.
	 */
	private final SharedPreferences.Editor mEditor;

	/**
	 * Key strings are what the file stores; renaming one leaves earlier saved values under the old
	 * key, and getters then fall back to their defaults.
	 */
	private static final String SELECTED_SEARCH_CATEGORY = "SELECTED_SEARCH_CATEGORY";

	// App (first launch) checks
	private static final String APP_VERSION = "APP_VERSION";
    private static final String APP_FIRST_LAUNCH = "APP_FIRST_LAUNCH";
	private static final String APP_INTRODUCTION_FEED_FILE_PATH = "APP_INTRODUCTION_FEED_FILE_PATH";
	private static final String APP_INTRODUCTION_OPEN_POSITION_FILE_PATH = "APP_INTRODUCTION_OPEN_POSITION_FILE_PATH";

	// Application
	private static final String INTERFACE_LANGUAGE = "INTERFACE_LANGUAGE";
	private static final String COMMUNICATION_LANGUAGE = "COMMUNICATION_LANGUAGE";
	private static final String LAST_SUCCESS_PAYMENT_METHOD_ID = "LAST_SUCCESS_PAYMENT_METHOD_ID";
	private static final String ONCE_LOGGED_IN = "ONCE_LOGGED_IN";

	private static final String COLLECT_STATISTICS_ENABLED = "COLLECT_STATISTICS_ENABLED";
	private static final String COLLECT_STATISTICS_ASKED = "COLLECT_STATISTICS_ASKED";

	private static final String SHOW_ROTATE_DEVICE_TEXT = "SHOW_ROTATE_DEVICE_TEXT";

	private static final String REGULATOR_NAME = "REGULATOR_NAME";

	public SettingsUtils(Context context) {
		// MODE_PRIVATE limits the file to this app, and every instance opens the same file because
		// the name comes from the package.
		mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	// SharedPreferences Main Methods
	// ------------------------------------------------------------------------

	private int getInt(String key, int defValue) {
		// A key must be read with the type it was stored with; SharedPreferences throws
		// ClassCastException on a type mismatch.
		return mPreferences.getInt(key, defValue);
	}

	private void setInt(String key, int value) {
		mEditor.putInt(key, value);
		// commit blocks until the write finishes; the success flag it returns is not read here.
		mEditor.commit();
	}

	private long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	private void setLong(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	private float getFloat(String key, float defValue) {
		return mPreferences.getFloat(key, defValue);
	}

	private void setFloat(String key, float value) {
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	private String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	private void setString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	private boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	private void setBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	private void clearEditor() {
		// Editor.clear only marks all keys for removal; nothing changes until the next commit, and
		// that commit applies the clear before its puts.
		mEditor.clear();
	}

	// Selected Search Category properties
	// --------------------------------------------------------------------------------------------------

    public String getSelectedSearchCategory() {
        // Until a category is saved, this returns the name of the MyAsset filter.
        return getString(SELECTED_SEARCH_CATEGORY, FilterType.MyAsset.getFilterName());
    }

	public void setSelectedSearchCategory(String categoryName) {
		setString(SELECTED_SEARCH_CATEGORY, categoryName);
	}

	// APP version
	// --------------------------------------------------------------------------------------------------
	public String getAppVersion() {
		return getString(APP_VERSION, "");
	}

	public void setAppVersion(String appVersion) {
		setString(APP_VERSION, appVersion);
	}

    // App (first launch) checks
    // --------------------------------------------------------------------------------------------------
    public boolean isAppFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setAppFirstLaunch(false) is called.
        return getBoolean(APP_FIRST_LAUNCH, true);
    }

    public void setAppFirstLaunch(boolean isFirstLaunch) {
        setBoolean(APP_FIRST_LAUNCH, isFirstLaunch);
    }

    public void setAppIntroductionFeedFilePath(String feedFilePath) {
        setString(APP_INTRODUCTION_FEED_FILE_PATH, feedFilePath);
    }

    public String getAppIntroductionFeedFilePath() {
        return getString(APP_INTRODUCTION_FEED_FILE_PATH, "");
    }

    public void setAppIntroductionOpenPositionFilePath(String openPositionFilePath) {
        setString(APP_INTRODUCTION_OPEN_POSITION_FILE_PATH, openPositionFilePath);
    }

    public String getAppIntroductionOpenPositionFilePath(){
        return getString(APP_INTRODUCTION_OPEN_POSITION_FILE_PATH, "");
    }

	// Application
	// --------------------------------------------------------------------------------------------------

	public void setInterfaceLanguage(String locale) {
		setString(INTERFACE_LANGUAGE, locale);
	}

	public String getInterfaceLanguage() {
		// The language getters return "" when nothing has been saved, not a device locale.
		return getString(INTERFACE_LANGUAGE, "");
	}

	public void setCommunicationLanguage(String locale) {
        setString(COMMUNICATION_LANGUAGE, locale);
    }

    public String getCommunicationLanguage() {
        return getString(COMMUNICATION_LANGUAGE, "");
    }


	public boolean isOnceLoggedIn(){
		// Stays false until setOnceLoggedIn(true) is called, and stays true until it is written
		// false again.
		return getBoolean(ONCE_LOGGED_IN, false);
	}

	public void setOnceLoggedIn(boolean onceLoggedIn) {
		setBoolean(ONCE_LOGGED_IN, onceLoggedIn);
	}

	public void setLastSuccessPaymentMethodId(String paymentMethodId) {
    	setString(LAST_SUCCESS_PAYMENT_METHOD_ID, paymentMethodId);
	}

	public String getLastPaymentMethodId() {
		// Reads the key that setLastSuccessPaymentMethodId writes, and returns "" if none has been
		// saved.
		return getString(LAST_SUCCESS_PAYMENT_METHOD_ID, "");
	}

	public boolean iCollectStatisticsEnabled() {
		return getBoolean(COLLECT_STATISTICS_ENABLED, false);
	}

	public void setCollectStatisticsEnabled(boolean collectStatisticsEnabled) {
		setBoolean(COLLECT_STATISTICS_ENABLED, collectStatisticsEnabled);
	}

	public boolean isCollectStatisticsAgreedOnce() {
		// Reads COLLECT_STATISTICS_ASKED, the same key that setCollectStatisticsAgreedOnce writes.
		return getBoolean(COLLECT_STATISTICS_ASKED, false);
	}

	public void setCollectStatisticsAgreedOnce(boolean collectStatisticsAsked) {
		setBoolean(COLLECT_STATISTICS_ASKED, collectStatisticsAsked);
	}

	public boolean isRotateDeviceTextShownAlready() {
		// Reads the key that setShowRotateDeviceText writes, so it returns the last value passed
		// there, and false before any call.
		return getBoolean(SHOW_ROTATE_DEVICE_TEXT, false);
	}

	public void setShowRotateDeviceText(boolean showRotateDeviceText) {
		setBoolean(SHOW_ROTATE_DEVICE_TEXT, showRotateDeviceText);
	}

	public void saveRegulatorName(String regulatorName) {
		setString(REGULATOR_NAME, regulatorName);
	}

	public String getRegulatorName() {
		return getString(REGULATOR_NAME, "");
	}
}
