/*
 * Lists the message kinds a connector can report: kinds prefixed Client, a gateway error kind, a
 * heartbeat kind, and a long run of Response kinds named after server operations. Only the
 * constants are declared, so kinds are told apart by identity, name() and ordinal() alone.
 */
package com.elladex.api;

/**
 * Ordinals follow declaration order, so inserting or reordering a constant shifts the ordinal() of
 * every later one; append new constants at the end if any stored or transmitted form relies on
 * ordinals.
 */
public enum ConnectorMessageTypeEnum {
	ClientInternalError,		
    ClientSocketError,
	ClientConnected, 
	ClientReconnecting,
	ClientDisconnected,
	ClientConnectionFailed,

	GatewayErrorResponse,
	HeartbeatResponse, 
	
	AccountStatusResponse,
    AccountStatusUpdateResponse,
    AccountSubscribeResponse,
    AccountUnsubscribeResponse,
	PositionsHistoryResponse,
    EquityRecoveryAmountsResponse,

    ExtendBonusResponse,
    SkipBonusResponse,
    ClaimBonusResponse,

	ChangePasswordResponse,
    ForgotPasswordResponse,
    ResetPasswordResponse,
	LoginResponse,
    LogoutResponse,
	AssetsResponse,
	AssetsCategoriesResponse,
	PopularAssetsResponse,
	SetAssetAsFavoriteResponse,
	PaymentAccountsResponse,
	PaymentMethodsResponse,
	DepositResponse,
    UserConfigurationResponse,
    WithdrawResponse,
    LastTransactionResponse,
    CancelPendingWithdrawalsResponse,
    TransactionSubscribeResponse,
    TransactionUnsubscribeResponse,
    TransactionUpdateResponse,
    GetUserDocumentsResponse,
    KycFileUploadResponse,
    KYCQuestionnaireFormResponse,
	KYCUserQuestionnaireResponse,
	SiteLanguagesResponse,
	ResourcesResponse, 
	CommonDataResponse,	

    QuoteSubscribeResponse,
    QuoteUnsubscribeResponse,
    QuoteUpdateResponse,

    PromoCodeValidationResponse,
    HistoricalDataResponse,


    //Economic
    EventsSubscribeResponse,
    MarketInfoEventsUpdateResponse,
    MarketInfoEventsSubscriptionUpdateResponse,
    MarketInfoEventsUnsubscribeResponse,
    MarketInfoEventResponse,


    // Sign Up
    MarketingClientEventResponse,
    IsEmailRegisteredResponse,
    RegisterUserResponse,
    ValidatePhoneResponse,
    ConfirmPhoneValidationResponse,
    RegistrationLeadInfoResponse,
	/**
	 * Written in lower camel case without the Response suffix; valueOf and name() match only this
	 * exact spelling, convertToReal.
	 */
	convertToReal,
	ClientInfoResponse,

	//Positions subscription
	PositionsSubscribeResponse,
	PositionsUnsubscribeResponse,
	PositionsUpdateResponse,
	OpenPositionResponse,
    ModifyPositionResponse,
	ClosePositionResponse,
	CloseAllPositionsResponse,
	/**
	 * Constants sharing a line, as here, are still separate entries declared in left-to-right
	 * order.
	 */
	GetKYCLookupsResponse,	PushSettingsResponse,
	SetPushSettingsResponse,
	CreatePriceAlertResponse,
	ModifyPriceAlertResponse,
	ClosePriceAlertResponse,
	InitialAppDataResponse,
	FinancialInfoLookupsResponse,
    PreferenceResponse,
    SetPreferenceResponse,	SystemMessagesSubscribeResponse,
	SystemMessagesUnsubscribeResponse,
	SystemMessageGetResponse,
	SystemMessageUpdateResponse,
	SystemMessageReadResponse,	AppVersionStatusResponse,
	AppSettingsResponse,
	PushButtonsSetsResponse,	 
    AssetTradingCentralInfoResponse,
	AssetTradingCentralUrlResponse,
	GetLeaderboardResponse,
	GetUserRankResponse,    UpdatePersonalInfoResponse,
	GetPersonalInfoResponse,	UpdateRateUsResponse,
	AcceptMaxLeverageResponse,
	ApproveRiskStatementResponse,
	/**
	 * The trailing comma before the closing brace is legal Java, so a new constant can go straight
	 * after it.
	 */
	GetDocSignUrlResponse,
}
