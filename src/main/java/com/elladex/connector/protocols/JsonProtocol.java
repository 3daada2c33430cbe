/*
 * Implements the message protocol with Gson, converting requests to JSON strings and JSON strings
 * back to connector responses. One Gson instance, built in the constructor with custom adapters
 * for the response envelope, dates, feed events and several payload types, serves both Encode and
 * Decode through getGson. Decode absorbs JSON syntax errors by logging them and returning an empty
 * response.
 */
package com.elladex.connector.protocols;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elladex.api.requests.ConnectorRequest;
import com.elladex.api.requests.DepositRequest;
import com.elladex.api.responses.ATQuestionnaireFormResponseData;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.AssetTradingCentralInfoResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.DepositResponseData;
import com.elladex.api.responses.GetCommonDataResponseData;
import com.elladex.api.responses.GetHistoricalDataResponseData;
import com.elladex.api.responses.GetResourceResponseData;
import com.elladex.api.responses.PersonalInfoResponseData;
import com.elladex.api.responses.SystemMessagesResponseData;
import com.elladex.gson.ConnectorTypeAdapter;
import com.elladex.gson.typeadapters.ATQuestionnaireFormAdapter;
import com.elladex.gson.typeadapters.ATUserQuestionnaireAdapter;
import com.elladex.gson.typeadapters.AccountStatusUpdateAdapter;
import com.elladex.gson.typeadapters.AssetTradingCentralInfoResponseAdapter;
import com.elladex.gson.typeadapters.CustomDateTypeAdapter;
import com.elladex.gson.typeadapters.DepositRequestAdapter;
import com.elladex.gson.typeadapters.DepositResponseAdapter;
import com.elladex.gson.typeadapters.FeedEventTypeAdapter;
import com.elladex.gson.typeadapters.GetCommonDataTypeAdapter;
import com.elladex.gson.typeadapters.GetHistoricalDataResponseAdapter;
import com.elladex.gson.typeadapters.GetResourceResponseAdapter;
import com.elladex.gson.typeadapters.PersonalInfoTypeAdapter;
import com.elladex.gson.typeadapters.RedirectInfo3DS2ObjectAdapter;
import com.elladex.gson.typeadapters.SystemMessagesTypeAdapter;
import com.elladex.models.RedirectInfo3DS2Object;
import com.elladex.models.feed.FeedEvent;

import java.util.Date;

public class JsonProtocol implements IMessageProtocol
{
	/**
	 * Shared converter for every Encode and Decode call. It is null only until createGson runs.
	 */
	private Gson mGson = null;
    private Context context;


	//region Constructor
    public JsonProtocol(Context mContext){
        // The context must be stored before createGson, because the common-data adapter is
        // constructed with it. Swapping these two lines would hand that adapter a null context.
        context = mContext;
        createGson();
    }

    //endregion

    //region Methods

    private Gson getGson()
    {
        // This is a lazy fallback. The constructor already builds the instance, so this branch
        // runs only if mGson is null at call time.
        if (mGson == null)
            createGson();

        return mGson;
    }

    private void createGson() {
        // Each registration binds one exact class to its adapter. registerTypeAdapter does not
        // cover subclasses of these classes.
        GsonBuilder mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapter(ConnectorResponse.class, new ConnectorTypeAdapter());
        mGsonBuilder.registerTypeAdapter(SystemMessagesResponseData.class, SystemMessagesTypeAdapter.INSTANCE);
        mGsonBuilder.registerTypeAdapter(FeedEvent.class, new FeedEventTypeAdapter());
        mGsonBuilder.registerTypeAdapter(PersonalInfoResponseData.class, new PersonalInfoTypeAdapter());
        mGsonBuilder.registerTypeAdapter(Date.class, new CustomDateTypeAdapter());
        mGsonBuilder.registerTypeAdapter(ATQuestionnaireFormResponseData.class, ATQuestionnaireFormAdapter.INSTANCE);
        mGsonBuilder.registerTypeAdapter(ATUserQuestionnaireResponseData.class, new ATUserQuestionnaireAdapter());
        mGsonBuilder.registerTypeAdapter(GetResourceResponseData.class, new GetResourceResponseAdapter());
        mGsonBuilder.registerTypeAdapter(DepositRequest.class, new DepositRequestAdapter());
        mGsonBuilder.registerTypeAdapter(RedirectInfo3DS2Object.class, new RedirectInfo3DS2ObjectAdapter());
        mGsonBuilder.registerTypeAdapter(GetHistoricalDataResponseData.class, new GetHistoricalDataResponseAdapter());
        mGsonBuilder.registerTypeAdapter(GetCommonDataResponseData.class, new GetCommonDataTypeAdapter(context));
        mGsonBuilder.registerTypeAdapter(AssetTradingCentralInfoResponseData.class, AssetTradingCentralInfoResponseAdapter.INSTANCE);
        mGsonBuilder.registerTypeAdapter(DepositResponseData.class, DepositResponseAdapter.INSTANCE);
        mGsonBuilder.registerTypeAdapter(AccountStatusUpdateResponseData.class, AccountStatusUpdateAdapter.INSTANCE);


        // The built Gson cannot take new adapters, so new payload types must be registered above,
        // before this call.
        mGson = mGsonBuilder.create();
    }
    //endregion

    //region Overrides of IMessageProtocol

    @Override
    public String Encode(ConnectorRequest request)
    {
        // Gson serializes by the request's runtime class, so a DepositRequest passed as a
        // ConnectorRequest still goes through DepositRequestAdapter. Other requests use
        // reflection.
        return getGson().toJson(request);
    }

    @Override
    public ConnectorResponse Decode(String buffer)
    {
        try {
            // ConnectorTypeAdapter parses the envelope. A null buffer makes Gson return null
            // rather than throw.
            return getGson().fromJson(buffer, ConnectorResponse.class);
        }
        catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught, and other exceptions raised while parsing reach
            // the caller. The whole buffer text goes to Crashlytics.
            FirebaseCrashlytics.getInstance().log("json exception in buffer " + buffer );
            Log.e(JsonProtocol.class.getSimpleName(), "Decoding failed", e);

            // Returns a fresh default response, so callers still get a non-null object after
            // malformed input.
            return new ConnectorResponse();
        }
    }

    //endregion
}
