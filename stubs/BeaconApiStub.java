/*
 * A stand-in for the Beacon API server, for local runs and tests; it is not part of the SDK and
 * not a defect. It keeps in memory what it is sent and computes every answer from that.
 * Start: java stubs/BeaconApiStub.java 8080 (base URL http://127.0.0.1:8080/), or start(0) in a test.
 * Endpoints: GET form; GET conversations?page=; POST conversations (a message); GET
 * conversations/{id}/threads?limit= (marks agent threads viewed); POST conversations/{id}/threads
 * (a reply); POST conversations/{id}/agent-threads (text, agent: an agent answers); POST attachments
 * (multipart "file"); GET attachments/{id}. Requests are form-encoded, answers JSON.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

/**
 * Serves an in-memory support-conversation API over the JDK's HttpServer. start() sends every
 * request through one lock on a single instance into handle(), which picks a branch by the first
 * path segment and the method, and turns an exception into a 500 JSON error. Conversations,
 * threads and uploaded attachments all take their ids from the one nextId counter, so ids are
 * unique across the three kinds and grow in creation order. Conversation lists come newest first
 * in pages of PAGE_SIZE, with page 1 as the first page. A thread fetch walks back from the newest
 * thread, returns at most limit entries and marks each one it returns as viewed. Answers are built
 * as insertion-ordered maps by obj() and written by the small toJson() serializer, with attachment
 * URLs formed from the request's Host header.
 */
public class BeaconApiStub {
    static final int PAGE_SIZE = 5;
    static final String[][] AGENTS = {{"Ada Park", "AP"}, {"Ben Ortiz", "BO"}};

    static class Attachment { String id, filename, type; byte[] data; }
    static class Msg { String id, text, createdAt; Integer agent; boolean viewed; List<Attachment> files = new ArrayList<>(); }
    static class Conversation { String id, subject; List<Msg> threads = new ArrayList<>(); }

    final List<Conversation> conversations = new ArrayList<>();
    final Map<String, Attachment> attachments = new HashMap<>();
    int nextId = 1;

    public static HttpServer start(int port) throws IOException {
        BeaconApiStub stub = new BeaconApiStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                synchronized (stub) { stub.handle(ex); }
            } catch (Exception e) {
                send(ex, 500, obj("error", String.valueOf(e)));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Beacon API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, List<String>> q = parseForm(ex.getRequestURI().getRawQuery());
        boolean post = ex.getRequestMethod().equals("POST");
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (path[0].equals("form")) {
            List<Object> agents = new ArrayList<>();
            for (int i = 0; i < AGENTS.length; i++) agents.add(agent(i));
            send(ex, 200, obj("allowAttachments", true, "showName", true, "showSubject", true,
                "showPhone", true, "requirePhone", false, "agents", agents, "customFields", List.of(
                    obj("id", "1", "label", "Order number", "required", false, "options", List.of()),
                    obj("id", "2", "label", "Topic", "required", true, "options", List.of("Billing", "Shipping")))));
        } else if (path[0].equals("attachments") && post) {
            Attachment a = parseUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            a.id = String.valueOf(nextId++);
            attachments.put(a.id, a);
            send(ex, 200, attachment(a, host));
        } else if (path[0].equals("attachments") && path.length == 2 && attachments.containsKey(path[1])) {
            Attachment a = attachments.get(path[1]);
            ex.getResponseHeaders().set("Content-Type", a.type);
            ex.sendResponseHeaders(200, a.data.length);
            ex.getResponseBody().write(a.data);
        } else if (path[0].equals("conversations") && path.length == 1 && post) {
            Map<String, List<String>> f = parseForm(new String(body, StandardCharsets.UTF_8));
            Conversation c = new Conversation();
            c.id = String.valueOf(nextId++);
            c.subject = first(f, "subject");
            conversations.add(c);
            addThread(c, f, null);
            send(ex, 200, obj("id", c.id, "subject", c.subject));
        } else if (path[0].equals("conversations") && path.length == 1) {
            int page = Integer.parseInt(first(q, "page"));
            List<Conversation> newest = new ArrayList<>(conversations);
            Collections.reverse(newest);
            List<Object> items = new ArrayList<>();
            int from = (page - 1) * PAGE_SIZE;
            for (int i = from; i < Math.min(from + PAGE_SIZE, newest.size()); i++) items.add(preview(newest.get(i)));
            send(ex, 200, obj("items", items, "paging", obj("page", page, "hasMore", newest.size() > from + PAGE_SIZE)));
        } else if (path[0].equals("conversations") && path.length == 3 && find(path[1]) != null) {
            Conversation c = find(path[1]);
            if (post) {
                Map<String, List<String>> f = parseForm(new String(body, StandardCharsets.UTF_8));
                Integer agent = path[2].equals("agent-threads") ? Integer.valueOf(first(f, "agent")) : null;
                Msg t = addThread(c, f, agent);
                send(ex, 200, obj("id", c.id, "subject", c.subject, "threadId", t == null ? null : t.id));
                return;
            }
            int limit = Integer.parseInt(first(q, "limit"));
            List<Object> items = new ArrayList<>();
            for (int i = c.threads.size() - 1; i >= Math.max(0, c.threads.size() - limit); i--) {
                Msg t = c.threads.get(i);
                items.add(thread(t, host));
                t.viewed = true;
            }
            send(ex, 200, obj("items", items, "hasMore", c.threads.size() > limit));
        } else {
            send(ex, 404, obj("error", "not found: " + ex.getRequestURI()));
        }
    }

    Conversation find(String id) {
        for (Conversation c : conversations) if (c.id.equals(id)) return c;
        return null;
    }

    /** A message or reply becomes a thread when it has text or files; agent threads start unread. */
    Msg addThread(Conversation c, Map<String, List<String>> f, Integer agent) {
        Msg t = new Msg();
        t.text = first(f, "text");
        for (String id : f.getOrDefault("attachment", List.of())) t.files.add(attachments.get(id));
        if (t.text.isEmpty() && t.files.isEmpty()) return null;
        t.id = String.valueOf(nextId++);
        t.createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        t.agent = agent;
        t.viewed = agent == null;
        c.threads.add(t);
        return t;
    }

    Map<String, Object> preview(Conversation c) {
        Set<Integer> agentIds = new TreeSet<>();
        for (Msg t : c.threads) if (t.agent != null) agentIds.add(t.agent);
        List<Object> agents = new ArrayList<>();
        for (int i : agentIds) agents.add(agent(i));
        int n = c.threads.size();
        return obj("id", c.id, "subject", c.subject, "threadCount", n, "agents", agents,
            "firstThread", n == 0 ? null : threadPreview(c.threads.get(0)),
            "lastThread", n == 0 ? null : threadPreview(c.threads.get(n - 1)));
    }

    Map<String, Object> threadPreview(Msg t) {
        String text = t.text.length() > 100 ? t.text.substring(0, 100) : t.text;
        return obj("preview", text, "createdAt", t.createdAt, "createdBy", obj("isSelf", t.agent == null),
            "customerViewed", t.viewed);
    }

    Map<String, Object> thread(Msg t, String host) {
        List<Object> files = new ArrayList<>();
        for (Attachment a : t.files) files.add(attachment(a, host));
        return obj("id", t.id, "text", t.text, "createdAt", t.createdAt, "createdBy", obj("isSelf", t.agent == null),
            "agent", t.agent == null ? null : agent(t.agent), "customerViewed", t.viewed, "attachments", files);
    }

    static Map<String, Object> agent(int i) {
        return obj("name", AGENTS[i][0], "initials", AGENTS[i][1], "photo", null);
    }

    static Map<String, Object> attachment(Attachment a, String host) {
        return obj("id", a.id, "filename", a.filename, "url", host + "attachments/" + a.id, "size", a.data.length);
    }

    /** Reads the first part of a multipart body: its filename, type and bytes. */
    static Attachment parseUpload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary) + boundary.length() + 2;
        int headersEnd = text.indexOf("\r\n\r\n", start);
        String headers = text.substring(start, headersEnd);
        Attachment a = new Attachment();
        a.filename = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
        a.type = headers.matches("(?is).*content-type: *([^\r\n]+).*")
            ? headers.replaceAll("(?is).*content-type: *([^\r\n]+).*", "$1") : "application/octet-stream";
        int end = text.indexOf("\r\n" + boundary, headersEnd + 4);
        a.data = Arrays.copyOfRange(body, headersEnd + 4, end);
        return a;
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String first(Map<String, List<String>> f, String key) {
        List<String> v = f.get(key);
        return v == null ? "" : v.get(0);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] out = toJson(json, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
    }

    static StringBuilder toJson(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                toJson(e.getKey(), sb).append(':');
                toJson(e.getValue(), sb);
            }
            return sb.append('}');
        }
        if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                toJson(o, sb);
            }
            return sb.append(']');
        }
        if (v instanceof String) {
            sb.append('"');
            for (char ch : ((String) v).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            return sb.append('"');
        }
        return sb.append(v);
    }
}
