/*
 * Sends Google Analytics screen-view hits for a fixed set of app screens. One lazily created
 * instance holds a single Tracker built from the global_tracker XML resource. trackView sets the
 * tracker's screen name to the screen's display text and then sends a screen-view hit.
 * TrackedScreen maps each constant to the readable name sent as that screen name.
 */
package com.elladex.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elladex.R;

public class AnalyticsManager {
    private final Tracker mTracker;
    private static AnalyticsManager mInstance;

    private AnalyticsManager(Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    /**
     * Builds the instance on the first call using that call's Context; later calls return the same
     * instance and ignore their Context argument.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager(context);
        }
        return mInstance;
    }

    private synchronized Tracker getTracker() {
        return mTracker;
    }

    public void trackView(TrackedScreen view) {
        // The screen name has to be set before send, because the tracker attaches its current
        // screen name to the hit, and it stays set on the tracker for later hits.
        getTracker().setScreenName(view.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public enum TrackedScreen {
        Login("Login"),
        Register("Register"),

        DepositNew("Deposit New"),
        DepositExisting("Deposit Existing"),
        DepositSuccess("Deposit Success"),
        DepositError("Deposit Error"),

        ClosePosition("Close Position"),
        ClosePositionSuccess("Close Position Success"),
        ClosePositionError("Close Position Error"),

        CloseAllPositions("Close All Positions"),
        CloseAllPositionsResult("Close All Positions Result"),

        DeleteOrderSuccessDialog("Delete Order Success"),

        ForgotPassword("Forgot Password"),
        ChangePassword("Change Password"),

        WelcomeBack("Welcome Back"),

        WithdrawalRequest("Withdrawal Request"),
        WithdrawalSuccess("Withdrawal Success"),
        WithdrawalError("Withdrawal Error"),

        EDA("EDA"),
        TradeOut("Trade Out"),
        Feed("Feed"),

        WelcomePractice("Welcome Practice"),
        WarningPractice("Warning Practice");

        private final String name;

        TrackedScreen(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
