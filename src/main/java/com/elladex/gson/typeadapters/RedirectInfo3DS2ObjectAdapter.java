/*
 * Deserializes a RedirectInfo3DS2Object with a separate default Gson. It returns null for any
 * non-object element or any parse failure.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.elladex.models.RedirectInfo3DS2Object;

import java.lang.reflect.Type;

public class RedirectInfo3DS2ObjectAdapter implements JsonDeserializer<RedirectInfo3DS2Object> {
    @Override
    public RedirectInfo3DS2Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A fresh Gson is used because context.deserialize for this same class would route back
        // into this adapter.
        final Gson gson = new GsonBuilder().create();
        RedirectInfo3DS2Object result = null;

        try {
            if (json.isJsonObject()) {
                result = gson.fromJson(json.toString(), RedirectInfo3DS2Object.class);
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed, so callers receive null.
            ex.printStackTrace();
        }

        return result;
    }
}
