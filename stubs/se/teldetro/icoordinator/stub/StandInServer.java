// Stand-in for the service's server, NOT the real service: a small in-memory HTTP server written
// from the client's own calls (JDK com.sun.net.httpserver + gson), so the app and its core library
// can run and be tested here. Its routes are in Api, its state, seed and JSON shapes in Store.
//
// Seed (stubs/seed.json, read from the working directory at every start; ids are assigned in seed
// order, so look entities up by name rather than by id):
//   user  owner@example.com   password owner-pass   name "Olivia Owner"
//         owns portal "Teldetro" with workspace "Projects";
//         permissions [access, admin, grant_access] on the portal and on the workspace
//   user  newbie@example.com  password newbie-pass  name "Nina Newbie", no portal, no permission
//   workspace "Projects":
//     /notes.txt (text/plain, Status=approved)          /data.xyz (unknown type)
//     /Documents/manual.pdf (application/pdf, Status=approved)
//     /Documents/Reports/plan.docx (Status=draft)       /Pictures/photo.png (image/png)
//     /Approved  smart folder, criterion: meta field "Status" eq "approved" (lists the two files)
//   portal meta field "Status" (type "text", options draft, approved)
//
// Start: StandInServer.start(port) / stop(); main listens on 127.0.0.1:8680 or the port in args[0].
// Sign in: POST /auth/token (multipart: grant_type=password, client_id, username, password, or
// grant_type=refresh_token, refresh_token); then "Authorization: Bearer <access_token>".
// For tests: expireTokens() makes every access token invalid (refresh tokens stay valid), and
// confirmationToken(email) / invitationToken(email) give the tokens a mail would carry.
package se.teldetro.icoordinator.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
  private static volatile StandInServer current;

  private final HttpServer http;
  private final ExecutorService pool;
  private final Store store;
  private final Api api;

  private StandInServer(HttpServer http, ExecutorService pool, Store store) {
    this.http = http;
    this.pool = pool;
    this.store = store;
    this.api = new Api(store);
  }

  /** Starts a fresh stand-in (state seeded anew) on 127.0.0.1:port. */
  public static StandInServer start(int port) {
    try {
      Store store = Store.load(Paths.get("stubs", "seed.json"));
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
      ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
      });
      StandInServer server = new StandInServer(http, pool, store);
      http.createContext("/", server::handle);
      http.setExecutor(pool);
      http.start();
      current = server;
      return server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
    if (current == this) current = null;
  }

  public static void main(String[] args) {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8680;
    start(port);
    System.out.println("Stand-in server (not the real service) listening on http://localhost:" + port);
  }

  /** Makes every access token of the running stand-in invalid; the next call gets a 401. */
  public static void expireTokens() {
    StandInServer s = current;
    if (s != null) synchronized (s.store) { s.store.accessTokens.clear(); }
  }

  /** The token of the confirmation mail sent at sign-up of that address, or null. */
  public static String confirmationToken(String email) {
    StandInServer s = current;
    if (s == null) return null;
    synchronized (s.store) {
      Store.User u = s.store.userByEmail(email);
      return u == null ? null : u.confirmToken;
    }
  }

  /** The token of the latest open invitation of that address, or null. */
  public static String invitationToken(String email) {
    StandInServer s = current;
    if (s == null) return null;
    synchronized (s.store) {
      String found = null;
      for (Map.Entry<String, Object[]> e : s.store.invitations.entrySet())
        if (((String) e.getValue()[0]).equalsIgnoreCase(email)) found = e.getKey();
      return found;
    }
  }

  // -- HTTP plumbing

  static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;

    Fail(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** A non-JSON reply (download) or a JSON reply with a status other than 200. */
  static final class Reply {
    final int code;
    final Object body;
    final String type;

    Reply(int code, Object body, String type) {
      this.code = code;
      this.body = body;
      this.type = type;
    }
  }

  static final class Part {
    String name, filename;
    byte[] data;

    String text() { return new String(data, StandardCharsets.UTF_8); }
  }

  static final class Req {
    final HttpExchange ex;
    final String method;
    final String[] seg;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;
    private Map<String, Part> form;

    Req(HttpExchange ex) throws IOException {
      this.ex = ex;
      this.method = ex.getRequestMethod().toUpperCase();
      String path = ex.getRequestURI().getRawPath();
      this.seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty())
          .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
      String q = ex.getRequestURI().getRawQuery();
      if (q != null) for (String kv : q.split("&")) {
        if (kv.isEmpty()) continue;
        int i = kv.indexOf('=');
        query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
      }
      this.body = ex.getRequestBody().readAllBytes(); // chunked bodies are decoded by the server
    }

    String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    JsonObject json() {
      String text = new String(body, StandardCharsets.UTF_8).trim();
      if (text.isEmpty()) return new JsonObject();
      try {
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected.");
        return e.getAsJsonObject();
      } catch (JsonParseException e) {
        throw new Fail(400, "Malformed JSON: " + e.getMessage());
      }
    }

    Map<String, Part> form() {
      if (form == null) form = multipart(header("Content-Type"), body);
      return form;
    }

    String text(String part) {
      Part p = form().get(part);
      return p == null ? null : p.text();
    }
  }

  private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
  private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
  private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

  static Map<String, Part> multipart(String contentType, byte[] body) {
    Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType);
    if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !bm.find())
      throw new Fail(400, "A multipart/form-data body is expected.");
    byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    Map<String, Part> parts = new LinkedHashMap<>();
    int pos = indexOf(body, delim, 0);
    if (pos < 0) throw new Fail(400, "Multipart boundary not found.");
    pos += delim.length;
    while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
      int headStart = pos + 2; // after CRLF
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
      if (headEnd < 0) throw new Fail(400, "Malformed multipart part.");
      int dataEnd = indexOf(body, next, headEnd + 4);
      if (dataEnd < 0) throw new Fail(400, "Unterminated multipart body.");
      Part p = new Part();
      for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
        if (!line.toLowerCase().startsWith("content-disposition:")) continue;
        Matcher n = NAME.matcher(line), f = FILENAME.matcher(line);
        if (n.find()) p.name = unescape(n.group(1));
        if (f.find()) p.filename = unescape(f.group(1));
      }
      p.data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
      if (p.name != null) parts.put(p.name, p);
      pos = dataEnd + next.length;
    }
    return parts;
  }

  private static String unescape(String s) {
    return s.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      Object out;
      try {
        Req r = new Req(ex);
        synchronized (store) {
          out = api.route(r);
        }
      } catch (Fail f) {
        JsonObject err = new JsonObject();
        err.addProperty("error", f.code);
        err.addProperty("message", f.getMessage());
        if (f.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        out = new Reply(f.code, err, null);
      } catch (RuntimeException e) {
        JsonObject err = new JsonObject();
        err.addProperty("error", 500);
        err.addProperty("message", String.valueOf(e));
        out = new Reply(500, err, null);
      }
      int code = 200;
      String type = null;
      if (out instanceof Reply) {
        code = ((Reply) out).code;
        type = ((Reply) out).type;
        out = ((Reply) out).body;
      }
      ex.getResponseHeaders().set("Cache-Control", "no-store");
      if (out == null) {
        ex.sendResponseHeaders(code == 200 ? 204 : code, -1);
        return;
      }
      byte[] bytes;
      if (out instanceof byte[]) {
        bytes = (byte[]) out;
      } else {
        bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        type = "application/json; charset=utf-8";
      }
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(bytes);
      }
    } finally {
      ex.close();
    }
  }
}
