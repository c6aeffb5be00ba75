/*
 * Registers the core plugin's extensions with the ServerPluginManager: an administration
 * permission category, user fields, group types, predefined groups, veto powers, login and
 * user-event listeners, ten takeout renderers, a notification group, a configuration migrator,
 * stay-logged-in support and an AES crypto factory. Servlet-only extensions (authentication
 * providers, JSON error handler, license callback servlet, web socket, temp account cleaner) are
 * added only when ServerPluginManager.IS_SERVLET_API is true. init, reset and restart do nothing.
 * The private UserLoginLogger writes one security log entry per login, skipping reused token login
 * IDs and repeated logins by the same user less than two seconds apart.
 */
package com.inet.plugin;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.base.MasterAuthenticationProvider;
import com.inet.authentication.base.TempAccountCleaner;
import com.inet.authentication.base.TempAuthenticationProvider;
import com.inet.authentication.stayloggedin.FieldStayLoggedIn;
import com.inet.authentication.stayloggedin.StayLoggedInTakeoutDataProvider;
import com.inet.cache.MemoryStoreMap;
import com.inet.config.ConfigurationManager;
import com.inet.config.internal.LicenseCallbackPluginServlet;
import com.inet.config.migrator.AuthenticationConfigurationMigrator;
import com.inet.config.recovery.RecoveryConfiguration;
import com.inet.http.PluginServlet;
import com.inet.http.error.JsonErrorHandlerProvider;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.http.websocket.WebSocketServlet;
import com.inet.id.GUID;
import com.inet.logging.SecurityEventLog;
import com.inet.notification.NotificationGroup;
import com.inet.notification.SystemNotificationGroup;
import com.inet.permissions.AnonymousAuthenticationProvider;
import com.inet.permissions.Permission;
import com.inet.permissions.PermissionCategory;
import com.inet.persistence.crypto.CryptoAlgorithmFactory;
import com.inet.persistence.crypto.aes.AESAlgorithmFactory;
import com.inet.plugin.veto.VetoPower;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.takeout.CurrencyTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.DateTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.DoubleTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.EmptyTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.IntegerTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.LoginTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.MultilineTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.SelectTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.StringListTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.StringTakeoutDataRenderer;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.takeout.TakeoutDataRenderer;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserEventAdapter;
import com.inet.usersandgroups.api.user.UserEventListener;
import com.inet.usersandgroups.api.user.UserManager;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpSessionListener;

/**
 * The server plugin definition of this core plugin.
 */
@PluginInfo(group = "system", version = ServerPlugin.CORE_VERSION, id = InetcoreServerPlugin.PLUGIN_ID, flags = "core;designer")
public class InetcoreServerPlugin implements CoreServerPlugin, ServerPlugin
{

    /**
     * Plugin-ID for Server components for this plugin.
     */
    public static final String PLUGIN_ID = "inetcore";

    /**
     * Permission category id for general server administration permissions
     */
    private static final String CATEGORY_ADMINISTRATION = "administration";

    /**
     * Runs at plugin start; every registration goes through mgr except the migrator, which goes
     * straight to ConfigurationManager.
     */
    @Override
    public void registerExtension( ServerPluginManager mgr )
    {
        // The category is created before any extension is registered, so anything that later
        // refers to CATEGORY_ADMINISTRATION finds it in place.
        Permission.createCategory( CATEGORY_ADMINISTRATION, 6000, "com.inet.permissions.i18n.Translations", //$NON-NLS-1$
                                   PermissionCategory.class );

        // register all user fields from the usersandgroup project
        UsersAndGroups.getFieldsForRegistration().forEach( field -> mgr.register( UserField.class, field ) );

        // Each group type definition from UsersAndGroups is registered separately under
        // GroupTypeDef.
        UsersAndGroups.getGroupTypeDefinitionsForRegistration()
                      .forEach( groupTypeDef -> mgr.register( GroupTypeDef.class, groupTypeDef ) );

        // register all usergroups from the usersandgroup project
        UsersAndGroups.getPredefinedUserGroupsForRegistration()
                      .forEach( group -> mgr.register( PredefinedUserGroup.class, group ) );
        // register the veto power for user manager and group manager
        mgr.register( VetoPower.class, UserManager.getVetoPower() );
        // Both the user manager's and the group manager's veto powers go under the one VetoPower
        // interface, so a lookup of VetoPower returns both.
        mgr.register( VetoPower.class, UserGroupManager.getVetoPower() );

        // A single UserLoginLogger lives for the plugin's lifetime, so its last-user and
        // recent-login state is shared across all logins.
        mgr.register( LoginListener.class, new UserLoginLogger() );

        // Only userAccountBeforeDeleted is overridden; group memberships are removed by account ID
        // before the account itself is gone.
        mgr.register( UserEventListener.class, new UserEventAdapter()
        {
            @Override
            public void userAccountBeforeDeleted( UserAccount account )
            {
                // Remove the user from all group if she/he is deleted
                UserGroupManager.getInstance().removeUserFromAllGroups( account.getID() );
            }
        } );

        {// register tokeout data renderer from the usersandgroup project
            // Ten renderers in total are registered under TakeoutDataRenderer, one per value kind.
            mgr.register( TakeoutDataRenderer.class, new EmptyTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new StringTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new LoginTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new SelectTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new StringListTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new CurrencyTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new MultilineTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new DoubleTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new IntegerTakeoutDataRenderer() );
            mgr.register( TakeoutDataRenderer.class, new DateTakeoutDataRenderer() );
        }

        // register the system notification group
        mgr.register( NotificationGroup.class, new SystemNotificationGroup() );

        // Without the servlet API none of the authentication providers, servlets or session
        // listeners below are registered.
        if( ServerPluginManager.IS_SERVLET_API )
        {
            registerServletExtensions( mgr );
        }

        // Added directly to ConfigurationManager rather than registered through mgr.
        ConfigurationManager.getInstance().addConfigurationMigrator( new AuthenticationConfigurationMigrator() );

        // stay logged in extensions
        mgr.register( UserField.class, FieldStayLoggedIn.INSTANCE );
        // Pairs with FieldStayLoggedIn above so the stay-logged-in data also appears in user
        // takeout.
        mgr.register( TakeoutDataProvider.class, new StayLoggedInTakeoutDataProvider() );

        // crypto
        mgr.register( CryptoAlgorithmFactory.class, new AESAlgorithmFactory() );
    }

    /**
     * Registers the three default authentication providers in the order anonymous, temporary,
     * master, followed by the error handler and license callback servlet.
     */
    private static void registerServletExtensions( ServerPluginManager mgr )
    {
        // register default authentication providers
        mgr.register( AuthenticationProvider.class, new AnonymousAuthenticationProvider() );
        mgr.register( AuthenticationProvider.class, new TempAuthenticationProvider() );
        mgr.register( AuthenticationProvider.class, new MasterAuthenticationProvider() );
        mgr.register( ServletErrorHandlerProvider.class, new JsonErrorHandlerProvider() );
        mgr.register( PluginServlet.class, new LicenseCallbackPluginServlet() );

        // The web socket servlet singleton registers its own extensions with mgr.
        WebSocketServlet.INSTANCE.register( mgr );

        // One cleaner object is registered under three interfaces, so HTTP session events, plugin
        // manager events and logins all reach the same instance and its state.
        TempAccountCleaner cleaner = new TempAccountCleaner();
        mgr.register( HttpSessionListener.class, cleaner );
        mgr.register( ServerPluginManagerListener.class, cleaner );
        mgr.register( LoginListener.class, cleaner );
    }

    @Override
    public void init( ServerPluginManager mgr )
    {
        // no implementation in this plugin
    }

    @Override
    public void reset()
    {
        // no implementation in this plugin
    }

    @Override
    public void restart()
    {
        // no implementation in this plugin
    }

    @Override
    public RecoveryConfiguration getRecoveryLauncher()
    {
        // A new RecoveryConfiguration is built on every call.
        return new RecoveryConfiguration();
    }

    @Override
    public ApplicationDescription getApplicationDescription()
    {
        // A new description is created on every call, so its RemoteGuiInformation title reflects
        // PRODUCT_NAME at the time of each call.
        return new InetApplicationDescription();
    }

    private static class UserLoginLogger implements LoginListener
    {
        /**
         * Holds only the most recent distinct user; a login by another user replaces it.
         */
        private GUID lastUserId;

        /**
         * Changes only when the same user logs in again; a login by a different user leaves it as
         * it was.
         */
        private long lastLoginTime;

        /**
         * Maps token login IDs to the time of their latest use; put returning a non-null value
         * means the ID was seen before and has not yet dropped out of the map.
         */
        private final MemoryStoreMap<String, Long> recentLoginIds = new MemoryStoreMap<>( 30 * 60, false );

        @Override
        public void userLoggedIn( @Nonnull UserAccount userAccount, @Nonnull LoginProcessor loginProcessor )
        {
            // first forward the login to the user manager if it listens for logins
            UserManager userManager = UserManager.getInstance();
            // The user manager is told about every login before any filtering, so it also sees
            // logins that are not written to the security log.
            if( userManager instanceof LoginListener )
            {
                ( (LoginListener)userManager ).userLoggedIn( userAccount, loginProcessor );
            }

            if( ServerPluginManager.IS_SERVLET_API )
            {
                // this is the token login. We need to log only the first login with this token
                if( LoginManager.isTokenLoginSource( loginProcessor.getLoginSource() ) )
                {
                    // The put also refreshes the stored time, so an ID that keeps being reused
                    // stays in the map and is never logged again while present.
                    if( recentLoginIds.put( loginProcessor.getLoginID(), System.currentTimeMillis() ) != null )
                    {
                        // this token is used early again so we can ignore this login log
                        return;
                    }
                }
            }
            // now handle the login
            GUID userId = userAccount.getID();
            // The first login after start finds lastUserId null, so equals is false and the else
            // branch records the user.
            if( userId.equals( lastUserId ) )
            {
                // take the time difference against last log and filter out login in 2 seconds
                long currentTimeMillis = System.currentTimeMillis();
                long timeDiffToLast = currentTimeMillis - lastLoginTime;
                // The time is updated even when the login is suppressed: same-user logins at
                // 11,000 and 12,500 ms give a difference of 1,500, so the second is skipped and a
                // third at 14,000 is skipped too.
                lastLoginTime = currentTimeMillis;
                if( timeDiffToLast < 2_000L )
                {
                    // the time difference to the last login of the same user is too short
                    return;
                }
            }
            else
            {
                lastUserId = userId;
            }
            // Reached only for logins that passed both the token reuse check and the two-second
            // same-user check.
            SecurityEventLog.UserLogin.log();
        }
    }
}
