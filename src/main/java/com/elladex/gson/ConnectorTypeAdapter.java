/*
 * Converts connector traffic between Java objects and JSON for Gson. Outgoing requests become a
 * flat object with qualifier, requestId and context. Incoming JSON is read back into a
 * ConnectorResponse. On reading, the "qualifier" string is matched against
 * ConnectorMessageTypeEnum, and that value picks the class used for the "data" member, while the
 * "error" member is always read as ConnectorError. Several qualifiers share one data class, for
 * example each subscribe reply and its matching update. The adapter has no fields, so calls do not
 * depend on each other or on call order.
 */
package com.elladex.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elladex.api.ConnectorError;
import com.elladex.api.ConnectorMessageTypeEnum;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.responses.ATQuestionnaireFormResponseData;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.AppSettingsResponseData;
import com.elladex.api.responses.ApproveRiskStatementResponseData;
import com.elladex.api.responses.AssetTradingCentralInfoResponseData;
import com.elladex.api.responses.AssetTradingCentralUrlResponseData;
import com.elladex.api.responses.CancelWithdrawalResponseData;
import com.elladex.api.responses.CashierUserConfigurationResponseData;
import com.elladex.api.responses.CheckAppVersionResponseData;
import com.elladex.api.responses.ClaimBonusResponseData;
import com.elladex.api.responses.ClientInfoResponseData;
import com.elladex.api.responses.ConfirmPhoneValidationResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.api.responses.EmailRegistrationInfoResponseData;
import com.elladex.api.responses.EquityRecoveryAmountsResponseData;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.api.responses.FeedEventsUpdateResponseData;
import com.elladex.api.responses.FinancialInfoLookupsResponseData;
import com.elladex.api.responses.ForgotPasswordResponseData;
import com.elladex.api.responses.GetCommonDataResponseData;
import com.elladex.api.responses.GetDocSignUrlResponseData;
import com.elladex.api.responses.GetHistoricalDataResponseData;
import com.elladex.api.responses.GetResourceResponseData;
import com.elladex.api.responses.IResponseData;
import com.elladex.api.responses.InitialAppResponseData;
import com.elladex.api.responses.KYCLookupsResponseData;
import com.elladex.api.responses.KYCUploadDocumentResponseData;
import com.elladex.api.responses.LastTransactionResponseData;
import com.elladex.api.responses.LeaderboardResponseData;
import com.elladex.api.responses.LoginResponseData;
import com.elladex.api.responses.MarketInfoEventResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.api.responses.PaymentAccountsResponseData;
import com.elladex.api.responses.PaymentMethodsResponseData;
import com.elladex.api.responses.PersonalInfoResponseData;
import com.elladex.api.responses.PopularAssetsResponseData;
import com.elladex.api.responses.PositionsHistoryResponseData;
import com.elladex.api.responses.PositionsUpdateResponseData;
import com.elladex.api.responses.PreferenceResponseData;
import com.elladex.api.responses.PriceAlertResponseData;
import com.elladex.api.responses.PushButtonsSetsResponseData;
import com.elladex.api.responses.PushSettingsResponseData;
import com.elladex.api.responses.QuoteUpdateResponseData;
import com.elladex.api.responses.RegisterResponseData;
import com.elladex.api.responses.RegistrationLeadInfoResponseData;
import com.elladex.api.responses.SetPreferenceResponseData;
import com.elladex.api.responses.SiteLanguagesResponseData;
import com.elladex.api.responses.SystemMessagesResponseData;
import com.elladex.api.responses.TransactionUpdateResponseData;
import com.elladex.api.responses.UpdateFinancialInfoResponseData;
import com.elladex.api.responses.UserDocumentsResponseData;
import com.elladex.api.responses.WithdrawResponseData;
import com.elladex.api.responses.internal.HeartbeatResponseData;

import java.lang.reflect.Type;

/**
 * One class serves both directions: it serializes only ConnectorRequest and deserializes only
 * ConnectorResponse, so the request and response shapes are defined separately.
 */
public class ConnectorTypeAdapter implements JsonSerializer<ConnectorRequest>,
		JsonDeserializer<ConnectorResponse> {

	/**
	 * Builds the wire form of a request by hand instead of letting Gson reflect over
	 * ConnectorRequest, so only these three members are written.
	 */
	@Override
	public JsonElement serialize(ConnectorRequest request, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject res = new JsonObject();

		res.addProperty("qualifier", request.getQualifier());
		res.addProperty("requestId", request.getRequestId());
		// The context object is handed back to the Gson context, so its nested fields follow
		// Gson's normal rules and any adapters registered on the same Gson instance.
		res.add("context", context.serialize(request.getContext()));
		return res;
	}

	/**
	 * Reads the qualifier first, because every later step depends on it. It then reads the
	 * optional requestId, picks a data class from the qualifier, and finally attaches data and
	 * error to one response object.
	 */
	@Override
	public ConnectorResponse deserialize(JsonElement json, Type typeOfSrc,
			JsonDeserializationContext context) throws JsonParseException {
		ConnectorResponse response = new ConnectorResponse();

		// The input must be a JSON object with a "qualifier" member. If "qualifier" is missing,
		// get returns null and the next call throws before any field of the response is set.
		JsonObject element = json.getAsJsonObject();
		String qualifier = element.get("qualifier").getAsString();

		// An unrecognised qualifier makes valueOf throw IllegalArgumentException. For example,
		// "Foo" is printed and an empty ConnectorResponse is returned, with no qualifier,
		// requestId, data or error set.
		try {
			response.setQualifier(ConnectorMessageTypeEnum
					.valueOf(qualifier));
		} catch (Exception e) {
			e.printStackTrace();
			return response;
		}

		// requestId is optional. Pushed messages without it keep whatever default
		// ConnectorResponse gives the field.
		if (element.has("requestId"))
			response.setRequestId(element.get("requestId").getAsLong());

		// Either member may be absent, in which case get returns null. Gson's context deserialize
		// returns null for a null element, so data or error then stays null rather than failing.
		JsonElement dataJsonElement = element.get("data");
		JsonElement errorJsonElement = element.get("error");

		// Starts as null so that any enum value with no case below, such as a qualifier that has
		// no data class here, leaves the response with no data.
		IResponseData responseData = null;
		ConnectorError error;


		// Parsing the qualifier again cannot throw here, because the same string already passed
		// valueOf in the try block above.
		switch (ConnectorMessageTypeEnum.valueOf(qualifier)) {

			case InitialAppDataResponse: {
				responseData = context.deserialize(dataJsonElement,
						InitialAppResponseData.class);
			}
			break;

			case LoginResponse:{
				responseData = context.deserialize(dataJsonElement,
						LoginResponseData.class);
			}
			break;

			case RegisterUserResponse:{
				responseData = context.deserialize(dataJsonElement,
						RegisterResponseData.class);
			}
			break;

			case IsEmailRegisteredResponse:{
				responseData = context.deserialize(dataJsonElement,
						EmailRegistrationInfoResponseData.class);
			}
			break;

			case ConfirmPhoneValidationResponse:{
				responseData = context.deserialize(dataJsonElement,
						ConfirmPhoneValidationResponseData.class);
			}
			break;

			case RegistrationLeadInfoResponse:{
				responseData = context.deserialize(dataJsonElement,
						RegistrationLeadInfoResponseData.class);
			}
			break;

			// convertToReal is read into the same data class as RegistrationLeadInfoResponse.
			case convertToReal:
				responseData = context.deserialize(dataJsonElement,
						RegistrationLeadInfoResponseData.class);
				break;

			case PopularAssetsResponse:
				responseData = context.deserialize(dataJsonElement,
						PopularAssetsResponseData.class);
				break;

			// The subscribe reply and later status updates are read into one class, so a consumer
			// can handle both with a single type. The same pairing is used for quotes and
			// positions below.
			case AccountSubscribeResponse:
			case AccountStatusUpdateResponse:
				responseData = context.deserialize(dataJsonElement,
						AccountStatusUpdateResponseData.class);
				break;

			case QuoteSubscribeResponse:
			case QuoteUpdateResponse:
				responseData = context.deserialize(dataJsonElement,
						QuoteUpdateResponseData.class);
				break;

			case HistoricalDataResponse:
				responseData = context.deserialize(dataJsonElement,
						GetHistoricalDataResponseData.class);
				break;

			case PositionsUpdateResponse:
			case PositionsSubscribeResponse:
				responseData = context.deserialize(dataJsonElement,
						PositionsUpdateResponseData.class);
				break;

			// Closing, modifying and opening a position all produce OpenPositionResponseData.
			// Closing every position at once uses a separate execution-report class.
			case ClosePositionResponse:
			case ModifyPositionResponse:
			case OpenPositionResponse:
				responseData = context.deserialize(dataJsonElement,
						OpenPositionResponseData.class);
				break;

			case CloseAllPositionsResponse:
				responseData = context.deserialize(dataJsonElement,
						ExecutionReportResponseData.class);
				break;

			// The payment and cashier qualifiers from here down each map to exactly one data
			// class.
			case PaymentAccountsResponse:
				responseData = context.deserialize(dataJsonElement, PaymentAccountsResponseData.class);
				break;
			
			case PaymentMethodsResponse:
				responseData = context.deserialize(dataJsonElement, PaymentMethodsResponseData.class);
				break;
			
			case DepositResponse:
				responseData = context.deserialize(dataJsonElement, DepositResponseData.class);
				break;
			case FinancialInfoLookupsResponse:
				responseData = context.deserialize(dataJsonElement,FinancialInfoLookupsResponseData.class);
				break;
			// UpdatePersonalInfoResponse is read as UpdateFinancialInfoResponseData, not
			// PersonalInfoResponseData. Changing one of these classes affects this qualifier.
			case UpdatePersonalInfoResponse:
				responseData = context.deserialize(dataJsonElement,UpdateFinancialInfoResponseData.class);
				break;
			case WithdrawResponse:
				responseData = context.deserialize(dataJsonElement,WithdrawResponseData.class);
				break;
			case LastTransactionResponse:
				responseData = context.deserialize(dataJsonElement,LastTransactionResponseData.class);
				break;
			case UserConfigurationResponse:
				responseData = context.deserialize(dataJsonElement,CashierUserConfigurationResponseData.class);
				break;
			case PositionsHistoryResponse:
				responseData = context.deserialize(dataJsonElement, PositionsHistoryResponseData.class);
				break;
			case EquityRecoveryAmountsResponse:
				responseData = context.deserialize(dataJsonElement, EquityRecoveryAmountsResponseData.class);
				break;

			case ForgotPasswordResponse:
				responseData = context.deserialize(dataJsonElement,
						ForgotPasswordResponseData.class);
				break;

			// Both the full leaderboard and a single user's rank are read into
			// LeaderboardResponseData.
			case GetLeaderboardResponse:
			case GetUserRankResponse:
				responseData = context.deserialize(dataJsonElement,
						LeaderboardResponseData.class);
				break;

			// The general events subscription and both market-info event qualifiers share
			// FeedEventsUpdateResponseData. A single MarketInfoEventResponse uses its own class
			// further down.
			case EventsSubscribeResponse:
			case MarketInfoEventsSubscriptionUpdateResponse:
			case MarketInfoEventsUpdateResponse:
				responseData = context.deserialize(dataJsonElement, FeedEventsUpdateResponseData.class);
				break;

			case PreferenceResponse:
				responseData = context.deserialize(dataJsonElement, PreferenceResponseData.class);
				break;

			case SetPreferenceResponse:
				responseData = context.deserialize(dataJsonElement, SetPreferenceResponseData.class);
				break;

			// Updates, subscription replies and direct gets of system messages all share
			// SystemMessagesResponseData.
			case SystemMessageUpdateResponse:
			case SystemMessagesSubscribeResponse:
			case SystemMessageGetResponse:
					responseData = context.deserialize(dataJsonElement, SystemMessagesResponseData.class);
				break;

			// The heartbeat data class lives in the internal responses package, unlike the other
			// data classes.
			case HeartbeatResponse:{
				responseData = context.deserialize(dataJsonElement, HeartbeatResponseData.class);
			}
			break;

			case MarketInfoEventResponse:{
				responseData = context.deserialize(dataJsonElement, MarketInfoEventResponseData.class);
			}
			break;

			case ClientInfoResponse:{
				responseData = context.deserialize(dataJsonElement, ClientInfoResponseData.class);
			}
			break;

			// The personal-info, document, KYC and questionnaire qualifiers that follow each map
			// to one dedicated data class.
			case GetPersonalInfoResponse:{
				responseData = context.deserialize(dataJsonElement, PersonalInfoResponseData.class);
			}
			break;

			case GetUserDocumentsResponse:{
				responseData = context.deserialize(dataJsonElement, UserDocumentsResponseData.class);
			}
			break;
			
			case GetKYCLookupsResponse:{
				responseData = context.deserialize(dataJsonElement, KYCLookupsResponseData.class);
			}
			break;
			
			case KycFileUploadResponse:{
				responseData = context.deserialize(dataJsonElement, KYCUploadDocumentResponseData.class);
			}
			break;

			case ClaimBonusResponse:{
				responseData = context.deserialize(dataJsonElement, ClaimBonusResponseData.class);
			}
			break;

			case CancelPendingWithdrawalsResponse:{
				responseData = context.deserialize(dataJsonElement, CancelWithdrawalResponseData.class);
			}
			break;

			case KYCQuestionnaireFormResponse:{
				responseData = context.deserialize(dataJsonElement, ATQuestionnaireFormResponseData.class);
			}
			break;
			
			case KYCUserQuestionnaireResponse:{
				responseData = context.deserialize(dataJsonElement, ATUserQuestionnaireResponseData.class);
			}
			break;

			case AppVersionStatusResponse:{
				responseData = context.deserialize(dataJsonElement, CheckAppVersionResponseData.class);
			}
			break;

			case AppSettingsResponse:{
				responseData = context.deserialize(dataJsonElement, AppSettingsResponseData.class);
			}
			break;

			case PushSettingsResponse:{
				responseData = context.deserialize(dataJsonElement, PushSettingsResponseData.class);
			}
			break;

			case PushButtonsSetsResponse:{
				responseData = context.deserialize(dataJsonElement, PushButtonsSetsResponseData.class);
			}
				break;

			// Creating, modifying and closing a price alert all return PriceAlertResponseData.
			case CreatePriceAlertResponse:
			case ModifyPriceAlertResponse:
			case ClosePriceAlertResponse:{
				responseData = context.deserialize(dataJsonElement, PriceAlertResponseData.class);
			}
				break;

			case TransactionUpdateResponse:{
				responseData = context.deserialize(dataJsonElement, TransactionUpdateResponseData.class);
			}
				break;
				
			case ApproveRiskStatementResponse:{
				responseData = context.deserialize(dataJsonElement, ApproveRiskStatementResponseData.class);
			}
				break;

			case SiteLanguagesResponse:{
				responseData = context.deserialize(dataJsonElement, SiteLanguagesResponseData.class);
			}
				break;

			// The app-content qualifiers from here to the end of the switch each read data into
			// their own class. An enum value added without a case here gets null data.
			case ResourcesResponse:{
				responseData = context.deserialize(dataJsonElement, GetResourceResponseData.class);
			}
				break;

			case CommonDataResponse:{
				responseData = context.deserialize(dataJsonElement, GetCommonDataResponseData.class);
			}
				break;

			case GetDocSignUrlResponse:{
				responseData = context.deserialize(dataJsonElement, GetDocSignUrlResponseData.class);
			}
				break;
				
			case AssetTradingCentralInfoResponse:{
				responseData = context.deserialize(dataJsonElement, AssetTradingCentralInfoResponseData.class);
			}
			break;
				
			case AssetTradingCentralUrlResponse:{
				responseData = context.deserialize(dataJsonElement, AssetTradingCentralUrlResponseData.class);
			}
			break;
		}

		// The error is read for every recognised qualifier, whatever case matched. A message with
		// no "error" member gets a null error.
		error = context.deserialize(errorJsonElement, ConnectorError.class);
		// Data and error are set independently, so a response can carry both, only one, or
		// neither. Callers need to check each of them.
		response.setData(responseData);
		response.setError(error);

		return response;
	}

}
