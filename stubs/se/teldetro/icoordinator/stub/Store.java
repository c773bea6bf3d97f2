// Stand-in for the service's server, NOT the real service: the stand-in's in-memory state, its
// seeding from stubs/seed.json, its permission rules and the JSON shapes it answers with.
package se.teldetro.icoordinator.stub;

import com.google.gson.*;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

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
      return iso != null && OffsetDateTime.parse(iso, ISO).toInstant().isBefore(Instant.now());
    } catch (RuntimeException e) {
      return false;
    }
  }

  static String inSeconds(long s) { return ISO.format(Instant.now().plusSeconds(s)); }

  // -- entities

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
    final User user;
    final long expiresAt;
    Token(User user, long expiresAt) { this.user = user; this.expiresAt = expiresAt; }
  }

  // -- state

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

  <T extends E> List<T> each(Class<T> c) { return each(c, e -> true); }

  <T extends E> List<T> each(Class<T> c, Predicate<T> keep) {
    List<T> out = new ArrayList<>();
    for (E e : all.values()) if (c.isInstance(e) && keep.test(c.cast(e))) out.add(c.cast(e));
    return out;
  }

  User userByEmail(String email) {
    for (User u : each(User.class)) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
    return null;
  }

  List<MetaValue> valuesOf(Node n) { return each(MetaValue.class, v -> v.resource == n); }

  /** The entities this one refers to. */
  static List<E> refs(E o) {
    if (o instanceof Permission) return Arrays.asList(((Permission) o).resource, ((Permission) o).grantTo);
    if (o instanceof MetaValue) return Arrays.asList(((MetaValue) o).resource, ((MetaValue) o).field);
    if (o instanceof Criterion) return Arrays.asList(((Criterion) o).folder, ((Criterion) o).field);
    if (o instanceof Node) return Arrays.asList(((Node) o).parent, ((Node) o).ws);
    if (o instanceof Workspace) return List.of(((Workspace) o).portal);
    if (o instanceof MetaField) return List.of(((MetaField) o).portal);
    return List.of();
  }

  /** Removes an entity with everything that refers to it (permissions, values, criteria, children). */
  void purge(E e) {
    all.remove(e.id);
    for (E o : new ArrayList<>(all.values())) if (refs(o).contains(e)) purge(o);
  }

  void record(String action, E e, E scope) {
    Event ev = new Event();
    ev.id = events.size() + 1;
    ev.type = e.type + "_" + action;
    ev.source = json(e);
    ev.scope = scope;
    events.add(ev);
  }

  // -- permission rules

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

  // -- JSON

  /** Adds key/value pairs, skipping null values; entities and collections become JSON. */
  JsonObject put(JsonObject o, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) {
      String k = (String) kv[i];
      Object v = kv[i + 1];
      if (v instanceof E) v = json((E) v);
      if (v instanceof JsonElement) o.add(k, (JsonElement) v);
      else if (v instanceof Number) o.addProperty(k, (Number) v);
      else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
      else if (v instanceof Collection) o.add(k, array((Collection<?>) v));
      else if (v != null) o.addProperty(k, v.toString());
    }
    return o;
  }

  JsonArray array(Collection<?> items) {
    JsonArray a = new JsonArray();
    for (Object x : items) a.add(x instanceof E ? json((E) x) : new JsonPrimitive(x.toString()));
    return a;
  }

  JsonObject json(E e) {
    JsonObject o = put(new JsonObject(), "id", e.id, "entity_type", e.type, "created_at", e.created, "modified_at", e.modified);
    if (e instanceof User) {
      User u = (User) e;
      put(o, "email", u.email, "name", u.name, "job_title", u.jobTitle, "phone", u.phone, "address", u.address,
          "avatar_url", u.avatarUrl);
    } else if (e instanceof Portal) {
      put(o, "name", ((Portal) e).name);
    } else if (e instanceof Workspace) {
      put(o, "name", ((Workspace) e).name, "portal", ((Workspace) e).portal);
    } else if (e instanceof Node) {
      Node n = (Node) e;
      put(o, "name", n.name, "workspace", n.ws, "parent", n.parent, "etag", n.etag, "is_trashed", n.trashed,
          "shared_link", n.link, "lock", n.lock, "meta_field_values", valuesOf(n),
          "content_created_at", n.contentCreated, "content_modified_at", n.contentModified);
      if (n.type.equals("file")) {
        put(o, "size", n.content.length, "version", put(new JsonObject(), "id", n.versionId,
            "entity_type", "file_version", "created_at", n.contentModified, "modified_at", n.contentModified,
            "comment", n.versionComment, "modified_by", n.modifiedBy, "name", n.name, "size", n.content.length));
      }
    } else if (e instanceof Link) {
      put(o, "access_type", ((Link) e).accessType, "token", ((Link) e).token);
    } else if (e instanceof Lock) {
      put(o, "created_by", ((Lock) e).by, "expires_at", ((Lock) e).expiresAt);
    } else if (e instanceof Permission) {
      Permission p = (Permission) e;
      put(o, "actions", p.actions, "grant_to", p.grantTo, "resource", ref(p.resource));
    } else if (e instanceof MetaField) {
      MetaField f = (MetaField) e;
      put(o, "name", f.name, "type", f.kind, "options", f.options);
    } else if (e instanceof MetaValue) {
      MetaValue v = (MetaValue) e;
      put(o, "meta_field", v.field, "value", v.value, "resource", ref(v.resource));
    } else if (e instanceof Criterion) {
      Criterion c = (Criterion) e;
      put(o, "condition_type", c.condition, "meta_field", c.field, "value", c.value, "smart_folder", ref(c.folder));
    }
    return o;
  }

  /** A nested reference; files and folders come without their values, to keep it finite. */
  JsonObject ref(E e) {
    if (!(e instanceof Node)) return json(e);
    Node n = (Node) e;
    return put(new JsonObject(), "id", n.id, "entity_type", n.type, "created_at", n.created, "modified_at", n.modified,
        "name", n.name, "workspace", n.ws, "parent", n.parent == null ? null : ref(n.parent), "etag", n.etag,
        "is_trashed", n.trashed);
  }

  // -- seed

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
