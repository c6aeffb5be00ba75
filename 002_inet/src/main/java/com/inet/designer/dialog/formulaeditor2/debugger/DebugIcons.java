/*
 * Maps formula value-type codes and debug reference kinds to icons, loading every icon once in a
 * static initializer when the class is first used. Type lookups mask the code to its low 7 bits
 * and fall back to the icon stored under -1 when no entry matches. Reference lookups return
 * whatever the map holds for the kind.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerIcons;
import com.inet.report.formula.debug.DebugReferences;
import com.inet.report.formula.debug.DebugReferences.REFERENCE_TYPE;

import java.util.HashMap;

import javax.swing.Icon;

/**
 * Repository for debug-related Icons
 */
public class DebugIcons {

    /**
     * Keyed by the integer type code. The -1 entry holds the fallback icon and is never reached by
     * a masked lookup, since masking yields only 0 to 127.
     */
    private static final HashMap<Integer, Icon> typeIcons = new HashMap<Integer, Icon>();

    private static final HashMap<DebugReferences.REFERENCE_TYPE, Icon> referenceIcons = new HashMap<DebugReferences.REFERENCE_TYPE, Icon>();
    static {
        typeIcons.put( new Integer( 6 ), DesignerIcons.getIcon( "f_n_16.png" ) );
        typeIcons.put( new Integer( 9 ), DesignerIcons.getIcon( "f_d_16.png" ) );
        typeIcons.put( new Integer( 15 ), DesignerIcons.getIcon( "f_dt_16.png" ) );
        typeIcons.put( new Integer( 10 ), DesignerIcons.getIcon( "f_t_16.png" ) );
        typeIcons.put( new Integer( 11 ), DesignerIcons.getIcon( "f_s_16.png" ) );
        typeIcons.put( new Integer( 14 ), DesignerIcons.getIcon( "f_bin_16.png" ) );
        typeIcons.put( new Integer( 8 ), DesignerIcons.getIcon( "f_b_16.png" ) );
        typeIcons.put( new Integer( 7 ), DesignerIcons.getIcon( "f_cur_16.png" ) );
        typeIcons.put( new Integer( -1 ), DesignerIcons.getIcon( "f_unknown_16.png" ) );

        // REFERENCE_TYPE
        referenceIcons.put( REFERENCE_TYPE.databaseField, DesignerIcons.getIcon( "f_table_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.formula, DesignerIcons.getIcon( "f_formula_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.prompt, DesignerIcons.getIcon( "f_prompt_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.group, DesignerIcons.getIcon( "f_group_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.sqlField, DesignerIcons.getIcon( "f_sql_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.summary, DesignerIcons.getIcon( "f_sum_16.png" ) );
        referenceIcons.put( REFERENCE_TYPE.special, DesignerIcons.getIcon( "f_special_16.png" ) );
        // Variables have no icon of their own and reuse the unknown-type image.
        referenceIcons.put( REFERENCE_TYPE.variable, DesignerIcons.getIcon( "f_unknown_16.png" ) );
    }

    /**
     * @param referenceType the type of the reference
     * @return a dedicated Icon
     */
    public static Icon getReferenceIcon( REFERENCE_TYPE referenceType ) {
        // An unmapped kind, or null, yields null, because no null key is ever stored.
        return referenceIcons.get( referenceType );
    }

    /**
     * @param type the value type
     * @return a dedicated Icon
     */
    public static Icon getTypeIcon( int type ) {
        // normalize: keep only the lower 7 bits
        type = type & 0x7f;

        // Example: 134 & 0x7f is 6, so 134 gets the same icon as 6. Autoboxing turns the int into
        // an Integer that matches the keys stored above.
        Icon icon = typeIcons.get( type );
        if( icon == null ) {
            icon = typeIcons.get( -1 );
        }
        return icon;
    }
}
