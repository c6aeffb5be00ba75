package com.inet.config.structure.provider;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.BooleanConfigProperty;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.FileConfigProperty;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SelectConfigProperty;
import com.inet.config.structure.model.TableConfigProperty;
import com.inet.config.structure.model.UnitConfigProperty;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the structure providers. The texts are read from the bundle "i18n.ConfigStructure" in the package of the
 * provider: the label of a property under its key, the description under key + ".description" and the tooltip under
 * key + ".tooltip". New properties are sorted after the properties that exist already.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
    /**
     * True if the process runs the designer and not the server.
     */
    public static boolean IS_DESIGNER;

    /**
     * @return true if the process runs the designer and not the server
     */
    public static boolean isDesigner()
    {
        // Reads the plain static field. It is false by default, so a process that never sets it
        // counts as the server.
        return IS_DESIGNER;
    }

    /**
     * Translate a key with the bundle of this provider.
     *
     * @param settings the state of the edit, which gives the locale
     * @param key the key
     * @param args the values of the placeholders
     * @return the text, the key itself if the bundle has no text
     */
    @Nonnull
    public String translate( @Nonnull ConfigStructureSettings settings, @Nonnull String key, Object... args )
    {
        return translate( settings.getLocale(), key, args );
    }

    /**
     * Translate a key with the bundle of this provider.
     *
     * @param locale the locale
     * @param key the key
     * @param args the values of the placeholders
     * @return the text, the key itself if the bundle has no text
     */
    @Nonnull
    public String translate( @Nonnull Locale locale, @Nonnull String key, Object... args )
    {
        String text = translateOrNull( locale, key );
        if( text == null )
        {
            // A missing text gives the bare key, even when arguments were passed, so the
            // placeholders are not filled.
            return key;
        }
        // MessageFormat is used only with arguments. In it single quotes quote text, so an
        // apostrophe must be written twice, while a text without arguments is returned unchanged.
        return args.length == 0 ? text : MessageFormat.format( text, args );
    }

    /**
     * @param locale the locale
     * @param key the key
     * @return the text or null if the bundle has no text
     */
    @Nullable
    private String translateOrNull( @Nonnull Locale locale, @Nonnull String key )
    {
        try
        {
            // Resolved from the package and class loader of the runtime subclass, so each provider
            // reads its own bundle. Example: a provider in a.b reads a.b.i18n.ConfigStructure.
            String bundleName = getClass().getPackage().getName() + ".i18n.ConfigStructure";
            return ResourceBundle.getBundle( bundleName, locale, getClass().getClassLoader() ).getString( key );
        }
        catch( MissingResourceException ex )
        {
            // A missing bundle and a missing key both throw MissingResourceException, and both
            // give null.
            return null;
        }
    }

    /**
     * @param settings the state of the edit
     * @param key the key
     * @return the text or null if the bundle has no text
     */
    @Nullable
    private String translateOrNull( @Nonnull ConfigStructureSettings settings, @Nonnull String key )
    {
        return translateOrNull( settings.getLocale(), key );
    }

    /**
     * Does nothing; a provider with actions overrides it.
     */
    @Override
    public void action( @Nonnull String actionKey, @Nonnull ArrayList<ConfigValidationMsg> result, @Nonnull ConfigStructureSettings settings )
    {
        // no actions
    }

    /**
     * Get the type of the input of a key from the type of its values.
     *
     * @param key the key
     * @return the type, see the constants of {@link ConfigProperty}
     */
    @Nonnull
    protected String getDefaultType( @Nonnull ConfigKey key )
    {
        // Types are compared by identity with the wrapper classes. A primitive class such as
        // int.class, or types like Byte or BigDecimal, fall through to simple text.
        Class<?> type = key.getType();
        if( type == Boolean.class )
        {
            return ConfigProperty.BOOLEAN;
        }
        if( type == Integer.class || type == Long.class || type == Short.class )
        {
            return ConfigProperty.FIX_NUMBER;
        }
        if( type == Double.class || type == Float.class )
        {
            return ConfigProperty.FLOAT_NUMBER;
        }
        return ConfigProperty.SIMPLE_TEXT;
    }

    /**
     * Add a property for a key with the type of its values.
     *
     * @param configProperties the properties to add to
     * @param key the key
     * @param settings the state of the edit
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key, @Nonnull ConfigStructureSettings settings )
    {
        addTo( configProperties, key, getDefaultType( key ), settings, null );
    }

    /**
     * Add a property for a key with the type of its values.
     *
     * @param configProperties the properties to add to
     * @param key the key
     * @param settings the state of the edit
     * @param placeholder the hint text inside the empty input
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key, @Nonnull ConfigStructureSettings settings,
                          @Nullable String placeholder )
    {
        addTo( configProperties, key, getDefaultType( key ), settings, placeholder );
    }

    /**
     * Add a property for a key.
     *
     * @param configProperties the properties to add to
     * @param key the key
     * @param type the type of the input
     * @param settings the state of the edit
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key, @Nonnull String type,
                          @Nonnull ConfigStructureSettings settings )
    {
        addTo( configProperties, key, type, settings, null );
    }

    /**
     * Add a property for a key.
     *
     * @param configProperties the properties to add to
     * @param key the key
     * @param type the type of the input
     * @param settings the state of the edit
     * @param placeholder the hint text inside the empty input
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key, @Nonnull String type,
                          @Nonnull ConfigStructureSettings settings, @Nullable String placeholder )
    {
        // The value is taken from the settings of the edit for this key.
        add( configProperties, key.getKey(), type, settings.getValue( key ), settings, placeholder );
    }

    /**
     * Add a property with a value.
     *
     * @param configProperties the properties to add to
     * @param key the internal name
     * @param type the type of the input
     * @param value the value
     * @param settings the state of the edit
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type, @Nullable String value,
                          @Nonnull ConfigStructureSettings settings )
    {
        add( configProperties, key, type, value, settings, null );
    }

    /**
     * Add a property without a value, for example a label.
     *
     * @param configProperties the properties to add to
     * @param key the internal name
     * @param type the type
     * @param settings the state of the edit
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type,
                          @Nonnull ConfigStructureSettings settings )
    {
        // No value and no placeholder, for items such as labels.
        add( configProperties, key, type, null, settings, null );
    }

    private void add( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type, @Nullable String value,
                      @Nonnull ConfigStructureSettings settings, @Nullable String placeholder )
    {
        // The sort number is the count of properties already in the set, in steps of 100. The
        // fourth property added gets 300, so new properties sort after the earlier ones. The
        // number only grows if each add really enlarges the set; an add that leaves the size
        // unchanged lets the next property reuse the same number.
        int sortId = configProperties.size() * 100;
        // Null when the bundle has no tooltip. Unlike the label, it does not fall back to the key.
        String tooltip = translateOrNull( settings, key + ".tooltip" );
        if( ConfigProperty.BOOLEAN.equals( type ) )
        {
            // Booleans also get a description from key + ".description" and drop the placeholder.
            // The arguments are in a different order than for ConfigProperty: description before
            // label, and value last.
            configProperties.add( new BooleanConfigProperty( sortId, key, translateOrNull( settings, key + ".description" ), translate( settings, key ),
                                                             tooltip, value ) );
        }
        else
        {
            // The only place where the placeholder is passed on.
            configProperties.add( new ConfigProperty( sortId, key, type, translate( settings, key ), value, tooltip, placeholder ) );
        }
    }

    /**
     * Add a property with options to select from.
     *
     * @param configProperties the properties to add to
     * @param key the internal name
     * @param value the selected value
     * @param type the type of the input
     * @param settings the state of the edit
     * @param selectOptions the options
     */
    protected void addSelectTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nullable String value, @Nonnull String type,
                                @Nonnull ConfigStructureSettings settings, @Nonnull List<LocalizedKey> selectOptions )
    {
        // Same sort numbering as add. A select gets no placeholder.
        configProperties.add( new SelectConfigProperty( configProperties.size() * 100, key, type, translate( settings, key ), value,
                                                        translateOrNull( settings, key + ".tooltip" ), selectOptions ) );
    }

    /**
     * Add a property with a file browser.
     *
     * @param configProperties the properties to add to
     * @param key the key
     * @param settings the state of the edit
     * @param placeholder the hint text inside the empty input
     * @param startDirectory the directory that the file browser shows first
     * @param fileFilters the patterns of the selectable files
     */
    protected void addFileTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key, @Nonnull ConfigStructureSettings settings,
                              @Nullable String placeholder, @Nullable String startDirectory, @Nullable String[] fileFilters )
    {
        // The label, tooltip and value all come from the ConfigKey, as in addTo.
        configProperties.add( new FileConfigProperty( configProperties.size() * 100, key.getKey(), translate( settings, key.getKey() ),
                                                      settings.getValue( key ), translateOrNull( settings, key.getKey() + ".tooltip" ), placeholder,
                                                      startDirectory, fileFilters ) );
    }

    /**
     * Add a table.
     *
     * @param configProperties the properties to add to
     * @param key the internal name
     * @param type the type of the table
     * @param settings the state of the edit
     * @param rows the rows
     * @param actions the actions of the table
     * @param columnSizes the relative widths of the columns
     * @param columns the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type,
                               @Nonnull ConfigStructureSettings settings, List<String[]> rows, ConfigAction[] actions, int[] columnSizes,
                               ConfigProperty... columns )
    {
        // The varargs columns arrive as an array. With no columns given it is empty, not null.
        configProperties.add( new TableConfigProperty( configProperties.size() * 100, key, type, translate( settings, key ),
                                                       translateOrNull( settings, key + ".tooltip" ), rows, columns, columnSizes, actions, null ) );
    }

    /**
     * Add a number with selectable units.
     *
     * @param configProperties the properties to add to
     * @param key the internal name
     * @param value the value in the first unit
     * @param type the type of the number input
     * @param settings the state of the edit
     * @param units the units
     * @param placeholder the hint text inside the empty input
     */
    protected void addUnitTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nullable String value, @Nonnull String type,
                              @Nonnull ConfigStructureSettings settings, @Nonnull List<UnitConfigProperty.Unit> units, @Nullable String placeholder )
    {
        // The value must be in the first unit of units, since the client converts from it.
        configProperties.add( new UnitConfigProperty( configProperties.size() * 100, key, type, translate( settings, key ), value,
                                                      translateOrNull( settings, key + ".tooltip" ), placeholder, units ) );
    }
}
