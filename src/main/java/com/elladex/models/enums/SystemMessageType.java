/*
 * Fifteen constants with no SerializedName, so Gson and Enum.valueOf use the exact, mixed-case
 * constant names, such as Tradeout and BONUS_WELCOME. Undefined comes last.
 */
package com.elladex.models.enums;

/**
 * Describes all available values for system message type.
 */
public enum SystemMessageType
{
    PhoneVerificationBonus,
    PhoneVerificationBonusReceived,
    WelcomePractice,
    Tradeout,
    WelcomePracticeWithRealAccount,
    ReferAFriend,
    ReferralFriend,
    MaxLeverageWaiverEligibility,
    HolidayEvent,
    MAX_LEVERAGE_WAIVED,
    REFER_A_FRIEND_MODAL,
    BONUS_WELCOME,
    BonusReleased,
    TRADING_CENTRAL_REQUIREMENT,
    Undefined
}
