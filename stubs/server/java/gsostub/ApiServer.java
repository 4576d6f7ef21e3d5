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
        // ---- contacts ----
        route("POST", CONTACT_API + "/Employee/data-paging", false, this::getContactPaging);
        route("GET", CONTACT_API + "/OrganizationUnit/getAllOrganizationByUser", false, this::getOrganizationForContact);
        route("GET", CONTACT_API + "/Employee/get-employee/{id}", false, this::getContactDetail);
        route("GET", "/image/getavatar", true, r -> avatar(query(r, "userId")));
        route("GET", TASK_API + "/Avatar", true, r -> avatar(query(r, "avatarID")));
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
        if (answer == null) {
            status = 404;
            answer = fail("Not found");
        }
        // raw bytes (a picture) go out as they are
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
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

    /** Lower case without Vietnamese accents, for searches. */
    static String fold(String s) {
        if (s == null) return "";
        String n = java.text.Normalizer.normalize(s.toLowerCase(), java.text.Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").replace('đ', 'd').trim();
    }

    JsonObject findUnit(int unitId) {
        for (JsonElement e : data.getAsJsonArray("OrganizationUnits")) {
            if (e.getAsJsonObject().get("OrganizationUnitID").getAsInt() == unitId) return e.getAsJsonObject();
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
        String search = fold(text(quick, "SearchValue"));
        JsonArray columns = quick.has("Columns") ? quick.getAsJsonArray("Columns") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            String employeeStatus = text(u, "EmployeeStatus") == null ? "3" : text(u, "EmployeeStatus");
            if (!inUnit(text(u, "OrganizationUnitID"), unit) || (status != null && !status.equals(employeeStatus))) continue;
            boolean match = search.isEmpty();
            for (JsonElement column : columns) match = match || fold(text(u, column.getAsString())).contains(search);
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
        int size = body.get("PageSize").getAsInt();
        int from = Math.max(0, (body.get("PageIndex").getAsInt() - 1) * size);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) page.add(contact(found.get(i)));
        JsonObject result = new JsonObject();
        result.add("PageData", page);
        result.addProperty("Total", found.size());
        return ok(result);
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
}
