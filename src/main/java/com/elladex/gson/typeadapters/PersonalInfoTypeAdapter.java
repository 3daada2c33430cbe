/*
 * Reads the whole JSON element as a PersonalInfo through the context and wraps it in a new
 * PersonalInfoResponseData. The top level of the JSON is therefore the personal info itself, with
 * no wrapper key. Serializing always yields an empty object, so none of the response is written
 * out.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elladex.api.responses.PersonalInfoResponseData;
import com.elladex.models.PersonalInfo;

import java.lang.reflect.Type;

public class PersonalInfoTypeAdapter implements  JsonSerializer<PersonalInfoResponseData>, JsonDeserializer<PersonalInfoResponseData> {
    @Override
    public JsonElement serialize(PersonalInfoResponseData src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        return new JsonObject();
    }

    @Override
    public PersonalInfoResponseData deserialize(JsonElement json, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
        PersonalInfoResponseData personalInfoResponseData=new PersonalInfoResponseData();
        // The context handles the field mapping of PersonalInfo, so any adapters registered for
        // that class apply here.
        PersonalInfo personalInfo = context.deserialize(json, PersonalInfo.class);
        personalInfoResponseData.setPersonalInfo(personalInfo);
        return personalInfoResponseData;
    }
}
