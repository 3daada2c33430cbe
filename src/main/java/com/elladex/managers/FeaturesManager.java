/*
 * Reads feature switches from Android boolean and integer resources, so each flag follows the
 * app's resource configuration. A lazily created, stateless instance exposes one getter per flag.
 * Each getter passes its Context and resource id to getBoolean or getInt, which look the value up
 * on every call instead of caching it. Callers therefore get the value for the configuration of
 * whatever Context they pass.
 */
package com.elladex.managers;

import android.content.Context;

import com.elladex.R;

public class FeaturesManager {
    private static FeaturesManager mInstance;

    private FeaturesManager() {
    }

    /**
     * The instance holds no state; the Context is supplied on each call instead of being stored
     * here.
     */
    public static FeaturesManager getInstance() {
        if (mInstance == null) {
            mInstance = new FeaturesManager();
        }
        return mInstance;
    }

    public boolean getFeed(Context context) {
        return getBoolean(context, R.bool.features_feed);
    }

    /**
     * Integer flag that AppLoadingScheduler.getFeed narrows to short and uses as the feed
     * connector type when subscribing for events.
     */
    public int getFeedEventsType(Context context) {
        return getInt(context, R.integer.features_feed_events_type);
    }

    public boolean getSignupUsingPhone(Context context) {
        return getBoolean(context, R.bool.features_signup_using_phone);
    }

    public boolean getAuthRegulated(Context context) {
        return getBoolean(context, R.bool.features_auth_regulations);
    }

    public boolean getLoginEmailValidation(Context context) {
        return getBoolean(context, R.bool.features_login_email_validation);
    }

    public boolean getCashbackEnabled(Context context) {
        return getBoolean(context, R.bool.features_cashback);
    }

    public boolean getCashbackTeaser(Context context) {
        return getBoolean(context, R.bool.features_cashback_teaser);
    }

    public boolean getPromoCode(Context context) {
        return getBoolean(context, R.bool.features_promo);
    }

    public boolean getRemoteConfig(Context context) {
        return getBoolean(context, R.bool.features_remote_config);
    }
    public boolean getChartEnable(Context context) {
        return getBoolean(context, R.bool.feature_chart);
    }

    public boolean getKYCEnable(Context context) {
        return getBoolean(context, R.bool.feature_kyc);
    }

    public boolean getATEnable(Context context) {
        return getBoolean(context, R.bool.feature_at);
    }

    public boolean getIntroduction(Context context) {
        return getBoolean(context, R.bool.feature_introduction);
    }

    private boolean getBoolean(Context context, int resource) {
        // Resources.getBoolean throws Resources.NotFoundException if the id has no boolean value
        // for the Context's configuration.
        return context.getResources().getBoolean(resource);
    }

    private int getInt(Context context, int resource) {
        // Resources.getInteger likewise throws Resources.NotFoundException when the id has no
        // integer value.
        return context.getResources().getInteger(resource);
    }
}
