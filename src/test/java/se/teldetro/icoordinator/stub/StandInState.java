package se.teldetro.icoordinator.stub;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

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

  /** Puts a filter in front of every route of the running stand-in, as a proxy on the way would be. */
  public static void filter(StandInServer server, Filter filter) {
    try {
      Field f = StandInServer.class.getDeclaredField("http");
      f.setAccessible(true);
      HttpServer http = (HttpServer) f.get(server);
      Method handle = StandInServer.class.getDeclaredMethod("handle", HttpExchange.class);
      handle.setAccessible(true);
      http.removeContext("/");
      http.createContext("/", ex -> {
        try {
          handle.invoke(server, ex);
        } catch (ReflectiveOperationException e) {
          throw new IOException(e);
        }
      }).getFilters().add(filter);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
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
