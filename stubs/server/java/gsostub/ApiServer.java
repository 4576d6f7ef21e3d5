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
        // ---- lists ----
        route("POST", TASK_API + "/task/task-paging", false, this::getListTask);
        route("POST", TASK_API + "/Task/task-approval", false, this::getListApproval);
        route("GET", TASK_API + "/OrganizationUnit/getorganizationunit", false, r -> ok(organizationUnits()));
        route("POST", TASK_API + "/task/save", false, this::saveTask);
        route("POST", TASK_API + "/task/update-enddate", false, this::updateEndDate);
        route("POST", TASK_API + "/Task/save-executor", false, this::saveExecutor);
        route("POST", TASK_API + "/Task/update-approval", false, this::updateApprovalTask);
        route("GET", TASK_API + "/RatingSetting/max-rating/{taskId}", false, this::getRatingSetting);
        route("POST", TASK_API + "/User/user-permission", false, this::getExecutors);
        route("POST", TASK_API + "/OrganizationUnit/all-permission", false, this::getOrganizationPermission);
        route("POST", TASK_API + "/GroupCombination/paging", false, this::getGroups);
        route("POST", TASK_API + "/GroupDetail/get-members", false, this::getEmployeesOfGroup);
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

    // ---- lists ----
    // A task waiting for approval: ApprovalStatus 2, ApprovalID = the approver's UserID, SendApprovalID = the sender's,
    // and Approvals holds the TaskApproval JSON (its last entry's CreatedDate is the send date).

    /** The request body as an object (an empty one when absent). */
    static JsonObject body(Request r) {
        return r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
    }

    static Integer number(JsonObject o, String field) {
        String t = text(o, field);
        if (t == null || t.isEmpty()) return null;
        try {
            return (int) Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Lower case, without Vietnamese accents, for searches. */
    static String plain(String s) {
        if (s == null) return "";
        String n = java.text.Normalizer.normalize(s.toLowerCase(), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replace('đ', 'd');
    }

    /** Every word of the search value is in the text. */
    static boolean holdsWords(String textValue, String search) {
        if (search == null || search.trim().isEmpty()) return true;
        String t = plain(textValue);
        for (String w : plain(search).trim().split("\\s+")) {
            if (!t.contains(w)) return false;
        }
        return true;
    }

    static java.time.OffsetDateTime date(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return java.time.OffsetDateTime.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** The date filter of a list request: type 9 = no date, 1 = from (inclusive) .. to (exclusive); null = any. */
    static boolean dateMatches(String value, JsonObject p, String typeField, String fromField, String toField) {
        Integer type = number(p, typeField);
        if (type == null || type == 0) return true;
        if (type == 9) return value == null || value.isEmpty();
        java.time.OffsetDateTime d = date(value);
        if (d == null) return false;
        java.time.OffsetDateTime from = date(text(p, fromField));
        java.time.OffsetDateTime to = date(text(p, toField));
        return (from == null || !d.isBefore(from)) && (to == null || d.isBefore(to));
    }

    /** The unit and every unit under it. */
    java.util.Set<Integer> unitAndChildren(Integer unitId) {
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        if (unitId == null) return ids;
        ids.add(unitId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
                Integer parent = number(e.getAsJsonObject(), "ParentID");
                Integer id = number(e.getAsJsonObject(), "OrganizationUnitID");
                if (parent != null && ids.contains(parent) && ids.add(id)) grew = true;
            }
        }
        return ids;
    }

    /** The filters both lists share: status, type, unit, keyword, due date and start date. */
    boolean commonFilters(JsonObject t, JsonObject p) {
        Integer status = number(p, "Status");
        if (status != null && !status.equals(number(t, "Status"))) return false;
        Integer type = number(p, "TaskType");
        if (type != null && !type.equals(number(t, "TaskType"))) return false;
        Integer unit = number(p, "OrganizationUnitID");
        if (unit != null && findUnit(unit) != null && !unitAndChildren(unit).contains(number(t, "OrganizationUnitID"))) return false;
        if (!holdsWords(text(t, "TaskName"), text(p, "SearchValue"))) return false;
        return dateMatches(text(t, "EndDate"), p, "EndDateType", "FromEndDate", "ToEndDate")
                && dateMatches(text(t, "StartDate"), p, "StartDateType", "FromStartDate", "ToStartDate");
    }

    /** One page (PageIndex from 1, PageSize) of the tasks, newest first, each with its children counts. */
    Object page(List<JsonObject> found, JsonObject p) {
        found.sort((a, b) -> {
            int c = String.valueOf(text(b, "CreatedDate")).compareTo(String.valueOf(text(a, "CreatedDate")));
            return c != 0 ? c : number(b, "TaskID") - number(a, "TaskID");
        });
        Integer size = number(p, "PageSize");
        Integer index = number(p, "PageIndex");
        int from = size == null || size <= 0 ? 0 : Math.max(0, (index == null ? 1 : index) - 1) * size;
        int to = size == null || size <= 0 ? found.size() : Math.min(found.size(), from + size);
        JsonArray rows = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject row = found.get(i).deepCopy();
            int done = 0;
            List<JsonObject> children = childrenOf(number(row, "TaskID"));
            for (JsonObject child : children) {
                int s = number(child, "Status");
                if (s == 3 || s == 4) done++;
            }
            row.addProperty("TaskChildCount", children.size());
            row.addProperty("TaskChildCountCompele", done);
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("PageData", rows);
        answer.addProperty("Total", found.size());
        return answer;
    }

    static boolean listsId(String ids, String id) {
        if (ids == null || id == null) return false;
        for (String s : ids.split(";")) {
            if (s.trim().equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    /** POST task/task-paging: the signed-in user's tasks (RoleType 1 executor, 2 coordinator, 3 assigner/owner). */
    private Object getListTask(Request r) {
        JsonObject p = body(r);
        String me = text(r.user, "UserID");
        Integer role = number(p, "RoleType");
        Integer from = number(p, "TaskFromType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonObject t = e.getAsJsonObject();
            boolean executor = me.equalsIgnoreCase(String.valueOf(text(t, "ExecutorID")));
            boolean coordinator = listsId(text(t, "CombinationIDs"), me);
            boolean assigner = me.equalsIgnoreCase(String.valueOf(text(t, "AssignerID"))) || me.equalsIgnoreCase(String.valueOf(text(t, "OwnerID")));
            boolean mine = role == null || role == 0 ? executor || coordinator || assigner
                    : role == 1 ? executor : role == 2 ? coordinator : assigner;
            if (!mine || !commonFilters(t, p)) continue;
            if (from != null && from != 0) {
                boolean fromBoss = false;
                for (JsonElement b : data.getAsJsonArray("Bosses")) fromBoss |= b.getAsString().equalsIgnoreCase(String.valueOf(text(t, "AssignerID")));
                if (fromBoss != (from == 2)) continue;
            }
            found.add(t);
        }
        return ok(page(found, p));
    }

    /** POST Task/task-approval: the tasks waiting for the signed-in user's approval. */
    private Object getListApproval(Request r) {
        JsonObject p = body(r);
        String me = text(r.user, "UserID");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonObject t = e.getAsJsonObject();
            Integer approval = number(t, "ApprovalStatus");
            if (approval == null || approval != 2 || !me.equalsIgnoreCase(String.valueOf(text(t, "ApprovalID")))) continue;
            if (!commonFilters(t, p)) continue;
            String sent = null;
            try {
                JsonArray approvals = new JsonParser().parse(text(t, "Approvals")).getAsJsonArray();
                sent = text(approvals.get(approvals.size() - 1).getAsJsonObject(), "CreatedDate");
            } catch (Exception ignored) {
            }
            if (!dateMatches(sent, p, "ApprovalSendDateType", "FromApprovalSendDate", "ToApprovalSendDate")) continue;
            found.add(t);
        }
        return ok(page(found, p));
    }

    JsonObject findUnit(Integer id) {
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            if (id != null && id.equals(number(e.getAsJsonObject(), "OrganizationUnitID"))) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> usersOfUnit(Integer unit) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            if (unit != null && unit.equals(number(u, "OrganizationUnitID")) && String.valueOf(text(u, "Applications")).contains("taskgov")) users.add(u);
        }
        return users;
    }

    /** The units, root first, each with its parent's name and whether units lie under it. */
    JsonArray organizationUnits() {
        JsonArray units = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            JsonObject unit = e.getAsJsonObject().deepCopy();
            Integer id = number(unit, "OrganizationUnitID");
            JsonObject parent = findUnit(number(unit, "ParentID"));
            unit.addProperty("ParentName", text(parent, "OrganizationUnitName"));
            unit.addProperty("IsParent", unitAndChildren(id).size() > 1);
            units.add(unit);
        }
        return units;
    }

    /** A task's executor fields from a user. */
    static void setExecutor(JsonObject t, JsonObject u) {
        t.addProperty("ExecutorID", text(u, "UserID"));
        t.addProperty("ExecutorMISAID", text(u, "MISAID"));
        t.addProperty("ExecutorName", text(u, "FullName"));
        t.addProperty("ExecutorPosition", text(u, "JobTitleName"));
        t.addProperty("ExecutorOrganizationUnitID", number(u, "OrganizationUnitID"));
        t.addProperty("ExecutorOrganizationUnitName", text(u, "OrganizationUnitName"));
    }

    /** POST task/save: a new task (no or unknown TaskID) gets the next id; a known one is updated with the fields sent. */
    private Object saveTask(Request r) {
        JsonObject sent = body(r);
        if (text(sent, "TaskName") == null || text(sent, "TaskName").trim().isEmpty()) return fail("Task name is required");
        Integer id = number(sent, "TaskID");
        JsonObject task = id == null ? null : findTask(id);
        boolean isNew = task == null;
        if (isNew) {
            task = new JsonObject();
            task.addProperty("TaskID", nextTaskId());
            task.addProperty("CreatedBy", text(r.user, "UserID"));
            task.addProperty("CreatedDate", now());
            task.addProperty("TenantID", text(r.user, "TenantID"));
            task.addProperty("OwnerID", text(r.user, "UserID"));
            task.addProperty("OwnerName", text(r.user, "FullName"));
            task.addProperty("Process", 0);
            task.addProperty("Attachments", "[]");
            task.addProperty("Approvals", "[]");
            tasks().add(task);
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            String name = field.getKey();
            if (name.equals("TaskID") || name.equals("ListTaskChild") || name.equals("ListTaskChildForAdd") || name.equals("executor")
                    || name.equals("CreatedBy") || name.equals("CreatedDate") || name.equals("TenantID")) continue;
            if (field.getValue().isJsonNull() && !isNew) continue;
            task.add(name, field.getValue());
        }
        if (text(task, "Status") == null || number(task, "Status") == 0) task.addProperty("Status", 1);
        JsonObject executor = findUser("UserID", text(task, "ExecutorID"));
        if (executor != null) setExecutor(task, executor);
        if (text(task, "OrganizationUnitID") == null) {
            JsonObject unitOf = executor != null ? executor : r.user;
            task.addProperty("OrganizationUnitID", number(unitOf, "OrganizationUnitID"));
            task.addProperty("OrganizationUnitName", text(unitOf, "OrganizationUnitName"));
        }
        JsonObject parent = number(task, "ParentID") == null ? null : findTask(number(task, "ParentID"));
        if (parent != null) task.addProperty("ParentName", text(parent, "TaskName"));
        task.addProperty("ModifiedDate", now());
        task.addProperty("ModifiedBy", text(r.user, "UserID"));
        logTask(r.user, number(task, "TaskID"), isNew ? "Add" : "Edit", text(task, "TaskName"));
        return ok(task);
    }

    /** POST task/update-enddate: the task's start and due dates. */
    private Object updateEndDate(Request r) {
        JsonObject p = body(r);
        JsonObject task = findTask(number(p, "TaskID") == null ? -1 : number(p, "TaskID"));
        if (task == null) return fail("Task not found");
        task.add("StartDate", p.has("StartDate") ? p.get("StartDate") : JsonNull.INSTANCE);
        task.add("EndDate", p.has("EndDate") ? p.get("EndDate") : JsonNull.INSTANCE);
        if (p.has("IsSelectStartTime")) task.add("IsSelectStartTime", p.get("IsSelectStartTime"));
        if (p.has("IsSelectEndTime")) task.add("IsSelectEndTime", p.get("IsSelectEndTime"));
        task.addProperty("ModifiedDate", now());
        logTask(r.user, number(task, "TaskID"), "UpdateEndDate", text(task, "EndDate"));
        return ok(null);
    }

    /** POST Task/save-executor: the task's executor. */
    private Object saveExecutor(Request r) {
        JsonObject p = body(r);
        JsonObject task = findTask(number(p, "TaskID") == null ? -1 : number(p, "TaskID"));
        JsonObject user = findUser("UserID", text(p, "UserID"));
        if (task == null || user == null) return fail("Task or user not found");
        setExecutor(task, user);
        task.add("ExecuteIsUnit", p.get("ExecuteIsUnit"));
        task.addProperty("ModifiedDate", now());
        logTask(r.user, number(task, "TaskID"), "UpdateExecutor", text(user, "FullName"));
        return ok(null);
    }

    /** POST Task/update-approval: the approver approves (1) or declines (4) a task waiting for them, with reason and stars. */
    private Object updateApprovalTask(Request r) {
        JsonObject p = body(r);
        JsonObject task = findTask(number(p, "TaskID") == null ? -1 : number(p, "TaskID"));
        if (task == null || number(task, "ApprovalStatus") == null || number(task, "ApprovalStatus") != 2
                || !text(r.user, "UserID").equalsIgnoreCase(String.valueOf(text(task, "ApprovalID")))) return fail("Task is not waiting for your approval");
        Integer status = number(p, "Status");
        task.addProperty("ApprovalStatus", status);
        task.addProperty("ApprovalReason", text(p, "Reason"));
        if (status != null && status == 1 && number(p, "CurrentRatingStar") != null) task.addProperty("RatingStar", number(p, "CurrentRatingStar"));
        try {
            JsonArray approvals = new JsonParser().parse(text(task, "Approvals")).getAsJsonArray();
            JsonObject last = approvals.get(approvals.size() - 1).getAsJsonObject();
            last.addProperty("Status", status);
            last.addProperty("ApprovalDate", now());
            last.addProperty("Description", text(p, "Reason"));
            task.addProperty("Approvals", approvals.toString());
        } catch (Exception ignored) {
        }
        logTask(r.user, number(task, "TaskID"), status != null && status == 1 ? "Approve" : "Reject", text(p, "Reason"));
        return ok(null);
    }

    /** GET RatingSetting/max-rating/{taskId}: the most stars of the task's unit (or the nearest unit above with a setting). */
    private Object getRatingSetting(Request r) {
        JsonObject task = findTask(Integer.parseInt(r.params.get("taskId")));
        if (task == null) return fail("Task not found");
        JsonObject unit = findUnit(number(task, "OrganizationUnitID"));
        while (unit != null) {
            for (JsonElement e : data.getAsJsonArray("RatingSettings")) {
                if (number(unit, "OrganizationUnitID").equals(number(e.getAsJsonObject(), "OrganizationUnitID"))) {
                    return ok(number(e.getAsJsonObject(), "MaxRating"));
                }
            }
            unit = findUnit(number(unit, "ParentID"));
        }
        return ok(5);
    }

    /** A user as the pickers' EmployeeEntity. */
    static JsonObject employee(JsonObject u) {
        JsonObject e = new JsonObject();
        for (String f : new String[]{"UserID", "MISAID", "FullName", "OrganizationUnitName", "JobTitleName", "Email"}) e.addProperty(f, text(u, f));
        e.addProperty("OrganizationUnitID", number(u, "OrganizationUnitID"));
        return e;
    }

    /** POST User/user-permission: the task app's users, searched on QuickSearch.SearchValue, paged. */
    private Object getExecutors(Request r) {
        JsonObject p = body(r);
        String search = p.has("QuickSearch") && p.get("QuickSearch").isJsonObject() ? text(p.getAsJsonObject("QuickSearch"), "SearchValue") : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            if (!String.valueOf(text(u, "Applications")).contains("taskgov")) continue;
            if (!holdsWords(text(u, "FullName") + " " + text(u, "JobTitleName") + " " + text(u, "OrganizationUnitName") + " " + text(u, "Email"), search)) continue;
            found.add(employee(u));
        }
        Integer size = number(p, "PageSize");
        Integer index = number(p, "PageIndex");
        int from = size == null || size <= 0 ? 0 : Math.max(0, (index == null ? 1 : index) - 1) * size;
        int to = size == null || size <= 0 ? found.size() : Math.min(found.size(), from + size);
        JsonObject answer = new JsonObject();
        answer.add("PageData", GSON.toJsonTree(from < to ? found.subList(from, to) : new ArrayList<JsonObject>()));
        answer.addProperty("Total", found.size());
        return ok(answer);
    }

    /** A unit's code: the ids from the root down, e.g. "10/12". */
    String unitCode(Integer id) {
        JsonObject unit = findUnit(id);
        Integer parent = number(unit, "ParentID");
        return parent == null ? String.valueOf(id) : unitCode(parent) + "/" + id;
    }

    /** POST OrganizationUnit/all-permission: the units and, under each, its task app users (rows with a UserID, named by the person). */
    private Object getOrganizationPermission(Request r) {
        JsonArray rows = organizationUnits();
        for (JsonElement e : rows) {
            JsonObject unit = e.getAsJsonObject();
            unit.addProperty("MISACode", unitCode(number(unit, "OrganizationUnitID")));
            if (!usersOfUnit(number(unit, "OrganizationUnitID")).isEmpty()) unit.addProperty("IsParent", true);
        }
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            Integer unit = number(e.getAsJsonObject(), "OrganizationUnitID");
            for (JsonObject u : usersOfUnit(unit)) {
                JsonObject row = new JsonObject();
                row.addProperty("OrganizationUnitName", text(u, "FullName"));
                row.addProperty("MISACode", unitCode(unit) + "/" + text(u, "UserID"));
                row.addProperty("ParentID", unit);
                row.addProperty("ParentName", text(u, "OrganizationUnitName"));
                row.addProperty("IsParent", false);
                row.addProperty("UserID", text(u, "UserID"));
                row.addProperty("FullName", text(u, "FullName"));
                row.addProperty("JobTitleName", text(u, "JobTitleName"));
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("PageData", rows);
        answer.addProperty("Total", rows.size());
        return ok(answer);
    }

    /** POST GroupCombination/paging: the signed-in user's groups, searched, with their member counts. */
    private Object getGroups(Request r) {
        JsonObject p = body(r);
        String search = p.has("QuickSearch") && p.get("QuickSearch").isJsonObject() ? text(p.getAsJsonObject("QuickSearch"), "SearchValue") : null;
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!text(r.user, "UserID").equalsIgnoreCase(String.valueOf(text(g, "OwnerID")))) continue;
            if (!holdsWords(text(g, "GroupName") + " " + text(g, "Description"), search)) continue;
            JsonObject row = new JsonObject();
            row.add("GroupID", g.get("GroupID"));
            row.add("GroupName", g.get("GroupName"));
            row.add("Description", g.get("Description"));
            row.addProperty("TotalMember", g.getAsJsonArray("Members").size());
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("PageData", rows);
        answer.addProperty("Total", rows.size());
        return ok(answer);
    }

    /** POST GroupDetail/get-members: the users of the groups (GroupIDs "1;2"); a unit member stands for its users, or for itself (no UserID) when it has none. */
    private Object getEmployeesOfGroup(Request r) {
        String ids = text(body(r), "GroupIDs");
        JsonArray members = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!listsId(ids, text(g, "GroupID"))) continue;
            for (JsonElement m : g.getAsJsonArray("Members")) {
                JsonObject member = m.getAsJsonObject();
                List<JsonObject> users = new ArrayList<>();
                if (text(member, "UserID") != null) {
                    JsonObject u = findUser("UserID", text(member, "UserID"));
                    if (u != null) users.add(u);
                } else {
                    users = usersOfUnit(number(member, "OrganizationUnitID"));
                    if (users.isEmpty()) {
                        JsonObject unit = findUnit(number(member, "OrganizationUnitID"));
                        JsonObject row = new JsonObject();
                        row.addProperty("OrganizationUnitID", number(unit, "OrganizationUnitID"));
                        row.addProperty("OrganizationUnitName", text(unit, "OrganizationUnitName"));
                        row.addProperty("IsOrganization", true);
                        row.add("GroupID", g.get("GroupID"));
                        members.add(row);
                    }
                }
                for (JsonObject u : users) {
                    JsonObject row = employee(u);
                    row.add("GroupID", g.get("GroupID"));
                    row.add("GroupName", g.get("GroupName"));
                    members.add(row);
                }
            }
        }
        return ok(members);
    }

    // ---- report ----

    /** The report's columns, in the order of its pie slices, with the task status each counts. */
    private static final String[] REPORT_COLUMNS = {"InComplete", "InCompleteLate", "NotCompleted", "Complete", "CompletionLate"};
    private static final int[] REPORT_STATUSES = {2, 7, 5, 3, 4};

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
        Integer type = number(filter, "TaskType"), fromType = number(filter, "TaskFromType"), role = number(filter, "Role");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonObject task = e.getAsJsonObject();
            String end = text(task, "EndDate");
            int limit = strict ? 0 : -1;
            if (end == null || from != null && end.substring(0, 10).compareTo(from.substring(0, 10)) <= limit
                    || to != null && to.substring(0, 10).compareTo(end.substring(0, 10)) <= limit) continue;
            if (type != null && type != 0 && !type.equals(number(task, "TaskType"))) continue;
            if (fromType != null && fromType != 0 && !fromType.equals(number(task, "TaskFromType"))) continue;
            for (String userId : userIds) {
                if (hasRole(task, userId, role == null ? 0 : role)) {
                    found.add(task);
                    break;
                }
            }
        }
        return found;
    }

    /** The task-app users of the unit and of the units under it. */
    List<String> usersUnder(Integer unitId) {
        List<String> ids = new ArrayList<>();
        for (Integer unit : unitAndChildren(unitId)) for (JsonObject user : usersOfUnit(unit)) ids.add(text(user, "UserID"));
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
        JsonObject filter = body(r);
        Integer unitId = number(filter, "OrganizationUnitID");
        if (unitId == null) unitId = number(r.user, "OrganizationUnitID");
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            JsonObject unit = e.getAsJsonObject();
            Integer id = number(unit, "OrganizationUnitID");
            if (id.equals(unitId) || unitId.equals(number(unit, "ParentID"))) {
                rows.add(reportRow(reportTasks(filter, usersUnder(id), true), id.equals(unitId) ? 0 : 2, text(unit, "OrganizationUnitName"), id, null));
            }
        }
        for (JsonObject user : usersOfUnit(unitId)) {
            String userId = text(user, "UserID");
            rows.add(reportRow(reportTasks(filter, java.util.Collections.singletonList(userId), true), 1, text(user, "FullName"), unitId, userId));
        }
        for (int i = 0; i < rows.size(); i++) rows.get(i).getAsJsonObject().addProperty("STT", i + 1);
        JsonObject page = new JsonObject();
        page.add("PageData", rows);
        page.addProperty("Total", rows.size());
        return ok(page);
    }

    /** POST Report/get-task: the tasks behind a report row and status (0: every counted status), paged. */
    private Object getReportDetail(Request r) {
        JsonObject body = body(r);
        JsonObject filter = body.getAsJsonObject("CustomParam");
        String userId = text(filter, "SearchUserID");
        List<String> users = userId != null && !userId.isEmpty() ? java.util.Collections.singletonList(userId)
                : usersUnder(number(filter, "SearchOrganizationUnitID"));
        Integer status = number(filter, "Status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : reportTasks(filter, users, false)) {
            int code = task.get("Status").getAsInt();
            boolean counted = false;
            for (int s : REPORT_STATUSES) counted |= s == code;
            if (counted && (status == null || status == 0 || status == code)) found.add(task);
        }
        return ok(page(found, body));
    }
}
