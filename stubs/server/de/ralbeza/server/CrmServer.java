/*
 * Stand-in for the CRM web service, which can't be had here: an HTTP/1.1 server on 127.0.0.1 (a
 * free port) that answers the app's login, API, connection-check and download requests from the
 * data in crm-data.json beside it. The Host header names the host that the request was meant for.
 */
package de.ralbeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CrmServer implements Closeable {
    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static CrmServer shared;

    private final JsonObject data;
    private final ServerSocket serverSocket;

    /** The server of this JVM, started on first use with stubs/server/crm-data.json. */
    public static synchronized CrmServer shared() throws IOException {
        if (shared == null) {
            shared = new CrmServer(Paths.get("stubs/server/crm-data.json"));
        }
        return shared;
    }

    public CrmServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "crm-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "crm-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String disposition;
        boolean broken;
        boolean cut;

        Reply(int status, JsonElement json) {
            this.status = status;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String[] parts = requestLine.split(" ");
            URI target = URI.create(parts[1]);
            String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            Reply reply = route(parts[0], host, target.getPath(), parseForm(target.getRawQuery()),
                    parseForm(new String(body, StandardCharsets.UTF_8)));
            write(s, reply);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not HTTP: nothing to answer
        }
    }

    private Reply route(String method, String host, String path, Map<String, String> query, Map<String, String> form) {
        if (path.equals("/login/create_app_session") && method.equals("POST")) {
            return login(form);
        }
        if (path.equals("/api/check_connection.json")) {
            JsonObject ok = new JsonObject();
            ok.addProperty("connected", true);
            return new Reply(200, ok);
        }
        if (path.startsWith("/api/") && host.endsWith(".ralbeza.net")) {
            return api(host.substring(0, host.indexOf('.')), path, query);
        }
        for (JsonElement element : data.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            if (file.get("path").getAsString().equals(path)) {
                return download(file);
            }
        }
        return error(404, "Nicht gefunden", null);
    }

    private Reply login(Map<String, String> form) {
        JsonObject user = findUser("email", form.get("email"));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            return error(401, "E-Mail-Adresse oder Passwort ist falsch", null);
        }
        String name = user.get("natural_name").getAsString();
        if (user.has("otp")) {
            if (form.get("otp") == null) {
                return error(401, "one-time-password required", name);
            } else if (!user.get("otp").getAsString().equals(form.get("otp"))) {
                return error(401, "one-time-password invalid", name);
            }
        }
        JsonObject session = new JsonObject();
        session.add("user_id", user.get("user_id"));
        session.add("api_key", user.get("api_key"));
        session.addProperty("user_natural_name", name);
        session.add("active_accounts", user.get("accounts"));
        return new Reply(200, session);
    }

    private Reply api(String account, String path, Map<String, String> query) {
        JsonObject user = findUser("api_key", query.get("apikey"));
        if (user == null || !contains(user.getAsJsonArray("accounts"), account)) {
            return error(401, "Nicht berechtigt", null);
        }
        JsonObject accountData = data.getAsJsonObject("accounts").getAsJsonObject(account);
        switch (path) {
            case "/api/user.json": {
                JsonObject me = new JsonObject();
                me.add("id", user.get("user_id"));
                me.add("email", user.get("email"));
                me.add("name", user.get("natural_name"));
                return new Reply(200, me);
            }
            case "/api/cal_events.json": {
                LocalDate after = LocalDate.parse(query.get("after"));
                LocalDate before = LocalDate.parse(query.get("before"));
                List<JsonObject> events = new ArrayList<>();
                for (JsonElement element : accountData.getAsJsonArray("cal_events")) {
                    JsonObject event = calendarEvent(element.getAsJsonObject());
                    LocalDate day = OffsetDateTime.parse(event.get("starts_at").getAsString()).toLocalDate();
                    if (!day.isBefore(after) && !day.isAfter(before)) {
                        events.add(event);
                    }
                }
                events.sort(Comparator.comparing(e -> OffsetDateTime.parse(e.get("starts_at").getAsString())));
                return new Reply(200, page(events, "cal_event", query));
            }
            case "/api/people.json": {
                List<JsonObject> people = new ArrayList<>();
                for (JsonElement element : accountData.getAsJsonArray("people")) {
                    people.add(element.getAsJsonObject());
                }
                if ("updated_at-desc".equals(query.get("order"))) {
                    people.sort(Comparator.comparing((JsonObject p) -> OffsetDateTime.parse(p.get("updated_at").getAsString())).reversed());
                }
                return new Reply(200, page(people, "person", query));
            }
            default:
                return error(404, "Nicht gefunden", null);
        }
    }

    /** The event with its times: "day" days from today, at "starts"/"ends", or all day for "days" days. */
    private JsonObject calendarEvent(JsonObject stored) {
        LocalDate day = LocalDate.now(ZONE).plusDays(stored.get("day").getAsLong());
        JsonObject event = new JsonObject();
        for (String key : new String[]{"id", "name", "location", "all_day", "status", "description", "updated_at"}) {
            event.add(key, stored.get(key));
        }
        if (stored.get("all_day").getAsBoolean()) {
            event.addProperty("starts_at", day.atStartOfDay(ZONE).toOffsetDateTime().toString());
            event.addProperty("ends_at", day.plusDays(stored.get("days").getAsLong()).atStartOfDay(ZONE).toOffsetDateTime().toString());
        } else {
            event.addProperty("starts_at", day.atTime(LocalTime.parse(stored.get("starts").getAsString())).atZone(ZONE).toOffsetDateTime().toString());
            event.addProperty("ends_at", day.atTime(LocalTime.parse(stored.get("ends").getAsString())).atZone(ZONE).toOffsetDateTime().toString());
        }
        return event;
    }

    private static JsonArray page(List<JsonObject> items, String wrapper, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("perpage", "25"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, items.size()); i++) {
            JsonObject wrapped = new JsonObject();
            wrapped.add(wrapper, items.get(i));
            result.add(wrapped);
        }
        return result;
    }

    private static Reply download(JsonObject file) {
        Reply reply = new Reply(200, new JsonObject());
        reply.body = file.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
        reply.type = file.get("type").getAsString();
        reply.disposition = file.has("name") ? "attachment; filename=\"" + file.get("name").getAsString() + "\"" : null;
        reply.broken = file.has("broken") && file.get("broken").getAsBoolean();
        reply.cut = file.has("cut") && file.get("cut").getAsBoolean();
        return reply;
    }

    private static Reply error(int status, String message, String naturalName) {
        JsonObject body = new JsonObject();
        body.addProperty("error_message", message);
        if (naturalName != null) {
            body.addProperty("user_natural_name", naturalName);
        }
        return new Reply(status, body);
    }

    private JsonObject findUser(String key, String value) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (value != null && value.equals(user.get(key).getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void write(Socket socket, Reply reply) throws IOException {
        OutputStream out = socket.getOutputStream();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + (reply.status < 400 ? " OK" : " Error") + "\r\n")
                .append("Content-Type: ").append(reply.type).append("\r\n")
                .append("Content-Length: ").append(reply.body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (reply.disposition != null) {
            head.append("Content-Disposition: ").append(reply.disposition).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (reply.broken || reply.cut) {
            // Half the body, then a reset (broken) or a plain close (cut): the transfer breaks off.
            out.write(reply.body, 0, reply.body.length / 2);
            out.flush();
            if (reply.broken) {
                socket.setSoLinger(true, 0);
            }
            return;
        }
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
