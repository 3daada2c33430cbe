/*
 * Parses timestamp strings as UTC dates. Each string is first normalized to exactly three
 * fractional digits and a trailing Z, and null is returned when parsing still fails.
 */
package com.elladex.gson.typeadapters;

import android.net.ParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CustomDateTypeAdapter implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
        String dateString = json.getAsString();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Trace: "…:05" gains "Z" and then becomes "…:05.000Z". For ".123456Z" the gap between "."
        // and "Z" is 7, which is over 4, so it is cut to ".123Z".
        if (!dateString.endsWith("Z")) {
            dateString += "Z";
        }
        if (!dateString.contains(".")) {
            dateString = dateString.replace("Z", ".000Z");
        } else if (dateString.indexOf("Z") - dateString.indexOf(".") > 4) {
            dateString = dateString.substring(0, dateString.indexOf(".") + 4) + "Z";
        }
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException | java.text.ParseException e) {
            return null;
        }
    }
}
