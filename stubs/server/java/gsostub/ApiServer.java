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
        id++;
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

    /** DELETE Attachment/deleteDataByID/{attachmentID}: removes the attachment from its task. */
    private Object deleteFile(Request r) {
        long id = Long.parseLong(r.params.get("attachmentID"));
        for (JsonElement t : tasks()) {
            JsonArray attachments = attachmentsOf(t.getAsJsonObject());
            for (JsonElement a : attachments) {
                if (a.getAsJsonObject().get("AttachmentID").getAsLong() != id) continue;
                attachments.remove(a);
                t.getAsJsonObject().addProperty("Attachments", attachments.toString());
                logTask(r.user, t.getAsJsonObject().get("TaskID").getAsInt(), "DeleteFile", text(a.getAsJsonObject(), "FileName"));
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
        JsonArray page = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            if (pageSize < 0 || (i >= (pageIndex - 1) * pageSize && i < pageIndex * pageSize)) page.add(rows.get(i).deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("PageData", page);
        answer.addProperty("Total", rows.size());
        return ok(answer);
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
            row.addProperty("ScheduleID", max + 1);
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
}
