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
        // ---- task detail ----
        route("GET", TASK_API + "/task/send-task/{TaskID}", false, this::sendTask);
        route("GET", TASK_API + "/Task/done-task/{TaskID}", false, this::doneTask);
        route("DELETE", TASK_API + "/Task/deleteDataByID/{TaskID}", false, this::deleteTask);
        route("POST", TASK_API + "/Task/update-field", false, this::updateField);
        route("POST", TASK_API + "/Task/update-assigner", false, this::updateAssigner);
        route("POST", TASK_API + "/Task/update-combination", false, this::updateCombination);
        route("POST", TASK_API + "/Task/update-rating-star", false, this::updateRating);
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
        addPermission(copy, r.user);
        JsonObject detail = new JsonObject();
        String parentId = text(task, "ParentID");
        JsonObject parent = parentId == null ? null : findTask(Integer.parseInt(parentId));
        if (parent != null) copy.addProperty("ParentName", text(parent, "TaskName"));
        detail.add("TaskParent", parent == null ? JsonNull.INSTANCE : parent.deepCopy());
        detail.add("Task", copy);
        return ok(detail);
    }

    // ---- task detail ----

    /** The signed-in user's roles in the task: owner, assigner, executor, coordinator (Combination). */
    static boolean isOwner(JsonObject task, JsonObject user) {
        return sameUser(text(task, "OwnerID"), user);
    }

    static boolean isAssigner(JsonObject task, JsonObject user) {
        return sameUser(text(task, "AssignerID"), user);
    }

    static boolean isExecutor(JsonObject task, JsonObject user) {
        return sameUser(text(task, "ExecutorID"), user);
    }

    static boolean isCoordinator(JsonObject task, JsonObject user) {
        for (JsonElement e : combinationOf(task)) {
            if (sameUser(text(e.getAsJsonObject(), "UserID"), user)) return true;
        }
        return false;
    }

    static boolean sameUser(String userId, JsonObject user) {
        return userId != null && userId.equalsIgnoreCase(text(user, "UserID"));
    }

    /** The permission fields the app reads on a task, for the signed-in user: OwnerID, AssignerID, ExecutorID and
     *  Combination are kept on the task; IsShowPermission says whether the user has a role in it. */
    void addPermission(JsonObject task, JsonObject user) {
        task.addProperty("IsShowPermission", isOwner(task, user) || isAssigner(task, user) || isExecutor(task, user) || isCoordinator(task, user));
        if (!task.has("ApprovalStatus")) task.add("ApprovalStatus", JsonNull.INSTANCE);
        if (!task.has("RatingStar")) task.add("RatingStar", JsonNull.INSTANCE);
        if (task.has("ListTaskChild")) {
            for (JsonElement child : task.getAsJsonArray("ListTaskChild")) addPermission(child.getAsJsonObject(), user);
        }
    }

    /** The task's coordinators (its Combination JSON string) as an array. */
    static JsonArray combinationOf(JsonObject task) {
        String json = text(task, "Combination");
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement e = new JsonParser().parse(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject taskOf(Request r) {
        return findTask(Integer.parseInt(r.params.get("TaskID")));
    }

    static JsonObject bodyOf(Request r) {
        return r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
    }

    /** GET task/send-task/{TaskID}: a draft is sent to its executor and is then in progress. */
    private Object sendTask(Request r) {
        JsonObject task = taskOf(r);
        if (task == null) return fail("Task not found");
        if (task.get("Status").getAsInt() == 1) task.addProperty("Status", 2);
        task.addProperty("SendTaskDate", now());
        logTask(r.user, task.get("TaskID").getAsInt(), "SendTask", text(task, "TaskName"));
        return ok(true);
    }

    /** GET Task/done-task/{TaskID}: done (3), or done late (4) after its end date; progress 100. */
    private Object doneTask(Request r) {
        JsonObject task = taskOf(r);
        if (task == null) return fail("Task not found");
        String end = text(task, "EndDate");
        boolean late = false;
        try {
            late = end != null && java.time.OffsetDateTime.parse(end).isBefore(java.time.OffsetDateTime.now());
        } catch (Exception ignored) {
            // an end date in another form is taken as not passed
        }
        task.addProperty("Status", late ? 4 : 3);
        task.addProperty("Process", 100);
        task.addProperty("FinishDate", now());
        logTask(r.user, task.get("TaskID").getAsInt(), "DoneTask", text(task, "TaskName"));
        return ok(true);
    }

    /** DELETE Task/deleteDataByID/{TaskID}: the task and its sub-tasks are gone. */
    private Object deleteTask(Request r) {
        JsonObject task = taskOf(r);
        if (task == null) return fail("Task not found");
        removeTask(task, r.user);
        return ok(true);
    }

    void removeTask(JsonObject task, JsonObject user) {
        int id = task.get("TaskID").getAsInt();
        for (JsonObject child : childrenOf(id)) removeTask(child, user);
        tasks().remove(task);
        logTask(user, id, "DeleteTask", text(task, "TaskName"));
    }

    /** POST Task/update-field: sets the fields given in FieldNameAndValue (name, description, progress, priority). */
    private Object updateField(Request r) {
        JsonObject body = bodyOf(r);
        JsonObject task = text(body, "ValueKey") == null ? null : findTask(body.get("ValueKey").getAsInt());
        if (task == null) return fail("Task not found");
        JsonObject fields = body.has("FieldNameAndValue") && body.get("FieldNameAndValue").isJsonObject()
                ? body.getAsJsonObject("FieldNameAndValue") : new JsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getValue().isJsonNull()) continue;
            task.add(field.getKey(), field.getValue());
            logTask(r.user, task.get("TaskID").getAsInt(), "Update" + field.getKey(), field.getValue().getAsString());
        }
        return ok(true);
    }

    /** POST Task/update-assigner {TaskID, UserID}: the user becomes the task's assigner. */
    private Object updateAssigner(Request r) {
        JsonObject body = bodyOf(r);
        JsonObject task = text(body, "TaskID") == null ? null : findTask(body.get("TaskID").getAsInt());
        JsonObject assigner = findUser("UserID", text(body, "UserID"));
        if (task == null || assigner == null) return fail("Task or user not found");
        task.addProperty("AssignerID", text(assigner, "UserID"));
        task.addProperty("AssignerName", text(assigner, "FullName"));
        task.addProperty("AssignerPosition", text(assigner, "JobTitleName"));
        task.addProperty("AssignerDepartment", text(assigner, "OrganizationUnitName"));
        logTask(r.user, task.get("TaskID").getAsInt(), "UpdateAssigner", text(assigner, "FullName"));
        return ok(true);
    }

    /** POST Task/update-combination {Combinations}: coordinators with State 1 are added, with State 3 removed;
     *  answers the kept coordinators' CombinationIDs. */
    private Object updateCombination(Request r) {
        JsonObject body = bodyOf(r);
        JsonArray changes = body.has("Combinations") && body.get("Combinations").isJsonArray() ? body.getAsJsonArray("Combinations") : new JsonArray();
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : changes) {
            JsonObject change = e.getAsJsonObject();
            JsonObject task = text(change, "TaskID") == null ? null : findTask(change.get("TaskID").getAsInt());
            String userId = text(change, "UserID");
            if (task == null || userId == null) return fail("Task or user not found");
            JsonArray kept = combinationOf(task);
            JsonObject existing = null;
            int maxId = 0;
            for (JsonElement k : kept) {
                if (userId.equalsIgnoreCase(text(k.getAsJsonObject(), "UserID"))) existing = k.getAsJsonObject();
                String cid = text(k.getAsJsonObject(), "CombinationID");
                if (cid != null) maxId = Math.max(maxId, Integer.parseInt(cid));
            }
            String state = text(change, "State");
            if ("3".equals(state) && existing != null) {
                kept.remove(existing);
                logTask(r.user, task.get("TaskID").getAsInt(), "DeleteCombination", text(existing, "FullName"));
            } else if ("1".equals(state) && existing == null) {
                JsonObject user = findUser("UserID", userId);
                JsonObject added = new JsonObject();
                added.addProperty("CombinationID", maxId + 1);
                added.addProperty("TaskID", task.get("TaskID").getAsInt());
                added.addProperty("UserID", userId);
                added.addProperty("FullName", user != null ? text(user, "FullName") : text(change, "FullName"));
                added.addProperty("JobTitleName", user != null ? text(user, "JobTitleName") : text(change, "JobTitleName"));
                added.addProperty("OrganizationUnitName", user != null ? text(user, "OrganizationUnitName") : text(change, "OrganizationUnitName"));
                added.addProperty("Email", user != null ? text(user, "Email") : text(change, "Email"));
                kept.add(added);
                logTask(r.user, task.get("TaskID").getAsInt(), "AddCombination", text(added, "FullName"));
            }
            StringBuilder combinationIds = new StringBuilder();
            for (JsonElement k : kept) {
                if (combinationIds.length() > 0) combinationIds.append(';');
                combinationIds.append(text(k.getAsJsonObject(), "UserID"));
            }
            task.addProperty("Combination", kept.size() == 0 ? null : GSON.toJson(kept));
            task.addProperty("CombinationIDs", kept.size() == 0 ? null : combinationIds.toString());
        }
        for (JsonElement e : changes) {
            JsonObject task = findTask(e.getAsJsonObject().get("TaskID").getAsInt());
            for (JsonElement k : combinationOf(task)) {
                String cid = text(k.getAsJsonObject(), "CombinationID");
                if (cid != null && !ids.contains(Integer.parseInt(cid))) ids.add(Integer.parseInt(cid));
            }
        }
        return ok(ids);
    }

    /** POST Task/update-rating-star {TaskID, RatingStar}: keeps the stars given to a done task. */
    private Object updateRating(Request r) {
        JsonObject body = bodyOf(r);
        JsonObject task = text(body, "TaskID") == null ? null : findTask(body.get("TaskID").getAsInt());
        if (task == null) return fail("Task not found");
        task.add("RatingStar", body.get("RatingStar"));
        logTask(r.user, task.get("TaskID").getAsInt(), "UpdateRating", text(body, "RatingStar"));
        return ok(true);
    }
}
