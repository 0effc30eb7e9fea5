// Stand-in for the app's server: the E12 REST service that the plug-ins post to (login,
// getInbox, updateSignStatus) and the speed-test image. A small HTTP server on this machine,
// started from the project's root with its port: java stubs/server/AppServer.java 8585
// Users and pending inbox rows come from data.txt beside it, the image is testimage.png.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AppServer {
    /** The keys of an inbox row, in the order of data.txt's row lines. */
    static final String[] KEYS = {"SIGNFOR", "CONTEXT1", "CONTEXT2", "CONTEXT3", "CREATEDATE", "ROLECODESIGN",
            "REFSER", "REFID", "LINENO", "SIGNSTATUS", "OBJNAME", "USERINPUT", "WRKFLWOPT", "UPDATE_FLAG"};
    private static final Path DIR = Paths.get("stubs", "server");

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pending = new HashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Server stand-in on http://localhost:" + args[0]);
    }

    /** Reads the data file and serves on the loopback address at this port until stop(). */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    private AppServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("data.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("user")) {
                passwords.put(fields[1], fields[2]);
            } else if (fields[0].equals("row")) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < KEYS.length; i++) {
                    row.put(KEYS[i], fields[i + 2]);
                }
                pending.computeIfAbsent(fields[1], user -> new ArrayList<>()).add(row);
            }
        }
        byte[] image = Files.readAllBytes(DIR.resolve("testimage.png"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ibase/rest/E12ExtService/", this::service);
        http.createContext("/ibase/speedtest/testimage.png", exchange -> send(exchange, "image/png", image));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void service(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/login")) {
            answer = login(form.get("USER_CODE"), form.get("PASSWORD"));
        } else if (path.endsWith("/getInbox")) {
            answer = inbox(tokenUsers.get(form.get("TOKEN_ID")));
        } else if (path.endsWith("/updateSignStatus")) {
            String token = form.containsKey("TOKEN_ID") ? form.get("TOKEN_ID") : form.get("UUID");
            answer = sign(tokenUsers.get(token), form.get("XML_STRING"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, answer.startsWith("<") ? "application/xml" : "application/json",
                answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app posts its values URL-encoded, as its Content-Type says: a field starts at an "&"
     * followed by a name and "=".
     */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&(?=\\w+=)")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(field.substring(0, equals), URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String login(String user, String password) {
        if (password == null || !password.equals(passwords.get(user))) {
            return json("error", quote("Invalid user code or password"));
        }
        String token = UUID.randomUUID().toString();
        tokenUsers.put(token, user);
        return json("success", "{\"TOKEN_ID\":" + quote(token) + "}");
    }

    private String inbox(String user) {
        if (user == null) {
            return json("error", quote("Invalid token"));
        }
        StringBuilder values = new StringBuilder();
        for (Map<String, String> row : pending.getOrDefault(user, new ArrayList<>())) {
            StringBuilder object = new StringBuilder();
            for (Map.Entry<String, String> entry : row.entrySet()) {
                object.append(object.length() == 0 ? "{" : ",").append(quote(entry.getKey())).append(':')
                        .append(quote(entry.getValue()));
            }
            values.append(values.length() == 0 ? "" : ",").append(object).append('}');
        }
        return json("success", "{\"root\":{\"VALUES\":[" + values + "]}}");
    }

    /** Marks the token's pending row named by the XML's ref_ser, ref_id and line_no as signed. */
    private String sign(String user, String xml) {
        if (user != null && xml != null) {
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                for (Map<String, String> row : pending.getOrDefault(user, new ArrayList<>())) {
                    if (row.get("REFSER").equals(text(document, "ref_ser")) && row.get("REFID").equals(text(document, "ref_id"))
                            && row.get("LINENO").equals(text(document, "line_no"))) {
                        pending.get(user).remove(row);
                        return "<Response><status>success</status></Response>";
                    }
                }
            } catch (Exception e) {
                return "<Response><status>error</status><results>Unreadable XML_STRING</results></Response>";
            }
        }
        return "<Response><status>error</status><results>No such pending row or token</results></Response>";
    }

    private static String text(Document document, String tag) {
        return document.getElementsByTagName(tag).getLength() == 0 ? null
                : document.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** The nested shape the app reads: {"Response":{"status":...,"results":...}}, on one line. */
    private static String json(String status, String results) {
        return "{\"Response\":{\"status\":" + quote(status) + ",\"results\":" + results + "}}";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    /** Each answer closes its connection, so no client keeps one to a server that has stopped. */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
