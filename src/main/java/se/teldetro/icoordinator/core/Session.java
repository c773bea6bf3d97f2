package se.teldetro.icoordinator.core;

import java.io.IOException;

import se.teldetro.icoordinator.core.collection.Events;
import se.teldetro.icoordinator.core.collection.Portals;
import se.teldetro.icoordinator.core.collection.Users;
import se.teldetro.icoordinator.core.collection.entity.EntityByteStore;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityMediaAdapter;
import se.teldetro.icoordinator.core.collection.entity.EntityStore;
import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.auth.OAuth2Client;
import se.teldetro.icoordinator.core.transport.auth.OAuth2Session;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.core.transport.file.DownloadClient;
import se.teldetro.icoordinator.core.transport.util.RetryClient;
import se.teldetro.icoordinator.core.transport.util.RetryControl;
import se.teldetro.icoordinator.core.transport.util.collection.PersistentRequestQueue;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.PersistentByteQueue;
import se.teldetro.icoordinator.core.util.media.MultiConverter;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

/**
 * The signed-in side of the core. It joins the parts: the OAuth2 client over the transport
 * client, the request queues, the entity cache and the entity client, which collections and
 * decoded entities send through.
 */
public class Session {

    /**
     * Collects the parts for Session. build() throws IllegalArgumentException if any is missing.
     */
    public static class Builder {
        Core.Configuration configuration = null;
        MultiConverter multiConverter = null;
        Client client = null;
        EntityByteStore entityStore = null;
        PersistentValue.Factory persistentValueFactory = null;
        PersistentByteQueue.Factory persistentByteQueueFactory = null;

        public Builder configuration(Core.Configuration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder multiConverter(MultiConverter multiConverter) {
            this.multiConverter = multiConverter;
            return this;
        }

        public Builder client(Client client) {
            this.client = client;
            return this;
        }

        public Builder entityStore(EntityByteStore entityStore) {
            this.entityStore = entityStore;
            return this;
        }

        public Builder persistentValueFactory(PersistentValue.Factory persistentValueFactory) {
            this.persistentValueFactory = persistentValueFactory;
            return this;
        }

        public Builder persistentByteQueueFactory(PersistentByteQueue.Factory persistentByteQueueFactory) {
            this.persistentByteQueueFactory = persistentByteQueueFactory;
            return this;
        }

        public Session build() {
            if(this.configuration == null) {
                throw new IllegalArgumentException("No configuration provided to session.");
            }

            if(this.multiConverter == null) {
                throw new IllegalArgumentException("No media converter provided to session.");
            }

            if(this.client == null) {
                throw new IllegalArgumentException("No client provided to session.");
            }

            if(this.entityStore == null) {
                throw new IllegalArgumentException("No entity byte store implementation provided to session.");
            }

            if(this.persistentValueFactory == null) {
                throw new IllegalArgumentException("No persistent value factory implementation provided to session.");
            }

            if(this.persistentByteQueueFactory == null) {
                throw new IllegalArgumentException("No persistent byte queue factory implementation provided to session.");
            }

            return new Session(this);
        }

    }

    /**
     * The parts below the collections, for code that works on stored entities or in the
     * background.
     */
    public class Control {

        public EntityClient client() {
            return entityClient;
        }

        public Events events() {
            return new Events(entityClient, eventCursor);
        }

        /**
         * Replays the requests stored after failing for want of network. Only requests sent while
         * automatic retrying is on are ever stored.
         */
        public RetryControl retries() {
            return retryClient;
        }

    }

    private final OAuth2Client authClient;
    private final RetryClient retryClient;
    private final EntityClient entityClient;
    private final PersistentValue<Long> eventCursor;
    private final Control control;

    Session(Builder builder) {
        MultiConverter converter = builder.multiConverter;

        this.authClient = new OAuth2Client.Builder()
            .configuration(builder.configuration.authentication)
            .client(builder.client)
            .store(builder.persistentValueFactory.create("oauth2-session", OAuth2Session.class))
        .build();

        PersistentRequestQueue.Factory queues =
            new PersistentRequestQueue.Factory(converter.defaultConverter(), builder.persistentByteQueueFactory);
        DownloadClient downloadClient;
        try {
            downloadClient = new DownloadClient(this.authClient, queues.create("downloads"));
            // Above the OAuth2 client, which sends a copy of each request without allowRetries.
            this.retryClient = new RetryClient(this.authClient, queues.create("retries"));
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create request queues.", e);
        }

        EntityStore entityStore = new EntityStore(converter.defaultConverter(), builder.entityStore);
        this.entityClient = new EntityClient(
            builder.configuration.enableAutomaticRequestRetrying ? this.retryClient : this.authClient,
            downloadClient,
            entityStore);

        // Every entity the shared converter decodes, from responses or from the store, gets the
        // entity client.
        converter.setAdapter(new EntityMediaAdapter(this.entityClient));

        this.eventCursor = builder.persistentValueFactory.create("events-cursor", Long.class);
        this.control = new Control();
    }

    /**
     * Signs in with the given credentials and stores the session token.
     */
    public Promise<Session> authenticate(UsernamePassword credentials) {
        return authClient.authenticate(credentials).thenFulfillWith(this);
    }

    /**
     * True if a token is stored that is valid or can be refreshed. Makes no request.
     */
    public boolean isAuthenticated() throws IOException {
        return authClient.isAuthenticated();
    }

    /**
     * Signs out locally: wipes the entity cache, the download queue, the retry queue when the
     * entity client sends through it, the stored token and the event cursor.
     */
    public void reset() throws IOException {
        entityClient.reset();
        eventCursor.save(null);
    }

    public Portals portals() {
        return new Portals(entityClient);
    }

    public Users users() {
        return new Users(entityClient);
    }

    public Control control() {
        return control;
    }

}
