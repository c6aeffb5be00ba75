package com.inet.designer.editor;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.Element;
import com.inet.report.SignatureForm;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The EditorPart that represents the signature field
 * 
 */
public class SignaturePanel extends DesignPart {

    private final JTextPane nameText = new JTextPane();

    private final JTextPane detailText = new JTextPane();

    private final JTextPane pdfOnlyText = new JTextPane();

    /**
     * Sample name shown in the designer in place of a real certificate subject.
     */
    private static final String sampleName = LanguageMessages.getMessage( "DPropertiesSignatur.johndoe" );

    /**
     * @param item the section which contains the part
     * @param element the report element
     * @param designer the report designer
     */
    public SignaturePanel( SectionItem item, Element element, ReportDesigner designer ) {
        super( item, element, designer );

        nameText.setOpaque( false );
        // The panes stay disabled outside paint and are enabled only while painting.
        nameText.setEnabled( false );
        nameText.setBorder( null );
        nameText.setText( sampleName );

        detailText.setOpaque( false );
        detailText.setEnabled( false );
        detailText.setBorder( null );

        pdfOnlyText.setEnabled( false );
        pdfOnlyText.setBorder( null );
        pdfOnlyText.setText( LanguageMessages.getMessage( "DPropertiesSignatur.PDFOnly" ) );

        // The text is set before styling, since applyStyle covers only the current document
        // length.
        updateText();

        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setFontSize( attributes, 28 );
        applyStyle( nameText.getStyledDocument(), attributes );

        StyleConstants.setFontSize( attributes, 14 );
        applyStyle( detailText.getStyledDocument(), attributes );

        // The attribute set is reused, so the PDF-only label also keeps the sizes set before, then
        // adds centering and bold.
        StyleConstants.setFontSize( attributes, 14 );
        StyleConstants.setAlignment( attributes, StyleConstants.ALIGN_CENTER );
        StyleConstants.setBold( attributes, true );
        applyStyle( pdfOnlyText.getStyledDocument(), attributes );
    }

    /**
     * Apply the style to the StyledDocument
     * 
     * @param styledDocument the StyledDocument
     * @param attributes the style
     */
    private void applyStyle( StyledDocument styledDocument, SimpleAttributeSet attributes ) {
        // Replace is false: the attributes are merged with existing ones.
        styledDocument.setParagraphAttributes( 0, styledDocument.getLength(), attributes, false );
        styledDocument.setCharacterAttributes( 0, styledDocument.getLength(), attributes, false );
    }

    /**
     * Updates the text on the {@link #detailText} and the {@link #nameText}
     */
    private void updateText() {
        StringBuilder str = new StringBuilder();
        SignatureForm form = (SignatureForm)getElement();

        boolean writeLabels = form.getWriteCertificateLabels();
        if( form.getWriteCertificateSubjectName() ) {
            // The label is written only when writeLabels is set.
            appendLine( str, sampleName, LanguageMessages.getMessage( "DPropertiesSignatur.SignedBy" ) + " ", writeLabels );
        }
        if( form.getWriteCertificateDate() ) {
            // Shows the current date and time as a sample, in the default locale format.
            appendLine( str, DateFormat.getDateTimeInstance().format( new Date() ),
                        LanguageMessages.getMessage( "DPropertiesSignatur.Date" ) + ": ", writeLabels );
        }
        detailText.setText( str.toString() );

        // the name
        if( form.getShowSubjectName() ) {
            nameText.setText( sampleName );
        } else {
            nameText.setText( "" );
        }
    }

    /**
     * If the text is not empty, adds the label and text to the {@link StringBuilder}
     * 
     * @param str the StringBuilder
     * @param text the text to add
     * @param label the label to add
     * @param writeLabels add the label if set to true
     */
    private void appendLine( StringBuilder str, String text, String label, boolean writeLabels ) {
        // A null or blank text adds no line, even with labels enabled.
        if( text != null ) {
            if( text.trim().length() == 0 ) {
                return;
            }
            if( writeLabels ) {
                str.append( label );
            }
            str.append( text );
            str.append( "\n" );
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        updateText();
    }

    @Override
    protected void paint( Graphics2D graphics ) {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth() - insets.right - x;
        int height = getHeight() - insets.bottom - y;

        // Clips drawing to the area inside the insets.
        Graphics2D g = (Graphics2D)graphics.create( x, y, width, height );

        SignatureForm form = (SignatureForm)getElement();
        double zoom = getDesigner().getZoom();

        // 2 sections divide if needed
        double detailAndName_Width = width / zoom;
        int divideWidth = 0;
        // In divided mode each box gets half the width and the second is shifted by that half;
        // otherwise both share the same box at offset 0.
        if( form.getDivideField() ) {
            // two boxes side by side
            detailAndName_Width /= 2;
            divideWidth = (int)detailAndName_Width;
        }
        // height of the PDF-only label
        int only_Height = pdfOnlyText.getPreferredSize().height + 3;

        // bounds
        nameText.setBounds( 0, 0, (int)detailAndName_Width, (int)(height / zoom) );
        detailText.setBounds( 0, 0, (int)detailAndName_Width, (int)(height / zoom) );
        // The PDF-only box uses the full component height, not the inner height.
        pdfOnlyText.setBounds( 0, 0, (int)(width / zoom), (int)(getHeight() / zoom) );

        nameText.validate();
        detailText.validate();

        // Enabled only while painting, then disabled again, so they draw in normal colours without
        // taking input.
        nameText.setEnabled( true );
        detailText.setEnabled( true );
        pdfOnlyText.setEnabled( true );

        g.scale( zoom, zoom );

        // draw the boxes
        if( form.getTextPosition() == 1 ) {
            detailText.paint( g );
            g.translate( divideWidth, 0 );
            nameText.paint( g );
        } else {
            nameText.paint( g );
            g.translate( divideWidth, 0 );
            detailText.paint( g );
        }

        // draw the label
        g.translate( -divideWidth, height / zoom - only_Height );
        pdfOnlyText.paint( g );

        nameText.setEnabled( false );
        detailText.setEnabled( false );
        pdfOnlyText.setEnabled( false );
        g.dispose();
    }
}
