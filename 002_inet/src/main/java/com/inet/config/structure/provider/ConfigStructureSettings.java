package com.inet.config.structure.provider;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.lib.json.Json;
import com.inet.plugin.ApplicationDescription;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of an edit of a configuration on the configuration pages: the configuration, the locale of the user and the
 * values that the user has changed but not yet saved.
 */
public class ConfigStructureSettings
{
    @Nonnull
    private final Configuration configuration;

    @Nonnull
    private final Locale        locale;

    @Nonnull
    private final Properties    changedValues;

    private String              licenseKey;

    /**
     * @param configuration the edited configuration
     * @param locale the locale of the user
     * @param changedValues the values that the user has changed
     */
    public ConfigStructureSettings( @Nonnull Configuration configuration, @Nonnull Locale locale, @Nonnull Properties changedValues )
    {
        this.configuration = configuration;
        this.locale = locale;
        this.changedValues = changedValues;
    }

    /**
     * @return the edited configuration
     */
    @Nonnull
    public Configuration getConfiguration()
    {
        return configuration;
    }

    /**
     * @return the locale of the user
     */
    @Nonnull
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @return the changed values, which can be modified
     */
    @Nonnull
    public Map<Object, Object> getValues()
    {
        return changedValues;
    }

    /**
     * @return true if the edited configuration is the current configuration of the server
     */
    public boolean isCurrentConfigurationSelected()
    {
        return configuration == ConfigurationManager.getInstance().getCurrent();
    }

    /**
     * @return false; the settings describe an edit and not a search filter of the pages
     */
    public boolean isFilter()
    {
        return false;
    }

    /**
     * Get the changed value, else the value of the configuration, else the default of the key.
     *
     * @param key the key
     * @return the value or null
     */
    @Nullable
    public String getValue( @Nonnull String key )
    {
        String value = changedValues.getProperty( key );
        if( value != null )
        {
            return value;
        }
        ConfigKey configKey = ConfigKey.valueOf( key );
        return configuration.get( key, configKey != null ? configKey.getDefault() : null );
    }

    /**
     * Get the changed value, else the value of the configuration, else the default of the key.
     *
     * @param key the key
     * @return the value or null
     */
    @Nullable
    public String getValue( @Nonnull ConfigKey key )
    {
        return getValue( key.getKey() );
    }

    /**
     * Get the value of the configuration, without the changes.
     *
     * @param key the key
     * @return the value or the default of the key
     */
    public String getOriginalValue( @Nonnull ConfigKey key )
    {
        return configuration.get( key );
    }

    /**
     * @param key the key
     * @return the changed value, or null if the user has not changed it
     */
    @Nullable
    public String getChangedValue( @Nonnull String key )
    {
        return changedValues.getProperty( key );
    }

    /**
     * Read a changed value that is sent as JSON.
     *
     * @param key the key
     * @param type the type of the value
     * @param <T> the type of the value
     * @return the value, or null if the user has not changed it
     */
    @Nullable
    public <T> T getChangedValue( @Nonnull String key, @Nonnull Class<T> type )
    {
        String value = getChangedValue( key );
        return value == null ? null : new Json().fromJson( value, type );
    }

    /**
     * Read a changed value that is sent as JSON.
     *
     * @param key the key
     * @param type the type of the value
     * @param <T> the type of the value
     * @return the value, or null if the user has not changed it
     */
    @Nullable
    public <T> T getChangedValue( @Nonnull ConfigKey key, @Nonnull Class<T> type )
    {
        return getChangedValue( key.getKey(), type );
    }

    /**
     * @return the keys of the configuration and of the changed values, sorted
     */
    @Nonnull
    public Set<String> keySet()
    {
        Set<String> keys = new TreeSet<>( configuration.getProperties().stringPropertyNames() );
        keys.addAll( changedValues.stringPropertyNames() );
        return keys;
    }

    /**
     * Save a value into the configuration.
     *
     * @param key the key
     * @param value the value, null to reset it to the default
     */
    public void save( @Nonnull String key, @Nullable String value )
    {
        configuration.put( key, value );
    }

    /**
     * Save a value into the configuration.
     *
     * @param key the key
     * @param value the value, null to reset it to the default
     */
    public void save( @Nonnull ConfigKey key, @Nullable String value )
    {
        save( key.getKey(), value );
    }

    /**
     * Whether a property has to be validated: it is not validated while a condition hides or disables it.
     *
     * @param key the key of the property
     * @param states the condition actions of the page
     * @return true if the property is visible and enabled
     */
    public boolean isValidatable( @Nonnull ConfigKey key, @Nonnull List<ConfigConditionAction> states )
    {
        for( ConfigConditionAction state : states )
        {
            ConfigConditionAction.Action action = state.getAction();
            if( key.getKey().equals( state.getPropKey() ) && action != ConfigConditionAction.Action.SetValue
                && !evaluate( state.getCondition() ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Evaluate a condition with the values of these settings.
     *
     * @param condition the condition
     * @return the result
     */
    private boolean evaluate( @Nonnull ConfigCondition condition )
    {
        Object[] params = condition.getParams();
        switch( condition.getOp() )
        {
            case True:
                return true;
            case False:
                return false;
            case Not:
                return !evaluate( (ConfigCondition)params[0] );
            case And:
                for( Object param : params )
                {
                    if( !evaluate( (ConfigCondition)param ) )
                    {
                        return false;
                    }
                }
                return true;
            case Or:
                for( Object param : params )
                {
                    if( evaluate( (ConfigCondition)param ) )
                    {
                        return true;
                    }
                }
                return params.length < 2;
            default:
        }
        String value = String.valueOf( getValue( (String)params[0] ) );
        String expected = String.valueOf( params[1] );
        switch( condition.getOp() )
        {
            case Equals:
                return Objects.equals( value, expected );
            case Contains:
                return value.toLowerCase().contains( expected.toLowerCase() );
            case GT:
            case LT:
                try
                {
                    int compare = Double.compare( Double.parseDouble( value ), Double.parseDouble( expected ) );
                    return condition.getOp() == ConfigCondition.Operation.GT ? compare > 0 : compare < 0;
                }
                catch( NumberFormatException ex )
                {
                    return false;
                }
            case IsIn:
                Iterable<?> values = params[1] instanceof Iterable ? (Iterable<?>)params[1] : Collections.singletonList( params[1] );
                for( Object candidate : values )
                {
                    if( value.equals( String.valueOf( candidate ) ) )
                    {
                        return true;
                    }
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Get the license of the configuration for the information of the user.
     *
     * @return the active license, or a license that is not valid if there is none
     */
    @Nonnull
    public LicenseInfo getLicense()
    {
        LicenseInfo active = ApplicationDescription.get().getActiveLicenseInfo( ConfigKeyParser.getAll() );
        if( active != null )
        {
            return active;
        }
        Map<String, String> attributes = Collections.emptyMap();
        return new LicenseInfo( () -> null, null, () -> "No valid license", attributes );
    }

    /**
     * @return the edited value of the license keys
     */
    public String getLicenseKey()
    {
        return licenseKey != null ? licenseKey : getValue( ConfigKey.LICENSEKEY );
    }

    /**
     * @param licenseKey the edited value of the license keys
     */
    public void setLicenseKey( String licenseKey )
    {
        this.licenseKey = licenseKey;
    }
}
