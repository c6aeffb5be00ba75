package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemorySize;
import com.inet.field.FieldUtils;
import com.inet.http.servlet.ClientLocale;
import com.inet.id.GUID;
import com.inet.lib.util.Scope;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An field in the configuration.
 *
 * @param <VALUE> the type for the value
 */
@InternalApi
public abstract class Field<VALUE> implements MemorySize
{

    private final String       key;

    private VALUE              defaultValue;

    private SearchTag searchTag;

    private final Class<VALUE> valueType;

    private final Type         genericType;

    /**
     * The constructor defines the name of the config key and its default value in the config xml.<br>
     *
     * @param key the unique key in the xml. The lower case key is used to find the default value in the message file.
     * @param defaultValue the default value
     */
    public Field(String key, VALUE defaultValue)
    {
        this(key, null, defaultValue);
    }

    /**
     * The constructor defines the name of the config key and its default value in the config xml.<br>
     *
     * @param searchTag the unique search tag. It defines the key in the xml. The lower case key is used to find the
     *            default value in the message file.
     * @param defaultValue the default value
     */
    public Field(SearchTag searchTag, VALUE defaultValue)
    {
        // The null check has to come after this call, because this() must be the first statement;
        // a null tag with a null key fails in throwIfInvalidKey first.
        this(null, searchTag, defaultValue);
        if( searchTag == null )
        {
            throw new IllegalArgumentException( "search tag must not be null" );
        }
    }

    private Field( String key, SearchTag searchTag, VALUE defaultValue )
    {
        // A search tag overrides any given key, so the stored key is always the tag's text when a
        // tag is present.
        key = searchTag == null ? key : searchTag.getTag();
        // Validation runs before anything is assigned, so a bad key leaves no half-built field.
        this.key = throwIfInvalidKey( key );
        this.defaultValue = defaultValue;
        this.searchTag = searchTag;
        // The value type is read by reflection from the concrete subclass, so these two
        // constructors need a subclass that fixes VALUE.
        this.valueType = FieldUtils.getValueTypeViaReflection( getClass() );
        this.genericType = FieldUtils.getGenericTypeViaReflection( getClass() );
    }

    /**
     * The constructor defines the name of the config key and its default value in the config xml.<br>
     *
     * @param key the unique key in the xml
     * @param searchTag the unique search tag. It defines the key in the xml. The lower case key is used to find the
     *            default value in the message file.
     * @param defaultValue the default value
     * @param valueType the type of value
     */
    public Field( @Nonnull String key, @Nullable SearchTag searchTag, @Nullable VALUE defaultValue, @Nonnull Class<VALUE> valueType )
    {
        this.key = throwIfInvalidKey( key );
        this.defaultValue = defaultValue;
        this.searchTag = searchTag;
        this.valueType = Objects.requireNonNull( valueType );
        // With an explicit class the generic type equals the raw class, so generic arguments such
        // as Set<String> are not kept.
        this.genericType = valueType;
    }

    /**
     * Check if the key is valid. For the storage in the xml no space is allowed and all letters must be lower case. The lower case part speeds up the key
     * lookup in the xml.
     *
     * @param key to check
     * @return the key
     */
    public static String throwIfInvalidKey( String key )
    {
        String errorMessage = null;
        if( key == null )
        {
            errorMessage = UsersAndGroups.MSG.getMsg( "fieldvalidation.null" );
        }
        else if( key.contains( " " ) )
        {
            errorMessage = UsersAndGroups.MSG.getMsg( "fieldvalidation.noSpace" );
        }
        else if( key.trim().isEmpty() )
        {
            errorMessage = UsersAndGroups.MSG.getMsg( "fieldvalidation.notEmpty" );
        }
        else if( !key.equals( key.toLowerCase() ) )
        {
            errorMessage = UsersAndGroups.MSG.getMsg( "fieldvalidation.lowercased" );
        }
        if( errorMessage != null )
        {
            throw new IllegalArgumentException( errorMessage );
        }
        return key;
    }

    /**
     * @return the key for saving in the xml. No space is allowed and all letters must be lower case. The lower case part speeds up the key lookup in the xml.
     */
    public final String getKey()
    {
        return key;
    }

    /**
     * @return the search tag for this field.
     */
    public final SearchTag getSearchTag()
    {
        return searchTag;
    }

    /**
     * Get the class of the value object. e.g. String, Integer, Boolean, ...
     *
     * @return the class
     */
    public Class<VALUE> getValueType()
    {
        return valueType;
    }

    /**
     * Get the generic type of the object. e.g. Set&lt;String&gt;, ...
     *
     * @return the type
     */
    public Type getGenericType()
    {
        return genericType;
    }

    /**
     * Checks if the current value is valid - if not, returns the default value instead.
     *
     * @param value the provided value
     * @param entryID GUID of the entry that the config is defined for
     * @return either the valid value or default value
     */
    public VALUE getValidOrDefaultValue( VALUE value, @Nullable GUID entryID )
    {
        try
        {
            // Only FieldValidationException falls back to the default; any other exception from
            // validate reaches the caller.
            validate( value );
            return value;
        }
        catch( FieldValidationException e )
        {
            String logMsg;
            if( entryID != null )
            {
                logMsg = String.format( "Value of the field \"%s\" defined for entry with ID \"%s\" is invalid. "
                    + "Default value will be used instead. Reason: %s", getKey(), entryID, e.getMessage() );
            }
            else
            {
                logMsg = String.format( "Value of the field \"%s\" is invalid. Default value will be used instead. Reason: %s",
                                        getKey(), e.getMessage() );
            }

            // A missing value is logged at debug level, while a present but invalid value is
            // logged as a warning.
            if( value == null )
            {
                UsersAndGroups.LOGGER.debug( logMsg );
            }
            else
            {
                UsersAndGroups.LOGGER.warn( logMsg );
            }
            // The default goes through copyValue, so a caller may change the result without
            // touching the stored default.
            return getDefaultValue();
        }
    }

    /**
     * Overwrite for your own check of the value
     *
     * @param value the value for the key
     * @throws FieldValidationException if the value is invalid
     */
    public void validate( VALUE value )
    {
        // A null value always passes this base check; subclasses decide whether null is allowed.
        if( value != null && !getValueType().isAssignableFrom( value.getClass() ) )
        {
            throw new FieldValidationException(
                UsersAndGroups.MSG.getMsg( "fieldvalidation.invalidvaluetype", value.getClass() ) );
        }
    }

    /**
     * @return the defaultValue
     */
    public VALUE getDefaultValue()
    {
        return copyValue( defaultValue );
    }

    /**
     * @return the value for a privileged user
     */
    public VALUE getValueForPrivilegedUser()
    {
        // Returns the default value, copied the same way as getDefaultValue.
        return copyValue( defaultValue );
    }

    /**
     * Change the default value. This enables to overwrite field of base classes.
     *
     * @param defaultValue the new default value
     */
    public void setDefaultValue( VALUE defaultValue )
    {
        this.defaultValue = defaultValue;
    }

    /**
     * Produces a new object instance for the next value call.
     *
     * @param value the value
     * @return a new instance for next call
     */
    public VALUE copyValue( VALUE value )
    {
        // Only String, Number, Boolean and GUID values are returned as the same instance; any
        // other non-null type throws unless a subclass overrides this.
        if( value != null && !( value instanceof String ) && !( value instanceof Number ) && !( value instanceof Boolean )
            && !( value instanceof GUID ) )
        {
            throw new IllegalArgumentException( "You need to implement copyValue in class: " + getClass().getName() );
        }
        return value;
    }

    /**
     * @return the key
     */
    @Override
    public String toString()
    {
        return getKey();
    }

    /**
     * Indicates whether value changes of this field should be logged.
     *
     * @return true if value changes should be logged
     */
    public boolean isValueChangeLoggable()
    {
        return true;
    }

    @Override
    public long getSizeInMemory()
    {
        // Always reports zero, whatever the key or default value.
        return 0;
    }

    /**
     * Returns the label of the config entry. The label is read from the message file as "config." + {@link #getKey()}. in that way a UI component for each of
     * these fields can detect a proper label.
     *
     * @return the label
     */
    public abstract String getLabel();

    /**
     * Returns the label of the config entry for a specific locale.
     * 
     * @param locale to translate the label to
     * @return the label translated to the locale, or in default locale (probably english) if label is not available for the given locale.
     */
    public final String getLabel( Locale locale )
    {
        // The locale stays in effect only while getLabel() runs and is reset when the scope
        // closes, even if getLabel throws.
        try (Scope scope = ClientLocale.scope( locale ))
        {
            return getLabel();
        }
    }

    /**
     * Sets search tag for this field
     * @param searchTag to set
     */
    protected void setSearchTag( SearchTag searchTag )
    {
        this.searchTag = searchTag;
    }
}
