// Stand-in for the school portal server, which cannot be had: the routes the app calls, on 127.0.0.1.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {

    public static class Role {
        public String key;
        public String value;
        public String EducationYearId;
    }

    public static class User {
        public String userName;
        public String password;
        public String token;
        public String personId;
        public List<Role> roles;
    }

    static class StoredFile {
        String contentType;
        byte[] data;
    }

    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final List<User> users;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final HttpServer server;
    private final ServerSocket front;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public PortalServer(int port) throws IOException {
        String usersFile = System.getProperty("portal.users", "stubs/portal/users.json");
        users = Arrays.asList(gson.fromJson(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8), User[].class));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
        }
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(portal.getUrl());
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    // The JDK's HttpServer answers 400 to request targets starting with "//", which the app sends: each connection
    // comes in here, gets one leading slash and "Connection: close" in its request head, and is piped to the HttpServer.
    private void forward(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n')
                line.write(b);
            String requestLine = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim().replaceFirst(" /+", " /");
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write((requestLine + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> {
                try {
                    in.transferTo(toBackend);
                } catch (IOException e) {
                }
            });
            backend.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (post && path.endsWith("/Mobile/Account/SetApnTokenNew")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (findUser(form.get("TokenId")) == null) {
                    send(exchange, 200, "text/plain; charset=utf-8", "0");
                } else {
                    pushTokens.put(form.get("TokenId"), form.get("ApnTokenId"));
                    send(exchange, 200, "text/plain; charset=utf-8", "1");
                }
            } else if (post && path.endsWith("/SaveError")) {
                for (Part part : parseMultipart(exchange)) {
                    if ("errordes".equals(part.name))
                        errors.add(new String(part.data, StandardCharsets.UTF_8));
                }
                send(exchange, 200, "text/plain; charset=utf-8", "1");
            } else if (post && path.endsWith("/SendMessageUploadFile")) {
                upload(exchange);
            } else if (post && path.equals("/MobileVersion/Account/TakeTokenWithRoletypes")) {
                login(exchange, parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/files/")) {
                StoredFile file = files.get(path);
                if (file == null)
                    send(exchange, 404, "text/plain; charset=utf-8", "404");
                else
                    send(exchange, 200, file.contentType, file.data);
            } else if (path.matches("/MobileVersion/[^/]+/[^/]+")) {
                String[] segments = path.split("/");
                if (findUser(query.get("token")) == null)
                    send(exchange, 401, "text/plain; charset=utf-8", "401");
                else
                    send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>"
                            + segments[2] + "/" + segments[3] + "</title></head><body><h1>" + segments[2] + "</h1><p>" + segments[3] + "</p></body></html>");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "404");
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (User user : users) {
            if (user.userName.equals(form.get("Email")) && user.password.equals(form.get("Password"))) {
                JsonObject result = new JsonObject();
                result.addProperty("TakeToken", user.token + "_" + user.personId);
                result.add("roles", gson.toJsonTree(user.roles));
                send(exchange, 200, "application/json; charset=utf-8", result.toString());
                return;
            }
        }
        send(exchange, 200, "text/plain; charset=utf-8", "0");
    }

    private void upload(HttpExchange exchange) throws IOException {
        List<Part> parts = parseMultipart(exchange);
        Map<String, String> fields = new LinkedHashMap<>();
        Part file = null;
        for (Part part : parts) {
            if (part.fileName != null)
                file = part;
            else
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
        }
        if (findUser(fields.get("token")) == null) {
            send(exchange, 200, "application/json", "{\"message\":-1}");
            return;
        }
        int id = lastId.incrementAndGet();
        String url = "/files/" + id + "/" + file.fileName;
        StoredFile stored = new StoredFile();
        stored.contentType = file.contentType;
        stored.data = file.data;
        files.put(url, stored);
        fields.put("fileurl", url);
        uploads.add(fields);
        JsonObject result = new JsonObject();
        result.addProperty("message", id);
        result.addProperty("fileurl", url);
        send(exchange, 200, "application/json", result.toString());
    }

    private User findUser(String token) {
        for (User user : users) {
            if (user.token.equals(token))
                return user;
        }
        return null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty())
            return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                values.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private static List<Part> parseMultipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
                break;
            start += 2;
            int headerEnd = indexOf(body, headersEnd, start);
            int end = indexOf(body, nextDelimiter, headerEnd + 4);
            Part part = new Part();
            for (String header : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher name = NAME.matcher(header);
                    if (name.find())
                        part.name = name.group(1);
                    Matcher fileName = FILENAME.matcher(header);
                    if (fileName.find())
                        part.fileName = fileName.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
            parts.add(part);
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
