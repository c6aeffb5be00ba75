package com.inet.designer.swing.fontbox;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.remote.StringHolder;
import com.inet.designer.util.DesignerLog;
import com.inet.font.AbstractFontProvider;
import com.inet.font.FontFamily;
import com.inet.font.FontProvider;
import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.JComboBox;

/**
 * Factory for creating the font combo box to use. Looking up if the font should be fetched locally to select the right
 * font provider for all font boxes in the whole report.
 */
public class FontBoxFactory {

    /**
     * Selector to be used to decide which font provider is needed.
     */
    public static enum FontSource {
        /** Fonts of the local designer installation */
        Local,
        /** Fonts of a remote report location */
        Remote
    }

    /**
     * Created when the class loads; initFontCache creates a JComboBox, so class loading builds a
     * Swing component.
     */
    private static FontBoxFactory INSTANCE = new FontBoxFactory();

    private FontCache             fontCache;

    FontBoxFactory() {
        initFontCache();
    }

    private void initFontCache() {
        // The default combo box font gives the size and fallback font for all previews.
        fontCache = new FontCache( new JComboBox<String>().getFont() );
    }

    /**
     * @return the object used to create font boxes.
     */
    public static FontBoxFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Lookup the font source using the report URL and the stored connector of the Engine.
     *
     * @param activeEngine containing the file type information.
     * @return Remote for reports loaded via http(s) or with a remote connector, else Local.
     */
    public FontSource getFontSource( Engine activeEngine ) {
        try {
            // getReportFile must not return null here, or getProtocol throws.
            URL reportURL = activeEngine.getReportFile();
            if( "http".equals( reportURL.getProtocol() ) || "https".equals( reportURL.getProtocol() ) ) {
                return FontSource.Remote;
            }
            // Remote connectors are recognised by a StringHolder stored under this meta-property.
            if( activeEngine.getMetaProperties().get( "ConnectorURLString" ) instanceof StringHolder ) {
                return FontSource.Remote;
            }
        } catch( ReportException e ) {
            // On failure the source defaults to Local.
            DesignerLog.logDebug( e );
        }
        return FontSource.Local;
    }

    /**
     * Create a font-box as decoupled instance dependent on the provider.
     *
     * @param activeEngine the source from which the fonts are fetched.
     * @param editor the editor requesting this combo box (can be null)
     * @return a sub-class of JComboBox
     */
    public FontComboBox createComboBox( FontSource activeEngine, ReportEditor editor ) {
        // without editor the global font provider is used
        AbstractFontProvider fontProvider = editor == null ? FontProvider.getInstance() : editor.getFontProvider( activeEngine );

        FontFamilyRenderer fontRenderer = createRenderer( fontProvider );

        // The box starts with an empty model; the real fonts arrive asynchronously through
        // loadFonts.
        FontComboBox result = new FontComboBox( fontRenderer, editor );

        if( editor != null ) {
            editor.addFontListener( result, activeEngine ); // connect report tab
        }
        result.loadFonts( fontProvider, this );

        final DesignerFrame designerFrame = DesignerFrame.instance;
        if( designerFrame != null ) {
            // Requires cleanUp to remove these listeners, otherwise the box stays registered with
            // the frame.
            designerFrame.getModel().addChangeListener( (PropertyChangeListener)result ); // to get informed about report-tab change and need to refresh contents
        }
        DesignerFrame.addDesignerListener( result ); // to get informed about designer events

        return result;
    }

    public FontFamilyRenderer createRenderer( AbstractFontProvider fontProvider ) {
        return new FontFamilyRenderer( fontProvider, fontCache );
    }

    public FontComboModel createModel( AbstractFontProvider fontProvider ) {
        String defaultFontName = fontProvider.getDefaultFont();
        FontFamily defaultFont = defaultFontName == null ? null : new FontFamily( defaultFontName, defaultFontName );
        return new FontComboModel( fontProvider.getAvailableFonts(), defaultFont );
    }
}
