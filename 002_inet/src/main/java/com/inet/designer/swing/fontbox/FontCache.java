package com.inet.designer.swing.fontbox;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of preview fonts to create a Font instance only if needed.
 */
public class FontCache {

    /**
     * Keyed by exact name; failed lookups are stored too, mapped to the base font, so each name is
     * resolved only once.
     */
    private final Map<String, Font> fontsByName = new HashMap<>();

    private final Font baseFont;

    FontCache( Font baseFont ) {
        this.baseFont = baseFont;
    }

    /**
     * Get the actual font by name for full preview display. Use a local cache
     * to avoid creating the font for every display.
     *
     * @param fontName
     *            the name of the font to look up.
     * @return the actual locally available font or the default font.
     */
    public Font getFont( String fontName ) {
        Font font = fontsByName.get( fontName );
        if( font != null ) {
            return font;
        }
        // The base font size is kept so every preview row has the same height.
        font = new Font( fontName, Font.PLAIN, baseFont.getSize() );
        // but also validate the created font
        if( font.canDisplayUpTo( fontName ) != -1 ) { // returns -1 iff whole string could be rendered
            font = baseFont;
        }

        fontsByName.put( fontName, font );
        return font;
    }
}
