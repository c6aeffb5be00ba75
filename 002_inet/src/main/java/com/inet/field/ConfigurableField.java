package com.inet.field;

import com.inet.classloader.translations.TranslationKey;

/**
 * Interface that defines everything you need for a configurable field.
 */
public interface ConfigurableField
{
    /**
     * Get the key that identifies the field. The key have to be valid across different software versions.
     *
     * @return the key to identify a field;
     */
    String getFieldKey();

    /**
     * Set the sort priority of this field to fine adjust where to appear in the list of other fields.
     *
     * @param priority declare this fields priority
     */
    void setSortPrio( int priority );

    /**
     * Get the priority to sort this field.
     *
     * @return the sort priority of this field.
     */
    int getPriority();

    /**
     * Info description.
     *
     * @return a short description example of this field.
     */
    String getDescription();

    /**
     * Get the description translation key for this field.
     *
     * @return a basic translation for the description
     */
    default TranslationKey getDescriptionBaseTranslationKey()
    {
        // The default description key is the label key with ".description" appended, in the same
        // plugin, bundle and language. For example, label key "name" gives "name.description".
        TranslationKey label = getLabelTranslationKey();
        if( label == null ) {
            throw new UnsupportedOperationException( "Must override this method or provide a key for the label in " + getClass().getName() );
        } else {
            return new TranslationKey( label.pluginId, label.bundleName, label.language, label.key + ".description" );
        }
    }

    /**
     * The current configured label of the field.
     *
     * @return field label
     */
    String getLabel();

    /**
     * The label form the field as translation.
     *
     * @return {@link TranslationKey} from getLabel() or null.
     */
    TranslationKey getLabelTranslationKey();
}
