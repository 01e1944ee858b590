/*
 * Stand-in for the app's server, which does not ship with the code: the named actions the app posts
 * (with the common parameters and "sign"), over the JDK's HTTP server, serving from
 * server/server-data.json and the files beside it. Start: see README.md.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zhy.bylife.Sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private final HttpServer server;
    private final String signKey;
    private final JsonObject data;
    private final Map<String, Integer> playCounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final JsonArray audits;

    public StandInServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        try (InputStream in = resource("server-data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        audits = data.getAsJsonArray("audits");
        for (JsonElement item : data.getAsJsonArray("items")) {
            JsonObject show = item.getAsJsonObject();
            playCounts.put(show.get("id").getAsString(), show.get("play_count").getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The plays counted for a show.
     */
    public int playCount(String id) {
        return playCounts.get(id);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Takes the port and SIGN_KEY from the app's host_servlet_url and SIGN_KEY settings.
     */
    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        int port = Integer.parseInt(setting(strings, "host_servlet_url").replaceAll(".*:(\\d+).*", "$1"));
        StandInServer standIn = new StandInServer(port, setting(strings, "SIGN_KEY")).start();
        System.out.println("Stand-in server at http://127.0.0.1:" + standIn.getPort() + "/");
    }

    private static String setting(String strings, String name) {
        Matcher matcher = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(strings);
        if (!matcher.find()) throw new IllegalStateException("no setting " + name);
        return matcher.group(1);
    }

    private static InputStream resource(String name) {
        return StandInServer.class.getResourceAsStream("/server/" + name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> fields = new TreeMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readBody(exchange, fields, files);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            sendJson(exchange, 200, answer(path.substring(1), fields, files, base));
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("return_code", 500);
            error.addProperty("return_msg", String.valueOf(e));
            sendJson(exchange, 500, error);
        }
    }

    private JsonObject answer(String action, Map<String, String> fields, Map<String, byte[]> files, String base) {
        JsonObject answer = new JsonObject();
        String sign = fields.remove("sign");
        if (sign == null || fields.get("timestamp") == null || fields.get("device_id") == null) {
            return refuse(answer, 1001, "missing field: sign, timestamp or device_id");
        }
        if (!Sign.get(fields, signKey).equals(sign)) {
            return refuse(answer, 1002, "sign does not match");
        }
        answer.addProperty("return_code", 0);
        switch (action) {
            case "getAllColumnListInterfaceAction": {
                JsonArray columns = new JsonArray();
                for (JsonElement name : data.getAsJsonArray("columns")) {
                    JsonObject column = new JsonObject();
                    column.add("name", name);
                    columns.add(column);
                }
                answer.add("column_ary", columns);
                return answer;
            }
            case "getDetailByColumnInterfaceAction": {
                String column = fields.get("column_name");
                int page = parse(fields.get("page"));
                int pageSize = parse(fields.get("page_size"));
                if (column == null || page < 1 || pageSize < 1) {
                    return refuse(answer, 1001, "missing field: column_name, page or page_size");
                }
                JsonArray shows = new JsonArray();
                int index = 0;
                for (JsonElement item : data.getAsJsonArray("items")) {
                    JsonObject show = item.getAsJsonObject();
                    if (!column.isEmpty() && !column.equals(show.get("column_name").getAsString())) continue;
                    if (index++ / pageSize != page - 1) continue;
                    shows.add(show(show, base));
                }
                answer.add("shwo_ary", shows);
                return answer;
            }
            case "getAppVersionInterfaceAction": {
                JsonObject version = data.getAsJsonObject("version");
                JsonObject appData = new JsonObject();
                appData.add("app_version", version.get("app_version"));
                appData.add("comment", version.get("comment"));
                appData.addProperty("url", base + version.get("file").getAsString());
                answer.add("app_data", appData);
                return answer;
            }
            case "addPlayCountInterfaceAction": {
                String id = fields.get("ldx_id");
                if (id == null) return refuse(answer, 1001, "missing field: ldx_id");
                playCounts.computeIfPresent(id, (key, count) -> count + 1);
                return answer;
            }
            case "uploadFileInterfaceAction": {
                byte[] video = files.get("video_temp");
                if (video == null) return refuse(answer, 1001, "missing file: video_temp");
                synchronized (audits) {
                    String id = String.valueOf(audits.size() + 1);
                    uploads.put("upload_" + id + ".mp4", video);
                    JsonObject audit = new JsonObject();
                    audit.addProperty("id", id);
                    audit.addProperty("column_name", "");
                    audit.addProperty("audit_content", "");
                    audit.addProperty("user_id", fields.get("device_id"));
                    audit.addProperty("audit_type", "2");
                    audit.addProperty("video", "upload_" + id + ".mp4");
                    audit.addProperty("image", "image_001.png");
                    audits.add(audit);
                }
                return answer;
            }
            case "getAuditDataInterfaceAction": {
                JsonArray list = new JsonArray();
                synchronized (audits) {
                    for (JsonElement item : audits) {
                        JsonObject audit = item.getAsJsonObject().deepCopy();
                        audit.addProperty("video_url", base + audit.remove("video").getAsString());
                        audit.addProperty("image_url", base + audit.remove("image").getAsString());
                        list.add(audit);
                    }
                }
                answer.add("audit_ary", list);
                return answer;
            }
            case "getAdByChannelIdInterfaceAction":
                answer.add("ad_detail", data.getAsJsonArray("ads"));
                return answer;
            default:
                return refuse(answer, 1004, "unknown action " + action);
        }
    }

    private JsonObject show(JsonObject item, String base) {
        JsonObject show = new JsonObject();
        for (String key : new String[]{"id", "column_name", "title", "label_free", "label_type"}) {
            show.add(key, item.get(key));
        }
        show.addProperty("image_url", base + item.get("image").getAsString());
        String video = item.get("video").getAsString();
        show.addProperty("video_url", video.isEmpty() ? "" : base + video);
        show.addProperty("play_count", String.valueOf(playCounts.get(item.get("id").getAsString())));
        return show;
    }

    private static JsonObject refuse(JsonObject answer, int code, String message) {
        answer.addProperty("return_code", code);
        answer.addProperty("return_msg", message);
        return answer;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null && name.matches("[\\w.]+")) {
            try (InputStream in = resource("files/" + name)) {
                bytes = in == null ? null : readAll(in);
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, bytes);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
        return out.toByteArray();
    }

    /**
     * A form, or a multipart body whose parts with a file name are files.
     */
    private static void readBody(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int equals = pair.indexOf('=');
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
            return;
        }
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) files.put(name, content);
            else fields.put(name, new String(content, StandardCharsets.UTF_8));
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
