/*
 * Parses a link Uri into a view, an action and a map of selected query parameters, all inside the
 * constructor. The view query parameter drives everything: its text before the first dot becomes
 * the view and the next part the action, and each known view and action copies its own named keys
 * from the Uri into the map. The getters only read these results.
 */
package com.elladex.models;

import android.net.Uri;

import java.util.HashMap;

public class DeepLink {
    private String mView;
    private String mAction;
    private HashMap<String, String> mParameters;

    private Uri mUri;

    public DeepLink(Uri uri) {
        mUri = uri;
        initParameters();
    }

    // region initializing

    private void initParameters() {
        //special parameters processing
        String viewQueryParameter = mUri.getQueryParameter("view");
        // Without a view parameter nothing is parsed, so mView, mAction and mParameters all stay
        // null.
        if(viewQueryParameter == null) {
            return;
        }
        // Splits on a literal dot: "trading.openfeed" gives view "trading" and action "openfeed",
        // while "trading" alone gives action "noAction"; any parts after the second are ignored.
        String[] partsOfViewParameter = viewQueryParameter.split("\\.");
        mView = partsOfViewParameter[0];
        mAction = partsOfViewParameter.length > 1 ? partsOfViewParameter[1] : "noAction";
        mParameters = new HashMap<>();

        // Both switches run, so the keys for the view and for the action combine; for
        // "assetPage.priceAlert", symbol is added twice and the second put stores the same value
        // again.
        switch (mView) {
            case "eventPage":
                addParameter("eventKey");
                break;
            case "assetPage":
                addParameter("symbol");
                break;
            case "trading":
                addParameter("filter");
                break;
        }

        //common parametrs processing
        switch (mAction) {
            case "resetpassword":
                addParameter("token");
                addParameter("email");
                break;
            case "apprStopLoss":
                addParameter("displayID");
                break;
            case "priceAlert":
                addParameter("symbol");
                break;
            case "openfeed":
                addParameter("eventID");
                addParameter("group");
                addParameter("symbol");
                addParameter("crowdType");
                break;
            case "autodebit":
                addParameter("days");
                addParameter("equity");
                addParameter("currency");
                break;
            case "cashier":
                addParameter("depamount");
                break;
            case "depositConfirmation":
            case "withdrawFinished":
                addParameter("amount");
                addParameter("currency");
                break;
        }
    }

    // endregion

    // region getters

    public String getView() {
        return mView;
    }

    public String getAction() {
        return mAction;
    }

    public String getParameter(String name) {
        return mParameters.get(name);
    }

    public HashMap<String, String> getParameters() {
        return mParameters;
    }

    // endregion

    // region helper methods

    private void addParameter(String key) {
        // Keys absent from the Uri are skipped, so getParameter returns null for them. Values are
        // trimmed, and "filter" is also lowercased, so " Crypto " becomes "crypto".
        if (mUri.getQueryParameterNames().contains(key) == false) {
            return;
        }
        String value;
        if (key.equals("filter")) {
            value = mUri.getQueryParameter(key).trim().toLowerCase();
        } else {
            value = mUri.getQueryParameter(key).trim();
        }
        mParameters.put(key, value);
    }

    // endregion

}
