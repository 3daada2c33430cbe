/*
 * Stand-in for the trading server: its in-memory state and rules. Users,
 * sessions, demo and real accounts, positions, limit orders, price alerts, history, cashier,
 * KYC documents, questionnaire answers, preferences and system messages live here; every reply
 * the gateway sends is built from this state. Nothing is stored on disk.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {

    /** Credentials of the user the server starts with (a demo and a real account). */
    static final String SEED_EMAIL = "demo@elladex.test";
    static final String SEED_PASSWORD = "Demo1234";
    /** A lead (no password yet) the server starts with, found by its registration token. */
    static final String SEED_LEAD_EMAIL = "lead@elladex.test";
    static final String SEED_LEAD_TOKEN = "lead-token-1";
    /** Users the server starts with for cashback: a challenge running from now, reached by
     *  trading, and a plan whose weekly challenges began ten weeks ago, so its current one has expired. */
    static final String SEED_CASHBACK_EMAIL = "cashback@elladex.test";
    static final String SEED_EXPIRED_CASHBACK_EMAIL = "cashback.expired@elladex.test";
    /** A user in Spain, where the risk statement must be approved before trading on the real account. */
    static final String SEED_SPANISH_EMAIL = "es@elladex.test";
    /** A trader whose questionnaire is answered at the top level, so the higher leverage is offered. */
    static final String SEED_EXPERT_EMAIL = "expert@elladex.test";

    /** Answer that carries an error code instead of data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Where state changes are pushed; the gateway implements it. */
    interface Pusher {
        void toUser(User user, String topic, String qualifier, JsonElement data);
    }

    static final class Account {
        String guid;
        boolean real;
        double balance;
        double pendingWithdrawal;
        double deposits;
        final Map<String, Pos> open = new LinkedHashMap<>();
        final Map<String, Pos> orders = new LinkedHashMap<>();
        final List<Pos> closed = new ArrayList<>();
    }

    static final class Pos {
        String guid, displayId, symbol, side, status, type, openTs, closeTs, closeReason = "None", openReason = "None";
        String convId = "";
        double price, closePrice, qty, pnl, sl, slAmount, tp, tpAmount;
        boolean triggerAbove;
        long closedAt;
    }

    /** A cashback challenge: trade `requirement` times between grant and expiration to claim `amount`. */
    static final class Cashback {
        String id, challenge;
        double requirement, amount;
        long grant, expiration;
        int extensions;
        boolean claimed;
    }

    static final class Alert {
        String id, symbol, direction, status;
        double rate;
    }

    static final class Txn {
        String id, kind, methodType, status, errorCode = "", accountId;
        double amount;
        long time;
        User user;
    }

    static final class Resource {
        String id, side, fileType;
        long uploaded;
        byte[] bytes;
    }

    static final class Doc {
        String id, cls, type, last4;
        boolean twoSided;
        long lastUpdate;
        final List<Resource> resources = new ArrayList<>();
    }

    static final class User {
        String guid, userId, email, password, firstName, lastName, telephone, countryCode, locale, communicationLocale,
                dateOfBirth, status = "User", registrationToken, uploadKey, resetToken, promoCode, rateUsStatus;
        JsonObject financialInfo;
        Account demo, real;
        boolean activeReal, loggedInBefore, riskStatementApproved, riskDisclaimerSigned, phoneValidated;
        Boolean maxLeverageAnswer;
        long accountsOpened;
        String pendingPhone, pendingPhoneCode;
        final Set<String> favorites = new HashSet<>();
        final Map<String, String> preferences = new HashMap<>();
        final Map<String, JsonArray> answers = new LinkedHashMap<>();
        final Set<String> readMessages = new HashSet<>();
        final Map<String, Alert> alerts = new LinkedHashMap<>();
        final List<JsonObject> paymentAccounts = new ArrayList<>();
        final List<Txn> transactions = new ArrayList<>();
        final List<Doc> docs = new ArrayList<>();
        Cashback cashback;

        Account active() {
            return activeReal ? real : demo;
        }
    }

    static final class Session {
        String token, hardwareId;
        User user;
    }

    final JsonObject content;
    final Market market;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, JsonArray> pushSettings = new HashMap<>();
    final Map<String, Txn> transactions = new HashMap<>();
    final Map<String, Resource> files = new HashMap<>();
    /** Mails and text messages the server "sent" (reset links, phone codes), newest last. */
    final List<String> outbox = new ArrayList<>();
    final List<JsonObject> clientEvents = new ArrayList<>();
    Pusher pusher = (user, topic, qualifier, data) -> { };
    private final SecureRandom mRandom = new SecureRandom();
    private long mSeq = 100000;

    State() {
        content = load("standin/content.json");
        market = new Market(load("standin/assets.json"), content);
        seedTrader(register(SEED_EMAIL, SEED_PASSWORD, "Dana", "Demo", "+442071234567", null, "GB"));
        User lead = new User();
        lead.favorites.addAll(market.watchlist);
        lead.guid = UUID.randomUUID().toString();
        lead.userId = String.valueOf(++mSeq);
        lead.email = SEED_LEAD_EMAIL;
        lead.firstName = "Lee";
        lead.lastName = "Lead";
        lead.status = "Lead";
        lead.countryCode = "DE";
        lead.registrationToken = SEED_LEAD_TOKEN;
        users.put(lead.email, lead);
        long now = System.currentTimeMillis();
        register(SEED_CASHBACK_EMAIL, SEED_PASSWORD, "Cara", "Cashback", "+442071234568", null, "GB").cashback = newCashback(now);
        register(SEED_EXPIRED_CASHBACK_EMAIL, SEED_PASSWORD, "Eli", "Expired", "+442071234569", null, "GB").cashback =
                newCashback(now - 10 * cashbackPeriod());
        seedTrader(register(SEED_SPANISH_EMAIL, SEED_PASSWORD, "Sara", "Serrano", "+34911234567", null, "ES"));
        User expert = register(SEED_EXPERT_EMAIL, SEED_PASSWORD, "Max", "Expert", "+442071234570", null, "GB");
        seedTrader(expert);
        for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("questionnaire").entrySet()) {
            if (entry.getValue().getAsJsonObject().has("scored")) {
                JsonArray options = entry.getValue().getAsJsonObject().getAsJsonArray("OPTIONS");
                JsonArray answer = new JsonArray();
                answer.add(options.get(options.size() - 1));
                expert.answers.put(entry.getKey(), answer);
            }
        }
    }

    /** A seeded trader: 1,000 on the real account from a saved card, and the questionnaire answered. */
    private void seedTrader(User user) {
        JsonObject card = new JsonObject();
        card.addProperty("methodId", "1");
        card.addProperty("methodType", "CreditCard");
        JsonObject details = new JsonObject();
        details.addProperty("number", "4242424242424242");
        details.addProperty("cvv", "123");
        details.addProperty("expirationMonth", 12);
        details.addProperty("expirationYear", 2030);
        details.addProperty("holderName", user.firstName + " " + user.lastName);
        card.add("details", details);
        deposit(user, 1000, card);
        for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("questionnaire").entrySet()) {
            JsonObject question = entry.getValue().getAsJsonObject();
            JsonArray options = question.getAsJsonArray("OPTIONS");
            JsonArray answer = new JsonArray();
            if (options.size() > 0) {
                answer.add(options.get(Math.min(1, options.size() - 1)));
            } else if (question.get("required").getAsBoolean()) {
                answer.add(seedAnswer(entry.getKey(), user));
            }
            if (answer.size() > 0) {
                user.answers.put(entry.getKey(), answer);
            }
        }
    }

    private static String seedAnswer(String field, User user) {
        switch (field) {
            case "NAME": return user.firstName;
            case "SURNAME": return user.lastName;
            case "DATE_OF_BIRTH": return "1990-01-01";
            case "NATIONALITY":
            case "COUNTRY": return user.countryCode;
            case "ADDRESS1": return "1 Test Street";
            case "CITY":
            case "TOWN_OF_BIRTH": return "London";
            case "ZIP_CODE": return "EC1A 1AA";
            case "PHONE_NUMBER": return user.telephone;
            default: return "-";
        }
    }

    private static JsonObject load(String resource) {
        InputStream in = State.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing data file " + resource + " on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String nextId(String prefix) {
        return prefix + (++mSeq);
    }

    String newToken() {
        byte[] bytes = new byte[18];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    double cashier(String key) {
        return content.getAsJsonObject("cashier").get(key).getAsDouble();
    }

    // ---------------------------------------------------------------- users and sessions

    User findUser(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    User register(String email, String password, String firstName, String lastName, String telephone, String promoCode, String countryCode) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("INVALID_EMAIL", "Invalid email");
        }
        if (findUser(email) != null) {
            throw new Fail("USER_ALREADY_EXISTS", "This email is already registered");
        }
        checkPassword(password);
        if (promoCode != null && !promoCode.isEmpty() && !content.getAsJsonObject("promoCodes").has(promoCode)) {
            throw new Fail("INVALID_PROMO_CODE", "Invalid promo code");
        }
        User user = new User();
        user.favorites.addAll(market.watchlist);
        user.guid = UUID.randomUUID().toString();
        user.userId = String.valueOf(++mSeq);
        user.email = email.trim().toLowerCase(Locale.ROOT);
        user.password = password;
        user.firstName = firstName;
        user.lastName = lastName;
        user.telephone = telephone;
        user.promoCode = promoCode;
        user.countryCode = countryCode;
        openAccounts(user);
        users.put(user.email, user);
        return user;
    }

    private void openAccounts(User user) {
        user.accountsOpened = System.currentTimeMillis();
        user.uploadKey = newToken();
        user.demo = new Account();
        user.demo.guid = UUID.randomUUID().toString();
        user.demo.balance = content.get("demoStartBalance").getAsDouble();
        user.real = new Account();
        user.real.guid = UUID.randomUUID().toString();
        user.real.real = true;
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < 6 || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            throw new Fail("INVALID_PASSWORD", "The password needs at least 6 characters with letters and digits");
        }
    }

    Session login(String email, String password, String hardwareId) {
        User user = findUser(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            throw new Fail("WRONG_CREDENTIALS", "Wrong email or password");
        }
        return openSession(user, hardwareId);
    }

    Session openSession(User user, String hardwareId) {
        Session session = new Session();
        session.token = newToken();
        session.user = user;
        session.hardwareId = hardwareId;
        sessions.put(session.token, session);
        return session;
    }

    /** Turns a lead into a user with the given password and opens a session for it. */
    Session convertLead(String email, String password, String telephone, String hardwareId) {
        User lead = findUser(email);
        if (lead == null || !"Lead".equals(lead.status)) {
            throw new Fail("WRONG_CREDENTIALS", "No lead with this email");
        }
        checkPassword(password);
        lead.password = password;
        lead.telephone = telephone;
        lead.status = "User";
        lead.activeReal = true;
        openAccounts(lead);
        return openSession(lead, hardwareId);
    }

    String userStatus(User user) {
        if ("Lead".equals(user.status)) {
            return "Lead";
        }
        return user.real.deposits > 0 ? "ActiveUser" : "User";
    }

    int regulation(User user) {
        return regulation(user == null ? null : user.countryCode);
    }

    int regulation(String countryCode) {
        JsonObject byCountry = content.getAsJsonObject("regulationByCountry");
        return countryCode != null && byCountry.has(countryCode) ? byCountry.get(countryCode).getAsInt() : byCountry.get("DEFAULT").getAsInt();
    }

    boolean shouldApproveRiskStatement(User user) {
        if (user == null || user.riskStatementApproved || !user.activeReal) {
            return false;
        }
        for (JsonElement country : content.getAsJsonArray("riskStatementCountries")) {
            if (country.getAsString().equals(user.countryCode)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- questionnaire and KYC

    JsonObject questionnaire(User user) {
        JsonObject o = new JsonObject();
        int level = atLevel(user);
        o.addProperty("isMaxLeverageEligible", maxLeverageEligible(user));
        o.addProperty("isPersonalInfoLocked", user.real.deposits > 0);
        o.addProperty("isCompleted", atCompleted(user));
        o.addProperty("level", level);
        JsonObject answers = new JsonObject();
        // the personal answers known from registration, until the user gives others
        String[][] known = {{"NAME", user.firstName}, {"SURNAME", user.lastName}, {"COUNTRY", user.countryCode},
                {"PHONE_NUMBER", user.telephone}};
        for (String[] answer : known) {
            if (answer[1] != null && !answer[1].isEmpty()) {
                JsonArray value = new JsonArray();
                value.add(answer[1]);
                answers.add(answer[0], value);
            }
        }
        for (Map.Entry<String, JsonArray> entry : user.answers.entrySet()) {
            answers.add(entry.getKey(), entry.getValue().deepCopy());
        }
        o.add("answers", answers);
        return o;
    }

    boolean atCompleted(User user) {
        for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("questionnaire").entrySet()) {
            if (entry.getValue().getAsJsonObject().get("required").getAsBoolean()) {
                JsonArray answer = user.answers.get(entry.getKey());
                if (answer == null || answer.size() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 1..4 from the positions of the chosen options in the scored questions. */
    int atLevel(User user) {
        int score = 0;
        int questions = 0;
        for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("questionnaire").entrySet()) {
            JsonObject question = entry.getValue().getAsJsonObject();
            if (!question.has("scored")) {
                continue;
            }
            questions++;
            JsonArray answer = user.answers.get(entry.getKey());
            if (answer != null && answer.size() > 0) {
                int index = 0;
                JsonArray options = question.getAsJsonArray("OPTIONS");
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getAsString().equals(answer.get(0).getAsString())) {
                        index = i;
                    }
                }
                score += index;
            }
        }
        return questions == 0 ? 1 : 1 + Math.min(3, score * 3 / Math.max(1, questions * 2));
    }

    boolean maxLeverageEligible(User user) {
        return atCompleted(user) && atLevel(user) >= content.getAsJsonObject("maxLeverage").get("eligibleFromLevel").getAsInt();
    }

    JsonObject kycInfo(User user) {
        JsonObject o = new JsonObject();
        if (!atCompleted(user)) {
            o.addProperty("status", "Pending");
            o.addProperty("reason", "NoAppropriatenessTest");
        } else if (user.real.deposits >= content.get("kycDocumentsFrom").getAsDouble() && doc(user, "Identification", null).resources.isEmpty()) {
            o.addProperty("status", "Pending");
            o.addProperty("reason", "MissingDocuments");
        } else {
            o.addProperty("status", "Approved");
            o.addProperty("reason", "NA");
        }
        return o;
    }

    /** The user's document of the class (and card), created on first use. */
    Doc doc(User user, String cls, String last4) {
        for (Doc doc : user.docs) {
            if (doc.cls.equals(cls) && (last4 == null || last4.equals(doc.last4))) {
                return doc;
            }
        }
        Doc doc = new Doc();
        doc.id = nextId("doc-");
        doc.cls = cls;
        doc.last4 = last4;
        doc.twoSided = !"ResidencyProof".equals(cls);
        doc.lastUpdate = System.currentTimeMillis();
        user.docs.add(doc);
        return doc;
    }

    /** Required documents: identity, residence and every saved card. */
    List<Doc> documents(User user) {
        doc(user, "Identification", null);
        doc(user, "ResidencyProof", null);
        for (JsonObject account : user.paymentAccounts) {
            if ("CreditCard".equals(account.get("methodType").getAsString())) {
                doc(user, "CreditCard", last4(account));
            }
        }
        return user.docs;
    }

    static String last4(JsonObject paymentAccount) {
        String number = paymentAccount.getAsJsonObject("details").get("number").getAsString();
        return number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }

    JsonObject docJson(User user, Doc doc, String base, Resource first) {
        JsonObject o = new JsonObject();
        o.addProperty("id", doc.id);
        o.addProperty("class", doc.cls);
        boolean missing = doc.resources.isEmpty();
        o.addProperty("status", missing ? "Missing" : "Pending");
        o.addProperty("twoSided", doc.twoSided);
        o.addProperty("daysToBlock", content.get("kycDaysToBlock").getAsString());
        o.addProperty("uploadUrl", base + "/kyc/upload/" + user.uploadKey + "/" + doc.id + "/Front");
        o.addProperty("backUploadUrl", base + "/kyc/upload/" + user.uploadKey + "/" + doc.id + "/Back");
        o.addProperty("lastUpdate", Market.iso(doc.lastUpdate));
        if (doc.type != null) {
            o.addProperty("type", doc.type);
        }
        if (doc.last4 != null) {
            o.addProperty("last4digits", doc.last4);
        }
        o.addProperty("frontStatus", sideStatus(doc, "Front"));
        o.addProperty("backStatus", doc.twoSided ? sideStatus(doc, "Back") : "NotRequired");
        JsonArray resources = new JsonArray();
        List<Resource> ordered = new ArrayList<>(doc.resources);
        if (first != null) {
            ordered.remove(first);
            ordered.add(0, first);
        }
        for (Resource r : ordered) {
            JsonObject res = new JsonObject();
            res.addProperty("id", r.id);
            res.addProperty("uploadDate", Market.iso(r.uploaded));
            res.addProperty("url", base + "/kyc/file/" + r.id);
            res.addProperty("thumbnailUrl", base + "/kyc/file/" + r.id);
            res.addProperty("fileType", r.fileType);
            res.addProperty("side", r.side);
            resources.add(res);
        }
        o.add("resources", resources);
        return o;
    }

    private static String sideStatus(Doc doc, String side) {
        for (Resource r : doc.resources) {
            if (r.side.equals(side)) {
                return "Pending";
            }
        }
        return "Missing";
    }

    JsonObject uploadDocument(String uploadKey, String docId, String side, String type, byte[] bytes, String base) {
        for (User user : users.values()) {
            if (!uploadKey.equals(user.uploadKey)) {
                continue;
            }
            for (Doc doc : user.docs) {
                if (doc.id.equals(docId)) {
                    Resource r = new Resource();
                    r.id = nextId("file-");
                    r.side = "Back".equalsIgnoreCase(side) ? "Back" : "Front";
                    r.fileType = "png";
                    r.uploaded = System.currentTimeMillis();
                    r.bytes = bytes;
                    files.put(r.id, r);
                    doc.resources.removeIf(old -> old.side.equals(r.side));
                    doc.resources.add(r);
                    doc.lastUpdate = r.uploaded;
                    if (type != null && !type.isEmpty() && !"null".equals(type)) {
                        doc.type = type;
                    }
                    pushAccount(user);
                    JsonObject data = new JsonObject();
                    data.add("document", docJson(user, doc, base, r));
                    return data;
                }
            }
        }
        throw new Fail("DOCUMENT_NOT_FOUND", "Unknown upload address");
    }

    // ---------------------------------------------------------------- account status

    static final class Figures {
        double openPnl, usedMargin, equity, freeMargin;
        int level;
    }

    double margin(Pos p) {
        Market.AssetDef a = market.assets.get(p.symbol);
        return p.qty * a.mid * market.toAccount(a.quote) / a.leverage;
    }

    Figures figures(Account account) {
        Figures f = new Figures();
        for (Pos p : account.open.values()) {
            f.openPnl += p.pnl;
            f.usedMargin += margin(p);
        }
        f.equity = account.balance + f.openPnl;
        f.freeMargin = f.equity - f.usedMargin;
        if (f.usedMargin <= 0) {
            // no margin in use: the healthy level, as the app's gauge shows it
            f.level = 4;
        } else {
            double ratio = f.equity / f.usedMargin;
            f.level = ratio >= 3 ? 4 : ratio >= 2 ? 3 : ratio >= 1.5 ? 2 : 1;
        }
        return f;
    }

    JsonObject accountInfo(Account account) {
        Figures f = figures(account);
        JsonObject o = new JsonObject();
        o.addProperty("orders", account.orders.size());
        o.addProperty("positions", account.open.size());
        o.addProperty("balance", Market.round(account.balance, 2));
        o.addProperty("freeMargin", Market.round(f.freeMargin, 2));
        o.addProperty("usedMargin", Market.round(f.usedMargin, 2));
        o.addProperty("equity", Market.round(f.equity, 2));
        o.addProperty("equityLevel", f.level);
        o.addProperty("openPNL", Market.round(f.openPnl, 2));
        o.addProperty("pendingWithdrawalAmount", Market.round(account.pendingWithdrawal, 2));
        o.addProperty("cashback", 0);
        o.addProperty("isCloseToTradeout", f.level == 1);
        return o;
    }

    static JsonObject emptyAccountInfo() {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"orders", "positions", "balance", "freeMargin", "usedMargin", "equity", "equityLevel", "openPNL", "pendingWithdrawalAmount", "cashback"}) {
            o.addProperty(key, 0);
        }
        o.addProperty("isCloseToTradeout", false);
        return o;
    }

    long hash(User user) {
        return (user.active().guid.hashCode() & 0x7fffffffL) + 1;
    }

    JsonObject accountStatus(User user) {
        Account account = user.active();
        JsonObject o = new JsonObject();
        o.add("accountInfo", accountInfo(account));
        o.addProperty("hash", hash(user));
        o.add("kycInfo", kycInfo(user));
        o.addProperty("orders", account.orders.size());
        o.addProperty("positions", account.open.size());
        int pgLevel = user.real.deposits >= cashier("riskDisclaimerFrom") ? 2 : user.real.deposits > 0 ? 1 : 0;
        o.addProperty("pgLevel", pgLevel);
        o.addProperty("pgNeedToSignRiskDisclaimer", user.activeReal && pgLevel >= 2 && !user.riskDisclaimerSigned);
        o.addProperty("shouldApproveRiskStatement", shouldApproveRiskStatement(user));
        o.addProperty("mandatorySLTP", content.getAsJsonObject("mandatorySLTPByRegulation").get(String.valueOf(regulation(user))).getAsString());
        JsonArray bonuses = new JsonArray();
        if (user.activeReal && user.telephone != null && !user.telephone.isEmpty()) {
            JsonObject bonus = new JsonObject();
            bonus.addProperty("id", "phone-" + user.userId);
            bonus.addProperty("type", "PhoneVerification");
            bonus.addProperty("status", user.phoneValidated ? "Released" : "Active");
            bonus.addProperty("amount", content.get("phoneBonus").getAsFloat());
            bonus.addProperty("grantDate", Market.iso(user.accountsOpened));
            bonus.addProperty("canExtend", false);
            bonus.addProperty("bonusCoefficient", 1);
            bonuses.add(bonus);
        }
        if (user.cashback != null) {
            bonuses.add(cashbackJson(user, user.cashback));
        }
        o.add("bonuses", bonuses);
        o.add("features", features(user));
        return o;
    }

    // ---------------------------------------------------------------- cashback

    private JsonObject cashbackPlan() {
        return content.getAsJsonObject("cashback");
    }

    long cashbackPeriod() {
        return cashbackPlan().get("periodDays").getAsLong() * 24 * 3600 * 1000;
    }

    /** The plan's challenge that starts at the given time. */
    Cashback newCashback(long grant) {
        Cashback c = new Cashback();
        c.id = nextId("cashback-");
        c.challenge = cashbackPlan().get("challenge").getAsString();
        c.requirement = cashbackPlan().get("requirement").getAsDouble();
        c.amount = cashbackPlan().get("amount").getAsDouble();
        c.grant = grant;
        c.expiration = grant + cashbackPeriod();
        return c;
    }

    /** Trades the user opened on the active account within the challenge's time. */
    double achievement(User user, Cashback c) {
        List<Pos> all = new ArrayList<>(user.active().open.values());
        all.addAll(user.active().closed);
        int trades = 0;
        for (Pos p : all) {
            long opened = Market.parseIso(p.openTs);
            if (opened >= c.grant && opened <= c.expiration) {
                trades++;
            }
        }
        return trades;
    }

    String cashbackStatus(User user, Cashback c) {
        if (c.claimed) {
            return "Released";
        }
        if (achievement(user, c) >= c.requirement) {
            return "Achieved";
        }
        return System.currentTimeMillis() > c.expiration ? "Expired" : "Active";
    }

    JsonObject cashbackJson(User user, Cashback c) {
        String status = cashbackStatus(user, c);
        JsonObject challenge = new JsonObject();
        challenge.addProperty("type", c.challenge);
        challenge.addProperty("requirement", c.requirement);
        challenge.addProperty("achievement", Math.min(achievement(user, c), c.requirement));
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("type", "Cashback");
        o.addProperty("status", status);
        o.addProperty("amount", c.amount);
        o.addProperty("grantDate", Market.iso(c.grant));
        o.addProperty("expirationDate", Market.iso(c.expiration));
        o.add("challenge", challenge);
        o.addProperty("canExtend", "Expired".equals(status) && c.extensions < cashbackPlan().get("extensions").getAsInt());
        o.addProperty("bonusCoefficient", 1);
        return o;
    }

    private Cashback cashback(User user, String id) {
        if (user.cashback == null || !user.cashback.id.equals(id)) {
            throw new Fail("BONUS_DOES_NOT_EXIST", "No such bonus");
        }
        return user.cashback;
    }

    /** Credits an achieved challenge's amount to the active account; returns the amount. */
    double claimBonus(User user, String id) {
        Cashback c = cashback(user, id);
        if (!"Achieved".equals(cashbackStatus(user, c))) {
            throw new Fail("BONUS_NOT_CLAIMABLE", "The target has not been reached");
        }
        c.claimed = true;
        user.active().balance += c.amount;
        pushAccount(user);
        return c.amount;
    }

    /** Gives an expired challenge one more period from its expiration. */
    void extendBonus(User user, String id) {
        Cashback c = cashback(user, id);
        if (!cashbackJson(user, c).get("canExtend").getAsBoolean()) {
            throw new Fail("BONUS_CANNOT_BE_EXTENDED", "This target cannot be extended");
        }
        c.extensions++;
        c.expiration += cashbackPeriod();
        pushAccount(user);
    }

    /** Drops an expired challenge; the plan's next one starts where it ended. */
    void skipBonus(User user, String id) {
        Cashback c = cashback(user, id);
        if (!"Expired".equals(cashbackStatus(user, c))) {
            throw new Fail("BONUS_NOT_EXPIRED", "Only an expired target can be skipped");
        }
        user.cashback = newCashback(c.expiration);
        pushAccount(user);
    }

    JsonArray features(User user) {
        JsonArray features = new JsonArray();
        JsonObject tradingCentral = new JsonObject();
        tradingCentral.addProperty("id", 5);
        tradingCentral.addProperty("name", "TradingCentral");
        tradingCentral.addProperty("status", user != null && user.activeReal && user.real.deposits >= cashier("tradingCentralFrom") ? 1 : 0);
        features.add(tradingCentral);
        return features;
    }

    void pushAccount(User user) {
        pusher.toUser(user, "account", "AccountStatusUpdateResponse", accountStatus(user));
    }

    // ---------------------------------------------------------------- positions

    JsonObject posJson(Pos p) {
        JsonObject o = new JsonObject();
        o.addProperty("symbol", p.symbol);
        o.addProperty("GUID", p.guid);
        o.addProperty("displayId", p.displayId);
        o.addProperty("id", p.displayId);
        o.addProperty("side", p.side);
        o.addProperty("status", p.status);
        o.addProperty("type", p.type);
        o.addProperty("price", p.price);
        o.addProperty("closePrice", p.closePrice);
        o.addProperty("buyQuantity", "Buy".equals(p.side) ? p.qty : 0);
        o.addProperty("sellQuantity", "Sell".equals(p.side) ? p.qty : 0);
        o.addProperty("openTimestamp", p.openTs);
        if (p.closeTs != null) {
            o.addProperty("closeTimestamp", p.closeTs);
        }
        o.addProperty("pnl", Market.round(p.pnl, 2));
        o.addProperty("pnlConvertQuoteId", p.convId);
        o.addProperty("closeReason", p.closeReason);
        o.addProperty("openReason", p.openReason);
        o.addProperty("stopLossPrice", p.sl);
        o.addProperty("stopLossAmount", p.slAmount);
        o.addProperty("takeProfitPrice", p.tp);
        o.addProperty("takeProfitAmount", p.tpAmount);
        o.addProperty("sltpCurrency", Market.ACCOUNT_CURRENCY);
        o.addProperty("maxFixedMarginAmount", 0);
        return o;
    }

    JsonObject alertJson(Alert a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("symbol", a.symbol);
        o.addProperty("direction", a.direction);
        o.addProperty("status", a.status);
        o.addProperty("alertRate", a.rate);
        return o;
    }

    JsonObject positionsSnapshot(User user) {
        JsonObject o = new JsonObject();
        JsonObject positions = new JsonObject();
        for (Pos p : user.active().open.values()) {
            positions.add(p.displayId, posJson(p));
        }
        JsonObject orders = new JsonObject();
        for (Pos p : user.active().orders.values()) {
            orders.add(p.displayId, posJson(p));
        }
        JsonObject alerts = new JsonObject();
        for (Alert a : user.alerts.values()) {
            alerts.add(a.id, alertJson(a));
        }
        o.add("positions", positions);
        o.add("orders", orders);
        o.add("0", alerts);
        return o;
    }

    /** Pushes execution report items (each {position} or {priceAlert}) and the account status. */
    void report(User user, Account account, List<JsonObject> items) {
        if (items.isEmpty() || account != user.active()) {
            return;
        }
        JsonObject data = new JsonObject();
        JsonArray report = new JsonArray();
        items.forEach(report::add);
        data.add("executionReport", report);
        pusher.toUser(user, "positions", "PositionsUpdateResponse", data);
        pushAccount(user);
    }

    static JsonObject item(String key, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static double num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    Market.AssetDef tradableAsset(String symbol) {
        Market.AssetDef a = symbol == null ? null : market.assets.get(symbol);
        if (a == null) {
            throw new Fail("INVALID_SYMBOL", "Unknown asset " + symbol);
        }
        if (!market.isOpen(a)) {
            throw new Fail("TRADING_IS_NOT_ALLOWED", "Trading on " + symbol + " is closed now");
        }
        return a;
    }

    Pos open(User user, JsonObject order, String signalId) {
        if (order == null) {
            throw new Fail("INVALID_ORDER", "No order");
        }
        Market.AssetDef a = tradableAsset(str(order, "symbol"));
        String side = str(order, "side");
        if (!"Buy".equals(side) && !"Sell".equals(side)) {
            throw new Fail("INVALID_ORDER", "Side must be Buy or Sell");
        }
        double qty = num(order, "quantity");
        if (qty < a.min() || qty > a.max()) {
            throw new Fail("INVALID_AMOUNT", "Amount outside " + a.min() + ".." + a.max());
        }
        if (shouldApproveRiskStatement(user)) {
            throw new Fail("RISK_STATEMENT_NOT_APPROVED", "The risk statement must be approved first");
        }
        Account account = user.active();
        boolean limit = "Limit".equals(str(order, "type"));
        Pos p = new Pos();
        p.guid = UUID.randomUUID().toString();
        p.displayId = String.valueOf(++mSeq);
        p.symbol = a.symbol;
        p.side = side;
        p.qty = qty;
        p.type = limit ? "Limit" : "Market";
        p.convId = market.conversionSymbol(a);
        p.openTs = Market.iso(System.currentTimeMillis());
        p.openReason = signalId != null ? "UserSignal" : "User";
        double market = "Buy".equals(side) ? this.market.ask(a) : this.market.bid(a);
        if (limit) {
            p.price = num(order, "price");
            if (p.price <= 0) {
                throw new Fail("INVALID_RATE", "A limit order needs a rate");
            }
            p.triggerAbove = p.price > market;
            p.status = "Pending";
            p.openReason = "None";
        } else {
            p.price = market;
            p.status = "Open";
            if (margin(p) > figures(account).freeMargin) {
                throw new Fail("INSUFFICIENT_FUNDS", "Not enough free margin");
            }
        }
        setLimits(p, order);
        List<JsonObject> items = new ArrayList<>();
        if (limit) {
            account.orders.put(p.displayId, p);
        } else {
            revalue(p);
            account.open.put(p.displayId, p);
        }
        items.add(item("position", posJson(p)));
        report(user, account, items);
        return p;
    }

    private void setLimits(Pos p, JsonObject order) {
        double sl = num(order, "stopLossPrice");
        double tp = num(order, "takeProfitPrice");
        boolean buy = "Buy".equals(p.side);
        if (sl > 0 && (buy ? sl >= p.price : sl <= p.price)) {
            throw new Fail("INVALID_RATE", "The stop loss is on the wrong side of the rate");
        }
        if (tp > 0 && (buy ? tp <= p.price : tp >= p.price)) {
            throw new Fail("INVALID_RATE", "The take profit is on the wrong side of the rate");
        }
        p.sl = sl;
        p.tp = tp;
        p.slAmount = Math.abs(num(order, "stopLossAmount"));
        p.tpAmount = Math.abs(num(order, "takeProfitAmount"));
    }

    void revalue(Pos p) {
        Market.AssetDef a = market.assets.get(p.symbol);
        double rate = market.toAccount(a.quote);
        p.pnl = "Buy".equals(p.side) ? (market.bid(a) - p.price) * p.qty * rate : (p.price - market.ask(a)) * p.qty * rate;
    }

    private Pos find(Map<String, Pos> map, String guid) {
        for (Pos p : map.values()) {
            if (p.guid.equals(guid) || p.displayId.equals(guid)) {
                return p;
            }
        }
        return null;
    }

    Pos close(User user, String guid, JsonObject order) {
        Account account = user.active();
        boolean limit = order != null && "Limit".equals(str(order, "type"));
        Pos p = limit ? find(account.orders, guid) : find(account.open, guid);
        if (p == null) {
            p = limit ? find(account.open, guid) : find(account.orders, guid);
            limit = p != null && "Pending".equals(p.status);
        }
        if (p == null) {
            throw new Fail("POSITION_DOES_NOT_EXIST", "The position no longer exists");
        }
        List<JsonObject> items = new ArrayList<>();
        if (limit) {
            cancelOrder(account, p);
        } else {
            tradableAsset(p.symbol);
            closeAt(account, p, "User");
        }
        items.add(item("position", posJson(p)));
        report(user, account, items);
        return p;
    }

    private void cancelOrder(Account account, Pos p) {
        account.orders.remove(p.displayId);
        p.status = "Canceled";
        p.closeTs = Market.iso(System.currentTimeMillis());
    }

    private void closeAt(Account account, Pos p, String reason) {
        Market.AssetDef a = market.assets.get(p.symbol);
        revalue(p);
        p.closePrice = "Buy".equals(p.side) ? market.bid(a) : market.ask(a);
        p.status = "Closed";
        p.closeReason = reason;
        p.closedAt = System.currentTimeMillis();
        p.closeTs = Market.iso(p.closedAt);
        account.balance += p.pnl;
        account.open.remove(p.displayId);
        account.closed.add(p);
    }

    List<JsonObject> closeAll(User user, boolean losing, boolean winning, JsonObject order) {
        Account account = user.active();
        List<JsonObject> items = new ArrayList<>();
        if (order != null && "Limit".equals(str(order, "type"))) {
            for (Pos p : new ArrayList<>(account.orders.values())) {
                cancelOrder(account, p);
                items.add(item("position", posJson(p)));
            }
        } else {
            for (Pos p : new ArrayList<>(account.open.values())) {
                revalue(p);
                // the app counts a P&L of zero as losing (CloseAllPositionsDialog)
                boolean wanted = (!losing && !winning) || (losing && p.pnl <= 0) || (winning && p.pnl > 0);
                if (!wanted) {
                    continue;
                }
                if (!market.isOpen(market.assets.get(p.symbol))) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", "TRADING_IS_NOT_ALLOWED");
                    error.addProperty("message", "Trading on " + p.symbol + " is closed now");
                    JsonObject failed = item("position", posJson(p));
                    failed.add("error", error);
                    items.add(failed);
                    continue;
                }
                closeAt(account, p, "User");
                items.add(item("position", posJson(p)));
            }
        }
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject i : items) {
            if (!i.has("error")) {
                done.add(i);
            }
        }
        report(user, account, done);
        return items;
    }

    Pos modify(User user, String guid, JsonObject order) {
        Account account = user.active();
        Pos p = find(account.open, guid);
        if (p == null) {
            p = find(account.orders, guid);
        }
        if (p == null) {
            throw new Fail("POSITION_DOES_NOT_EXIST", "The position no longer exists");
        }
        if (order == null) {
            throw new Fail("INVALID_ORDER", "No order");
        }
        if ("Pending".equals(p.status)) {
            Market.AssetDef a = market.assets.get(p.symbol);
            double qty = num(order, "quantity");
            if (qty < a.min() || qty > a.max()) {
                throw new Fail("INVALID_AMOUNT", "Amount outside " + a.min() + ".." + a.max());
            }
            if (num(order, "price") <= 0) {
                throw new Fail("INVALID_RATE", "A limit order needs a rate");
            }
            double now = "Buy".equals(p.side) ? market.ask(a) : market.bid(a);
            double previous = p.price;
            p.price = num(order, "price");
            try {
                setLimits(p, order);
            } catch (Fail f) {
                p.price = previous;
                throw f;
            }
            p.qty = qty;
            p.triggerAbove = p.price > now;
        } else {
            setLimits(p, order);
        }
        List<JsonObject> items = new ArrayList<>();
        items.add(item("position", posJson(p)));
        report(user, account, items);
        return p;
    }

    List<Pos> history(User user, long from, long to, int perPage, int page) {
        List<Pos> selected = new ArrayList<>();
        for (Pos p : user.active().closed) {
            if (p.closedAt >= from && p.closedAt <= to) {
                selected.add(p);
            }
        }
        selected.sort((l, r) -> Long.compare(r.closedAt, l.closedAt));
        int start = Math.max(0, page) * Math.max(1, perPage);
        return start >= selected.size() ? new ArrayList<>() : selected.subList(start, Math.min(selected.size(), start + Math.max(1, perPage)));
    }

    // ---------------------------------------------------------------- price alerts

    Alert createAlert(User user, String symbol, double marketRate, double rate) {
        Market.AssetDef a = market.assets.get(symbol);
        if (a == null) {
            throw new Fail("INVALID_SYMBOL", "Unknown asset " + symbol);
        }
        if (rate <= 0 || rate == marketRate) {
            throw new Fail("INVALID_RATE", "The alert rate must differ from the market rate");
        }
        Alert alert = new Alert();
        alert.id = nextId("alert-");
        alert.symbol = symbol;
        alert.rate = rate;
        alert.direction = rate > (marketRate > 0 ? marketRate : a.mid) ? "AboveMarket" : "BelowMarket";
        alert.status = "Active";
        user.alerts.put(alert.id, alert);
        reportAlert(user, alert);
        return alert;
    }

    Alert modifyAlert(User user, String id, double rate) {
        Alert alert = user.alerts.get(id);
        if (alert == null) {
            throw new Fail("PRICE_ALERT_DOES_NOT_EXIST", "The price alert no longer exists");
        }
        if (rate <= 0) {
            throw new Fail("INVALID_RATE", "Invalid rate");
        }
        alert.rate = rate;
        alert.direction = rate > market.assets.get(alert.symbol).mid ? "AboveMarket" : "BelowMarket";
        reportAlert(user, alert);
        return alert;
    }

    Alert closeAlert(User user, String id) {
        Alert alert = user.alerts.remove(id);
        if (alert == null) {
            throw new Fail("PRICE_ALERT_DOES_NOT_EXIST", "The price alert no longer exists");
        }
        alert.status = "Canceled";
        reportAlert(user, alert);
        return alert;
    }

    private void reportAlert(User user, Alert alert) {
        List<JsonObject> items = new ArrayList<>();
        items.add(item("priceAlert", alertJson(alert)));
        report(user, user.active(), items);
    }

    // ---------------------------------------------------------------- timer

    /** Long and short volume per symbol over every open position. */
    Map<String, double[]> sentiment() {
        Map<String, double[]> volumes = new HashMap<>();
        for (User user : users.values()) {
            for (Account account : new Account[]{user.demo, user.real}) {
                if (account == null) {
                    continue;
                }
                for (Pos p : account.open.values()) {
                    double[] v = volumes.computeIfAbsent(p.symbol, k -> new double[2]);
                    v["Buy".equals(p.side) ? 0 : 1] += p.qty;
                }
            }
        }
        return volumes;
    }

    /** After the quotes moved: P&L, stop loss / take profit, limit fills, alerts and trade-out. */
    void afterQuotes() {
        double tradeOut = content.get("tradeOutMarginRatio").getAsDouble();
        for (User user : users.values()) {
            for (Account account : new Account[]{user.demo, user.real}) {
                if (account == null) {
                    continue;
                }
                List<JsonObject> items = new ArrayList<>();
                for (Pos p : new ArrayList<>(account.open.values())) {
                    revalue(p);
                    Market.AssetDef a = market.assets.get(p.symbol);
                    double exit = "Buy".equals(p.side) ? market.bid(a) : market.ask(a);
                    boolean buy = "Buy".equals(p.side);
                    String reason = null;
                    if (p.sl > 0 && (buy ? exit <= p.sl : exit >= p.sl)) reason = "SLRate";
                    else if (p.tp > 0 && (buy ? exit >= p.tp : exit <= p.tp)) reason = "TPRate";
                    else if (p.slAmount > 0 && p.pnl <= -p.slAmount) reason = "SLAmount";
                    else if (p.tpAmount > 0 && p.pnl >= p.tpAmount) reason = "TPAmount";
                    if (reason != null && market.isOpen(a)) {
                        closeAt(account, p, reason);
                        items.add(item("position", posJson(p)));
                    }
                }
                for (Pos order : new ArrayList<>(account.orders.values())) {
                    Market.AssetDef a = market.assets.get(order.symbol);
                    double entry = "Buy".equals(order.side) ? market.ask(a) : market.bid(a);
                    if (!market.isOpen(a) || (order.triggerAbove ? entry < order.price : entry > order.price)) {
                        continue;
                    }
                    cancelOrder(account, order);
                    items.add(item("position", posJson(order)));
                    if (margin(order) > figures(account).freeMargin) {
                        continue;
                    }
                    Pos p = new Pos();
                    p.guid = order.guid;
                    p.displayId = order.displayId;
                    p.symbol = order.symbol;
                    p.side = order.side;
                    p.qty = order.qty;
                    p.type = "Limit";
                    p.price = order.price;
                    p.convId = order.convId;
                    p.sl = order.sl;
                    p.tp = order.tp;
                    p.slAmount = order.slAmount;
                    p.tpAmount = order.tpAmount;
                    p.status = "Open";
                    p.openReason = "Limit";
                    p.openTs = Market.iso(System.currentTimeMillis());
                    revalue(p);
                    account.open.put(p.displayId, p);
                    items.add(item("position", posJson(p)));
                }
                Figures f = figures(account);
                if (!account.open.isEmpty() && f.equity <= tradeOut * f.usedMargin) {
                    for (Pos p : new ArrayList<>(account.open.values())) {
                        closeAt(account, p, "TradeOut");
                        items.add(item("position", posJson(p)));
                    }
                }
                if (account == user.active()) {
                    for (Alert alert : new ArrayList<>(user.alerts.values())) {
                        double mid = market.assets.get(alert.symbol).mid;
                        if ("AboveMarket".equals(alert.direction) ? mid >= alert.rate : mid <= alert.rate) {
                            alert.status = "Closed";
                            user.alerts.remove(alert.id);
                            items.add(item("priceAlert", alertJson(alert)));
                        }
                    }
                }
                report(user, account, items);
            }
        }
    }

    /** PnL-only position entries of the user's active account (symbol-less, as the app expects). */
    JsonObject pnlUpdate(User user) {
        JsonObject positions = new JsonObject();
        for (Pos p : user.active().open.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("pnl", Market.round(p.pnl, 2));
            o.addProperty("pnlConvertQuoteId", p.convId);
            positions.add(p.displayId, o);
        }
        JsonObject data = new JsonObject();
        data.add("positions", positions);
        return data;
    }

    // ---------------------------------------------------------------- cashier

    JsonObject cashierConfiguration(User user) {
        JsonObject o = new JsonObject();
        JsonObject deposit = new JsonObject();
        deposit.addProperty("min", cashier("depositMin"));
        deposit.addProperty("max", cashier("depositMax"));
        deposit.addProperty("totalDepositCCAmount", Market.round(user.real.deposits, 2));
        deposit.addProperty("maxDepositCCAmount", cashier("maxDepositCCAmount"));
        o.add("depositAmounts", deposit);
        JsonObject withdrawal = new JsonObject();
        double available = withdrawable(user);
        withdrawal.addProperty("min", cashier("withdrawalMin"));
        withdrawal.addProperty("max", Market.round(Math.max(0, available), 2));
        withdrawal.addProperty("currency", Market.ACCOUNT_CURRENCY);
        withdrawal.addProperty("unableToWithdrawReason", user.real.deposits <= 0 ? "NotDeposited"
                : available < cashier("withdrawalMin") ? "MinimumAmountNotMet" : "OK");
        o.add("withdrawalAmounts", withdrawal);
        return o;
    }

    double withdrawable(User user) {
        return Math.min(user.real.balance, figures(user.real).freeMargin);
    }

    JsonObject txnJson(Txn t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("amount", t.amount);
        o.addProperty("currency", Market.ACCOUNT_CURRENCY);
        o.addProperty("methodType", t.methodType);
        o.addProperty("status", t.status);
        o.addProperty("accountId", t.accountId);
        o.addProperty("errorCode", t.errorCode);
        return o;
    }

    /**
     * Deposits to the user's real account. Returns {transaction} when it completes at once, or
     * {transaction, redirect} when the payment page (3-D Secure or e-wallet) must confirm it first.
     * base is the http address of this server as the client reached it.
     */
    JsonObject deposit(User user, double amount, JsonObject account) {
        return deposit(user, amount, account, null);
    }

    JsonObject deposit(User user, double amount, JsonObject account, String base) {
        if (account == null) {
            throw new Fail("INVALID_PAYMENT_ACCOUNT", "No payment account");
        }
        if (amount < cashier("depositMin") || amount > cashier("depositMax")) {
            throw new Fail("INVALID_AMOUNT", "Deposit amount outside " + cashier("depositMin") + ".." + cashier("depositMax"));
        }
        String methodType = str(account, "methodType") == null ? "CreditCard" : str(account, "methodType");
        JsonObject saved = savePaymentAccount(user, account, methodType);
        Txn t = new Txn();
        t.id = nextId("T");
        t.kind = "Deposit";
        t.amount = amount;
        t.methodType = methodType;
        t.accountId = saved.get("id").getAsString();
        t.time = System.currentTimeMillis();
        t.user = user;
        user.transactions.add(t);
        transactions.put(t.id, t);
        JsonObject data = new JsonObject();
        String refusal = null;
        if ("CreditCard".equals(methodType)) {
            JsonObject details = account.getAsJsonObject("details");
            java.util.Calendar now = java.util.Calendar.getInstance();
            int year = (int) num(details, "expirationYear");
            int month = (int) num(details, "expirationMonth");
            if (year < 100 && year > 0) {
                year += 2000;
            }
            if (year < now.get(java.util.Calendar.YEAR) || (year == now.get(java.util.Calendar.YEAR) && month < now.get(java.util.Calendar.MONTH) + 1)) {
                refusal = "Failed";
            } else if (user.real.deposits + amount > cashier("maxDepositCCAmount")) {
                refusal = "insufficientfunds";
            }
        }
        if (refusal != null) {
            t.status = "Failure";
            t.errorCode = "Failed".equals(refusal) ? "CC_EXPIRED" : "CC_LIMIT_REACHED";
            data.add("transaction", txnJson(t));
            data.add("redirect", redirect(base, t, refusal));
        } else if (base != null && ("EWallet".equals(methodType) || amount >= cashier("threeDSFrom"))) {
            t.status = "Pending";
            data.add("transaction", txnJson(t));
            data.add("redirect", redirect(base, t, "EWallet".equals(methodType) ? "wallet" : "3ds"));
        } else {
            completeDeposit(t, true);
            data.add("transaction", txnJson(t));
        }
        return data;
    }

    private static JsonObject redirect(String base, Txn t, String outcome) {
        JsonObject redirect = new JsonObject();
        redirect.addProperty("url", (base == null ? "" : base) + "/cashier/redirect?tx=" + t.id + "&url=" + outcome);
        redirect.addProperty("method", "GET");
        redirect.addProperty("isHidden", false);
        redirect.add("params", new JsonObject());
        return redirect;
    }

    private JsonObject savePaymentAccount(User user, JsonObject account, String methodType) {
        String id = str(account, "id");
        for (JsonObject saved : user.paymentAccounts) {
            if (saved.get("id").getAsString().equals(id)) {
                return saved;
            }
        }
        JsonObject details = account.has("details") && account.get("details").isJsonObject() ? account.getAsJsonObject("details") : new JsonObject();
        if ("CreditCard".equals(methodType)) {
            String number = str(details, "number");
            if (number == null || !number.replace(" ", "").matches("\\d{12,19}")) {
                throw new Fail("INVALID_CARD_NUMBER", "Invalid card number");
            }
            for (JsonObject saved : user.paymentAccounts) {
                if (number.equals(str(saved.getAsJsonObject("details"), "number"))) {
                    return saved;
                }
            }
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("id", nextId("pa-"));
        saved.addProperty("methodId", str(account, "methodId") == null ? "" : str(account, "methodId"));
        saved.addProperty("methodType", methodType);
        saved.addProperty("isDefault", user.paymentAccounts.isEmpty());
        JsonObject kept = details.deepCopy();
        kept.remove("cvv");
        String number = str(kept, "number");
        if (number != null) {
            kept.addProperty("number", number.replace(" ", ""));
        }
        saved.add("details", kept);
        user.paymentAccounts.add(saved);
        return saved;
    }

    /** Ends a deposit: credits the real account on success and pushes the transaction. */
    void completeDeposit(Txn t, boolean success) {
        if (!"Pending".equals(t.status) && t.status != null) {
            return;
        }
        User user = t.user;
        t.status = success ? "Success" : "Failure";
        t.errorCode = success ? "" : "CC_DEPOSIT_DECLINED";
        if (success) {
            user.real.balance += t.amount;
            user.real.deposits += t.amount;
        }
        pusher.toUser(user, "transactions", "TransactionUpdateResponse", item("transaction", txnJson(t)));
        pushAccount(user);
    }

    Txn withdraw(User user, double amount, String methodType) {
        JsonObject config = cashierConfiguration(user).getAsJsonObject("withdrawalAmounts");
        if (user.real.deposits <= 0) {
            throw new Fail("NOT_DEPOSITED", "No deposit to withdraw from");
        }
        if (amount < config.get("min").getAsDouble() || amount > config.get("max").getAsDouble()) {
            throw new Fail("INVALID_AMOUNT", "Withdrawal amount outside " + config.get("min") + ".." + config.get("max"));
        }
        Txn t = new Txn();
        t.id = nextId("W");
        t.kind = "Withdrawal";
        t.amount = amount;
        t.methodType = methodType == null ? "Other" : methodType;
        t.accountId = user.real.guid;
        t.status = "Pending";
        t.time = System.currentTimeMillis();
        t.user = user;
        user.transactions.add(t);
        transactions.put(t.id, t);
        user.real.balance -= amount;
        user.real.pendingWithdrawal += amount;
        pushAccount(user);
        return t;
    }

    double cancelWithdrawals(User user) {
        double canceled = 0;
        for (Txn t : user.transactions) {
            if ("Withdrawal".equals(t.kind) && "Pending".equals(t.status)) {
                t.status = "Canceled";
                canceled += t.amount;
            }
        }
        if (canceled <= 0) {
            throw new Fail("NO_PENDING_WITHDRAWALS", "There is no pending withdrawal");
        }
        user.real.balance += canceled;
        user.real.pendingWithdrawal -= canceled;
        pushAccount(user);
        return canceled;
    }

    Txn lastDeposit(User user) {
        for (int i = user.transactions.size() - 1; i >= 0; i--) {
            Txn t = user.transactions.get(i);
            if ("Deposit".equals(t.kind) && "Success".equals(t.status)) {
                return t;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- system messages

    JsonArray systemMessages(User user, String onlyType, String base) {
        JsonArray messages = new JsonArray();
        JsonObject maxLeverage = content.getAsJsonObject("maxLeverage");
        if (!user.activeReal && user.real != null) {
            addMessage(messages, user, onlyType, "WelcomePracticeWithRealAccount", "welcome-" + user.demo.guid, null);
        }
        if (maxLeverageEligible(user) && user.maxLeverageAnswer == null) {
            JsonObject extra = new JsonObject();
            extra.addProperty("maxLeverage", maxLeverage.get("maxLeverage").getAsInt());
            extra.addProperty("currentMaxLeverage", maxLeverage.get("currentMaxLeverage").getAsInt());
            addMessage(messages, user, onlyType, "MaxLeverageWaiverEligibility", "leverage-" + user.userId, extra);
        }
        if (Boolean.TRUE.equals(user.maxLeverageAnswer)) {
            addMessage(messages, user, onlyType, "MAX_LEVERAGE_WAIVED", "waived-" + user.userId, null);
        }
        if ("REFER_A_FRIEND_MODAL".equals(onlyType)) {
            JsonObject extra = new JsonObject();
            extra.addProperty("referrerLink", base + "/pages/join?ref=" + user.userId);
            extra.addProperty("isFirst", user.readMessages.contains("REFER_A_FRIEND_MODAL:raf-" + user.userId) ? 0 : 1);
            extra.addProperty("amount", content.get("referralBonus").getAsDouble());
            extra.addProperty("currency", Market.ACCOUNT_CURRENCY);
            JsonObject m = extra.deepCopy();
            m.addProperty("type", "REFER_A_FRIEND_MODAL");
            m.addProperty("id", "raf-" + user.userId);
            messages.add(m);
        }
        if ("TRADING_CENTRAL_REQUIREMENT".equals(onlyType)) {
            JsonObject m = new JsonObject();
            m.addProperty("type", "TRADING_CENTRAL_REQUIREMENT");
            m.addProperty("id", "tc-" + user.userId);
            m.addProperty("currency", Market.ACCOUNT_CURRENCY);
            m.addProperty("isAcked", user.readMessages.contains("TRADING_CENTRAL_REQUIREMENT:tc-" + user.userId));
            m.addProperty("leftToDeposit", Math.max(0, cashier("tradingCentralFrom") - user.real.deposits));
            m.addProperty("popupType", !user.activeReal ? "SwitchToReal" : user.real.deposits >= cashier("tradingCentralFrom") ? "Available" : "Deposit");
            messages.add(m);
        }
        return messages;
    }

    private static void addMessage(JsonArray messages, User user, String onlyType, String type, String id, JsonObject extra) {
        if ((onlyType != null && !onlyType.equals(type)) || user.readMessages.contains(type + ":" + id)) {
            return;
        }
        JsonObject m = extra == null ? new JsonObject() : extra.deepCopy();
        m.addProperty("type", type);
        m.addProperty("id", id);
        messages.add(m);
    }

    void pushSystemMessages(User user, String base) {
        JsonObject data = new JsonObject();
        data.add("systemMessages", systemMessages(user, null, base));
        pusher.toUser(user, "systemMessages", "SystemMessageUpdateResponse", data);
    }

    // ---------------------------------------------------------------- views of a user

    JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("GUID", user.guid);
        o.addProperty("userId", user.userId);
        o.addProperty("businessUnitId", "standin");
        o.addProperty("username", user.email);
        o.addProperty("firstName", user.firstName);
        o.addProperty("lastName", user.lastName);
        o.addProperty("isRegulated", true);
        o.addProperty("needRegulationInfo", !atCompleted(user));
        o.addProperty("needRateUs", !"finished".equals(user.rateUsStatus));
        o.addProperty("hasDeposits", user.real.deposits > 0);
        JsonArray accounts = new JsonArray();
        accounts.add(accountJson(user.active()));
        accounts.add(accountJson(user.activeReal ? user.demo : user.real));
        o.add("accounts", accounts);
        o.addProperty("email", user.email);
        o.addProperty("countryCode", user.countryCode);
        o.add("kycInfo", kycInfo(user));
        if (user.locale != null) {
            o.addProperty("locale", user.locale);
        }
        JsonArray groups = new JsonArray();
        groups.add(Integer.parseInt(user.userId) % 2 == 0 ? "A" : "B");
        o.add("sampleGroup", groups);
        o.addProperty("regulationTypeId", regulation(user));
        o.addProperty("companyId", String.valueOf(regulation(user)));
        JsonObject maxLeverage = new JsonObject();
        maxLeverage.addProperty("isEligible", maxLeverageEligible(user));
        if (user.maxLeverageAnswer != null) {
            maxLeverage.addProperty("userAnswer", user.maxLeverageAnswer);
        } else {
            maxLeverage.add("userAnswer", JsonNull.INSTANCE);
        }
        o.add("maxLeverage", maxLeverage);
        o.addProperty("isEligibleForRAF", user.real.deposits > 0);
        return o;
    }

    JsonObject accountJson(Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("type", account.real ? "Real" : "Demo");
        o.addProperty("GUID", account.guid);
        o.addProperty("balance", Market.round(account.balance, 2));
        o.addProperty("currency", Market.ACCOUNT_CURRENCY);
        o.addProperty("currencySymbol", content.getAsJsonObject("accountCurrency").get("symbol").getAsString());
        return o;
    }

    JsonObject personalInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("email", user.email);
        if (user.telephone != null) o.addProperty("telephone", user.telephone);
        if (user.locale != null) o.addProperty("locale", user.locale);
        o.addProperty("communicationLocale", user.communicationLocale != null ? user.communicationLocale : user.locale != null ? user.locale : "en-GB");
        if (user.dateOfBirth != null) o.addProperty("dateOfBirth", user.dateOfBirth);
        if (user.financialInfo != null) o.add("financialInfo", user.financialInfo.deepCopy());
        return o;
    }
}
