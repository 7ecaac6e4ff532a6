package com.google.api.services.drive.standin;

import com.google.api.client.googleapis.extensions.android.gms.auth.standin.AccessTokens;
import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the Google Drive v3 server, which this machine cannot reach: a small HTTP server
 * on a loopback port that keeps each account's files (metadata and content) and answers the
 * calls the Drive client library makes: files.create (metadata only, multipart and resumable
 * uploads), files.list (q, fields, pageSize, pageToken), files.get (metadata or alt=media),
 * files.update (metadata, addParents/removeParents, new content), files.delete, about.get and
 * batch requests. The account comes from the Bearer token of the credential stand-in
 * ({@link AccessTokens}); requests without a valid Drive token get 401. Errors have the Google
 * JSON error form. Point the client at {@link #rootUrl()} (the app's drive_root_url setting).
 */
public final class DriveServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final List<String> DRIVE_SCOPES = Arrays.asList(
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.file",
            "https://www.googleapis.com/auth/drive.appdata");

    /**
     * One stored file or folder.
     */
    static final class Entry {
        final String id;
        String name;
        String mimeType;
        String description;
        final Set<String> parents = new LinkedHashSet<>();
        boolean trashed;
        final long createdTime;
        long modifiedTime;
        byte[] content;

        Entry(String id, long time) {
            this.id = id;
            this.createdTime = time;
            this.modifiedTime = time;
        }
    }

    private static final class Account {
        final String rootId = newId();
        final Map<String, Entry> files = new LinkedHashMap<>();
    }

    private static final class Upload {
        final String account;
        final String fileId;
        final JsonObject metadata;
        final Map<String, String> query;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Upload(String account, String fileId, JsonObject metadata, Map<String, String> query) {
            this.account = account;
            this.fileId = fileId;
            this.metadata = metadata;
            this.query = query;
        }
    }

    /**
     * A failed call, answered in the Google JSON error form.
     */
    private static final class DriveError extends Exception {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static DriveServer local;

    /**
     * The Drive root URL for the app's drive_root_url setting: the setting itself, except that
     * "loopback" starts one server in this process (once) and names its address.
     */
    public static synchronized String rootUrlFor(String setting) {
        if (!"loopback".equals(setting)) {
            return setting;
        }
        if (local == null) {
            try {
                local = new DriveServer(15L << 30).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return local.rootUrl();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final AtomicLong clock = new AtomicLong();
    private final long quota;
    private HttpServer server;

    /**
     * A server whose accounts may each store up to quotaBytes of file content.
     */
    public DriveServer(long quotaBytes) {
        this.quota = quotaBytes;
    }

    public synchronized DriveServer start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The root URL the Drive client takes (Drive.Builder.setRootUrl), ending in a slash.
     */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Every stored time is later than the one before, as Drive's modifiedTime moves on with each
     * change.
     */
    private long now() {
        long wall = System.currentTimeMillis();
        return clock.updateAndGet(last -> Math.max(wall, last + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            reply = dispatch(method, exchange.getRequestURI(), headers, body);
        } catch (RuntimeException e) {
            reply = error(new DriveError(500, "backendError", String.valueOf(e)));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean empty = reply.body.length == 0;
        exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(String method, URI uri, Map<String, String> headers, byte[] body) {
        try {
            String path = uri.getRawPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if (path.equals("/batch/drive/v3") || path.equals("/batch")) {
                return batch(headers, body);
            }
            String account = authorize(headers.get("authorization"));
            synchronized (this) {
                Account store = accounts.computeIfAbsent(account, name -> new Account());
                if (path.startsWith("/upload/drive/v3/files")) {
                    String id = path.length() > "/upload/drive/v3/files/".length() ? path.substring("/upload/drive/v3/files/".length()) : null;
                    return upload(account, store, method, id, query, headers, body);
                }
                if (path.equals("/drive/v3/about")) {
                    requireMethod(method, "GET");
                    return Reply.json(200, select(about(store), query.get("fields"), null));
                }
                if (path.equals("/drive/v3/files")) {
                    if (method.equals("GET")) {
                        return list(store, query);
                    }
                    requireMethod(method, "POST");
                    Entry entry = create(store, parseObject(body), query);
                    return Reply.json(200, fileJson(store, entry, query.get("fields")));
                }
                if (path.startsWith("/drive/v3/files/")) {
                    String id = path.substring("/drive/v3/files/".length());
                    Entry entry = find(store, id);
                    switch (method) {
                        case "GET":
                            if ("media".equals(query.get("alt"))) {
                                if (entry.content == null) {
                                    throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
                                }
                                return new Reply(200, entry.mimeType, entry.content);
                            }
                            return Reply.json(200, fileJson(store, entry, query.get("fields")));
                        case "PATCH":
                            update(store, entry, parseObject(body), query, null);
                            return Reply.json(200, fileJson(store, entry, query.get("fields")));
                        case "DELETE":
                            delete(store, entry);
                            return new Reply(204, null, new byte[0]);
                        default:
                            throw new DriveError(405, "methodNotAllowed", "Method " + method + " not allowed");
                    }
                }
                throw new DriveError(404, "notFound", "No such call: " + path);
            }
        } catch (DriveError e) {
            return error(e);
        }
    }

    private static void requireMethod(String method, String wanted) throws DriveError {
        if (!method.equals(wanted)) {
            throw new DriveError(405, "methodNotAllowed", "Method " + method + " not allowed");
        }
    }

    private static String authorize(String authorization) throws DriveError {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new DriveError(401, "authError", "Login Required.");
        }
        String token = authorization.substring("Bearer ".length()).trim();
        String account = AccessTokens.account(token);
        if (account == null) {
            throw new DriveError(401, "authError", "Invalid Credentials");
        }
        List<String> scopes = AccessTokens.scopes(token);
        for (String scope : DRIVE_SCOPES) {
            if (AccessTokens.covered(scopes, scope)) {
                return account;
            }
        }
        throw new DriveError(403, "insufficientPermissions", "Request had insufficient authentication scopes.");
    }

    private Entry find(Account store, String id) throws DriveError {
        Entry entry = store.files.get(id);
        if (entry == null) {
            throw new DriveError(404, "notFound", "File not found: " + id + ".");
        }
        return entry;
    }

    private Entry create(Account store, JsonObject metadata, Map<String, String> query) throws DriveError {
        Entry entry = new Entry(newId(), now());
        entry.name = metadata.has("name") ? metadata.get("name").getAsString() : "Untitled";
        entry.mimeType = metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream";
        if (metadata.has("parents")) {
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                entry.parents.add(resolveParent(store, parent.getAsString()));
            }
        }
        if (entry.parents.isEmpty()) {
            entry.parents.add(store.rootId);
        }
        applyMetadata(entry, metadata);
        store.files.put(entry.id, entry);
        return entry;
    }

    private String resolveParent(Account store, String id) throws DriveError {
        if (id.equals("root") || id.equals(store.rootId)) {
            return store.rootId;
        }
        Entry parent = find(store, id);
        if (!FOLDER.equals(parent.mimeType)) {
            throw new DriveError(403, "insufficientParentPermissions", "The parent " + id + " is no folder.");
        }
        return parent.id;
    }

    private static void applyMetadata(Entry entry, JsonObject metadata) {
        if (metadata.has("description")) {
            entry.description = metadata.get("description").isJsonNull() ? null : metadata.get("description").getAsString();
        }
        if (metadata.has("trashed")) {
            entry.trashed = metadata.get("trashed").getAsBoolean();
        }
    }

    private void update(Account store, Entry entry, JsonObject metadata, Map<String, String> query, byte[] content) throws DriveError {
        if (metadata.has("parents")) {
            throw new DriveError(403, "fieldNotWritable", "The parents field is not directly writable in update requests. Use the addParents and removeParents parameters instead.");
        }
        if (metadata.has("name")) {
            entry.name = metadata.get("name").getAsString();
        }
        if (metadata.has("mimeType")) {
            entry.mimeType = metadata.get("mimeType").getAsString();
        }
        applyMetadata(entry, metadata);
        String add = query.get("addParents");
        if (add != null) {
            for (String parent : add.split(",")) {
                entry.parents.add(resolveParent(store, parent.trim()));
            }
        }
        String remove = query.get("removeParents");
        if (remove != null) {
            for (String parent : remove.split(",")) {
                entry.parents.remove(parent.trim().equals("root") ? store.rootId : parent.trim());
            }
        }
        if (content != null) {
            storeContent(store, entry, content);
        }
        long modified = now();
        if (metadata.has("modifiedTime")) {
            modified = DateTime.parseRfc3339(metadata.get("modifiedTime").getAsString()).getValue();
        }
        entry.modifiedTime = modified;
    }

    private void storeContent(Account store, Entry entry, byte[] content) throws DriveError {
        long used = usage(store) - (entry.content == null ? 0 : entry.content.length);
        if (used + content.length > quota) {
            throw new DriveError(403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.");
        }
        entry.content = content;
    }

    /**
     * Deleting a folder deletes what it holds, as on Drive.
     */
    private void delete(Account store, Entry entry) {
        store.files.remove(entry.id);
        for (Entry child : new ArrayList<>(store.files.values())) {
            if (child.parents.contains(entry.id) && store.files.containsKey(child.id)) {
                child.parents.remove(entry.id);
                if (child.parents.isEmpty()) {
                    delete(store, child);
                }
            }
        }
    }

    private static long usage(Account store) {
        long used = 0;
        for (Entry entry : store.files.values()) {
            used += entry.content == null ? 0 : entry.content.length;
        }
        return used;
    }

    private JsonObject about(Account store) {
        JsonObject quotaJson = new JsonObject();
        quotaJson.addProperty("limit", String.valueOf(quota));
        quotaJson.addProperty("usage", String.valueOf(usage(store)));
        quotaJson.addProperty("usageInDrive", String.valueOf(usage(store)));
        JsonObject about = new JsonObject();
        about.addProperty("kind", "drive#about");
        about.add("storageQuota", quotaJson);
        return about;
    }

    private Reply list(Account store, Map<String, String> query) throws DriveError {
        Predicate<Entry> filter;
        try {
            filter = DriveQuery.parse(query.get("q"), store.rootId);
        } catch (DriveQuery.InvalidQueryException e) {
            throw new DriveError(400, "invalid", "Invalid Value: " + e.getMessage());
        }
        int pageSize = 100;
        if (query.containsKey("pageSize")) {
            try {
                pageSize = Integer.parseInt(query.get("pageSize"));
            } catch (NumberFormatException e) {
                throw new DriveError(400, "invalid", "Invalid value for pageSize");
            }
            if (pageSize < 1 || pageSize > 1000) {
                throw new DriveError(400, "invalid", "Invalid value for pageSize: " + pageSize);
            }
        }
        int start = 0;
        if (query.containsKey("pageToken")) {
            try {
                start = Integer.parseInt(query.get("pageToken"));
            } catch (NumberFormatException e) {
                throw new DriveError(400, "invalid", "Invalid page token");
            }
        }
        List<Entry> matches = new ArrayList<>();
        for (Entry entry : store.files.values()) {
            if (filter.test(entry)) {
                matches.add(entry);
            }
        }
        matches.sort(Comparator.comparingLong((Entry entry) -> entry.createdTime));
        JsonObject page = new JsonObject();
        page.addProperty("kind", "drive#fileList");
        page.addProperty("incompleteSearch", false);
        JsonArray files = new JsonArray();
        int end = Math.min(matches.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            files.add(fileJson(store, matches.get(i), "*"));
        }
        page.add("files", files);
        if (end < matches.size()) {
            page.addProperty("nextPageToken", String.valueOf(end));
        }
        String fields = query.get("fields");
        return Reply.json(200, select(page, fields == null ? "kind,incompleteSearch,nextPageToken,files(kind,id,name,mimeType)" : fields, null));
    }

    private JsonObject fileJson(Account store, Entry entry, String fields) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", entry.id);
        json.addProperty("name", entry.name);
        json.addProperty("mimeType", entry.mimeType);
        if (entry.description != null) {
            json.addProperty("description", entry.description);
        }
        JsonArray parents = new JsonArray();
        for (String parent : entry.parents) {
            parents.add(parent);
        }
        json.add("parents", parents);
        json.addProperty("trashed", entry.trashed);
        json.addProperty("createdTime", new DateTime(entry.createdTime).toStringRfc3339());
        json.addProperty("modifiedTime", new DateTime(entry.modifiedTime).toStringRfc3339());
        json.addProperty("isAppAuthorized", true);
        if (entry.content != null) {
            json.addProperty("size", String.valueOf(entry.content.length));
        }
        return fields == null ? select(json, "kind,id,name,mimeType", null) : select(json, fields, null);
    }

    /**
     * The part of a resource that a fields mask names, such as "files(id,name),nextPageToken";
     * "*" keeps everything.
     */
    private static JsonObject select(JsonObject json, String fields, String unused) {
        if (fields == null || fields.trim().equals("*")) {
            return json;
        }
        JsonObject out = new JsonObject();
        for (String field : splitFields(fields)) {
            int open = field.indexOf('(');
            String name = open < 0 ? field : field.substring(0, open);
            String sub = open < 0 ? null : field.substring(open + 1, field.lastIndexOf(')'));
            int slash = name.indexOf('/');
            if (slash >= 0) {
                sub = name.substring(slash + 1) + (sub == null ? "" : "(" + sub + ")");
                name = name.substring(0, slash);
            }
            JsonElement value = json.get(name);
            if (value == null) {
                continue;
            }
            if (sub != null && value.isJsonObject()) {
                value = merge(out.get(name), select(value.getAsJsonObject(), sub, null));
            } else if (sub != null && value.isJsonArray()) {
                JsonArray items = new JsonArray();
                for (JsonElement item : value.getAsJsonArray()) {
                    items.add(item.isJsonObject() ? select(item.getAsJsonObject(), sub, null) : item);
                }
                value = items;
            }
            out.add(name, value);
        }
        return out;
    }

    private static JsonElement merge(JsonElement before, JsonObject added) {
        if (before == null || !before.isJsonObject()) {
            return added;
        }
        for (Map.Entry<String, JsonElement> entry : added.entrySet()) {
            before.getAsJsonObject().add(entry.getKey(), entry.getValue());
        }
        return before;
    }

    private static List<String> splitFields(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : fields.toCharArray()) {
            if (c == ',' && depth == 0) {
                parts.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            current.append(c);
        }
        if (current.length() > 0) {
            parts.add(current.toString().trim());
        }
        return parts;
    }

    /**
     * Uploads: uploadType=media (content only), multipart (metadata and content in one
     * multipart/related body) and resumable (a session opened by POST or PATCH, then filled by
     * PUT requests with Content-Range).
     */
    private Reply upload(String account, Account store, String method, String id, Map<String, String> query,
                         Map<String, String> headers, byte[] body) throws DriveError {
        String type = query.get("uploadType");
        if ("resumable".equals(type) && query.containsKey("upload_id")) {
            return resumeUpload(store, query.get("upload_id"), headers, body);
        }
        if (!method.equals("POST") && !method.equals("PATCH")) {
            throw new DriveError(405, "methodNotAllowed", "Method " + method + " not allowed");
        }
        if (id != null && method.equals("POST")) {
            throw new DriveError(405, "methodNotAllowed", "Method POST not allowed");
        }
        JsonObject metadata;
        byte[] content;
        if ("multipart".equals(type)) {
            List<byte[][]> parts = parseMultipart(headers.get("content-type"), body);
            if (parts.size() != 2) {
                throw new DriveError(400, "badContent", "A multipart upload takes metadata and content.");
            }
            metadata = parseObject(parts.get(0)[1]);
            content = parts.get(1)[1];
        } else if ("media".equals(type)) {
            metadata = new JsonObject();
            content = body;
        } else if ("resumable".equals(type)) {
            String uploadId = newId();
            uploads.put(uploadId, new Upload(account, id, parseObject(body), query));
            Reply reply = new Reply(200, null, new byte[0]);
            reply.headers.put("Location", rootUrl() + "upload/drive/v3/files" + (id == null ? "" : "/" + id)
                    + "?uploadType=resumable&upload_id=" + uploadId);
            return reply;
        } else {
            throw new DriveError(400, "invalid", "Invalid value for uploadType: " + type);
        }
        return finishUpload(store, id, metadata, query, content);
    }

    private Reply finishUpload(Account store, String id, JsonObject metadata, Map<String, String> query, byte[] content) throws DriveError {
        Entry entry;
        if (id == null) {
            if (content.length + usage(store) > quota) {
                throw new DriveError(403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.");
            }
            entry = create(store, metadata, query);
            entry.content = content;
        } else {
            entry = find(store, id);
            update(store, entry, metadata, query, content);
        }
        return Reply.json(200, fileJson(store, entry, query.get("fields")));
    }

    private Reply resumeUpload(Account store, String uploadId, Map<String, String> headers, byte[] body) throws DriveError {
        Upload upload = uploads.get(uploadId);
        if (upload == null || store != accounts.get(upload.account)) {
            throw new DriveError(404, "notFound", "No upload session " + uploadId);
        }
        String range = headers.get("content-range");
        long total = -1;
        long first = upload.received.size();
        if (range != null && range.startsWith("bytes ")) {
            String[] spanAndTotal = range.substring("bytes ".length()).split("/");
            if (!spanAndTotal[1].equals("*")) {
                total = Long.parseLong(spanAndTotal[1]);
            }
            if (!spanAndTotal[0].equals("*")) {
                first = Long.parseLong(spanAndTotal[0].split("-")[0]);
            }
        }
        if (first != upload.received.size()) {
            throw new DriveError(400, "badRequest", "Chunk starts at " + first + ", expected " + upload.received.size());
        }
        upload.received.write(body, 0, body.length);
        if (total < 0 && range == null) {
            total = upload.received.size();
        }
        if (total >= 0 && upload.received.size() >= total) {
            uploads.remove(uploadId);
            return finishUpload(store, upload.fileId, upload.metadata, upload.query, upload.received.toByteArray());
        }
        Reply reply = new Reply(308, null, new byte[0]);
        if (upload.received.size() > 0) {
            reply.headers.put("Range", "bytes=0-" + (upload.received.size() - 1));
        }
        return reply;
    }

    /**
     * A batch: a multipart/mixed body whose parts are HTTP requests, answered by a multipart/mixed
     * body of their responses, in order.
     */
    private Reply batch(Map<String, String> headers, byte[] body) throws DriveError {
        List<byte[][]> parts = parseMultipart(headers.get("content-type"), body);
        if (parts.size() > 100) {
            throw new DriveError(400, "limitExceeded", "A batch takes at most 100 calls.");
        }
        String boundary = "batch_" + newId();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int index = 0;
        for (byte[][] part : parts) {
            String text = new String(part[1], StandardCharsets.ISO_8859_1);
            int headEnd = text.indexOf("\r\n\r\n");
            String head = headEnd < 0 ? text : text.substring(0, headEnd);
            byte[] innerBody = headEnd < 0 ? new byte[0] : Arrays.copyOfRange(part[1], headEnd + 4, part[1].length);
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> innerHeaders = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    innerHeaders.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            if (!innerHeaders.containsKey("authorization") && headers.containsKey("authorization")) {
                innerHeaders.put("authorization", headers.get("authorization"));
            }
            String method = innerHeaders.containsKey("x-http-method-override") ? innerHeaders.get("x-http-method-override") : requestLine[0];
            Reply reply = dispatch(method, URI.create(requestLine[1]), innerHeaders, innerBody);
            StringBuilder partHead = new StringBuilder();
            partHead.append("--").append(boundary).append("\r\n")
                    .append("Content-Type: application/http\r\n")
                    .append("Content-ID: response-").append(++index).append("\r\n\r\n")
                    .append("HTTP/1.1 ").append(reply.code).append(' ').append(reason(reply.code)).append("\r\n");
            if (reply.contentType != null) {
                partHead.append("Content-Type: ").append(reply.contentType).append("\r\n");
            }
            partHead.append("Content-Length: ").append(reply.body.length).append("\r\n\r\n");
            out.write(partHead.toString().getBytes(StandardCharsets.ISO_8859_1), 0, partHead.length());
            out.write(reply.body, 0, reply.body.length);
            out.write(new byte[]{'\r', '\n'}, 0, 2);
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        out.write(end, 0, end.length);
        return new Reply(200, "multipart/mixed; boundary=" + boundary, out.toByteArray());
    }

    private static String reason(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 204:
                return "No Content";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            default:
                return "Error";
        }
    }

    /**
     * The parts of a multipart body, each as {headers, content}.
     */
    private static List<byte[][]> parseMultipart(String contentType, byte[] body) throws DriveError {
        String boundary = null;
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                String trimmed = parameter.trim();
                if (trimmed.startsWith("boundary=")) {
                    boundary = trimmed.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new DriveError(400, "badContent", "Multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[][]> parts = new ArrayList<>();
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                throw new DriveError(400, "badContent", "Unterminated multipart body");
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            byte[] part = Arrays.copyOfRange(body, start, Math.max(start, end));
            int split = indexOf(part, new byte[]{'\r', '\n', '\r', '\n'}, 0);
            if (split < 0) {
                parts.add(new byte[][]{new byte[0], part});
            } else {
                parts.add(new byte[][]{Arrays.copyOfRange(part, 0, split), Arrays.copyOfRange(part, split + 4, part.length)});
            }
            position = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] body, int position) {
        if (position < body.length && body[position] == '\r') {
            position++;
        }
        if (position < body.length && body[position] == '\n') {
            position++;
        }
        return position;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject parseObject(byte[] body) throws DriveError {
        if (body == null || body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!json.isJsonObject()) {
                throw new DriveError(400, "parseError", "Body is no JSON object");
            }
            return json.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new DriveError(400, "parseError", "Parse Error");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static Reply error(DriveError e) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", e.reason);
        detail.addProperty("message", e.getMessage());
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject body = new JsonObject();
        body.addProperty("code", e.code);
        body.addProperty("message", e.getMessage());
        body.add("errors", errors);
        JsonObject json = new JsonObject();
        json.add("error", body);
        return Reply.json(e.code, json);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
