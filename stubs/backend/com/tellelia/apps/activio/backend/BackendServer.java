/*
 * Stand-in for the app's backend, the HTTP API under /desktopmodules/private/v1/api/ (User,
 * UploadExercise, DownloadExercise, UpdateExercise, DeleteExercise, DownloadClassProfileGroup).
 * It listens on 127.0.0.1 only, takes its accounts, class-profile groups and first exercises from
 * backend-data.json beside it, keeps uploads in memory and answers from what it holds.
 */
package com.tellelia.apps.activio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start with main(port [dataFile]) or, in a test, start(0, new File(DATA_FILE)) for a free port;
 * stop() ends it.
 */
public class BackendServer {

    /** The data file, relative to the project folder. */
    public static final String DATA_FILE = "stubs/backend/backend-data.json";

    private static final String API = "/desktopmodules/private/v1/api/";
    /** The 401 "Error Status" words: the app's server_user_authentication_* strings. */
    private static final String NO_EXISTS = "User does not exist";
    private static final String PASSWORD_FAILURE = "Password failure";
    private static final String NOT_APPROVED = "User not approved";
    private static final String LOCKED_OUT = "User locked out";

    private final HttpServer server;
    private final String authorization;
    private final JSONArray accounts;
    private final JSONArray groups;
    private final List<JSONObject> exercises = new ArrayList<>();
    private int lastExerciseId;

    private BackendServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        authorization = "Basic " + Base64.getEncoder().encodeToString(data.getString("client").getBytes(StandardCharsets.UTF_8));
        accounts = data.getJSONArray("accounts");
        groups = data.getJSONArray("groups");
        JSONArray given = data.optJSONArray("exercises");
        for (int i = 0; given != null && i < given.length(); i++) {
            store(given.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port, File dataFile) throws IOException, JSONException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    /** The value for -Dactivio.api. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The exercises held now (given and uploaded), for tests. */
    public synchronized List<JSONObject> getExercises() {
        return new ArrayList<>(exercises);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : DATA_FILE);
        BackendServer backend = start(port, dataFile);
        System.out.println("Backend stand-in on " + backend.getBaseUrl() + " with " + dataFile);
    }

    /** A reply: status and JSON body (null for none). */
    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body == null ? null : body.toString();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (JSONException | RuntimeException e) {
            reply = new Reply(400, "{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, null);
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private synchronized Reply answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (!path.toLowerCase().startsWith(API)) return new Reply(404, null);
        String name = path.substring(API.length()).replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean authorized = authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"));

        if (name.equalsIgnoreCase("DownloadClassProfileGroup") && method.equals("GET")) {
            return classProfileGroup(query, authorized);
        }
        if (!authorized) {
            return new Reply(401, new JSONObject().put("Error Status", "Authorization has been denied for this request."));
        }
        if (name.equalsIgnoreCase("User") && method.equals("POST")) return login(new JSONObject(body));
        if (name.equalsIgnoreCase("UploadExercise") && method.equals("POST")) return upload(new JSONObject(body));
        if (name.equalsIgnoreCase("DownloadExercise") && method.equals("GET")) return download(query);
        if (name.equalsIgnoreCase("UpdateExercise") && method.equals("PUT")) {
            JSONObject change = new JSONObject(body);
            JSONObject exercise = find(change.getInt("DnnUserID"), change.getInt("ExerciseID"));
            if (exercise == null) return new Reply(404, null);
            exercise.put("Comment", change.optString("Comment"));
            return new Reply(200, exercise);
        }
        if (name.equalsIgnoreCase("DeleteExercise") && method.equals("DELETE")) {
            JSONObject exercise = find(Integer.parseInt(query.get("DnnUserID")), Integer.parseInt(query.get("ExerciseID")));
            if (exercise == null) return new Reply(404, null);
            exercises.remove(exercise);
            return new Reply(200, new JSONObject().put("ExerciseID", exercise.getInt("ExerciseID")));
        }
        return new Reply(404, null);
    }

    /** Body {DnnUserName:"<base64>",DnnPassword:"<base64>"}: the profile, or 401 with the reason. */
    private Reply login(JSONObject credentials) throws JSONException {
        String name = decode(credentials.getString("DnnUserName"));
        String password = decode(credentials.getString("DnnPassword"));
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!account.getString("name").equalsIgnoreCase(name)) continue;
            String state = account.optString("state", "approved");
            String error = state.equals("locked_out") ? LOCKED_OUT
                    : !account.getString("password").equals(password) ? PASSWORD_FAILURE
                    : state.equals("not_approved") ? NOT_APPROVED : null;
            if (error != null) return new Reply(401, new JSONObject().put("Error Status", error));
            return new Reply(200, account.getJSONObject("profile"));
        }
        return new Reply(401, new JSONObject().put("Error Status", NO_EXISTS));
    }

    /** Stores an exercise of a known user under a new ExerciseID: 201. */
    private Reply upload(JSONObject exercise) throws JSONException {
        int userId = exercise.getInt("DnnUserID");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getJSONObject("profile").getInt("DnnUserID") == userId) {
                return new Reply(201, new JSONObject().put("ExerciseID", store(exercise).getInt("ExerciseID")));
            }
        }
        return new Reply(404, null);
    }

    /** Keeps the exercise with a new id, its start cut to seconds and a comment. */
    private JSONObject store(JSONObject exercise) throws JSONException {
        String start = exercise.getString("Start");
        exercise.put("Start", start.length() > 19 ? start.substring(0, 19) : start);
        exercise.put("Comment", exercise.optString("Comment", ""));
        exercise.put("ExerciseID", ++lastExerciseId);
        exercises.add(exercise);
        return exercise;
    }

    /** DnnUserID, PageSize, PageNo (from 1), FromDate (yyyy-M-d, may be empty): newest first. */
    private Reply download(Map<String, String> query) throws JSONException {
        int userId = Integer.parseInt(query.get("DnnUserID"));
        String from = query.getOrDefault("FromDate", "");
        LocalDate fromDate = null;
        if (!from.isEmpty()) {
            String[] ymd = from.split("-");
            fromDate = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject exercise : exercises) {
            LocalDate start = LocalDate.parse(exercise.getString("Start").substring(0, 10));
            if (exercise.getInt("DnnUserID") == userId && (fromDate == null || !start.isBefore(fromDate))) {
                found.add(exercise);
            }
        }
        if (found.isEmpty()) return new Reply(204, null);
        found.sort((a, b) -> b.optString("Start").compareTo(a.optString("Start")));
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("PageSize", "10")));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("PageNo", "1")));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            items.put(found.get(i));
        }
        JSONObject paging = new JSONObject().put("PageNo", page).put("PageSize", size)
                .put("PageCount", (found.size() + size - 1) / size).put("TotalRecordCount", found.size());
        return new Reply(200, new JSONObject().put("ExerciseData", items).put("Paging", paging));
    }

    /**
     * GroupCode=<code> or GroupID=<vtpgId>. The STANDARD group is served without login; others
     * need the app's authorization. 404 unknown, 403 forbidden, 204 a group without profiles.
     */
    private Reply classProfileGroup(Map<String, String> query, boolean authorized) throws JSONException {
        String code = query.get("GroupCode");
        String id = query.get("GroupID");
        if (!"STANDARD".equals(code) && !authorized) {
            return new Reply(401, new JSONObject().put("Error Status", "Authorization has been denied for this request."));
        }
        for (int i = 0; i < groups.length(); i++) {
            JSONObject entry = groups.getJSONObject(i);
            JSONObject group = entry.getJSONObject("group");
            if (code != null ? code.equalsIgnoreCase(entry.getString("code")) : String.valueOf(group.getInt("vtpgId")).equals(id)) {
                if (entry.optBoolean("forbidden")) return new Reply(403, null);
                JSONArray profiles = group.optJSONArray("profiles");
                if (profiles == null || profiles.length() == 0) return new Reply(204, null);
                return new Reply(200, group);
            }
        }
        return new Reply(404, null);
    }

    private JSONObject find(int userId, int exerciseId) throws JSONException {
        for (JSONObject exercise : exercises) {
            if (exercise.getInt("DnnUserID") == userId && exercise.getInt("ExerciseID") == exerciseId) return exercise;
        }
        return null;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
