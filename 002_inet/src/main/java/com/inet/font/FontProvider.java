package com.inet.font;

import com.inet.annotations.InternalApi;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.SuppressFBWarnings;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provider to look for the available fonts for this service.
 */
@InternalApi
public class FontProvider extends AbstractFontProvider implements ChangeListener {

    private static FontProvider instance;
    private String defaultFont = "SansSerif";
    private List<FontFamily> availableFonts;

    private GraphicsEnvironment environment;
    private List<FontFamily> embeddedFonts = new ArrayList<>();

    // do init after the class declarations
    static {
        // This runs after the field initializers so the instance sees fully set up static state,
        // and it registers the instance as a FontPool listener.
        setInstance( new FontProvider( GraphicsEnvironment.getLocalGraphicsEnvironment() ) );
    }

    FontProvider( GraphicsEnvironment environment ){
        this.environment = environment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged( ChangeEvent e )
    {
        // The cached list is dropped only if one was built, so the change event fires at most once
        // until the list is built again.
        if( availableFonts != null ) {
            availableFonts = null;
            fireChangeEvent();
        }
    }

    /**
     * Get the font provider for normal server operation.
     *
     * @return the general font provider.
     */
    public static FontProvider getInstance()
    {
        return instance;
    }

    /**
     * Set the font provider.
     *
     * @param provider the new provider
     */
    static void setInstance( FontProvider provider )
    {
        if( instance != null ) {
            FontPool.removeChangeListener( instance );
        }
        instance = provider;
        if( provider != null ) {
            FontPool.addChangeListener( provider );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FontFamily> getAvailableFonts()
    {
        // Double-checked lazy build. The field is not volatile, so the synchronized block only
        // makes concurrent first calls unlikely to build the list twice.
        if( availableFonts == null ) {
            synchronized( this ) {
                if( availableFonts == null ) {
                    availableFonts = createFontList();
                }
            }
        }
        return availableFonts;
    }

    /**
     * List all available fonts. First get all fonts from the font pool and then all installed fonts from
     * the operation system.
     *
     * @return List with all fonts
     */
    protected List<FontFamily> createFontList()
    {
        List<FontFamily> list = FontPool.getFontInstalled().stream().filter(fontFamily -> !fontFamily.getIsProblematic()).collect(Collectors.toList());
        // Only the pool fonts, minus problematic ones, count as embedded; native and Java fonts
        // added later do not.
        embeddedFonts = new ArrayList<>(list);

        if( isNativeFontsEnabled() ) {
            for( Font f : environment.getAllFonts() ) {
                if (f == null) continue;
                // Matches by English family name against either the name or the localized name, so
                // a pool font that is also installed is marked rather than duplicated.
                int i = indexOfFamily( list, f.getFamily( Locale.ENGLISH ) );
                if( i == -1 ) {
                    // add native font, no embedded font
                    list.add( new FontFamily(f.getFamily(), f.getFamily(Locale.ENGLISH)) );
                } else {
                    FontFamily font = list.get( i );
                    font.setInstalledInSystem();
                }
            }
            // now there are only the runtime fonts left who are not installed on the
            // system and must be registered
            for( FontFamily fontFamily : list ) {
                if( !fontFamily.isInstalledInSystem() ) {
                    // Pool fonts that the system lacks are registered with the local graphics
                    // environment so that AWT can render them.
                    registerRuntimeFont( fontFamily );
                }
            }
        } else {
            list.addAll(JAVA_FONTS);
        }
        Collections.sort( list, new LocalizedNameComparator() );
        return list;
    }

    /**
     * Check if the current configuration allows to use native fonts.
     *
     * @return true if native fonts are allowed.
     */
    protected boolean isNativeFontsEnabled()
    {
        return FontUtils.getSettings().isUseNativeFonts();
    }

    /**
     * Register a runtime font.
     *
     * @param fontFamily to register
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    private void registerRuntimeFont( FontFamily fontFamily )
    {
        Logger applicationLogger = LogManager.getApplicationLogger();
        String fontPath = fontFamily.getFontPath();
        // Any failure, including an unreadable or invalid font file, is only logged, so one bad
        // font does not stop the list from being built.
        try {
            if( fontPath != null ) {
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                Font runtimeFont = Font.createFont( Font.TRUETYPE_FONT, new File( fontPath ) );
                if( applicationLogger.isDebug() ) {
                    applicationLogger.debug( "Register font " + runtimeFont.getFamily( Locale.ENGLISH ) + " in runtime from " + fontPath );
                }
                ge.registerFont( runtimeFont );
            }
            //CHECKSTYLE:OFF
        } catch( Throwable th ) {
            //CHECKSTYLE:ON
            applicationLogger.debug( fontPath );
            applicationLogger.error( th );
        }
    }

    /**
     * Tries to find the font name inside a list.
     *
     * @param list fontlist where the font will search
     * @param family fontfamily to search
     * @return tha index where the family is inside the list or -1 if not found
     */
    private static int indexOfFamily( List<FontFamily> list, String family )
    {
        // Name matches are tried across the whole list before localized names, so an exact name
        // match wins over an earlier localized match.
        for( int i = 0; i < list.size(); i++ ) {
            if( list.get( i ).getName().equalsIgnoreCase( family ) ) {
                return i;
            }
        }
        for( int i = 0; i < list.size(); i++ ) {
            if( list.get( i ).getLocalizedName().equalsIgnoreCase( family ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultFont()
    {
        return defaultFont;
    }

    /**
     * Check if the given font is won font used for text embedding.
     *
     * @param font the font to search
     * @return true if the font is part of the font provider
     */
    @Override
    public boolean isEmbeddedFont( FontFamily font )
    {
        // Reflects the last built list. Before the first build this set is empty, so the result is
        // false.
        return embeddedFonts.contains( font );
    }

    /**
     * Compare fonts family, ignoring case differences, in lexicographic order using their localized names for sorting.
     */
    private static class LocalizedNameComparator implements java.util.Comparator
    {
        /**
         * Compares the localized names of two font families, ignoring case.
         *
         * @param fontFamily the first family
         * @param anotherFontFam the second family
         * @return the comparison result
         */
        public int compareLocalizedNames( FontFamily fontFamily, FontFamily anotherFontFam )
        {
            return fontFamily.getLocalizedName().compareToIgnoreCase( anotherFontFam.getLocalizedName() );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare( Object o1, Object o2 )
        {
            return compareLocalizedNames( (FontFamily)o1, (FontFamily)o2 );
        }

    }
}
