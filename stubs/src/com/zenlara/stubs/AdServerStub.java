/*
 * Stand-in for the ad server (ad services are not rebuilt here). It answers the SDK's init and ad
 * requests from stubs/ads.json, serves the ad images in stubs/img, the page stubs/page.html and the
 * app package target/stub-app.apk (built by aapt from stubs/app), and records every track URL it
 * receives. Tests start it in-process on a free port; by hand, after `mvn test-compile`:
 *   mvn -q exec:java -Dexec.mainClass=com.zenlara.stubs.AdServerStub -Dexec.classpathScope=test -Dexec.args=8089
 * GET /tracks lists the track URLs received so far.
 */
package com.zenlara.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServerStub {
    private final HttpServer server;
    private final List<String> tracks = new ArrayList<>();
    private final Path stubs = Paths.get("stubs");

    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The url to give the SDK as its server url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every track URL received so far, path and query, in order. */
    public List<String> tracks() {
        synchronized (tracks) {
            return new ArrayList<>(tracks);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/init")) {
                send(exchange, "application/json", init(readJson(exchange)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ad")) {
                send(exchange, "application/json", ad(readJson(exchange)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/track/")) {
                synchronized (tracks) {
                    tracks.add(exchange.getRequestURI().toString());
                }
                send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tracks")) {
                send(exchange, "text/plain", String.join("\n", tracks()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/page.html")) {
                send(exchange, "text/html", Files.readAllBytes(stubs.resolve("page.html")));
            } else if (path.equals("/app.apk")) {
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("target/stub-app.apk")));
            } else if (path.startsWith("/img/")) {
                send(exchange, "image/png", Files.readAllBytes(stubs.resolve(path.substring(1))));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    /** Known app ids get their app status; others are refused. */
    private JsonObject init(JsonObject request) throws IOException {
        JsonObject answer = new JsonObject();
        String appId = request.get("appId").getAsString();
        JsonElement status = data().getAsJsonObject("apps").get(appId);
        answer.addProperty("code", status == null ? 1 : 0);
        answer.addProperty("msg", status == null ? "unknown app " + appId : "ok");
        if (status != null) {
            answer.add("data", status);
        }
        return answer;
    }

    /** The ads of the requested space, with {base} pointing at this stand-in. */
    private String ad(JsonObject request) throws IOException {
        String spaceId = request.get("advertisingSpaceId").getAsString();
        JsonElement space = data().getAsJsonObject("spaces").get(spaceId);
        JsonObject answer = new JsonObject();
        if (space == null) {
            answer.addProperty("code", 2);
            answer.addProperty("msg", "unknown space " + spaceId);
            return answer.toString();
        }
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        for (String key : space.getAsJsonObject().keySet()) {
            answer.add(key, space.getAsJsonObject().get(key));
        }
        return answer.toString().replace("{base}", url());
    }

    private JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(stubs.resolve("ads.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static JsonObject readJson(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Ad-server stand-in at " + stub.url() + " (run the SDK with -Dzenlara.ad.url="
                + stub.url() + ")");
    }
}
