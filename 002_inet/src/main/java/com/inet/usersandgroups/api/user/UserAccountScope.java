package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;
import com.inet.id.GUID;

import java.io.Closeable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Automatically resets the current user account id to the previous value.
 *
 */
@InternalApi
public class UserAccountScope implements Closeable
{

    /** the stored id of the last user */
    private GUID accountID;

    /** the store UserAccount of the last thread */
    private LoginProcessor previousLoginProcessor;

    private boolean closed;

    /**
     * @param userID the id of the new user
     * @param login the new login entry
     * @see #create(GUID)
     */
    public UserAccountScope( GUID userID, LoginProcessor login )
    {
        UserManager userManager = UserManager.getInstance();
        // The current login processor and thread account ID are saved before switching, so close
        // can restore both.
        previousLoginProcessor = LoginProcessor.getCurrent();
        accountID = userManager.swapThreadUserAccountID( userID );
        LoginProcessor.setCurrent( login );
    }

    /**
     * Creates a new UserAccountScope. If the UserAccount can't be found a temporary UserAccount is created.
     *
     * @param userID for the scope
     * @return the scope
     */
    @Nonnull
    public static UserAccountScope create( GUID userID )
    {
        // The privileged ID gets a PrivilegedLoginProcessor instead of a lookup in UserManager.
        if( UserManager.PRIVILEGED_ACCOUNT_ID.equals( userID ) )
        {
            return createPrivileged();
        }
        LoginProcessor login =
                        UserManager.getInstance().getNonSessionLoginProcessor( userID );
        return new UserAccountScope( userID, login );
    }

    /**
     * Create an account scope with privileged rights.
     *
     * @return the scope
     */
    @Nonnull
    public static UserAccountScope createPrivileged()
    {
        PrivilegedLoginProcessor loginProcessor = new PrivilegedLoginProcessor();
        return new UserAccountScope( loginProcessor.getUserAccountID(), loginProcessor );
    }

    /**
     * Create an account scope for a specific user.
     *
     * @param loginID to get the user from
     * @return the scope
     */
    @Nonnull
    public static UserAccountScope createUser( @Nonnull String loginID )
    {
        SystemUserLoginProcessor loginProcessor = new SystemUserLoginProcessor( loginID );
        return new UserAccountScope( loginProcessor.getUserAccountID(), loginProcessor );
    }

    @Override
    public void close()
    {
        // A second close throws. Scopes must be closed in reverse order of creation, because each
        // restores what was current when it opened.
        if( closed )
        {
            throw new IllegalStateException( "scope already closed" );
        }
        UserManager userManager = UserManager.getInstance();
        userManager.swapThreadUserAccountID( accountID );
        LoginProcessor.setCurrent( previousLoginProcessor );
        closed = true;
    }

    /**
     * Fake LoginProcessor with all rights.
     */
    private static class PrivilegedLoginProcessor extends LoginProcessor
    {

        private PrivilegedLoginProcessor()
        {
            super( null );
        }

        /**
         * This processor has all rights
         *
         * @param role the role
         */
        @Override
        public boolean isWebUserInRole( String role )
        {
            // Grants every role.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nullable
        public String getLoginID()
        {
            return "privileged";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public String getLoginSource()
        {
            return "privileged";
        }

        /**
         * Privileged user have {@link UserAccountType#Administrator} rights.
         *
         * @return the <b>Administrator</b> type
         */
        @Override
        public UserAccountType getUserAccountType()
        {
            return UserAccountType.Administrator;
        }

        /**
         * {@inheritDoc}
         */
        @Nullable
        @Override
        public GUID getUserAccountID()
        {
            // Always the fixed privileged ID, which create maps back to this processor.
            return UserManager.PRIVILEGED_ACCOUNT_ID;
        }
    }

    /**
     * Fake LoginProcessor to simulate a specific user.
     *
     */
    private static class SystemUserLoginProcessor extends LoginProcessor
    {

        private String loginID;

        /**
         * Create a object from the string loginID
         *
         * @param loginID the username defined in uam
         */
        SystemUserLoginProcessor( String loginID )
        {
            super( null );
            this.loginID = loginID;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public String getLoginSource()
        {
            return "system";
        }

        /**
         * This processor has no rights
         *
         * @param role the role
         */
        @Override
        public boolean isWebUserInRole( String role )
        {
            // Grants no role; the account type is always Standard.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nullable
        public String getLoginID()
        {
            return loginID;
        }

        /**
         * There are no rights, every possible user has {@link UserAccountType#Standard} rights.
         *
         * @return the <b>Standard</b> type
         */
        @Override
        public UserAccountType getUserAccountType()
        {
            return UserAccountType.Standard;
        }

        /**
         * {@inheritDoc}
         */
        @Nullable
        @Override
        public GUID getUserAccountID()
        {
            // Resolved on every call through getOrCreateUserAccount with the login ID. createUser
            // already calls it once while building the scope. No account gives no ID.
            UserAccount account = getOrCreateUserAccount( getLoginID() );
            return account != null ? account.getID() : null;
        }
    }
}
