/*
 * Six plain constants with no fields or methods; ordinals run from Login 0 to GetExtraData 5.
 */
package com.elladex.models.enums;

public enum AppLoadingSteps
{
    Login,
    AccountStatus,
    AppSettings,
    GetAssets,
    GetFeed,
    GetExtraData
}
