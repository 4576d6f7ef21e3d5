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
    private static final String NOTIFY_API = "/APIS/NotificationAPI/api";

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
        // ---- comments ----
        route("POST", TASK_API + "/TaskComment/getcomment", false, this::getComments);
        route("POST", TASK_API + "/task/get-log", false, this::getLogTask);
        route("POST", TASK_API + "/TaskComment/save", false, this::taskSaveComment);
        route("DELETE", TASK_API + "/TaskComment/delete", false, this::taskDeleteComment);
        route("POST", TASK_API + "/User/getuserfortag", false, this::getActiveUsers);
        // ---- files ----
        route("POST", TASK_API + "/Upload/10", false, this::uploadFile);
        route("POST", TASK_API + "/attachment/save-list", false, this::saveListFile);
        route("POST", TASK_API + "/Attachment/clone-attachment", false, this::shareFile);
        route("DELETE", TASK_API + "/Attachment/deleteDataByID/{attachmentID}", false, this::deleteFile);
        route("GET", TASK_API + "/Download/10/{fileID}", false, this::tokenFile);
        route("GET", "/Download/{token}", false, this::downloadFile);
        route("GET", "/Image", false, this::imageFile);
        // ---- calendar ----
        route("GET", TASK_API + "/User/getAllPermission", false, this::getAllUserPermission);
        route("GET", TASK_API + "/User/getBoss", false, this::getBoss);
        route("POST", TASK_API + "/Schedule/getschedulepaging", false, this::getSchedulePaging);
        route("POST", TASK_API + "/Schedule/save-list", false, this::saveSchedules);
        route("DELETE", TASK_API + "/Schedule/deleteDataByID/{scheduleId}", false, this::deleteSchedule);
        // ---- contacts ----
        route("POST", CONTACT_API + "/Employee/data-paging", false, this::getContactPaging);
        route("GET", CONTACT_API + "/OrganizationUnit/getAllOrganizationByUser", false, this::getOrganizationForContact);
        route("GET", CONTACT_API + "/Employee/get-employee/{id}", false, this::getContactDetail);
        route("GET", "/image/getavatar", true, r -> avatar(query(r, "userId")));
        route("GET", TASK_API + "/Avatar", true, r -> avatar(query(r, "avatarID")));
        // ---- notify ----
        route("GET", NOTIFY_API + "/Notification/list", false, this::getListNotification);
        route("POST", NOTIFY_API + "/Notification/updateisviewed/{notificationId}", false, this::updateViewNotification);
        route("POST", NOTIFY_API + "/Notification/markallasread", false, this::markAllAsRead);
        route("POST", NOTIFY_API + "/Notification/insert-device", false, this::registerDevice);
        route("POST", NOTIFY_API + "/Notification/delete-device", false, this::unRegisterDevice);
        route("POST", TASK_API + "/User/check-client-version", false, this::checkClientVersion);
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
                    // a multipart body is left for its handler to read as bytes
                    boolean multipart = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
                    String raw = multipart ? "" : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
        if (answer == null) {
            status = 404;
            answer = fail("Not found");
        }
        // raw bytes go out as they are, with the type their handler set (a kept file), else as a picture
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        if (!(answer instanceof byte[]) || !exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        }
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

    /** The task the request's TaskID names, or null. */
    JsonObject requestedTask(JsonObject p) {
        String taskId = text(p, "TaskID");
        return taskId == null ? null : findTask(Integer.parseInt(taskId));
    }

    List<JsonObject> childrenOf(int taskId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : tasks()) {
            JsonElement parent = e.getAsJsonObject().get("ParentID");
            if (parent != null && !parent.isJsonNull() && parent.getAsInt() == taskId) children.add(e.getAsJsonObject());
        }
        return children;
    }

    /** The last id given per kind: a new id never reuses a deleted one, as a database's would. */
    private final Map<String, Long> lastIds = new ConcurrentHashMap<>();

    long nextId(String kind, long highestKept) {
        return lastIds.merge(kind, highestKept + 1, (last, next) -> Math.max(last + 1, next));
    }

    int nextTaskId() {
        int max = 0;
        for (JsonElement e : tasks()) max = Math.max(max, e.getAsJsonObject().get("TaskID").getAsInt());
        return (int) nextId("TaskID", max);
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
    Object taskPage(List<JsonObject> found, JsonObject p) {
        found.sort((a, b) -> {
            int c = String.valueOf(text(b, "CreatedDate")).compareTo(String.valueOf(text(a, "CreatedDate")));
            return c != 0 ? c : number(b, "TaskID") - number(a, "TaskID");
        });
        return page(found, intOf(p, "PageIndex", 1), intOf(p, "PageSize", 0), task -> {
            JsonObject row = task.deepCopy();
            int done = 0;
            List<JsonObject> children = childrenOf(number(row, "TaskID"));
            for (JsonObject child : children) {
                int s = number(child, "Status");
                if (s == 3 || s == 4) done++;
            }
            row.addProperty("TaskChildCount", children.size());
            row.addProperty("TaskChildCountCompele", done);
            return row;
        });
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
        return ok(taskPage(found, p));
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
        return ok(taskPage(found, p));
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
            found.add(u);
        }
        return ok(page(found, intOf(p, "PageIndex", 1), intOf(p, "PageSize", 0), ApiServer::employee));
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
        List<JsonObject> rows = new ArrayList<>();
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
        return ok(page(rows, 1, 0));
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
                added.addProperty("CombinationID", nextId("CombinationID", maxId));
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
        JsonObject task = requestedTask(p);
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
        JsonObject task = requestedTask(p);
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
        JsonObject task = requestedTask(p);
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

    /** POST Task/duplicate: the clone (a new root task, or beside the source under its parent when IsCreateNew); each of the
     *  AuthorizedIDs (the user and those the user acts for, split by ';') must be a known user. */
    private Object cloneTask(Request r) {
        JsonObject p = requestObject(r);
        JsonObject source = requestedTask(p);
        if (source == null) return fail("Task not found");
        String ids = text(p, "AuthorizedIDs");
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(";")) if (findUser("UserID", id) == null) return fail("Unknown user " + id);
        }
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
        JsonObject task = requestedTask(p);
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

    // ---- comments ----

    /** Comments are kept as the app's TaskActivityLogEntity JSON (data.json "TaskComments"). */
    JsonArray comments() {
        if (!data.has("TaskComments")) data.add("TaskComments", new JsonArray());
        return data.getAsJsonArray("TaskComments");
    }

    JsonObject findComment(String id) {
        for (JsonElement e : comments()) {
            if (id != null && id.equals(text(e.getAsJsonObject(), "TaskCommentID"))) return e.getAsJsonObject();
        }
        return null;
    }

    static int intOf(JsonObject o, String field, int otherwise) {
        String value = text(o, field);
        return value == null ? otherwise : (int) Double.parseDouble(value);
    }

    /** One page (index from 1) of the items as {PageData, Total}; a size of 0 or less gives them all. */
    static JsonObject page(List<JsonObject> items, int index, int size) {
        return page(items, index, size, item -> item);
    }

    /** As page(items, index, size), each item of the page shown as [row] makes it. */
    static JsonObject page(List<JsonObject> items, int index, int size, java.util.function.Function<JsonObject, JsonObject> row) {
        JsonArray page = new JsonArray();
        int from = size <= 0 ? 0 : Math.max(0, index - 1) * size, to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        for (int i = from; i < to; i++) page.add(row.apply(items.get(i)));
        JsonObject answer = new JsonObject();
        answer.add("PageData", page);
        answer.addProperty("Total", items.size());
        return answer;
    }

    /** POST TaskComment/getcomment: the task's comments and replies, newest first, one page (PageIndex, PageSize). */
    private Object getComments(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : comments()) {
            if (intOf(e.getAsJsonObject(), "TaskID", 0) == intOf(body, "TaskID", 0)) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> text(b, "CommentTime").equals(text(a, "CommentTime"))
            ? intOf(b, "TaskCommentID", 0) - intOf(a, "TaskCommentID", 0) : text(b, "CommentTime").compareTo(text(a, "CommentTime")));
        return ok(page(list, intOf(body, "PageIndex", 1), intOf(body, "PageSize", 20)));
    }

    /** POST task/get-log: the task's activity log ("TaskLogs"), newest first, older than MaxDateTime, Pagesize lines. */
    private Object getLogTask(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        String max = text(body, "MaxDateTime");
        List<JsonObject> list = new ArrayList<>();
        JsonArray logs = data.has("TaskLogs") ? data.getAsJsonArray("TaskLogs") : new JsonArray();
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i).getAsJsonObject();
            if (intOf(log, "TaskID", 0) != intOf(body, "TaskID", 0) || (max != null && text(log, "LogTime").compareTo(max) >= 0)) continue;
            // the app shows LogText as the line: who, what (the action in words) and about what
            JsonObject line = log.deepCopy();
            String what = text(log, "Action") == null ? "" : text(log, "Action").replaceAll("(?<=[a-z])(?=[A-Z])", " ").toLowerCase();
            String about = text(log, "LogText");
            line.addProperty("LogText", "<b>" + text(log, "FullName") + "</b> " + what + (about == null ? "" : ": " + about));
            list.add(line);
        }
        JsonObject answer = new JsonObject();
        answer.add("Data", page(list, 1, intOf(body, "Pagesize", 20)).get("PageData"));
        answer.addProperty("Total", list.size());
        return ok(answer);
    }

    /** A comment's text without its markup. */
    static String plain(JsonObject comment) {
        String content = text(comment, "CommentContent");
        return content == null ? null : content.replaceAll("<[^>]*>", "");
    }

    /** Logs a new comment as the app shows one (ActionType 26, RawData with the author and the comment). */
    private void logComment(JsonObject user, JsonObject comment) {
        logTask(user, intOf(comment, "TaskID", 0), "Comment", plain(comment));
        JsonArray logs = data.getAsJsonArray("TaskLogs");
        JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
        JsonObject raw = new JsonObject();
        raw.addProperty("FullName", text(user, "FullName"));
        raw.addProperty("Comment", text(comment, "CommentContent"));
        log.addProperty("ActionType", 26);
        log.addProperty("ModelID", intOf(comment, "TaskCommentID", 0));
        log.addProperty("ModelName", "TaskComment");
        log.addProperty("RawData", raw.toString());
    }

    /** POST TaskComment/save: a new comment or reply (by the signed-in user, now), or an edit of the user's own comment. */
    private Object taskSaveComment(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        JsonObject comment = findComment(text(body, "TaskCommentID"));
        boolean isNew = comment == null;
        if (isNew) {
            if (findTask(intOf(body, "TaskID", 0)) == null) return fail("Task not found");
            int id = 0;
            for (JsonElement e : comments()) id = Math.max(id, intOf(e.getAsJsonObject(), "TaskCommentID", 0));
            comment = new JsonObject();
            comment.addProperty("TaskCommentID", nextId("TaskCommentID", id));
            comment.addProperty("TaskID", intOf(body, "TaskID", 0));
            comment.addProperty("UserID", text(r.user, "UserID"));
            comment.addProperty("FullName", text(r.user, "FullName"));
            comment.addProperty("CommentTime", now());
            String parent = text(body, "ParentCommentID");
            comment.addProperty("ParentCommentID", findComment(parent) == null ? null : Integer.valueOf(parent));
            comment.addProperty("State", 0);
            comments().add(comment);
        } else if (!text(r.user, "UserID").equals(text(comment, "UserID"))) {
            return fail("Only its author can edit a comment");
        }
        comment.addProperty("CommentContent", text(body, "CommentContent"));
        comment.addProperty("ListTagUsers", text(body, "ListTagUsers"));
        comment.addProperty("Attachments", text(body, "Attachments"));
        if (isNew) {
            logComment(r.user, comment);
        } else {
            logTask(r.user, intOf(comment, "TaskID", 0), "EditComment", plain(comment));
        }
        return ok(comment);
    }

    /** DELETE TaskComment/delete: removes each comment (with its replies), by its author or the task's owner or assigner. */
    private Object taskDeleteComment(Request r) {
        String userId = text(r.user, "UserID");
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject comment = findComment(text(e.getAsJsonObject(), "TaskCommentID"));
            if (comment == null) return fail("Comment not found");
            JsonObject task = findTask(intOf(comment, "TaskID", 0));
            if (!userId.equals(text(comment, "UserID")) && !userId.equals(text(task, "OwnerID")) && !userId.equals(text(task, "AssignerID"))) {
                return fail("Not allowed to delete this comment");
            }
            String id = text(comment, "TaskCommentID");
            for (int i = comments().size() - 1; i >= 0; i--) {
                JsonObject c = comments().get(i).getAsJsonObject();
                if (c == comment || id.equals(text(c, "ParentCommentID"))) comments().remove(i);
            }
            logTask(r.user, intOf(comment, "TaskID", 0), "DeleteComment", plain(comment));
        }
        return ok(true);
    }

    /** POST User/getuserfortag: the users of the task app that can be mentioned, one page; the app filters by the typed text. */
    private Object getActiveUsers(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            String apps = text(u, "Applications");
            if (apps == null || !apps.toLowerCase().contains("taskgov")) continue;
            JsonObject employee = new JsonObject();
            for (String field : new String[]{"UserID", "MISAID", "FullName", "OrganizationUnitID", "OrganizationUnitName", "JobTitleName", "Email"}) {
                employee.add(field, u.get(field));
            }
            list.add(employee);
        }
        return ok(page(list, intOf(body, "PageIndex", 1), intOf(body, "PageSize", 20)));
    }

    // ---- files: kept in data "Files" (FileID, FileName, FileType, FileSize, ContentType, UserID, Content as Base64);
    // a task's attachments are the JSON string of its "Attachments", as TaskDetailEntity reads it ----

    JsonArray files() {
        if (!data.has("Files")) data.add("Files", new JsonArray());
        return data.getAsJsonArray("Files");
    }

    JsonObject findFile(String fileId) {
        for (JsonElement e : files()) {
            if (e.getAsJsonObject().get("FileID").getAsString().equalsIgnoreCase(String.valueOf(fileId))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray attachmentsOf(JsonObject task) {
        String json = text(task, "Attachments");
        return json == null || json.isEmpty() ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
    }

    /** Adds an attachment of a kept file to the task; answers its new AttachmentID. */
    long attach(JsonObject user, JsonObject task, JsonObject file, int masterType, String shareUserIds) {
        long id = 0;
        for (JsonElement t : tasks()) {
            for (JsonElement a : attachmentsOf(t.getAsJsonObject())) id = Math.max(id, a.getAsJsonObject().get("AttachmentID").getAsLong());
        }
        id = nextId("AttachmentID", id);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("AttachmentID", id);
        for (String field : new String[]{"FileID", "FileName", "FileType", "FileSize"}) attachment.add(field, file.get(field));
        attachment.add("TaskID", task.get("TaskID"));
        attachment.add("MasterID", task.get("TaskID"));
        attachment.addProperty("MasterType", masterType);
        attachment.addProperty("UserID", text(user, "UserID"));
        attachment.addProperty("Uploader", text(user, "FullName"));
        attachment.addProperty("FullName", text(user, "FullName"));
        attachment.addProperty("ShareUserIDs", shareUserIds);
        attachment.addProperty("UploadDate", now());
        attachment.addProperty("ModifiedDate", now());
        attachment.addProperty("State", 0);
        JsonArray attachments = attachmentsOf(task);
        attachments.add(attachment);
        task.addProperty("Attachments", attachments.toString());
        logTask(user, task.get("TaskID").getAsInt(), "AddFile", text(file, "FileName"));
        return id;
    }

    /** The tasks a file also goes to: all children of the task, or the listed ids ("1;2"). */
    List<JsonObject> targetsOf(int taskId, boolean allChildren, String taskIds) {
        List<JsonObject> targets = allChildren ? childrenOf(taskId) : new ArrayList<>();
        if (!allChildren && taskIds != null) {
            for (String id : taskIds.split(";")) {
                JsonObject task = id.trim().isEmpty() ? null : findTask(Integer.parseInt(id.trim()));
                if (task != null) targets.add(task);
            }
        }
        return targets;
    }

    /** POST Upload/10 (multipart): keeps each part's bytes, name and type; answers their FileID, FileName, FileType, FileSize. */
    private Object uploadFile(Request r) throws IOException {
        String contentType = r.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JsonArray saved = new JsonArray();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = name.group(1);
            int dot = fileName.lastIndexOf('.');
            String type = java.net.URLConnection.guessContentTypeFromName(fileName);
            JsonObject file = new JsonObject();
            file.addProperty("FileID", UUID.randomUUID().toString());
            file.addProperty("FileName", fileName);
            file.addProperty("FileType", dot < 0 ? "" : fileName.substring(dot).toLowerCase());
            file.addProperty("FileSize", content.length);
            file.addProperty("ContentType", type == null ? "application/octet-stream" : type);
            file.addProperty("UserID", text(r.user, "UserID"));
            file.addProperty("Content", java.util.Base64.getEncoder().encodeToString(content));
            files().add(file);
            JsonObject answer = file.deepCopy();
            answer.remove("Content");
            answer.remove("ContentType");
            saved.add(answer);
        }
        return ok(saved);
    }

    /** POST attachment/save-list: attaches each kept file to its task, and to the children its ConfigClone names; answers the new AttachmentIDs. */
    private Object saveListFile(Request r) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject file = findFile(text(item, "FileID"));
            JsonObject task = findTask(item.get("TaskID").getAsInt());
            if (file == null || task == null) return fail("File or task not found");
            int masterType = item.has("MasterType") && !item.get("MasterType").isJsonNull() ? item.get("MasterType").getAsInt() : 1;
            ids.add(attach(r.user, task, file, masterType, text(item, "ShareUserIDs")));
            JsonObject config = item.has("ConfigClone") && item.get("ConfigClone").isJsonObject() ? item.getAsJsonObject("ConfigClone") : new JsonObject();
            boolean all = config.has("UseAllChild") && config.get("UseAllChild").getAsBoolean();
            for (JsonObject child : targetsOf(task.get("TaskID").getAsInt(), all, text(config, "TaskIDs"))) {
                ids.add(attach(r.user, child, file, masterType, text(item, "ShareUserIDs")));
            }
        }
        return ok(ids);
    }

    /** POST Attachment/clone-attachment: attaches the task's file to its children (all, or TaskIDs), shared with CombinationIDs. */
    private Object shareFile(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        JsonObject task = findTask(body.get("TaskID").getAsInt());
        JsonObject file = findFile(text(body, "FileIDs"));
        if (task == null || file == null) return fail("File or task not found");
        boolean all = body.has("UseAllChild") && !body.get("UseAllChild").isJsonNull() && body.get("UseAllChild").getAsBoolean();
        List<Long> ids = new ArrayList<>();
        for (JsonObject child : targetsOf(task.get("TaskID").getAsInt(), all, text(body, "TaskIDs"))) {
            ids.add(attach(r.user, child, file, 1, text(body, "CombinationIDs")));
        }
        return ok(ids);
    }

    /** DELETE Attachment/deleteDataByID/{attachmentID}: removes the attachment from its task and from the comments that show it. */
    private Object deleteFile(Request r) {
        long id = Long.parseLong(r.params.get("attachmentID"));
        for (JsonElement t : tasks()) {
            JsonArray attachments = attachmentsOf(t.getAsJsonObject());
            for (JsonElement a : attachments) {
                if (a.getAsJsonObject().get("AttachmentID").getAsLong() != id) continue;
                attachments.remove(a);
                t.getAsJsonObject().addProperty("Attachments", attachments.toString());
                logTask(r.user, t.getAsJsonObject().get("TaskID").getAsInt(), "DeleteFile", text(a.getAsJsonObject(), "FileName"));
                for (JsonElement c : comments()) {
                    JsonArray shown = attachmentsOf(c.getAsJsonObject());
                    for (JsonElement s : shown) {
                        if (!String.valueOf(id).equals(text(s.getAsJsonObject(), "AttachmentID"))) continue;
                        shown.remove(s);
                        c.getAsJsonObject().addProperty("Attachments", shown.toString());
                        break;
                    }
                }
                return ok(true);
            }
        }
        return fail("Attachment not found");
    }

    /** GET Download/10/{fileID}: a one-time token (data "FileTokens") for downloading a kept file. */
    private Object tokenFile(Request r) {
        JsonObject file = findFile(r.params.get("fileID"));
        if (file == null) return fail("File not found");
        if (!data.has("FileTokens")) data.add("FileTokens", new JsonObject());
        String token = UUID.randomUUID().toString().replace("-", "");
        data.getAsJsonObject("FileTokens").add(token, file.get("FileID"));
        return ok(token);
    }

    /** The kept bytes of a file, with its type; an unknown file is an error (no bytes). */
    private Object fileBytes(Request r, JsonObject file) throws IOException {
        if (file == null) throw new java.io.FileNotFoundException("File not found");
        r.exchange.getResponseHeaders().set("Content-Type", text(file, "ContentType"));
        return java.util.Base64.getDecoder().decode(text(file, "Content"));
    }

    /** GET /Download/{token} (GovCommon.downloadFile): the file of a token, which is then used up. */
    private Object downloadFile(Request r) throws IOException {
        JsonObject tokens = data.has("FileTokens") ? data.getAsJsonObject("FileTokens") : new JsonObject();
        JsonElement fileId = tokens.remove(r.params.get("token"));
        return fileBytes(r, fileId == null ? null : findFile(fileId.getAsString()));
    }

    /** GET /Image?storageType=10&fileName={FileID} (GovCommon.getLinkDownLoadFile): the kept file. */
    private Object imageFile(Request r) throws IOException {
        Matcher m = Pattern.compile("(?:^|&)fileName=([^&]*)").matcher(String.valueOf(r.exchange.getRequestURI().getQuery()));
        return fileBytes(r, m.find() ? findFile(m.group(1)) : null);
    }

    // ---- calendar: schedule rows (data "Schedules"): a boss's entry has a UserID (StartDate, StartTime, Content,
    // Location), a document entry has none (Title, FromDate, ToDate, AttachmentID, AttachmentName) ----

    JsonArray schedules() {
        if (!data.has("Schedules")) data.add("Schedules", new JsonArray());
        return data.getAsJsonArray("Schedules");
    }

    JsonObject findSchedule(int scheduleId) {
        for (JsonElement e : schedules()) {
            if (e.getAsJsonObject().get("ScheduleID").getAsInt() == scheduleId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The day (yyyy-MM-dd) a date of the app or of the data names, or null. */
    static String day(String date) {
        return date == null || date.length() < 10 ? null : date.substring(0, 10);
    }

    /** GET User/getAllPermission: the signed-in user's roles (data "UserRoles"), "" when none. */
    private Object getAllUserPermission(Request r) {
        String roles = "";
        for (JsonElement e : data.getAsJsonArray("UserRoles")) {
            if (text(e.getAsJsonObject(), "UserID").equals(text(r.user, "UserID"))) roles = text(e.getAsJsonObject(), "Roles");
        }
        JsonObject permission = new JsonObject();
        permission.addProperty("Roles", roles);
        JsonObject answer = new JsonObject();
        answer.add("Permission", permission);
        return ok(answer);
    }

    /** GET User/getBoss: the users named in data "Bosses", in that order. */
    private Object getBoss(Request r) {
        JsonArray bosses = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("Bosses")) {
            JsonObject user = findUser("UserID", id.getAsString());
            if (user != null) bosses.add(publicUser(user));
        }
        return ok(bosses);
    }

    /**
     * POST Schedule/getschedulepaging: rows touching CustomParam's FromDate..ToDate. The bosses' schedule asks for all
     * (PageSize -1) and gets the bosses' entries by day and time; the document list gets its entries, searched by
     * QuickSearch.SearchValue in the title, one page of PageSize.
     */
    private Object getSchedulePaging(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        JsonObject custom = body.has("CustomParam") && body.get("CustomParam").isJsonObject() ? body.getAsJsonObject("CustomParam") : new JsonObject();
        String from = day(text(custom, "FromDate"));
        String to = day(text(custom, "ToDate"));
        int pageSize = body.has("PageSize") ? body.get("PageSize").getAsInt() : -1;
        int pageIndex = body.has("PageIndex") && !body.get("PageIndex").isJsonNull() ? body.get("PageIndex").getAsInt() : 1;
        JsonObject quick = body.has("QuickSearch") && body.get("QuickSearch").isJsonObject() ? body.getAsJsonObject("QuickSearch") : null;
        String search = quick == null || text(quick, "SearchValue") == null ? "" : text(quick, "SearchValue").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : schedules()) {
            JsonObject row = e.getAsJsonObject();
            String userId = text(row, "UserID");
            boolean boss = userId != null;
            if (boss != (pageSize < 0)) continue;
            if (boss && !data.getAsJsonArray("Bosses").contains(row.get("UserID"))) continue;
            String start = day(text(row, boss ? "StartDate" : "FromDate"));
            String end = boss ? start : day(text(row, "ToDate"));
            if (from != null && end != null && end.compareTo(from) < 0) continue;
            if (to != null && start != null && start.compareTo(to) > 0) continue;
            if (!boss && !String.valueOf(text(row, "Title")).toLowerCase().contains(search)) continue;
            rows.add(row);
        }
        rows.sort((a, b) -> pageSize < 0
                ? (day(text(a, "StartDate")) + text(a, "StartTime")).compareTo(day(text(b, "StartDate")) + text(b, "StartTime"))
                : String.valueOf(text(a, "FromDate")).compareTo(String.valueOf(text(b, "FromDate"))));
        return ok(page(rows, pageIndex, pageSize));
    }

    /** Adds (State 1) or changes (State 2, by ScheduleID) one row; null when the row to change is gone. */
    JsonObject saveSchedule(JsonObject item, JsonObject user) {
        JsonObject row;
        if (item.has("State") && !item.get("State").isJsonNull() && item.get("State").getAsInt() == 2) {
            row = findSchedule(item.get("ScheduleID").getAsInt());
            if (row == null) return null;
        } else {
            int max = 0;
            for (JsonElement e : schedules()) max = Math.max(max, e.getAsJsonObject().get("ScheduleID").getAsInt());
            row = new JsonObject();
            row.addProperty("ScheduleID", nextId("ScheduleID", max));
            row.addProperty("CreatedBy", text(user, "UserID"));
            schedules().add(row);
        }
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            if (!field.getKey().equals("ScheduleID") && !field.getKey().equals("State") && !field.getKey().equals("IsSelected") && !field.getKey().equals("isAddItem")) row.add(field.getKey(), field.getValue());
        }
        row.addProperty("State", 1);
        row.addProperty("EditVersion", now());
        return row;
    }

    /** POST Schedule/save-list: a list of bosses' entries (one per boss chosen) or one document entry; answers the kept rows. */
    private Object saveSchedules(Request r) {
        if (r.body.isJsonObject()) {
            JsonObject row = saveSchedule(r.body.getAsJsonObject(), r.user);
            return row == null ? fail("Schedule not found") : ok(row);
        }
        JsonArray saved = new JsonArray();
        for (JsonElement item : r.body.getAsJsonArray()) {
            JsonObject row = saveSchedule(item.getAsJsonObject(), r.user);
            if (row == null) return fail("Schedule not found");
            saved.add(row);
        }
        return ok(saved);
    }

    /** DELETE Schedule/deleteDataByID/{scheduleId}: removes the row. */
    private Object deleteSchedule(Request r) {
        JsonObject row = findSchedule(Integer.parseInt(r.params.get("scheduleId")));
        if (row == null) return fail("Schedule not found");
        schedules().remove(row);
        return ok(row.get("ScheduleID").getAsInt());
    }

    // ---- contacts: the employees are the "Users" (EmployeeStatus 3 working, the default, or 6 retired) ----

    private static final String CONTACT_API = "/APIS/ContactMobileGovAPI/api";

    /** A query parameter of the request, decoded, or null. */
    static String query(Request r, String name) {
        String raw = r.exchange.getRequestURI().getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equalsIgnoreCase(name)) return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Whether the unit is the ancestor unit or lies under it. */
    boolean inUnit(String unitId, int ancestor) {
        JsonObject unit = unitId == null ? null : findUnit(Integer.parseInt(unitId));
        while (unit != null) {
            if (unit.get("OrganizationUnitID").getAsInt() == ancestor) return true;
            String parent = text(unit, "ParentID");
            unit = parent == null ? null : findUnit(Integer.parseInt(parent));
        }
        return false;
    }

    /** The employee as the app's Contact reads it; the contact's id is the user's id. */
    static JsonObject contact(JsonObject u) {
        JsonObject c = new JsonObject();
        c.add("ContactID", u.get("UserID"));
        for (String f : new String[]{"MISAID", "FullName", "JobPositionName", "OrganizationUnitName", "Mobile", "WorkPhone", "Email", "BirthDay"}) {
            c.add(f, u.has(f) ? u.get(f) : JsonNull.INSTANCE);
        }
        return c;
    }

    /** A sort key of an employee: its field, or for FirstName / LastName the last word of the full name / the words before it. */
    static String sortValue(JsonObject u, String field) {
        String name = text(u, "FullName") == null ? "" : text(u, "FullName").trim();
        int cut = name.lastIndexOf(' ');
        if ("FirstName".equals(field) && !u.has(field)) return name.substring(cut + 1);
        if ("LastName".equals(field) && !u.has(field)) return cut < 0 ? "" : name.substring(0, cut);
        String value = text(u, field);
        return value == null ? "" : value;
    }

    /** POST Employee/data-paging: the employees under the unit in the status, matching the quick search in its columns, sorted as asked, one page. */
    private Object getContactPaging(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        JsonObject custom = body.getAsJsonObject("CustomParam");
        int unit = custom.get("OrganizationUnitID").getAsInt();
        String status = text(custom, "Status");
        JsonObject quick = body.has("QuickSearch") && body.get("QuickSearch").isJsonObject() ? body.getAsJsonObject("QuickSearch") : new JsonObject();
        String search = plain(text(quick, "SearchValue")).trim();
        JsonArray columns = quick.has("Columns") ? quick.getAsJsonArray("Columns") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            String employeeStatus = text(u, "EmployeeStatus") == null ? "3" : text(u, "EmployeeStatus");
            if (!inUnit(text(u, "OrganizationUnitID"), unit) || (status != null && !status.equals(employeeStatus))) continue;
            boolean match = search.isEmpty();
            for (JsonElement column : columns) match = match || plain(text(u, column.getAsString())).contains(search);
            if (match) found.add(u);
        }
        String sort = text(body, "Sort");
        if (sort != null && !sort.isEmpty()) {
            java.text.Collator collator = java.text.Collator.getInstance(new java.util.Locale("vi"));
            java.util.Comparator<JsonObject> order = (a, b) -> 0;
            for (JsonElement e : new JsonParser().parse(new String(java.util.Base64.getDecoder().decode(sort), StandardCharsets.UTF_8)).getAsJsonArray()) {
                String field = text(e.getAsJsonObject(), "selector");
                boolean desc = "true".equals(text(e.getAsJsonObject(), "desc"));
                java.util.Comparator<JsonObject> by = (a, b) -> collator.compare(sortValue(a, field), sortValue(b, field));
                order = order.thenComparing(desc ? by.reversed() : by);
            }
            found.sort(order);
        }
        return ok(page(found, body.get("PageIndex").getAsInt(), body.get("PageSize").getAsInt(), ApiServer::contact));
    }

    /** GET OrganizationUnit/getAllOrganizationByUser: the units of the user's organisation, the root first, each after its parent. */
    private Object getOrganizationForContact(Request r) {
        String own = text(r.user, "OrganizationUnitID");
        JsonObject root = own == null ? null : findUnit(Integer.parseInt(own));
        while (root != null && text(root, "ParentID") != null) root = findUnit(Integer.parseInt(text(root, "ParentID")));
        JsonArray units = new JsonArray();
        if (root != null) addUnitTree(root, units);
        return ok(units);
    }

    private void addUnitTree(JsonObject unit, JsonArray into) {
        JsonObject copy = unit.deepCopy();
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            if (unit.get("OrganizationUnitID").getAsString().equals(text(e.getAsJsonObject(), "ParentID"))) children.add(e.getAsJsonObject());
        }
        copy.addProperty("IsParent", !children.isEmpty());
        String parent = text(unit, "ParentID");
        if (parent != null) copy.addProperty("ParentName", text(findUnit(Integer.parseInt(parent)), "OrganizationUnitName"));
        into.add(copy);
        for (JsonObject child : children) addUnitTree(child, into);
    }

    /** GET Employee/get-employee/{id}: the employee in a list of one, or an empty list for an unknown id. */
    private Object getContactDetail(Request r) {
        JsonObject u = findUser("UserID", r.params.get("id"));
        JsonArray list = new JsonArray();
        if (u != null) list.add(contact(u));
        return ok(list);
    }

    /** The user's picture (data "Avatars", base64) as raw bytes, or null (404) when the user has none. */
    private Object avatar(String userId) {
        for (JsonElement e : data.getAsJsonArray("Avatars")) {
            if (e.getAsJsonObject().get("UserID").getAsString().equalsIgnoreCase(userId)) {
                return java.util.Base64.getDecoder().decode(e.getAsJsonObject().get("Image").getAsString());
            }
        }
        return null;
    }

    // ---- notify ----

    /** The signed-in user's notifications (data "Notifications"), newest first. */
    List<JsonObject> notificationsOf(JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Notifications")) {
            if (text(user, "UserID").equalsIgnoreCase(text(e.getAsJsonObject(), "UserID"))) mine.add(e.getAsJsonObject());
        }
        mine.sort((a, b) -> text(b, "CreatedDate").compareTo(text(a, "CreatedDate")));
        return mine;
    }

    /** GET Notification/list?skip&take&isView: one page of the user's notifications; isView=false keeps the unread ones. */
    private Object getListNotification(Request r) {
        String isView = query(r, "isView");
        String skip = query(r, "skip");
        String take = query(r, "take");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notificationsOf(r.user)) {
            if (isView == null || isView.isEmpty() || Boolean.parseBoolean(isView) == n.get("IsView").getAsBoolean()) list.add(n);
        }
        int from = Math.min(skip == null ? 0 : Integer.parseInt(skip), list.size());
        int to = take == null ? list.size() : Math.min(from + Integer.parseInt(take), list.size());
        return ok(list.subList(from, to));
    }

    /** POST Notification/updateisviewed/{id}: marks one of the user's notifications (by Id or NotificationID) read. */
    private Object updateViewNotification(Request r) {
        String id = r.params.get("notificationId");
        for (JsonObject n : notificationsOf(r.user)) {
            if (id.equals(text(n, "Id")) || id.equals(text(n, "NotificationID"))) {
                n.addProperty("IsView", true);
                return ok(true);
            }
        }
        return fail("Notification not found");
    }

    /** POST Notification/markallasread: marks all the user's notifications read; answers how many were unread. */
    private Object markAllAsRead(Request r) {
        int changed = 0;
        for (JsonObject n : notificationsOf(r.user)) {
            if (!n.get("IsView").getAsBoolean()) changed++;
            n.addProperty("IsView", true);
        }
        return ok(changed);
    }

    /** The user's registered devices (data "Devices"): one entry per user and DeviceId header, holding its push token. */
    JsonObject deviceOf(Request r) {
        if (!data.has("Devices")) data.add("Devices", new JsonArray());
        String device = r.exchange.getRequestHeaders().getFirst("DeviceId");
        for (JsonElement e : data.getAsJsonArray("Devices")) {
            JsonObject d = e.getAsJsonObject();
            if (text(r.user, "UserID").equals(text(d, "UserID")) && String.valueOf(device).equals(text(d, "DeviceId"))) return d;
        }
        JsonObject d = new JsonObject();
        d.addProperty("UserID", text(r.user, "UserID"));
        d.addProperty("DeviceId", device);
        return d;
    }

    /** POST Notification/insert-device: keeps (or replaces) this device's push token for the user. */
    private Object registerDevice(Request r) {
        JsonObject body = r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
        if (text(body, "DeviceToken") == null) return fail("DeviceToken is required");
        JsonObject device = deviceOf(r);
        if (!device.has("DeviceToken")) data.getAsJsonArray("Devices").add(device);
        device.addProperty("DeviceToken", text(body, "DeviceToken"));
        device.add("DeviceType", body.get("DeviceType"));
        device.add("AppType", body.get("AppType"));
        device.addProperty("RegisteredDate", now());
        return ok(true);
    }

    /** POST Notification/delete-device: forgets this device's token for the user; refused when it is not registered. */
    private Object unRegisterDevice(Request r) {
        JsonObject body = r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
        JsonObject device = deviceOf(r);
        if (!device.has("DeviceToken") || !text(device, "DeviceToken").equals(text(body, "DeviceToken"))) return fail("Device not registered");
        data.getAsJsonArray("Devices").remove(device);
        return ok(true);
    }

    /** POST User/check-client-version: whether the sent version is older than the current (an update) / the oldest allowed one (a forced update) of its platform. */
    private Object checkClientVersion(Request r) {
        JsonObject body = r.body.getAsJsonObject();
        double sent = body.get("VersionApp").getAsDouble();
        for (JsonElement e : data.getAsJsonArray("ClientVersions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("Platform").getAsInt() != body.get("Platform").getAsInt()) continue;
            JsonObject answer = new JsonObject();
            answer.addProperty("isUpdateNewVersion", sent < v.get("Current").getAsDouble());
            answer.addProperty("isForceUpdateNewVersion", sent < v.get("Oldest").getAsDouble());
            answer.add("whatNew", v.get("WhatNew"));
            return ok(answer);
        }
        return fail("Unknown platform");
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
        return ok(taskPage(found, body));
    }
}
