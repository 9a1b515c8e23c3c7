/*
 * Stand-in for the publisher's web service, which can't be had here: a small HTTP server on this
 * machine that answers the app's calls from a data folder laid out like the phone's store,
 * magazines/<magazine>/<issue>/ with a book.json and the issue's files. Registrations are kept in
 * memory while it runs.
 */
package publisher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WebServiceStub {
    private static final Pattern CALL = Pattern.compile(".*/(get-magazines|get-book|get-magazine-version)/apikey/[^/]+");

    private final File root;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

    public WebServiceStub(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts it with the data folder and port given, by default stubs/data and 8765. */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new WebServiceStub(root, port).start();
        System.out.println("Web service replacement on http://localhost:" + port + "/, serving " + root);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Matcher call = CALL.matcher(path);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(read(exchange.getRequestBody()), "UTF-8")));
                reply(exchange, 200, register(params));
            } else if (call.matches()) {
                File issue = new File(root, "magazines/" + params.get("magazine") + "/" + params.get("name"));
                if (call.group(1).equals("get-magazines")) {
                    reply(exchange, 200, Collections.singletonMap("magazines", magazines(params.get("magazine"))));
                } else if (!new File(issue, "book.json").isFile()) {
                    reply(exchange, 404, Collections.singletonMap("message", "No such magazine"));
                } else if (call.group(1).equals("get-book")) {
                    reply(exchange, 200, Collections.singletonMap("files", files(issue)));
                } else {
                    reply(exchange, 200, Collections.singletonMap("version", book(issue).get("version")));
                }
            } else {
                File file = new File(root, path);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** One entry per issue of the magazine, with what the app lists of it. */
    private List<Map<String, Object>> magazines(String magazine) throws IOException {
        List<Map<String, Object>> magazines = new ArrayList<>();
        File[] issues = new File(root, "magazines/" + magazine).listFiles();
        if (issues == null) {
            return magazines;
        }
        Arrays.sort(issues);
        for (File issue : issues) {
            if (new File(issue, "book.json").isFile()) {
                Map<String, Object> book = book(issue);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("folder", "magazines/" + magazine + "/" + issue.getName());
                for (String key : new String[]{"title", "description", "date", "cover", "version"}) {
                    entry.put(key, book.get(key));
                }
                magazines.add(entry);
            }
        }
        return magazines;
    }

    /** Every file of the issue, as a path from the server's root. */
    private List<String> files(File issue) throws IOException {
        Path base = root.toPath();
        try (Stream<Path> walk = Files.walk(issue.toPath())) {
            return walk.filter(Files::isRegularFile).sorted()
                    .map(file -> base.relativize(file).toString().replace(File.separatorChar, '/'))
                    .collect(Collectors.toList());
        }
    }

    /** register_user sends name, register first_name; an e-mail seen before is already registered. */
    private Map<String, Object> register(Map<String, String> params) {
        String name = params.containsKey("name") ? params.get("name") : params.get("first_name");
        String email = params.get("email");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (blank(name) || blank(email)) {
            answer.put("status", 400);
            answer.put("message", blank(name) ? "A name is required." : "An e-mail address is required.");
        } else {
            answer.put("status", registered.add(email.toLowerCase()) ? 200 : 300);
        }
        return answer;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> book(File issue) throws IOException {
        return mapper.readValue(new File(issue, "book.json"), Map.class);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void reply(HttpExchange exchange, int status, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, mapper.writeValueAsBytes(json));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
