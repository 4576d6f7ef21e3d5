// Stand-in for GSO Task's REST server (https://api.example), which cannot be had here: a small HTTPS server that keeps
// its data in memory, seeded from stubs/server/data.json, and answers only the endpoints the app calls, each answer
// computed from that state and from the request. Field names are the ones the app's entities declare (@SerializedName).
package gsostub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /** One endpoint: an HTTP method and a path whose {names} match one path segment each. */
    interface Handler {
        Object handle(Request request) throws Exception;
    }

    static final class Request {
        final HttpExchange exchange;
        final Map<String, String> params;
        final JsonObject user;
        final JsonElement body;

        Request(HttpExchange exchange, Map<String, String> params, JsonObject user, JsonElement body) {
            this.exchange = exchange;
            this.params = params;
            this.user = user;
            this.body = body;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            this.pattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String TASK_API = "/APIS/TaskgovmobileAPI/api";

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    final JsonObject data;
    private HttpsServer server;

    public ApiServer(File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        route("POST", "/APIS/AuthenAPI/API/account/login", true, this::login);
        route("GET", TASK_API + "/User/userinfo", false, r -> ok(publicUser(r.user)));
        // ---- tasks ----
        route("GET", TASK_API + "/Task/get-task/{taskId}", false, this::getTaskDetail);
        // ---- report ----
        route("POST", TASK_API + "/Report/task-situation", false, this::reportTask);
        route("POST", TASK_API + "/Report/get-task", false, this::getReportDetail);
        route("GET", TASK_API + "/User/GetbyID/{userId}", false, r -> {
            JsonObject user = findUser("UserID", r.params.get("userId"));
            return user == null ? fail("User not found") : ok(publicUser(user));
        });
    }

    private void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path, open, handler));
    }

    /** Starts the server on the port with the PKCS12 key store; the SSL context is made and warmed before returning. */
    public ApiServer start(int port, File keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/")) path = "/" + path;
            Route route = null;
            Matcher matcher = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (r.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    route = r;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                status = 404;
                answer = fail("No such endpoint: " + exchange.getRequestMethod() + " " + path);
            } else {
                String session = exchange.getRequestHeaders().getFirst("x-sessionid");
                JsonObject user = session == null ? null : findUser("UserID", sessions.get(session));
                if (!route.open && user == null) {
                    status = 401;
                    JsonObject refused = fail("Session expired");
                    refused.addProperty("Code", 401);
                    answer = refused;
                } else {
                    Map<String, String> params = new ConcurrentHashMap<>();
                    for (int i = 0; i < route.names.size(); i++) params.put(route.names.get(i), matcher.group(i + 1));
                    String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement body = raw.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(raw);
                    synchronized (data) {
                        answer = route.handler.handle(new Request(exchange, params, user, body));
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- answers ----

    static JsonObject ok(Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.addProperty("Code", 200);
        o.add("Data", GSON.toJsonTree(value));
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", false);
        o.addProperty("UserMessage", message);
        return o;
    }

    JsonObject findUser(String field, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(field) && value.equalsIgnoreCase(u.get(field).getAsString())) return u;
        }
        return null;
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        return copy;
    }

    // ---- endpoints ----

    /** Checks the password; on success the LoginResponse and the x-sessionid cookie, else SubCode 102. */
    private Object login(Request r) {
        JsonObject body = r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
        String name = body.has("UserName") && !body.get("UserName").isJsonNull() ? body.get("UserName").getAsString() : null;
        String password = body.has("Password") && !body.get("Password").isJsonNull() ? body.get("Password").getAsString() : "";
        JsonObject user = findUser("UserName", name);
        if (user == null || !user.get("Password").getAsString().equals(password)) {
            JsonObject refused = fail("Incorrect user name or password");
            refused.addProperty("SubCode", 102);
            return refused;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.get("UserID").getAsString());
        r.exchange.getResponseHeaders().add("Set-Cookie", "x-sessionid=" + session + "; Path=/; HttpOnly");
        JsonObject loginData = new JsonObject();
        loginData.add("User", publicUser(user));
        loginData.add("MISAID", user.get("MISAID"));
        return ok(loginData);
    }

    // ---- tasks: kept as the app's TaskDetailEntity JSON (data.json "Tasks") ----

    JsonArray tasks() {
        return data.getAsJsonArray("Tasks");
    }

    JsonObject findTask(int taskId) {
        for (JsonElement e : tasks()) {
            if (e.getAsJsonObject().get("TaskID").getAsInt() == taskId) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> childrenOf(int taskId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonElement parent = e.getAsJsonObject().get("ParentID");
            if (parent != null && !parent.isJsonNull() && parent.getAsInt() == taskId) children.add(e.getAsJsonObject());
        }
        return children;
    }

    int nextTaskId() {
        int max = 0;
        for (JsonElement e : tasks()) max = Math.max(max, e.getAsJsonObject().get("TaskID").getAsInt());
        return max + 1;
    }

    /** A field as text, or null when absent or JSON null. */
    static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Now in the app's server date format (yyyy-MM-dd'T'HH:mm:ss.SSS+07:00). */
    static String now() {
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(7)).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx"));
    }

    /** Keeps one line of a task's activity log (data "TaskLogs"): who did what to it, and when. */
    void logTask(JsonObject user, int taskId, String action, String text) {
        if (!data.has("TaskLogs")) data.add("TaskLogs", new JsonArray());
        JsonArray logs = data.getAsJsonArray("TaskLogs");
        JsonObject log = new JsonObject();
        log.addProperty("TaskLogID", logs.size() + 1);
        log.addProperty("TaskID", taskId);
        log.addProperty("Action", action);
        log.addProperty("LogText", text);
        log.addProperty("LogTime", now());
        log.addProperty("UserID", text(user, "UserID"));
        log.addProperty("MISAID", text(user, "MISAID"));
        log.addProperty("FullName", text(user, "FullName"));
        logs.add(log);
    }

    /** GET Task/get-task/{taskId}: the task with its children and its parent, or a failure for an unknown id. */
    private Object getTaskDetail(Request r) {
        JsonObject task = findTask(Integer.parseInt(r.params.get("taskId")));
        if (task == null) return fail("Task not found");
        JsonObject copy = task.deepCopy();
        JsonArray children = new JsonArray();
        int done = 0;
        for (JsonObject child : childrenOf(task.get("TaskID").getAsInt())) {
            children.add(child.deepCopy());
            if (child.get("Status").getAsInt() == 3 || child.get("Status").getAsInt() == 4) done++;
        }
        copy.add("ListTaskChild", children);
        copy.addProperty("TaskChildCount", children.size());
        copy.addProperty("TaskChildCountCompele", done);
        JsonObject detail = new JsonObject();
        String parentId = text(task, "ParentID");
        JsonObject parent = parentId == null ? null : findTask(Integer.parseInt(parentId));
        if (parent != null) copy.addProperty("ParentName", text(parent, "TaskName"));
        detail.add("TaskParent", parent == null ? JsonNull.INSTANCE : parent.deepCopy());
        detail.add("Task", copy);
        return ok(detail);
    }

    // ---- report ----

    /** The report's columns, in the order of its pie slices, with the task status each counts. */
    private static final String[] REPORT_COLUMNS = {"InComplete", "InCompleteLate", "NotCompleted", "Complete", "CompletionLate"};
    private static final int[] REPORT_STATUSES = {2, 7, 5, 3, 4};

    /** The unit and the units below it. */
    List<Integer> unitTree(int unitId) {
        List<Integer> units = new ArrayList<>();
        units.add(unitId);
        for (int i = 0; i < units.size(); i++) {
            for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
                String parent = text(e.getAsJsonObject(), "ParentID");
                if (parent != null && Integer.parseInt(parent) == units.get(i)) units.add(e.getAsJsonObject().get("OrganizationUnitID").getAsInt());
            }
        }
        return units;
    }

    /** Whether the user has the task in the role (1 executor, 2 coordinator, 3 assigner, else any of them). */
    static boolean hasRole(JsonObject task, String userId, int role) {
        boolean executor = userId.equals(text(task, "ExecutorID"));
        String combination = text(task, "Combination");
        boolean coordinator = combination != null && combination.contains("\"" + userId + "\"");
        boolean assigner = userId.equals(text(task, "AssignerID"));
        return role == 1 ? executor : role == 2 ? coordinator : role == 3 ? assigner : executor || coordinator || assigner;
    }

    /**
     * The tasks a report filter covers, for the users given: due dates compared by day, between the bounds or, where the
     * app widens its range by a day on each side (Report/task-situation), strictly inside them.
     */
    List<JsonObject> reportTasks(JsonObject filter, List<String> userIds, boolean strict) {
        String from = text(filter, "FromDate"), to = text(filter, "ToDate");
        String type = text(filter, "TaskType"), fromType = text(filter, "TaskFromType"), role = text(filter, "Role");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonObject task = e.getAsJsonObject();
            String end = text(task, "EndDate");
            int limit = strict ? 0 : -1;
            if (end == null || from != null && end.substring(0, 10).compareTo(from.substring(0, 10)) <= limit
                    || to != null && to.substring(0, 10).compareTo(end.substring(0, 10)) <= limit) continue;
            if (type != null && Integer.parseInt(type) != 0 && !type.equals(text(task, "TaskType"))) continue;
            if (fromType != null && Integer.parseInt(fromType) != 0 && !fromType.equals(text(task, "TaskFromType"))) continue;
            for (String userId : userIds) {
                if (hasRole(task, userId, role == null ? 0 : Integer.parseInt(role))) {
                    found.add(task);
                    break;
                }
            }
        }
        return found;
    }

    List<String> usersOfUnits(List<Integer> units) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject user = e.getAsJsonObject();
            String unit = text(user, "OrganizationUnitID");
            if (unit != null && units.contains(Integer.parseInt(unit))) ids.add(text(user, "UserID"));
        }
        return ids;
    }

    JsonObject reportRow(List<JsonObject> tasks, int orderBy, String name, Integer unitId, String userId) {
        JsonObject row = new JsonObject();
        int total = 0;
        for (int i = 0; i < REPORT_COLUMNS.length; i++) {
            int count = 0;
            for (JsonObject task : tasks) if (task.get("Status").getAsInt() == REPORT_STATUSES[i]) count++;
            row.addProperty(REPORT_COLUMNS[i], count);
            total += count;
        }
        row.addProperty("Total", total);
        row.addProperty("Name", name);
        row.addProperty("OrderBy", orderBy);
        row.addProperty("OrganizationUnitID", unitId);
        row.addProperty("UserID", userId);
        return row;
    }

    /** POST Report/task-situation: a row for the unit, one for each unit under it and one for each of its users. */
    private Object reportTask(Request r) {
        JsonObject filter = r.body.getAsJsonObject();
        String unitText = text(filter, "OrganizationUnitID");
        int unitId = Integer.parseInt(unitText != null ? unitText : text(r.user, "OrganizationUnitID"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            JsonObject unit = e.getAsJsonObject();
            int id = unit.get("OrganizationUnitID").getAsInt();
            String parent = text(unit, "ParentID");
            if (id == unitId || parent != null && Integer.parseInt(parent) == unitId) {
                rows.add(reportRow(reportTasks(filter, usersOfUnits(unitTree(id)), true), id == unitId ? 0 : 2, text(unit, "OrganizationUnitName"), id, null));
            }
        }
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject user = e.getAsJsonObject();
            if (String.valueOf(unitId).equals(text(user, "OrganizationUnitID"))) {
                String userId = text(user, "UserID");
                rows.add(reportRow(reportTasks(filter, java.util.Collections.singletonList(userId), true), 1, text(user, "FullName"), unitId, userId));
            }
        }
        for (int i = 0; i < rows.size(); i++) rows.get(i).getAsJsonObject().addProperty("STT", i + 1);
        JsonObject page = new JsonObject();
        page.add("PageData", rows);
        page.addProperty("Total", rows.size());
        return ok(page);
    }

    /** POST Report/get-task: the tasks behind a report row and status (0: every counted status), paged. */
    private Object getReportDetail(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        JsonObject filter = body.getAsJsonObject("CustomParam");
        String userId = text(filter, "SearchUserID");
        String unitId = text(filter, "SearchOrganizationUnitID");
        List<String> users = userId != null && !userId.isEmpty() ? java.util.Collections.singletonList(userId)
                : usersOfUnits(unitTree(Integer.parseInt(unitId)));
        String status = text(filter, "Status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : reportTasks(filter, users, false)) {
            int code = task.get("Status").getAsInt();
            boolean counted = false;
            for (int s : REPORT_STATUSES) counted |= s == code;
            if (counted && (status == null || Integer.parseInt(status) == 0 || Integer.parseInt(status) == code)) found.add(task);
        }
        int size = body.get("PageSize").getAsInt(), index = body.get("PageIndex").getAsInt();
        JsonObject page = new JsonObject();
        page.add("PageData", GSON.toJsonTree(found.subList(Math.min(found.size(), (index - 1) * size), Math.min(found.size(), index * size))));
        page.addProperty("Total", found.size());
        return ok(page);
    }
}
