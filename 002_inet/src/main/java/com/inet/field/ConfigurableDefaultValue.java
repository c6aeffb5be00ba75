package com.inet.field;

/**
 * A field whose default value can be set in the configuration.
 */
public interface ConfigurableDefaultValue
{
    /**
     * Sets the default value.
     *
     * @param stringDefaultValue the default value as text
     */
    void setDefaultValue( String stringDefaultValue );
}
