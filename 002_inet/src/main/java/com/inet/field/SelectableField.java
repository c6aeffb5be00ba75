package com.inet.field;

/**
 * Interface that defines everything you need for a selectable field.
 */
public interface SelectableField
{

    /**
     * Check if it is allowed to select multiple values.
     *
     * @return true if multi value is allowed.
     */
    boolean allowsMultipleValues();

    /**
     * Check if it is allowed to set custom values. Values not set in the options.
     *
     * @return true if custom values are allowed.
     */
    boolean allowsCustomValue();

}
