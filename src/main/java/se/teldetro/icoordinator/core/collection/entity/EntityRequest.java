package se.teldetro.icoordinator.core.collection.entity;

import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyObject;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

/**
 * Parent type for all entity-type on-the-wire requests.
 */
public abstract class EntityRequest {

  /**
   * The request is built once, in the subclass constructor, from the builder's state at that
   * moment; later builder changes do not affect it.
   */
  private final Request request;

  EntityRequest(Request request) {
    this.request = request;
  }

  Request toRequest() {
    return this.request;
  }

  /**
   * Super-builder with provisions for tags and headers.
   *
   * @param <Self> self-type hack.
   */
  public static abstract class Builder<Self extends Builder<?, R>, R extends EntityRequest> {

    /**
     * Tags, headers and retries collect here; each subclass constructor adds the URL and HTTP
     * method last and builds it.
     */
    protected final Request.Builder requestBuilder = new Request.Builder();

    Builder() {
    }

    /**
     * Add a named string tag to this request.
     *
     * @return this builder.
     */
    public Self tag(String key, String value) {
      requestBuilder.tag(key, value);
      // Returning self() rather than this keeps the concrete builder type, so chained calls can
      // still reach subclass methods such as body().
      return self();
    }

    /**
     * Set a named header on this request.
     *
     * @return this builder.
     */
    public Self header(String name, String value) {
      requestBuilder.header(name, value);
      return self();
    }

    /**
     * Allow retries on this request, if necessary.
     *
     * @return This builder
     */
    public Self allowRetries() {
      requestBuilder.allowRetries();
      return self();
    }

    /**
     * Build the request.
     */
    public abstract R build();

    /**
     * Returns this builder.
     */
    protected abstract Self self();

  }

  /**
   * Builder with support for collection type requests.
   *
   * @param <Self> self-type hack.
   */
  public static abstract class CollectionBuilder<Self extends CollectionBuilder<?, R>,
      R extends EntityRequest>
      extends Builder<Self, R> {

    private String collectionUri = null;
    private EntityToken parentToken = null;

    CollectionBuilder() {
    }

    /**
     * Set URI for the target collection.
     *
     * @return this builder.
     */
    public Self collectionUri(String uri) {
      this.collectionUri = uri;
      return self();
    }

    /**
     * Set parent token.
     *
     * @return this builder.
     */
    public Self parentToken(EntityToken token) {
      this.parentToken = token;
      return self();
    }

    /**
     * @return target collection URI.
     */
    protected String collectionUri() {
      return this.collectionUri;
    }

    /**
     * @return parent token, if any.
     */
    protected EntityToken parentToken() {
      return this.parentToken;
    }

    /**
     * Validate and throw if this builder is missing any bits.
     */
    protected void validate() {
      // Only the URI is required; the parent token may stay null and is passed on as such.
      if (this.collectionUri == null) {
        throw new IllegalArgumentException("No entity collection URI given.");
      }
    }

  }

  /**
   * Builder with support for individual resource requests.
   *
   * @param <Self> self-type hack.
   */
  public static abstract class ResourceBuilder<Self extends ResourceBuilder<?, R>,
      R extends EntityRequest>
      extends Builder<Self, R> {

    private EntityToken token = null;
    private String uri = null;

    ResourceBuilder() {
    }

    /**
     * Set the token for the target entity.
     *
     * @return this builder.
     */
    public Self token(EntityToken token) {
      this.token = token;
      return self();
    }

    /**
     * Set the type and id for the target entity.
     *
     * @return this builder.
     */
    public Self token(EntityType type, long id) {
      this.token = EntityToken.create(type, id);
      return self();
    }

    /**
     * Override the constructed URI.
     *
     * @return this builder.
     */
    public Self uri(String uri) {
      this.uri = uri;
      return self();
    }

    /**
     * @return target token.
     */
    protected EntityToken token() {
      return this.token;
    }

    /**
     * @return the target URI.
     */
    protected String uri() {
      // An explicit uri() wins over the token's URI. build() runs validate() first, so the token
      // is never null when this falls back to it.
      return (this.uri != null) ? this.uri : this.token.uri();
    }

    /**
     * Validate and throw if this builder is missing any bits.
     */
    protected void validate() {
      // A token is required even when uri(String) was set, because the built requests expose it
      // through token().
      if (this.token == null) {
        throw new IllegalArgumentException("No entity token given.");
      }
    }

  }

  /**
   * {@link EntityRequest.AddOne} request.
   */
  public static class AddOne extends EntityRequest {

    AddOne(Builder builder) {
      // POSTs the body to the collection URI. build() has already checked that the URI, object and
      // type are all set.
      super(builder.requestBuilder
          .url(builder.collectionUri())
          .post(RequestBodyObject.of(builder.object, builder.type))
          .build());
    }

    /**
     * {@link AddOne} builder.
     */
    public static class Builder extends CollectionBuilder<Builder, AddOne> {

      Object object = null;

      Type type = null;

      /**
       * Set the given object and its type as body of this request.
       *
       * @return this builder.
       */
      public Builder body(Object object, Type type) {
        this.object = object;
        this.type = type;
        return this;
      }

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public AddOne build() {
        // The collection URI is checked before the body, so a builder missing both reports the URI
        // first.
        validate();
        if (this.object == null) {
          throw new IllegalArgumentException("No body object given.");
        }
        if (this.type == null) {
          throw new IllegalArgumentException("No body type given.");
        }
        return new AddOne(this);
      }

    }

  }

  /**
   * {@link EntityRequest.DeleteOne} request.
   */
  public static class DeleteOne extends EntityRequest {

    private final EntityToken token;

    DeleteOne(Builder builder) {
      // Called only after validate() in build(), so uri() cannot fall back to a null token.
      super(builder.requestBuilder.url(builder.uri()).delete().build());
      this.token = builder.token();
    }

    public EntityToken token() {
      return this.token;
    }

    /**
     * {@link EntityRequest.DeleteOne} request builder.
     */
    public static class Builder extends ResourceBuilder<Builder, DeleteOne> {

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public DeleteOne build() {
        validate();
        return new DeleteOne(this);
      }

    }

  }

  /**
   * {@link EntityRequest.GetAll} request.
   */
  public static class GetAll extends EntityRequest {

    private final String collectionUri;
    private final EntityToken parentToken;

    GetAll(Builder builder) {
      super(builder.requestBuilder.url(builder.collectionUri()).get().build());
      this.collectionUri = builder.collectionUri();
      this.parentToken = builder.parentToken();
    }

    public String collectionUri() {
      return this.collectionUri;
    }

    public EntityToken parentToken() {
      return this.parentToken;
    }

    /**
     * {@link EntityRequest.GetAll} request builder.
     */
    public static class Builder extends CollectionBuilder<Builder, GetAll> {

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public GetAll build() {
        validate();
        return new GetAll(this);
      }

    }

  }

  /**
   * {@link EntityRequest.GetMany} request.
   */
  public static class GetMany extends EntityRequest {

    private final String collectionUri;
    private final EntityToken parentToken;
    private final OffsetLimit offsetLimit;

    GetMany(Builder builder) {
      // The query string is the OffsetLimit's string form appended after "?". build() replaces a
      // null limit with EVERYTHING first, so "null" never reaches the URL.
      super(builder.requestBuilder
          .url(builder.collectionUri() + "?" + builder.offsetLimit)
          .get()
          .build());
      this.collectionUri = builder.collectionUri();
      this.parentToken = builder.parentToken();
      this.offsetLimit = builder.offsetLimit;
    }

    public String collectionUri() {
      return this.collectionUri;
    }

    public EntityToken parentToken() {
      return this.parentToken;
    }

    public OffsetLimit offsetLimit() {
      return this.offsetLimit;
    }

    /**
     * {@link EntityRequest.GetMany} request builder.
     */
    public static class Builder extends CollectionBuilder<Builder, GetMany> {

      protected OffsetLimit offsetLimit = null;

      /**
       * Set offset the response, if any.
       *
       * @param offsetLimit
       *     Offset limit object. Can be {@code null}, in which case
       *     {@link OffsetLimit#EVERYTHING} is used.
       * @return This builder object.
       */
      public Builder offsetLimit(OffsetLimit offsetLimit) {
        this.offsetLimit = offsetLimit;
        return this;
      }

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public GetMany build() {
        validate();
        // A null limit means no paging. Note that build() stores this default back into the
        // builder.
        if (this.offsetLimit == null) {
          this.offsetLimit = OffsetLimit.EVERYTHING;
        }
        return new GetMany(this);
      }

    }

  }

  /**
   * {@link EntityRequest.GetOne} request.
   */
  public static class GetOne extends EntityRequest {

    private final EntityToken token;

    GetOne(Builder builder) {
      // GETs the single resource at the overridden URI or the token's URI.
      super(builder.requestBuilder.url(builder.uri()).get().build());
      this.token = builder.token();
    }

    public EntityToken token() {
      return this.token;
    }

    /**
     * {@link EntityRequest.GetOne} request builder.
     */
    public static class Builder extends ResourceBuilder<Builder, GetOne> {

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public GetOne build() {
        validate();
        return new GetOne(this);
      }

    }

  }

  /**
   * {@link EntityRequest.UpdateOne} request.
   */
  public static class UpdateOne extends EntityRequest {

    UpdateOne(Builder builder) {
      // PUTs the body to the resource URI, which is either the overridden URI or the token's URI.
      super(builder.requestBuilder
          .url(builder.uri())
          .put(RequestBodyObject.of(builder.object, builder.type))
          .build());
    }

    public static class Builder extends ResourceBuilder<Builder, UpdateOne> {

      protected Object object;
      protected Type type;

      /**
       * Set the given object and its type as body of this request.
       *
       * @return this builder.
       */
      public Builder body(Object object, Type type) {
        this.object = object;
        this.type = type;
        return this;
      }

      @Override
      protected Builder self() {
        return this;
      }

      @Override
      public UpdateOne build() {
        // The token is checked before the body, matching the collection-builder order.
        validate();
        if (this.object == null) {
          throw new IllegalArgumentException("No body object given.");
        }
        if (this.type == null) {
          throw new IllegalArgumentException("No body type given.");
        }
        return new UpdateOne(this);
      }

    }

  }

}
