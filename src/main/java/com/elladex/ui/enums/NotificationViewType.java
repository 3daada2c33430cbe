/*
 * Lists seventeen notification kinds as plain constants; declaration order fixes each ordinal, so
 * reordering them changes ordinal() and compareTo results.
 */
package com.elladex.ui.enums;

public enum NotificationViewType {
    MarginValidation,
    PriceAlertPushNotification,
    PriceAlertInnerNotification,
    TradingError,
    PhoneVerificationReceived,
    MaxLeverageWaived,
    ReferAFriendBonusWelcome,
    ReferAFriendBonusReleased,
    OpenPosition,
    EditPosition,
    ClosePosition,
    OpenOrder,
    EditOrder,
    DeleteOrder,
    OrderExecuted,
    NoConnectivity,
    ConnectivityBack

}
