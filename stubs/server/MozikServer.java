// Stand-in for the Mozik app's own server: song lists, wallpapers, hot topic, promoted apps, sign-in and like sync, and their files, on loopback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MozikServer {

    private static final String[] USER_FIELDS = {"hxid", "hasnew", "username", "pic", "gender", "province", "city",
            "location", "description", "type"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> songsById = new LinkedHashMap<String, JsonObject>();

    /** Users by userid and by uid; each user's likes as song ids in the order added. */
    private final Map<String, User> usersByUserid = new HashMap<String, User>();
    private final Map<String, User> usersByUid = new HashMap<String, User>();
    private int lastUid = 0;

    private static class User {
        String uid;
        final Map<String, String> fields = new HashMap<String, String>();
        final List<String> likes = new ArrayList<String>();
    }

    private MozikServer(int port, File dataDir) throws IOException {
        filesDir = new File(dataDir, "files");
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : catalogue.getAsJsonArray("songs")) {
            songsById.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static MozikServer start(int port, File dataDir) throws IOException {
        return new MozikServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        MozikServer s = start(port, dataDir);
        System.out.println("MozikServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        // the raw target, since a path starting "//" would be read as an authority by URI
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/files/";

        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
        } else if (path.equals("/Mozik/mozikList")) {
            int num = parseInt(q.get("num"));
            JsonArray out = new JsonArray();
            for (JsonObject song : songsById.values()) {
                if (out.size() < num && song.get("type").getAsString().equals(q.get("type"))) {
                    out.add(songAnswer(song, base));
                }
            }
            send(exchange, 200, "application/json", out.toString());
        } else if (path.equals("/Mozik/getBg")) {
            send(exchange, 200, "application/json", withUrls("wallpapers", base, "smallpic", "pic").toString());
        } else if (path.equals("/Mozik/getHotImage")) {
            send(exchange, 200, "application/json", withUrls("hots", base, "url", "data2").toString());
        } else if (path.equals("/Work")) {
            JsonArray apps = withUrls("apps", base, "pic", "link");
            JsonArray out = new JsonArray();
            for (JsonElement e : apps) {
                if (e.getAsJsonObject().get("type").getAsString().equals(q.get("type"))) {
                    out.add(e);
                }
            }
            send(exchange, 200, "application/json", out.toString());
        } else if (path.equals("/User/login")) {
            send(exchange, 200, "application/json", login(q, base).toString());
        } else if (path.equals("/Like/add") || path.equals("/Like/delete") || path.equals("/Like/select")) {
            send(exchange, 200, "text/plain", String.valueOf(like(path.substring("/Like/".length()), q.get("uid"), q.get("mid"))));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private synchronized JsonObject login(Map<String, String> q, String base) {
        JsonObject out = new JsonObject();
        String userid = q.get("userid");
        if (userid == null || userid.isEmpty()) {
            out.addProperty("error", "userid missing");
            return out;
        }
        User user = usersByUserid.get(userid);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(++lastUid);
            usersByUserid.put(userid, user);
            usersByUid.put(user.uid, user);
        }
        for (String field : USER_FIELDS) {
            if (q.containsKey(field)) {
                user.fields.put(field, q.get(field));
            }
        }
        JsonArray likeList = new JsonArray();
        for (String mid : user.likes) {
            likeList.add(songAnswer(songsById.get(mid), base));
        }
        out.addProperty("uid", user.uid);
        out.add("likeList", likeList);
        return out;
    }

    private synchronized boolean like(String action, String uid, String mid) {
        User user = uid == null ? null : usersByUid.get(uid);
        if (user == null || mid == null) {
            return false;
        }
        if (action.equals("add")) {
            if (!songsById.containsKey(mid) || user.likes.contains(mid)) {
                return false;
            }
            return user.likes.add(mid);
        } else if (action.equals("delete")) {
            return user.likes.remove(mid);
        }
        return user.likes.contains(mid);
    }

    private JsonObject songAnswer(JsonObject song, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", song.get("id").getAsString());
        o.addProperty("song_name", song.get("song_name").getAsString());
        o.addProperty("singer_name", song.get("singer_name").getAsString());
        o.addProperty("url", base + song.get("file").getAsString());
        return o;
    }

    /** A copy of the catalogue's list with the named file fields turned into absolute URLs. */
    private JsonArray withUrls(String list, String base, String... fileFields) {
        JsonArray out = catalogue.getAsJsonArray(list).deepCopy();
        for (JsonElement e : out) {
            for (String field : fileFields) {
                e.getAsJsonObject().addProperty(field, base + e.getAsJsonObject().get(field).getAsString());
            }
        }
        return out;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(filesDir, name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        sendBytes(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(key, value);
            }
        }
        return q;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
