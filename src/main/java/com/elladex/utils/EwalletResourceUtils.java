/*
 * Maps a fixed set of title keys to localized label strings from app resources, and returns an
 * empty string for any key it does not recognise.
 */
package com.elladex.utils;

import android.content.Context;

import com.elladex.R;

public class EwalletResourceUtils {
    private static final String FIRST_NAME_TITLE = "FIRST_NAME_TITLE";
    private static final String LAST_NAME_TITLE = "LAST_NAME_TITLE";
    private static final String COUNTRY_TITLE = "COUNTRY_TITLE";
    private static final String CITY_TITLE = "CITY_TITLE";
    private static final String PHONE_NUMBER_TITLE = "PHONE_NUMBER_TITLE";
    private static final String AMOUNT_TITLE = "AMOUNT_TITLE";
    private static final String EMAIL_TITLE = "EMAIL_TITLE";
    private static final String LANGUAGE_TITLE = "LANGUAGE_TITLE";

    /**
     * Callers pass the key text itself because the constants are private; for example "CITY_TITLE"
     * resolves to the city hint string rather than a separate city label.
     */
    public static String getEwalletText(Context context, String ewalleteTitle) {
        String ewalletString = "";

        // A switch on a null String throws NullPointerException, so the key must be non-null.
        switch (ewalleteTitle) {

            case FIRST_NAME_TITLE:
                ewalletString = context.getString(R.string.mo_first_name);
                break;

            case LAST_NAME_TITLE:
                ewalletString = context.getString(R.string.mo_last_name);
                break;

            case COUNTRY_TITLE:
                ewalletString = context.getString(R.string.mo_country);
                break;

            case CITY_TITLE:
                ewalletString = context.getString(R.string.mo_city_hint);
                break;

            case PHONE_NUMBER_TITLE:
                ewalletString = context.getString(R.string.mo_phone_number);
                break;

            case EMAIL_TITLE:
                ewalletString = context.getString(R.string.mo_email);
                break;

            case AMOUNT_TITLE:
                ewalletString = context.getString(R.string.mo_amount);
                break;

            case LANGUAGE_TITLE:
                ewalletString = context.getString(R.string.mo_language);
                break;
            // Unknown keys, including a different case such as "city_title", leave the initial
            // empty string in place.
            default:
                break;
        }

        return ewalletString;
    }

}
