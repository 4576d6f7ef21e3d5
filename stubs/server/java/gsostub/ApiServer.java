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
        // ---- task detail ----
        route("GET", TASK_API + "/task/send-task/{TaskID}", false, this::sendTask);
        route("GET", TASK_API + "/Task/done-task/{TaskID}", false, this::doneTask);
        route("DELETE", TASK_API + "/Task/deleteDataByID/{TaskID}", false, this::deleteTask);
        route("POST", TASK_API + "/Task/update-field", false, this::updateField);
        route("POST", TASK_API + "/Task/update-assigner", false, this::updateAssigner);
        route("POST", TASK_API + "/Task/update-combination", false, this::updateCombination);
        route("POST", TASK_API + "/Task/update-rating-star", false, this::updateRating);
        // ---- approval, reminder, clone, forward, child weights ----
        route("POST", TASK_API + "/TaskApproval/save", false, this::saveTaskApproval);
        route("GET", TASK_API + "/Task/revoke-approval-task/{taskID}", false, this::revokeApprovalTask);
        route("POST", TASK_API + "/Task/reason-approval", false, this::reasonApproval);
        route("POST", TASK_API + "/Task/update-remind", false, this::taskReminder);
        route("POST", TASK_API + "/Task/duplicate", false, this::cloneTask);
        route("POST", TASK_API + "/Task/forward-task", false, this::forwardTask);
        route("GET", TASK_API + "/Task/get-child/{TaskID}", false, this::getTaskChild);
        route("POST", TASK_API + "/task/process-setting", false, this::saveTaskWeight);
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
        task.addProperty("Status", isLate(task) ? 4 : 3);
        task.addProperty("Process", 100);
        task.addProperty("FinishDate", now());
        logTask(r.user, task.get("TaskID").getAsInt(), "DoneTask", text(task, "TaskName"));
        return ok(true);
    }

    /** Whether the task's end date has passed (an end date in another form counts as not passed). */
    static boolean isLate(JsonObject task) {
        String end = text(task, "EndDate");
        try {
            return end != null && java.time.OffsetDateTime.parse(end).isBefore(java.time.OffsetDateTime.now());
        } catch (Exception e) {
            return false;
        }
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
        // progress 100 finishes the task (done, or done late after its end date)
        int status = task.get("Status").getAsInt();
        if (text(fields, "Process") != null && fields.get("Process").getAsInt() == 100 && status != 3 && status != 4) {
            task.addProperty("Status", isLate(task) ? 4 : 3);
            task.addProperty("FinishDate", now());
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

    // ---- approval, reminder, clone, forward, child weights ----
    // An approval is kept in its task the way the app reads it: "ApprovalStatus" (ETaskApproval: 0 none, 1 approved,
    // 2 waiting, 3 revoked, 4 declined), "SendApprovalID" (the sender), "ApprovalID" (the approver), "ApprovalReason"
    // (the last reason), and "Approvals", a JSON string of every request (TaskApproval / TaskApprovalEntity fields:
    // TaskApprovalID, TaskID, UserID and FullName of the sender, Status as above, ApprovalUserID, ApprovalUserName,
    // CreatedDate, RevokedDate/RevokeID/RevokeName, DetailTaskApprovalUsers with the approver waiting (Status 3); the
    // decision sets Status, Description (the reason) and ApprovalDate of the last one).

    static JsonObject requestObject(Request r) {
        return r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
    }

    /** The task's approvals, read from its "Approvals" JSON string. */
    static JsonArray approvalsOf(JsonObject task) {
        String raw = text(task, "Approvals");
        JsonElement e = raw == null || raw.isEmpty() ? null : new JsonParser().parse(raw);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The request still waiting for a decision, or null. */
    static JsonObject waitingApproval(JsonObject task) {
        JsonObject waiting = null;
        for (JsonElement e : approvalsOf(task)) {
            if (e.getAsJsonObject().get("Status").getAsInt() == 2) waiting = e.getAsJsonObject();
        }
        return waiting;
    }

    /** POST TaskApproval/save: the sender asks the approver to approve the task; the task waits for the decision. */
    private Object saveTaskApproval(Request r) {
        JsonObject p = requestObject(r);
        String taskId = text(p, "TaskID");
        JsonObject task = taskId == null ? null : findTask(Integer.parseInt(taskId));
        if (task == null) return fail("Task not found");
        if (waitingApproval(task) != null) return fail("The task is already waiting for approval");
        int id = 0;
        for (JsonElement t : tasks()) {
            for (JsonElement a : approvalsOf(t.getAsJsonObject())) id = Math.max(id, a.getAsJsonObject().get("TaskApprovalID").getAsInt());
        }
        JsonObject approval = new JsonObject();
        approval.addProperty("TaskApprovalID", id + 1);
        approval.addProperty("TaskID", task.get("TaskID").getAsInt());
        approval.addProperty("UserID", text(r.user, "UserID"));
        approval.addProperty("FullName", text(r.user, "FullName"));
        approval.addProperty("Status", 2);
        approval.addProperty("State", 1);
        approval.addProperty("ApprovalUserID", text(p, "ApprovalUserID"));
        approval.addProperty("ApprovalUserName", text(p, "ApprovalUserName"));
        approval.add("Reason", JsonNull.INSTANCE);
        approval.addProperty("TenantID", text(task, "TenantID"));
        approval.addProperty("CreatedDate", now());
        approval.addProperty("CreatedBy", text(r.user, "UserID"));
        JsonObject approver = new JsonObject();
        approver.addProperty("TaskApprovalUserID", id + 1);
        approver.addProperty("TaskApprovalID", id + 1);
        approver.addProperty("UserID", text(p, "ApprovalUserID"));
        approver.addProperty("FullName", text(p, "ApprovalUserName"));
        approver.addProperty("Status", 3);
        approver.addProperty("CreatedDate", now());
        JsonArray approvers = new JsonArray();
        approvers.add(approver);
        approval.add("DetailTaskApprovalUsers", approvers);
        JsonArray approvals = approvalsOf(task);
        approvals.add(approval);
        task.addProperty("Approvals", approvals.toString());
        task.addProperty("ApprovalStatus", 2);
        task.addProperty("SendApprovalID", text(r.user, "UserID"));
        task.addProperty("ApprovalID", text(p, "ApprovalUserID"));
        logTask(r.user, task.get("TaskID").getAsInt(), "SendApproval", text(p, "ApprovalUserName"));
        return ok(approval);
    }

    /** GET Task/revoke-approval-task/{taskID}: the waiting request is withdrawn. */
    private Object revokeApprovalTask(Request r) {
        JsonObject task = findTask(Integer.parseInt(r.params.get("taskID")));
        if (task == null) return fail("Task not found");
        JsonArray approvals = approvalsOf(task);
        JsonObject waiting = null;
        for (JsonElement e : approvals) {
            if (e.getAsJsonObject().get("Status").getAsInt() == 2) waiting = e.getAsJsonObject();
        }
        if (waiting == null) return fail("No approval is waiting");
        waiting.addProperty("Status", 3);
        waiting.addProperty("RevokedDate", now());
        waiting.addProperty("RevokeID", text(r.user, "UserID"));
        waiting.addProperty("RevokeName", text(r.user, "FullName"));
        task.addProperty("Approvals", approvals.toString());
        task.addProperty("ApprovalStatus", 3);
        logTask(r.user, task.get("TaskID").getAsInt(), "RevokeApproval", null);
        return ok(null);
    }

    /** POST Task/reason-approval: the decisions on the task's requests, newest first (Status 1 approved, 2 declined). */
    private Object reasonApproval(Request r) {
        JsonObject p = requestObject(r);
        String taskId = text(p, "TaskID");
        JsonObject task = taskId == null ? null : findTask(Integer.parseInt(taskId));
        JsonArray reasons = new JsonArray();
        JsonArray approvals = task == null ? new JsonArray() : approvalsOf(task);
        for (int i = approvals.size() - 1; i >= 0; i--) {
            JsonObject a = approvals.get(i).getAsJsonObject();
            int status = a.get("Status").getAsInt();
            if (status != 1 && status != 4) continue;
            JsonObject reason = new JsonObject();
            String approverId = text(a, "ApprovalUserID") != null ? text(a, "ApprovalUserID") : text(task, "ApprovalID");
            reason.addProperty("UserID", text(a, "UserID"));
            reason.addProperty("Reason", text(a, "Reason") != null ? text(a, "Reason") : text(a, "Description"));
            reason.addProperty("CreatedDate", text(a, "ApprovalDate") != null ? text(a, "ApprovalDate") : text(a, "CreatedDate"));
            reason.addProperty("ApprovalUserID", approverId);
            reason.addProperty("ApprovalUserName", text(findUser("UserID", approverId), "FullName"));
            reason.addProperty("Status", status == 1 ? 1 : 2);
            if (text(p, "Status") != null && !text(p, "Status").equals(reason.get("Status").getAsString())) continue;
            reasons.add(reason);
        }
        String limit = text(p, "Limit");
        while (limit != null && reasons.size() > Integer.parseInt(limit)) reasons.remove(reasons.size() - 1);
        return ok(reasons);
    }

    /** POST Task/update-remind: the signed-in user's reminder on the task, kept in its "Reminders" JSON string. */
    private Object taskReminder(Request r) {
        JsonObject p = requestObject(r);
        String taskId = text(p, "TaskID");
        JsonObject task = taskId == null ? null : findTask(Integer.parseInt(taskId));
        if (task == null) return fail("Task not found");
        String raw = text(task, "Reminders");
        JsonElement old = raw == null || raw.isEmpty() ? null : new JsonParser().parse(raw);
        JsonArray reminders = new JsonArray();
        if (old != null && old.isJsonArray()) {
            for (JsonElement e : old.getAsJsonArray()) {
                if (!text(r.user, "UserID").equals(text(e.getAsJsonObject(), "UserID"))) reminders.add(e);
            }
        }
        JsonObject reminder = p.deepCopy();
        reminder.addProperty("UserID", text(r.user, "UserID"));
        reminders.add(reminder);
        task.addProperty("Reminders", reminders.toString());
        logTask(r.user, task.get("TaskID").getAsInt(), "Remind", text(p, "ReminderType"));
        return ok(reminder);
    }

    /** A copy of the task as a new draft of the signed-in user, with only the ticked parts; children follow when ticked. */
    private JsonObject duplicate(Request r, JsonObject source, JsonObject p, String name, JsonElement parentId) {
        JsonObject copy = new JsonObject();
        int id = nextTaskId();
        copy.addProperty("TaskID", id);
        copy.addProperty("TaskName", name);
        copy.addProperty("Status", 1);
        copy.add("ParentID", parentId);
        for (String f : new String[]{"TaskType", "OrganizationUnitID", "OrganizationUnitName", "TenantID"}) copy.add(f, source.get(f));
        copy.addProperty("AssignerID", text(p, "DuplicateAssignerID"));
        copy.addProperty("AssignerName", text(p, "DuplicateAssignerName"));
        copy.addProperty("AssignerPosition", text(p, "DuplicateAssignerPosition"));
        copy.addProperty("AssignerDepartment", text(p, "DuplicateAssignerOrganization"));
        copy.addProperty("OwnerID", text(r.user, "UserID"));
        copy.addProperty("OwnerName", text(r.user, "FullName"));
        String[][] parts = {
            {"IsDuplicatePriority", "Priority"}, {"IsDuplicateDescription", "Description"},
            {"IsDuplicateExecutor", "ExecutorID", "ExecutorName", "ExecutorPosition", "ExecutorOrganizationUnitID", "ExecutorOrganizationUnitName"},
            {"IsDuplicateCombination", "CombinationIDs", "Combination"}, {"IsDuplicateEndDate", "EndDate", "IsSelectEndTime"},
            {"IsDuplicateStartDate", "StartDate", "IsSelectStartTime"}, {"IsDuplicateAttachment", "Attachments"}};
        for (String[] part : parts) {
            boolean ticked = "true".equals(text(p, part[0]));
            for (int i = 1; i < part.length; i++) copy.add(part[i], ticked && source.has(part[i]) ? source.get(part[i]) : JsonNull.INSTANCE);
        }
        if (copy.get("Attachments").isJsonNull()) copy.addProperty("Attachments", "[]");
        copy.addProperty("Process", 0);
        copy.addProperty("Weight", 1);
        copy.addProperty("Approvals", "[]");
        copy.add("Reminders", JsonNull.INSTANCE);
        copy.addProperty("CreatedBy", text(r.user, "UserID"));
        copy.addProperty("CreatedDate", now());
        tasks().add(copy);
        if ("true".equals(text(p, "IsDuplicateTaskChild"))) {
            for (JsonObject child : childrenOf(source.get("TaskID").getAsInt())) {
                duplicate(r, child, p, text(child, "TaskName"), new com.google.gson.JsonPrimitive(id));
            }
        }
        return copy;
    }

    /** POST Task/duplicate: the clone (a new root task, or beside the source under its parent when IsCreateNew). */
    private Object cloneTask(Request r) {
        JsonObject p = requestObject(r);
        String taskId = text(p, "TaskID");
        JsonObject source = taskId == null ? null : findTask(Integer.parseInt(taskId));
        if (source == null) return fail("Task not found");
        String name = text(p, "DuplicateTaskName");
        JsonElement parent = "true".equals(text(p, "IsCreateNew")) ? source.get("ParentID") : JsonNull.INSTANCE;
        JsonObject copy = duplicate(r, source, p, name == null || name.isEmpty() ? text(source, "TaskName") : name, parent);
        logTask(r.user, copy.get("TaskID").getAsInt(), "Duplicate", text(source, "TaskName"));
        return ok(copy);
    }

    /** POST Task/forward-task: a new task under the forwarded one (ParentID), for the chosen executor, coordinators and dates. */
    private Object forwardTask(Request r) {
        JsonObject p = requestObject(r);
        String parentId = text(p, "ParentID");
        JsonObject parent = parentId == null ? null : findTask(Integer.parseInt(parentId));
        if (parent == null) return fail("Task not found");
        JsonObject task = new JsonObject();
        task.addProperty("TaskID", nextTaskId());
        for (String f : new String[]{"TaskName", "Status", "ParentID", "ParentName", "StartDate", "EndDate", "IsSelectStartTime",
                "IsSelectEndTime", "AssignerID", "AssignerName", "AssignerPosition", "AssignerDepartment", "ExecutorID",
                "ExecutorName", "ExecutorPosition", "ExecutorOrganizationUnitName", "ExecuteIsUnit", "Description", "Priority",
                "CombinationIDs", "Combination", "Attachments", "TaskType", "IsShareAllFile"}) {
            task.add(f, p.has(f) ? p.get(f) : JsonNull.INSTANCE);
        }
        JsonObject executor = findUser("UserID", text(p, "ExecutorID"));
        task.add("ExecutorOrganizationUnitID", executor == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(Integer.parseInt(text(executor, "OrganizationUnitID"))));
        task.add("OrganizationUnitID", parent.get("OrganizationUnitID"));
        task.add("OrganizationUnitName", parent.get("OrganizationUnitName"));
        if (task.get("Attachments").isJsonNull()) task.addProperty("Attachments", "[]");
        task.addProperty("OwnerID", text(r.user, "UserID"));
        task.addProperty("OwnerName", text(r.user, "FullName"));
        task.addProperty("Process", 0);
        task.addProperty("Weight", 1);
        task.addProperty("Approvals", "[]");
        task.add("Reminders", JsonNull.INSTANCE);
        task.addProperty("TranferTaskID", parent.get("TaskID").getAsInt());
        task.addProperty("SendTaskDate", now());
        task.addProperty("CreatedBy", text(r.user, "UserID"));
        task.addProperty("CreatedDate", now());
        task.add("TenantID", parent.get("TenantID"));
        tasks().add(task);
        logTask(r.user, parent.get("TaskID").getAsInt(), "Forward", text(p, "ExecutorName"));
        return ok(task);
    }

    /** GET Task/get-child/{TaskID}: the task's children with their weights. */
    private Object getTaskChild(Request r) {
        JsonArray children = new JsonArray();
        for (JsonObject child : childrenOf(Integer.parseInt(r.params.get("TaskID")))) children.add(child.deepCopy());
        return ok(children);
    }

    /** POST task/process-setting: keeps each child's weight; with IsUpdateProcessByChild the parent's progress follows them. */
    private Object saveTaskWeight(Request r) {
        JsonObject p = requestObject(r);
        String taskId = text(p, "TaskID");
        JsonObject task = taskId == null ? null : findTask(Integer.parseInt(taskId));
        if (task == null) return fail("Task not found");
        int id = task.get("TaskID").getAsInt();
        JsonElement list = p.get("TaskChilds");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String childId = text(e.getAsJsonObject(), "TaskID");
                JsonObject child = childId == null ? null : findTask(Integer.parseInt(childId));
                String weight = text(e.getAsJsonObject(), "Weight");
                if (child != null && weight != null && String.valueOf(id).equals(text(child, "ParentID"))) child.addProperty("Weight", Integer.parseInt(weight));
            }
        }
        boolean byChild = "true".equals(text(p, "IsUpdateProcessByChild"));
        task.addProperty("IsUpdateProcessByChild", byChild);
        int sum = 0, weighted = 0;
        for (JsonObject child : childrenOf(id)) {
            int w = text(child, "Weight") == null ? 1 : child.get("Weight").getAsInt();
            sum += w;
            weighted += w * (text(child, "Process") == null ? 0 : child.get("Process").getAsInt());
        }
        if (byChild && sum > 0) task.addProperty("Process", Math.round((float) weighted / sum));
        logTask(r.user, id, "ProcessSetting", null);
        return ok(null);
    }
}
