/*
 * Serializes a DepositRequest with a plain Gson. When the request carries a non-empty eWallet
 * fields map, that map is inserted as "details" inside data.account. A plain Gson is used because
 * serializing the same type through the context would dispatch back into this serializer.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elladex.api.requests.DepositRequest;

import java.lang.reflect.Type;

public class DepositRequestAdapter implements JsonSerializer<DepositRequest> {

    public DepositRequestAdapter() {
    }

    @Override
    public JsonElement serialize(DepositRequest src, Type typeOfSrc, JsonSerializationContext context) {

        Gson gson = new Gson();

        JsonElement obj = gson.toJsonTree(src, typeOfSrc);

        if ((src.getmDepositRequestExtras() != null && src.getmDepositRequestExtras().getEWalletFieldsMap() != null) && !src.getmDepositRequestExtras().getEWalletFieldsMap().isEmpty()) {

            String jsonFields = gson.toJson(src.getmDepositRequestExtras().getEWalletFieldsMap());

            // A missing "data" or "account" leaves the tree exactly as plain Gson produced it.
            // "data" must be an object, or getAsJsonObject throws.
            if (obj.getAsJsonObject().has("data")) {
                JsonElement data = obj.getAsJsonObject().get("data");

                if (data.getAsJsonObject().has("account")) {
                    JsonObject account = data.getAsJsonObject().get("account").getAsJsonObject();
                    account.add("details", new JsonParser().parse(jsonFields));
                }
            }
        }
        return obj;
    }
}
