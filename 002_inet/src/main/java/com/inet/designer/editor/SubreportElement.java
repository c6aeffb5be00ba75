/*
 * Draws a subreport placeholder: its title, or a default "unnamed" text that is also stored into
 * the subreport's engine, styled from the element's font, colour, alignment and rotation and drawn
 * through a JTextPane into a rotated copy of the graphics. A subreport that is not on demand gets
 * a yellow hatch behind the text, while an on-demand one gets a note added to the title. A double
 * click or the open menu item opens the subreport's engine in a new editor tab and tells the data
 * model; the properties item opens the subreport properties panel.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Subreport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Allows the paint of Subreports.
 */
public class SubreportElement extends DesignElement {

    /**
     * A single pane is reused for every paint and only painted into the graphics.
     */
    private final JTextPane titleText = new JTextPane();
    /**
     * Fully transparent, with alpha 0.
     */
    private Color transparentColor = new Color( 0, 0, 0, 0 );

    /**
     * Constructor for {@link SubreportElement}.
     *
     * @param band the underlying band.
     * @param element the underlying design element.
     * @param editor the underlying design view.
     */
    public SubreportElement( Band band, Element element, DesignView editor ) {
        super( band, element, editor );
        titleText.setOpaque( false );
    }

    /**
     * Paint the content of the subreport.
     *
     * @param g the underlying graphics.
     */
    @Override
    protected void paintContent( Graphics2D g ) {
        Insets insets = getInsets();

        Subreport element = (Subreport)getElement();

        int x = insets.left;
        int y = insets.top;
        int width = getWidth() - insets.right - x;
        int height = getHeight() - insets.bottom - y;

        try {
            Engine engine = element.getEngine();

            String text = engine.getReportTitle();
            // Painting writes the default title into the engine, so after the first paint the
            // engine's title is no longer null.
            if( text == null ) {
                text = Messages.getString( "DSubreport.(unnamed)" );
                engine.setReportTitle( text );
            }

            if( getElement() instanceof Subreport ) {
                if( ( (Subreport)getElement() ).isOnDemand() ) {
                    text += "\n(" + Messages.getString( "AddSubreportDialog.onDemand" ) + ')';
                } else {
                    // The hatch covers the whole component, passing the insets along with the full
                    // width and height.
                    DesignView.drawHatch( 0, 0, getWidth(), getHeight(), insets, g, EditorConstants.yellowColor, 5 );
                }
            }

            g.setColor( ColorUtils.toJavaColor( element.getFontColor() ) );
            // Twips are turned into points and scaled by the zoom, then rounded: 200 twips are 10
            // points, and at zoom 1.5 that gives 15.
            int fontSize = (int)Math.round( getEditor().getZoomFactor() * MeasureUnit.POINTS.fromTwips( element.getFontSizeTwips() ) );
            // Only the italic and bold bits of the style are kept; underline and strikeout are set
            // through the text attributes below.
            Font font = new Font( element.getFontName(), element.getFontStyle() & (Font.ITALIC | Font.BOLD), fontSize );
            g.setFont( font );
            // Rotation and shifts act on a copy, so g itself stays unchanged. The copy also takes
            // over the font colour set just before.
            Graphics2D g2 = (Graphics2D)g.create();
            int rotation = element.getTextRotation();
            // For 90 and 270 the graphics are turned a quarter turn and shifted back over the
            // element's area, and width and height are swapped so the pane lays out along the
            // turned axis. For 180 the box is flipped and shifted by its full size. Any other
            // value, such as 0, draws the text unrotated.
            switch( rotation ) {
            case 90:
                g2.rotate( -Math.PI / 2 );
                g2.translate( -height, 0 );
                int swap = width;
                width = height;
                height = swap;
                break;
            case 270:
                g2.rotate( -Math.PI * 3 / 2 );
                g2.translate( 0, -width );
                swap = width;
                width = height;
                height = swap;
                break;
            case 180:
                g2.rotate( -Math.PI );
                g2.translate( -width, -height );
                break;
            default:
                break;
            }
            // The pane starts at 0,0 of the rotated graphics, so the insets are added back as an
            // empty border instead.
            titleText.setBounds( 0, 0, width, height );
            titleText.setBorder( new EmptyBorder( insets ) );
            titleText.setText( text );

            SimpleAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setFontFamily( attributeSet, font.getFamily() );
            StyleConstants.setFontSize( attributeSet, font.getSize() );
            StyleConstants.setBold( attributeSet, font.isBold() );
            StyleConstants.setItalic( attributeSet, font.isItalic() );
            StyleConstants.setForeground( attributeSet, g2.getColor() );
            StyleConstants.setUnderline( attributeSet, element.isUnderline() );
            StyleConstants.setStrikeThrough( attributeSet, element.isStrikeout() );
            int alignment;
            // Alignment codes 2, 3 and 4 give centre, right and justified; any other code gives
            // left.
            switch( element.getHorAlign() ) {
            case 4:
                alignment = StyleConstants.ALIGN_JUSTIFIED;
                break;
            case 3:
                alignment = StyleConstants.ALIGN_RIGHT;
                break;
            case 2:
                alignment = StyleConstants.ALIGN_CENTER;
                break;
            default:
                alignment = StyleConstants.ALIGN_LEFT;
                break;
            }
            StyleConstants.setAlignment( attributeSet, alignment );

            ( (DefaultStyledDocument)titleText.getDocument() ).setCharacterAttributes( 0, text.length(),
                                                                                       attributeSet, true );
            ( (DefaultStyledDocument)titleText.getDocument() ).setParagraphAttributes( 0, text.length(),
                                                                                       attributeSet, true );

            final int verAlign = element.getVerAlign();
            // 1 = top, 2 = middle, 3 = bottom
            if( verAlign != 1 ) {
                int middle = height - titleText.getPreferredSize().height;
                if( middle > 0 ) {
                    switch( verAlign ) {
                    case 2:
                        g2.translate( 0, middle / 2 );
                        break;
                    case 3:
                        g2.translate( 0, middle );
                        break;
                    default:
                        break;
                    }
                }
            }
            titleText.setBackground( transparentColor );
            titleText.paint( g2 );
            g2.dispose();
        } catch( Throwable e ) {
            DesignerLog.logWarn( e );
        }
    }

    /**
     * Adds the subreport actions to the popup menu.
     */
    @Override
    void populateMenu() {
        // The subreport items come before the items added by the base class.
        getPopupMenu().add( EditorPopupMenu.openSubreportItem );
        getPopupMenu().add( EditorPopupMenu.propertiesItem );
        getPopupMenu().add( EditorPopupMenu.subreportLinksItem );
        super.populateMenu();
    }

    /**
     * Opens a subreport design if double clicked.
     */
    @Override
    public void mouseClicked( MouseEvent e ) {
        // Listen only to main clicks (button code 16).
        if( e.getModifiers() == 16 && e.getClickCount() > 1 ) {
            // Needs a click count above one. It opens the subreport's engine in a new tab under
            // its display title and then notifies the data model; any failure is shown to the
            // user.
            try {
                Engine engine = ( (Subreport)getElement() ).getEngine();
                getEditor().getEditorView().getHost().addEngineTab( engine,
                                                                                 DesignerUtils.getReportDisplayTitle( engine ) );
                DesignerApp.dataModel.openedSubreport( engine );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        }
    }

    /**
     * Handles the clicks.
     *
     * @param e the event.
     */
    @Override
    public void actionPerformed( ActionEvent e ) {
        // Follows the same open path as a double click. The properties item applies the subreport
        // panel to this element only, and every other source is passed on to the base class.
        if( e.getSource() == EditorPopupMenu.openSubreportItem ) {
            try {
                Engine engine = ( (Subreport)getElement() ).getEngine();
                getEditor().getEditorView().getHost().addEngineTab( engine,
                                                                                 DesignerUtils.getReportDisplayTitle( engine ) );
                DesignerApp.dataModel.openedSubreport( engine );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        } else if( e.getSource() == EditorPopupMenu.propertiesItem ) {
            try {
                DesignerApp.applyToEditors( new DesignElement[]{ this }, PropertiesEditorInit.subreportPanel );
            } catch( Exception ex ) {
                DesignerMessages.showError( ex );
            }
        } else {
            super.actionPerformed( e );
        }
    }
}
