// Stand-in for the channel SDK's server and the official watch endpoint; not the vendor's code.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP server on 127.0.0.1 at the port of WATCH_URL in init_config.properties: the SDK's
 * init, login, role and pay calls under /sdk/ and the watch endpoint. Form bodies in, JSON out.
 */
public class StubServer {

    public static final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<Map<String, String>>();
    public static final List<Map<String, String>> watches = new CopyOnWriteArrayList<Map<String, String>>();
    public static final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();

    private static final AtomicInteger orderCount = new AtomicInteger();
    private static volatile boolean paid;
    private static HttpServer server;

    static {
        settings.put("ryAppKey", "ry-stub-key");
        settings.put("adSwitch", "1");
        settings.put("adChannel", "0");
        settings.put("secret", "stub-secret"); // key of the login sign
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/init_config.properties")) {
            config.load(in);
            int port = new URL(config.getProperty("WATCH_URL")).getPort();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void main(String[] args) {
        start();
        System.out.println("StubServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange.getRequestBody());
        String json;
        if ("/sdk/init".equals(path)) {
            json = json("code", 0, "ryAppKey", settings.get("ryAppKey"),
                    "adSwitch", settings.get("adSwitch"), "adChannel", settings.get("adChannel"));
        } else if ("/sdk/login".equals(path)) {
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                json = json("code", 1, "msg", "缺少 token");
            } else {
                String userid = "u" + md5(token).substring(0, 10);
                json = json("code", 0, "userid", userid, "sign", md5(userid + settings.get("secret")));
            }
        } else if ("/sdk/role".equals(path)) {
            roles.add(form);
            json = json("code", 0);
        } else if ("/sdk/pay".equals(path)) {
            String order = "o" + orderCount.incrementAndGet();
            form.put("order", order);
            orders.add(form);
            boolean isPaid = paid;
            json = json("code", 0, "order", order, "paid", isPaid, "msg", isPaid ? "已支付" : "未支付");
        } else if ("/watch".equals(path)) {
            watches.add(form);
            json = json("code", 0);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    /** Key/value pairs to a JSON object: strings quoted, numbers and booleans as they are. */
    private static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(String.valueOf(pairs[i]))).append(':');
            sb.append(pairs[i + 1] instanceof String ? quote((String) pairs[i + 1]) : String.valueOf(pairs[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
