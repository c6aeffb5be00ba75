package com.inet.designer.swing.fontbox;

import com.inet.designer.DesignerIcons;
import com.inet.font.AbstractFontProvider;
import com.inet.font.FontFamily;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders font family names with a preview of the real font and appropriate icons iff needed.
 */
public class FontFamilyRenderer extends DefaultListCellRenderer {

    /**
     * Font provider used to check the default font name and whether a font is embedded or a Java font.
     */
    private final AbstractFontProvider fontProvider;
    /**
     * Caching preview fonts
     */
    private final FontCache            fontCache;
    /**
     * Single instance constantly updated during render for preview display.
     */
    private PreviewLabel previewLabel = new PreviewLabel( "", null );

    /**
     * Create a new renderer to show a preview of the selectable fonts.
     *
     * @param fontProvider the font provider from which to get information about which fonts are available.
     * @param fontCache a cache to use for rendering the actual fonts on screen.
     */
    public FontFamilyRenderer( AbstractFontProvider fontProvider, FontCache fontCache ) {
        if( fontProvider == null || fontCache == null ) {
            throw new IllegalArgumentException( "neither font provider nor font cache may be null!" );
        }

        this.fontProvider = fontProvider;
        this.fontCache = fontCache;
    }

    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        Component c = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

        // string entries are rendered by the default renderer
        if( !( value instanceof FontFamily ) ) {
            // String values such as the tristate marker, and no selection, get no preview.
            return c;
        }

        FontFamily fontFamily = (FontFamily)value;
        String fontName = fontFamily.getLocalizedName();

        // One shared label is reconfigured for each cell; the returned component is only valid
        // until the next call.
        this.previewLabel.setLabelFont( fontCache.getFont( fontName ) );
        this.previewLabel.setLabelText( fontName );

        // forward background and foreground from wrapping default renderer
        this.previewLabel.setForeground( c.getForeground() );
        if( isSelected ) {
            this.previewLabel.setBackground( c.getBackground() );
        } else {
            // Unselected rows always get a white background, whatever the list background is.
            this.previewLabel.setBackground( Color.WHITE );
        }
        this.previewLabel.setOpaque( c.isOpaque() );
        // Setting the fixed size stops the combo from resizing to each font name.
        this.previewLabel.setMinimumSize( this.previewLabel.getMinimumSize() ); // to avoid component inside combo to resize to content. This forces display to ignore changing values.

        // now select the corresponding icon if available:
        boolean isDefaultFont = this.fontProvider.getDefaultFont().equalsIgnoreCase( fontName );
        boolean isRealOrEmbeddedFont = this.fontProvider.isEmbeddedFont( fontFamily );
        boolean isLogicFont = this.fontProvider.isJavaFont( fontFamily );
        // Embedded fonts get the open icon for Type1 and the embedded icon otherwise; logic fonts
        // get their own icon; all others get a blank one.
        if( isRealOrEmbeddedFont ) {
            if( fontFamily.isEmbedded() ) {
                if( fontFamily.isType1() ) {
                    this.previewLabel.setIcon( DesignerIcons.getIcon( "font_open.gif" ) );
                } else {
                    this.previewLabel.setIcon( DesignerIcons.getIcon( "font_embedded.gif" ) );
                }
            } else {
                this.previewLabel.setIcon( DesignerIcons.getIcon( "transparent.gif" ) ); // empty icon keeps the font names aligned
            }
        } else {
            if( isLogicFont ) {
                this.previewLabel.setIcon( DesignerIcons.getIcon( "font_logic.gif" ) );
            } else {
                this.previewLabel.setIcon( DesignerIcons.getIcon( "transparent.gif" ) ); // empty icon keeps the font names aligned
            }
        }
        if( isDefaultFont ) {
            // The default font is always shown in green, overriding the colour taken from the
            // default renderer.
            this.previewLabel.setForeground( new Color( 0, 125, 0 ) );
        }

        return this.previewLabel;
    }

    /**
     * Label able to modify all text rendering. The JLabel is to simple, lacking a method to change its font without
     * changing more properties.
     */
    private static class PreviewLabel extends JLabel {

        /**
         * Every preview is sized to this sample text, so long font names are clipped instead of
         * widening the list.
         */
        private static final JLabel           SAMPLE_LABEL        = new JLabel( "halloMmMmMMmMmMMmMmMMmMmMMmMmM" );
        private static final Dimension        sampleMinimumSize   = SAMPLE_LABEL.getMinimumSize();
        private static final Dimension        samplePreferredSize = SAMPLE_LABEL.getPreferredSize();

        PreviewLabel( String initialText, Font font ) {
            super( initialText );
            if( font != null ) {
                super.setFont( font );
            }
        }

        /**
         * Update label text.
         *
         * @param text the new UI visible text.
         */
        public void setLabelText( String text ) {
            super.setText( text );
        }

        /**
         * Use font for label display.
         *
         * @param font to render all text with.
         */
        public void setLabelFont( Font font ) {
            super.setFont( font );
        }

        @Override
        public void setFont( Font font ) {
            // ignore, can only changed by setLabelFont()
        }

        /**
         * Override for longer text to ensure no relayout is required.
         *
         * @return the same size for all contents.
         */
        @Override
        public Dimension getMinimumSize() {
            return sampleMinimumSize;
        }

        /**
         * Override for longer text to ensure no relayout is required.
         *
         * @return the same size for all contents.
         */
        @Override
        public Dimension getPreferredSize() {
            return samplePreferredSize;
        }

    }
}
