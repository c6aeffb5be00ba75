package com.inet.designer.i18n;

import java.util.ResourceBundle;

/**
 * Lookup labels to resource keys
 */
public class ResourceLookup
{
    /**
     * Lookup of the Resource Bundle of Labels.properties.
     */
    private final static ResourceBundle labelsBundle;

    /**
     * Lookup of the Resource Bundle of Papers.properties.
     */
    private final static ResourceBundle papersBundle;
    static
    {
        // Both bundles load when the class is initialised; a missing bundle makes the class
        // unusable with an initialisation error.
        labelsBundle = ResourceBundle.getBundle( "com.inet.designer.i18n.label.i18n.Labels" );
        papersBundle = ResourceBundle.getBundle( "com.inet.designer.i18n.paper.i18n.Papers" );
    }

    /**
     * @param key Name of the label
     * @return the value of the label or "$key$" as fallback
     */
    public static String getLabel( String key )
    {
        try
        {
            // Any lookup failure, including a null key, falls back to "$key$" so unknown labels
            // remain visible in the UI.
            return labelsBundle.getString( key );
        }
        catch( Throwable e )
        {
            return "$" + key + "$";
        }
    }

    /**
     * @param key Name of the paper
     * @return the DIN paper format e.g. A4 or DIN A4 (depending on the setting in the resource bundle)
     */
    public static String getPaperText( String key )
    {
        try
        {
            return papersBundle.getString( key );
        }
        catch( Throwable e )
        {
            // Same "$key$" fallback as getLabel, for unknown paper names.
            return "$" + key + "$";
        }
    }
}
