/*
 * Holds the editor's alignment and size-matching choices as enums with localized labels, plus two
 * package-visible colors.
 */
package com.inet.designer.editor;

import com.inet.designer.i18n.Messages;

import java.awt.Color;

/**
 * Some constants for the editor. 
 * Contains:
 * <ul>
 * <li>Size matching to largest, smallest, highest...</li>
 * <li>Alignment of controls like top, left, right...</li>
 */
public class EditorConstants {

    static final Color grayColor = Color.GRAY;

    static final Color yellowColor = Color.YELLOW;

    public static enum Alignment {
        TOP( "DObject.Tops" ), LEFT( "DObject.Lefts" ), BOTTOM( "DObject.Bottoms" ), RIGHT( "DObject.Rights" );

        private final String label;

        /**
         * The key is resolved through Messages once, when the enum constants are created, and that
         * text stays stored for the rest of the run.
         */
        private Alignment( String key ) {
            label = Messages.getMsg( key );
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Six ways of matching sizes, each with a label taken from its message key.
     */
    public static enum SizeMatch {
        SMALLEST( "DObject.To_Smallest" ), LARGEST( "DObject.To_Largest" ), NARROWEST( "DObject.To_Narrowest" ), WIDEST( "DObject.To_Widest" ), HIGHEST(
            "DObject.To_Highest" ), LOWEST( "DObject.To_Lowest" );

        private final String label;

        private SizeMatch( String key ) {
            label = Messages.getMsg( key );
        }

        public String getLabel() {
            return label;
        }
    }

}
