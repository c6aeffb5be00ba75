/*
 * Holds designer constants: two enums for edge alignment and size matching, plus two
 * package-private colors. Each enum constant fetches its localized display name once, through
 * LanguageMessages and its message key, and stores it in a final field.
 */
package com.inet.designer.editor;

import com.inet.designer.i18n.LanguageMessages;

import java.awt.Color;

/**
 * Contains constants and enums related to designing a report
 */
public class DesignConstants {

    /**
     * Enumeration of alignment types.
     */
    public static enum EdgeAlignment {
        TOP( "DObject.Tops" ), LEFT( "DObject.Lefts" ), BOTTOM( "DObject.Bottoms" ), RIGHT( "DObject.Rights" );

        private final String displayName;

        EdgeAlignment( String key ) {
            // The lookup runs once per constant, when the enum class is first loaded. So the name
            // keeps the language active at that moment, and later language changes do not update
            // it.
            displayName = LanguageMessages.getMessage( key );
        }

        /**
         * @return display name of edge alignment
         */
        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Enumeration of size match types.
     */
    public static enum SizeMatch {
        /**
         * Like EdgeAlignment, each constant holds a message key that is resolved once in the
         * constructor and then returned unchanged by getDisplayName.
         */
        SMALLEST( "DObject.To_Smallest" ), LARGEST( "DObject.To_Largest" ), NARROWEST( "DObject.To_Narrowest" ), WIDEST( "DObject.To_Widest" ), HIGHEST( "DObject.To_Highest" ), LOWEST( "DObject.To_Lowest" );

        private final String displayName;

        SizeMatch( String key ) {
            displayName = LanguageMessages.getMessage( key );
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    static final Color grayColor = Color.GRAY;

    static final Color yellowColor = Color.YELLOW;

}
