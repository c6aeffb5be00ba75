/*
 * Builds the security section of the configuration UI: a security category group holding a login
 * category and a users-and-groups category, with their property groups, properties, visibility
 * conditions, validation, actions and save handling. The login list comes from
 * createAuthenticationProperty, which merges every registered AuthenticationProvider with the
 * stored JSON authentication settings into display rows and per-provider row actions. The edit
 * forms for those row actions are collected from every structure provider listed by
 * DefaultConfigurationProvider. action resets authentication groups and adds rows for providers
 * without extra configuration through a reload round trip. save rebuilds each stored row, either
 * from the original entry or through the provider's applySettings.
 */
package com.inet.config.structure.core;

import com.inet.authentication.ActiveAuthenticationProvider;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.SystemAuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.stayloggedin.StayLoggedInHandler;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.provider.DefaultConfigurationProvider;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.BooleanConfigProperty;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigRowAction;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.ItemListConfigProperty;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SelectConfigProperty;
import com.inet.config.structure.model.StyledLabelConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.http.ExpandableHttpSessionListener;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.permissions.AnonymousLoginProcessor;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.BaseUserManager;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpSession;

/**
 * Provider for the security configuration
 */
public class CoreSecurityStructureProvider extends AbstractStructureProvider
{

    /**
     * Prefix of the actions of login providers without additional configuration
     */
    private static final String ACTION_PREFIX = "login-provider-action.";

    /**
     * The instance
     */
    public static final CoreSecurityStructureProvider INSTANCE = new CoreSecurityStructureProvider();

    /**
     * Category for login
     */
    private static final String CATEGORY_LOGIN = "category.login";

    /**
     * Help key for the login category, and also the fallback help folder for each provider row
     * action when no provider-specific "login-<key>" help page is found.
     */
    private static final String LOGIN_HELP = "security-login";

    /**
     * Property group that holds the authentication list plus the allow-new-user and stay-logged-in
     * settings.
     */
    private static final String GROUP_LOGIN = "group.login";

    /**
     * Key of the reset button; it is also the translation key for the button label and, with
     * ".success" appended, for the result message in action().
     */
    private static final String ACTION_RESET_AUTH_GROUPS = "action.resetauthgroups";

    /**
     * Category for users and groups
     */
    private static final String CATEGORY_USERS_AND_GROUPS = "category.usersandgroups";

    /**
     * Group for users and groups
     */
    private static final String GROUP_USERS_AND_GROUPS = "group.usersandgroups";

    /**
     * Group for the authentication reset
     */
    private static final String GROUP_RESET_AUTHENTICATION = "group.resetauthgroups";

    /**
     * Key to disable deleting
     */
    private static final String NO_DELETE = "no-delete";

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups,
                             boolean advanced,
                             @Nonnull ConfigStructureSettings settings )
    {
        // When isDesigner() is true no group is added, so the two security categories, which
        // addCategoriesTo only supplies for this group key, have no group to appear under.
        if( !isDesigner() )
        {
            groups.add( new ConfigGroup( 200, "categorygroup.security", translate( settings, "categorygroup.security" ) ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories,
                                 @Nonnull String groupKey,
                                 boolean advanced,
                                 @Nonnull ConfigStructureSettings settings )
    {
        // Only the security group key yields categories; any other group key leaves the set
        // unchanged.
        switch( groupKey )
        {
            case "categorygroup.security":
                // The login category uses LOGIN_HELP as its help key, while users and groups gets
                // its own help key.
                categories.add( new ConfigCategory( 100, CATEGORY_LOGIN, translate( settings, CATEGORY_LOGIN ),
                                                    LOGIN_HELP ) );
                categories.add( new ConfigCategory( 200, CATEGORY_USERS_AND_GROUPS,
                                                    translate( settings, CATEGORY_USERS_AND_GROUPS ),
                                                    "security-users-and-groups" ) );
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // Icons are loaded relative to this class's package; any other category key gets null,
        // meaning no icon.
        switch( categoryKey )
        {
            case CATEGORY_LOGIN:
                return getClass().getResource( "login_48.png" );

            case CATEGORY_USERS_AND_GROUPS:
                return getClass().getResource( "usersandgroups_48.png" );

            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups,
                                     @Nonnull String categoryKey,
                                     boolean advanced,
                                     @Nonnull ConfigStructureSettings settings )
    {
        switch( categoryKey )
        {
            // The login category always gets the login-types group, and the reset group is added
            // only in advanced mode.
            case CATEGORY_LOGIN:
                propertyGroups.add( new ConfigPropertyGroup( 100, GROUP_LOGIN,
                                                             translate( settings, "authentication.logintypes" ) ) );

                if( advanced )
                {
                    // The group's button uses ACTION_RESET_AUTH_GROUPS as its action key, so
                    // pressing it ends up in the reset branch of action().
                    ConfigAction action = new ConfigAction( ACTION_RESET_AUTH_GROUPS,
                                                            translate( settings, ACTION_RESET_AUTH_GROUPS ) );
                    propertyGroups.add( new ConfigPropertyGroup( 1500, GROUP_RESET_AUTHENTICATION,
                                                                 translate( settings, "authentication.resetgroups" ),
                                                                 action ) );
                }
                break;

            case CATEGORY_USERS_AND_GROUPS:
                // This group is created without a title, so only its properties are shown.
                propertyGroups.add( new ConfigPropertyGroup( 100, GROUP_USERS_AND_GROUPS ) );
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties,
                                 @Nonnull String propertyGroupKey,
                                 boolean advanced,
                                 @Nonnull ConfigStructureSettings settings )
    {
        switch( propertyGroupKey )
        {
            case GROUP_LOGIN:
                // The list is built from the current (possibly edited) value, because
                // fromOriginalValue is false here; save builds the same list from the original
                // value instead.
                configProperties.add( createAuthenticationProperty( advanced, settings, false ) );
                addTo( configProperties, ConfigKey.AUTHENTICATION_ALLOW_NEW_USER, settings );

                // The warning label exists only while system permission checks are off. Its key
                // "<allow-new-user key>.attention" matches the visibility condition from
                // addConditionsTo, so it shows only when allow-new-user is checked.
                if( !Boolean.parseBoolean( settings.getValue( ConfigKey.SYSTEMPERMISSION_ENABLED ) ) )
                {
                    Set<StyledLabelConfigProperty.Style> styles =
                        Set.of( StyledLabelConfigProperty.Style.danger, StyledLabelConfigProperty.Style.bold );
                    // The numeric argument is derived from the set size at this point. If the
                    // authentication list and allow-new-user each added one entry, the size is 2
                    // and the value is 200.
                    configProperties.add( new StyledLabelConfigProperty( styles, configProperties.size() * 100,
                                                                         ConfigKey.AUTHENTICATION_ALLOW_NEW_USER.getKey()
                                                                             + ".attention",
                                                                         translate( settings,
                                                                                    ConfigKey.SYSTEMPERMISSION_ENABLED
                                                                                        .getKey() + ".attention.label" ),
                                                                         translate( settings,
                                                                                    ConfigKey.SYSTEMPERMISSION_ENABLED
                                                                                        .getKey()
                                                                                        + ".attention.description" ) ) );
                }

                addTo( configProperties, ConfigKey.AUTHENTICATION_STAY_LOGGED_IN, settings );
                break;

            case GROUP_RESET_AUTHENTICATION:
                // A single "Label" type property with no value, which only displays the translated
                // description of the reset action.
                configProperties.add( new ConfigProperty( 0, propertyGroupKey, "Label",
                                                          translate( settings,
                                                                     "authentication.resetgroups.description" ),
                                                          null, null, null ) );
                break;

            case GROUP_USERS_AND_GROUPS:
                // Checkbox for system permission checks, pre-filled with the current value from
                // settings.
                configProperties.add( new BooleanConfigProperty( 0, ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(),
                                                                 translate( settings,
                                                                            ConfigKey.SYSTEMPERMISSION_ENABLED.getKey()
                                                                                + ".description" ),
                                                                 translate( settings,
                                                                            ConfigKey.SYSTEMPERMISSION_ENABLED.getKey() ),
                                                                 null,
                                                                 settings.getValue( ConfigKey.SYSTEMPERMISSION_ENABLED ) ) );
                Set<StyledLabelConfigProperty.Style> styles =
                    Set.of( StyledLabelConfigProperty.Style.danger, StyledLabelConfigProperty.Style.bold );
                // Danger/bold warning under the checkbox. Its key "<key>.attention" is the target
                // of the condition in addConditionsTo that shows it only while the checkbox is
                // false.
                configProperties.add( new StyledLabelConfigProperty( styles, configProperties.size() * 100,
                                                                     ConfigKey.SYSTEMPERMISSION_ENABLED.getKey()
                                                                         + ".attention",
                                                                     translate( settings,
                                                                                ConfigKey.SYSTEMPERMISSION_ENABLED.getKey()
                                                                                    + ".attention.label" ),
                                                                     translate( settings,
                                                                                ConfigKey.SYSTEMPERMISSION_ENABLED.getKey()
                                                                                    + ".attention.description" ) ) );
                // The guest full-permissions option is offered only when
                // LoginManager.isGuestAccount() is true. The matching condition in addConditionsTo
                // also hides it unless permission checks are disabled.
                if( LoginManager.isGuestAccount() )
                {
                    configProperties.add( new BooleanConfigProperty( configProperties.size() * 100,
                                                                     ConfigKey.GUEST_FULL_PERMISSIONS.getKey(),
                                                                     translate( settings,
                                                                                ConfigKey.GUEST_FULL_PERMISSIONS.getKey()
                                                                                    + ".description" ),
                                                                     translate( settings,
                                                                                ConfigKey.GUEST_FULL_PERMISSIONS.getKey() ),
                                                                     null,
                                                                     settings.getValue( ConfigKey.GUEST_FULL_PERMISSIONS ) ) );
                }
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo( List<ConfigConditionAction> actions,
                                 String categoryKey,
                                 boolean advanced,
                                 ConfigStructureSettings settings )
    {
        switch( categoryKey )
        {
            case CATEGORY_LOGIN:
                // Mirrors addPropertiesTo: the attention label exists only while permission checks
                // are off. The condition shows it only when the allow-new-user property equals
                // true.
                if( !Boolean.parseBoolean( settings.getValue( ConfigKey.SYSTEMPERMISSION_ENABLED ) ) )
                {
                    ConditionGenerator generator = new ConditionGenerator();
                    actions.add( generator.visibleActionFor( generator.createCondition().property( ConfigKey.AUTHENTICATION_ALLOW_NEW_USER ).equals().value( Boolean.TRUE ),
                                                             ConfigKey.AUTHENTICATION_ALLOW_NEW_USER.getKey()
                                                                 + ".attention" ) );
                }
                break;

            case CATEGORY_USERS_AND_GROUPS:
                // A single condition (permission checks equal false) drives both the attention
                // label and, for guest accounts, the guest full-permissions checkbox.
                ConditionGenerator generator = new ConditionGenerator();
                ConfigCondition condition = generator.createCondition().property( ConfigKey.SYSTEMPERMISSION_ENABLED ).equals().value( Boolean.FALSE );
                actions.add( generator.visibleActionFor( condition,
                                                         ConfigKey.SYSTEMPERMISSION_ENABLED.getKey() + ".attention" ) );

                if( LoginManager.isGuestAccount() )
                {
                    actions.add( generator.visibleActionFor( condition, ConfigKey.GUEST_FULL_PERMISSIONS.getKey() ) );
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the authentication list property. Providers are sorted by priority and split into
     * active, system and other providers, and each non-active provider becomes an add/edit row
     * action, with all system providers sharing one "system" action. Stored rows are then enriched
     * with defaults and display info, and active providers not yet stored are appended as
     * undeletable rows. save calls this with fromOriginalValue true and relies on the first rows
     * matching the original stored rows one to one.
     */
    @Nonnull
    private ItemListConfigProperty createAuthenticationProperty( boolean advanced,
                                                                 @Nonnull ConfigStructureSettings settings,
                                                                 boolean fromOriginalValue )
    {
        List<AuthenticationProvider> providers = DynamicExtensionManager.getInstance().get( AuthenticationProvider.class );
        Collections.sort( providers, new Comparator<AuthenticationProvider>()
        {
            @Override
            public int compare( AuthenticationProvider o1, AuthenticationProvider o2 )
            {
                // Ascending priority, so a provider with priority 5 comes before one with 10;
                // Collections.sort is stable, so equal priorities keep their registration order.
                return Integer.compare( o1.getPriority(), o2.getPriority() );
            }
        } );
        // allProviders maps names to providers for the row lookup, systemProviders feeds the login
        // type select, and dialogTypeProviders collects active provider names still waiting for a
        // row.
        Map<String, AuthenticationProvider> allProviders = new HashMap<>();
        List<LocalizedKey> systemProviders = new ArrayList<>();
        List<String> dialogTypeProviders = new ArrayList<>();

        List<ConfigRowAction> editActions = new ArrayList<>();
        for( AuthenticationProvider authenticationProvider : providers )
        {
            String name = authenticationProvider.name();
            allProviders.put( name, authenticationProvider );
            // Active providers get no row action, so they cannot be added from the UI. Every one
            // except "temp" is queued so that a row is guaranteed later.
            if( authenticationProvider instanceof ActiveAuthenticationProvider )
            {
                if( !"temp".equals( name ) )
                {
                    dialogTypeProviders.add( name );
                }
                //cannot edit active providers
            }
            else if( authenticationProvider instanceof SystemAuthenticationProvider )
            {
                // System providers are offered only as choices in the shared "system" entry; their
                // display name is taken with a null argument.
                systemProviders.add( new LocalizedKey( name, authenticationProvider.getDisplayName( null ) ) );
            }
            else
            {
                // Every remaining provider gets its own row action keyed by its name; whether it
                // has an edit dialog depends on hasAdditionalConfigurationAction.
                editActions.add( createProviderRowAction( null, name, authenticationProvider.getDisplayName( null ),
                                                          authenticationProvider.isMultipleDescriptionSupported(),
                                                          authenticationProvider.hasAdditionalConfigurationAction(),
                                                          advanced, settings ) );
            }
        }
        // All system providers share one "system" row action with a "logintype" select. Its
        // default is the first system provider after the priority sort. hasAdditionalActions is
        // passed as true, so this action always gets an edit dialog.
        if( !systemProviders.isEmpty() )
        {
            final String defaultSystemProviderKey = systemProviders.get( 0 ).getKey();
            String propertyNameLogintype = "logintype";
            final String labelLoginType = translate( settings, "authentication.system.logintype" );
            final String tooltipLoginType = translate( settings, "authentication.system.logintype.tooltip" );

            editActions.add( createProviderRowAction( new SelectConfigProperty( -1, propertyNameLogintype,
                                                                                "SimpleText",
                                                                                labelLoginType, defaultSystemProviderKey,
                                                                                tooltipLoginType, systemProviders ),
                                                      "system", translate( settings, "authentication.system" ), false,
                                                      true, advanced, settings ) );
        }
        // save passes true to rebuild the list from the stored original value; the UI passes false
        // to show the edited value.
        String valueString = fromOriginalValue ? settings.getOriginalValue( ConfigKey.AUTHENTICATION_SETTINGS )
                        : settings.getValue( ConfigKey.AUTHENTICATION_SETTINGS );
        // The JSON array is parsed into a list of HashMaps, one per configured login row, each
        // holding at least a "provider" entry.
        List<Map<String, String>> valueRows = parseAuthenticationSettings( valueString );
        for( Map<String, String> row : valueRows )
        {
            String providerName = row.get( "provider" );
            for( ConfigRowAction headerRowAction : editActions )
            {
                // The enable condition is built in createProviderRowAction from "provider" and the
                // provider key, and its second parameter is compared with the row's provider.
                // Actions built without an edit dialog have no properties and are skipped.
                if( headerRowAction.getEnableCondition() != null
                    && headerRowAction.getProperties() != null
                    && Objects.equals( providerName, headerRowAction.getEnableCondition().getParams()[1] ) )
                {
                    for( List<ConfigProperty> properties : headerRowAction.getProperties().values() )
                    {
                        for( ConfigProperty property : properties )
                        {
                            String key = property.getKey();
                            Object value = property.getValue();
                            // Defaults fill only keys the row lacks, so stored values win. For
                            // example, a row {provider=system} picks up the logintype select's
                            // default. The raw Map cast is needed because property values are
                            // Objects.
                            if( value != null && !row.containsKey( key ) )
                            {
                                ( (Map)row ).put( key, value );
                            }
                        }
                    }
                    // Only the first matching row action contributes defaults.
                    break;
                }
            }
            AuthenticationProvider authenticationProvider = allProviders.get( providerName );
            AuthenticationDescription authenticationDescription = null;
            boolean isSystem = false;
            if( authenticationProvider != null )
            {
                // The description supplies the display name and color used by fillDisplayInfo.
                authenticationDescription = authenticationProvider.getAuthenticationDescription( row, false, false );
                if( authenticationDescription == null )
                {
                    authenticationDescription = authenticationProvider.getAuthenticationDescription( row, true, false ); //get Tooltip for e.g. inactive OAuth authentication providers
                }
                // The provider may rewrite the row for the GUI. The HashMap cast relies on the
                // parser creating HashMap rows.
                authenticationProvider.transformGuiProperties( (HashMap)row );
                // An active provider that is already stored is marked undeletable and dropped from
                // the pending list, so it is not appended a second time below.
                if( dialogTypeProviders.contains( providerName ) )
                {
                    row.put( NO_DELETE, Boolean.TRUE.toString() );
                    dialogTypeProviders.remove( providerName );
                }
            }
            else if( "system".equals( providerName ) )
            {
                // isSystem makes fillDisplayInfo show the generic system title and move the
                // concrete provider's name into "details".
                isSystem = true;
                String ofType = row.get( "logintype" );

                // Rows stored without a login type get the default system provider, written back
                // into the row so the edit dialog shows it.
                if( ofType == null && !systemProviders.isEmpty() )
                {
                    ofType = systemProviders.get( 0 ).getKey();
                    row.put( "logintype", ofType );
                }
                if( ofType != null ) // type is provider for this row
                {
                    providerName = ofType;
                }
                // get provider and description to get tooltip
                for( AuthenticationProvider provider : providers )
                {
                    // Each system provider transforms the row, unless the settings are a filter.
                    // Only the provider whose name equals the login type becomes this row's
                    // provider and supplies its description.
                    if( provider instanceof SystemAuthenticationProvider && !settings.isFilter() )
                    {
                        provider.transformGuiProperties( (HashMap)row );
                        if( Objects.equals( provider.name(), ofType ) )
                        {
                            authenticationProvider = provider;
                            authenticationDescription = provider.getAuthenticationDescription( row, false, false );
                        }
                    }
                }
            }
            fillDisplayInfo( row, authenticationProvider, providerName, authenticationDescription, isSystem, settings );
        }
        // Active providers still pending have no stored row. They are appended as undeletable
        // rows, so the list contains every active provider except "temp"; the lookup cannot miss
        // because the names came from the same provider list.
        for( String name : dialogTypeProviders )
        {
            AuthenticationProvider provider = allProviders.get( name );
            Map<String, String> row = new HashMap<>();
            row.put( "provider", name );
            AuthenticationDescription description = provider.getAuthenticationDescription( row, false, false );
            fillDisplayInfo( row, provider, name, description, false, settings );
            row.put( NO_DELETE, Boolean.TRUE.toString() );
            valueRows.add( row );
        }
        ItemListConfigProperty authenticationPorperty =
            new ItemListConfigProperty( 0, ConfigKey.AUTHENTICATION_SETTINGS.getKey(),
                                        "ItemListAuthentication", valueRows,
                                        translate( settings, "authentication.add" ),
                                        editActions.toArray( new ConfigRowAction[0] ) );
        // Rows carrying NO_DELETE = "true" (set above for active providers) cannot be deleted in
        // the UI.
        authenticationPorperty.setDeleteDisabledCondition( new ConfigCondition( ConfigCondition.Operation.Equals,
                                                                                CoreSecurityStructureProvider.NO_DELETE,
                                                                                "true" ) );
        return authenticationPorperty;
    }

    /**
     * Sets "displayname", and where available "color" and "details", on a row. The name comes from
     * the description if present, otherwise from the provider's getDisplayName(row), otherwise the
     * raw provider name. For a system row whose provider reports "X", details becomes "X" and
     * displayname becomes the translated "authentication.system".
     */
    private void fillDisplayInfo( @Nonnull Map<String, String> row,
                                  AuthenticationProvider authenticationProvider,
                                  String providerName,
                                  AuthenticationDescription authenticationDescription,
                                  boolean isSystem,
                                  ConfigStructureSettings settings )
    {
        String displayName;
        if( authenticationDescription != null )
        {
            displayName = authenticationDescription.getDisplayName();
            row.put( "color", authenticationDescription.getColor() );
        }
        else if( authenticationProvider != null )
        {
            displayName = authenticationProvider.getDisplayName( row );
        }
        else
        {
            displayName = providerName;
        }
        String details = null;
        if( isSystem )
        {
            details = displayName;
            displayName = translate( settings, "authentication.system" );
        }
        row.put( "displayname", displayName );
        if( details != null )
        {
            row.put( "details", details );
        }
    }

    /**
     * Creates the add/edit row action for one provider key. The edit form's properties and
     * conditions are gathered by asking every structure provider for the property group named
     * after the header action. The result carries an enable condition on "provider" equal to key,
     * which createAuthenticationProperty uses to match stored rows.
     */
    @Nonnull
    private static ConfigRowAction createProviderRowAction( ConfigProperty typeProperty,
                                                            @Nonnull String key,
                                                            @Nonnull String name,
                                                            boolean multipleDescriptionSupported,
                                                            boolean hasAdditionalActions,
                                                            boolean advanced,
                                                            @Nonnull ConfigStructureSettings settings )
    {
        // Providers without extra configuration get the ACTION_PREFIX. For example, key "guest"
        // yields "login-provider-action.guest.action", which action() recognizes to add a row
        // directly.
        String headerAction = key + ".action";
        if( !hasAdditionalActions )
        {
            headerAction = ACTION_PREFIX + headerAction;
        }

        DefaultConfigurationProvider defaultConfigurationProvider = new DefaultConfigurationProvider();
        Set<ConfigProperty> allProperties = new HashSet<>();
        // Only structure providers that handle this header action key contribute; this class's own
        // addPropertiesTo ignores it because the key matches none of its groups.
        for( ConfigStructureProvider provider : defaultConfigurationProvider.getStructureProviders() )
        {
            provider.addPropertiesTo( allProperties, headerAction, advanced, settings );
        }
        List<ConfigProperty> properties = new ArrayList<>( allProperties );
        if( typeProperty != null )
        {
            // The system login type select joins the collected properties before sorting, so its
            // position follows ConfigProperty's natural order.
            properties.add( typeProperty );
        }
        Collections.sort( properties );

        ArrayList<ConfigConditionAction> editConditions = new ArrayList<>();
        for( ConfigStructureProvider provider : defaultConfigurationProvider.getStructureProviders() )
        {
            provider.addConditionsTo( editConditions, headerAction, advanced, settings );
        }

        ConfigAction buttonAction = new ConfigAction( headerAction, name );
        // Enables the action for rows whose "provider" value equals key.
        ConfigCondition headerCondition = new ConfigCondition( ConfigCondition.Operation.Equals, "provider", key );

        String helpFolder = LOGIN_HELP;
        // The optional help service may be absent, in which case LOGIN_HELP remains the help
        // folder.
        HelpAdminBackdoor helpAdminBackdoor = ServerPluginManager.getInstance().getOptionalInstance( HelpAdminBackdoor.class );
        if( helpAdminBackdoor != null )
        {
            String helpKey = "login-" + key;
            // The provider-specific folder "login-<key>" is used only when a help page exists for
            // it in the settings' locale.
            if( helpAdminBackdoor.getHelpPageForKey( settings.getLocale(), helpKey) != null )
            {
                helpFolder = helpKey;
            }
        }

        // The dialog's category and single property group use the header action key, so later
        // requests for that key reach the structure providers that supplied the properties.
        ConfigCategory category = new ConfigCategory( 0, headerAction, name, helpFolder );
        ArrayList<ConfigPropertyGroup> propertyGroups = new ArrayList<>();
        propertyGroups.add( new ConfigPropertyGroup( 0, headerAction ) );
        HashMap<String, List<ConfigProperty>> editProperties = new HashMap<>();
        editProperties.put( headerAction, properties );
        // Appended after sorting to the same list held in editProperties. It stores key in the
        // edited row as a hidden "provider" value, so saved rows keep their provider name.
        properties.add( new ConfigProperty( 0, "provider", "Hidden", null, key, null, null ) );
        // Without additional actions the row action has only the button and enable condition and
        // no dialog; pressing the button goes through action() with the prefixed key.
        ConfigRowAction rowAction = !hasAdditionalActions ? new ConfigRowAction( buttonAction, headerCondition, null,
                                                                                 null, null, null )
                        : new ConfigRowAction( buttonAction, headerCondition, category, propertyGroups, editProperties,
                                               editConditions );
        // Decides whether the same provider may appear in more than one row, following
        // isMultipleDescriptionSupported.
        rowAction.setAddMultipleEntriesAllowed( multipleDescriptionSupported );
        return rowAction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action( @Nonnull String actionKey,
                        @Nonnull ArrayList<ConfigValidationMsg> result,
                        @Nonnull ConfigStructureSettings settings )
    {
        switch( actionKey )
        {
            case ACTION_RESET_AUTH_GROUPS:
                // For every member of every authentication group, this clears the cached auth
                // group names and stored roles, removes their stay-logged-in sessions and
                // invalidates their active HTTP sessions.
                UserGroupManager ugm = UserGroupManager.getRecoveryEnabledInstance();
                for( UserGroupInfo group : ugm.getAllGroups() )
                {
                    if( group.isAuthenticationGroup() )
                    {
                        for( GUID id : group.getMemberIDs() )
                        {
                            UserManager.getRecoveryEnabledInstance().clearUserAuthGroupNames( id );
                            UserManager.getRecoveryEnabledInstance().deleteBinaryData( id, BaseUserManager.ROLES_KEY );
                            // Only the session cleanup is inside the try, so an exception there
                            // moves on to the next member. Failures in the two calls above
                            // propagate out of action().
                            try
                            {
                                // delete all stay logged in keys for the group members
                                StayLoggedInHandler.deleteSessions( id,
                                                                    StayLoggedInHandler.getSessions( id,
                                                                                                     UserManager.getRecoveryEnabledInstance() ) );
                                for( HttpSession session : ExpandableHttpSessionListener.getActiveSessions() )
                                {
                                    // The instanceof check also rejects a null login processor, so
                                    // sessions without a login are left alone.
                                    Object loginProcessor = LoginManager.getLoginProcessor( session );
                                    if( loginProcessor instanceof LoginProcessor
                                        && id.equals( ( (LoginProcessor)loginProcessor ).getUserAccountID() ) )
                                    {
                                        session.invalidate();
                                    }
                                }
                            }
                            catch( Exception e )
                            {
                                //no Action
                            }
                        }
                    }
                }
                // The success message is added once after the loop, whatever the session cleanup
                // did.
                result.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Valid,
                                                     translate( settings, ACTION_RESET_AUTH_GROUPS
                                                         + ".success" ),
                                                     (String)null ) );
                // All stay-logged-in sessions, not just those of group members, are removed on the
                // common pool, so action() returns before that cleanup finishes.
                ForkJoinPool.commonPool().execute( () -> StayLoggedInHandler.deleteAllStayLoggedInSessions() );
                break;

            default:
                // Prefixed keys work in two steps. "<prefix><name>.action" returns a Reload
                // message carrying "<prefix><name>.action.ok", and that ".ok" key appends a row
                // {provider=name} to the current authentication settings. The first provider
                // matching either form ends the method; keys matching no provider fall through to
                // super.action.
                if( actionKey.startsWith( ACTION_PREFIX ) )
                {
                    List<AuthenticationProvider> authenticationProviders =
                        DynamicExtensionManager.getInstance().get( AuthenticationProvider.class );

                    for( AuthenticationProvider authenticationProvider : authenticationProviders )
                    {
                        // Providers with extra configuration never get the prefix in
                        // createProviderRowAction, so they are skipped here.
                        if( authenticationProvider.hasAdditionalConfigurationAction() )
                        {
                            continue;
                        }

                        if( actionKey.equals( ACTION_PREFIX + authenticationProvider.name()
                            + ".action.ok" ) ) // add a row for the provider
                        {
                            String authStr = settings.getValue( ConfigKey.AUTHENTICATION_SETTINGS );
                            List<Map<String, String>> auth = parseAuthenticationSettings( authStr );

                            Map<String, String> map = new HashMap<>();
                            map.put( "provider", authenticationProvider.name() );

                            auth.add( map );

                            // The extended list is serialized back to JSON and put into the
                            // settings' value map under the authentication settings key.
                            settings.getValues().put( ConfigKey.AUTHENTICATION_SETTINGS.getKey(), new Json().toJson( auth ) );
                        }
                        else if( actionKey.equals( ACTION_PREFIX + authenticationProvider.name()
                            + ".action" ) ) // request a reload that triggers the ok action
                        {
                            result.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Reload, "", actionKey + ".ok" ) );
                        }
                        else
                        {
                            continue;
                        }
                        return;
                    }
                }

                super.action( actionKey, result, settings );
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate( @Nullable String categoryKey,
                          @Nonnull ArrayList<ConfigValidationMsg> messages,
                          @Nonnull ArrayList<ConfigConditionAction> conditionActions,
                          @Nonnull ConfigStructureSettings settings )
    {

        // An empty authentication list is rejected as Invalid. Otherwise, while permission checks
        // are off, switching allow-new-user from not true to true asks for confirmation.
        if( CATEGORY_LOGIN.equals( categoryKey ) )
        {
            String authenticationSettings = settings.getValue( ConfigKey.AUTHENTICATION_SETTINGS );
            List<Map<String, String>> settingsList = parseAuthenticationSettings( authenticationSettings );
            if( settingsList.isEmpty() )
            {
                ConfigValidationMsg msg = new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                                   translate( settings,
                                                                              ConfigKey.AUTHENTICATION_SETTINGS.getKey()
                                                                                  + ".empty" ),
                                                                   ConfigKey.AUTHENTICATION_SETTINGS );
                messages.add( msg );
            }
            else if( !Boolean.parseBoolean( settings.getValue( ConfigKey.SYSTEMPERMISSION_ENABLED ) ) )
            {
                // getChangedValue is null when the value was not edited, and then no confirmation
                // is produced.
                String allowNewUser = settings.getChangedValue( ConfigKey.AUTHENTICATION_ALLOW_NEW_USER.getKey() );
                String allowNewUserOriginal = settings.getOriginalValue( ConfigKey.AUTHENTICATION_ALLOW_NEW_USER );
                if( allowNewUser != null && Boolean.parseBoolean( allowNewUser )
                    && !Boolean.parseBoolean( allowNewUserOriginal ) )
                {
                    messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Confirmation,
                                                           translate( settings, "authentication.allowNewUser.warning" ),
                                                           ConfigKey.AUTHENTICATION_ALLOW_NEW_USER ) );
                }
            }
        }
        if( CATEGORY_USERS_AND_GROUPS.equals( categoryKey ) )
        {
            String key = ConfigKey.SYSTEMPERMISSION_ENABLED.getKey();
            String enabled = settings.getChangedValue( key );
            String enabledOriginal = settings.getOriginalValue( ConfigKey.SYSTEMPERMISSION_ENABLED );
            // Turning permission checks on for the current configuration is tried out by
            // temporarily putting the new value into the configuration. The CONFIGURATION
            // permission is checked and the original value restored. If the current user would
            // lack access, they are added to the admin group.
            if( enabled != null && Boolean.parseBoolean( enabled ) && !Boolean.parseBoolean( enabledOriginal )
                && settings.isCurrentConfigurationSelected() )
            {
                // check with the permission check enabled temporarily
                settings.getConfiguration().put( key, enabled );
                boolean hasAccess = SystemPermissionChecker.checkAccess( Permission.CONFIGURATION );
                settings.getConfiguration().put( key, enabledOriginal );
                if( !hasAccess )
                {
                    UserGroupManager.getInstance()
                                    .addUserToGroup( UserManager.getInstance().getCurrentUserAccountID(),
                                                     UsersAndGroups.GROUPID_ADMIN );
                }
            }
            // Turning permission checks off (changed false, original true) requires confirmation;
            // the message is attached to the authentication settings key.
            if( enabled != null && !Boolean.parseBoolean( enabled ) && Boolean.parseBoolean( enabledOriginal ) )
            {
                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Confirmation,
                                                       translate( settings, "systempermission.enabled.attention.warning" ),
                                                       ConfigKey.AUTHENTICATION_SETTINGS ) );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings )
    {
        ConfigStructure.SaveState saveState = ConfigStructure.SaveState.NONE;
        switch( key )
        {
            case "authentication.settings":
                // Rows are rebuilt from the original value, and that pattern list starts with the
                // original rows in order, followed by any appended active-provider rows.
                String originalValueString = settings.getOriginalValue( ConfigKey.AUTHENTICATION_SETTINGS );
                List<Map<String, String>> originalSettings =
                    Collections.unmodifiableList( parseAuthenticationSettings( originalValueString ) );
                ItemListConfigProperty authenticationProperty = createAuthenticationProperty( true, settings, true );
                List<Map<String, String>> patternSettings = (List<Map<String, String>>)authenticationProperty.getValue();
                List<Map<String, String>> newSettings = parseAuthenticationSettings( value );
                List<AuthenticationProvider> authenticationProviders =
                    DynamicExtensionManager.getInstance().get( AuthenticationProvider.class );
                Configuration configuration = settings.getConfiguration();
                boolean guestExists = false;
                boolean masterExists = false;
                // Each incoming row is matched by map equality against the pattern. A hit within
                // the original row count reuses the stored original entry, so display-only keys
                // are not saved. Anything else is rebuilt through applySettings. For example, with
                // 2 original rows and 3 pattern rows, an incoming row equal to pattern row 2 has
                // index 2 ≥ 2 and is treated as new.
                for( int i = 0; i < newSettings.size(); i++ )
                {
                    Map<String, String> settingEntry = newSettings.get( i );
                    int index = patternSettings.indexOf( settingEntry );
                    Map<String, String> newEntry;
                    if( index < 0 || index >= originalSettings.size() )
                    {
                        newEntry = new HashMap<>();
                        String providerKey = settingEntry.get( "provider" );
                        // A named provider's applySettings supplies the entry. An unknown provider
                        // leaves only the "provider" key.
                        if( !"system".equals( providerKey ) )
                        {
                            for( AuthenticationProvider authenticationProvider : authenticationProviders )
                            {
                                if( Objects.equals( authenticationProvider.name(), providerKey ) )
                                {
                                    Map<String, String> applySettings = authenticationProvider.applySettings( settingEntry,
                                                                                                              configuration,
                                                                                                              originalSettings );
                                    newEntry.putAll( applySettings );
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // For "system" rows the results of all system providers are merged,
                            // with later providers overwriting keys set by earlier ones, and the
                            // chosen login type is kept.
                            for( AuthenticationProvider authenticationProvider : authenticationProviders )
                            {
                                if( authenticationProvider instanceof SystemAuthenticationProvider )
                                {
                                    Map<String, String> applySettings = authenticationProvider.applySettings( settingEntry,
                                                                                                              configuration,
                                                                                                              originalSettings );
                                    newEntry.putAll( applySettings );
                                }
                            }
                            newEntry.put( "logintype", settingEntry.get( "logintype" ) );
                        }
                        // These flags are set only for new or changed rows, so reused original
                        // rows do not trigger account creation below.
                        guestExists = guestExists || Objects.equals( providerKey, "guest" );
                        masterExists = masterExists || Objects.equals( providerKey, "master" );
                        newEntry.put( "provider", providerKey );
                    }
                    else
                    {
                        newEntry = originalSettings.get( index );
                    }
                    newSettings.set( i, newEntry );
                }

                // save the new value
                value = new Json().toJson( newSettings );
                settings.save( ConfigKey.AUTHENTICATION_SETTINGS, value );
                saveState = ConfigStructure.SaveState.SAVE;

                if( guestExists )
                {
                    // The anonymous subclass's instance initializer runs getOrCreateUserAccount
                    // with its own login ID; the object itself is not kept.
                    new AnonymousLoginProcessor()
                    {
                        {
                            getOrCreateUserAccount( getLoginID() );
                        }
                    };
                }
                if( masterExists )
                {
                    // Same pattern for "master": the overrides make the created "Master" account
                    // an Administrator with login source "master".
                    new AnonymousLoginProcessor()
                    {
                        {
                            getOrCreateUserAccount( "Master" );
                        }

                        @Override
                        public String getLoginSource()
                        {
                            return "master";
                        }

                        @Override
                        public UserAccountType getUserAccountType()
                        {
                            return UserAccountType.Administrator;
                        }
                    };
                }
            // Execution continues into default, which only breaks, so the authentication key
            // returns SAVE.
            default:
                break;
        }
        // Keys other than the authentication settings are not handled here and return NONE.
        return saveState;
    }

    @Nonnull
    private static List<Map<String, String>> parseAuthenticationSettings( String value )
    {
        // Shared parser for the stored format, a JSON array of objects read as an ArrayList of
        // HashMaps; action, validate, save and createAuthenticationProperty all use it.
        return new Json().fromJson( value, new JsonParameterizedType( ArrayList.class, HashMap.class ) );
    }
}
