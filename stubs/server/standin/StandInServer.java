// A stand-in for the app's backend service, which can't be had here; written for this project.
// It keeps all state in memory, reads customers and their seed data from a JSON file, and writes
// to its log (and System.out) what the real service would send by e-mail.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    static final int BAD_TOKEN = 5001, REFUSED = 5003, NOT_FOUND = 5004, INVALID = 5007;
    static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC);
    static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"");

    static class Customer {
        String registrationCode, timestamp;
        JsonObject seedData;
    }

    static class Account {
        String email, firstName, lastName, phone, token, activationCode;
        Customer customer;
        boolean activated;
        final List<Map<String, Object>> requests = new ArrayList<>();
    }

    /** A refusal, answered as {"SUCCESS":false,"ERROR":{"CODE":..,"MESSAGE":..}}. */
    static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final int port;
    private final List<Customer> customers = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>(); // by lower-case e-mail
    private final Map<String, byte[]> photos = new HashMap<>(); // by external reference
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private int nextExternal = 1001, nextInternal = 500001;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(int port, File seedData) {
        this.port = port;
        try (Reader in = Files.newBufferedReader(seedData.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement e : gson.fromJson(in, JsonObject.class).getAsJsonArray("Customers")) {
                Customer c = new Customer();
                c.registrationCode = e.getAsJsonObject().get("RegistrationCode").getAsString();
                c.timestamp = e.getAsJsonObject().get("Timestamp").getAsString();
                c.seedData = e.getAsJsonObject().getAsJsonObject("SeedData");
                customers.add(c);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + seedData, e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        note("listening on http://127.0.0.1:" + port + " with " + customers.size() + " customers");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public List<String> log() {
        return log;
    }

    /** What the facility's staff would do to a request. */
    public synchronized void setStatus(String externalReference, String status, String statusDescription) {
        for (Account a : accounts.values()) {
            Map<String, Object> r = find(a, externalReference);
            if (r != null) {
                r.put("STATUS", status);
                r.put("STATUSDESCRIPTION", statusDescription);
                r.put("LASTMODIFIEDDATETIME", now());
                r.put("STATUSDATETIME", r.get("LASTMODIFIEDDATETIME"));
                note("status of " + externalReference + " set to " + status + " (" + statusDescription + ")");
                return;
            }
        }
        throw new IllegalArgumentException("no request " + externalReference);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StandInServer(port, new File(args.length > 1 ? args[1] : "stubs/server/seed-data.json")).start();
    }

    private void note(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static String now() {
        return STAMP.format(Instant.now());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && p.length == 2 && p[0].equals("photos") && p[1].endsWith(".jpg")) {
                byte[] photo;
                synchronized (this) {
                    photo = photos.get(p[1].substring(0, p[1].length() - 4));
                }
                send(ex, photo == null ? 404 : 200, photo == null ? "text/plain" : "image/jpeg",
                        photo == null ? "no such photo".getBytes(StandardCharsets.UTF_8) : photo);
                return;
            }
            Object answer;
            try {
                answer = p.length >= 3 && p[0].equals("api") ? api(ex, method, p, body) : null;
            } catch (Refusal r) {
                note("refused " + method + " " + path + ": " + r.code + " " + r.getMessage());
                answer = refusal(r.code, r.getMessage());
            }
            if (answer == null) {
                note("no route for " + method + " " + path);
            }
            String text;
            synchronized (this) {
                text = gson.toJson(answer == null ? refusal(NOT_FOUND, "no such resource") : answer);
            }
            send(ex, answer == null ? 404 : 200, "application/json; charset=UTF-8",
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            note("failed " + method + " " + path + ": " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers an /api/{version}/... call, or null when there is no such route. */
    private synchronized Object api(HttpExchange ex, String method, String[] p, byte[] body) throws Refusal {
        if (!p[1].equals("2")) {
            throw new Refusal(INVALID, "unsupported API version " + p[1]);
        }
        String route = method + " " + String.join("/", Arrays.copyOfRange(p, 2, Math.min(p.length, 4)));
        String token = ex.getRequestHeaders().getFirst("TOKEN");
        if (route.equals("POST register") && p.length == 3) {
            return register(json(body));
        } else if (route.equals("POST reactivate") && p.length == 3) {
            Account a = accounts.get(text(json(body), "EMAIL").toLowerCase(Locale.ROOT));
            if (a == null) {
                throw new Refusal(NOT_FOUND, "unknown e-mail");
            }
            note("reactivating " + a.email);
            return issueToken(a);
        } else if (route.equals("POST login") && p.length == 3) {
            return login(ex, json(body));
        } else if (route.equals("GET requests") && p.length == 3) {
            return answer("REQUESTS", byToken(token).requests);
        } else if (route.equals("POST requests") && p.length == 3) {
            return create(byToken(token), ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (route.startsWith("POST requests/") && p.length == 5 && p[4].matches("rating|viewed")) {
            Map<String, Object> r = find(byToken(token), p[3]);
            if (r == null) {
                throw new Refusal(NOT_FOUND, "no request " + p[3]);
            } else if (p[4].equals("rating")) {
                return rate(r, json(body));
            }
            r.put("LASTVIEWEDDATETIME", now());
            note("request " + p[3] + " viewed");
            return answer("REQUEST", r);
        }
        return null;
    }

    private Object register(JsonObject in) throws Refusal {
        Customer customer = null;
        for (Customer c : customers) {
            customer = c.registrationCode.equals(text(in, "ACTIVATIONCODE")) ? c : customer;
        }
        if (customer == null) {
            throw new Refusal(NOT_FOUND, "unknown registration code");
        }
        Account a = new Account();
        a.email = text(in, "EMAIL");
        a.firstName = text(in, "FIRSTNAME");
        a.lastName = text(in, "LASTNAME");
        a.phone = text(in, "PHONENUMBER");
        a.customer = customer;
        if (a.email.isEmpty() || a.firstName.isEmpty() || a.lastName.isEmpty()) {
            throw new Refusal(INVALID, "e-mail, first and last name are required");
        } else if (accounts.containsKey(a.email.toLowerCase(Locale.ROOT))) {
            throw new Refusal(REFUSED, "e-mail already registered");
        }
        accounts.put(a.email.toLowerCase(Locale.ROOT), a);
        note("registered " + a.email + " for customer " + customer.seedData.get("CustomerCode").getAsString());
        return issueToken(a);
    }

    /** A new session token (the old one stops working) and a new activation code "e-mailed" to the user. */
    private Object issueToken(Account a) {
        a.token = UUID.randomUUID().toString();
        a.activationCode = String.format("%06d", random.nextInt(1000000));
        a.activated = false;
        note("activation code for " + a.email + ": " + a.activationCode);
        Map<String, Object> out = answer("TOKEN", a.token);
        out.put("DATETIME", now());
        return out;
    }

    private Object login(HttpExchange ex, JsonObject in) throws Refusal {
        Account a = byToken(text(in, "TOKEN"));
        if (!text(in, "ACTIVATIONCODE").equals(a.activationCode)) {
            throw new Refusal(INVALID, "wrong activation code");
        }
        a.activated = true;
        note("login " + a.email + " (reload=" + text(in, "reload").equals("true")
                + ", language=" + text(in, "LANGUAGE") + ")");
        ex.getResponseHeaders().set("X-Seed-Data-Timestamp", a.customer.timestamp);
        return answer("SeedData", a.customer.seedData);
    }

    private Object create(Account a, String contentType, byte[] body) throws Refusal {
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] photo = parts.remove("ATTACHMENT");
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            String value = new String(part.getValue(), StandardCharsets.UTF_8);
            if (value.trim().startsWith("\"")) { // sent JSON-encoded, as Gson writes a string
                try {
                    JsonElement e = gson.fromJson(value, JsonElement.class);
                    value = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : value;
                } catch (RuntimeException notJson) {
                    // keep the text as it came
                }
            }
            r.put(part.getKey(), value);
        }
        for (String key : new String[] {"CLASSIFICATIONCODE", "LOCATIONCODE", "REQUESTSHORTDESCRIPTION"}) {
            if (r.get(key) == null || r.get(key).toString().trim().isEmpty()) {
                throw new Refusal(INVALID, key + " is required");
            }
        }
        String priority = String.valueOf(r.get("PRIORITY")).trim();
        if (!priority.matches("[1-3]")) {
            throw new Refusal(INVALID, "PRIORITY must be 1 to 3");
        }
        String ref = "SR" + nextExternal++;
        r.put("EXTERNALREFERENCE", ref);
        r.put("INTERNALREFERENCE", String.valueOf(nextInternal++));
        r.put("PRIORITY", Integer.parseInt(priority));
        r.put("LASTMODIFIEDDATETIME", now());
        r.putIfAbsent("STATUS", "PENDING");
        r.putIfAbsent("STATUSDESCRIPTION", "Pending");
        if (photo != null) {
            photos.put(ref, photo);
            r.put("ATTACHMENT", "http://127.0.0.1:" + port + "/photos/" + ref + ".jpg");
        }
        a.requests.add(r);
        note("request " + ref + " uploaded by " + a.email + " with "
                + (photo == null ? "no photo" : "a photo of " + photo.length + " bytes"));
        return answer("REQUESTS", List.of(r));
    }

    private Object rate(Map<String, Object> r, JsonObject in) throws Refusal {
        String status = String.valueOf(r.get("STATUS")).toUpperCase(Locale.ROOT);
        if (!status.contains("RESOLVED") && !status.contains("CLOSED")) {
            throw new Refusal(REFUSED, "request " + r.get("EXTERNALREFERENCE") + " is not completed");
        }
        String rating = text(in, "RATING");
        if (!rating.matches("[1-5]")) {
            throw new Refusal(INVALID, "RATING must be 1 to 5");
        }
        r.put("RATING", rating);
        r.put("LASTMODIFIEDDATETIME", now());
        note("request " + r.get("EXTERNALREFERENCE") + " rated " + rating + " at " + text(in, "RATINGDATETIME"));
        return answer("REQUEST", r);
    }

    private static Map<String, Object> find(Account a, String externalReference) {
        for (Map<String, Object> r : a.requests) {
            if (externalReference.equals(r.get("EXTERNALREFERENCE"))) {
                return r;
            }
        }
        return null;
    }

    private Account byToken(String token) throws Refusal {
        for (Account a : accounts.values()) {
            if (a.token != null && a.token.equals(token)) {
                return a;
            }
        }
        throw new Refusal(BAD_TOKEN, "unknown session token");
    }

    /** The parts of a multipart/form-data body by name, as Retrofit 1.9 (or curl -F) writes them. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws Refusal {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Refusal(INVALID, "expected multipart/form-data");
        }
        String delimiter = "\r\n--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        String raw = "\r\n" + new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (int start = raw.indexOf(delimiter); start >= 0 && !raw.startsWith("--", start + delimiter.length()); ) {
            int from = start + delimiter.length() + 2, next = raw.indexOf(delimiter, from);
            int headersEnd = raw.indexOf("\r\n\r\n", from);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                throw new Refusal(INVALID, "malformed multipart body");
            }
            Matcher m = PART_NAME.matcher(raw.substring(from, headersEnd));
            if (m.find()) {
                parts.put(m.group(1), raw.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next;
        }
        return parts;
    }

    private JsonObject json(byte[] body) throws Refusal {
        try {
            JsonElement e = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(INVALID, "body is not JSON");
        }
    }

    /** A member of a JSON object as trimmed text, "" when missing, null or not a primitive. */
    private static String text(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("SUCCESS", !key.equals("ERROR"));
        out.put(key, value);
        return out;
    }

    private static Map<String, Object> refusal(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("CODE", code);
        error.put("MESSAGE", message);
        return answer("ERROR", error);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
