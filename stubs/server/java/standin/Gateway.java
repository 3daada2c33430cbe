/*
 * Stand-in for the trading server: the WebSocket gateway at /ws. It reads the
 * app's request envelopes {data, requestId, qualifier, context{token, locale, apikey}}, answers each
 * request under the reply qualifier the app decodes it with, {qualifier, requestId, data,
 * error{code, message}}, and sends the pushes the app subscribes to (no requestId).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Gateway extends WebSocketServer implements State.Pusher {

    private static final String GUEST = "METHOD_NOT_AVAILABLE_FOR_GUEST";

    /** One app socket: who it speaks for and what it subscribed to. */
    static final class Client {
        WebSocket socket;
        String host;
        String token = "";
        boolean quotes, account, positions, systemMessages, transactions;
        int events;
        String lastAccount;
        /** Pushes that must reach the app after the reply to the request that caused them. */
        final List<Runnable> afterReply = new ArrayList<>();

        String base() {
            return "http://" + host;
        }
    }

    /** A request as read from the envelope. */
    private static final class Request {
        Client client;
        String qualifier;
        JsonElement requestId;
        JsonObject data;
        String token;
        String locale;
        State.User user;
        State.Session session;
    }

    private final State mState;
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final Map<WebSocket, Client> mClients = new HashMap<>();

    Gateway(InetSocketAddress address, State state) {
        super(address);
        mState = state;
        mState.pusher = this;
    }

    boolean awaitStart(long timeout, TimeUnit unit) throws InterruptedException {
        return mStarted.await(timeout, unit);
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/ws")) {
            socket.close(1008, "Only /ws is served");
            return;
        }
        Client client = new Client();
        client.socket = socket;
        String host = handshake.getFieldValue("Host");
        client.host = host == null || host.isEmpty() ? "localhost:" + StandInServer.DEFAULT_PORT : host;
        synchronized (mState) {
            mClients.put(socket, client);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        synchronized (mState) {
            mClients.remove(socket);
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject reply;
        Client client;
        synchronized (mState) {
            client = mClients.get(socket);
            if (client == null) {
                return;
            }
            reply = handle(client, message);
        }
        if (reply != null && socket.isOpen()) {
            socket.send(reply.toString());
        }
        synchronized (mState) {
            client.afterReply.forEach(Runnable::run);
            client.afterReply.clear();
        }
    }

    // ---------------------------------------------------------------- envelope

    private JsonObject handle(Client client, String message) {
        Request r = new Request();
        r.client = client;
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        r.qualifier = envelope.has("qualifier") ? envelope.get("qualifier").getAsString() : "";
        r.requestId = envelope.get("requestId");
        r.data = envelope.has("data") && envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : new JsonObject();
        JsonObject context = envelope.has("context") && envelope.get("context").isJsonObject() ? envelope.getAsJsonObject("context") : new JsonObject();
        r.token = text(context, "token");
        r.locale = text(context, "locale");
        if (r.token == null) {
            r.token = "";
        }
        if (!r.token.isEmpty()) {
            r.session = mState.sessions.get(r.token);
            if (r.session == null && !r.qualifier.equals("v1/auth/login")) {
                client.token = "";
                return envelope("GatewayErrorResponse", r.requestId, null, "INVALID_TOKEN", "The session token is not valid");
            }
            if (r.session != null) {
                r.user = r.session.user;
                client.token = r.token;
            }
        } else {
            client.token = "";
        }
        String[] answer = {replyQualifier(r.qualifier)};
        try {
            JsonElement data = dispatch(r, answer);
            if (answer[0] == null) {
                return null;
            }
            return envelope(answer[0], r.requestId, data, null, null);
        } catch (State.Fail f) {
            return answer[0] == null ? null : envelope(answer[0], r.requestId, null, f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(answer[0] == null ? "ClientInternalError" : answer[0], r.requestId, null, "SERVER_ERROR", String.valueOf(e));
        }
    }

    private static JsonObject envelope(String qualifier, JsonElement requestId, JsonElement data, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("qualifier", qualifier);
        if (requestId != null && !requestId.isJsonNull()) {
            String id = requestId.getAsString();
            o.add("requestId", id.matches("\\d+") ? new JsonPrimitive(Long.parseLong(id)) : requestId);
        }
        if (data != null) {
            o.add("data", data);
        }
        if (code != null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            o.add("error", error);
        }
        return o;
    }

    /** The reply qualifier for each request the app sends (null: no direct reply). */
    private static String replyQualifier(String request) {
        switch (request) {
            case "v1/session/heartbeat": return "HeartbeatResponse";
            case "v1/content/getSiteLanguages": return "SiteLanguagesResponse";
            case "v1/sessionInfo/getClientRegulation": return "ClientInfoResponse";
            case "v1/content/getCommonData": return "CommonDataResponse";
            case "v1/content/getResources": return "ResourcesResponse";
            case "v1/tradingApp/getInitialAppData": return "InitialAppDataResponse";
            case "v1/tradingApp/getAppSettings": return "AppSettingsResponse";
            case "v1/tradingApp/getPushButtonsSets": return "PushButtonsSetsResponse";
            case "v1/tradingApp/checkAppVersionStatus": return "AppVersionStatusResponse";
            case "v1/auth/login":
            case "v1/auth/switchAccount":
            case "v1/registration/convertToReal": return "LoginResponse";
            case "v1/auth/logout": return "LogoutResponse";
            case "v1/auth/forgotPassword": return "ForgotPasswordResponse";
            case "v1/auth/resetPassword": return "ResetPasswordResponse";
            case "v1/registration/getEmailRegistrationInfo": return "IsEmailRegisteredResponse";
            case "v1/registration/registerUser": return "RegisterUserResponse";
            case "v1/registration/validatePhone": return "ValidatePhoneResponse";
            case "v1/registration/confirmPhoneValidation": return "ConfirmPhoneValidationResponse";
            case "v1/registration/getRegistrationLeadInfo": return "RegistrationLeadInfoResponse";
            case "v1/marketing/validatePromoCode": return "PromoCodeValidationResponse";
            case "v1/marketing/reportClientEvent": return "MarketingClientEventResponse";
            case "v1/marketData/subscribeForQuotes": return "QuoteSubscribeResponse";
            case "v1/assets/setAssetAsFavorite": return "SetAssetAsFavoriteResponse";
            case "v1/assets/getAssetTradingCentralInfo": return "AssetTradingCentralInfoResponse";
            case "v1/assets/getAssetTradingCentralUrl": return "AssetTradingCentralUrlResponse";
            case "v1/account/subscribeForAccountStatus": return "AccountSubscribeResponse";
            case "v1/account/getPositionsHistory": return "PositionsHistoryResponse";
            case "v1/account/getEquityRecoveryAmounts": return "EquityRecoveryAmountsResponse";
            case "v1/account/claimBonus": return "ClaimBonusResponse";
            case "v1/account/extendBonus": return "ExtendBonusResponse";
            case "v1/account/skipBonus": return "SkipBonusResponse";
            case "v1/trading/subscribeForPositions": return "PositionsSubscribeResponse";
            case "v1/trading/openPosition": return "OpenPositionResponse";
            case "v1/trading/closePosition": return "ClosePositionResponse";
            case "v1/trading/modifyPosition": return "ModifyPositionResponse";
            case "v1/trading/closeAllPositions": return "CloseAllPositionsResponse";
            case "v1/trading/createPriceAlert": return "CreatePriceAlertResponse";
            case "v1/trading/modifyPriceAlert": return "ModifyPriceAlertResponse";
            case "v1/trading/closePriceAlert": return "ClosePriceAlertResponse";
            case "v1/marketInfo/subscribeForEvents": return "EventsSubscribeResponse";
            case "v1/marketInfo/getEconomicEvent": return "MarketInfoEventResponse";
            case "v1/cashier/getUserConfiguration": return "UserConfigurationResponse";
            case "v1/cashier/getPaymentMethods": return "PaymentMethodsResponse";
            case "v1/cashier/getPaymentAccounts": return "PaymentAccountsResponse";
            case "v1/cashier/deposit": return "DepositResponse";
            case "v1/cashier/withdraw": return "WithdrawResponse";
            case "v1/cashier/getLastTransaction": return "LastTransactionResponse";
            case "v1/cashier/cancelPendingWithdrawals": return "CancelPendingWithdrawalsResponse";
            case "v1/kyc/getUserDocuments": return "GetUserDocumentsResponse";
            case "v1/tradingApp/getKYCLookups": return "GetKYCLookupsResponse";
            case "v1/kyc/getQuestionnaireForm": return "KYCQuestionnaireFormResponse";
            case "v1/kyc/getUserQuestionnaire":
            case "v1/kyc/setUserQuestionnaire": return "KYCUserQuestionnaireResponse";
            case "v1/user/maxLeverageAcceptance": return "AcceptMaxLeverageResponse";
            case "v1/user/approveRiskStatement": return "ApproveRiskStatementResponse";
            case "v1/user/getPersonalInfo": return "GetPersonalInfoResponse";
            case "v1/user/updatePersonalInfo": return "UpdatePersonalInfoResponse";
            case "v1/user/updateRateUsInfo": return "UpdateRateUsResponse";
            case "v1/tradingApp/getPreference": return "PreferenceResponse";
            case "v1/tradingApp/setPreference": return "SetPreferenceResponse";
            case "v1/tradingApp/getPushSettings": return "PushSettingsResponse";
            case "v1/tradingApp/setPushSettings": return "SetPushSettingsResponse";
            case "v1/tradingApp/getSystemMessage": return "SystemMessageGetResponse";
            case "v1/tradingApp/flagSystemMessageAsRead": return "SystemMessageReadResponse";
            case "v1/DocumentSign/GetDocSignUrl": return "GetDocSignUrlResponse";
            default: return "ClientInternalError";
        }
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double number(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static State.User requireUser(Request r) {
        if (r.user == null) {
            throw new State.Fail(GUEST, "Log in to use " + r.qualifier);
        }
        return r.user;
    }

    // ---------------------------------------------------------------- requests

    private JsonElement dispatch(Request r, String[] answer) {
        JsonObject d = r.data;
        State s = mState;
        Client c = r.client;
        switch (r.qualifier) {
            case "v1/session/heartbeat": {
                JsonObject o = new JsonObject();
                o.addProperty("token", r.session == null ? "" : r.session.token);
                return o;
            }
            case "v1/content/getSiteLanguages": {
                JsonObject o = new JsonObject();
                o.add("languages", s.content.getAsJsonArray("languages").deepCopy());
                return o;
            }
            case "v1/sessionInfo/getClientRegulation": {
                String country = text(d, "countryCode");
                if (country == null && r.user != null) {
                    country = r.user.countryCode;
                }
                if (country == null && r.locale != null && r.locale.contains("-")) {
                    country = r.locale.substring(r.locale.indexOf('-') + 1).toUpperCase(Locale.ROOT);
                }
                JsonObject o = new JsonObject();
                o.addProperty("countryCode", country == null ? "GB" : country);
                o.addProperty("regulationType", s.regulation(country));
                return o;
            }
            case "v1/content/getCommonData": {
                String collection = text(d, "collection");
                JsonObject o = new JsonObject();
                if (collection != null && s.content.has(collection)) {
                    o.add(collection, s.content.get(collection).deepCopy());
                }
                return o;
            }
            case "v1/content/getResources":
                return resources(text(d, "resource"));
            case "v1/tradingApp/getInitialAppData":
                return initialAppData(r.user);
            case "v1/tradingApp/getAppSettings": {
                JsonObject o = new JsonObject();
                o.add("assetCategories", s.content.getAsJsonArray("assetCategories").deepCopy());
                o.add("tradingSettings", s.content.getAsJsonObject("tradingSettings").deepCopy());
                o.addProperty("serverTime", System.currentTimeMillis());
                JsonArray favorites = new JsonArray();
                if (r.user != null) {
                    o.add("accountStatus", s.accountInfo(r.user.active()));
                    r.user.favorites.forEach(favorites::add);
                }
                o.add("favoriteAssets", favorites);
                return o;
            }
            case "v1/tradingApp/getPushButtonsSets": {
                JsonObject o = new JsonObject();
                o.add("pushButtons", s.content.getAsJsonArray("pushButtons").deepCopy());
                return o;
            }
            case "v1/tradingApp/checkAppVersionStatus": {
                String version = text(d, "appVer");
                JsonObject versions = s.content.getAsJsonObject("appVersions");
                JsonObject o = new JsonObject();
                o.addProperty("status", version != null && compareVersions(version, versions.get("minimum").getAsString()) < 0 ? "Expired" : "Valid");
                boolean whatsNew = false;
                for (JsonElement v : versions.getAsJsonArray("whatsNew")) {
                    whatsNew |= v.getAsString().equals(version);
                }
                o.addProperty("showWhatsNew", whatsNew);
                return o;
            }
            case "v1/auth/login": {
                State.Session session;
                if ("Token".equals(text(d, "type"))) {
                    session = s.sessions.get(text(d, "accessToken"));
                    if (session == null) {
                        throw new State.Fail("INVALID_TOKEN", "The session token is not valid");
                    }
                } else {
                    session = s.login(text(d, "user"), text(d, "password"), text(d, "hardwareId"));
                }
                return login(c, r, session);
            }
            case "v1/registration/convertToReal": {
                State.Session session = s.convertLead(text(d, "user"), text(d, "password"), text(d, "telephone"), text(d, "hardwareId"));
                if (session.user.locale == null) {
                    session.user.locale = r.locale;
                }
                return login(c, r, session);
            }
            case "v1/auth/switchAccount": {
                State.User user = requireUser(r);
                user.activeReal = !user.activeReal;
                for (Client other : mClients.values()) {
                    if (other.token.equals(r.session.token) || sameUser(other, user)) {
                        other.lastAccount = null;
                    }
                }
                s.pushSystemMessages(user, c.base());
                return loginData(r.session, false);
            }
            case "v1/auth/logout": {
                String token = text(d, "token");
                State.Session session = s.sessions.remove(token == null || token.isEmpty() ? r.token : token);
                if (session != null) {
                    for (Client other : mClients.values()) {
                        if (other.token.equals(session.token)) {
                            dropUserSubscriptions(other);
                            other.token = "";
                        }
                    }
                }
                return new JsonObject();
            }
            case "v1/auth/forgotPassword": {
                State.User user = s.findUser(text(d, "email"));
                if (user == null || user.password == null) {
                    throw new State.Fail("EMAIL_NOT_FOUND", "No account uses this email");
                }
                user.resetToken = s.newToken();
                s.outbox.add("Mail to " + user.email + ": reset your password with token " + user.resetToken
                        + " (link elladex://?view=trading.resetpassword&token=" + user.resetToken + "&email=" + user.email + ")");
                return new JsonObject();
            }
            case "v1/auth/resetPassword": {
                State.User user = s.findUser(text(d, "email"));
                String token = text(d, "validationToken");
                if (user == null || user.resetToken == null || !user.resetToken.equals(token)) {
                    throw new State.Fail("INVALID_TOKEN", "This reset link is not valid");
                }
                State.checkPassword(text(d, "password"));
                user.password = text(d, "password");
                user.resetToken = null;
                return new JsonObject();
            }
            case "v1/registration/getEmailRegistrationInfo": {
                State.User user = s.findUser(text(d, "email"));
                JsonObject o = new JsonObject();
                o.addProperty("registered", user != null);
                if (user != null) {
                    o.addProperty("userStatus", s.userStatus(user));
                    o.addProperty("isReal", user.real != null && user.real.deposits > 0);
                    o.addProperty("userId", user.userId);
                }
                o.addProperty("validationStatus", "None");
                o.addProperty("usernameAsEmail", true);
                JsonArray providers = new JsonArray();
                providers.add("pxlegacy");
                o.add("authProviders", providers);
                return o;
            }
            case "v1/registration/registerUser": {
                JsonObject info = d.has("registrationInfo") ? d.getAsJsonObject("registrationInfo") : new JsonObject();
                JsonObject marketing = d.has("marketingInfo") ? d.getAsJsonObject("marketingInfo") : new JsonObject();
                String country = r.locale != null && r.locale.contains("-") ? r.locale.substring(r.locale.indexOf('-') + 1).toUpperCase(Locale.ROOT) : null;
                State.User user = s.register(text(info, "email"), text(info, "password"), text(info, "firstName"),
                        text(info, "lastName"), text(info, "telephone"), text(marketing, "promoCode"), country);
                user.locale = r.locale;
                JsonObject o = new JsonObject();
                o.addProperty("userId", user.userId);
                return o;
            }
            case "v1/registration/validatePhone": {
                State.User user = requireUser(r);
                String phone = text(d, "phone");
                if (phone == null || !phone.replaceAll("[\\s()-]", "").matches("\\+?\\d{7,15}")) {
                    throw new State.Fail("INVALID_PHONE_NUMBER", "Invalid phone number");
                }
                if (user.phoneValidated) {
                    throw new State.Fail("PHONE_ALREADY_VALIDATED", "The phone is already validated");
                }
                for (State.User other : s.users.values()) {
                    if (other != user && other.phoneValidated && phone.equals(other.telephone)) {
                        throw new State.Fail("PHONE_ALREADY_EXISTS", "Another account uses this phone");
                    }
                }
                user.pendingPhone = phone;
                user.pendingPhoneCode = String.format(Locale.US, "%04d", Math.abs(s.newToken().hashCode()) % 10000);
                s.outbox.add("Text message to " + phone + ": your code is " + user.pendingPhoneCode);
                return new JsonObject();
            }
            case "v1/registration/confirmPhoneValidation": {
                State.User user = requireUser(r);
                if (user.pendingPhoneCode == null || !user.pendingPhoneCode.equals(text(d, "code"))
                        || !user.pendingPhone.equals(text(d, "phone"))) {
                    throw new State.Fail("INVALID_CODE", "The code is not valid");
                }
                user.telephone = user.pendingPhone;
                user.phoneValidated = true;
                user.pendingPhoneCode = null;
                int bonus = s.content.get("phoneBonus").getAsInt();
                user.real.balance += bonus;
                r.client.afterReply.add(() -> s.pushAccount(user));
                JsonObject o = new JsonObject();
                o.addProperty("bonus", bonus);
                return o;
            }
            case "v1/registration/getRegistrationLeadInfo": {
                String token = text(d, "registrationToken");
                for (State.User user : s.users.values()) {
                    if (token != null && token.equals(user.registrationToken)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("email", user.email);
                        o.addProperty("countryCode", user.countryCode);
                        return o;
                    }
                }
                throw new State.Fail("INVALID_TOKEN", "Unknown registration token");
            }
            case "v1/marketing/validatePromoCode": {
                String code = text(d, "code");
                if (code == null || !s.content.getAsJsonObject("promoCodes").has(code)) {
                    throw new State.Fail("INVALID_PROMO_CODE", "This promo code is not valid");
                }
                return new JsonObject();
            }
            case "v1/marketing/reportClientEvent": {
                JsonObject event = d.deepCopy();
                event.addProperty("user", r.user == null ? "" : r.user.userId);
                event.addProperty("time", System.currentTimeMillis());
                s.clientEvents.add(event);
                return new JsonObject();
            }
            case "v1/marketData/subscribeForQuotes": {
                c.quotes = true;
                return quotesSnapshot(r.user);
            }
            case "v1/assets/setAssetAsFavorite": {
                State.User user = requireUser(r);
                String symbol = text(d, "symbol");
                if (!s.market.assets.containsKey(symbol)) {
                    throw new State.Fail("INVALID_SYMBOL", "Unknown asset " + symbol);
                }
                if (flag(d, "isSet")) {
                    user.favorites.add(symbol);
                } else {
                    user.favorites.remove(symbol);
                }
                return new JsonObject();
            }
            case "v1/assets/getAssetTradingCentralInfo": {
                Market.AssetDef a = asset(text(d, "symbol"));
                double pivot = (a.high + a.low + a.mid) / 3;
                JsonObject levels = new JsonObject();
                levels.addProperty("pivot", Market.round(pivot, a.precision));
                levels.addProperty("last", a.mid);
                JsonObject option = new JsonObject();
                option.add("chartlevels", levels);
                JsonObject header = new JsonObject();
                header.add("option", option);
                JsonObject story = new JsonObject();
                story.addProperty("title", a.name + ": " + (a.mid > pivot ? "above" : "below") + " its pivot " + s.market.format(a, pivot));
                JsonObject content = new JsonObject();
                content.add("story", story);
                content.add("header", header);
                JsonObject analysis = new JsonObject();
                analysis.add("content", content);
                JsonObject article = new JsonObject();
                article.add("analysis", analysis);
                JsonObject items = new JsonObject();
                items.add("article", article);
                JsonObject event = new JsonObject();
                event.add("items", items);
                JsonObject o = new JsonObject();
                o.addProperty("event", event.toString());
                return o;
            }
            case "v1/assets/getAssetTradingCentralUrl": {
                requireUser(r);
                // no symbol (the menu's request) asks for the general page of all assets
                String symbol = text(d, "symbol") == null ? "" : "symbol=" + asset(text(d, "symbol")).symbol + "&";
                JsonObject o = new JsonObject();
                o.addProperty("url", c.base() + "/tradingcentral?" + symbol + "token=" + r.token);
                return o;
            }
            case "v1/account/subscribeForAccountStatus": {
                State.User user = requireUser(r);
                c.account = true;
                JsonObject status = s.accountStatus(user);
                c.lastAccount = status.toString();
                return status;
            }
            case "v1/account/getPositionsHistory": {
                State.User user = requireUser(r);
                long from = parseDate(text(d, "from"), 0);
                long to = parseDate(text(d, "to"), Long.MAX_VALUE);
                int perPage = d.has("itemsPerPage") && d.get("itemsPerPage").getAsInt() > 0 ? d.get("itemsPerPage").getAsInt() : 25;
                int page = d.has("pageIndex") ? d.get("pageIndex").getAsInt() : 0;
                JsonArray positions = new JsonArray();
                for (State.Pos p : s.history(user, from, to, perPage, page)) {
                    positions.add(s.posJson(p));
                }
                JsonObject o = new JsonObject();
                o.add("positions", positions);
                return o;
            }
            case "v1/account/getEquityRecoveryAmounts": {
                State.User user = requireUser(r);
                State.Figures f = s.figures(user.active());
                double step = s.cashier("depositMin");
                JsonArray amounts = new JsonArray();
                for (double target : new double[]{3, 2}) {
                    double needed = Math.max(step, target * f.usedMargin - f.equity);
                    amounts.add((int) (Math.ceil(needed / step) * step));
                }
                JsonObject o = new JsonObject();
                o.add("recoveryAmounts", amounts);
                return o;
            }
            case "v1/account/claimBonus": {
                JsonObject o = new JsonObject();
                o.addProperty("amount", s.claimBonus(requireUser(r), text(d, "bonusId")));
                return o;
            }
            case "v1/account/extendBonus":
                s.extendBonus(requireUser(r), text(d, "bonusId"));
                return new JsonObject();
            case "v1/account/skipBonus":
                s.skipBonus(requireUser(r), text(d, "bonusId"));
                return new JsonObject();
            case "v1/trading/subscribeForPositions": {
                State.User user = requireUser(r);
                c.positions = true;
                return s.positionsSnapshot(user);
            }
            case "v1/trading/openPosition":
                return State.item("position", s.posJson(s.open(requireUser(r), d.has("order") ? d.getAsJsonObject("order") : null, text(d, "signalId"))));
            case "v1/trading/closePosition":
                return State.item("position", s.posJson(s.close(requireUser(r), text(d, "positionGUID"), d.has("order") ? d.getAsJsonObject("order") : null)));
            case "v1/trading/modifyPosition":
                return State.item("position", s.posJson(s.modify(requireUser(r), text(d, "positionGUID"), d.has("order") ? d.getAsJsonObject("order") : null)));
            case "v1/trading/closeAllPositions": {
                List<JsonObject> items = s.closeAll(requireUser(r), flag(d, "losing"), flag(d, "winning"), d.has("order") ? d.getAsJsonObject("order") : null);
                JsonArray report = new JsonArray();
                items.forEach(report::add);
                JsonObject o = new JsonObject();
                o.add("report", report);
                return o;
            }
            case "v1/trading/createPriceAlert":
                return State.item("priceAlert", s.alertJson(s.createAlert(requireUser(r), text(d, "symbol"), number(d, "creationMarketRate"), number(d, "alertRate"))));
            case "v1/trading/modifyPriceAlert":
                return State.item("priceAlert", s.alertJson(s.modifyAlert(requireUser(r), text(d, "id"), number(d, "alertRate"))));
            case "v1/trading/closePriceAlert":
                return State.item("priceAlert", s.alertJson(s.closeAlert(requireUser(r), text(d, "id"))));
            case "v1/marketInfo/subscribeForEvents": {
                c.events = d.has("events") ? d.get("events").getAsInt() : 7;
                JsonObject o = new JsonObject();
                o.add("events", s.market.eventsFor(c.events, new ArrayList<>(s.market.events.values())));
                o.addProperty("serverTime", System.currentTimeMillis());
                return o;
            }
            case "v1/marketInfo/getEconomicEvent": {
                JsonObject event = s.market.economicEvent(text(d, "type"));
                if (event == null) {
                    throw new State.Fail("EVENT_NOT_FOUND", "No economic event of this type");
                }
                return State.item("event", event.deepCopy());
            }
            case "v1/cashier/getUserConfiguration":
                return s.cashierConfiguration(requireUser(r));
            case "v1/cashier/getPaymentMethods": {
                requireUser(r);
                JsonObject o = new JsonObject();
                o.add("paymentMethods", s.content.getAsJsonArray("paymentMethods").deepCopy());
                return o;
            }
            case "v1/cashier/getPaymentAccounts": {
                State.User user = requireUser(r);
                String methodType = text(d, "methodType");
                JsonArray cards = new JsonArray();
                JsonArray banks = new JsonArray();
                for (JsonObject account : user.paymentAccounts) {
                    String type = account.get("methodType").getAsString();
                    if (methodType != null && !methodType.equals(type)) {
                        continue;
                    }
                    if ("CreditCard".equals(type)) {
                        // the app shows a saved card as a mask and the last four digits it is sent
                        JsonObject card = account.deepCopy();
                        card.getAsJsonObject("details").addProperty("number", State.last4(account));
                        cards.add(card);
                    } else if ("BankTransfer".equals(type)) {
                        banks.add(account.deepCopy());
                    }
                }
                JsonObject o = new JsonObject();
                o.add("creditCardAccounts", cards);
                o.add("bankTransferAccounts", banks);
                return o;
            }
            case "v1/cashier/deposit": {
                State.User user = requireUser(r);
                if (!user.activeReal) {
                    throw new State.Fail("DEMO_ACCOUNT", "Deposits go to the real account; switch to it first");
                }
                return s.deposit(user, number(d, "amount"), d.has("account") ? d.getAsJsonObject("account") : null, c.base());
            }
            case "v1/cashier/subscribeForTransactions":
                // Transactions belong to a user; a guest's subscription is not kept.
                c.transactions = r.user != null;
                answer[0] = null;
                return null;
            case "v1/cashier/unsubscribeForTransactions":
                c.transactions = false;
                answer[0] = null;
                return null;
            case "v1/cashier/withdraw": {
                State.Txn t = s.withdraw(requireUser(r), number(d, "amount"), text(d, "methodType"));
                return State.item("transaction", s.txnJson(t));
            }
            case "v1/cashier/getLastTransaction": {
                State.Txn t = s.lastDeposit(requireUser(r));
                return t == null ? new JsonObject() : State.item("transaction", s.txnJson(t));
            }
            case "v1/cashier/cancelPendingWithdrawals": {
                JsonObject o = new JsonObject();
                o.addProperty("canceledPendingAmount", s.cancelWithdrawals(requireUser(r)));
                return o;
            }
            case "v1/kyc/getUserDocuments": {
                State.User user = requireUser(r);
                JsonArray existing = new JsonArray();
                JsonArray missing = new JsonArray();
                for (State.Doc doc : s.documents(user)) {
                    (doc.resources.isEmpty() ? missing : existing).add(s.docJson(user, doc, c.base(), null));
                }
                JsonObject o = new JsonObject();
                o.add("existing", existing);
                o.add("missing", missing);
                return o;
            }
            case "v1/tradingApp/getKYCLookups": {
                JsonObject o = new JsonObject();
                o.add("classes", s.content.getAsJsonArray("kycLookups").deepCopy());
                return o;
            }
            case "v1/kyc/getQuestionnaireForm": {
                JsonObject questions = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : s.content.getAsJsonObject("questionnaire").entrySet()) {
                    JsonObject question = new JsonObject();
                    question.add("OPTIONS", entry.getValue().getAsJsonObject().get("OPTIONS").deepCopy());
                    question.add("IS_PERSONAL", entry.getValue().getAsJsonObject().get("IS_PERSONAL").deepCopy());
                    questions.add(entry.getKey(), question);
                }
                JsonObject o = new JsonObject();
                o.add("questions", questions);
                return o;
            }
            case "v1/kyc/getUserQuestionnaire":
                return s.questionnaire(requireUser(r));
            case "v1/kyc/setUserQuestionnaire": {
                State.User user = requireUser(r);
                JsonObject answers = d.has("answers") && d.get("answers").isJsonObject() ? d.getAsJsonObject("answers") : new JsonObject();
                JsonObject form = s.content.getAsJsonObject("questionnaire");
                for (Map.Entry<String, JsonElement> entry : answers.entrySet()) {
                    if (!form.has(entry.getKey())) {
                        continue;
                    }
                    JsonArray values = entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : new JsonArray();
                    if (values.size() == 0) {
                        user.answers.remove(entry.getKey());
                    } else {
                        user.answers.put(entry.getKey(), values.deepCopy());
                    }
                }
                s.pushAccount(user);
                s.pushSystemMessages(user, c.base());
                return s.questionnaire(user);
            }
            case "v1/user/maxLeverageAcceptance": {
                State.User user = requireUser(r);
                user.maxLeverageAnswer = flag(d, "agree");
                s.pushSystemMessages(user, c.base());
                return new JsonObject();
            }
            case "v1/user/approveRiskStatement": {
                State.User user = requireUser(r);
                user.riskStatementApproved = true;
                s.pushAccount(user);
                return new JsonObject();
            }
            case "v1/user/getPersonalInfo":
                return s.personalInfo(requireUser(r));
            case "v1/user/updatePersonalInfo": {
                State.User user = requireUser(r);
                if (text(d, "locale") != null) user.locale = text(d, "locale");
                if (text(d, "communicationLocale") != null) user.communicationLocale = text(d, "communicationLocale");
                if (text(d, "telephone") != null) user.telephone = text(d, "telephone");
                if (text(d, "dateOfBirth") != null) user.dateOfBirth = text(d, "dateOfBirth");
                if (d.has("financialInfo") && d.get("financialInfo").isJsonObject()) user.financialInfo = d.getAsJsonObject("financialInfo").deepCopy();
                JsonObject o = new JsonObject();
                o.addProperty("userId", user.userId);
                return o;
            }
            case "v1/user/updateRateUsInfo":
                requireUser(r).rateUsStatus = text(d, "status");
                return new JsonObject();
            case "v1/tradingApp/getPreference": {
                State.User user = requireUser(r);
                String key = text(d, "key");
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                o.addProperty("value", user.preferences.getOrDefault(key, "0"));
                return o;
            }
            case "v1/tradingApp/setPreference": {
                State.User user = requireUser(r);
                String path = text(d, "path");
                String key = text(d, "key");
                user.preferences.put(path == null || path.isEmpty() ? key : path + "/" + key, text(d, "value"));
                return new JsonObject();
            }
            case "v1/tradingApp/getPushSettings": {
                JsonObject o = new JsonObject();
                o.add("pushSettings", pushSettings(text(d, "hardwareId")));
                return o;
            }
            case "v1/tradingApp/setPushSettings": {
                String hardwareId = text(d, "hardwareId");
                JsonArray current = pushSettings(hardwareId);
                JsonArray sent = d.has("pushSettings") && d.get("pushSettings").isJsonArray() ? d.getAsJsonArray("pushSettings") : new JsonArray();
                for (JsonElement element : sent) {
                    JsonObject setting = element.getAsJsonObject();
                    for (JsonElement known : current) {
                        if (known.getAsJsonObject().get("categoryId").getAsInt() == setting.get("categoryId").getAsInt()) {
                            known.getAsJsonObject().addProperty("isSelected", flag(setting, "isSelected"));
                        }
                    }
                }
                mState.pushSettings.put(hardwareId == null ? "" : hardwareId, current);
                return new JsonObject();
            }
            case "v1/tradingApp/subscribeForSystemMessages": {
                answer[0] = null;
                if (r.user == null) {
                    c.systemMessages = false;
                    push(c, "SystemMessagesUnsubscribeResponse", null, GUEST);
                } else {
                    c.systemMessages = true;
                    JsonObject o = new JsonObject();
                    o.add("systemMessages", s.systemMessages(r.user, null, c.base()));
                    push(c, "SystemMessageUpdateResponse", o, null);
                }
                return null;
            }
            case "v1/tradingApp/getSystemMessage": {
                State.User user = requireUser(r);
                JsonObject o = new JsonObject();
                o.add("systemMessages", s.systemMessages(user, text(d, "type"), c.base()));
                if (flag(d, "triggerEvent") && c.systemMessages) {
                    // a triggered message reaches the app through its system messages subscription
                    push(c, "SystemMessageUpdateResponse", o.deepCopy(), null);
                }
                return o;
            }
            case "v1/tradingApp/flagSystemMessageAsRead": {
                State.User user = requireUser(r);
                user.readMessages.add(text(d, "type") + ":" + text(d, "id"));
                if ("MaxLeverageWaiverEligibility".equals(text(d, "type"))) {
                    // the waiver modal's answer to the higher leverage comes with its flag
                    user.maxLeverageAnswer = flag(d, "wasAccepted");
                    s.pushSystemMessages(user, c.base());
                }
                return new JsonObject();
            }
            case "v1/DocumentSign/GetDocSignUrl": {
                requireUser(r);
                JsonObject o = new JsonObject();
                o.addProperty("url", c.base() + "/docsign?token=" + r.token);
                return o;
            }
            default:
                throw new State.Fail("METHOD_NOT_FOUND", "Unknown request " + r.qualifier);
        }
    }

    private Market.AssetDef asset(String symbol) {
        Market.AssetDef a = symbol == null ? null : mState.market.assets.get(symbol);
        if (a == null) {
            throw new State.Fail("INVALID_SYMBOL", "Unknown asset " + symbol);
        }
        return a;
    }

    private JsonArray pushSettings(String hardwareId) {
        JsonArray stored = mState.pushSettings.get(hardwareId == null ? "" : hardwareId);
        if (stored != null) {
            return stored.deepCopy();
        }
        JsonArray settings = new JsonArray();
        for (JsonElement element : mState.content.getAsJsonArray("pushSettings")) {
            JsonObject setting = element.getAsJsonObject().deepCopy();
            setting.addProperty("isSelected", true);
            settings.add(setting);
        }
        return settings;
    }

    private JsonObject login(Client c, Request r, State.Session session) {
        State.User user = session.user;
        if (user.locale == null) {
            user.locale = r.locale;
        }
        boolean newUser = !user.loggedInBefore;
        user.loggedInBefore = true;
        c.token = session.token;
        return loginData(session, newUser);
    }

    private JsonObject loginData(State.Session session, boolean newUser) {
        JsonObject o = new JsonObject();
        o.add("userInfo", mState.userInfo(session.user));
        o.addProperty("token", session.token);
        o.addProperty("newUser", newUser);
        return o;
    }

    private JsonObject initialAppData(State.User user) {
        State s = mState;
        JsonObject o = new JsonObject();
        o.add("accountStatus", user == null ? State.emptyAccountInfo() : s.accountInfo(user.active()));
        JsonObject snapshot = quotesSnapshot(user);
        o.add("assets", snapshot.get("assets"));
        o.add("quotes", snapshot.get("quotes"));
        JsonObject positions = new JsonObject();
        JsonObject orders = new JsonObject();
        if (user != null) {
            for (State.Pos p : user.active().open.values()) positions.add(p.displayId, s.posJson(p));
            for (State.Pos p : user.active().orders.values()) orders.add(p.displayId, s.posJson(p));
        }
        o.add("positions", positions);
        o.add("orders", orders);
        o.add("tradingSettings", s.content.getAsJsonObject("tradingSettings").deepCopy());
        o.add("assetCategories", s.content.getAsJsonArray("assetCategories").deepCopy());
        o.addProperty("serverTime", System.currentTimeMillis());
        JsonObject u = new JsonObject();
        u.addProperty("username", user == null ? "" : user.email);
        u.addProperty("type", user == null ? "Guest" : user.activeReal ? "Real" : "Demo");
        u.addProperty("currency", Market.ACCOUNT_CURRENCY);
        u.addProperty("currencySymbol", s.content.getAsJsonObject("accountCurrency").get("symbol").getAsString());
        u.addProperty("shouldApproveRiskStatement", s.shouldApproveRiskStatement(user));
        u.addProperty("hash", user == null ? 0 : s.hash(user));
        o.add("user", u);
        o.add("features", user == null ? new JsonArray() : s.features(user));
        return o;
    }

    private JsonObject quotesSnapshot(State.User user) {
        Map<String, double[]> sentiment = mState.sentiment();
        JsonObject assets = new JsonObject();
        JsonObject quotes = new JsonObject();
        for (Market.AssetDef a : mState.market.assets.values()) {
            assets.add(a.symbol, mState.market.assetJson(a, user != null ? user.favorites.contains(a.symbol) : mState.market.watchlist.contains(a.symbol)));
            quotes.add(a.symbol, mState.market.quoteJson(a, sentiment.get(a.symbol)));
        }
        JsonObject o = new JsonObject();
        o.add("assets", assets);
        o.add("quotes", quotes);
        return o;
    }

    /** The sections asked for ("a;b;c"; empty = all), with asset names built from the asset data. */
    private JsonObject resources(String requested) {
        JsonObject texts = mState.content.getAsJsonObject("texts");
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : texts.entrySet()) {
            all.add(entry.getKey(), entry.getValue().deepCopy());
        }
        JsonObject assets = new JsonObject();
        for (Market.AssetDef a : mState.market.assets.values()) {
            JsonObject labels = new JsonObject();
            labels.addProperty("DISPLAY_NAME", a.name);
            labels.addProperty("UNITS", a.units);
            labels.addProperty("NBC_UNITS", a.nbcUnits);
            labels.addProperty("SHORT_DESCRIPTION", a.description);
            JsonObject byLocale = new JsonObject();
            byLocale.add("en-GB", labels);
            assets.add(a.symbol, byLocale);
        }
        all.add("assets", assets);
        if (requested == null || requested.trim().isEmpty()) {
            return all;
        }
        JsonObject o = new JsonObject();
        for (String section : requested.split(";")) {
            String key = section.trim();
            if (all.has(key)) {
                o.add(key, all.get(key));
            }
        }
        return o;
    }

    private static int compareVersions(String left, String right) {
        String[] l = left.split("\\.");
        String[] r = right.split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int a = i < l.length ? parseInt(l[i]) : 0;
            int b = i < r.length ? parseInt(r[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Dates as the app's Gson writes them (default US format), ISO, or epoch milliseconds. */
    static long parseDate(String text, long fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        String normal = text.replace('\u202f', ' ').replace('\u00a0', ' ');
        List<DateFormat> formats = new ArrayList<>();
        formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
        formats.add(new SimpleDateFormat("MMM d, yyyy, h:mm:ss a", Locale.US));
        formats.add(new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US));
        for (DateFormat format : formats) {
            for (String candidate : new String[]{text, normal}) {
                try {
                    return format.parse(candidate).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        long iso = Market.parseIso(text);
        return iso == 0 ? fallback : iso;
    }

    // ---------------------------------------------------------------- pushes

    private void push(Client client, String qualifier, JsonElement data, String errorCode) {
        if (client.socket.isOpen()) {
            client.socket.send(envelope(qualifier, null, data, errorCode, errorCode == null ? null : "Not available for guests").toString());
        }
    }

    private boolean sameUser(Client client, State.User user) {
        State.Session session = client.token.isEmpty() ? null : mState.sessions.get(client.token);
        return session != null && session.user == user;
    }

    @Override
    public void toUser(State.User user, String topic, String qualifier, JsonElement data) {
        for (Client client : mClients.values()) {
            if (!sameUser(client, user) || !subscribed(client, topic)) {
                continue;
            }
            if ("account".equals(topic)) {
                String text = data.toString();
                if (text.equals(client.lastAccount)) {
                    continue;
                }
                client.lastAccount = text;
            }
            push(client, qualifier, data, null);
        }
    }

    private static boolean subscribed(Client client, String topic) {
        switch (topic) {
            case "account": return client.account;
            case "positions": return client.positions;
            case "systemMessages": return client.systemMessages;
            case "transactions": return client.transactions;
            default: return false;
        }
    }

    /** After logout the user's streams stop; the app is told it is a guest again. */
    private void dropUserSubscriptions(Client client) {
        if (client.account) push(client, "AccountUnsubscribeResponse", null, GUEST);
        if (client.positions) push(client, "PositionsUnsubscribeResponse", null, GUEST);
        if (client.systemMessages) push(client, "SystemMessagesUnsubscribeResponse", null, GUEST);
        client.account = client.positions = client.systemMessages = client.transactions = false;
        client.lastAccount = null;
    }

    /** One timer step of the market and of everything computed from the quotes. */
    void tick() {
        synchronized (mState) {
            Map<String, double[]> sentiment = mState.sentiment();
            List<JsonObject> events = mState.market.step(sentiment);
            mState.afterQuotes();
            JsonObject quotes = new JsonObject();
            for (Market.AssetDef a : mState.market.assets.values()) {
                quotes.add(a.symbol, mState.market.quoteJson(a, sentiment.get(a.symbol)));
            }
            JsonObject quoteData = new JsonObject();
            quoteData.add("quotes", quotes);
            for (Client client : mClients.values()) {
                if (client.quotes) {
                    push(client, "QuoteUpdateResponse", quoteData, null);
                }
                if (client.events != 0 && !events.isEmpty()) {
                    JsonArray selected = mState.market.eventsFor(client.events, events);
                    if (selected.size() > 0) {
                        JsonObject data = new JsonObject();
                        data.add("events", selected);
                        data.addProperty("serverTime", System.currentTimeMillis());
                        push(client, "MarketInfoEventsUpdateResponse", data, null);
                    }
                }
                State.Session session = client.token.isEmpty() ? null : mState.sessions.get(client.token);
                if (session == null) {
                    continue;
                }
                if (client.positions && !session.user.active().open.isEmpty()) {
                    push(client, "PositionsUpdateResponse", mState.pnlUpdate(session.user), null);
                }
                if (client.account) {
                    JsonObject status = mState.accountStatus(session.user);
                    String text = status.toString();
                    if (!text.equals(client.lastAccount)) {
                        client.lastAccount = text;
                        push(client, "AccountStatusUpdateResponse", status, null);
                    }
                }
            }
        }
    }

    /** For HTTP pages: the user behind a session token, or null. */
    State.User userForToken(String token) {
        synchronized (mState) {
            State.Session session = token == null ? null : mState.sessions.get(token);
            return session == null ? null : session.user;
        }
    }
}
