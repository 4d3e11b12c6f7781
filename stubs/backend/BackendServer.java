/*
 * Stand-in for the Norroren backend (the real one is not available here): an HTTP server on
 * 127.0.0.1:5551 that serves the config, takes event messages and video uploads, and keeps what it
 * takes in its data folder. Its settings are backend.json beside this file.
 */
package backend;

import norroren.com.Constant;
import norroren.com.proto.MessageFactory;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {

    public static final String SETTINGS = "stubs/backend/backend.json";
    public static final String EVENTS_FILE = "events.jsonl";
    public static final String UPLOADS_FOLDER = "uploads";

    private HttpServer server;
    private File dataFolder;
    private JSONObject settings;

    public void start(File dataFolder) throws Exception {
        this.dataFolder = dataFolder;
        this.settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS)),
                StandardCharsets.UTF_8));
        new File(dataFolder, UPLOADS_FOLDER).mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 5551), 0);
        route("/config", this::config);
        route("/events", this::events);
        route("/upload", this::upload);
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "{}");
            }
        });
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void config(HttpExchange exchange) throws Exception {
        String identifier = exchange.getRequestHeaders().getFirst(Constant.DEFAULT_VALUE.HEADER_IDENTIFIER);
        String token = exchange.getRequestHeaders().getFirst(Constant.DEFAULT_VALUE.HEADER_TOKEN);
        if (settings.getString("identifier").equals(identifier)
                && settings.getString("token").equals(token)) {
            reply(exchange, 200, settings.getJSONObject("config").toString());
        } else {
            reply(exchange, 401, "{}");
        }
    }

    private void events(HttpExchange exchange) throws Exception {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            Jwts.parser().setSigningKey(settings.getString("token").getBytes())
                    .parseClaimsJws(exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            reply(exchange, 401, "{}");
            return;
        }
        MessageFactory.Message message;
        try {
            message = MessageFactory.Message.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            reply(exchange, 400, "{}");
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (MessageFactory.Message.MessagePacket packet : message.getPacketList()) {
            JSONArray events = new JSONArray(packet.getData().toStringUtf8());
            for (int i = 0; i < events.length(); i++) {
                lines.append(new JSONObject().put("sid", message.getSid())
                        .put("event", events.getJSONObject(i))).append('\n');
            }
        }
        synchronized (this) {
            try (OutputStream out = new FileOutputStream(new File(dataFolder, EVENTS_FILE), true)) {
                out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        reply(exchange, 200, "{}");
    }

    /**
     * Saves the multipart file part as uploads/session_start_end.mp4.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] file = contentType.contains("boundary=")
                ? filePart(body, contentType.substring(contentType.indexOf("boundary=") + 9)) : null;
        if (file == null) {
            reply(exchange, 200, "{\"status\":0}");
            return;
        }
        String name = query.get("session_id") + "_" + query.get("start_ts") + "_" + query.get("end_ts") + ".mp4";
        Files.write(new File(new File(dataFolder, UPLOADS_FOLDER), name).toPath(), file);
        reply(exchange, 200, "{\"status\":1}");
    }

    /**
     * The content of the first part whose headers name a filename, or null.
     */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            int contentStart = indexOf(body, headerEnd, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (contentStart < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) {
                // The part's content ends with the CRLF before the next delimiter.
                return Arrays.copyOfRange(body, contentStart + headerEnd.length, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
