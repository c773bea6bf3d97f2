package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.UpdateOne;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Domain model of a basic user entity.
 *
 */
public class User extends Entity
{
    private String email;
    private String name;

    /**
     * Creates a new user entity instance.
     */
    public User() { }

    /**
     * Returns the email address of this user,
     * or an empty string if not set.
     *
     * @return
     */
    public String email()
    {
        return StringUtils.ensureString(this.email);
    }

    @Override
    public String name()
    {
        return StringUtils.ensureString(this.name);
    }

    @Override
    public String toString()
    {
        // Format is "[email (name), <Entity.toString()>]", with unset email or name passed through
        // ensureString.
        return "[" + this.email() + " (" + this.name() + "), " + super.toString() + "]";
    }

    /**
     * Fields start null and stay so unless set; nothing is validated before submit. They are
     * protected so the subclass serialized as the body carries them.
     */
    public static abstract class Builder
    {
        protected String email;
        protected String name;
        protected String jobTitle;
        protected String phone;
        protected String address;
        protected String avatarUrl;

        /**
         * Sets the portal user email.
         *
         * @param email
         * @return
         */
        public Builder email(String email)
        {
            this.email = email;
            return this;
        }

        /**
         * Sets the portal user name.
         *
         * @param name
         * @return
         */
        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Sets the portal user job title.
         *
         * @param jobTitle
         * @return
         */
        public Builder jobTitle(String jobTitle)
        {
            this.jobTitle = jobTitle;
            return this;
        }

        /**
         * Sets the portal user phone number.
         *
         * @param phone
         * @return
         */
        public Builder phone(String phone)
        {
            this.phone = phone;
            return this;
        }

        /**
         * Sets the portal user street address.
         *
         * @param address
         * @return
         */
        public Builder address(String address)
        {
            this.address = address;
            return this;
        }

        /**
         * Sets the portal user avatar URL.
         *
         * @param avatarUrl
         * @return
         */
        public Builder avatarUrl(String avatarUrl)
        {
            this.avatarUrl = avatarUrl;
            return this;
        }


        /**
         * Submits the user creation. Note that this method is not
         * thread-safe.
         *
         * @return
         */
        public abstract Promise<User> submit();
    }

    /**
     * An extended user, one that includes extra meta fields.
     *
     */
    public static class Extended extends User
    {
        /**
         * These mirror the extra builder fields. Only Extended offers delete() and updater(), so a
         * plain User cannot be changed through this class.
         */
        private String jobTitle;
        private String phone;
        private String address;
        private String avatarUrl;

        public Extended() { }

        /**
         * Returns the job title for this user, or an
         * empty string if not set.
         *
         * @return
         */
        public String jobTitle()
        {
            return StringUtils.ensureString(this.jobTitle);
        }

        /**
         * Returns a phone number of this user, or an
         * empty string if not set.
         *
         * @return
         */
        public String phone()
        {
            return StringUtils.ensureString(this.phone);
        }

        /**
         * Returns a street address for this user, or an
         * empty string if not set.
         *
         * @return
         */
        public String address()
        {
            return StringUtils.ensureString(this.address);
        }

        /**
         * Returns the avatar URL for this user, or an
         * empty string if not set.
         *
         * @return
         */
        public String avatarUrl()
        {
            return StringUtils.ensureString(this.avatarUrl);
        }

        /**
         * Deletes the provided user instance, if access is permitted.
         *
         * @return
         */
        public Promise<Void> delete()
        {
            return this.client().deleteOne(this);
        }

        /**
         * Returns a user updater.
         *
         * @return
         */
        public Builder updater()
        {
            // The updater starts empty, unlike Permission.updater(), so only fields set on it
            // carry values into the request.
            return new Updater(this);
        }

    }

    /**
     * Package-level updater used by User.Extended. As a User.Builder, it lets every user field be
     * set.
     */
    static class Updater extends Builder
    {
        final User user;

        Updater(User user)
        {
            super();
            this.user = user;
        }

        @Override
        public Promise<User> submit() {

            // Updates the user in place under its token. The response is read as a plain User, not
            // User.Extended, even when started from Extended.
            return this.user.client()
                .updateOneAs(
                    new UpdateOne.Builder()
                        .token(this.user)
                        .allowRetries()
                        .body(this, Updater.class)
                        .build(),
                    User.class);
        }

    }

}
