/*
 * Chooses the concrete FeedEvent class from the integer "group" field and lets the Gson context do
 * the field mapping. Groups 1 and 2 map directly. Group 4 is parsed once as a crowd insight to
 * read its type, then parsed again as the matching subclass. Any other group yields null, and
 * serialization always produces an empty object.
 */
package com.elladex.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elladex.models.feed.AssetActivityFeedEvent;
import com.elladex.models.feed.AssetPriceChangeFeedEvent;
import com.elladex.models.feed.AssetVolumeFeedEvent;
import com.elladex.models.feed.BuySellChangeFeedEvent;
import com.elladex.models.feed.CrowdInsightFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;

import java.lang.reflect.Type;

public class FeedEventTypeAdapter implements JsonSerializer<FeedEvent>, JsonDeserializer<FeedEvent> {
    @Override
    public JsonElement serialize(FeedEvent src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        return new JsonObject();
    }

    @Override
    public FeedEvent deserialize(JsonElement json, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        // A missing "group" makes get return null, so this line throws.
        short group = jsonObject.get("group").getAsShort();
        switch (group) {
            case 2:
                EconomicFeedEvent economicFeedEvent = context.deserialize(json, EconomicFeedEvent.class);
                boolean isExistForecast = false;
                // get returns null only when the key is absent. "forecast": null gives a JsonNull,
                // so the flag is still set to true.
                if (jsonObject.get("forecast") != null) {
                    isExistForecast = true;
                }
                economicFeedEvent.setIsForecastExist(isExistForecast);
                return economicFeedEvent;

            case 1:
                return context.deserialize(json, TradingSignalFeedEvent.class);

            case 4:
                CrowdInsightFeedEvent insightEvent = context.deserialize(json, CrowdInsightFeedEvent.class);
                // When Gson could not set a type, the type stays null and the event is discarded.
                if (insightEvent.getType() == null) {
                    return null;
                }

                switch (insightEvent.getType()) {
                    // Example: a group 4 event with type AssetVolume is read twice and ends as an
                    // AssetVolumeFeedEvent. Types without a case keep the generic insight. Every
                    // inner branch returns, so control never falls into the outer default.
                    case AssetVolume:
                        return context.deserialize(json, AssetVolumeFeedEvent.class);

                    case BuySellChanged:
                        return context.deserialize(json, BuySellChangeFeedEvent.class);

                    case AssetPriceChange:
                        return context.deserialize(json, AssetPriceChangeFeedEvent.class);

                    case AssetActivity:
                        return context.deserialize(json, AssetActivityFeedEvent.class);

                    default:
                        return insightEvent;

                }
            default:
                return null;
        }
    }
}
