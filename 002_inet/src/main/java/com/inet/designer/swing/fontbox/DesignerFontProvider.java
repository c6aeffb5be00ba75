package com.inet.designer.swing.fontbox;

import com.inet.designer.DesignerDataModel;
import com.inet.font.AbstractFontProvider;
import com.inet.font.FontFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * Font provider of the designer.
 * <p>
 * Provides:
 * <ul>
 * <li>The fonts of the repository of the data model, or the Java fonts if there are none.
 * <li>"SansSerif" as default font.
 * </ul>
 */
public class DesignerFontProvider extends AbstractFontProvider {

    private List<FontFamily> availableFonts;

    private final DesignerDataModel dataModel;

    /**
     * Create a designer specific font provider.
     *
     * @param dataModel to be used to access the fonts of the repository.
     */
    public DesignerFontProvider( DesignerDataModel dataModel ) {
        this.dataModel = dataModel;
    }

    @Override
    public synchronized List<FontFamily> getAvailableFonts() {
        // Loaded lazily once and cached for the life of the provider; later repository changes are
        // not picked up.
        if( availableFonts == null ) {
            availableFonts = dataModel.getAvailableFontsFromRepository();
            if( availableFonts == null || availableFonts.size() == 0 ) {
                // A copy, so later changes to the returned list leave JAVA_FONTS as it is.
                availableFonts = new ArrayList<>( JAVA_FONTS );
            }
        }
        return availableFonts;
    }

    @Override
    public String getDefaultFont() {
        // The model requires this name to be in the available font list, or createModel throws.
        return "SansSerif";
    }

    @Override
    public boolean isEmbeddedFont( FontFamily fontName ) {
        return fontName.isEmbedded();
    }
}
