/*
 * A shared link attached to a file, holding an access type and a token. resource fetches the
 * linked file by its token. Creating and deleting a link are both updates of the owning entity,
 * whose body is a Wrapper that nests a Naive under a sharedLink field.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

public class SharedLink extends Entity {
  /**
   * The inner part of the request body; it carries only the access type.
   */
  static class Naive {
    protected final String accessType;

    Naive(String accessType) { this.accessType = accessType; }
  }

  /**
   * The outer request body, holding a Naive under the sharedLink field. A null access type is what
   * delete sends.
   */
  static class Wrapper {
    protected final Naive sharedLink;

    Wrapper(String accessType) { this.sharedLink = new Naive(accessType); }
  }

  private String accessType;
  private String token;
  /**
   * delete uses this as the update token, so setOwner must be called before delete.
   */
  private transient Entity owner;

  @Override public String name() { return ""; }

  public String accessType() {return accessType; }

  public String token() { return StringUtils.ensureString(token); }

  /**
   * Sends a GET to "/shared-links/" plus the token through the transport, then unwraps the
   * response as a BaseFile.
   */
  public Promise<BaseFile> resource() {
    return client().transport().enqueue(new Request.Builder().url("/shared-links/" + token()).get().build())
        .then(Unwrapper.unwrapResponseAs(BaseFile.class));
  }

  /**
   * Updates the owner with a null access type. The SharedLink the server returns is discarded, and
   * the promise is fulfilled with null.
   */
  public Promise<Void> delete() {
    return client().updateOneAs(new EntityRequest.UpdateOne.Builder()
            .token(owner)
            .allowRetries()
            .body(new Wrapper(null), Wrapper.class)
            .build(),
        SharedLink.class)
        .thenFulfillWith(null);
  }

  /**
   * Rejects a null owner here, so the failure appears when the owner is set rather than later in
   * delete.
   */
  void setOwner(Entity owner) {
    this.owner = ObjectUtils.requireNonNull(owner);
  }

  /**
   * Collects the access type. Each subclass decides in submit how the link is created.
   */
  public static abstract class Builder<C extends SharedLink> {
    protected String accessType;

    public Builder<C> accessType(String accessType) {
      this.accessType = accessType;
      return this;
    }

    public abstract Promise<C> submit();
  }
}
