/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on loopback that
 * keeps its data in memory and serves every route of app.api.ApiService (and the image and firmware
 * files it links to, and the tutorial video). Every API reply is the envelope {"status": ...,
 * "results": ...}; errors come with an HTTP error code and the status the app branches on.
 * Google and Facebook log-in are a plain stand-in: a server_token that is an e-mail address names
 * the account, any other token is an opaque user id; the provider is not asked for profile data.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendStandIn {

    private static final int ACCESS_SECONDS = 3600;
    private static final int REFRESH_SECONDS = 30 * 24 * 3600;
    private static final int MAX_FAILED_LOGINS = 5;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray defaults = new JsonArray();
    private final JsonArray images = new JsonArray();
    private final JsonArray firmware = new JsonArray();
    /** E-mail addresses a password-reset mail was sent to. */
    public final List<String> passwordResets = new ArrayList<>();
    private int nextId = 1;

    private static final class Account {
        final int id;
        String email;
        String password;
        final String provider;
        int failedLogins;
        JsonObject profile = new JsonObject();
        JsonObject health = new JsonObject();
        final Map<Integer, JsonObject> contacts = new TreeMap<>();
        final Map<Integer, JsonObject> activities = new TreeMap<>();
        Integer emergencyActivityId;
        String fcmToken;
        JsonObject emergencyLocation;

        Account(int id, String email, String password, String provider) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.provider = provider;
        }
    }

    private static final class Token {
        final Account account;
        final boolean refresh;
        long expiry;

        Token(Account account, boolean refresh, long expiry) {
            this.account = account;
            this.refresh = refresh;
            this.expiry = expiry;
        }
    }

    /** Ends a request with an error status. */
    private static final class Reply extends RuntimeException {
        final int code;
        final String status;

        Reply(int code, String status) {
            super(status);
            this.code = code;
            this.status = status;
        }
    }

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        String[] names = {"Walking", "Cycling", "Running"};
        for (int i = 1; i <= names.length; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i);
            image.addProperty("name", names[i - 1]);
            image.addProperty("firmware_icon", String.valueOf(i));
            image.addProperty("url", url() + "files/images/" + i);
            images.add(image);
            files.put("/files/images/" + i, png(Color.getHSBColor(i / 4f, 0.6f, 0.8f)));
            JsonObject activity = gson.fromJson("{\"check_in_enabled\":true,\"check_in_frequency\":\"00:30\","
                    + "\"auto_check_in_enabled\":false,\"fall_detection_enabled\":true,\"fall_severity\":2,"
                    + "\"move_detection_enabled\":true,\"no_move_time\":\"00:15\"}", JsonObject.class);
            activity.addProperty("id", i);
            activity.addProperty("name", names[i - 1]);
            activity.addProperty("mobile_image_id", i);
            JsonArray terms = new JsonArray();
            terms.add(names[i - 1].toLowerCase());
            terms.add("outdoor");
            activity.add("search_terms", terms);
            defaults.add(activity);
        }
        JsonObject release = gson.fromJson("{\"title\":\"Firmware 1.1\",\"description\":\"Improves fall detection.\","
                + "\"firmware_version\":\"1.1\",\"build_number\":11,\"product_iteration\":1.0,\"product_code\":\"PROTECT\","
                + "\"danger\":\"false\",\"release_date\":\"2020-06-01\"}", JsonObject.class);
        release.addProperty("url", url() + "files/firmware/PROTECT_1.1.zip");
        firmware.add(release);
        files.put("/files/firmware/PROTECT_1.1.zip", firmwareZip());
        // The tutorial video: a placeholder clip of one solid colour.
        files.put("/media/tutorial.mp4", readAll(BackendStandIn.class.getResourceAsStream("tutorial.mp4")));
    }

    /** Starts on the given loopback port (0: any free one); the app's page URLs name port 8080. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port);
        standIn.server.start();
        return standIn;
    }

    /** The base URL of the API, ending in "/". */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an e-mail account, as a sign-up would. */
    public synchronized void addUser(String email, String password) {
        createAccount(email, password, "email");
    }

    /** The account's profile as held here; a test may edit it as another device would. */
    public synchronized JsonObject profile(String email) {
        return accounts.get(lower(email)).profile;
    }

    /** The FCM token the account's device registered last, or null. */
    public synchronized String fcmToken(String email) {
        return accounts.get(lower(email)).fcmToken;
    }

    /** The account's emergency state: activated, activity_id and the location sent to activate it. */
    public synchronized JsonObject emergency(String email) {
        Account account = accounts.get(lower(email));
        JsonObject status = emergencyStatus(account).getAsJsonObject();
        status.add("location", account.emergencyLocation);
        return status;
    }

    /** Lets every access token issued so far expire now; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        for (Token token : tokens.values()) {
            if (!token.refresh) {
                token.expiry = 0;
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json";
        // Image and firmware files go out chunked, with no length, as a server streams them.
        boolean chunked = false;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ((path.startsWith("/files/") || path.startsWith("/media/")) && exchange.getRequestMethod().equals("GET")) {
                out = files.get(path);
                if (out == null) {
                    throw new Reply(404, "NOT_FOUND");
                }
                type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".mp4") ? "video/mp4" : "image/*";
                chunked = path.startsWith("/files/");
            } else if (path.startsWith("/pages/") && exchange.getRequestMethod().equals("GET")) {
                // Support and legal pages: a plain page titled after its name.
                out = ("<html><body><h1>" + path.substring(7).replace('-', ' ') + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                out = envelope("OK", route(exchange, path.substring(1), body));
            }
        } catch (Reply reply) {
            code = reply.code;
            out = envelope(reply.status, new JsonObject());
        } catch (RuntimeException e) {
            code = 500;
            out = envelope("SERVER_ERROR", new JsonObject());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, chunked ? 0 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange, String path, byte[] body) {
        String[] parts = path.split("/");
        boolean withId = parts.length > 1 && parts[1].matches("\\d+");
        int id = withId ? Integer.parseInt(parts[1]) : 0;
        String route = exchange.getRequestMethod() + " " + parts[0] + (parts.length > 1 ? "/" + (withId ? "{id}" : parts[1]) : "")
                + (parts.length > 2 ? "/" + parts[2] : "");

        switch (route) {
            case "POST auth/signup":
                return signUp(json(body).getAsJsonObject());
            case "GET auth/email":
                return object("email_taken", new JsonPrimitive(accounts.containsKey(lower(query(exchange, "email")))));
            case "POST auth/login":
                return login(json(body).getAsJsonObject());
            case "POST auth/google":
                return socialLogin(json(body).getAsJsonObject(), "google", "G_CREATE");
            case "POST auth/facebook":
                return socialLogin(json(body).getAsJsonObject(), "facebook", "F_CREATE");
            case "POST auth/refresh":
                return refresh(json(body).getAsJsonObject());
            case "POST auth/reset":
                return requestReset(json(body).getAsJsonObject());
            case "GET defaults":
                return defaults;
            case "GET images":
                return images;
            default:
                break;
        }

        Account account = authenticate(exchange);
        switch (route) {
            case "PUT account/email":
                return updateEmail(account, json(body).getAsJsonObject());
            case "PUT account/password":
                return changePassword(account, json(body).getAsJsonObject());
            case "PUT account/fcm_token":
                account.fcmToken = json(body).getAsString();
                return object("fcm_token", new JsonPrimitive(account.fcmToken));
            case "POST account/voice_token":
                return object("voice_token", new JsonPrimitive("voice-" + account.id + "-" + UUID.randomUUID()));
            case "GET profile":
                return profile(account);
            case "PUT profile":
                for (Map.Entry<String, JsonElement> entry : json(body).getAsJsonObject().entrySet()) {
                    if (!entry.getKey().equals("email") && !entry.getKey().equals("avatar")) {
                        account.profile.add(entry.getKey(), entry.getValue());
                    }
                }
                return profile(account);
            case "PUT profile/avatar":
                if (body.length == 0) {
                    throw new Reply(400, "INVALID_PARAMS");
                }
                files.put("/files/avatar/" + account.id, body);
                return object("avatar", new JsonPrimitive(url() + "files/avatar/" + account.id));
            case "GET health":
                return account.health;
            case "PUT health":
                account.health = json(body).getAsJsonObject();
                return account.health;
            case "POST contacts":
                return createContacts(account, json(body).getAsJsonObject().getAsJsonArray("contacts"));
            case "GET contacts":
                return list(account.contacts);
            case "GET contacts/{id}":
                return find(account.contacts, id);
            case "DELETE contacts/{id}":
                find(account.contacts, id);
                account.contacts.remove(id);
                for (JsonObject activity : account.activities.values()) {
                    activity.getAsJsonArray("contacts").remove(new JsonPrimitive(id));
                }
                return new JsonObject();
            case "POST activities":
                return object("id", new JsonPrimitive(saveActivity(account, nextId++, json(body).getAsJsonObject())));
            case "GET activities":
                return list(account.activities);
            case "GET activities/{id}":
                return find(account.activities, id);
            case "PUT activities/{id}":
                find(account.activities, id);
                saveActivity(account, id, json(body).getAsJsonObject());
                return account.activities.get(id);
            case "PUT activities/{id}/contacts":
                JsonObject activity = find(account.activities, id);
                activity.add("contacts", checkContacts(account, json(body).getAsJsonObject().get("contacts")));
                return activity;
            case "DELETE activities/{id}":
                find(account.activities, id);
                account.activities.remove(id);
                if (Integer.valueOf(id).equals(account.emergencyActivityId)) {
                    account.emergencyActivityId = null;
                }
                return new JsonObject();
            case "PUT activities/{id}/emergency":
                return setEmergencyMode(account, id, json(body).getAsJsonObject());
            case "GET emergency":
                return emergencyStatus(account);
            case "POST firmware/check":
                return checkFirmware(json(body).getAsJsonObject());
            default:
                throw new Reply(404, "NOT_FOUND");
        }
    }

    private JsonElement signUp(JsonObject request) {
        String email = lower(string(request, "email"));
        String password = string(request, "password");
        if (email == null || password == null || password.isEmpty()) {
            throw new Reply(400, "INVALID_REQUEST");
        }
        if (accounts.containsKey(email)) {
            throw new Reply(409, "USER_DUPLICATE");
        }
        Account account = createAccount(email, password, "email");
        if (request.get("health_info") instanceof JsonObject) {
            account.health = request.getAsJsonObject("health_info");
        }
        for (String key : new String[]{"password", "health_info", "device_id", "device_name", "email_marketing", "avatar", "email"}) {
            request.remove(key);
        }
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            account.profile.add(entry.getKey(), entry.getValue());
        }
        return issueTokens(account, "CREATE");
    }

    private JsonElement login(JsonObject request) {
        Account account = accounts.get(lower(string(request, "email")));
        if (account == null || account.password == null) {
            throw new Reply(401, "UNAUTHORIZED");
        }
        if (account.failedLogins >= MAX_FAILED_LOGINS) {
            throw new Reply(429, "TOO_MANY_REQUESTS");
        }
        if (!account.password.equals(string(request, "password"))) {
            account.failedLogins++;
            throw new Reply(401, "UNAUTHORIZED");
        }
        account.failedLogins = 0;
        return issueTokens(account, "LOGIN");
    }

    private JsonElement socialLogin(JsonObject request, String provider, String createdType) {
        String token = string(request, "server_token");
        if (token == null || token.isEmpty()) {
            throw new Reply(400, "INVALID_REQUEST");
        }
        String key = token.contains("@") ? lower(token) : provider + ":" + token;
        Account account = accounts.get(key);
        if (account == null) {
            account = createAccount(key, null, provider);
            JsonObject response = issueTokens(account, createdType);
            JsonArray rejected = new JsonArray();
            rejected.add("birthday");
            rejected.add("gender");
            response.add("rejected_permissions", rejected);
            return response;
        }
        if (!account.provider.equals(provider)) {
            throw new Reply(409, "USER_DUPLICATE");
        }
        return issueTokens(account, "LOGIN");
    }

    private JsonElement refresh(JsonObject request) {
        Token token = tokens.get(string(request, "refresh_token"));
        if (token == null || !token.refresh || token.expiry < System.currentTimeMillis()) {
            throw new Reply(401, "UNAUTHORIZED");
        }
        tokens.remove(string(request, "refresh_token"));
        return issueTokens(token.account, "REFRESH");
    }

    private JsonElement requestReset(JsonObject request) {
        Account account = accounts.get(lower(string(request, "email")));
        if (account == null || account.password == null) {
            throw new Reply(404, "NOT_FOUND");
        }
        passwordResets.add(account.email);
        return object("email", new JsonPrimitive(account.email));
    }

    private JsonElement updateEmail(Account account, JsonObject request) {
        String email = lower(string(request, "email"));
        if (email == null || !email.contains("@")) {
            throw new Reply(400, "INVALID_REQUEST");
        }
        if (account.password == null || !account.password.equals(string(request, "password"))) {
            throw new Reply(403, "UNAUTHORIZED");
        }
        if (accounts.containsKey(email) && accounts.get(email) != account) {
            throw new Reply(409, "USER_DUPLICATE");
        }
        accounts.remove(account.email);
        account.email = email;
        accounts.put(email, account);
        return object("email", new JsonPrimitive(email));
    }

    private JsonElement changePassword(Account account, JsonObject request) {
        String current = string(request, "current_password");
        String next = string(request, "new_password");
        if (current == null || next == null || next.isEmpty()) {
            throw new Reply(400, "INVALID_REQUEST");
        }
        if (account.password == null || !account.password.equals(current)) {
            throw new Reply(403, "INVALID_PARAMS");
        }
        account.password = next;
        tokens.values().removeIf(token -> token.account == account);
        return issueTokens(account, "LOGIN");
    }

    private JsonElement profile(Account account) {
        JsonObject profile = account.profile.deepCopy();
        profile.addProperty("email", account.email.contains("@") ? account.email : null);
        profile.addProperty("avatar", url() + "files/avatar/" + account.id);
        return profile;
    }

    private JsonElement createContacts(Account account, JsonArray contacts) {
        if (contacts == null) {
            throw new Reply(400, "INVALID_PARAMS");
        }
        Set<String> phones = new HashSet<>();
        for (JsonObject contact : account.contacts.values()) {
            phones.add(string(contact, "phone_number"));
        }
        for (JsonElement element : contacts) {
            String name = string(element.getAsJsonObject(), "name");
            String phone = string(element.getAsJsonObject(), "phone_number");
            if (name == null || name.isEmpty() || phone == null || phone.isEmpty()) {
                throw new Reply(400, "INVALID_PARAMS");
            }
            if (!phones.add(phone)) {
                throw new Reply(409, "CONTACT_DUPLICATE");
            }
        }
        JsonArray ids = new JsonArray();
        for (JsonElement element : contacts) {
            JsonObject contact = element.getAsJsonObject();
            int id = nextId++;
            contact.addProperty("id", id);
            account.contacts.put(id, contact);
            ids.add(id);
        }
        return object("ids", ids);
    }

    private int saveActivity(Account account, int id, JsonObject activity) {
        String name = string(activity, "name");
        if (name == null || name.isEmpty()) {
            throw new Reply(400, "INVALID_PARAMS");
        }
        activity.add("contacts", checkContacts(account, activity.get("contacts")));
        activity.addProperty("id", id);
        account.activities.put(id, activity);
        return id;
    }

    /** Every contact of an activity must be one of the account's contacts. */
    private JsonArray checkContacts(Account account, JsonElement contacts) {
        JsonArray ids = contacts instanceof JsonArray ? contacts.getAsJsonArray() : new JsonArray();
        for (JsonElement id : ids) {
            if (!account.contacts.containsKey(id.getAsInt())) {
                throw new Reply(400, "INVALID_PARAMS");
            }
        }
        return ids;
    }

    private JsonElement setEmergencyMode(Account account, int id, JsonObject location) {
        find(account.activities, id);
        boolean activate = location.has("activate") && location.get("activate").getAsBoolean();
        if (activate ? account.emergencyActivityId != null && account.emergencyActivityId != id
                : !Integer.valueOf(id).equals(account.emergencyActivityId)) {
            throw new Reply(409, "INVALID_STATE");
        }
        account.emergencyActivityId = activate ? id : null;
        account.emergencyLocation = activate ? location : null;
        return emergencyStatus(account);
    }

    private JsonElement emergencyStatus(Account account) {
        JsonObject status = new JsonObject();
        status.addProperty("activated", account.emergencyActivityId != null);
        status.addProperty("activity_id", account.emergencyActivityId);
        return status;
    }

    /** Releases for the same product iteration with a higher build (or version, without builds). */
    private JsonElement checkFirmware(JsonObject key) {
        JsonArray updates = new JsonArray();
        for (JsonElement element : firmware) {
            JsonObject release = element.getAsJsonObject();
            if (!key.has("product_iteration") || release.get("product_iteration").getAsFloat() != key.get("product_iteration").getAsFloat()) {
                continue;
            }
            boolean newer = key.has("build_number")
                    ? release.get("build_number").getAsInt() > key.get("build_number").getAsInt()
                    : key.has("firmware_version") && Double.parseDouble(string(release, "firmware_version")) > Double.parseDouble(string(key, "firmware_version"));
            if (newer) {
                updates.add(release);
            }
        }
        JsonObject check = new JsonObject();
        check.addProperty("update_available", updates.size() > 0);
        check.add("updates", updates);
        return check;
    }

    private Account authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (token == null || token.refresh || token.expiry < System.currentTimeMillis()) {
            throw new Reply(401, "UNAUTHORIZED");
        }
        return token.account;
    }

    private Account createAccount(String key, String password, String provider) {
        Account account = new Account(nextId++, key, password, provider);
        account.profile.addProperty("birthday", "u");
        account.profile.addProperty("sex", "u");
        accounts.put(key, account);
        files.put("/files/avatar/" + account.id, png(Color.LIGHT_GRAY));
        return account;
    }

    private JsonObject issueTokens(Account account, String type) {
        JsonObject response = new JsonObject();
        response.add("access_token", newToken(account, false, ACCESS_SECONDS));
        response.add("refresh_token", newToken(account, true, REFRESH_SECONDS));
        response.add("rejected_permissions", new JsonArray());
        response.addProperty("type", type);
        return response;
    }

    private JsonObject newToken(Account account, boolean refresh, int seconds) {
        String value = UUID.randomUUID().toString();
        tokens.put(value, new Token(account, refresh, System.currentTimeMillis() + seconds * 1000L));
        JsonObject token = new JsonObject();
        token.addProperty("token", value);
        token.addProperty("expires_in", seconds);
        return token;
    }

    private static JsonObject find(Map<Integer, JsonObject> items, int id) {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new Reply(404, "NOT_FOUND");
        }
        return item;
    }

    private static JsonArray list(Map<Integer, JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.values()) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase();
    }

    private JsonElement json(byte[] body) {
        JsonElement element = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
        if (element == null || element.isJsonNull()) {
            throw new Reply(400, "INVALID_REQUEST");
        }
        return element;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (IOException e) {
                    throw new Reply(400, "INVALID_REQUEST");
                }
            }
        }
        return null;
    }

    private byte[] envelope(String status, JsonElement results) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.add("results", results);
        return gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A firmware package: a manifest naming one application image. */
    private static byte[] firmwareZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\"}}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("application.bin"));
            zip.write(new byte[1024]);
        }
        return out.toByteArray();
    }
}
