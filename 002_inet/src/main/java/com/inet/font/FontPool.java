package com.inet.font;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The fonts of the font pool: the font files (TrueType, OpenType, Type 1) in the folders of the font
 * path setting. A file that fails to load is listed as problematic.
 */
class FontPool {

    /**
     * Copy-on-write, because listeners are called outside the lock while others may add or remove.
     */
    private static final List<ChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static String loadedPath;

    /**
     * This field and loadedPath are read and written only while holding the lock on
     * FontPool.class.
     */
    private static List<FontFamily> fonts;

    private FontPool() {
        // static helpers only
    }

    /**
     * Returns the fonts of the font pool; the folders are read again if the font path changed, and
     * the listeners are told.
     *
     * @return the fonts, one per family
     */
    @Nonnull
    static List<FontFamily> getFontInstalled() {
        String path = FontUtils.getSettings().getFontPath();
        boolean changed;
        List<FontFamily> result;
        synchronized( FontPool.class ) {
            // changed is true only if fonts were already loaded, so the first load tells no
            // listener.
            changed = fonts != null && !path.equals( loadedPath );
            if( fonts == null || changed ) {
                fonts = loadFonts( path );
                loadedPath = path;
            }
            // A copy, so callers can not change the cached list.
            result = new ArrayList<>( fonts );
        }
        // Listeners are called outside the lock, so a slow listener does not block other callers.
        if( changed ) {
            ChangeEvent event = new ChangeEvent( FontPool.class );
            for( ChangeListener listener : LISTENERS ) {
                listener.stateChanged( event );
            }
        }
        return result;
    }

    private static List<FontFamily> loadFonts( String path ) {
        Map<String, FontFamily> families = new LinkedHashMap<>();
        // Splits on ';' and on the platform separator. For example, "/a:/b" gives two folders on
        // Unix, and "C:\f1;C:\f2" gives two on Windows.
        for( String folder : path.split( "[;" + File.pathSeparator + "]" ) ) {
            // Empty entries are skipped, and so are folders that can not be listed, because
            // listFiles returns null for them.
            File[] files = folder.trim().isEmpty() ? null : new File( folder.trim() ).listFiles();
            if( files == null ) {
                continue;
            }
            for( File file : files ) {
                String name = file.getName().toLowerCase( Locale.ROOT );
                // Extensions are checked in lower case, so ".TTF" counts as well.
                boolean type1 = name.endsWith( ".pfb" ) || name.endsWith( ".pfa" );
                if( !type1 && !name.endsWith( ".ttf" ) && !name.endsWith( ".otf" ) ) {
                    continue;
                }
                FontFamily family;
                try {
                    Font font = Font.createFont( type1 ? Font.TYPE1_FONT : Font.TRUETYPE_FONT, file );
                    // The family name in the default locale becomes the localized name, and the
                    // English family name becomes the name used for equality.
                    family = new FontFamily( font.getFamily(), font.getFamily( Locale.ENGLISH ), file.getPath(), type1, false );
                } catch( IOException | java.awt.FontFormatException e ) {
                    // A file that fails to load is still listed under its file name, marked
                    // problematic.
                    family = new FontFamily( file.getName(), file.getName(), file.getPath(), type1, true );
                }
                // The first file found for a family wins, keyed by the lower-cased English name.
                // The map keeps the order in which families were found.
                families.putIfAbsent( family.getName().toLowerCase( Locale.ROOT ), family );
            }
        }
        return new ArrayList<>( families.values() );
    }

    /**
     * Adds a listener that is told when the fonts of the pool change.
     *
     * @param listener the listener
     */
    static void addChangeListener( ChangeListener listener ) {
        LISTENERS.add( listener );
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    static void removeChangeListener( ChangeListener listener ) {
        LISTENERS.remove( listener );
    }
}
