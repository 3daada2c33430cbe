/*
 * Stand-in for the trading server: the plain HTTP side. It serves what the app
 * fetches, posts or opens outside the socket: KYC document uploads (to the uploadUrl handed out)
 * and files, the deposit redirect pages, the doc-sign, chart and Trading Central pages, the video
 * info YouTubeExtractor reads, the legal and contact pages, and an outbox of the mails and text
 * messages the server "sent".
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Pages implements HttpHandler {

    private final State mState;
    private final Gateway mGateway;

    Pages(State state, Gateway gateway) {
        mState = state;
        mGateway = gateway;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/kyc/upload/")) {
                upload(exchange, path, query, body, type);
                return;
            }
        }
        String base = "http://" + host(exchange);
        String[] parts = path.split("/");
        if (path.startsWith("/pages/")) {
            page(exchange, parts.length > 2 ? parts[2] : "", query, base);
        } else if (path.startsWith("/kyc/file/")) {
            State.Resource file;
            synchronized (mState) {
                file = mState.files.get(parts[parts.length - 1]);
            }
            if (file == null) {
                notFound(exchange);
            } else {
                send(exchange, 200, "image/png", file.bytes);
            }
        } else if (path.equals("/cashier/redirect")) {
            redirectPage(exchange, query);
        } else if (path.equals("/cashier/complete")) {
            complete(exchange, query);
        } else if (path.startsWith("/docsign")) {
            docSign(exchange, path, query);
        } else if (path.startsWith("/chartiq/")) {
            chart(exchange, query, path.contains("tiny"));
        } else if (path.startsWith("/tradingcentral")) {
            tradingCentral(exchange, query);
        } else if (path.equals("/youtube/get_video_info")) {
            videoInfo(exchange, query, base);
        } else if (path.equals("/videos/watch")) {
            String id = query.getOrDefault("v", "");
            html(exchange, 200, "Video", "<p>" + esc(videoTitle(id)) + "</p><video controls src=\"/videos/file/" + esc(id) + ".mp4\"></video>");
        } else if (path.startsWith("/videos/file/")) {
            String id = parts[parts.length - 1].replace(".mp4", "");
            if (videoTitle(id) == null) {
                notFound(exchange);
            } else {
                send(exchange, 200, "video/mp4", videoBytes(id));
            }
        } else if (path.equals("/") || path.isEmpty()) {
            html(exchange, 200, "Stand-in trading server", "<p>WebSocket endpoint: <code>/ws</code></p><ul>"
                    + "<li><a href=\"/pages/contact-us\">Contact us</a></li><li><a href=\"/pages/outbox\">Outbox</a></li></ul>");
        } else {
            notFound(exchange);
        }
    }

    // ---------------------------------------------------------------- pages

    private void page(HttpExchange exchange, String name, Map<String, String> query, String base) throws IOException {
        if ("outbox".equals(name)) {
            StringBuilder list = new StringBuilder("<ol>");
            synchronized (mState) {
                for (String entry : mState.outbox) {
                    list.append("<li>").append(esc(entry)).append("</li>");
                }
            }
            html(exchange, 200, "Outbox", list.append("</ol>").toString());
            return;
        }
        if ("knowledge-test".equals(name)) {
            State.User user = mGateway.userForToken(query.get("token"));
            html(exchange, user == null ? 403 : 200, "Knowledge test", user == null ? "<p>Session expired. Log in again.</p>"
                    : "<p>Knowledge test for " + esc(user.firstName) + " (regulation " + esc(query.get("regulation")) + ", "
                    + esc(query.get("locale")) + ").</p><p>Answer the questions of the appropriateness test in the app.</p>");
            return;
        }
        if ("join".equals(name)) {
            html(exchange, 200, "Join", "<p>Invited by user " + esc(query.get("ref")) + ". Sign up in the app to get your bonus.</p>");
            return;
        }
        JsonObject pages = mState.content.getAsJsonObject("pages");
        if (!pages.has(name)) {
            notFound(exchange);
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        html(exchange, 200, page.get("title").getAsString(), "<p>" + esc(page.get("body").getAsString()) + "</p><p><a href=\"" + base + "/\">"
                + esc(base) + "</a></p>");
    }

    /** The payment page of a deposit that needs confirming (3-D Secure or e-wallet). */
    private void redirectPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = query.get("tx");
        State.Txn t;
        synchronized (mState) {
            t = mState.transactions.get(id);
        }
        if (t == null) {
            notFound(exchange);
            return;
        }
        if (!"Pending".equals(t.status)) {
            html(exchange, 200, "Payment", "<p>Transaction " + esc(t.id) + ": " + esc(t.status) + "</p>");
            return;
        }
        String title = "EWallet".equals(t.methodType) ? "Wallet payment" : "3-D Secure check";
        html(exchange, 200, title, "<p>Confirm the payment of " + String.format(Locale.US, "%.2f", t.amount) + " " + Market.ACCOUNT_CURRENCY
                + " (transaction " + esc(t.id) + ").</p>"
                + "<form method=\"post\" action=\"/cashier/complete\"><input type=\"hidden\" name=\"tx\" value=\"" + esc(t.id) + "\">"
                + "<button name=\"result\" value=\"ok\">Confirm</button> <button name=\"result\" value=\"fail\">Cancel</button></form>");
    }

    private void complete(HttpExchange exchange, Map<String, String> query) throws IOException {
        String status;
        synchronized (mState) {
            State.Txn t = mState.transactions.get(query.get("tx"));
            if (t == null || !"Deposit".equals(t.kind)) {
                status = null;
            } else {
                mState.completeDeposit(t, "ok".equals(query.get("result")));
                status = t.status;
            }
        }
        if (status == null) {
            notFound(exchange);
        } else {
            html(exchange, 200, "Payment", "<p>Payment " + esc(status) + ".</p>");
        }
    }

    private void docSign(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        State.User user = mGateway.userForToken(query.get("token"));
        if (user == null) {
            html(exchange, 403, "Document signing", "<p>Session expired. Log in again.</p>");
            return;
        }
        if (path.equals("/docsign/sign")) {
            synchronized (mState) {
                user.riskDisclaimerSigned = true;
                mState.pushAccount(user);
            }
            html(exchange, 200, "Document signing", "<p>Signed. You can close this page.</p>");
            return;
        }
        html(exchange, 200, "Risk disclaimer", "<p>" + esc(user.firstName + " " + user.lastName) + ", deposits above "
                + String.format(Locale.US, "%.0f", mState.cashier("riskDisclaimerFrom")) + " " + Market.ACCOUNT_CURRENCY
                + " need your signature on the risk disclaimer.</p>"
                + (user.riskDisclaimerSigned ? "<p>Already signed.</p>" : "<form method=\"post\" action=\"/docsign/sign\"><input type=\"hidden\" name=\"token\" value=\""
                + esc(query.get("token")) + "\"><button>Sign</button></form>"));
    }

    /** A line chart of the asset's recent mid prices. */
    private void chart(HttpExchange exchange, Map<String, String> query, boolean tiny) throws IOException {
        String symbol = query.getOrDefault("symbol", "");
        Double[] values;
        Market.AssetDef a;
        synchronized (mState) {
            a = mState.market.assets.get(symbol);
            values = a == null ? null : a.history.toArray(new Double[0]);
        }
        if (a == null) {
            notFound(exchange);
            return;
        }
        int width = tiny ? 300 : 800;
        int height = tiny ? 120 : 400;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double span = max - min == 0 ? 1 : max - min;
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            double x = values.length == 1 ? 0 : i * (width - 1.0) / (values.length - 1);
            double y = height - 1 - (values[i] - min) / span * (height - 2);
            points.append(String.format(Locale.US, "%.1f,%.1f ", x, y));
        }
        html(exchange, 200, a.name, (tiny ? "" : "<p>" + esc(a.name) + " " + mState.market.format(a, a.mid) + " (theme "
                + esc(query.get("theme")) + ")</p>") + "<svg width=\"" + width + "\" height=\"" + height + "\"><polyline fill=\"none\" stroke=\""
                + ("dark".equals(query.get("theme")) ? "#8fd" : "#06c") + "\" points=\"" + points + "\"/></svg>");
    }

    private void tradingCentral(HttpExchange exchange, Map<String, String> query) throws IOException {
        State.User user = mGateway.userForToken(query.get("token"));
        String symbol = query.get("symbol");
        Market.AssetDef a = symbol == null ? null : mState.market.assets.get(symbol);
        if (user == null || (symbol != null && a == null)) {
            html(exchange, user == null ? 403 : 404, "Trading Central", "<p>Not available.</p>");
            return;
        }
        // with no symbol, the general page: the analysis of every asset
        StringBuilder body = new StringBuilder();
        synchronized (mState) {
            for (Market.AssetDef each : a != null ? List.of(a) : mState.market.assets.values()) {
                double pivot = (each.high + each.low + each.mid) / 3;
                body.append("<p>" + esc(each.name) + ": last " + mState.market.format(each, each.mid) + ", pivot " + mState.market.format(each, pivot)
                        + ", resistance " + mState.market.format(each, 2 * pivot - each.low) + ", support " + mState.market.format(each, 2 * pivot - each.high)
                        + ".</p><p>Our preference: " + (each.mid > pivot ? "long positions above " : "short positions below ") + mState.market.format(each, pivot) + ".</p>");
            }
        }
        html(exchange, 200, "Trading Central" + (a == null ? "" : " - " + a.name), body.toString());
    }

    /**
     * Answers a JSON object with status plus either reason or title and url, unlike YouTube's
     * get_video_info, which answered an application/x-www-form-urlencoded body of key=value pairs.
     */
    private void videoInfo(HttpExchange exchange, Map<String, String> query, String base) throws IOException {
        String id = query.getOrDefault("video_id", "");
        JsonObject o = new JsonObject();
        if (videoTitle(id) == null) {
            o.addProperty("status", "fail");
            o.addProperty("reason", "Unknown video " + id);
        } else {
            o.addProperty("status", "ok");
            o.addProperty("title", videoTitle(id));
            o.addProperty("url", base + "/videos/file/" + id + ".mp4");
        }
        send(exchange, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String videoTitle(String id) {
        JsonObject videos = mState.content.getAsJsonObject("videos");
        return videos.has(id) ? videos.get(id).getAsString() : null;
    }

    /** A minimal ISO media file (one ftyp box) standing for the intro video. */
    private static byte[] videoBytes(String id) {
        byte[] brand = "isom".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 24}, 0, 4);
        out.write("ftyp".getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(brand, 0, 4);
        out.write(new byte[]{0, 0, 2, 0}, 0, 4);
        out.write(brand, 0, 4);
        out.write("mp41".getBytes(StandardCharsets.US_ASCII), 0, 4);
        byte[] name = id.getBytes(StandardCharsets.UTF_8);
        int size = 8 + name.length;
        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size}, 0, 4);
        out.write("free".getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- KYC upload

    /** POST {uploadUrl}[?type=...] with a multipart part "file"; answers a connector JSON. */
    private void upload(HttpExchange exchange, String path, Map<String, String> query, byte[] body, String type) throws IOException {
        String[] parts = path.split("/");
        JsonObject reply = new JsonObject();
        reply.addProperty("qualifier", "KycFileUploadResponse");
        if (parts.length < 6) {
            notFound(exchange);
            return;
        }
        byte[] file = filePart(body, type);
        try {
            synchronized (mState) {
                reply.add("data", mState.uploadDocument(parts[3], parts[4], parts[5], query.get("type"), file, "http://" + host(exchange)));
            }
        } catch (State.Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            reply.add("error", error);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of the first multipart part, or the whole body when it is not multipart. */
    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return body;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headersEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        if (headersEnd < 0) {
            return body;
        }
        int dataStart = headersEnd + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        if (dataEnd < 0) {
            dataEnd = body.length;
        }
        byte[] data = new byte[dataEnd - dataStart];
        System.arraycopy(body, dataStart, data, 0, data.length);
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "localhost:" + StandInServer.DEFAULT_PORT : host;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        html(exchange, 404, "Not found", "<p>" + esc(exchange.getRequestURI().getPath()) + "</p>");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
