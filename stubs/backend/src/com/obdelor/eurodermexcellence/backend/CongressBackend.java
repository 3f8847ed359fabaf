/*
 * Stand-in for the congress backend the app talks to: a small HTTP server on this machine that
 * answers the app's REST calls from the data file stubs/backend/data.json, held in memory.
 */
package com.obdelor.eurodermexcellence.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CongressBackend {

    private static final ZoneId CET = ZoneId.of("CET");
    /** A relative date of the data file: day offset from today, then the CET clock time. */
    private static final Pattern RELATIVE_DATE = Pattern.compile("(-?\\d+) (\\d{2}):(\\d{2})");

    private final HttpServer server;
    private final JsonObject data;
    /** Issued bearers and the user names they belong to. */
    private final Map<String, String> bearers = new HashMap<>();

    private CongressBackend(int port) throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDates(data);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file afresh and serves it on the port. */
    public static CongressBackend start(int port) throws IOException {
        return new CongressBackend(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The in-memory data the replies are computed from; a test may change it. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089);
        start(port);
        System.out.println("Congress backend listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private static void resolveDates(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) resolveDates(item);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Matcher m = RELATIVE_DATE.matcher(entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : "");
                if (entry.getKey().endsWith("Date") && m.matches()) {
                    long ms = LocalDate.now(CET).plusDays(Long.parseLong(m.group(1)))
                            .atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
                            .atZone(CET).toInstant().toEpochMilli();
                    entry.setValue(new JsonPrimitive(ms));
                } else {
                    resolveDates(entry.getValue());
                }
            }
        }
    }

    /** One reply: status, content type and bytes. */
    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return json(code, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                String username = auth != null && auth.startsWith("Bearer ") ? bearers.get(auth.substring(7)) : null;
                reply = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body, username);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.body;
        if (reply.type.startsWith("application/json")) {
            // image paths of the data become URLs of this server
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("\"/images/", "\"" + host + "/images/").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String route, JsonObject body, String username) throws IOException {
        Matcher m;
        if (route.equals("POST /api/login")) {
            JsonObject user = user(str(body, "username"));
            if (user == null || str(body, "password").isEmpty() || !str(user, "password").equals(str(body, "password"))) {
                return error(401, "Wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            bearers.put(token, str(user, "username"));
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            return json(200, reply);
        }
        if (route.equals("POST /api/password/forgot")) {
            return user(str(body, "username")) != null ? json(200, new JsonObject()) : error(404, "Unknown user");
        }
        if (route.equals("GET /api/congress")) {
            return json(200, data.get("congress"));
        }
        if (route.equals("GET /api/speakers")) {
            return json(200, data.get("speakers"));
        }
        if (route.equals("GET /api/programs")) {
            JsonArray programs = new JsonArray();
            for (JsonElement program : data.getAsJsonArray("programs")) programs.add(program(program.getAsJsonObject()));
            return json(200, programs);
        }
        if ((m = Pattern.compile("GET /api/programs/([^/]+)").matcher(route)).matches()) {
            JsonObject program = findProgram(data.getAsJsonArray("programs"), m.group(1));
            return program != null ? json(200, program(program)) : error(404, "Unknown programme");
        }
        if (route.equals("GET /api/polls/active")) {
            long now = System.currentTimeMillis();
            JsonArray polls = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("polls")) {
                JsonObject poll = element.getAsJsonObject();
                boolean open = poll.has("startDate") && poll.get("startDate").getAsLong() <= now && now <= poll.get("endDate").getAsLong();
                if (poll.get("active").getAsBoolean() || open) polls.add(poll);
            }
            return json(200, polls);
        }
        if (route.equals("POST /api/push")) {
            if (str(body, "deviceRegistrationId").isEmpty()) return error(400, "deviceRegistrationId missing");
            JsonArray registrations = data.getAsJsonArray("pushRegistrations");
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (str(registrations.get(i).getAsJsonObject(), "deviceRegistrationId").equals(str(body, "deviceRegistrationId"))) registrations.remove(i);
            }
            registrations.add(body);
            return json(200, body);
        }
        if ((m = Pattern.compile("GET /images/([\\w.-]+)\\.png").matcher(route)).matches()) {
            return new Reply(200, "image/png", png(m.group(1)));
        }
        if ((m = Pattern.compile("GET /api/ProfilePicture/File/([^/]+)").matcher(route)).matches()) {
            // the picture that user uploaded with PUT_PROFILE_IMAGE, as the image it is
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject owner = element.getAsJsonObject();
                if (str(owner, "eventtingId").equals(m.group(1)) && owner.has("profileImage")) {
                    byte[] image = Base64.getMimeDecoder().decode(str(owner, "profileImage"));
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
                    return new Reply(200, type != null ? type : "application/octet-stream", image);
                }
            }
            return error(404, "No profile picture");
        }

        // the calls below act for the user of the bearer
        JsonObject user = user(username);
        if (user == null) {
            if (route.matches("\\w+ /api/.*")) return error(401, "Missing or unknown bearer");
            return error(404, "Not found");
        }
        if (route.equals("GET /api/user")) {
            return json(200, publicUser(user));
        }
        if (route.equals("POST /api/user/public")) {
            user.addProperty("isPublic", Boolean.parseBoolean(str(body, "isPublic")));
            return json(200, publicUser(user));
        }
        if (route.equals("GET /api/user/evaluations")) {
            JsonArray forms = new JsonArray();
            for (JsonElement formId : user.getAsJsonArray("evaluatedForms")) forms.add(evaluation(user, formId.getAsString()));
            JsonObject reply = new JsonObject();
            reply.add("evaluatedForms", forms);
            return json(200, reply);
        }
        if ((m = Pattern.compile("GET /api/user/evaluations/([^/]+)").matcher(route)).matches()) {
            return json(200, evaluation(user, m.group(1)));
        }
        if (route.equals("GET /api/user/certificate")) {
            if (!user.get("hasCertificate").getAsBoolean()) return error(404, "No certificate for this user");
            return new Reply(200, "application/pdf", certificate(str(user, "title") + " " + str(user, "firstName") + " " + str(user, "lastName")));
        }
        if ((m = Pattern.compile("(PUT|DELETE) /api/users/([^/]+)/picture").matcher(route)).matches()) {
            if (!m.group(2).equals(str(user, "eventtingId"))) return error(403, "Not your picture");
            JsonObject reply = new JsonObject();
            if (m.group(1).equals("DELETE")) {
                reply.addProperty("deleted", user.remove("profileImage") != null);
                return json(200, reply);
            }
            if (Base64.getMimeDecoder().decode(str(body, "image")).length == 0) return error(400, "image missing");
            user.addProperty("profileImage", str(body, "image"));
            reply.addProperty("stored", true);
            return json(200, reply);
        }
        if (route.equals("GET /api/attendees")) {
            JsonArray attendees = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject other = element.getAsJsonObject();
                if (!other.get("isPublic").getAsBoolean()) continue;
                JsonObject attendee = new JsonObject();
                attendee.addProperty("uuid", str(other, "eventtingId"));
                for (String key : new String[]{"firstName", "lastName", "email", "country", "city", "mobile"}) {
                    if (other.has(key)) attendee.add(key, other.get(key));
                }
                attendee.add("currentHospital", other.get("institution"));
                attendee.addProperty("fullName", str(other, "firstName") + " " + str(other, "lastName"));
                attendees.add(attendee);
            }
            return json(200, attendees);
        }
        if (route.equals("POST /api/attendance")) {
            if (!str(user, "userType").equals("organizer")) return error(403, "Organisers only");
            JsonObject attendee = null;
            for (JsonElement element : data.getAsJsonArray("users")) {
                if (str(element.getAsJsonObject(), "userId").equals(str(body, "userId"))) attendee = element.getAsJsonObject();
            }
            if (attendee == null) return error(404, "Not registered");
            JsonArray confirmed = data.getAsJsonArray("attendanceConfirmed");
            if (confirmed.contains(attendee.get("userId"))) return error(409, "Attendance already confirmed");
            confirmed.add(attendee.get("userId"));
            return json(200, publicUser(attendee));
        }
        if (route.equals("GET /api/notes")) {
            JsonArray notes = new JsonArray();
            for (JsonElement note : data.getAsJsonArray("notes")) {
                if (str(note.getAsJsonObject(), "username").equals(username)) notes.add(note(note.getAsJsonObject()));
            }
            return json(200, notes);
        }
        if (route.equals("POST /api/notes")) {
            if (findProgram(data.getAsJsonArray("programs"), str(body, "eventId")) == null) return error(400, "Unknown eventId");
            JsonObject note = body.has("noteId") ? findNote(str(body, "noteId"), username) : new JsonObject();
            if (note == null) return error(404, "Unknown note");
            if (!body.has("noteId")) {
                note.addProperty("uuid", "N-" + UUID.randomUUID());
                note.addProperty("username", username);
                note.add("eurodermImages", new JsonArray());
                data.getAsJsonArray("notes").add(note);
            }
            note.addProperty("eventId", str(body, "eventId"));
            note.addProperty("notes", str(body, "notes"));
            note.addProperty("notesDate", System.currentTimeMillis());
            return json(200, note(note));
        }
        if (route.equals("POST /api/notes/delete")) {
            JsonObject note = findNote(str(body, "noteId"), username);
            if (note == null) return error(404, "Unknown note");
            data.getAsJsonArray("notes").remove(note);
            return json(200, new JsonObject());
        }
        return error(404, "Not found");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The user of that user name or e-mail address, or null. */
    private JsonObject user(String name) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (name != null && (name.equals(str(user, "username")) || name.equalsIgnoreCase(str(user, "email")))) return user;
        }
        return null;
    }

    /** The user as the app gets it: without password and server-side fields. */
    private JsonObject publicUser(JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.remove("evaluatedForms");
        reply.remove("profileImage");
        reply.add("hasEvaluated", evaluation(user, str(data.getAsJsonObject("congress"), "formId")).get("hasEvaluated"));
        return reply;
    }

    private static JsonObject evaluation(JsonObject user, String formId) {
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("formId", formId);
        evaluation.addProperty("hasEvaluated", user.getAsJsonArray("evaluatedForms").contains(new JsonPrimitive(formId)));
        return evaluation;
    }

    private static JsonObject findProgram(JsonArray programs, String uuid) {
        for (JsonElement element : programs) {
            JsonObject program = element.getAsJsonObject();
            JsonObject found = str(program, "uuid").equals(uuid) ? program
                    : program.has("childrenEvents") ? findProgram(program.getAsJsonArray("childrenEvents"), uuid) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A programme as the app gets it: speakers in full, children likewise. */
    private JsonObject program(JsonObject program) {
        JsonObject reply = program.deepCopy();
        JsonArray speakers = new JsonArray();
        for (JsonElement speakerId : program.getAsJsonArray("speakers")) {
            for (JsonElement speaker : data.getAsJsonArray("speakers")) {
                if (speaker.getAsJsonObject().get("uuid").equals(speakerId)) speakers.add(speaker);
            }
        }
        reply.add("speakers", speakers);
        if (program.has("childrenEvents")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : program.getAsJsonArray("childrenEvents")) children.add(program(child.getAsJsonObject()));
            reply.add("childrenEvents", children);
        }
        return reply;
    }

    private JsonObject findNote(String noteId, String username) {
        for (JsonElement element : data.getAsJsonArray("notes")) {
            JsonObject note = element.getAsJsonObject();
            if (str(note, "uuid").equals(noteId) && str(note, "username").equals(username)) return note;
        }
        return null;
    }

    private static JsonObject note(JsonObject note) {
        JsonObject reply = note.deepCopy();
        reply.remove("username");
        return reply;
    }

    /** A small square PNG whose colour follows from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF certificate of attendance naming the user. */
    private byte[] certificate(String name) {
        String congress = str(data.getAsJsonObject("congress"), "formId");
        String text = "BT /F1 24 Tf 72 720 Td (Certificate of attendance) Tj 0 -48 Td /F1 16 Tf (This certifies that "
                + name.trim().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                + ") Tj 0 -24 Td (attended the congress " + congress + ".) Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
