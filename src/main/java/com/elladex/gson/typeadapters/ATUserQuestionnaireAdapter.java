/*
 * Turns a questionnaire JSON object into ATUserQuestionnaireResponseData. The three flags and the
 * level are read first. Then each entry of the "answers" object whose key matches an ATField
 * constant becomes a string list in a map keyed by that constant, and unknown keys are dropped.
 * All five keys must be present, because a missing key makes get return null and the chained call
 * throws.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.models.atest.ATField;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATUserQuestionnaireAdapter implements JsonDeserializer<ATUserQuestionnaireResponseData> {

    private static final String IS_MAX_LEVERAGE_ELIGIBLE = "isMaxLeverageEligible";
    private static final String IS_PERSONAL_INFO_LOCKED = "isPersonalInfoLocked";
    private static final String IS_COMPLETED = "isCompleted";
    private static final String LEVEL = "level";
    private static final String ANSWERS = "answers";

    @Override
    public ATUserQuestionnaireResponseData deserialize(JsonElement json, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        boolean isMaxLeverageEligible = jsonObject.get(IS_MAX_LEVERAGE_ELIGIBLE).getAsBoolean();
        boolean isPersonalInfoLocked = jsonObject.get(IS_PERSONAL_INFO_LOCKED).getAsBoolean();
        boolean isCompleted = jsonObject.get(IS_COMPLETED).getAsBoolean();
        int level = jsonObject.get(LEVEL).getAsInt();

        HashMap<ATField, List<String>> answers = new HashMap<>();

        // Holds the names of every ATField constant and is rebuilt on each call. Answer keys are
        // checked against it before valueOf, so an unknown key is skipped instead of throwing
        // IllegalArgumentException.
        List<String> possibleATFieldsList = new ArrayList<>();

        for (ATField atField : ATField.values()) {
            possibleATFieldsList.add(atField.toString());
        }

        // A JSON null here leaves the answers map empty.
        if (!jsonObject.get(ANSWERS).isJsonNull()) {
            for (Map.Entry<String, JsonElement> item : ((JsonObject) jsonObject.get(ANSWERS)).entrySet()) {
                String atFieldName = item.getKey();

                if (possibleATFieldsList.contains(atFieldName)) {
                    ATField atField = ATField.valueOf(atFieldName);
                    // Each value must be an array of primitives: getAsString turns 3 into "3",
                    // while a nested object throws.
                    JsonArray jsonArray = item.getValue().getAsJsonArray();
                    List<String> list = new ArrayList<>();

                    for (JsonElement element : jsonArray) {
                        list.add(element.getAsString());
                    }

                    // the academy-interest answer is always stored as "True"
                    if (atFieldName.equals(ATField.IS_INTERESTED_IN_ACADEMY.name())) {
                        // The array needs at least one element, since an empty one makes set(0,
                        // ...) throw IndexOutOfBoundsException. Only index 0 is overwritten, so
                        // ["No","x"] becomes ["True","x"].
                        list.set(0, "True");
                    }

                    answers.put(atField, list);
                }
            }
        }

        return new ATUserQuestionnaireResponseData(answers,
                level,
                isMaxLeverageEligible,
                isPersonalInfoLocked,
                isCompleted);
    }
}
