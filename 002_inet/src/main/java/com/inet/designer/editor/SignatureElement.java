/*
 * Draws a preview of a signature form on the design surface using three disabled JTextPanes that
 * are painted straight into the graphics: a large placeholder name, a details block of signer and
 * date lines, and a bold centred label at the bottom. updateText rebuilds the name and details
 * from the form's flags in the constructor and on every bounds update. paintContent sizes the
 * panes in unzoomed units, scales the graphics by the zoom factor, paints name and details either
 * side by side or on top of each other, and then paints the label.
 */
package com.inet.designer.editor;

import com.inet.designer.i18n.Messages;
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
 * A design element that paints a signature form.
 */
public class SignatureElement extends DesignElement {

    private final JTextPane nameText = new JTextPane();
    private final JTextPane detailsText = new JTextPane();
    private final JTextPane labelText = new JTextPane();

    /**
     * A placeholder name shown instead of a real signer; it is read once for the class.
     */
    private static final String placeholderName =
        Messages.getString( "DPropertiesSignatur.johndoe" );

    public SignatureElement( Band band, Element element, DesignView editor ) {
        super( band, element, editor );

        nameText.setOpaque( false );
        nameText.setEnabled( false );
        nameText.setBorder( null );
        nameText.setText( placeholderName );

        detailsText.setOpaque( false );
        detailsText.setEnabled( false );
        detailsText.setBorder( null );

        // Unlike the other two panes, this one is left opaque, so its background is painted behind
        // the label.
        labelText.setEnabled( false );
        labelText.setBorder( null );
        labelText.setText( Messages.getString( "DPropertiesSignatur.PDFOnly" ) );

        // Sets the text before styling, because applyAttributes only styles the text that is
        // already in each document.
        updateText();

        // One attribute set is reused and changes add up: the name gets size 28, the details 14,
        // and the label 14 plus centred and bold.
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        StyleConstants.setFontSize( attributeSet, 28 );
        applyAttributes( nameText.getStyledDocument(), attributeSet );
        StyleConstants.setFontSize( attributeSet, 14 );
        applyAttributes( detailsText.getStyledDocument(), attributeSet );
        StyleConstants.setFontSize( attributeSet, 14 );
        StyleConstants.setAlignment( attributeSet, StyleConstants.ALIGN_CENTER );
        StyleConstants.setBold( attributeSet, true );
        applyAttributes( labelText.getStyledDocument(), attributeSet );
    }

    private void applyAttributes( StyledDocument document, SimpleAttributeSet attributeSet ) {
        // Covers the whole current text; false merges these attributes into the existing ones
        // instead of replacing them.
        document.setParagraphAttributes( 0, document.getLength(), attributeSet, false );
        document.setCharacterAttributes( 0, document.getLength(), attributeSet, false );
    }

    /**
     * The signer line always shows the placeholder. The date is the current time at each call, so
     * it changes whenever the bounds change. The "signed by" and "date" prefixes appear only when
     * certificate labels are turned on.
     */
    private void updateText() {
        StringBuilder sb = new StringBuilder();
        SignatureForm sf = (SignatureForm)getElement();
        boolean labelCert = sf.getWriteCertificateLabels();
        if( sf.getWriteCertificateSubjectName() ) {
            String dn = placeholderName;
            appendLine( sb, dn, Messages.getString( "DPropertiesSignatur.SignedBy" ) + " ", labelCert );
        }
        if( sf.getWriteCertificateDate() ) {
            appendLine( sb, DateFormat.getDateTimeInstance().format( new Date() ), Messages.getString( "DPropertiesSignatur.Date" ) + ": ", labelCert );
        }
        detailsText.setText( sb.toString() );
        if( sf.getShowSubjectName() ) {
            nameText.setText( placeholderName );
        } else {
            nameText.setText( "" );
        }
    }

    /**
     * Skips null or blank text so no empty line is written; every line that is written ends with a
     * newline.
     */
    private void appendLine( StringBuilder sb, String text, String infoText, boolean label ) {
        if( text == null || text.trim().length() == 0 ) {
            return;
        }
        if( label ) {
            sb.append( infoText );
        }
        sb.append( text );
        sb.append( "\n" );
    }

    @Override
    protected void onBoundsUpdated() {
        super.onBoundsUpdated();
        updateText();
    }

    @Override
    protected void paintContent( Graphics2D g ) {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        // Width and height of the content area inside the insets.
        int width = getWidth() - insets.right - x;
        int height = getHeight() - insets.bottom - y;

        Graphics2D content = (Graphics2D)g.create( x, y, width, height );
        SignatureForm element = (SignatureForm)getElement();
        double zoom = getEditor().getZoomFactor();

        // Pane sizes are in unzoomed units because the graphics are scaled later. With width 200
        // and zoom 2 the name gets 100; a divided field halves that to 50 and shifts the second
        // text by 50.
        double nameWidth = width / zoom;
        int offset = 0;
        if( element.getDivideField() ) {
            nameWidth = nameWidth / 2;
            offset = (int)nameWidth;
        }
        // The 3 adds a small margin above the label when it is placed at the bottom.
        int labelPreferredHeight = labelText.getPreferredSize().height + 3;
        nameText.setBounds( 0, 0, (int)nameWidth, (int)( height / zoom ) );
        detailsText.setBounds( 0, 0, (int)nameWidth, (int)( height / zoom ) );
        labelText.setBounds( 0, 0, (int)( width / zoom ), (int)( getHeight() / zoom ) );

        nameText.validate();
        detailsText.validate();

        // The panes are enabled only while painting, so the text is drawn in normal colours rather
        // than greyed out, and disabled again at the end.
        nameText.setEnabled( true );
        detailsText.setEnabled( true );
        labelText.setEnabled( true );

        content.scale( zoom, zoom );
        int signaturePosition = element.getTextPosition();
        // Text position 1 puts the details on the left and the name on the right; any other value
        // uses the opposite order.
        if( signaturePosition == 1 ) {
            detailsText.paint( content );
            content.translate( offset, 0 );
            nameText.paint( content );
        } else {
            nameText.paint( content );
            content.translate( offset, 0 );
            detailsText.paint( content );
        }
        // Undoes the side shift and moves down so the label's preferred height ends at the bottom
        // of the content area.
        content.translate( -offset, height / zoom - labelPreferredHeight );
        labelText.paint( content );
        nameText.setEnabled( false );
        detailsText.setEnabled( false );
        labelText.setEnabled( false );
        content.dispose();
    }
}
