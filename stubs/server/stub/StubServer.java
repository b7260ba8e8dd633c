/*
 * Stand-in for the backend that the app and the recognize module talk to, which can't be had
 * here. It serves on loopback the calls of the client's Retrofit interfaces (the app's AreaService
 * and AgentService, the recognize module's ApiService) and computes each answer from the request
 * and stubs/data.json. Answers use the app's envelope: resultCode 0 with data, or 1 with a message.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String APP = "/xiajin/v1.0/";
    private static final String MOBILE = "/foundation/v1.0/mobile/";

    private final HttpServer server;
    private final JsonNode data;
    private final Path files;
    /** The collect records received, in order; a record's id is its place here plus one. */
    public final List<Map<String, Object>> collects = new ArrayList<>();

    private StubServer(int port, File dataFile) throws IOException {
        data = MAPPER.readTree(dataFile);
        files = Files.createTempDirectory("stub-files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 picks a free one) with the data of stubs/data.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File("stubs/data.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/files/")) {
                send(exchange, 200, Files.readAllBytes(files.resolve(path.substring(7))));
                return;
            }
            if (path.equals(MOBILE + "file/upload")) {
                send(exchange, 200, MAPPER.writeValueAsBytes(upload(exchange, body)));
                return;
            }
            ObjectNode answer = MAPPER.createObjectNode().put("resultCode", 0).put("message", "成功");
            answer.set("data", MAPPER.valueToTree(answer(path, query, exchange, body)));
            send(exchange, 200, MAPPER.writeValueAsBytes(answer));
        } catch (IllegalArgumentException refusal) {
            send(exchange, 200, MAPPER.writeValueAsBytes(MAPPER.createObjectNode()
                    .put("resultCode", 1).put("message", refusal.getMessage())));
        } catch (NoSuchFileException | IllegalStateException e) {
            send(exchange, 404, new byte[0]);
        }
    }

    private Object answer(String path, Map<String, String> query, HttpExchange exchange, byte[] body)
            throws IOException {
        switch (path) {
            case APP + "area/children":
                ArrayNode children = MAPPER.createArrayNode();
                for (JsonNode area : data.get("areas")) {
                    if (area.get("parentId").asText().equals(query.get("parentId"))) {
                        children.add(area);
                    }
                }
                return children;
            case APP + "agent/info":
                return agentInfo(userBy("token", exchange.getRequestHeaders().getFirst("token"),
                        "登录已失效，请重新登录"));
            case MOBILE + "config/global":
                return required(data.get("config").get(String.valueOf(query.get("areaCode"))), "该地区没有认证配置");
            case MOBILE + "config/authTime":
                String county = query.get("countyCode");
                return ((ObjectNode) required(data.get("authTimes").get(String.valueOf(county)),
                        "该区县没有认证时间")).deepCopy().put("countyCode", county);
            case MOBILE + "config/authCount":
                return data.get("authCount");
            case MOBILE + "user/info":
                JsonNode user = userBy("userId", query.get("userId"), "用户不存在");
                return MAPPER.createObjectNode().put("userId", user.get("userId").asLong())
                        .put("userName", user.get("userName").asText())
                        .put("idNumberEnc", user.get("idNumberEnc").asText());
            case MOBILE + "auth/resetLast":
                return ((ObjectNode) userBy("userId", query.get("userId"), "用户不存在")).remove("resultStatus") != null;
            case MOBILE + "user/perfect":
                return userBy("idNumberEnc", query.get("idNumberEnc"), "没有该身份证号的信息").get("perfect");
            case MOBILE + "auth/status":
                ArrayNode statuses = MAPPER.createArrayNode();
                for (JsonNode status : userBy("userId", query.get("userId"), "用户不存在").get("authStatuses")) {
                    if (query.get("type") == null || status.get("type").asText().equals(query.get("type"))) {
                        statuses.add(status);
                    }
                }
                return statuses;
            case MOBILE + "auth/result":
                return required(userBy("userId", query.get("userId"), "用户不存在").get("resultStatus"), "没有认证结果");
            case MOBILE + "auth/nextTime":
                return required(userBy("userId", query.get("userId"), "用户不存在").get("nextAuthTime"), "没有下次认证时间");
            case MOBILE + "collect":
            case MOBILE + "collect/universal":
                return collect(MAPPER.readValue(body, Map.class), path.endsWith("universal"));
            default:
                throw new IllegalStateException(path);
        }
    }

    private JsonNode agentInfo(JsonNode agent) {
        double money = 0;
        for (JsonNode record : agent.get("payRecords")) {
            money += record.get("money").asDouble();
        }
        ObjectNode info = MAPPER.createObjectNode();
        info.put("authNumber", agent.get("members").size()).put("payNumber", agent.get("payRecords").size())
                .put("payMoney", money);
        info.set("authInfoEntityList", agent.get("members"));
        info.set("agentPayInfoEntityList", agent.get("payRecords"));
        return info;
    }

    private synchronized long collect(Map<String, Object> record, boolean universal) {
        Object images = record.get("collectImages");
        if (!(images instanceof List) || ((List<?>) images).isEmpty()) {
            throw new IllegalArgumentException("缺少采集图片");
        }
        record.put("universal", universal);
        collects.add(record);
        return collects.size();
    }

    /** Stores the multipart body's file part and answers a UniversalFile whose url serves it. */
    private Object upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (end <= start) {
            throw new IllegalArgumentException("文件为空");
        }
        String header = text.substring(text.indexOf(boundary), start);
        String name = System.nanoTime() + "-" + header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
        Files.write(files.resolve(name), Arrays.copyOfRange(body, start, end));
        return MAPPER.createObjectNode().put("url", url() + "/files/" + name);
    }

    private JsonNode userBy(String field, String value, String refusal) {
        for (JsonNode user : data.get("users")) {
            if (user.get(field).asText().equals(value)) {
                return user;
            }
        }
        throw new IllegalArgumentException(refusal);
    }

    private static JsonNode required(JsonNode node, String refusal) {
        if (node == null || node.isNull()) {
            throw new IllegalArgumentException(refusal);
        }
        return node;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
