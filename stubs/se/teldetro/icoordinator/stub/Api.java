// Stand-in for the service's server, NOT the real service: the routes of the stand-in, each doing
// its work on the in-memory Store. Written from the calls the client code makes.
package se.teldetro.icoordinator.stub;

import com.google.gson.*;
import java.util.*;
import se.teldetro.icoordinator.stub.StandInServer.*;
import se.teldetro.icoordinator.stub.Store.*;

final class Api {
  static final long TOKEN_SECONDS = 3600;
  static final Set<String> CONDITIONS = Set.of("eq", "ne", "contains");

  private final Store s;

  Api(Store s) { this.s = s; }

  static Fail fail(int code, String message) { return new Fail(code, message); }

  static Reply created(JsonElement body) { return new Reply(201, body, null); }

  Object route(Req r) {
    String[] p = r.seg;
    String m = r.method;
    if (p.length == 0) throw fail(404, "No such resource.");
    // Calls made without a bearer token.
    if (m.equals("POST") && p.length == 2 && p[0].equals("auth") && p[1].equals("token")) return token(r);
    if (m.equals("POST") && p.length == 1 && p[0].equals("users")) return signUp(r);
    if (m.equals("GET") && p.length == 3 && p[0].equals("users") && p[2].equals("confirm-email")) return confirm(p[1]);
    if (m.equals("GET") && p.length == 3 && p[0].equals("invitations") && p[2].equals("accept")) return accept(p[1]);

    User u = authenticate(r);
    if (p.length == 3 && p[0].equals("files") && p[1].equals("uploads")) {
      if (!m.equals("POST")) throw fail(405, "Method not allowed.");
      return uploadChunk(r, u, p[2]);
    }
    if (m.equals("GET") && p.length == 2 && p[0].equals("shared-links")) return sharedLink(u, p[1]);
    if (m.equals("GET") && p.length == 2 && p[0].equals("users") && p[1].equals("me")) return s.json(u);

    // The shape of the path, with ids as {} and the three drive collections as {node}.
    StringBuilder shape = new StringBuilder(m).append(' ');
    for (int i = 0; i < p.length; i++) {
      String seg = p[i];
      if (i == 0 && (seg.equals("files") || seg.equals("folders") || seg.equals("smart-folders"))) seg = "{node}";
      else if (i % 2 == 1 && seg.matches("[0-9]{1,18}")) seg = "{}";
      shape.append('/').append(seg);
    }
    switch (shape.toString()) {
      case "GET /portals": return list(r, visiblePortals(u));
      case "POST /portals": return createPortal(r, u);
      case "GET /portals/{}": return s.json(readable(u, find(p[1], Portal.class)));
      case "GET /portals/{}/workspaces": return list(r, workspaces(u, readable(u, find(p[1], Portal.class))));
      case "POST /portals/{}/workspaces": return createWorkspace(r, u, find(p[1], Portal.class));
      case "GET /portals/{}/users": return list(r, portalUsers(readable(u, find(p[1], Portal.class)), null));
      case "GET /portals/{}/meta-fields": return list(r, fieldsOf(readable(u, find(p[1], Portal.class))));
      case "POST /portals/{}/meta-fields": return createField(r, u, find(p[1], Portal.class));
      case "GET /portals/{}/permissions":
      case "GET /workspaces/{}/permissions":
      case "GET /{node}/{}/permissions": return list(r, permissionsOf(readable(u, resource(p))));
      case "POST /portals/{}/permissions":
      case "POST /workspaces/{}/permissions":
      case "POST /{node}/{}/permissions": return grant(r, u, resource(p));

      case "GET /workspaces/{}": return s.json(readable(u, find(p[1], Workspace.class)));
      case "PUT /workspaces/{}": return renameWorkspace(r, u, find(p[1], Workspace.class));
      case "DELETE /workspaces/{}": return deleteWorkspace(u, find(p[1], Workspace.class));
      case "GET /workspaces/{}/users": {
        Workspace w = readable(u, find(p[1], Workspace.class));
        return list(r, portalUsers(w.portal, w));
      }
      case "GET /workspaces/{}/root-folder/children": return list(r, children(readable(u, find(p[1], Workspace.class)), null, false));
      case "GET /workspaces/{}/trash/children": return list(r, children(readable(u, find(p[1], Workspace.class)), null, true));
      case "POST /workspaces/{}/folders": return createFolder(r, u, find(p[1], Workspace.class), "folder");
      case "POST /workspaces/{}/smart-folders": return createFolder(r, u, find(p[1], Workspace.class), "smart_folder");
      case "POST /workspaces/{}/files/content": return uploadFile(r, u, find(p[1], Workspace.class));
      case "POST /workspaces/{}/files/uploads": return startUpload(r, u, find(p[1], Workspace.class));

      case "GET /{node}/{}": return s.json(readable(u, node(p)));
      case "PUT /{node}/{}": return updateNode(r, u, node(p));
      case "DELETE /{node}/{}": return trash(r, u, node(p));
      case "POST /{node}/{}": return restore(r, u, node(p));
      case "DELETE /{node}/{}/trash": return purgeNode(u, node(p));
      case "GET /{node}/{}/children": {
        Node n = readable(u, node(p));
        if (n.type.equals("file")) throw fail(404, "A file has no children.");
        return list(r, n.type.equals("folder") ? children(n.ws, n, false) : matching(n));
      }
      case "POST /{node}/{}/copy": return copy(r, u, node(p));
      case "GET /{node}/{}/content": {
        Node n = readable(u, node(p));
        if (!n.type.equals("file")) throw fail(404, "Only files have content.");
        return new Reply(200, n.content, n.mime);
      }
      case "POST /{node}/{}/content": return replaceContent(r, u, node(p));
      case "GET /{node}/{}/meta-fields-values": return list(r, s.valuesOf(readable(u, node(p))));
      case "POST /{node}/{}/meta-fields-values": return createValue(r, u, node(p));
      case "GET /{node}/{}/meta-fields-criteria": return list(r, criteriaOf(readable(u, smartFolder(p))));
      case "POST /{node}/{}/meta-fields-criteria": return createCriterion(r, u, smartFolder(p));

      case "GET /users": return list(r, s.each(User.class));
      case "GET /users/{}": return s.json(find(p[1], User.class));
      case "PUT /users/{}": return updateUser(r, u, find(p[1], User.class));
      case "DELETE /users/{}": return deleteUser(u, find(p[1], User.class));
      case "POST /invitations": return invite(r, u);

      case "GET /permissions/{}": {
        Permission perm = find(p[1], Permission.class);
        if (perm.grantTo != u) readable(u, perm.resource);
        return s.json(perm);
      }
      case "PUT /permissions/{}": return updatePermission(r, u, find(p[1], Permission.class));
      case "DELETE /permissions/{}": {
        Permission perm = find(p[1], Permission.class);
        allowed(u, perm.resource, Store.GRANT);
        return remove(perm, perm.resource);
      }

      case "GET /meta-fields": return list(r, s.each(MetaField.class, f -> s.sees(u, f.portal)));
      case "GET /meta-fields/{}": return s.json(readable(u, find(p[1], MetaField.class)));
      case "PUT /meta-fields/{}": return updateField(r, u, find(p[1], MetaField.class));
      case "DELETE /meta-fields/{}": {
        MetaField f = allowed(u, find(p[1], MetaField.class), "admin");
        return remove(f, f.portal);
      }
      case "GET /meta-fields-values/{}": return s.json(readable(u, find(p[1], MetaValue.class)));
      case "PUT /meta-fields-values/{}": {
        MetaValue v = writable(u, find(p[1], MetaValue.class));
        String value = Store.str(r.json(), "value");
        if (value == null) throw fail(400, "A value is required.");
        v.value = value;
        v.touch();
        s.record("change", v, v.resource);
        return s.json(v);
      }
      case "DELETE /meta-fields-values/{}": {
        MetaValue v = writable(u, find(p[1], MetaValue.class));
        return remove(v, v.resource);
      }
      case "GET /meta-fields-criteria/{}": return s.json(readable(u, find(p[1], Criterion.class)));
      case "PUT /meta-fields-criteria/{}": return updateCriterion(r, u, find(p[1], Criterion.class));
      case "DELETE /meta-fields-criteria/{}": {
        Criterion c = writable(u, find(p[1], Criterion.class));
        return remove(c, c.folder);
      }
      case "GET /events": return events(r, u);
      default: throw fail(404, "No such resource: " + r.method + " /" + String.join("/", p));
    }
  }

  // -- lookups and checks

  <T extends E> T find(String id, Class<T> c) {
    E e = id.matches("[0-9]{1,18}") ? s.all.get(Long.parseLong(id)) : null;
    if (!c.isInstance(e)) throw fail(404, "No " + c.getSimpleName().replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase() + " with id " + id + ".");
    return c.cast(e);
  }

  static String typeOf(String collection) {
    return collection.equals("files") ? "file" : collection.equals("folders") ? "folder" : "smart_folder";
  }

  Node node(String[] p) {
    E e = s.all.get(Long.parseLong(p[1])); // the route matched digits only
    if (!(e instanceof Node) || !e.type.equals(typeOf(p[0]))) throw fail(404, "No " + typeOf(p[0]) + " with id " + p[1] + ".");
    return (Node) e;
  }

  Node smartFolder(String[] p) {
    Node n = node(p);
    if (!n.type.equals("smart_folder")) throw fail(404, "Only smart folders have criteria.");
    return n;
  }

  E resource(String[] p) {
    return p[0].equals("portals") ? find(p[1], Portal.class) : p[0].equals("workspaces") ? find(p[1], Workspace.class) : node(p);
  }

  <T extends E> T readable(User u, T e) {
    boolean ok = e instanceof Portal ? s.sees(u, (Portal) e) : s.holds(u, e);
    if (!ok) throw fail(403, "No permission on this " + e.type + ".");
    return e;
  }

  <T extends E> T allowed(User u, T e, String... actions) {
    readable(u, e);
    if (!s.holds(u, e, actions)) throw fail(403, "Not allowed on this " + e.type + ".");
    return e;
  }

  /** Write access; a file locked by someone else refuses changes. */
  <T extends E> T writable(User u, T e) {
    allowed(u, e, Store.WRITE);
    Lock lock = e instanceof Node ? ((Node) e).lock : null;
    if (lock != null && lock.by != u && !Store.past(lock.expiresAt))
      throw fail(423, "The file is locked by another user.");
    return e;
  }

  static void ifMatch(Req r, Node n) {
    String h = r.header("If-Match");
    if (h == null) return;
    h = h.trim().replace("W/", "").replace("\"", "");
    if (!h.equals("*") && !h.equals(String.valueOf(n.etag)))
      throw fail(412, "The etag " + h + " is not the current one (" + n.etag + ").");
  }

  static String name(JsonObject b, boolean required) {
    String name = Store.str(b, "name");
    if (name != null) name = name.trim();
    if ((name == null && required) || (name != null && name.isEmpty())) throw fail(400, "A name is required.");
    return name;
  }

  static long idOf(JsonElement el) {
    if (el == null || el.isJsonNull()) return 0;
    if (el.isJsonPrimitive()) return el.getAsLong();
    JsonElement id = el.getAsJsonObject().get("id");
    if (id == null || id.isJsonNull()) id = el.getAsJsonObject().get("entity_id");
    return id == null || id.isJsonNull() ? 0 : id.getAsLong();
  }

  /** A target folder given by id (0 or none: the workspace root); it must be in that workspace. */
  Node folder(User u, Workspace w, long id) {
    if (id == 0) return null;
    E e = s.all.get(id);
    if (!(e instanceof Node) || !e.type.equals("folder")) throw fail(404, "No folder with id " + id + ".");
    Node f = (Node) e;
    if (w != null && f.ws != w) throw fail(400, "The parent folder is in another workspace.");
    if (gone(f)) throw fail(400, "The parent folder is in the trash.");
    return writable(u, f);
  }

  static boolean gone(Node n) {
    for (Node c = n; c != null; c = c.parent) if (c.trashed) return true;
    return false;
  }

  // -- listings

  /** A paged envelope when offset or limit is given (GetMany), otherwise a bare array (GetAll). */
  JsonElement list(Req r, List<? extends E> items) {
    int offset = Math.max(0, intParam(r, "offset", 0)), limit = intParam(r, "limit", Integer.MAX_VALUE);
    if (!paged(r)) offset = 0;
    int end = paged(r) ? (int) Math.min(items.size(), (long) offset + limit) : items.size();
    return page(r, s.array(items.subList(Math.min(offset, end), end)),
        Math.max(offset, end), end < items.size());
  }

  static boolean paged(Req r) { return r.query.containsKey("offset") || r.query.containsKey("limit"); }

  JsonElement page(Req r, JsonArray entries, int next, boolean more) {
    return paged(r) ? s.put(new JsonObject(), "entries", entries, "next_offset", next, "has_more", more) : entries;
  }

  static int intParam(Req r, String k, int dflt) {
    String v = r.query.get(k);
    if (v == null || v.isEmpty()) return dflt;
    try {
      return Integer.parseInt(v);
    } catch (NumberFormatException e) {
      throw fail(400, "Bad " + k + ": " + v);
    }
  }

  List<Portal> visiblePortals(User u) { return s.each(Portal.class, p -> s.sees(u, p)); }

  List<Workspace> workspaces(User u, Portal p) { return s.each(Workspace.class, w -> w.portal == p && s.holds(u, w)); }

  List<User> portalUsers(Portal p, Workspace w) {
    Set<User> out = new LinkedHashSet<>();
    if (p.owner != null) out.add(p.owner);
    for (Permission perm : s.each(Permission.class))
      if (w == null ? s.portalOf(perm.resource) == p : perm.resource == w || perm.resource == p) out.add(perm.grantTo);
    return new ArrayList<>(out);
  }

  List<MetaField> fieldsOf(Portal p) { return s.each(MetaField.class, f -> f.portal == p); }

  List<Permission> permissionsOf(E resource) { return s.each(Permission.class, x -> x.resource == resource); }

  List<Criterion> criteriaOf(Node folder) { return s.each(Criterion.class, c -> c.folder == folder); }

  /** Children of a folder (or of the root when folder is null), or the workspace's trash. */
  List<Node> children(Workspace w, Node folder, boolean trash) {
    return s.each(Node.class, n -> n.ws == w && (trash ? n.trashed : n.parent == folder && !n.trashed));
  }

  /** The files and folders of the smart folder's workspace that meet all of its criteria. */
  List<Node> matching(Node smart) {
    List<Criterion> criteria = criteriaOf(smart);
    return s.each(Node.class, n -> n.ws == smart.ws && !n.type.equals("smart_folder") && !gone(n)
        && !criteria.isEmpty() && criteria.stream().allMatch(
            c -> s.valuesOf(n).stream().anyMatch(v -> v.field == c.field && meets(c, v.value))));
  }

  static boolean meets(Criterion c, String value) {
    String v = value == null ? "" : value, want = c.value == null ? "" : c.value;
    switch (c.condition) {
      case "ne": return !v.equals(want);
      case "contains": return v.toLowerCase().contains(want.toLowerCase());
      default: return v.equals(want);
    }
  }

  JsonElement events(Req r, User u) {
    int offset = Math.max(0, intParam(r, "offset", 0)), limit = intParam(r, "limit", Integer.MAX_VALUE), i = offset;
    JsonArray entries = new JsonArray();
    for (; i < s.events.size() && entries.size() < limit; i++) {
      Event ev = s.events.get(i);
      boolean mine = ev.scope instanceof Permission ? ((Permission) ev.scope).grantTo == u : false;
      E scope = ev.scope instanceof Permission ? ((Permission) ev.scope).resource : ev.scope;
      if (!mine && !(scope instanceof Portal ? s.sees(u, (Portal) scope) : s.holds(u, scope))) continue;
      entries.add(s.put(new JsonObject(), "id", ev.id, "entity_type", "event", "type", ev.type, "source", ev.source,
          "created_at", ev.created, "modified_at", ev.created));
    }
    return page(r, entries, i, i < s.events.size());
  }

  // -- sign-in, sign-up, users

  Object token(Req r) {
    String grant = r.text("grant_type");
    User u;
    String refresh;
    if ("password".equals(grant)) {
      u = s.userByEmail(r.text("username"));
      String password = r.text("password");
      if (u == null || u.password == null || !u.password.equals(password)) throw fail(401, "Wrong e-mail or password.");
      if (!u.confirmed) throw fail(401, "The e-mail address is not confirmed yet.");
      refresh = s.token("refresh");
      s.refreshTokens.put(refresh, u);
    } else if ("refresh_token".equals(grant)) {
      refresh = r.text("refresh_token");
      u = refresh == null ? null : s.refreshTokens.get(refresh);
      if (u == null) throw fail(401, "Unknown refresh token.");
    } else {
      throw fail(400, "Unsupported grant type: " + grant);
    }
    String access = s.token("access");
    s.accessTokens.put(access, new Token(u, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
    return s.put(new JsonObject(), "access_token", access, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
        "refresh_token", refresh);
  }

  User authenticate(Req r) {
    String h = r.header("Authorization");
    if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw fail(401, "A bearer token is required.");
    Token t = s.accessTokens.get(h.substring(7).trim());
    if (t == null || t.expiresAt < System.currentTimeMillis() || !s.all.containsKey(t.user.id))
      throw fail(401, "The access token is unknown or expired.");
    return t.user;
  }

  Object signUp(Req r) {
    JsonObject b = r.json();
    String email = Store.str(b, "email"), password = Store.str(b, "password");
    if (email == null || !email.contains("@") || password == null || password.isEmpty())
      throw fail(400, "An e-mail address and a password are required.");
    if (s.userByEmail(email) != null) throw fail(409, "A user with that e-mail exists already.");
    User u = s.add(new User());
    u.email = email.trim();
    u.password = password;
    u.confirmToken = s.token("confirm");
    s.record("create", u, u);
    return created(s.json(u));
  }

  Object confirm(String token) {
    for (User u : s.each(User.class)) {
      if (token.equals(u.confirmToken)) {
        u.confirmed = true;
        u.confirmToken = null;
        u.touch();
        s.record("change", u, u);
        return s.json(u);
      }
    }
    throw fail(404, "Unknown confirmation token.");
  }

  Object invite(Req r, User u) {
    JsonObject b = r.json();
    String email = Store.str(b, "email");
    Portal p = find(String.valueOf(idOf(b.get("portal"))), Portal.class);
    allowed(u, p, Store.GRANT);
    if (email == null || !email.contains("@")) throw fail(400, "An e-mail address is required.");
    String token = s.token("invite");
    s.invitations.put(token, new Object[] {email.trim(), p});
    return created(s.put(new JsonObject(), "email", email.trim(), "portal", p));
  }

  Object accept(String token) {
    Object[] inv = s.invitations.get(token);
    if (inv == null) throw fail(404, "Unknown invitation.");
    User u = s.userByEmail((String) inv[0]);
    if (u == null) throw fail(404, "No user with the invited e-mail; sign up first.");
    s.invitations.remove(token);
    Portal p = (Portal) inv[1];
    if (!s.all.containsKey(p.id)) throw fail(404, "The portal no longer exists.");
    if (!s.sees(u, p)) {
      Permission perm = s.add(new Permission());
      perm.grantTo = u;
      perm.resource = p;
      perm.actions.add("access");
      s.record("create", perm, perm);
    }
    return s.json(p);
  }

  Object updateUser(Req r, User u, User target) {
    if (target != u) throw fail(403, "Only the user may change the account.");
    JsonObject b = r.json();
    String email = Store.str(b, "email");
    if (email != null && s.userByEmail(email) != null && s.userByEmail(email) != u)
      throw fail(409, "A user with that e-mail exists already.");
    if (email != null) u.email = email.trim();
    if (b.has("name")) u.name = Store.str(b, "name");
    if (b.has("job_title")) u.jobTitle = Store.str(b, "job_title");
    if (b.has("phone")) u.phone = Store.str(b, "phone");
    if (b.has("address")) u.address = Store.str(b, "address");
    if (b.has("avatar_url")) u.avatarUrl = Store.str(b, "avatar_url");
    u.touch();
    s.record("change", u, u);
    return s.json(u);
  }

  Object deleteUser(User u, User target) {
    if (target != u) throw fail(403, "Only the user may delete the account.");
    for (Portal p : s.each(Portal.class))
      if (p.owner == u) throw fail(409, "The user owns portal " + p.name + ".");
    s.accessTokens.values().removeIf(t -> t.user == u);
    s.refreshTokens.values().removeIf(x -> x == u);
    return remove(u, u);
  }

  /** Records a delete event, then drops the entity and what hangs off it; 204. */
  Object remove(E e, E scope) {
    s.record("delete", e, e instanceof Permission ? e : scope);
    s.purge(e);
    return null;
  }

  // -- portals, workspaces, permissions

  Object createPortal(Req r, User u) {
    String name = name(r.json(), true);
    for (Portal p : s.each(Portal.class))
      if (p.name.equalsIgnoreCase(name)) throw fail(409, "A portal named " + name + " exists already.");
    Portal p = s.add(new Portal());
    p.name = name;
    p.owner = u;
    s.record("create", p, p);
    return created(s.json(p));
  }

  Object createWorkspace(Req r, User u, Portal p) {
    allowed(u, p, "admin");
    String name = name(r.json(), true);
    checkWorkspaceName(p, name, null);
    Workspace w = s.add(new Workspace());
    w.name = name;
    w.portal = p;
    s.record("create", w, w);
    return created(s.json(w));
  }

  void checkWorkspaceName(Portal p, String name, Workspace self) {
    for (Workspace w : s.each(Workspace.class))
      if (w.portal == p && w != self && w.name.equalsIgnoreCase(name))
        throw fail(409, "A workspace named " + name + " exists already.");
  }

  Object renameWorkspace(Req r, User u, Workspace w) {
    allowed(u, w, "admin");
    String name = name(r.json(), false);
    if (name != null && !name.equals(w.name)) {
      checkWorkspaceName(w.portal, name, w);
      w.name = name;
      w.touch();
      s.record("rename", w, w);
    }
    return s.json(w);
  }

  Object deleteWorkspace(User u, Workspace w) {
    allowed(u, w, "admin");
    return remove(w, w.portal);
  }

  Set<String> actions(JsonObject b) {
    Set<String> out = new LinkedHashSet<>();
    JsonElement a = b.get("actions");
    if (a == null || !a.isJsonArray() || a.getAsJsonArray().isEmpty()) throw fail(400, "Actions are required.");
    for (JsonElement el : a.getAsJsonArray()) {
      String action = el.getAsString().trim().toLowerCase();
      if (!Store.ACTIONS.contains(action)) throw fail(400, "Unknown action: " + action);
      out.add(action);
    }
    return out;
  }

  User grantee(JsonElement g) {
    if (g == null || !g.isJsonObject()) throw fail(400, "grant_to is required.");
    String type = Store.str(g.getAsJsonObject(), "entity_type");
    if (type != null && !type.equalsIgnoreCase("user")) throw fail(400, "Only users can be granted permissions.");
    return find(String.valueOf(idOf(g)), User.class);
  }

  Object grant(Req r, User u, E resource) {
    allowed(u, resource, Store.GRANT);
    JsonObject b = r.json();
    User to = grantee(b.get("grant_to"));
    Set<String> actions = actions(b);
    for (Permission perm : permissionsOf(resource)) {
      if (perm.grantTo == to) {
        perm.actions.addAll(actions);
        perm.touch();
        s.record("change", perm, perm);
        return s.json(perm);
      }
    }
    Permission perm = s.add(new Permission());
    perm.grantTo = to;
    perm.resource = resource;
    perm.actions.addAll(actions);
    s.record("create", perm, perm);
    return created(s.json(perm));
  }

  Object updatePermission(Req r, User u, Permission perm) {
    allowed(u, perm.resource, Store.GRANT);
    JsonObject b = r.json();
    if (b.has("grant_to")) {
      User to = grantee(b.get("grant_to"));
      for (Permission other : permissionsOf(perm.resource))
        if (other != perm && other.grantTo == to) throw fail(409, "That user holds a permission here already.");
      perm.grantTo = to;
    }
    if (b.has("actions")) {
      Set<String> actions = actions(b);
      perm.actions.clear();
      perm.actions.addAll(actions);
    }
    perm.touch();
    s.record("change", perm, perm);
    return s.json(perm);
  }

  // -- drive: folders, files, trash

  Node newNode(String type, String name, Workspace w, Node parent, User u) {
    Node n = s.add(new Node(type));
    n.name = name;
    n.ws = w;
    n.parent = parent;
    n.modifiedBy = u;
    n.contentCreated = n.contentModified = n.created;
    return n;
  }

  Object createFolder(Req r, User u, Workspace w, String type) {
    writable(u, w);
    JsonObject b = r.json();
    String name = name(b, true);
    Node parent = folder(u, w, idOf(b.get("parent")));
    Node n = newNode(type, name, w, parent, u);
    s.record("create", n, n);
    return created(s.json(n));
  }

  Object updateNode(Req r, User u, Node n) {
    writable(u, n);
    ifMatch(r, n);
    JsonObject b = r.json();
    if (b.has("shared_link")) return shareLink(u, n, b.get("shared_link"));
    List<String> events = new ArrayList<>();
    if (b.has("lock")) {
      JsonElement l = b.get("lock");
      if (l.isJsonNull()) {
        n.lock = null;
      } else {
        Lock lock = s.add(new Lock());
        lock.by = u;
        lock.expiresAt = Store.str(l.getAsJsonObject(), "expires_at");
        n.lock = lock;
      }
      events.add("change");
    }
    String name = name(b, false);
    if (name != null && !name.equals(n.name)) {
      n.name = name;
      events.add("rename");
    }
    if (b.has("parent")) {
      Node to = folder(u, n.ws, idOf(b.get("parent")));
      if (to != null && s.chain(to).contains(n)) throw fail(400, "A folder cannot move into itself.");
      if (to != n.parent) {
        n.parent = to;
        events.add("move");
      }
    }
    if (events.isEmpty()) events.add("change");
    s.bump(n);
    for (String ev : events) s.record(ev, n, n);
    return s.json(n);
  }

  /** Creates (or, with no access type, removes) the shared link of a file; answers the link. */
  Object shareLink(User u, Node n, JsonElement body) {
    String access = body.isJsonObject() ? Store.str(body.getAsJsonObject(), "access_type") : null;
    Link link = n.link;
    if (access == null) {
      if (link == null) throw fail(404, "The item has no shared link.");
      n.link = null;
    } else {
      if (link == null) {
        link = s.add(new Link());
        link.owner = n;
        link.token = s.token("link");
      }
      link.accessType = access;
      link.touch();
      n.link = link;
    }
    s.bump(n);
    s.record("change", n, n);
    return s.json(link);
  }

  Object sharedLink(User u, String token) {
    for (Node n : s.each(Node.class)) {
      if (n.link != null && n.link.token.equals(token)) {
        if (!"public".equalsIgnoreCase(n.link.accessType)) readable(u, n);
        return s.json(n);
      }
    }
    throw fail(404, "Unknown shared link.");
  }

  Object trash(Req r, User u, Node n) {
    writable(u, n);
    ifMatch(r, n);
    if (n.trashed) throw fail(404, "The item is in the trash already.");
    n.trashed = true;
    s.bump(n);
    s.record("delete", n, n);
    return null;
  }

  Object purgeNode(User u, Node n) {
    writable(u, n);
    if (!n.trashed) throw fail(404, "The item is not in the trash.");
    return remove(n, n.ws);
  }

  Object restore(Req r, User u, Node n) {
    writable(u, n);
    if (!n.trashed) throw fail(409, "The item is not in the trash.");
    JsonObject b = r.json();
    String name = name(b, false);
    if (b.has("parent")) n.parent = folder(u, n.ws, idOf(b.get("parent")));
    else if (n.parent != null && (gone(n.parent) || !s.all.containsKey(n.parent.id))) n.parent = null;
    if (name != null) n.name = name;
    n.trashed = false;
    s.bump(n);
    s.record("create", n, n);
    return s.json(n);
  }

  Object copy(Req r, User u, Node src) {
    readable(u, src);
    if (src.type.equals("smart_folder")) throw fail(404, "Smart folders are not copied.");
    JsonObject b = r.json();
    long pid = idOf(b.get("parent"));
    Node to = pid == 0 ? null : folder(u, null, pid);
    Workspace w = to != null ? to.ws : writable(u, src.ws);
    if (to != null && s.chain(to).contains(src)) throw fail(400, "A folder cannot be copied into itself.");
    String name = name(b, false);
    Node c = copyTree(src, w, to, name != null ? name : src.name, u);
    s.record("create", c, c);
    return created(s.json(c));
  }

  Node copyTree(Node src, Workspace w, Node parent, String name, User u) {
    List<Node> kids = children(src.ws, src, false);
    Node c = newNode(src.type, name, w, parent, u);
    c.mime = src.mime;
    c.content = src.content;
    c.contentCreated = src.contentCreated;
    c.contentModified = src.contentModified;
    if (c.type.equals("file")) c.versionId = s.newId();
    if (src.type.equals("folder")) for (Node k : kids) copyTree(k, w, c, k.name, u);
    return c;
  }

  // -- content

  /** The bytes of the request: its "file" part, or a finished upload named by "upload_id". */
  byte[] content(Req r, User u, Workspace w) {
    String uploadId = r.text("upload_id");
    if (uploadId != null) {
      Upload up = s.uploads.get(uploadId.trim());
      if (up == null || up.user != u || up.ws != w) throw fail(404, "Unknown upload " + uploadId + ".");
      if (up.data.size() != up.size)
        throw fail(400, "The upload holds " + up.data.size() + " of " + up.size + " bytes.");
      s.uploads.remove(up.id);
      return up.data.toByteArray();
    }
    StandInServer.Part file = r.form().get("file");
    if (file == null) throw fail(400, "A file part or an upload_id is required.");
    return file.data;
  }

  Object uploadFile(Req r, User u, Workspace w) {
    writable(u, w);
    String name = r.text("name");
    if (name == null || name.trim().isEmpty()) throw fail(400, "A name is required.");
    String pid = r.text("parent_id");
    Node parent;
    try {
      parent = folder(u, w, pid == null || pid.trim().isEmpty() ? 0 : Long.parseLong(pid.trim()));
    } catch (NumberFormatException e) {
      throw fail(400, "Bad parent_id: " + pid);
    }
    byte[] data = content(r, u, w);
    Node n = newNode("file", name.trim(), w, parent, u);
    n.content = data;
    n.mime = Store.mimeOf(n.name);
    n.versionId = s.newId();
    n.versionComment = r.text("comment");
    if (r.text("content_created_at") != null) n.contentCreated = r.text("content_created_at");
    if (r.text("content_modified_at") != null) n.contentModified = r.text("content_modified_at");
    s.record("create", n, n);
    return created(s.json(n));
  }

  Object replaceContent(Req r, User u, Node n) {
    writable(u, n);
    if (!n.type.equals("file")) throw fail(404, "Only files have content.");
    ifMatch(r, n);
    n.content = content(r, u, n.ws);
    n.versionId = s.newId();
    n.versionComment = r.text("comment");
    n.modifiedBy = u;
    n.contentModified = r.text("content_modified_at") != null ? r.text("content_modified_at") : Store.now();
    s.bump(n);
    s.record("content_update", n, n);
    return s.json(n);
  }

  JsonObject uploadToken(Upload up) {
    return s.put(new JsonObject(), "id", up.id, "offset", up.data.size(), "expires_at", up.expiresAt);
  }

  Object startUpload(Req r, User u, Workspace w) {
    writable(u, w);
    JsonObject b = r.json();
    folder(u, w, idOf(b.get("parent_id")));
    JsonElement size = b.get("size");
    if (size == null || size.isJsonNull() || size.getAsLong() < 0) throw fail(400, "A size is required.");
    Upload up = new Upload();
    up.id = s.token("upload");
    up.user = u;
    up.ws = w;
    up.size = size.getAsLong();
    up.expiresAt = Store.inSeconds(24 * 3600);
    s.uploads.put(up.id, up);
    return created(uploadToken(up));
  }

  Object uploadChunk(Req r, User u, String id) {
    Upload up = s.uploads.get(id);
    if (up == null || up.user != u) throw fail(404, "Unknown upload " + id + ".");
    String offset = r.text("offset");
    StandInServer.Part file = r.form().get("file");
    if (file == null) throw fail(400, "A file part is required.");
    if (offset == null || !offset.trim().equals(String.valueOf(up.data.size())))
      throw fail(409, "The offset " + offset + " is not the upload's offset " + up.data.size() + ".");
    if (up.data.size() + file.data.length > up.size) throw fail(400, "The chunk goes beyond the declared size.");
    up.data.write(file.data, 0, file.data.length);
    return uploadToken(up);
  }

  // -- meta fields, values, criteria

  MetaField field(JsonObject b, Portal p) {
    MetaField f = find(String.valueOf(idOf(b.get("meta_field"))), MetaField.class);
    if (f.portal != p) throw fail(400, "The meta field belongs to another portal.");
    return f;
  }

  Object createField(Req r, User u, Portal p) {
    allowed(u, p, "admin");
    JsonObject b = r.json();
    String name = name(b, true);
    for (MetaField f : fieldsOf(p)) if (f.name.equalsIgnoreCase(name)) throw fail(409, "The meta field exists already.");
    MetaField f = s.add(new MetaField());
    f.portal = p;
    f.name = name;
    f.kind = Store.str(b, "type") != null ? Store.str(b, "type") : "text";
    f.options = options(b);
    s.record("create", f, p);
    return created(s.json(f));
  }

  static List<String> options(JsonObject b) {
    List<String> out = new ArrayList<>();
    if (b.has("options") && b.get("options").isJsonArray())
      for (JsonElement o : b.getAsJsonArray("options")) out.add(o.getAsString());
    return out;
  }

  Object updateField(Req r, User u, MetaField f) {
    allowed(u, f, "admin");
    JsonObject b = r.json();
    String name = name(b, false);
    if (name != null) {
      for (MetaField o : fieldsOf(f.portal))
        if (o != f && o.name.equalsIgnoreCase(name)) throw fail(409, "The meta field exists already.");
      f.name = name;
    }
    if (Store.str(b, "type") != null) f.kind = Store.str(b, "type");
    if (b.has("options")) f.options = options(b);
    f.touch();
    s.record("change", f, f.portal);
    return s.json(f);
  }

  Object createValue(Req r, User u, Node n) {
    writable(u, n);
    JsonObject b = r.json();
    MetaValue v = new MetaValue();
    v.field = field(b, n.ws.portal);
    v.value = Store.str(b, "value");
    if (v.value == null) throw fail(400, "A value is required.");
    v.resource = n;
    s.add(v);
    s.record("create", v, n);
    return created(s.json(v));
  }

  Object createCriterion(Req r, User u, Node folder) {
    writable(u, folder);
    JsonObject b = r.json();
    Criterion c = new Criterion();
    c.field = field(b, folder.ws.portal);
    c.condition = condition(Store.str(b, "condition_type"));
    c.value = Store.str(b, "value");
    c.folder = folder;
    s.add(c);
    s.record("create", c, folder);
    return created(s.json(c));
  }

  static String condition(String c) {
    String v = c == null ? "eq" : c.trim().toLowerCase();
    if (!CONDITIONS.contains(v)) throw fail(400, "Unknown condition_type " + c + "; one of " + CONDITIONS + ".");
    return v;
  }

  Object updateCriterion(Req r, User u, Criterion c) {
    writable(u, c);
    JsonObject b = r.json();
    if (b.has("condition_type")) c.condition = condition(Store.str(b, "condition_type"));
    if (b.has("value")) c.value = Store.str(b, "value");
    if (b.has("meta_field")) c.field = field(b, c.folder.ws.portal);
    c.touch();
    s.record("change", c, c.folder);
    return s.json(c);
  }
}
