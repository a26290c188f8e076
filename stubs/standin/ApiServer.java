// Stand-in for the app's API server, which can't be had: every endpoint the app calls, answering
// HTTP 200 with {code, message, data} and an "api" header. State lives in memory, seeded from
// seed.json beside this file; users, comments, likes, favourites, messages, feedback, news actions
// and push bindings are made by requests. It also serves the images, the resource bundle zip and
// the release file that its answers point at.
// Run: mvn -q compile exec:java -Dexec.mainClass=standin.ApiServer [-Dstandin.port=8765]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiServer {

    static final int CODE_EMPTY_CONTENT = 10002, CODE_NOT_FOUND = 10004, CODE_NOT_OWNER = 10005, CODE_TICKET_INVALID = 10008;

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String base;
    private int nextId = 1;

    public final JsonArray channels;
    public final Map<String, JsonObject> items = new LinkedHashMap<>();
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> comments = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> favorites = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    public final Map<String, JsonObject> pushBindings = new LinkedHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> newsActions = new ArrayList<>();
    /** Paths in the order they were asked for. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The /sys/check_update answer; null means no release. */
    public JsonObject release;
    /** Version and files of the resource bundle that /zaiso/zip_check offers. */
    public JsonObject bundle;
    /** The user agreement page the app links to. */
    private final String agreement;

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.getInteger("standin.port", 8765), System.getProperty("standin.seed", "stubs/standin/seed.json"));
        System.out.println("API stand-in at " + server.base);
    }

    public static ApiServer start(int port, String seedPath) throws IOException {
        JsonObject seed = GSON.fromJson(new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8), JsonObject.class);
        return new ApiServer(port, seed);
    }

    private ApiServer(int port, JsonObject seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        channels = seed.getAsJsonArray("channels");
        for (JsonElement item : seed.getAsJsonArray("items")) {
            JsonObject news = absolute(item).getAsJsonObject();
            items.put(news.get("item_id").getAsString(), news);
        }
        release = seed.getAsJsonObject("release");
        bundle = seed.getAsJsonObject("bundle");
        agreement = seed.get("agreement").getAsString();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Image paths in the seed ("/img/...") become URLs on this server. */
    private JsonElement absolute(JsonElement element) {
        String text = GSON.toJson(element).replace("\"/img/", "\"" + base + "/img/");
        return GSON.fromJson(text, JsonElement.class);
    }

    private synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", image(path));
            } else if (path.equals("/agreement.html")) {
                send(exchange, "text/html; charset=UTF-8", agreement.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/files/zaiso.zip")) {
                send(exchange, "application/zip", bundleZip());
            } else if (path.equals("/files/watching.apk")) {
                send(exchange, "application/vnd.android.package-archive", ("release " + release.getAsJsonObject("release").get("version").getAsString()).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                JsonObject reply;
                synchronized (this) {
                    reply = answer(path, body == null ? new JsonObject() : body);
                }
                if (reply == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().add("api", "1");
                send(exchange, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /img/{width}x{height}/{rrggbb}.png, whatever follows the colour: one solid colour. */
    private static byte[] image(String path) throws IOException {
        String[] parts = path.substring("/img/".length()).split("[x/.]");
        BufferedImage image = new BufferedImage(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(parts[2], 16)).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] bundleZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : bundle.getAsJsonObject("files").entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject body, String name, int fallback) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private JsonObject answer(String path, JsonObject body) {
        JsonObject app = body.has("app") ? body.getAsJsonObject("app") : new JsonObject();
        String userId = string(app, "user_id");
        JsonObject user = userId == null ? null : users.get(userId);
        switch (path) {
            case "/user/activate":
                return ok(activate());
            case "/user/get":
                return ok(login(body));
            case "/channel/list":
                return ok(channels);
            case "/news/list":
                return ok(newsList(number(body, "category_id", 0), number(body, "count", 20), userId));
            case "/news/related":
                return ok(related(string(body, "item_id"), string(body, "type_name"), number(body, "count", 6)));
            case "/news/detail":
                return detail(string(body, "item_id"), userId);
            case "/news/action":
                body.remove("app");
                body.addProperty("user_id", userId);
                newsActions.add(body);
                return ok(null);
            case "/comment/list":
                return ok(commentList(string(body, "item_id"), string(body, "comment_id"), number(body, "count", 20), userId));
            case "/zaiso/zip_check":
                JsonObject zaiso = new JsonObject();
                zaiso.add("version", bundle.get("version"));
                zaiso.addProperty("url", base + "/files/zaiso.zip");
                return ok(zaiso);
            case "/sys/check_update":
                return ok(updateResult());
            case "/sys/upload_info":
                return uploadInfo(body, app, userId);
            case "/advise/feedback":
                body.remove("app");
                body.addProperty("user_id", userId);
                feedback.add(body);
                return ok(null);
            default:
                break;
        }
        if (user == null || user.get("guest").getAsBoolean()) {
            return error(CODE_TICKET_INVALID, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/comment/add":
                return addComment(string(body, "item_id"), string(body, "content"), user);
            case "/comment/like":
                return likeComment(string(body, "comment_id"), user);
            case "/comment/delete":
                return deleteComment(string(body, "comment_id"), userId);
            case "/favorite/add":
                return ok(addFavorites(body.getAsJsonArray("item_ids"), userId));
            case "/favorite/list":
                return ok(page(listOf(favorites, userId), "id", string(body, "id"), number(body, "count", 10)));
            case "/favorite/delete":
                return removeFavorites(userId, "id", body.getAsJsonArray("ids"));
            case "/favorite/cancel":
                JsonArray itemIds = new JsonArray();
                itemIds.add(string(body, "item_id"));
                return removeFavorites(userId, "item_id", itemIds);
            case "/advise/count":
                int unread = 0;
                for (JsonObject message : listOf(messages, userId)) {
                    unread += message.get("read").getAsBoolean() ? 0 : 1;
                }
                return ok(GSON.toJsonTree(unread));
            case "/advise/list":
                JsonArray list = page(listOf(messages, userId), "advise_id", string(body, "id"), number(body, "count", 10));
                for (JsonElement message : list) {
                    message.getAsJsonObject().addProperty("read", true);
                }
                return ok(list);
            default:
                return null;
        }
    }

    private JsonObject activate() {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", newId("g"));
        user.addProperty("guest", true);
        users.put(user.get("user_id").getAsString(), user);
        JsonObject data = new JsonObject();
        data.add("user_id", user.get("user_id"));
        return data;
    }

    /** Finds or makes the user of a social account (source 1 Weibo, 2 WeChat, 3 QQ). */
    private JsonObject login(JsonObject body) {
        String account = string(body, "source") + ":" + string(body, "user_id");
        JsonObject user = null;
        for (JsonObject known : users.values()) {
            if (account.equals(string(known, "account"))) {
                user = known;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", newId("u"));
            user.addProperty("account", account);
            user.addProperty("guest", false);
            users.put(user.get("user_id").getAsString(), user);
        }
        user.addProperty("user_name", string(body, "user_name"));
        user.addProperty("head_url", string(body, "head_url"));
        JsonObject data = new JsonObject();
        for (String name : new String[]{"user_id", "user_name", "head_url"}) {
            data.add(name, user.get(name));
        }
        data.addProperty("token", newId("t"));
        return data;
    }

    private JsonObject news(JsonObject item) {
        JsonObject news = item.deepCopy();
        news.remove("content");
        news.addProperty("time", System.currentTimeMillis());
        int count = 0;
        for (JsonObject comment : comments.values()) {
            count += comment.get("item_id").equals(item.get("item_id")) ? 1 : 0;
        }
        news.addProperty("comment_count", count);
        return news;
    }

    private JsonArray newsList(int channelId, int count, String userId) {
        Set<String> shielded = new HashSet<>();
        for (JsonObject action : newsActions) {
            if (number(action, "action", -1) == 1 && String.valueOf(userId).equals(string(action, "user_id"))) {
                shielded.add(string(action, "item_id"));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            if (list.size() < count && item.get("channel_id").getAsInt() == channelId && !shielded.contains(string(item, "item_id"))) {
                list.add(news(item));
            }
        }
        return list;
    }

    private JsonArray related(String itemId, String typeName, int count) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            if (list.size() < count && !item.get("item_id").getAsString().equals(itemId)
                    && (typeName == null || typeName.equals(string(item, "type_name")))) {
                list.add(news(item));
            }
        }
        return list;
    }

    private JsonObject detail(String itemId, String userId) {
        JsonObject item = items.get(itemId);
        if (item == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        JsonObject detail = news(item);
        detail.add("content", item.get("content"));
        detail.addProperty("share_url", base + "/share/" + itemId);
        boolean favorited = false;
        for (JsonObject favorite : listOf(favorites, userId)) {
            favorited |= favorite.get("item_id").getAsString().equals(itemId);
        }
        detail.addProperty("favorited", favorited ? 1 : 0);
        return ok(detail);
    }

    private JsonObject comment(JsonObject stored, String userId) {
        JsonObject comment = stored.deepCopy();
        JsonArray likers = (JsonArray) comment.remove("likers");
        comment.addProperty("vote", likers.size());
        comment.addProperty("liked", userId != null && likers.contains(GSON.toJsonTree(userId)) ? 1 : 0);
        return comment;
    }

    /** Newest first; after lastId when it is given. */
    private JsonObject commentList(String itemId, String lastId, int count, String userId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject comment : comments.values()) {
            if (comment.get("item_id").getAsString().equals(itemId)) {
                all.add(0, comment(comment, userId));
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", all.size());
        info.add("comments", page(all, "comment_id", lastId, count));
        return info;
    }

    private JsonObject addComment(String itemId, String content, JsonObject user) {
        if (content == null || content.trim().isEmpty()) {
            return error(CODE_EMPTY_CONTENT, "评论内容不能为空");
        }
        if (!items.containsKey(itemId)) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", newId("c"));
        comment.addProperty("item_id", itemId);
        comment.addProperty("content", content);
        comment.addProperty("vip", 0);
        comment.addProperty("time", System.currentTimeMillis());
        comment.add("user_id", user.get("user_id"));
        comment.add("user_name", user.get("user_name"));
        comment.add("head_url", user.get("head_url"));
        comment.add("likers", new JsonArray());
        comments.put(comment.get("comment_id").getAsString(), comment);
        return ok(comment(comment, string(user, "user_id")));
    }

    /** A like from someone else leaves the author a message. */
    private JsonObject likeComment(String commentId, JsonObject user) {
        JsonObject comment = comments.get(commentId);
        if (comment == null) {
            return error(CODE_NOT_FOUND, "评论不存在");
        }
        JsonArray likers = comment.getAsJsonArray("likers");
        String userId = string(user, "user_id");
        if (!likers.contains(user.get("user_id"))) {
            likers.add(userId);
            String author = string(comment, "user_id");
            if (!author.equals(userId)) {
                JsonObject message = new JsonObject();
                message.addProperty("advise_id", newId("m"));
                message.add("type_name", items.get(string(comment, "item_id")).get("type_name"));
                message.add("user_id", user.get("user_id"));
                message.add("user_name", user.get("user_name"));
                message.add("head_url", user.get("head_url"));
                message.add("content", comment.get("content"));
                message.add("item_id", comment.get("item_id"));
                message.addProperty("time", String.valueOf(System.currentTimeMillis()));
                message.addProperty("read", false);
                listOf(messages, author).add(0, message);
            }
        }
        return ok(comment(comment, userId));
    }

    private JsonObject deleteComment(String commentId, String userId) {
        JsonObject comment = comments.get(commentId);
        if (comment == null) {
            return error(CODE_NOT_FOUND, "评论不存在");
        }
        if (!userId.equals(string(comment, "user_id"))) {
            return error(CODE_NOT_OWNER, "只能删除自己的评论");
        }
        comments.remove(commentId);
        return ok(comment(comment, userId));
    }

    private JsonArray addFavorites(JsonArray itemIds, String userId) {
        List<JsonObject> mine = listOf(favorites, userId);
        JsonArray added = new JsonArray();
        for (JsonElement id : itemIds) {
            JsonObject item = items.get(id.getAsString());
            JsonObject favorite = null;
            for (JsonObject known : mine) {
                favorite = known.get("item_id").equals(id) ? known : favorite;
            }
            if (item != null && favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("id", newId("f"));
                favorite.add("item_id", id);
                favorite.add("title", item.get("title"));
                favorite.add("type_name", item.get("type_name"));
                JsonArray images = item.getAsJsonArray("images");
                favorite.add("cover_url", images == null || images.size() == 0 ? JsonNull.INSTANCE : images.get(0));
                favorite.addProperty("time", String.valueOf(System.currentTimeMillis()));
                favorite.addProperty("status", 0);
                mine.add(0, favorite);
            }
            if (favorite != null) {
                added.add(favorite);
            }
        }
        return added;
    }

    private JsonObject removeFavorites(String userId, String field, JsonArray values) {
        listOf(favorites, userId).removeIf(favorite -> values.contains(favorite.get(field)));
        return ok(null);
    }

    private JsonObject updateResult() {
        if (release == null) {
            return null;
        }
        JsonObject result = release.deepCopy();
        result.getAsJsonObject("release").addProperty("url", base + "/files/watching.apk");
        return result;
    }

    /** clear_and_bind ties this device's push token to the current user; unbind drops it. */
    private JsonObject uploadInfo(JsonObject body, JsonObject app, String userId) {
        String deviceId = string(app, "device_id");
        if ("unbind".equals(string(body, "action"))) {
            pushBindings.remove(deviceId);
        } else {
            JsonObject binding = new JsonObject();
            binding.add("token", body.get("token"));
            binding.add("third", body.get("third"));
            binding.addProperty("user_id", userId);
            pushBindings.put(deviceId, binding);
        }
        return ok(null);
    }

    private static List<JsonObject> listOf(Map<String, List<JsonObject>> map, String userId) {
        return map.computeIfAbsent(String.valueOf(userId), key -> new ArrayList<>());
    }

    /** Up to count entries that follow the one whose field equals after (from the start if none). */
    private static JsonArray page(List<JsonObject> list, String field, String after, int count) {
        int start = 0;
        for (int i = 0; after != null && !after.isEmpty() && i < list.size(); i++) {
            start = after.equals(string(list.get(i), field)) ? i + 1 : start;
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < list.size() && page.size() < count; i++) {
            page.add(list.get(i));
        }
        return page;
    }
}
