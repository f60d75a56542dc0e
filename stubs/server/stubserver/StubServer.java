// Stand-in for the app's server, not the real service: a small HTTP server (JDK only) that answers every endpoint
// of com.syrano.data.remote.ApiService from its own JSON data file, and writes that file back when a request changes
// it (a registered phone, a device token, a placed order); a path ending in /images/NAME is answered with the file NAME
// of its images folder (`images` beside the data file). Point the app at it with -Dapp.server=http://127.0.0.1:PORT.
// Run: java stubs/server/stubserver/StubServer.java 8080 stubs/server/data.json
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public final class StubServer {
    public final Path file;
    /** The path of each request answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> data;
    private final Path images;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[1]).resolveSibling("images"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + " with " + args[1]);
    }

    /** Serves `file`, and the image files of the folder `images`, on 127.0.0.1:`port` (0: a free port) until stop(). */
    public static StubServer start(int port, Path file, Path images) throws IOException {
        return new StubServer(port, file, images);
    }

    private StubServer(int port, Path file, Path images) throws IOException {
        this.file = file;
        this.images = images;
        data = (Map<String, Object>) Json.parse(Files.readString(file));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        int code = 200;
        Object answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> request = body.isBlank() ? Map.of() : (Map<String, Object>) Json.parse(body);
            synchronized (data) {
                answer = answer(path, request);
            }
            if (answer == null) {
                code = 404;
                answer = Map.of("error", "no endpoint /" + path);
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = Map.of("error", String.valueOf(e));
        }
        // a page or file of the data's "pages" (by path) is answered as it is, e.g. a linked page or a post's attachment
        Object page = ((Map<String, Object>) data.getOrDefault("pages", Map.of())).get("/" + path);
        byte[] out = (page != null ? (String) page : Json.write(answer, "")).getBytes(StandardCharsets.UTF_8);
        if (page != null) code = 200;
        String type = page == null ? "application/json; charset=utf-8"
                : ((String) page).startsWith("<") ? "text/html; charset=utf-8" : "application/octet-stream";
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path image = images.resolve(name);
        if (path.endsWith("images/" + name) && Files.isRegularFile(image)) {
            out = Files.readAllBytes(image);
            code = 200;
            type = Files.probeContentType(image);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String path, Map<String, Object> request) throws IOException {
        switch (path) {
            case "update_notification": {
                List<Object> devices = list("devices");
                Map<String, Object> device = find(devices, "temp_uid", request.get("uid"));
                if (device == null) {
                    device = new LinkedHashMap<>();
                    device.put("temp_uid", nextId(devices, "temp_uid"));
                    devices.add(device);
                }
                device.put("token", request.get("token"));
                save();
                return Map.of("temp_uid", device.get("temp_uid"));
            }
            case "app_get_channels":
                return wrap(Map.of("value", list("channels")));
            case "app_get_product_categories":
                return wrap(list("categories"));
            case "app_get_queues": {
                List<Object> channels = (List<Object>) request.getOrDefault("channels", List.of());
                return wrap(filter("posts", p -> channels.isEmpty() || channels.contains(p.get("channel"))));
            }
            case "app_get_products": {
                long category = number(request.get("categoryId"));
                return wrap(filter("products", p -> category <= 0 || number(p.get("categoryId")) == category));
            }
            case "app_get_offers":
                return wrap(list("offers"));
            case "app_get_settings":
                return wrap(data.get("settings"));
            case "app_get_profile":
                return wrap(find(list("profiles"), "user_id", request.get("user_id")));
            case "app_register": {
                List<Object> profiles = list("profiles");
                Map<String, Object> profile = find(profiles, "phone", request.get("phone"));
                if (profile == null) {
                    profile = new LinkedHashMap<>();
                    profile.put("user_id", nextId(profiles, "user_id"));
                    profile.put("name", "");
                    profile.put("phone", request.get("phone"));
                    profile.put("photo_privacy", "Private");
                    profiles.add(profile);
                    save();
                }
                return wrap(profile);
            }
            case "app_get_myorders": {
                // by any of the numbers, or by the user id; order_id, when given, narrows to that order
                List<Object> numbers = (List<Object>) request.getOrDefault("numbers", List.of());
                String user = text(request.get("user_id"));
                String orderId = text(request.get("order_id"));
                return Map.of("data", filter("orders", o -> (numbers.contains(o.get("number"))
                        || !user.isEmpty() && !user.equals("0") && user.equals(o.get("user_id")))
                        && (orderId.isEmpty() || orderId.equals(o.get("orderId")))));
            }
            case "app_place_order": {
                List<Object> orders = list("orders");
                Map<String, Object> order = new LinkedHashMap<>(request);
                String id = nextId(orders, "orderId");
                order.put("orderId", id);
                order.put("token", String.valueOf(1000 + Long.parseLong(id)));
                order.put("datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                order.put("status", "N");
                order.put("isDelivered", false);
                orders.add(order);
                save();
                return wrap(order);
            }
            case "app_get_myservices":
                return wrap(filter("services", s -> text(request.get("user_id")).equals(s.get("user_id"))));
            default:
                return null;
        }
    }

    private List<Object> list(String key) {
        return (List<Object>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private List<Object> filter(String key, Predicate<Map<String, Object>> keep) {
        return list(key).stream().filter(o -> keep.test((Map<String, Object>) o)).collect(Collectors.toList());
    }

    private static Map<String, Object> find(List<Object> list, String key, Object value) {
        for (Object o : list) {
            if (value != null && value.equals(((Map<String, Object>) o).get(key))) return (Map<String, Object>) o;
        }
        return null;
    }

    private static String nextId(List<Object> list, String key) {
        long max = 0;
        for (Object o : list) {
            String id = text(((Map<String, Object>) o).get(key));
            if (id.matches("\\d+")) max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> wrap(Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", value);
        return answer;
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : text(o).isEmpty() ? 0 : Long.parseLong(text(o));
    }

    private void save() throws IOException {
        Files.writeString(file, Json.write(data, "") + "\n");
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw json.error();
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (skip('}')) return map;
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (skip(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (skip(']')) return list;
                do list.add(value()); while (skip(','));
                expect(']');
                return list;
            }
            if (c == '"') return string();
            for (Object word : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw error();
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "nrtbf".indexOf(c);
                        if (k >= 0) c = "\n\r\t\b\f".charAt(k);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean skip(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!skip(c)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        /** Writes `value` indented, nested levels starting at `indent`. */
        public static String write(Object value, String indent) {
            if (value == null) return "null";
            if (value instanceof String) return quote((String) value);
            String inner = indent + "  ";
            if (value instanceof Map) {
                if (((Map<?, ?>) value).isEmpty()) return "{}";
                StringJoiner out = new StringJoiner(",\n", "{\n", "\n" + indent + "}");
                ((Map<?, ?>) value).forEach((k, v) -> out.add(inner + quote(String.valueOf(k)) + ": " + write(v, inner)));
                return out.toString();
            }
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                if (list.stream().noneMatch(v -> v instanceof Map || v instanceof List)) {
                    return list.stream().map(v -> write(v, inner)).collect(Collectors.joining(", ", "[", "]"));
                }
                return list.stream().map(v -> inner + write(v, inner)).collect(Collectors.joining(",\n", "[\n", "\n" + indent + "]"));
            }
            return String.valueOf(value);
        }

        private static String quote(String text) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c == '\n') out.append("\\n");
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            return out.append('"').toString();
        }
    }
}
