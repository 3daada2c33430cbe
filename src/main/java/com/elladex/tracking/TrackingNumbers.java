/*
 * Integer codes for screens, dialogs and analytics events, grouped under two source-retained
 * IntDef annotations that let lint check which ints are passed where ITrackingFacade expects a
 * screen or an event number. Screen and dialog codes span 0 to 58 and event codes 100 to 115, so
 * the two sets never overlap. The annotations have no runtime effect: any int still compiles and
 * reaches the tracker.
 */
package com.elladex.tracking;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackingNumbers {

    /**
     * With SOURCE retention the annotation is dropped after compilation and only lint reads it; a
     * value must appear in this list, not merely be declared below, to pass the check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({  UNDEFINED_SCREEN,
            MAIN_TRADING_SCREEN,
            MENU_SCREEN,
            EVENT_PAGE_SCREEN,
            FEED_SCREEN,
            OPEN_POSITIONS_SCREEN,
            LIMIT_ORDERS_SCREEN,
            EDIT_POSITION_SCREEN,
            EDIT_ORDER_SCREEN,
            HISTORY_SCREEN,
            LANDSCAPE_CHART_SCREEN,
            TRADE_CHART_TAB_SCREEN,
            TRADE_SPEC_TAB_SCREEN,
            TRADE_OPEN_POSITIONS_TAB_SCREEN,
            TRADE_LIMIT_ORDERS_TAB_SCREEN,
            ORDER_CHART_TAB_SCREEN,
            ORDER_SPEC_TAB_SCREEN,
            ORDER_OPEN_POSITIONS_TAB_SCREEN,
            ORDER_LIMIT_ORDERS_TAB_SCREEN,
            APP_INTRO_WELCOME_SCREEN,
            APP_INTRO_CASHBACK_SCREEN,
            APP_INTRO_FEED_SCREEN,
            APP_INTRO_ONE_CLICK_SCREEN,
            APP_INTRO_LAST_SCREEN,
            CASHBACK_EXPLANATION_SCREEN,
            CASHBACK_EXPIRED_EXTENDED_SCREEN,
            CASHBACK_EXPIRED_NOT_EXTENDED_SCREEN,
            CASHBACK_CLAIM_SCREEN,
            CASHBACK_TUTORIAL_SCREEN,
            ALL_ASSETS_FILTER_SCREEN,
            MY_ASSETS_FILTER_SCREEN,
            CURRENCIES_FILTER_SCREEN,
            COMMODITIES_FILTER_SCREEN,
            INDICIES_FILTER_SCREEN,
            STOCK_FILTER_SCREEN,
            ETF_FILTER_SCREEN,
            PHONE_VERIFICATION_DIALOG,
            FIRST_DEPOSIT_DIALOG,
            NOT_FIRST_DEPOSIT_DIALOG,
            DEPOSIT_CONFIRMATION_DIALOG,
            DEPOSIT_ERROR_DIALOG,
            WITHDRAW_DIALOG,
            LOGIN_DIALOG,
            REGISTRATION_DIALOG,
            FORGOT_PASSWORD_DIALOG,
            CHANGE_PASSWORD_DIALOG,
            LOST_CONNECTION_DIALOG,
            LOST_CONNECTION_WELCOME_BACK_DIALOG,
            EDA_DIALOG,
            WELCOME_PRACTICE_DIALOG,
            TRADE_OUT_DIALOG,
            WARNING_PRACTICE_DIALOG,
            KYC_DOCUMENTS_SCREEN,
            KYC_CONFIRMATION_CREEN,
            KYC_OPEN_CAMERA_SCREEN,
            RATE_US_SCREEN,
            WAIVER_MODAL_SCREEN,
            SPANISH_REGULATION_SCREEN,
    })
    public @interface ScreenNumbers {}

    /**
     * The values themselves are the codes, not positions in the list, so reordering declarations
     * changes nothing, but changing a number changes what callers pass to the tracker.
     */
    public static final int UNDEFINED_SCREEN = 0;
    public static final int MAIN_TRADING_SCREEN = 1;
    public static final int MENU_SCREEN = 2;
    public static final int EVENT_PAGE_SCREEN = 3;
    public static final int FEED_SCREEN = 4;
    public static final int OPEN_POSITIONS_SCREEN = 5;
    public static final int LIMIT_ORDERS_SCREEN = 6;
    public static final int EDIT_POSITION_SCREEN = 7;
    public static final int EDIT_ORDER_SCREEN = 8;
    /**
     * HISTORY_SCREEN is 10 and LANDSCAPE_CHART_SCREEN is 9, declared out of numeric order; only
     * the numbers count.
     */
    public static final int HISTORY_SCREEN = 10;
    public static final int LANDSCAPE_CHART_SCREEN = 9;
    public static final int TRADE_CHART_TAB_SCREEN = 11;
    public static final int TRADE_SPEC_TAB_SCREEN = 12;
    public static final int TRADE_OPEN_POSITIONS_TAB_SCREEN = 13;
    public static final int TRADE_LIMIT_ORDERS_TAB_SCREEN = 14;
    public static final int ORDER_CHART_TAB_SCREEN = 15;
    public static final int ORDER_SPEC_TAB_SCREEN = 16;
    public static final int ORDER_OPEN_POSITIONS_TAB_SCREEN = 17;
    public static final int ORDER_LIMIT_ORDERS_TAB_SCREEN = 18;
    public static final int APP_INTRO_WELCOME_SCREEN = 19;
    public static final int APP_INTRO_CASHBACK_SCREEN = 20;
    public static final int APP_INTRO_FEED_SCREEN = 21;
    public static final int APP_INTRO_ONE_CLICK_SCREEN = 22;
    public static final int APP_INTRO_LAST_SCREEN = 23;
    public static final int CASHBACK_EXPLANATION_SCREEN = 24;
    public static final int CASHBACK_EXPIRED_EXTENDED_SCREEN = 25;
    public static final int CASHBACK_EXPIRED_NOT_EXTENDED_SCREEN = 26;
    public static final int CASHBACK_CLAIM_SCREEN = 27;
    public static final int CASHBACK_TUTORIAL_SCREEN = 28;
    public static final int ALL_ASSETS_FILTER_SCREEN = 29;
    public static final int MY_ASSETS_FILTER_SCREEN = 30;
    public static final int CURRENCIES_FILTER_SCREEN = 31;
    public static final int COMMODITIES_FILTER_SCREEN = 32;
    public static final int INDICIES_FILTER_SCREEN = 33;
    public static final int STOCK_FILTER_SCREEN = 34;
    public static final int ETF_FILTER_SCREEN = 35;

    //Dialogs
    public static final int PHONE_VERIFICATION_DIALOG = 36;
    /**
     * Dialog codes continue the screen sequence from 36 to 52 and share the ScreenNumbers
     * annotation.
     */
    public static final int FIRST_DEPOSIT_DIALOG = 37;
    public static final int NOT_FIRST_DEPOSIT_DIALOG = 38;
    public static final int DEPOSIT_CONFIRMATION_DIALOG = 39;
    public static final int DEPOSIT_ERROR_DIALOG = 40;
    public static final int WITHDRAW_DIALOG = 41;
    public static final int LOGIN_DIALOG = 42;
    public static final int REGISTRATION_DIALOG = 43;
    public static final int CANCEL_WITHDRAW_DIALOG = 44;
    public static final int FORGOT_PASSWORD_DIALOG = 45;
    public static final int CHANGE_PASSWORD_DIALOG = 46;
    public static final int LOST_CONNECTION_DIALOG = 47;
    public static final int LOST_CONNECTION_WELCOME_BACK_DIALOG = 48;
    public static final int EDA_DIALOG = 49;
    /**
     * TRADE_OUT_DIALOG is 50 and WELCOME_PRACTICE_DIALOG is 51, the reverse of their order in the
     * annotation list, which has no effect.
     */
    public static final int TRADE_OUT_DIALOG = 50;
    public static final int WELCOME_PRACTICE_DIALOG = 51;
    public static final int WARNING_PRACTICE_DIALOG = 52;



    /**
     * The KYC, rating, waiver and regulation screens resume at 53, after the dialog block.
     */
    public static final int KYC_DOCUMENTS_SCREEN = 53;
    public static final int KYC_CONFIRMATION_CREEN = 54;
    public static final int KYC_OPEN_CAMERA_SCREEN = 55;

    /**
     * RATE_US_SCREEN through SPANISH_REGULATION_SCREEN, 56 to 58, are the highest screen codes, so
     * the next free screen code is 59.
     */
    public static final int RATE_US_SCREEN = 56;
    public static final int WAIVER_MODAL_SCREEN = 57;
    public static final int SPANISH_REGULATION_SCREEN = 58;




    /**
     * Event codes start at 100, above every screen code; lint flags any value outside this list
     * that is passed where EventNumbers is required.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({  DEPOSIT_SUCCESS_EVENT,
            OPEN_POSITION_SUCCESS_EVENT,
            CASHBACK_TARGET_CLAIM_EVENT,
            CASHBACK_TARGET_POPUP_APPEAR_EVENT,
    CASHIER_OPEN,
    DEPOSIT_FAILED_EVENT,
    CASHIER_ABANDONMENT_EVENT,
    CASHIER_BOUNCE_EVENT,
    CASHIER_DEPOSIT_BUTTON_CLICK_EVENT,
    INVALID_DEPOSIT_ATTEMPT_EVENT,
    CASHIER_X_BUTTON_CLICK_EVENT,
    CASHIER_DEVICE_BACK_BUTTON_CLICK_EVENT,
    REFER_A_FRIEND_OPEN,
    REFER_A_FRIEND_SHARE_BUTTON_CLICK,
    REFER_A_FRIEND_DISMISSED,
    REFER_A_FRIEND_CLOSED})
    public @interface EventNumbers {}

    public static final int DEPOSIT_SUCCESS_EVENT = 100;
    /**
     * Listed in EventNumbers but without a case in MixpanelTracking, so tracking it there sends
     * nothing.
     */
    public static final int OPEN_POSITION_SUCCESS_EVENT = 101;
    /**
     * POPUP_APPEAR is 102 and CLAIM is 103, listed in the opposite order in the annotation, which
     * has no effect; neither has a case in MixpanelTracking.
     */
    public static final int CASHBACK_TARGET_POPUP_APPEAR_EVENT = 102;
    public static final int CASHBACK_TARGET_CLAIM_EVENT = 103;
    /**
     * CASHIER_OPEN through REFER_A_FRIEND_CLOSED, 104 to 115, each have a matching case and event
     * name in MixpanelTracking, as does DEPOSIT_SUCCESS_EVENT at 100.
     */
    public static final int CASHIER_OPEN = 104;
    public static final int DEPOSIT_FAILED_EVENT = 105;
    public static final int CASHIER_ABANDONMENT_EVENT = 106;
    public static final int CASHIER_BOUNCE_EVENT = 107;
    public static final int CASHIER_DEPOSIT_BUTTON_CLICK_EVENT = 108;
    public static final int INVALID_DEPOSIT_ATTEMPT_EVENT = 109;
    public static final int CASHIER_X_BUTTON_CLICK_EVENT = 110;
    public static final int CASHIER_DEVICE_BACK_BUTTON_CLICK_EVENT = 111;
    public static final int REFER_A_FRIEND_OPEN = 112;
    public static final int REFER_A_FRIEND_SHARE_BUTTON_CLICK = 113;
    public static final int REFER_A_FRIEND_DISMISSED = 114;
    public static final int REFER_A_FRIEND_CLOSED = 115;
}
