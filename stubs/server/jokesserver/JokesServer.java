// Stand-in for the jokes server that the app calls (feed-host.example, app.example): a small
// JDK-only HTTP server that keeps likes and comments in memory and serves the pictures of a
// folder, one joke per file img<id>.jpg. The app's fixed hosts reach it as an HTTP proxy.
// Run it by itself: java stubs/server/jokesserver/JokesServer.java [port] [folder]
package jokesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves jokes over HTTP from one synchronized handler: at start it registers a joke for each file
 * in the folder whose name matches img<digits>.jpg, ordered newest id first, and then each
 * request's form body is parsed and routed by path to a picture, a feed listing, a like toggle or
 * a comment post. Likes and comments live only in memory, so each run starts with none and stop()
 * drops them. A second like by the same name removes the first, and an unknown joke id gets
 * "error" or "Error" with status 200.
 */
public class JokesServer {
    private static final Pattern PICTURE = Pattern.compile("img(\\d+)\\.jpg");
    private static final Pattern PICTURE_PATH = Pattern.compile("/jokes/" + PICTURE.pattern());

    private static class Joke {
        final int id;
        final Set<String> likes = new HashSet<>();
        final List<String> comments = new ArrayList<>();

        Joke(int id) {
            this.id = id;
        }
    }

    private final File folder;
    private final Map<Integer, Joke> jokes = new TreeMap<>(Comparator.reverseOrder()); // newest first
    private final HttpServer server;

    public JokesServer(int port, File folder) throws IOException {
        this.folder = folder;
        for (String file : folder.list()) {
            Matcher m = PICTURE.matcher(file);
            if (m.matches())
                jokes.put(Integer.parseInt(m.group(1)), new Joke(Integer.parseInt(m.group(1))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Matcher picture = PICTURE_PATH.matcher(path);
        if (picture.matches() && jokes.containsKey(Integer.parseInt(picture.group(1)))) {
            answer(exchange, 200, "image/jpeg", Files.readAllBytes(new File(folder, path.substring(7)).toPath()));
        } else if (path.startsWith("/wtf/getscores")) {
            String feed = feed(path.substring(5), form.getOrDefault("name", ""));
            answer(exchange, 200, "text/plain; charset=ISO-8859-1", feed.getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.equals("/wtf/likes.php")) {
            Joke joke = joke(form.get("joke_id"));
            String name = form.getOrDefault("name", "");
            String json = "error";
            if (joke != null) {
                String action = joke.likes.remove(name) ? "disliked" : "liked";
                if (action.equals("liked"))
                    joke.likes.add(name);
                json = "{\"feeed\":[{\"action\":\"" + action + "\",\"score\":" + joke.likes.size() + "}]}";
            }
            answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/wtf/comment.php")) {
            Joke joke = joke(form.get("joke_id"));
            String comment = form.getOrDefault("comment", "");
            String json = "Error";
            if (joke != null && !comment.isEmpty()) {
                joke.comments.add(comment);
                json = "{\"feeed\":[{\"action\":\"" + comment.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]}";
            }
            answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // One joke a line: id 1Zv1 liked-by-name 1Zv1 likes 1Zv1 comment count [1Zv1 comments].
    private String feed(String script, String name) {
        List<Joke> list = new ArrayList<>(jokes.values());
        if (script.equals("getscores_top3.php"))
            list.sort(Comparator.comparingInt((Joke j) -> j.likes.size()).reversed());
        else if (script.equals("getscores_comment3.php"))
            list.sort(Comparator.comparingInt((Joke j) -> j.comments.size()).reversed());
        else if (script.equals("getscores_like3.php"))
            list.removeIf(j -> !j.likes.contains(name));
        StringBuilder feed = new StringBuilder();
        for (Joke j : list) {
            feed.append(j.id).append("1Zv1").append(j.likes.contains(name) ? 1 : 0).append("1Zv1")
                    .append(j.likes.size()).append("1Zv1").append(j.comments.size());
            if (!j.comments.isEmpty())
                feed.append("1Zv1").append(String.join("", j.comments));
            feed.append('\n');
        }
        return feed.toString();
    }

    private Joke joke(String id) {
        try {
            return jokes.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        JokesServer server = new JokesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/jokes"));
        System.out.println("Jokes server on 127.0.0.1:" + server.port()
                + "; use it as the HTTP proxy for feed-host.example and app.example");
    }
}
