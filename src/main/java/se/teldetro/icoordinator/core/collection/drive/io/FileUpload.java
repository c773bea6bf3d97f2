/*
 * Describes an upload into a workspace: a content body, tags, and either an existing file id
 * (Update) or a new file name (Create). Calling the public submit fills in defaults and hands the
 * upload to a new FileUploader, which returns a Progress of FileTransferReceipt. Each variant then
 * supplies two package-private submit hooks. One posts a form that names an upload_id, and the
 * other posts the content itself as a file part with a request listener. Both hooks build the same
 * metadata form and resolve to the RegularFile unwrapped from the response.
 */
package se.teldetro.icoordinator.core.collection.drive.io;

import java.io.InputStream;
import java.util.Calendar;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBody;
import se.teldetro.icoordinator.core.transport.RequestBodyForm;
import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

public abstract class FileUpload {
  /**
   * The content to upload: its length in bytes and a stream to read it from.
   */
  public interface Body {
    long contentLength();

    InputStream stream();
  }

  /**
   * Uploads new content for an existing file identified by id; an optional etag is sent as an
   * If-Match header.
   */
  public static class Update extends FileUpload {
    /**
     * Boxed so that "not set" is null; id() reports it as an empty Optional.
     */
    private Long id = null;
    private Optional<Long> parentId = Optional.empty();
    private Calendar modifiedAt = null;
    private String comment = null;
    private String etag = null;

    public Update(Workspace workspace, Body body, StringArrayMap tags) {
      super(workspace, body, tags);
    }

    @Override public Optional<Long> id() {
      return Optional.ofNullable(id);
    }

    @Override public Optional<Long> parentId() {
      return parentId;
    }

    public Update id(long id) {
      this.id = id; return this;
    }

    public Update parentId(Optional<Long> parentId) {
      this.parentId = ObjectUtils.requireNonNull(parentId);
      return this;
    }

    public Update modifiedAt(Calendar modifiedAt) {
      this.modifiedAt = modifiedAt; return this;
    }

    public Update comment(String comment) {
      this.comment = comment; return this;
    }

    public Update etag(String etag) {
      this.etag = etag; return this;
    }

    /**
     * Checks id first, so a missing id throws before any transfer starts. A missing modifiedAt is
     * set to the current time and stored on this object, so later submits reuse that same
     * timestamp.
     */
    @Override public Progress<FileTransferReceipt, FileTransferReceipt> submit() {
      ObjectUtils.requireNonNull(id);
      if (modifiedAt == null) {
        modifiedAt = Calendar.getInstance();
      }
      return super.submit();
    }

    @Override Promise<RegularFile> submit(String uploadId) {
      return submitForm(assembleForm().addPart("upload_id", uploadId).build(),
          Optional.<Request.Listener>empty());
    }

    /**
     * Shared by both submit paths so they send the same metadata. content_modified_at is always
     * included, formatted as ISO 8601, while comment is added only when it is non-null.
     */
    private RequestBodyForm.Builder assembleForm() {
      RequestBodyForm.Builder form = new RequestBodyForm.Builder()
          .addPart("content_modified_at", DateUtils.formatIso8601(modifiedAt));
      if (comment != null) form.addPart("comment", comment);
      return form;
    }

    /**
     * The URL is the FILE collection URI, then "/" + id + "/content"; for id 15 that is the
     * collection URI followed by "/15/content", with no workspace prefix. When an etag is set, the
     * If-Match header asks the server to apply the upload only if the file's current entity tag
     * matches.
     */
    private Promise<RegularFile> submitForm(RequestBodyForm form, Optional<Request.Listener> listener) {
      Request.Builder b = new Request.Builder()
          .url(EntityType.FILE.collectionUri() + "/" + id + "/content")
          .post(form);
      if (etag != null) b.header("If-Match", etag);
      if (listener.isPresent()) b.listener(listener.get());
      return workspace.client().transport().enqueue(b.build())
          .then(Unwrapper.unwrapResponseAs(RegularFile.class));
    }

    /**
     * The content is added as the "file" part under the fixed filename "body".
     */
    @Override Promise<RegularFile> submit(RequestBody body, Request.Listener listener) {
      return submitForm(assembleForm().addPart("file", "body", body).build(), Optional.of(listener));
    }
  }

  /**
   * Uploads a brand-new file. A name is required, and parent_id is sent only when a parent is
   * given.
   */
  public static class Create extends FileUpload {
    private String name = null;
    private Optional<Long> parentId = Optional.empty();
    private Calendar createdAt = null;
    private Calendar modifiedAt = null;
    private String comment = null;

    public Create(Workspace workspace, Body body, StringArrayMap tags) {
      super(workspace, body, tags);
    }

    /**
     * Always empty, because the file does not exist until the upload completes.
     */
    @Override public Optional<Long> id() {
      return Optional.empty();
    }

    @Override public Optional<Long> parentId() {
      return parentId;
    }

    public Create name(String name) {
      this.name = name; return this;
    }

    public Create parentId(Optional<Long> parentId) {
      this.parentId = ObjectUtils.requireNonNull(parentId); return this;
    }

    public Create createdAt(Calendar createdAt) {
      this.createdAt = createdAt; return this;
    }

    public Create modifiedAt(Calendar modifiedAt) {
      this.modifiedAt = modifiedAt; return this;
    }

    public Create comment(String comment) {
      this.comment = comment; return this;
    }

    /**
     * The order matters: createdAt is filled in first so that modifiedAt can copy it. If neither
     * is set, both are the same instant; if only createdAt is set, modifiedAt equals it. A null
     * name throws before any transfer starts.
     */
    @Override public Progress<FileTransferReceipt, FileTransferReceipt> submit() {
      ObjectUtils.requireNonNull(name);
      if (createdAt == null) createdAt = Calendar.getInstance();
      if (modifiedAt == null) modifiedAt = createdAt;
      return super.submit();
    }

    @Override Promise<RegularFile> submit(String uploadId) {
      return submitForm(assembleForm().addPart("upload_id", uploadId).build(), Optional.<Request.Listener>empty());
    }

    /**
     * name and both timestamps are always included. parent_id is added as a decimal string only
     * when present, and comment only when it is non-null.
     */
    private RequestBodyForm.Builder assembleForm() {
      RequestBodyForm.Builder form = new RequestBodyForm.Builder()
          .addPart("name", name)
          .addPart("content_created_at", DateUtils.formatIso8601(createdAt))
          .addPart("content_modified_at", DateUtils.formatIso8601(modifiedAt));
      if (parentId.isPresent()) form.addPart("parent_id", "" + parentId.get());
      if (comment != null) form.addPart("comment", comment);
      return form;
    }

    /**
     * Posts to the workspace URI plus the FILE collection URI plus "/content", with no file id,
     * since the server assigns one.
     */
    private Promise<RegularFile> submitForm(RequestBodyForm form, Optional<Request.Listener> listener) {
      Request.Builder b = new Request.Builder()
          .url(workspace.uri() + EntityType.FILE.collectionUri() + "/content")
          .post(form);
      if (listener.isPresent()) b.listener(listener.get());
      return workspace.client().transport().enqueue(b.build())
          .then(Unwrapper.unwrapResponseAs(RegularFile.class));
    }

    /**
     * Unlike Update, the file part carries the file's own name as its filename.
     */
    @Override Promise<RegularFile> submit(RequestBody body, Request.Listener listener) {
      return submitForm(assembleForm().addPart("file", name, body).build(), Optional.of(listener));
    }
  }

  protected final Workspace workspace;
  protected final FileUpload.Body body;
  protected final StringArrayMap tags;

  protected FileUpload(Workspace workspace, Body body, StringArrayMap tags) {
    this.workspace = workspace;
    this.body = body;
    this.tags = tags;
  }

  public abstract Optional<Long> id();

  public abstract Optional<Long> parentId();

  public FileUpload.Body body() { return body; }

  public StringArrayMap tags() { return tags; }

  /**
   * Each call creates a new FileUploader for this workspace; the subclasses' submit overrides fill
   * in their defaults before reaching this point.
   */
  public Progress<FileTransferReceipt, FileTransferReceipt> submit() {
    return new FileUploader(workspace).submit(this);
  }

  /**
   * Finishes the upload by referring to content already transferred under uploadId.
   */
  abstract Promise<RegularFile> submit(String uploadId);

  /**
   * Sends the content inline as a form part, reporting through the given listener.
   */
  abstract Promise<RegularFile> submit(RequestBody body, Request.Listener listener);
}
