package com.inet.designer;

import java.util.HashMap;

import javax.swing.Icon;

/**
 * A simple class to manage multiple icons drawn above each other.
 */
public class StatusIcon
{
    /**
     * the status icons
     * 
     */
    public enum IconStatus
    {
                                                                    /** used **/
                                                                    USED,
                                                                    /** error **/
                                                                    ERROR,
                                                                    /** depending error **/
                                                                    DEPENDING_ERROR,
                                                                    /** warning **/
                                                                    WARNING,
                                                                    /** locked **/
                                                                    LOCKED
    }

    /**
     * All icons are static and loaded once when the class is first used, and they are shared by
     * every instance.
     */
    private static Icon okIcon = DesignerIcons.loadIcon( "messages/sub_ok_8.png" );
    private static Icon errorIcon = DesignerIcons.loadIcon( "messages/sub_error_8.png" );
    private static Icon dependingErrorIcon = DesignerIcons.loadIcon( "messages/sub_depending_error_8.png" );
    private static Icon warningIcon = DesignerIcons.loadIcon( "messages/sub_warn_8.png" );
    private static Icon lockedIcon = DesignerIcons.loadIcon( "messages/sub_locked_8.png" );

    /**
     * Keys are field data type codes with -1 for an unknown type. The values 10, 11 and 14 appear
     * in both maps with different meanings.
     */
    private static HashMap<Integer,Icon> fieldIcons = new HashMap<Integer,Icon>();
    private static HashMap<Integer,Icon> fieldTypeIcons = new HashMap<Integer,Icon>();

    static
    {
        fieldIcons.put( new Integer( 11 ), DesignerIcons.loadIcon( "f_s_16.png" ) );
        fieldIcons.put( new Integer( 6 ), DesignerIcons.loadIcon( "f_n_16.png" ) );
        fieldIcons.put( new Integer( 7 ), DesignerIcons.loadIcon( "f_cur_16.png" ) );
        fieldIcons.put( new Integer( 9 ), DesignerIcons.loadIcon( "f_d_16.png" ) );
        fieldIcons.put( new Integer( 10 ), DesignerIcons.loadIcon( "f_t_16.png" ) );
        fieldIcons.put( new Integer( 15 ), DesignerIcons.loadIcon( "f_dt_16.png" ) );
        fieldIcons.put( new Integer( 8 ), DesignerIcons.loadIcon( "f_b_16.png" ) );
        fieldIcons.put( new Integer( 14 ), DesignerIcons.loadIcon( "f_bin_16.png" ) );
        fieldIcons.put( new Integer( -1 ), DesignerIcons.loadIcon( "f_unknown_16.png" ) );

        // Keys here are object type codes and not data types. A code missing from this map yields
        // a null base icon in setFieldTypeIcon.
        fieldTypeIcons.put( new Integer( 13 ), DesignerIcons.loadIcon( "f_formula_16.png" ) );
        fieldTypeIcons.put( new Integer( 16 ), DesignerIcons.loadIcon( "f_prompt_16.png" ) );
        fieldTypeIcons.put( new Integer( 17 ), DesignerIcons.loadIcon( "f_sql_16.png" ) );
        fieldTypeIcons.put( new Integer( 11 ), DesignerIcons.loadIcon( "f_sum_16.png" ) );
        fieldTypeIcons.put( new Integer( 10 ), DesignerIcons.loadIcon( "f_special_16.png" ) );
        fieldTypeIcons.put( new Integer( 14 ), DesignerIcons.loadIcon( "f_table_16.png" ) );
        fieldTypeIcons.put( new Integer( 12 ), DesignerIcons.loadIcon( "f_group_16.png" ) );
        fieldTypeIcons.put( new Integer( -1 ), DesignerIcons.loadIcon( "f_unknown_16.png" ) );
    }

    private QuadrantIcon iconLabel;

    /**
     * constructor (default values)
     */
    public StatusIcon()
    {
        super();
        iconLabel = new QuadrantIcon( DesignerIcons.loadIcon( "f_16.png" ) );
    }

    /**
     * Set the best matching field icon according to the data type of the field. Unless the type is -1, only its lower
     * 7 bits are used.
     * 
     * @param fieldType the field type
     * @return true if an icon was found, false if not; in this case the base icon is not changed
     */
    public boolean setFieldIcon( int fieldType )
    {
        if( fieldType != -1 )
        {
            // Only the low 7 bits are kept, so the higher bits do not affect the lookup. For
            // example 139 & 127 = 11. The value -1 is excluded because masking would turn it into
            // 127.
            fieldType &= 127;
        }

        // delete old overlays
        clearIcon();

        Icon icon = fieldIcons.get( new Integer( fieldType ) );

        if( icon != null )
        {
            iconLabel.setBaseIcon( icon );
            return true;
        }
        return false;
    }

    /**
     * Sets the base icon for the given object type.
     * 
     * @param objecttype type (Formulafield, summary, running total,..)
     */
    public void setFieldTypeIcon( int objecttype )
    {
        clearIcon();
        iconLabel.setBaseIcon( fieldTypeIcons.get( new Integer( objecttype ) ) );
    }

    /**
     * Set the base icon.
     * 
     * @param icon the icon
     */
    public void setIcon( Icon icon )
    {
        clearIcon();
        iconLabel.setBaseIcon( icon );
    }

    /**
     * Returns this icon.
     * 
     * @return Icon the QuadrantIcon
     */
    public Icon getIcon()
    {
        return iconLabel;
    }

    /**
     * Clear all overlays.
     */
    public void clearIcon()
    {
        iconLabel.clearOverlays();
    }

    /**
     * Set the status overlay icon.
     * 
     * @param statusIcon one of the {@link IconStatus}es
     */
    public void setStatus( IconStatus statusIcon )
    {
        if( statusIcon == null )
        {
            return;
        }

        // set new error overlays
        switch( statusIcon )
        {
            case ERROR:
                // Quadrant 3 holds the result states, so setting one of them replaces the previous
                // one. LOCKED goes to quadrant 1 and can show at the same time.
                iconLabel.setOverlay( errorIcon, 3 );
                break;
            case DEPENDING_ERROR:
                iconLabel.setOverlay( dependingErrorIcon, 3 );
                break;
            case WARNING:
                iconLabel.setOverlay( warningIcon, 3 );
                break;
            case LOCKED:
                iconLabel.setOverlay( lockedIcon, 1 );
                break;
            case USED:
                iconLabel.setOverlay( okIcon, 3 );
                break;

            default:
                // This is only reached for enum constants that are not listed above. A null status
                // returns earlier and keeps the overlays.
                clearIcon();
                break;
        }
    }
}
