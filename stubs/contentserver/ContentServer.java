/*
 * Stand-in for the app's content server, which cannot be had here. One small HTTP server on
 * port 80 answers for both of the code's server names (stubs/hosts points them at this machine),
 * computing every answer from the data files in stubs/contentserver/data. Tests and the start
 * class run it in-process; alone, from the project root (port 80 needs root):
 *     java stubs/contentserver/ContentServer.java
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    /** The analytics events received, each as the JSON the app sent. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The web forms submitted, each as its url-encoded fields. */
    public static final List<String> forms = Collections.synchronizedList(new ArrayList<String>());

    static final File data = new File("stubs/contentserver/data");
    private static final Pattern CATEGORY = Pattern.compile("\"t_id\" *: *\"([^\"]*)\"");
    private static HttpServer server;

    /** "1" when the app is to show its disclaimer again; read from settings.json at start. */
    public static String disclaimer;

    /** When true, analytics events are answered 204 (no content), as a server may answer them. */
    public static boolean eventsWithoutContent;
    private static final byte[] NO_CONTENT = new byte[0];

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Content server on port 80, data in " + data);
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            Matcher m = Pattern.compile("\"disclaimer\" *: *\"(\\w*)\"")
                    .matcher(new String(read("settings.json"), StandardCharsets.UTF_8));
            disclaimer = m.find() ? m.group(1) : "0";
            server = HttpServer.create(new InetSocketAddress(80), 0);
            server.createContext("/", ContentServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = decode(exchange.getRequestURI().getRawQuery());
        fields.putAll(decode(body));
        String type = "application/json; charset=utf-8";
        byte[] answer;
        if (path.startsWith("/upfiles/app/cont/")) {
            answer = read("upfiles/" + path.substring("/upfiles/app/cont/".length()));
            type = "image/png";
        } else if (path.equals("/app/") && exchange.getRequestMethod().equals("POST")) {
            record(forms, body);
            answer = page("<p>Thank you.</p>");
        } else if (path.equals("/app/")) {
            answer = form(fields);
        } else if (path.equals("/feed/customoutput.php")) {
            answer = "disclaimer".equals(fields.get("cmd")) ? text("{\"cont\":\"" + disclaimer + "\"}") : null;
        } else if (path.endsWith("/customoutput.php")) {
            answer = command(fields.getOrDefault("cmd", ""), fields.getOrDefault("param", ""));
        } else {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (answer == NO_CONTENT) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private static byte[] command(String cmd, String param) throws IOException {
        switch (cmd) {
            case "myident":
            case "genid":
                return text("{\"cont\":\"" + UUID.randomUUID() + "\"}");
            case "send_analytic":
                record(events, param);
                return eventsWithoutContent ? NO_CONTENT : text("{\"cont\":\"1\"}");
            case "updates":
                // The commands whose data changed after the given time, in seconds; products.json
                // is prodtree's, whose update empties the app's product pages.
                List<String> changed = new ArrayList<String>();
                long since = Long.parseLong(param) * 1000;
                for (File file : data.listFiles()) {
                    String name = file.getName();
                    if (name.endsWith(".json") && !name.equals("settings.json") && file.lastModified() > since) {
                        changed.add("\"" + name.substring(0, name.length() - 5).replace("products", "prodtree") + "\"");
                    }
                }
                return text(changed.toString());
            case "proddetails":
                // products.json holds one product a line: those of the given category.
                List<String> products = new ArrayList<String>();
                for (String line : Files.readAllLines(new File(data, "products.json").toPath())) {
                    Matcher m = CATEGORY.matcher(line);
                    if (m.find() && m.group(1).equals(param)) {
                        products.add(line.trim().replaceAll(",$", ""));
                    }
                }
                return text("[" + String.join(",\n", products) + "]");
            default:
                return cmd.matches("\\w+") ? read(cmd + ".json") : null;
        }
    }

    /** The feedback form (c=2), or the rating form of the store named in n at address a. */
    private static byte[] form(Map<String, String> fields) {
        String store = "3".equals(fields.get("c"))
                ? "<p>" + fields.getOrDefault("n", "") + "<br>" + fields.getOrDefault("a", "") + "</p>"
                        + "<input type=hidden name=store value=\"" + fields.getOrDefault("n", "") + "\">"
                        + "Rating <input name=rating size=2><br>"
                : "";
        return page("<form method=post action=\"/app/\">" + store
                + "<input type=hidden name=c value=\"" + fields.getOrDefault("c", "") + "\">"
                + "<input type=hidden name=l value=\"" + fields.getOrDefault("l", "") + "\">"
                + "<textarea name=comment rows=5 cols=30></textarea><br>"
                + "<input type=submit value=Send></form>");
    }

    private static byte[] page(String content) {
        return text("<html><body>" + content + "</body></html>");
    }

    private static void record(List<String> list, String entry) {
        list.add(entry);
        System.out.println("content server recorded: " + entry);
    }

    private static byte[] read(String name) throws IOException {
        File file = new File(data, name);
        boolean inside = file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator);
        return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }
}
