package se.teldetro.icoordinator.stub;

import java.lang.reflect.Field;

/** Changes the running stand-in's state from the server side, as another client or an admin would. */
public final class StandInState {
  private StandInState() {}

  /** Grants a user actions on the drive entry of that name. */
  public static void grant(StandInServer server, String email, String nodeName, String... actions) {
    Store s = store(server);
    synchronized (s) {
      Store.Permission perm = new Store.Permission();
      perm.grantTo = s.userByEmail(email);
      perm.resource = s.each(Store.Node.class, n -> n.name.equals(nodeName)).get(0);
      for (String a : actions) perm.actions.add(a);
      s.add(perm);
    }
  }

  /** Moves the entry of that name, with all it holds, into a portal of another user's that the others may not see. */
  public static void moveAway(StandInServer server, String nodeName, String toOwner) {
    Store s = store(server);
    synchronized (s) {
      Store.Portal p = new Store.Portal();
      p.name = "Elsewhere";
      p.owner = s.userByEmail(toOwner);
      Store.Workspace w = new Store.Workspace();
      w.name = "Elsewhere";
      w.portal = s.add(p);
      s.add(w);
      Store.Node moved = s.each(Store.Node.class, n -> n.name.equals(nodeName)).get(0);
      for (Store.Node n : s.each(Store.Node.class, n -> s.chain(n).contains(moved))) n.ws = w;
      moved.parent = null;
    }
  }

  /** Ends every session: access and refresh tokens stop working, as after a revocation. */
  public static void revokeSessions(StandInServer server) {
    Store s = store(server);
    synchronized (s) {
      s.accessTokens.clear();
      s.refreshTokens.clear();
    }
  }

  private static Store store(StandInServer server) {
    try {
      Field f = StandInServer.class.getDeclaredField("store");
      f.setAccessible(true);
      return (Store) f.get(server);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
