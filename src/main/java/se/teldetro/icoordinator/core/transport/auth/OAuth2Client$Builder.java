package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

/**
 * The fields are package-private because the OAuth2Client constructor reads them directly.
 */
public class OAuth2Client$Builder {

    OAuth2Client$Configuration configuration;
    Client client;
    PersistentValue<OAuth2Session> store;

    public OAuth2Client$Builder configuration(OAuth2Client$Configuration configuration) {

        this.configuration = configuration;
        return this;
    }

    public OAuth2Client$Builder client(Client client) {

        this.client = client;
        return this;
    }

    public OAuth2Client$Builder store(PersistentValue<OAuth2Session> store) {

        this.store = store;
        return this;
    }

    /**
     * All three parts are required. The IllegalArgumentException message names the first one
     * missing, checked in field order.
     */
    public OAuth2Client build() {

        if (this.configuration == null) {

            throw new IllegalArgumentException("No configuration provided to OAuth2 client.");
        }

        if (this.client == null) {

            throw new IllegalArgumentException("No client provided to OAuth2 client.");
        }

        if (this.store == null) {

            throw new IllegalArgumentException("No persistent store provided to OAuth2 client.");
        }

        return new OAuth2Client(this);
    }

}
