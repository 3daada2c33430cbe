/*
 * Copies the raw JSON into an org.json JSONObject held by a new GetResourceResponseData, with no
 * field-by-field mapping.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.elladex.api.responses.GetResourceResponseData;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResourceResponseAdapter implements JsonDeserializer<GetResourceResponseData> {

    @Override
    public GetResourceResponseData deserialize(JsonElement json, Type typeOfSrc, JsonDeserializationContext context)
            throws JsonParseException {

        GetResourceResponseData getResourceResponseData = new GetResourceResponseData();
        try {
            // If the text is not a JSON object, such as an array, the exception is only printed.
            // The data is then returned without setJsonObject having run.
            getResourceResponseData.setJsonObject(new JSONObject(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResourceResponseData;
    }

}
