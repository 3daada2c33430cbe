/*
 * Sends analytics to Mixpanel through the ITrackingFacade contract. initTracker must run first,
 * since it stores the context and creates the Mixpanel instance that every other method uses. Only
 * sign-up, sign-in and trackEventWithParameters do anything; the screen, plain event and session
 * calls are empty. Each parameterized event first registers a fresh set of super properties from
 * the app's data manager, then maps the event number to one of the fixed event names and tracks it
 * with the caller's parameters.
 */
package com.elladex.tracking;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elladex.R;
import com.elladex.managers.DataManager;
import com.elladex.models.UserInfo;
import com.elladex.utils.MiscUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracking implements ITrackingFacade {

    // CASHIER
    private static final String CashierOpen = "Cashier Open";
    /**
     * These strings are the event names sent to Mixpanel; trackEventWithParameters picks one per
     * event number.
     */
    private static final String DepositSuccessEvent = "Successful Deposit";
    private static final String CashierAbandonmentEvent = "Cashier Abandonment";
    private static final String CashierBounceEvent = "Cashier Bounce";
    private static final String DepositInvalidEvent = "Invalid Deposit Attempt";
    private static final String DepositFailedEvent = "Failed Deposit";
    private static final String CashierDepositButtonClickEvent = "Cashier Deposit button click";
    private static final String CashierXButtonClickEvent = "Cashier X button click";
    private static final String CashierDeviceBackButtonClickEvent = "Cashier DeviceBack button click";

    // RAF
    private static final String ReferAFriendOpen = "RAF Open";
    private static final String ReferAFriendShareButtonClick = "RAF Share button click";
    private static final String ReferAFriendDismissed = "RAF Dismissed";
    private static final String ReferAFriendClosed = "RAF Closed";

    /**
     * Null until initTracker runs, and every other method dereferences it.
     */
    private MixpanelAPI mMixpanel;
    private Context mContext;

    @Override
    public void initTracker(Context c) {
        mContext = c;
        mMixpanel = MixpanelAPI.getInstance(c, c.getString(R.string.mixpanel_token));
    }

    @Override
    public void signUp(String userID) {
        // alias links userID to the current distinct id (null stands for the current one), then
        // identify ties both the event stream and the people profile to that distinct id.
        mMixpanel.alias(userID, null);
        mMixpanel.identify(mMixpanel.getDistinctId());
        mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
    }

    @Override
    public void signIn(UserInfo userInfo) {
        // Unlike signUp, no alias is created: the existing distinct id is reused, and the first
        // name, last name and user name (sent as $email) are set on the people profile.
        mMixpanel.identify(mMixpanel.getDistinctId());
        mMixpanel.getPeople().identify(mMixpanel.getDistinctId());
        mMixpanel.getPeople().set("$first_name", userInfo.getFirstName());
        mMixpanel.getPeople().set("$last_name", userInfo.getLastName());
        mMixpanel.getPeople().set("$email", userInfo.getUserName());
    }

    @Override
    public void trackOpenScreen(int screenNumber) {
    }

    @Override
    public void trackEvent(int eventNumber) {
    }

    @Override
    public void trackEventWithParameters(int eventNumber, Map<String, String> additionalParameters) {

        // Registered before tracking so that this event already carries the current account values
        // as super properties.
        updateTrackerUserProperties();
        JSONObject props = getJsonFromMap(additionalParameters);

        // Event numbers without a case here, such as 101, 102 or 103, send nothing, although the
        // super properties were still updated.
        switch (eventNumber) {
            case TrackingNumbers.CASHIER_OPEN:
                mMixpanel.track(CashierOpen, props);
                break;
            case TrackingNumbers.DEPOSIT_SUCCESS_EVENT:
                mMixpanel.track(DepositSuccessEvent, props);
                break;
            case TrackingNumbers.DEPOSIT_FAILED_EVENT:
                mMixpanel.track(DepositFailedEvent, props);
                break;
            case TrackingNumbers.CASHIER_ABANDONMENT_EVENT:
                mMixpanel.track(CashierAbandonmentEvent, props);
                break;
            case TrackingNumbers.CASHIER_BOUNCE_EVENT:
                mMixpanel.track(CashierBounceEvent, props);
                break;
            case TrackingNumbers.CASHIER_DEPOSIT_BUTTON_CLICK_EVENT:
                mMixpanel.track(CashierDepositButtonClickEvent, props);
                break;
            case TrackingNumbers.INVALID_DEPOSIT_ATTEMPT_EVENT:
                mMixpanel.track(DepositInvalidEvent, props);
                break;
            case TrackingNumbers.CASHIER_X_BUTTON_CLICK_EVENT:
                mMixpanel.track(CashierXButtonClickEvent, props);
                break;
            case TrackingNumbers.CASHIER_DEVICE_BACK_BUTTON_CLICK_EVENT:
                mMixpanel.track(CashierDeviceBackButtonClickEvent, props);
                break;
            case TrackingNumbers.REFER_A_FRIEND_OPEN:
                mMixpanel.track(ReferAFriendOpen, props);
                break;
            case TrackingNumbers.REFER_A_FRIEND_SHARE_BUTTON_CLICK:
                mMixpanel.track(ReferAFriendShareButtonClick, props);
                break;
            case TrackingNumbers.REFER_A_FRIEND_DISMISSED:
                mMixpanel.track(ReferAFriendDismissed, props);
                break;
            case TrackingNumbers.REFER_A_FRIEND_CLOSED:
                mMixpanel.track(ReferAFriendClosed, props);
                break;
        }
    }

    @Override
    public void startTrackingSession() {
    }

    @Override
    public void endTrackingSession() {
    }

    private JSONObject getJsonFromMap(Map<String, String> map) {
        JSONObject jsonData = new JSONObject();
        try {
            // map must be non-null; a JSONException stops the copying but keeps the entries put so
            // far.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignore) {
        }
        return jsonData;
    }

    private void updateTrackerUserProperties() {
        JSONObject props = new JSONObject();
        try {
            // A JSONException abandons the remaining keys, but the ones already put are still
            // registered below.
            props.put("Platform Type", "Android");
            DataManager dataManager = MiscUtils.getApp(mContext).getDataManager();
            // Requires the data manager to already hold a user and an account status; both are
            // read afresh on every event.
            props.put("User GUID", dataManager.getUser().getGUID());
            props.put("Session ID", "");
            props.put("Balance", dataManager.getAccountStatus().getBalance());
            props.put("P&L", dataManager.getAccountStatus().getOpenPNL());
            props.put("Interface Language", dataManager.getUser().getLocale());
            props.put("URL", mContext.getString(R.string.api_domain));
            props.put("ABC", MiscUtils.getApp(mContext).getStateManager().getActiveAccountCurrency(mContext));
        } catch (JSONException ignored) {
        }

        // registerSuperProperties merges these into the stored set, so each later track call
        // carries them until they are overwritten.
        mMixpanel.registerSuperProperties(props);
    }
}
