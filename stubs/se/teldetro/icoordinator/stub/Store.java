// Stand-in for the service's server, NOT the real service: the stand-in's in-memory state, its
// seeding from stubs/seed.json, its permission rules and the JSON shapes it answers with.
package se.teldetro.icoordinator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {
  static final DateTimeFormatter ISO =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
  static final Set<String> ACTIONS =
      Set.of("access", "admin", "grant_access", "grant_edit", "grant_read", "edit", "read");
  static final String[] WRITE = {"access", "edit"};
  static final String[] GRANT = {"grant_access", "grant_edit", "grant_read"};

  static String now() { return ISO.format(Instant.now()); }

  /** True for a date of the client's ISO-8601 form that lies in the past. */
  static boolean past(String iso) {
    try {
      return iso != null && java.time.OffsetDateTime.parse(iso, ISO).toInstant().isBefore(Instant.now());
    } catch (RuntimeException e) {
      return false;
    }
  }

  static String inSeconds(long s) { return ISO.format(Instant.now().plusSeconds(s)); }

  // ---- entities -------------------------------------------------------------------------------

  static class E {
    long id;
    final String type;
    String created = now(), modified = created;

    E(String type) { this.type = type; }

    void touch() { modified = now(); }
  }

  static final class User extends E {
    String email, password, name, jobTitle, phone, address, avatarUrl, confirmToken;
    boolean confirmed;
    User() { super("user"); }
  }

  static final class Portal extends E {
    String name;
    User owner;
    Portal() { super("portal"); }
  }

  static final class Workspace extends E {
    String name;
    Portal portal;
    Workspace() { super("workspace"); }
  }

  /** A file, folder or smart folder. */
  static final class Node extends E {
    String name, mime, contentCreated, contentModified, versionComment;
    Workspace ws;
    Node parent;
    boolean trashed;
    long etag, versionId;
    byte[] content = new byte[0];
    User modifiedBy;
    Link link;
    Lock lock;
    Node(String type) { super(type); }
  }

  static final class Link extends E {
    String accessType, token;
    Node owner;
    Link() { super("shared_link"); }
  }

  static final class Lock extends E {
    User by;
    String expiresAt;
    Lock() { super("lock"); }
  }

  static final class Permission extends E {
    final TreeSet<String> actions = new TreeSet<>();
    User grantTo;
    E resource;
    Permission() { super("permission"); }
  }

  static final class MetaField extends E {
    String name, kind;
    List<String> options = new ArrayList<>();
    Portal portal;
    MetaField() { super("meta_field"); }
  }

  static final class MetaValue extends E {
    MetaField field;
    String value;
    Node resource;
    MetaValue() { super("meta_field_value"); }
  }

  static final class Criterion extends E {
    String condition, value;
    MetaField field;
    Node folder;
    Criterion() { super("meta_field_criterion"); }
  }

  static final class Event {
    long id;
    String type, created = now();
    JsonObject source;
    E scope;
  }

  static final class Upload {
    String id, expiresAt;
    User user;
    Workspace ws;
    long size;
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
  }

  static final class Token {
    User user;
    long expiresAt;
  }

  // ---- state ----------------------------------------------------------------------------------

  final Map<Long, E> all = new LinkedHashMap<>();
  final List<Event> events = new ArrayList<>();
  final Map<String, Token> accessTokens = new HashMap<>();
  final Map<String, User> refreshTokens = new HashMap<>();
  final Map<String, Upload> uploads = new HashMap<>();
  /** invitation token → {e-mail, portal}. */
  final Map<String, Object[]> invitations = new LinkedHashMap<>();
  private long nextId = 1, nextEtag = 1;

  <T extends E> T add(T e) {
    e.id = nextId++;
    all.put(e.id, e);
    if (e instanceof Node) ((Node) e).etag = nextEtag++;
    return e;
  }

  long newId() { return nextId++; }

  void bump(Node n) {
    n.etag = nextEtag++;
    n.touch();
  }

  String token(String kind) {
    return kind + "-" + java.util.UUID.randomUUID();
  }

  <T extends E> List<T> each(Class<T> c) {
    List<T> out = new ArrayList<>();
    for (E e : all.values()) if (c.isInstance(e)) out.add(c.cast(e));
    return out;
  }

  User userByEmail(String email) {
    for (User u : each(User.class)) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
    return null;
  }

  List<MetaValue> valuesOf(Node n) {
    List<MetaValue> out = new ArrayList<>();
    for (MetaValue v : each(MetaValue.class)) if (v.resource == n) out.add(v);
    return out;
  }

  /** Removes an entity with everything hanging off it (permissions, values, criteria, children). */
  void purge(E e) {
    all.remove(e.id);
    for (E o : new ArrayList<>(all.values())) {
      if (o instanceof Permission && ((Permission) o).resource == e) purge(o);
      else if (o instanceof MetaValue && (((MetaValue) o).resource == e || ((MetaValue) o).field == e)) purge(o);
      else if (o instanceof Criterion && (((Criterion) o).folder == e || ((Criterion) o).field == e)) purge(o);
      else if (o instanceof Node && (((Node) o).parent == e || ((Node) o).ws == e)) purge(o);
      else if (o instanceof Workspace && ((Workspace) o).portal == e) purge(o);
      else if (o instanceof MetaField && ((MetaField) o).portal == e) purge(o);
      else if (o instanceof Permission && ((Permission) o).grantTo == e) purge(o);
    }
  }

  void record(String action, E e, E scope) {
    Event ev = new Event();
    ev.id = events.size() + 1;
    ev.type = e.type + "_" + action;
    ev.source = json(e);
    ev.scope = scope;
    events.add(ev);
  }

  // ---- permission rules -----------------------------------------------------------------------

  /** The entity and the entities it lies in, innermost first, up to its portal. */
  List<E> chain(E e) {
    List<E> out = new ArrayList<>();
    while (e != null) {
      out.add(e);
      if (e instanceof Node) e = ((Node) e).parent != null ? ((Node) e).parent : ((Node) e).ws;
      else if (e instanceof Workspace) e = ((Workspace) e).portal;
      else if (e instanceof Permission) e = ((Permission) e).resource;
      else if (e instanceof MetaValue) e = ((MetaValue) e).resource;
      else if (e instanceof Criterion) e = ((Criterion) e).folder;
      else if (e instanceof MetaField) e = ((MetaField) e).portal;
      else if (e instanceof Link) e = ((Link) e).owner;
      else e = null;
    }
    return out;
  }

  Portal portalOf(E e) {
    List<E> c = chain(e);
    E top = c.get(c.size() - 1);
    return top instanceof Portal ? (Portal) top : null;
  }

  /**
   * True when the user owns the entity's portal, or holds a permission on the entity or on
   * anything it lies in whose actions include admin or one of {@code anyOf} (any action at all
   * when none is named).
   */
  boolean holds(User u, E e, String... anyOf) {
    if (e instanceof User) return e == u;
    Portal p = portalOf(e);
    if (p != null && p.owner == u) return true;
    List<E> c = chain(e);
    for (Permission perm : each(Permission.class)) {
      if (perm.grantTo != u || !c.contains(perm.resource)) continue;
      if (anyOf.length == 0 || perm.actions.contains("admin")) return true;
      for (String a : anyOf) if (perm.actions.contains(a)) return true;
    }
    return false;
  }

  /** A portal is visible to its owner and to anyone holding a permission on anything in it. */
  boolean sees(User u, Portal p) {
    if (p.owner == u) return true;
    for (Permission perm : each(Permission.class)) if (perm.grantTo == u && portalOf(perm.resource) == p) return true;
    return false;
  }

  // ---- JSON -----------------------------------------------------------------------------------

  static void put(JsonObject o, String k, String v) { if (v != null) o.addProperty(k, v); }

  JsonObject json(E e) {
    JsonObject o = new JsonObject();
    o.addProperty("id", e.id);
    o.addProperty("entity_type", e.type);
    o.addProperty("created_at", e.created);
    o.addProperty("modified_at", e.modified);
    if (e instanceof User) {
      User u = (User) e;
      put(o, "email", u.email);
      put(o, "name", u.name);
      put(o, "job_title", u.jobTitle);
      put(o, "phone", u.phone);
      put(o, "address", u.address);
      put(o, "avatar_url", u.avatarUrl);
    } else if (e instanceof Portal) {
      put(o, "name", ((Portal) e).name);
    } else if (e instanceof Workspace) {
      put(o, "name", ((Workspace) e).name);
      o.add("portal", json(((Workspace) e).portal));
    } else if (e instanceof Node) {
      Node n = (Node) e;
      put(o, "name", n.name);
      o.add("workspace", json(n.ws));
      if (n.parent != null) o.add("parent", json(n.parent));
      o.addProperty("etag", n.etag);
      o.addProperty("is_trashed", n.trashed);
      if (n.link != null) o.add("shared_link", json(n.link));
      if (n.lock != null) o.add("lock", json(n.lock));
      JsonArray values = new JsonArray();
      for (MetaValue v : valuesOf(n)) values.add(json(v));
      o.add("meta_field_values", values);
      put(o, "content_created_at", n.contentCreated);
      put(o, "content_modified_at", n.contentModified);
      if ("file".equals(n.type)) {
        o.addProperty("size", n.content.length);
        JsonObject v = new JsonObject();
        v.addProperty("id", n.versionId);
        v.addProperty("entity_type", "file_version");
        v.addProperty("created_at", n.contentModified);
        v.addProperty("modified_at", n.contentModified);
        put(v, "comment", n.versionComment);
        if (n.modifiedBy != null) v.add("modified_by", json(n.modifiedBy));
        put(v, "name", n.name);
        v.addProperty("size", n.content.length);
        o.add("version", v);
      }
    } else if (e instanceof Link) {
      put(o, "access_type", ((Link) e).accessType);
      put(o, "token", ((Link) e).token);
    } else if (e instanceof Lock) {
      o.add("created_by", json(((Lock) e).by));
      put(o, "expires_at", ((Lock) e).expiresAt);
    } else if (e instanceof Permission) {
      Permission p = (Permission) e;
      JsonArray a = new JsonArray();
      for (String s : p.actions) a.add(s);
      o.add("actions", a);
      o.add("grant_to", json(p.grantTo));
      o.add("resource", ref(p.resource));
    } else if (e instanceof MetaField) {
      MetaField f = (MetaField) e;
      put(o, "name", f.name);
      put(o, "type", f.kind);
      JsonArray a = new JsonArray();
      for (String s : f.options) a.add(s);
      o.add("options", a);
    } else if (e instanceof MetaValue) {
      o.add("meta_field", json(((MetaValue) e).field));
      put(o, "value", ((MetaValue) e).value);
      o.add("resource", ref(((MetaValue) e).resource));
    } else if (e instanceof Criterion) {
      Criterion c = (Criterion) e;
      put(o, "condition_type", c.condition);
      o.add("meta_field", json(c.field));
      put(o, "value", c.value);
      o.add("smart_folder", ref(c.folder));
    }
    return o;
  }

  /** A nested reference; files and folders come without their values, to keep it finite. */
  JsonObject ref(E e) {
    if (!(e instanceof Node)) return json(e);
    Node n = (Node) e;
    JsonObject o = new JsonObject();
    o.addProperty("id", n.id);
    o.addProperty("entity_type", n.type);
    o.addProperty("created_at", n.created);
    o.addProperty("modified_at", n.modified);
    put(o, "name", n.name);
    o.add("workspace", json(n.ws));
    if (n.parent != null) o.add("parent", ref(n.parent));
    o.addProperty("etag", n.etag);
    o.addProperty("is_trashed", n.trashed);
    return o;
  }

  // ---- seed -----------------------------------------------------------------------------------

  static String mimeOf(String name) {
    String n = name == null ? "" : name.toLowerCase();
    String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
    switch (ext) {
      case "pdf": return "application/pdf";
      case "txt": return "text/plain";
      case "png": return "image/png";
      case "jpg": case "jpeg": return "image/jpeg";
      case "doc": return "application/msword";
      case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
      default: return "application/octet-stream";
    }
  }

  static String str(JsonObject o, String k) {
    JsonElement v = o.get(k);
    return v == null || v.isJsonNull() ? null : v.getAsString();
  }

  static Store load(Path file) throws IOException {
    JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    Store s = new Store();
    Map<String, E> keys = new HashMap<>();
    for (JsonElement el : seed.getAsJsonArray("users")) {
      JsonObject o = el.getAsJsonObject();
      User u = s.add(new User());
      u.email = str(o, "email");
      u.password = str(o, "password");
      u.name = (str(o, "first_name") + " " + str(o, "last_name")).trim();
      u.jobTitle = str(o, "job_title");
      u.confirmed = true;
      keys.put(str(o, "key"), u);
    }
    for (JsonElement el : seed.getAsJsonArray("portals")) {
      JsonObject o = el.getAsJsonObject();
      Portal p = s.add(new Portal());
      p.name = str(o, "name");
      p.owner = (User) keys.get(str(o, "owner"));
      keys.put(str(o, "key"), p);
      for (JsonElement we : o.getAsJsonArray("workspaces")) {
        Workspace w = s.add(new Workspace());
        w.name = str(we.getAsJsonObject(), "name");
        w.portal = p;
        keys.put(str(we.getAsJsonObject(), "key"), w);
      }
    }
    for (JsonElement el : seed.getAsJsonArray("meta_fields")) {
      JsonObject o = el.getAsJsonObject();
      MetaField f = s.add(new MetaField());
      f.name = str(o, "name");
      f.kind = str(o, "type");
      f.portal = (Portal) keys.get(str(o, "portal"));
      for (JsonElement opt : o.getAsJsonArray("options")) f.options.add(opt.getAsString());
      keys.put(str(o, "key"), f);
    }
    for (JsonElement el : seed.getAsJsonArray("nodes")) {
      JsonObject o = el.getAsJsonObject();
      Node n = s.add(new Node(str(o, "type")));
      n.name = str(o, "name");
      n.parent = (Node) keys.get(str(o, "parent"));
      n.ws = n.parent != null ? n.parent.ws : (Workspace) keys.get(str(o, "workspace"));
      n.contentCreated = n.contentModified = n.created;
      n.modifiedBy = n.ws.portal.owner;
      if ("file".equals(n.type)) {
        n.content = str(o, "content").getBytes(StandardCharsets.UTF_8);
        n.mime = str(o, "mime") != null ? str(o, "mime") : mimeOf(n.name);
        n.versionId = s.newId();
      }
      if (o.has("meta")) {
        for (Map.Entry<String, JsonElement> m : o.getAsJsonObject("meta").entrySet()) {
          MetaValue v = s.add(new MetaValue());
          v.field = (MetaField) keys.get(m.getKey());
          v.value = m.getValue().getAsString();
          v.resource = n;
        }
      }
      if (o.has("criteria")) {
        for (JsonElement ce : o.getAsJsonArray("criteria")) {
          Criterion c = s.add(new Criterion());
          c.folder = n;
          c.field = (MetaField) keys.get(str(ce.getAsJsonObject(), "meta_field"));
          c.condition = str(ce.getAsJsonObject(), "condition_type");
          c.value = str(ce.getAsJsonObject(), "value");
        }
      }
      if (str(o, "key") != null) keys.put(str(o, "key"), n);
    }
    for (JsonElement el : seed.getAsJsonArray("permissions")) {
      JsonObject o = el.getAsJsonObject();
      Permission p = s.add(new Permission());
      p.grantTo = (User) keys.get(str(o, "user"));
      p.resource = keys.get(str(o, "resource"));
      for (JsonElement a : o.getAsJsonArray("actions")) p.actions.add(a.getAsString());
    }
    return s;
  }
}
