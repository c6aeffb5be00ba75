package com.inet.usersandgroups.api.ui.fields;

import com.inet.classloader.translations.TranslationKey;
import com.inet.usersandgroups.api.ui.Type;

import javax.annotation.Nonnull;

/**
 * The definition of a field as the user and group manager shows it: the group of fields it is shown in, the kind of
 * object it belongs to, its key, its display type and its sort priority.
 */
public abstract class FieldDefinition
{
    @Nonnull
    private final String groupKey;

    @Nonnull
    private final Type type;

    @Nonnull
    private final String fieldKey;

    @Nonnull
    private final String groupingType;

    /**
     * The only mutable property; setSortPrio can change the order after the definition is created.
     */
    private int sortPrio;

    /**
     * Creates the definition.
     *
     * @param groupKey the key of the group of fields
     * @param type the kind of object
     * @param fieldKey the key of the field
     * @param groupingType the display type of the field
     * @param sortPrio the sort priority, lower values are shown first
     */
    public FieldDefinition( @Nonnull String groupKey, @Nonnull Type type, @Nonnull String fieldKey, @Nonnull String groupingType, int sortPrio )
    {
        // Checked at run time because the annotations alone do not stop null; a bad definition
        // fails here instead of on first use.
        if( groupKey == null || type == null || fieldKey == null || groupingType == null )
        {
            throw new IllegalArgumentException( "groupKey, type, fieldKey and groupingType must not be null" );
        }
        this.groupKey = groupKey;
        this.type = type;
        this.fieldKey = fieldKey;
        this.groupingType = groupingType;
        this.sortPrio = sortPrio;
    }

    /**
     * @return the key of the group of fields
     */
    @Nonnull
    public String getGroupKey()
    {
        return groupKey;
    }

    /**
     * @return the kind of object
     */
    @Nonnull
    public Type getType()
    {
        return type;
    }

    /**
     * @return the key of the field
     */
    @Nonnull
    public String getFieldKey()
    {
        return fieldKey;
    }

    /**
     * @return the display type of the field
     */
    @Nonnull
    public String getGroupingType()
    {
        return groupingType;
    }

    /**
     * @return the sort priority
     */
    public int getPriority()
    {
        // Returns sortPrio, the value set by the constructor or by setSortPrio.
        return sortPrio;
    }

    /**
     * @param sortPrio the new sort priority
     */
    public void setSortPrio( int sortPrio )
    {
        this.sortPrio = sortPrio;
    }

    /**
     * @return the label of the field
     */
    public abstract String getLabel();

    /**
     * @return a short description; empty by default
     */
    public String getDescription()
    {
        // Subclasses override this to provide a description; the default is empty, never null.
        return "";
    }

    /**
     * @return the translation key of the label; null by default, as the label is provided directly
     */
    public TranslationKey getLabelTranslationKey()
    {
        // With no translation key, getLabel is the only source of the label.
        return null;
    }
}
