/*
 * Stand-in for the game's servers (update list and zips, push, stats, pay), on the JDK's HTTP server.
 * Its data folder holds update/N.zip (the update to version N), push.json (the push message) and
 * stats.log (written: one line for each stats request's query). Runs and tests point the JVM's
 * http.proxyHost/http.proxyPort at it, so the app's own URLs reach it and are routed by path.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.zip.ZipInputStream;

public class GameServer {

    private final File dir;

    private GameServer(File dir) {
        this.dir = dir;
    }

    /** Serves the data folder on 127.0.0.1 at a free port. */
    public static HttpServer start(File dir) throws IOException {
        GameServer game = new GameServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qile/update", game::update);
        server.createContext("/qile/push", exchange -> game.send(exchange, new File(dir, "push.json")));
        server.createContext("/qile/server/userDev.php", game::stats);
        server.createContext("/service/pay/xiaomi", game::pay);
        server.start();
        return server;
    }

    /** The list of newer updates for ?channel=&version=, oldest first, or one zip by its path. */
    private void update(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/qile/update/")) {
            send(exchange, new File(dir, "update/" + path.substring("/qile/update/".length())));
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        int asked = Integer.parseInt(query.replaceAll(".*version=(\\d+).*", "$1"));
        File[] zips = new File(dir, "update").listFiles((folder, name) -> name.matches("\\d+\\.zip"));
        Arrays.sort(zips, Comparator.comparingInt(GameServer::version).thenComparing(File::getName));
        JSONArray list = new JSONArray();
        try {
            for (File zip : zips) {
                if (version(zip) > asked) {
                    list.put(new JSONObject().put("version", version(zip)).put("filesCount", entries(zip))
                            .put("versionCheckURL", "http://" + exchange.getRequestHeaders().getFirst("Host")
                                    + "/qile/update/" + zip.getName()));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void stats(HttpExchange exchange) throws IOException {
        try (FileWriter log = new FileWriter(new File(dir, "stats.log"), StandardCharsets.UTF_8, true)) {
            log.write(exchange.getRequestURI().getRawQuery() + "\n");
        }
        send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** {serverid, channel, amount, openid}: a new cp order for a positive amount and an openid. */
    private void pay(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject order = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            boolean valid = order.optInt("amount") > 0 && !order.optString("openid").isEmpty();
            answer = new JSONObject().put("ret", valid ? 0 : 1)
                    .put("cpOrderId", valid ? UUID.randomUUID().toString().replace("-", "") : "").toString();
        } catch (JSONException e) {
            answer = "{\"ret\":1,\"cpOrderId\":\"\"}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int version(File zip) {
        return Integer.parseInt(zip.getName().replace(".zip", ""));
    }

    private static int entries(File zip) throws IOException {
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            while (in.getNextEntry() != null) {
                count++;
            }
        }
        return count;
    }
}
