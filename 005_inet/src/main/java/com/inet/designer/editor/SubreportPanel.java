/*
 * Paints a subreport element in the designer as its title text. The text is drawn through an
 * unattached JTextPane that is styled from the subreport's font properties, rotated by its text
 * rotation, and framed by a border unless the subreport is on demand. The context menu and a plain
 * left double-click open the subreport's engine in a report tab, and the properties action applies
 * the subreport dialog to this part.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerMain;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.properties.PropertyDialogs;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.FontSizeConverter;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Subreport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The EditorPart that represents a subreport element
 * 
 */
public class SubreportPanel extends DesignPart {

    /**
     * Reused on every paint and never added to a container; it is painted directly onto the part's
     * graphics.
     */
    private JTextPane textPane = new JTextPane();

    /**
     * Fully transparent color used as the pane's background, so only the text is drawn.
     */
    private Color transparentColor = new Color( 0, 0, 0, 0 );

    /**
     * @param item the section which contains the part
     * @param element the report element
     * @param designer the report designer
     */
    public SubreportPanel( SectionItem item, Element element, ReportDesigner designer ) {
        super( item, element, designer );
        textPane.setOpaque( false );
    }

    @Override
    protected void paint( Graphics2D g ) {

        // Compute the inset bounds for the drawn part.
        Insets insets = getInsets();

        Subreport subreport = (Subreport)getElement();
        // Inner size after removing the insets and one more pixel. The rotation below uses this as
        // its pivot extent.
        int width = getWidth() - (insets.left + insets.right) - 1;
        int height = getHeight() - (insets.top + insets.bottom) - 1;
        try {

            // check title
            Engine engine = subreport.getEngine();
            String title = engine.getReportTitle();
            // A missing title is replaced by a localized placeholder and written back to the
            // engine, so painting changes the report.
            if( title == null ) {
                title = LanguageMessages.getMessage( "DSubreport.(unnamed)" );
                engine.setReportTitle( title );
            }
            if( getElement() instanceof Subreport ) {
                Subreport sub = (Subreport)getElement();
                // An on-demand subreport gets an extra marker line under its title instead of a
                // border.
                if( sub.isOnDemand() ) {
                    title += "\n(" + LanguageMessages.getMessage( "AddSubreportDialog.onDemand" ) + ")";
                } else { // subreports which are not on demand get a border
                    ReportDesigner.drawBorder( 0, 0, getWidth(), getHeight(), insets, g, DesignConstants.SUBREPORT_BORDER, 5 );
                }
            }

            // draw text
            g.setColor( ColorUtils.toJavaColor( subreport.getFontColor() ) );
            // The font size in twips is converted to pixels, scaled by zoom and rounded. For
            // example, a 10-pixel size at zoom 2 becomes 20.
            int size = (int)Math.round( getDesigner().getZoom() * FontSizeConverter.INSTANCE.toPixels( subreport.getFontSizeTwips() ) );

            // The mask 3 keeps only Font.BOLD (1) and Font.ITALIC (2). Underline and strikeout are
            // applied through the text attributes below.
            Font font = new Font( subreport.getFontName(), 3 & subreport.getFontStyle(), size );
            g.setFont( font );

            // A copy is rotated so that g stays unrotated. It inherits the font color set above,
            // which later becomes the text foreground.
            Graphics2D g2 = (Graphics2D)g.create();

            // rotate the graphics2D
            int rotation = subreport.getTextRotation();
            // Rotation 90 pivots at the bottom-left so the text reads bottom to top, 180 pivots at
            // the bottom-right, and 270 at the top-right. Any other value draws the text
            // unrotated.
            if( rotation == 90 ) {
                g2.translate( 0, height );
                g2.rotate( -Math.PI / 2 );
            } else if( rotation == 180 ) {
                g2.translate( width, height );
                g2.rotate( -Math.PI );
            } else if( rotation == 270 ) {
                g2.translate( width, 0 );
                g2.rotate( -Math.PI * 1.5 );
            }

            if( rotation == 90 || rotation == 270 ) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            // set the borders
            int x = 0;
            int y = 0;
            // The pane covers the whole part, and the EmptyBorder gives its text the same insets
            // as the part.
            textPane.setBounds( x, y, getWidth(), getHeight() );

            textPane.setBorder( new EmptyBorder( insets ) );
            textPane.setText( title );

            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setFontFamily( attributes, font.getFamily() );
            StyleConstants.setFontSize( attributes, font.getSize() );
            StyleConstants.setBold( attributes, font.isBold() );
            StyleConstants.setItalic( attributes, font.isItalic() );
            StyleConstants.setForeground( attributes, g2.getColor() );
            StyleConstants.setUnderline( attributes, subreport.isUnderline() );
            StyleConstants.setStrikeThrough( attributes, subreport.isStrikeout() );
            int alignment = StyleConstants.ALIGN_LEFT;
            // Values 1 to 4 map to left, center, right and justified. Any other value keeps left
            // alignment.
            switch( subreport.getHorAlign() ) {
                case 1:
                    alignment = StyleConstants.ALIGN_LEFT;
                    break;
                case 2:
                    alignment = StyleConstants.ALIGN_CENTER;
                    break;
                case 3:
                    alignment = StyleConstants.ALIGN_RIGHT;
                    break;
                case 4:
                    alignment = StyleConstants.ALIGN_JUSTIFIED;
                    break;
            }
            StyleConstants.setAlignment( attributes, alignment );

            ((DefaultStyledDocument)textPane.getDocument()).setCharacterAttributes( 0, title.length(), attributes, true );
            ((DefaultStyledDocument)textPane.getDocument()).setParagraphAttributes( 0, title.length(), attributes, true );
            // Also sets the transparent background, although the pane is already non-opaque.
            textPane.setBackground( transparentColor );
            textPane.paint( g2 );
            g2.dispose();
        } catch( Throwable ex ) {
            // errors while painting are logged and not propagated
            DesignerLog.logError( ex );
        }
    }

    @Override
    void addActions() {
        // Subreport actions and a separator are added ahead of the inherited menu items.
        getMenuItems().add( PartActions.OPEN_SUBREPORT );
        getMenuItems().add( PartActions.SUBREPORT_PROPERTIES );
        getMenuItems().add( PartActions.createSeparator() );
        super.addActions();
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
        // Compares the modifiers for equality, so only a left double-click with no modifier key
        // opens the subreport. A shift double-click, for instance, does nothing.
        if( e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
            try {
                Engine engine = ((Subreport)getElement()).getEngine();
                getDesigner().getDesignerView().getReportTabs().openReport( engine, DesignerUtils.getReportDisplayTitle( engine ) );
                // The listener is notified only after the tab opened without an exception.
                DesignerMain.designerListener.openedSubreport( engine );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        }
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Actions are matched by source identity, and any other source is passed on to the
        // superclass.
        if( e.getSource() == PartActions.OPEN_SUBREPORT ) {
            try {
                Engine engine = ((Subreport)getElement()).getEngine();
                getDesigner().getDesignerView().getReportTabs().openReport( engine, DesignerUtils.getReportDisplayTitle( engine ) );
                DesignerMain.designerListener.openedSubreport( engine );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        } else if( e.getSource() == PartActions.SUBREPORT_PROPERTIES ) {
            try {
                // The subreport properties dialog is applied to this single part.
                DesignerMain.applyPropertiesToEditors( new DesignPart[] {this}, PropertyDialogs.SUBREPORT );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        } else {
            super.actionPerformed( e );
        }

    }
}
