/*
 * Stand-in for the services the app talks to and that can't be had here: its website's API
 * (under /api/) and card pictures (under /images/cards/), Facebook's Graph API (under /graph/) and
 * Instagram's API and token endpoint (under /instagram/). It is not part of the app: the app
 * reaches it only over HTTP, through the settings cardomatic.site, cardomatic.api,
 * cardomatic.facebook.graph, cardomatic.instagram.api and cardomatic.instagram.token. Its
 * catalogue, customers, earlier orders and social accounts come from stubs/server/data.json; what
 * is registered, ordered and uploaded is kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private final JSONObject data;
    private final File files;
    private final HttpServer server;
    private final Map<String, JSONObject> carts = new HashMap<String, JSONObject>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Set<String> instagramTokens = new HashSet<String>();
    private int nextId = 1;

    public StandInServer(File dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        files = new File(dataFile.getParentFile(), "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points the app's settings at this server. */
    public void pointAppHere() {
        String base = "http://127.0.0.1:" + getPort() + "/";
        System.setProperty("cardomatic.site", "http://127.0.0.1:" + getPort());
        System.setProperty("cardomatic.api", base + "api/");
        System.setProperty("cardomatic.facebook.graph", base + "graph/");
        System.setProperty("cardomatic.instagram.api", base + "instagram/v1/");
        System.setProperty("cardomatic.instagram.token", base + "instagram/oauth/access_token");
    }

    /** Runs the stand-in alone: java stubserver.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File("stubs/server/data.json"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stand-in server at http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(files, path.substring(7)), "image/png");
                return;
            }
            if (path.startsWith("/images/cards/")) {
                // The card pictures that card() names, for every card in the catalogue: one
                // placeholder per kind, files/card_thumb.jpg, card_front.jpg and card_inside.jpg.
                String name = path.substring(14);
                int cut = name.lastIndexOf('_');
                JSONObject card;
                synchronized (this) {
                    card = cut < 0 ? null : findBy(data.getJSONArray("cards"), "cardId", name.substring(0, cut));
                }
                JSONObject named = card == null ? new JSONObject() : card(card);
                boolean served = path.equals(named.optString("image")) || path.equals(named.optString("frontimage"))
                        || path.equals(named.optString("interiorimage"));
                sendFile(ex, served ? new File(files, "card" + name.substring(cut)) : null, "image/jpeg");
                return;
            }
            if (path.equals("/api/photos/url")) {
                // The website fetches the photo itself, before it takes the lock.
                try {
                    body = readAll(new URL(params.get("url")).openStream());
                } catch (IOException e) {
                    body = new byte[0];
                }
            }
            Object reply;
            int status = 200;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    reply = website(path.substring(5), params, body, ex.getRequestHeaders().getFirst("Authorization"), base);
                } else if (path.startsWith("/graph/")) {
                    reply = graph(path.substring(7), params, base);
                    status = (reply instanceof JSONObject && ((JSONObject) reply).has("error")) ? 400 : 200;
                } else if (path.startsWith("/instagram/")) {
                    reply = instagram(path.substring(11), params, base);
                    JSONObject meta = ((JSONObject) reply).optJSONObject("meta");
                    status = (meta != null) ? meta.getInt("code") : ((JSONObject) reply).optInt("code", 200);
                } else {
                    reply = error(404, "Unknown path " + path);
                    status = 404;
                }
            }
            send(ex, status, "application/json", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- The website ----

    private Object website(String path, Map<String, String> p, byte[] body, String auth, String base) throws Exception {
        switch (path) {
            case "categories":
                return new JSONObject().put("categories", categories(-1, base));
            case "cards": {
                int category = Integer.parseInt(p.getOrDefault("category", "0"));
                if (findBy(data.getJSONArray("categories"), "id", category) == null) {
                    return error(404, "Unknown category " + category);
                }
                JSONArray cards = new JSONArray();
                JSONArray all = data.getJSONArray("cards");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("category") == category) {
                        cards.put(card(all.getJSONObject(i)));
                    }
                }
                return new JSONObject().put("cards", cards);
            }
            case "login": {
                String[] emailPassword = (auth == null || !auth.startsWith("Basic ")) ? new String[0]
                        : new String(Base64.getUrlDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                JSONObject customer = emailPassword.length == 2 ? findBy(data.getJSONArray("customers"), "email", emailPassword[0]) : null;
                if (customer == null || !emailPassword[1].equals(customer.optString("password", null))) {
                    return error(404, "Invalid email or password");
                }
                return new JSONObject().put("data", customerData(customer));
            }
            case "register": {
                String[] fields = {"first_name", "last_name", "email"};
                for (int i = 0; i < fields.length; i++) {
                    if (p.getOrDefault(fields[i], "").trim().isEmpty()) {
                        return error(i + 1, fields[i] + " is required");
                    }
                }
                if (findBy(data.getJSONArray("customers"), "email", p.get("email")) != null) {
                    return error(4, "Email is in use");
                }
                JSONObject customer = newCustomer(p.get("first_name"), p.get("last_name"), p.get("email"));
                return new JSONObject().put("data", customerData(customer));
            }
            case "cart": {
                JSONObject card = findBy(data.getJSONArray("cards"), "cardId", p.get("cardId"));
                if (card == null) {
                    return error(404, "Unknown card " + p.get("cardId"));
                }
                JSONObject customer = customerOf(p);
                double subtotal = card.getDouble("price") + (p.containsKey("photoId") ? data.getDouble("photoFee") : 0);
                return new JSONObject().put("success", new JSONObject().put("subtotal", money(subtotal))
                        .put("shippingtotal", money(data.getDouble("shippingFee"))).put("customerId", String.valueOf(customer.getInt("id"))));
            }
            case "paypal/start": {
                if (findBy(data.getJSONArray("cards"), "cardId", p.get("cardId")) == null
                        || findBy(data.getJSONArray("customers"), "id", Integer.parseInt(p.getOrDefault("customerId", "-1"))) == null) {
                    return error(404, "Unknown card or customer");
                }
                String token = "EC-" + (nextId++);
                carts.put(token, new JSONObject(p));
                return new JSONObject().put("token", token);
            }
            case "paypal/complete": {
                JSONObject cart = carts.get(p.get("token"));
                if (cart == null || p.getOrDefault("PayerID", "").isEmpty()) {
                    return error(404, "No approved payment for this token");
                }
                carts.remove(p.get("token"));
                JSONObject order = new JSONObject(cart.toString());
                order.remove("customerId");
                order.put("sentDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
                JSONObject customer = findBy(data.getJSONArray("customers"), "id", Integer.parseInt(cart.getString("customerId")));
                customer.getJSONArray("orders").put(order);
                return new JSONObject().put("success", new JSONObject().put("orderId", nextId++));
            }
            case "sentcards": {
                JSONObject customer = findBy(data.getJSONArray("customers"), "id", Integer.parseInt(p.getOrDefault("customerId", "-1")));
                if (customer == null) {
                    return error(404, "Unknown customer");
                }
                JSONArray sent = new JSONArray();
                JSONArray orders = customer.getJSONArray("orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = new JSONObject(orders.getJSONObject(i).toString());
                    JSONObject card = card(findBy(data.getJSONArray("cards"), "cardId", order.getString("cardId")));
                    for (java.util.Iterator<String> keys = card.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        order.put(key, card.get(key));
                    }
                    for (String key : new String[] {"cardMessage", "messageStyle", "photoId"}) {
                        order.put(key, order.optString(key, ""));
                    }
                    sent.put(order);
                }
                return new JSONObject().put("data", sent);
            }
            case "photos":
            case "photos/url":
                return storePhoto(body);
            default:
                return error(404, "Unknown request " + path);
        }
    }

    private JSONArray categories(int parentId, String base) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optInt("parentId", -1) == parentId) {
                JSONArray children = categories(c.getInt("id"), base);
                result.put(new JSONObject().put("id", c.getInt("id")).put("parentId", parentId)
                        .put("bannerURL", c.has("banner") ? base + "files/" + c.getString("banner") : "")
                        .put("title", c.getString("title")).put("subcategories", children.length() > 0 ? children : ""));
            }
        }
        return result;
    }

    private static JSONObject card(JSONObject c) throws JSONException {
        String images = "/images/cards/" + c.getString("cardId");
        return new JSONObject().put("cardId", c.getString("cardId")).put("price", money(c.getDouble("price")))
                .put("image", images + "_thumb.jpg").put("frontimage", images + "_front.jpg")
                .put("interiorimage", c.optBoolean("nointerior") ? "" : images + "_inside.jpg").put("title", c.getString("title"));
    }

    private static JSONObject customerData(JSONObject c) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : new String[] {"id", "first_name", "last_name", "email", "address", "city", "state", "zip"}) {
            result.put(key, c.get(key));
        }
        return result;
    }

    private JSONObject newCustomer(String first, String last, String email) throws JSONException {
        int id = 0;
        JSONArray customers = data.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            id = Math.max(id, customers.getJSONObject(i).getInt("id"));
        }
        JSONObject customer = new JSONObject().put("id", id + 1).put("first_name", first).put("last_name", last).put("email", email)
                .put("address", "").put("city", "").put("state", "").put("zip", "").put("orders", new JSONArray());
        customers.put(customer);
        return customer;
    }

    /** The account that places a cart: by userId, else by email (a guest account is made once). */
    private JSONObject customerOf(Map<String, String> p) throws JSONException {
        JSONArray customers = data.getJSONArray("customers");
        if (p.containsKey("userId")) {
            JSONObject customer = findBy(customers, "id", Integer.parseInt(p.get("userId")));
            if (customer != null) {
                return customer;
            }
        }
        String email = p.getOrDefault("email", "");
        JSONObject customer = findBy(customers, "email", email);
        return customer != null ? customer : newCustomer(p.getOrDefault("senderNameOnEnvelope", "Guest"), "", email);
    }

    private JSONObject storePhoto(byte[] bytes) throws JSONException {
        if (bytes.length == 0) {
            return error(400, "Empty photo");
        }
        String id = String.valueOf(nextId++);
        photos.put(id, bytes);
        return new JSONObject().put("photoId", id);
    }

    /** Bytes of a photo uploaded to the website, for tests. */
    public synchronized byte[] getPhoto(String photoId) {
        return photos.get(photoId);
    }

    // ---- Facebook's Graph API ----

    private Object graph(String path, Map<String, String> p, String base) throws JSONException {
        // Any non-empty access_token passes, whatever its value. Facebook's Graph API checks that
        // the token is valid and unexpired and rejects it otherwise.
        if (p.getOrDefault("access_token", "").isEmpty()) {
            return new JSONObject().put("error", new JSONObject().put("message", "An active access token must be used")
                    .put("type", "OAuthException").put("code", 2500));
        }
        JSONObject fb = data.getJSONObject("facebook");
        JSONArray photoList = fb.getJSONArray("photos");
        if (path.equals("me")) {
            return fb.getJSONObject("user");
        } else if (path.equals("me/albums")) {
            return new JSONObject().put("data", fb.getJSONArray("albums"));
        } else if (path.endsWith("/photos")) {
            String album = path.substring(0, path.length() - 7);
            JSONArray result = new JSONArray();
            for (int i = 0; i < photoList.length(); i++) {
                if (photoList.getJSONObject(i).getString("album").equals(album)) {
                    result.put(graphPhoto(photoList.getJSONObject(i), base));
                }
            }
            return new JSONObject().put("data", result);
        }
        JSONObject photo = findBy(photoList, "id", path);
        return photo == null ? "false" : graphPhoto(photo, base);
    }

    private static JSONObject graphPhoto(JSONObject photo, String base) throws JSONException {
        // Both source and picture point at the same stored file and carry no sizes. In Facebook's
        // Graph API, picture is a smaller thumbnail than source.
        JSONObject result = new JSONObject().put("id", photo.getString("id"))
                .put("source", base + "files/" + photo.getString("file")).put("picture", base + "files/" + photo.getString("file"));
        return photo.has("name") ? result.put("name", photo.getString("name")) : result;
    }

    // ---- Instagram's API ----

    private JSONObject instagram(String path, Map<String, String> p, String base) throws JSONException {
        JSONObject ig = data.getJSONObject("instagram");
        if (path.equals("oauth/access_token")) {
            // Only a non-empty code and the grant_type authorization_code are checked, and any
            // such code is accepted. Instagram's token endpoint also requires client_id,
            // client_secret and redirect_uri, and it accepts only a code it issued.
            if (p.getOrDefault("code", "").isEmpty() || !"authorization_code".equals(p.get("grant_type"))) {
                return new JSONObject().put("code", 400).put("error_type", "OAuthException").put("error_message", "No matching code found.");
            }
            String token = "IG-" + (nextId++);
            instagramTokens.add(token);
            return new JSONObject().put("access_token", token).put("user", ig.getJSONObject("user"));
        }
        if (!instagramTokens.contains(p.get("access_token"))) {
            return new JSONObject().put("meta", new JSONObject().put("code", 400).put("error_type", "OAuthAccessTokenException")
                    .put("error_message", "The access_token provided is invalid."));
        }
        JSONObject ok = new JSONObject().put("meta", new JSONObject().put("code", 200));
        if (path.equals("v1/users/self")) {
            return ok.put("data", ig.getJSONObject("user"));
        } else if (path.equals("v1/users/self/media/recent")) {
            JSONArray media = ig.getJSONArray("media");
            JSONArray result = new JSONArray();
            for (int i = 0; i < media.length(); i++) {
                JSONObject m = media.getJSONObject(i);
                String url = base + "files/" + m.getString("file");
                // Each item carries just id, caption and two image sizes that hold only a url,
                // both for the same file. Instagram's media objects also give low_resolution, plus
                // width and height for each size.
                result.put(new JSONObject().put("id", m.getString("id"))
                        .put("caption", m.isNull("caption") ? JSONObject.NULL : new JSONObject().put("text", m.getString("caption")))
                        .put("images", new JSONObject().put("standard_resolution", new JSONObject().put("url", url))
                                .put("thumbnail", new JSONObject().put("url", url))));
            }
            return ok.put("data", result);
        }
        return new JSONObject().put("meta", new JSONObject().put("code", 404).put("error_message", "Unknown path"));
    }

    // ---- Helpers ----

    private static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("text", new JSONObject().put("message", text)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject findBy(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(value).equals(list.getJSONObject(i).optString(key, null))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The file's bytes, or 404 for no file. */
    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        boolean found = file != null && file.isFile();
        send(ex, found ? 200 : 404, type, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
