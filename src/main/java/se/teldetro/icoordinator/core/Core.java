/*
 * Assembles the library's shared services from a Builder: one MultiConverter built from the chosen
 * media converters goes to both the TransportClient and the Session, and the Session also receives
 * that same client plus the storage implementations. build() checks the required parts before the
 * package-private constructor runs, so a Core always has a configuration, an entity store and both
 * persistent factories. Users sends account requests (sign-up, email confirmation, invitation
 * acceptance) through the client and unwraps each response into a User or Portal.
 */
package se.teldetro.icoordinator.core;

import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.entity.EntityByteStore;
import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyObject;
import se.teldetro.icoordinator.core.transport.TransportClient;
import se.teldetro.icoordinator.core.transport.auth.OAuth2Client;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.PersistentByteQueue;
import se.teldetro.icoordinator.core.util.media.JsonConverter;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MultiConverter;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

/**
 * This class represents the core of the iCoordinator Java library.
 */
public class Core {

    /**
     * Collects dependencies with fluent setters; each setter overwrites the previous value, and
     * nothing is checked until build().
     */
    public static class Builder {
        Configuration configuration = null;
        MediaConverter[] mediaConverters = null;
        EntityByteStore entityStore = null;
        PersistentValue.Factory persistentValueFactory = null;
        PersistentByteQueue.Factory persistentByteQueueFactory = null;

        public Builder configuration(Configuration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * A call with no arguments stores an empty array, not null, so build() will not fall back
         * to JSON and the MultiConverter gets no converters.
         */
        public Builder mediaConverters(MediaConverter ... converters) {
            this.mediaConverters = converters;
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

        /**
         * Only mediaConverters has a default; every other field must be set, or an
         * IllegalArgumentException is thrown, checked in field order so the first missing one is
         * reported. The JSON default is written back into the builder, so a second build() reuses
         * it.
         */
        public Core build() {
            if(this.configuration == null) {
                throw new IllegalArgumentException("No configuration provided to core.");
            }

            if(this.mediaConverters == null) {
                // Default to JSON
                this.mediaConverters = new MediaConverter[] {
                        new JsonConverter()
                };
            }

            if(this.entityStore == null) {
                throw new IllegalArgumentException("No entity byte store implementation provided to core.");
            }

            if(this.persistentValueFactory == null) {
                throw new IllegalArgumentException("No persistent value factory implementation provided to core.");
            }

            if(this.persistentByteQueueFactory == null) {
                throw new IllegalArgumentException("No persistent byte queue factory implementation provided to core.");
            }

            return new Core(this);
        }

    }

    /**
     * Plain holder read by Core: transport configures the client, and the whole object is passed
     * to the Session; build() does not check these nested fields.
     */
    public static class Configuration {
        public OAuth2Client.Configuration authentication;
        public TransportClient.Configuration transport;
        public boolean enableAutomaticRequestRetrying = true;
    }

    private final TransportClient client;
    private final Session session;

    /**
     * The client is built first because the Session builder takes it; both share one converter, so
     * requests and session data use the same media handling.
     */
    Core(Builder builder) {
        MultiConverter converter = new MultiConverter(builder.mediaConverters);

        // Setup transport client
        this.client = new TransportClient.Builder()
            .configuration(builder.configuration.transport)
            .multiConverter(converter)
        .build();

        this.session = new Session.Builder()
            .configuration(builder.configuration)
            .multiConverter(converter)
            .client(this.client)
            .entityStore(builder.entityStore)
            .persistentValueFactory(builder.persistentValueFactory)
            .persistentByteQueueFactory(builder.persistentByteQueueFactory)
        .build();
    }

    /**
     * Returns a new Users wrapper on each call; it holds nothing but this Core.
     */
    public Users users() {
        return new Users(this);
    }

    public Session session() {
        return this.session;
    }

    public TransportClient client() {
        return this.client;
    }

    public static class Users {

        final Core core;

        public Users(Core core) {
            this.core = core;
        }

        public SignUpForm signUp() {
            return new SignUpForm() {
                @Override
                public Promise<User> submit() {
                    // The form object itself is sent as the POST body, described as a SignUpForm,
                    // and the response is unwrapped to a User.
                    return core.client()
                                .enqueue(new Request.Builder()
                                    .url("/users")
                                    .post(RequestBodyObject.of(this, SignUpForm.class))
                                    .build())
                                .then(Unwrapper.<User>unwrapResponseAs(User.class));
                }
            };
        }

        /**
         * The token is placed straight into the path: token abc gives GET
         * /users/abc/confirm-email, unwrapped to a User.
         */
        public Promise<User> confirmEmail(String token) {
            return core.client().enqueue(new Request.Builder()
                .url("/users/" + token + "/confirm-email")
                .get()
            .build())
            .then(Unwrapper.<User>unwrapResponseAs(User.class));
        }

        /**
         * Same shape as confirmEmail but unwraps a Portal, for example GET
         * /invitations/abc/accept.
         */
        public Promise<Portal> acceptInvitation(String token) {
            return core.client().enqueue(new Request.Builder()
                .url("/invitations/" + token + "/accept")
                .get()
            .build())
            .then(Unwrapper.<Portal>unwrapResponseAs(Portal.class));
        }

    }

    /**
     * Instances come from Users.signUp(), whose submit() sends the form; both fields start null
     * and the setters return this for chaining.
     */
    public static abstract class SignUpForm {

        private String email = null, password = null;

        public SignUpForm email(String email) {
            this.email = email;
            return this;
        }

        public SignUpForm password(String password) {
            this.password = password;
            return this;
        }

        public abstract Promise<User> submit();

    }

}
