/*
 * Stand-in for the trading server: the market simulation. Assets come from
 * standin/assets.json; their quotes move on a timer by a seeded random walk; feed events (trading
 * signals, economic calendar, crowd insights) are made from those quotes and the calendar data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

final class Market {

    static final String ACCOUNT_CURRENCY = "USD";
    private static final int HISTORY = 600;
    private static final int CROWD_WINDOW = 60;
    private static final int CROWD_COOLDOWN = 180;
    private static final int SIGNAL_EVERY = 240;
    private static final int MAX_CROWD_EVENTS = 20;
    private static final long MINUTE = 60_000L;

    static final class AssetDef {
        String symbol, description, name, units, nbcUnits, category, assetType, base, quote, from, to;
        double spread, pipValue, volatility, startPrice;
        int precision, leverage;
        JsonObject amountRange, cryptoData;
        Set<Integer> days = new HashSet<>();
        double mid, open, high, low;
        long seq;
        final ArrayDeque<Double> history = new ArrayDeque<>();
        long lastCrowdTick = -CROWD_COOLDOWN;

        double min() { return amountRange.get("min").getAsDouble(); }
        double max() { return amountRange.get("max").getAsDouble(); }
    }

    final Map<String, AssetDef> assets = new LinkedHashMap<>();
    /** Favourites of a guest, and of a new user to start with. */
    final Set<String> watchlist = new LinkedHashSet<>();
    /** Feed events by id, in creation order. */
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCalendar = new HashMap<>();
    private final Map<String, Long> mCalendarDates = new HashMap<>();
    private final Random mRandom = new Random(20240611L);
    private final long mStart = System.currentTimeMillis();
    private long mTick;
    private long mEventSeq;

    Market(JsonObject assetsJson, JsonObject content) {
        assetsJson.getAsJsonArray("watchlist").forEach(symbol -> watchlist.add(symbol.getAsString()));
        for (JsonElement element : assetsJson.getAsJsonArray("assets")) {
            JsonObject o = element.getAsJsonObject();
            AssetDef a = new AssetDef();
            a.symbol = o.get("symbol").getAsString();
            a.description = o.get("description").getAsString();
            a.name = o.get("name").getAsString();
            a.units = o.get("units").getAsString();
            a.nbcUnits = o.get("nbcUnits").getAsString();
            a.category = o.get("category").getAsString();
            a.assetType = o.get("assetType").getAsString();
            a.base = o.get("base").getAsString();
            a.quote = o.get("quote").getAsString();
            a.startPrice = o.get("price").getAsDouble();
            a.spread = o.get("spread").getAsDouble();
            a.precision = o.get("precision").getAsInt();
            a.pipValue = o.get("pipValue").getAsDouble();
            a.leverage = o.get("leverage").getAsInt();
            a.volatility = o.get("volatility").getAsDouble();
            a.amountRange = o.getAsJsonObject("amountRange");
            a.cryptoData = o.has("cryptoData") ? o.getAsJsonObject("cryptoData") : null;
            JsonObject hours = o.getAsJsonObject("hours");
            a.from = hours.get("from").getAsString();
            a.to = hours.get("to").getAsString();
            for (JsonElement day : hours.getAsJsonArray("days")) {
                a.days.add(day.getAsInt());
            }
            a.mid = a.open = a.high = a.low = a.startPrice;
            assets.put(a.symbol, a);
        }
        // Price history before the first client arrives, so the day's range and the feed have
        // something to show from the start.
        for (int i = 0; i < HISTORY; i++) {
            walk();
        }
        for (JsonElement element : content.getAsJsonArray("calendar")) {
            JsonObject c = element.getAsJsonObject();
            mCalendar.put(c.get("type").getAsString(), c);
            mCalendarDates.put(c.get("type").getAsString(), mStart + c.get("minutesFromStart").getAsLong() * MINUTE);
        }
        updateEvents(new HashMap<>());
        // The strongest movers of the history so far open the crowd stream.
        List<AssetDef> movers = new ArrayList<>(assets.values());
        movers.sort((l, r) -> Double.compare(Math.abs(change(r, HISTORY)), Math.abs(change(l, HISTORY))));
        for (int i = 0; i < Math.min(2, movers.size()); i++) {
            addCrowdEvent(movers.get(i), change(movers.get(i), HISTORY), HISTORY);
        }
        addSignal(strongest(30));
    }

    /** One timer step: moves every quote, then returns the feed events made or changed by it. */
    List<JsonObject> step(Map<String, double[]> sentiment) {
        walk();
        List<JsonObject> changed = new ArrayList<>();
        for (AssetDef a : assets.values()) {
            double move = change(a, CROWD_WINDOW);
            double threshold = 3 * a.volatility * Math.sqrt(CROWD_WINDOW) * 100;
            if (Math.abs(move) >= threshold && mTick - a.lastCrowdTick >= CROWD_COOLDOWN) {
                changed.add(addCrowdEvent(a, move, CROWD_WINDOW));
            }
        }
        if (mTick % SIGNAL_EVERY == 0) {
            changed.add(addSignal(strongest(30)));
        }
        changed.addAll(updateEvents(sentiment));
        trimCrowd();
        return changed;
    }

    private void walk() {
        mTick++;
        for (AssetDef a : assets.values()) {
            double factor = 1 + a.volatility * mRandom.nextGaussian();
            // A slow pull back towards the start price keeps a long run within a sensible range.
            factor += (a.startPrice - a.mid) / a.startPrice * 0.001;
            a.mid = round(a.mid * factor, a.precision);
            a.high = Math.max(a.high, a.mid);
            a.low = Math.min(a.low, a.mid);
            a.seq++;
            a.history.addLast(a.mid);
            if (a.history.size() > HISTORY + 1) {
                a.history.removeFirst();
            }
        }
    }

    /** Percent change of the mid over the last n ticks. */
    private double change(AssetDef a, int n) {
        Double[] values = a.history.toArray(new Double[0]);
        if (values.length < 2) {
            return 0;
        }
        double past = values[Math.max(0, values.length - 1 - n)];
        return (a.mid - past) / past * 100;
    }

    private AssetDef strongest(int n) {
        AssetDef best = null;
        for (AssetDef a : assets.values()) {
            if (best == null || Math.abs(change(a, n)) / a.volatility > Math.abs(change(best, n)) / best.volatility) {
                best = a;
            }
        }
        return best;
    }

    double bid(AssetDef a) { return round(a.mid - a.spread / 2, a.precision); }

    double ask(AssetDef a) { return round(a.mid + a.spread / 2, a.precision); }

    String quoteGuid(AssetDef a) { return a.symbol + "-" + a.seq; }

    /** The host moves the market (a test playing it): the asset's mid is scaled by the factor, and walks on from there. */
    void move(String symbol, double factor) {
        AssetDef a = assets.get(symbol);
        a.mid = round(a.mid * factor, a.precision);
    }

    /** Value of one unit of the currency in the account currency, taken from the quotes. */
    double toAccount(String currency) {
        if (ACCOUNT_CURRENCY.equals(currency)) {
            return 1;
        }
        AssetDef direct = assets.get(currency + ACCOUNT_CURRENCY);
        if (direct != null) {
            return direct.mid;
        }
        AssetDef inverse = assets.get(ACCOUNT_CURRENCY + currency);
        if (inverse != null) {
            return 1 / inverse.mid;
        }
        return 1;
    }

    /** Symbol of the quote used to convert the asset's P&L to the account currency, or "". */
    String conversionSymbol(AssetDef a) {
        if (ACCOUNT_CURRENCY.equals(a.quote)) {
            return a.symbol;
        }
        if (assets.containsKey(a.quote + ACCOUNT_CURRENCY)) {
            return a.quote + ACCOUNT_CURRENCY;
        }
        if (assets.containsKey(ACCOUNT_CURRENCY + a.quote)) {
            return ACCOUNT_CURRENCY + a.quote;
        }
        return "";
    }

    /** Whether the asset's trading window (UTC) is open now. */
    boolean isOpen(AssetDef a) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int day = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return a.days.contains(day) && minute >= minutes(a.from) && minute <= minutes(a.to);
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    String format(AssetDef a, double price) {
        return String.format(Locale.US, "%." + a.precision + "f", price);
    }

    static double round(double value, int precision) {
        double scale = Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    JsonObject assetJson(AssetDef a, boolean favorite) {
        JsonObject o = new JsonObject();
        o.addProperty("symbol", a.symbol);
        o.addProperty("description", a.description);
        o.addProperty("isAllowedForTrading", true);
        o.addProperty("isTradable", isOpen(a));
        o.add("amountRange", a.amountRange.deepCopy());
        o.addProperty("assetType", a.assetType);
        JsonObject hours = new JsonObject();
        JsonObject daily = new JsonObject();
        daily.addProperty("from", a.from);
        daily.addProperty("to", a.to);
        hours.add("daily", daily);
        if (a.days.size() < 7) {
            int first = a.days.stream().min(Integer::compare).orElse(1);
            int last = a.days.stream().max(Integer::compare).orElse(7);
            JsonObject start = new JsonObject();
            start.addProperty("from", a.from);
            start.addProperty("day", first);
            JsonObject end = new JsonObject();
            end.addProperty("until", a.to);
            end.addProperty("day", last);
            hours.add("start", start);
            hours.add("end", end);
        }
        o.add("workingHours", hours);
        if (a.cryptoData != null) {
            o.add("cryptoData", a.cryptoData.deepCopy());
        }
        o.addProperty("pipValue", a.pipValue);
        o.addProperty("leverage", a.leverage);
        o.addProperty("spread", a.spread);
        o.addProperty("xchngCode", a.quote);
        o.addProperty("quotePrecision", a.precision);
        o.addProperty("category", a.category);
        o.addProperty("isFixedMargin", false);
        o.addProperty("isFavorite", favorite);
        return o;
    }

    JsonObject quoteJson(AssetDef a, double[] volumes) {
        JsonObject o = new JsonObject();
        double nbc2abc = toAccount(a.quote);
        o.addProperty("symbol", a.symbol);
        o.addProperty("GUID", quoteGuid(a));
        o.addProperty("bid", format(a, bid(a)));
        o.addProperty("ask", format(a, ask(a)));
        o.addProperty("mid", format(a, a.mid));
        o.addProperty("open", format(a, a.open));
        o.addProperty("high", format(a, a.high));
        o.addProperty("low", format(a, a.low));
        o.addProperty("pctChange", (float) ((a.mid - a.open) / a.open * 100));
        o.addProperty("longVolume", String.format(Locale.US, "%.2f", volumes == null ? 0 : volumes[0]));
        o.addProperty("shortVolume", String.format(Locale.US, "%.2f", volumes == null ? 0 : volumes[1]));
        o.addProperty("bc2abc", String.format(Locale.US, "%.6f", a.mid * nbc2abc));
        o.addProperty("nbc2abc", String.format(Locale.US, "%.6f", nbc2abc));
        return o;
    }

    // ---------------------------------------------------------------- feed

    private JsonObject newEvent(String prefix, int group) {
        JsonObject e = new JsonObject();
        e.addProperty("id", prefix + "-" + (++mEventSeq));
        e.addProperty("group", group);
        String now = iso(System.currentTimeMillis());
        e.addProperty("creationTime", now);
        e.addProperty("lastUpdate", now);
        return e;
    }

    private JsonObject addCrowdEvent(AssetDef a, double move, int window) {
        a.lastCrowdTick = mTick;
        JsonObject e = newEvent("crowd", 4);
        e.addProperty("type", "AssetPriceChange");
        e.addProperty("symbol", a.symbol);
        e.addProperty("trendDirection", move >= 0 ? "Buy" : "Sell");
        e.addProperty("trendPercentage", (int) Math.round(Math.min(100, Math.abs(move) * 100)));
        e.addProperty("timeframe", (long) window);
        e.addProperty("percentChange", (float) move);
        events.put(e.get("id").getAsString(), e);
        return e;
    }

    private JsonObject addSignal(AssetDef a) {
        boolean up = change(a, 30) >= 0;
        double price = up ? ask(a) : bid(a);
        double range = Math.max(a.high - a.low, a.mid * a.volatility * 20) / 2;
        JsonObject e = newEvent("signal", 1);
        e.addProperty("active", true);
        e.addProperty("symbol", a.symbol);
        e.addProperty("action", up ? "Buy" : "Sell");
        e.addProperty("expirationDate", iso(System.currentTimeMillis() + 30 * MINUTE));
        e.addProperty("price", format(a, price));
        e.addProperty("takeProfit", format(a, up ? price + range : price - range));
        e.addProperty("stopLoss", format(a, up ? price - range / 2 : price + range / 2));
        events.put(e.get("id").getAsString(), e);
        return e;
    }

    private void trimCrowd() {
        List<String> crowd = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : events.entrySet()) {
            if (entry.getValue().get("group").getAsInt() == 4) {
                crowd.add(entry.getKey());
            }
        }
        for (int i = 0; i < crowd.size() - MAX_CROWD_EVENTS; i++) {
            events.remove(crowd.get(i));
        }
    }

    /** Ends signals that expired or hit their levels and moves calendar events along in time. */
    private List<JsonObject> updateEvents(Map<String, double[]> sentiment) {
        List<JsonObject> changed = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject e : new ArrayList<>(events.values())) {
            if (e.get("group").getAsInt() != 1 || !e.get("active").getAsBoolean()) {
                continue;
            }
            AssetDef a = assets.get(e.get("symbol").getAsString());
            boolean buy = "Buy".equals(e.get("action").getAsString());
            double tp = Double.parseDouble(e.get("takeProfit").getAsString());
            double sl = Double.parseDouble(e.get("stopLoss").getAsString());
            boolean hit = buy ? (bid(a) >= tp || bid(a) <= sl) : (ask(a) <= tp || ask(a) >= sl);
            if (hit || parseIso(e.get("expirationDate").getAsString()) <= now) {
                e.addProperty("active", false);
                e.addProperty("lastUpdate", iso(now));
                changed.add(e);
            }
        }
        for (Map.Entry<String, JsonObject> entry : mCalendar.entrySet()) {
            String type = entry.getKey();
            JsonObject c = entry.getValue();
            long date = mCalendarDates.get(type);
            String status = calendarStatus(now, date);
            JsonObject e = events.get("economic-" + type);
            if (e != null && status.equals(e.get("status").getAsString())) {
                continue;
            }
            if (e == null) {
                e = new JsonObject();
                e.addProperty("id", "economic-" + type);
                e.addProperty("group", 2);
                e.addProperty("creationTime", iso(now));
                e.addProperty("date", iso(date));
                e.addProperty("type", type);
                e.addProperty("country", c.get("country").getAsString());
                e.addProperty("currency", c.get("currency").getAsString());
                JsonArray positive = new JsonArray();
                JsonArray negative = new JsonArray();
                for (AssetDef a : assets.values()) {
                    if (a.base.equals(c.get("currency").getAsString())) {
                        positive.add(a.symbol);
                    } else if (a.quote.equals(c.get("currency").getAsString())) {
                        negative.add(a.symbol);
                    }
                }
                e.add("positiveAssets", positive);
                e.add("negativeAssets", negative);
                e.addProperty("forecast", c.get("forecast").getAsDouble());
                e.addProperty("previous", c.get("previous").getAsDouble());
                e.addProperty("unit", c.get("unit").getAsString());
                e.addProperty("impact", "NA");
                events.put(e.get("id").getAsString(), e);
            }
            e.addProperty("status", status);
            e.addProperty("lastUpdate", iso(now));
            if ((status.equals("Published") || status.equals("Outdated")) && !e.has("actual")) {
                double forecast = c.get("forecast").getAsDouble();
                double actual = Market.round(forecast * (1 + 0.1 * mRandom.nextGaussian()), 2);
                e.addProperty("actual", actual);
                e.addProperty("impact", actual > forecast ? "Positive" : actual < forecast ? "Negative" : "Neutral");
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("buyPercent", buyPercent(c.get("currency").getAsString(), sentiment));
            e.add("tradingStats", stats);
            changed.add(e);
        }
        return changed;
    }

    /** Share of buy volume in the users' open positions on assets priced against the currency. */
    private int buyPercent(String currency, Map<String, double[]> sentiment) {
        double buy = 0;
        double sell = 0;
        for (AssetDef a : assets.values()) {
            double[] v = sentiment.get(a.symbol);
            if (v == null || (!a.base.equals(currency) && !a.quote.equals(currency))) {
                continue;
            }
            boolean baseSide = a.base.equals(currency);
            buy += baseSide ? v[0] : v[1];
            sell += baseSide ? v[1] : v[0];
        }
        return buy + sell == 0 ? 50 : (int) Math.round(buy / (buy + sell) * 100);
    }

    private static String calendarStatus(long now, long date) {
        if (now < date - 240 * MINUTE) return "New";
        if (now < date - 60 * MINUTE) return "Soon";
        if (now < date) return "VerySoon";
        if (now < date + 5 * MINUTE) return "Pending";
        if (now < date + 360 * MINUTE) return "Published";
        return "Outdated";
    }

    JsonObject economicEvent(String type) {
        return events.get("economic-" + type);
    }

    /** Events whose group is in the mask (1 signals, 2 economic, 4 crowd). */
    JsonArray eventsFor(int mask, List<JsonObject> from) {
        JsonArray array = new JsonArray();
        for (JsonObject e : from) {
            if ((e.get("group").getAsInt() & mask) != 0) {
                array.add(e.deepCopy());
            }
        }
        return array;
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static long parseIso(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
