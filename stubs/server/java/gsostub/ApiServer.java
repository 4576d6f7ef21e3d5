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
        // ---- comments ----
        route("POST", TASK_API + "/TaskComment/getcomment", false, this::getComments);
        route("POST", TASK_API + "/task/get-log", false, this::getLogTask);
        route("POST", TASK_API + "/TaskComment/save", false, this::taskSaveComment);
        route("DELETE", TASK_API + "/TaskComment/delete", false, this::taskDeleteComment);
        route("POST", TASK_API + "/User/getuserfortag", false, this::getActiveUsers);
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

    static JsonObject page(List<JsonObject> items, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(items.size(), index * size); i++) page.add(items.get(i));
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
            comment.addProperty("TaskCommentID", id + 1);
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
}
