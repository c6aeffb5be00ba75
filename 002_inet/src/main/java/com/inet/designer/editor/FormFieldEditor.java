package com.inet.designer.editor;

import com.inet.designer.Editable;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.AttributeSetUtil;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.core.OS;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.FormFieldElement;
import com.inet.report.ReportException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The editor element of a form field element.
 */
public class FormFieldEditor extends DesignElement implements Editable {

    /**
     * Shared text renderer for every field type; createControl replaces its text on each rebuild,
     * and paintContent lays it out and paints it over or beside the control.
     */
    private JTextPane textPane = new JTextPane();

    private JTextField textField = new JTextField();

    private JButton button = new JButton();

    private JCheckBox checkBox = new JCheckBox();

    private JRadioButton radioButton = new JRadioButton();

    /**
     * Chosen as the editor component for list boxes, but paintContent skips painting it for that
     * type, so only the labels from textPane appear.
     */
    private JList<?> list = new JList<Object>();

    private JComboBox<?> comboBox = new JComboBox<Object>();

    /**
     * Cached 16x16 snapshot of radioButton, created on the first paint of a radio field and reused
     * for every item row; rebuildControls does not clear it.
     */
    private BufferedImage radioImage = null;

    /**
     * Cached 16x16 snapshot of checkBox, created lazily in paintContent like radioImage.
     */
    private BufferedImage checkImage = null;

    /**
     * Control matching the current field type, set by rebuildControls; it is null when the type is
     * not 0 to 5, and paintContent then draws a red cross instead.
     */
    private JComponent editorComponent = null;

    /**
     * Style accumulated by applyAttributes, without alignment; paintContent reuses it to re-center
     * submit button text and to measure line height for radio buttons and check boxes.
     */
    private SimpleAttributeSet defaultStyle;

    /**
     * Create an editor element for the model object.
     * 
     * @param parent The section, which is parent of the element
     * @param model The model data.
     * @param view the design view the elements belongs to
     */
    FormFieldEditor( Band parent, Element model, DesignView view ) {
        super( parent, model, view );
        // Builds the control right after the model is attached, so the first paint already has an
        // editor component and label text.
        rebuildControls();
    }

    /**
     * Puts the labels for fieldType into textPane and returns the Swing control that stands in for
     * it, or null for an unknown type. itemLabels needs at least one entry, and at least two for
     * type 1; rebuildControls guarantees this.
     */
    private JComponent createControl( int fieldType, List<String> itemLabels ) {
        JComponent comp = null;

        // Transparent and borderless, so the text can be painted over the control without hiding
        // it.
        textPane.setOpaque( false );
        textPane.setBackground( new Color( 0, 0, 0, 0 ) );
        textPane.setBorder( null );

        if( fieldType == 0 ) { // text field

            textPane.setText( itemLabels.get( 0 ) );
            comp = textField;

        } else if( fieldType == 1 ) { // submit button

            // For a submit button the second label is the caption and the first is not shown; with
            // the padded list ["", "SUBMIT"] the button reads SUBMIT.
            textPane.setText( itemLabels.get( 1 ) );
            comp = button;

        } else if( fieldType == 2 ) { // check box

            checkBox.setOpaque( false );
            checkBox.setBackground( new Color( 0, 0, 0, 0 ) );
            checkBox.setMargin( new Insets( 0, 0, 0, 0 ) );
            checkBox.setIconTextGap( 0 );
            // Requests the small Aqua size variant on macOS for the box that is snapshotted into
            // checkImage.
            if( OS.isMac() ) {
                checkBox.putClientProperty( "JComponent.sizeVariant", "small" );
            }
            textPane.setText( itemLabels.get( 0 ) );

            comp = checkBox;

        } else if( fieldType == 3 ) { // radio buttons

            // Writes one label per line, with newlines only between labels, so the pane has
            // exactly as many lines as labels; paintContent places one radio image beside each
            // line.
            try {
                Document doc = textPane.getDocument();
                doc.remove( 0, doc.getLength() );
                for( int i = 0; i < itemLabels.size(); ++i ) {
                    String string = itemLabels.get( i );
                    if( i < itemLabels.size() - 1 ) {
                        string += "\n";
                    }
                    doc.insertString( doc.getLength(), string, null );
                }
            } catch( BadLocationException ex ) {
                // On failure the pane keeps whatever text was written so far.
                DesignerLog.logError( ex );
            }

            radioButton.setMargin( new Insets( 0, 0, 0, 0 ) );
            radioButton.setIconTextGap( 0 );
            radioButton.setBackground( new Color( 0, 0, 0, 0 ) );
            if( OS.isMac() ) {
                radioButton.putClientProperty( "JComponent.sizeVariant", "mini" );
            }
            radioButton.setOpaque( false );
            comp = radioButton;

        } else if( fieldType == 4 ) { // list box

            try {
                Document doc = textPane.getDocument();
                doc.remove( 0, doc.getLength() );
                for( int i = 0; i < itemLabels.size(); ++i ) {
                    String string = itemLabels.get( i );
                    if( i < itemLabels.size() - 1 ) {
                        string += "\n";
                    }
                    doc.insertString( doc.getLength(), string, null );
                }
            } catch( BadLocationException ex ) {
                DesignerLog.logError( ex );
            }
            comp = list;

        } else if( fieldType == 5 ) { // combo box

            textPane.setText( itemLabels.get( 0 ) );
            comp = OS.isMac() ? button : comboBox;

        }
        return comp;
    }

    /**
     * @see com.inet.designer.editor.DesignElement#rebuildControls()
     */
    @Override
    public void rebuildControls() {
        // The field type selects both the label padding below and the control in createControl.
        int formfieldType = ( (FormFieldElement)getElement() ).getFormFieldType();

        List<String> itemLabels;
        List items = ( (FormFieldElement)getElement() ).getItemLabels();
        if( items == null ) {
            itemLabels = new ArrayList<String>();
        } else {
            // Copies the model's list so the padding below does not change the model.
            itemLabels = new ArrayList<String>( items );
        }

        // A submit button needs two labels. An empty list becomes ["", "SUBMIT"], and a one-entry
        // list such as ["Send"] becomes ["Send", "SUBMIT"], so the caption reads SUBMIT.
        if( formfieldType == 1 ) {
            if( itemLabels.size() == 0 ) {
                itemLabels.add( "" );
            }
            if( itemLabels.size() == 1 ) {
                itemLabels.add( "SUBMIT" );
            }
        } else {
            if( itemLabels.size() == 0 ) {
                // The localized default keeps itemLabels.get(0) in createControl from failing on
                // an empty list.
                itemLabels.add( Messages.getMessage( "Form_Field.defaultLabel" ) );
            }
        }

        editorComponent = createControl( formfieldType, itemLabels );

        // Runs after editorComponent and the pane text are ready.
        super.rebuildControls();
    }

    /**
     * @see com.inet.designer.editor.DesignElement#loadFontStyle()
     */
    @Override
    public void loadFontStyle() {
        // Builds a style from the model's font and sends it through applyAttributes, which also
        // records it in defaultStyle.
        FormFieldElement elemFont = (FormFieldElement)getElement();
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setBold( style, elemFont.isBold() );
        StyleConstants.setItalic( style, elemFont.isItalic() );
        StyleConstants.setUnderline( style, elemFont.isUnderline() );
        StyleConstants.setStrikeThrough( style, elemFont.isStrikeout() );
        StyleConstants.setFontFamily( style, elemFont.getFontName() );
        java.awt.Color c = ColorUtils.toJavaColor( elemFont.getFontColor() );

        // With no model color the Foreground attribute is left out, so the pane keeps its own text
        // color.
        if( c == null ) {
            style.removeAttribute( StyleConstants.Foreground );
        } else {
            StyleConstants.setForeground( style, c );
        }

        // set normal size in style bean for changing style together with bean
        style.addAttribute( "FontStyleTwips", new Integer( elemFont.getFontSizeTwips() ) );
        // set smaller size for rendering font in textpane (in pixel, not twips!)
        StyleConstants.setFontSize( style, elemFont.getFontSizeTwips() / 15 );

        // applyAttributes recomputes the pixel size from FontStyleTwips; for example 200 twips
        // gives 200 / 15 = 13 after integer division.
        applyAttributes( style );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#paintContent(Graphics2D)
     */
    @Override
    protected void paintContent( final Graphics2D g ) {

        // Content area inside the border insets; w and h are in zoomed screen pixels.
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.right - x;
        int h = getHeight() - insets.bottom - y;

        FormFieldElement ofe = (FormFieldElement)getElement();
        List items = ofe.getItemLabels();
        // Counts the model's labels, not the padded ones, so it is 0 when the model has none.
        int itemcount = ( items == null ) ? 0 : items.size();
        int type = ofe.getFormFieldType();

        if( editorComponent == null ) {
            g.setColor( Color.RED );
            g.drawLine( 0, 0, w, h );
            g.drawLine( 0, h, w, 0 );
            return;
        }
        // Everything drawn through g2 uses content-area coordinates, while the warning arrow below
        // uses g in component coordinates.
        Graphics2D g2 = (Graphics2D)g.create( x, y, w, h );
        g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        // Widens the pane to the element's pixel width so labels lay out across the full field.
        Dimension prefSize = textPane.getPreferredSize();
        if( prefSize.width < DesignView.unitsToPixels( getElement().getWidth() ) ) {
            prefSize.width = DesignView.unitsToPixels( getElement().getWidth() );
        }
        textPane.setBounds( 0, 0, prefSize.width, prefSize.height );
        textPane.validate();

        // Radio buttons and check boxes get icons drawn below, and list boxes show only their
        // labels.
        if( type == 4 || type == 3 || type == 2 ) {
            // the control itself is not painted for list box, radio buttons and check box
        } else {
            // Other controls fill the content area at zoomed size before any scaling is applied.
            SwingUtilities.paintComponent( g2, editorComponent, this, 0, 0, w, h );
        }

        boolean haveToWarn = false;

        double zoomFactor = getEditor().getZoomFactor();
        // From here on g2 coordinates are unzoomed pixels, so the text pane paints at its font
        // size and is then enlarged by the zoom.
        g2.scale( zoomFactor, zoomFactor );

        int textAreaX = 8;
        int textAreaY = 0;
        int textAreaWidth = Short.MAX_VALUE;
        // Default text box starts 8 px in with practically unlimited width; the height is
        // converted back to unzoomed pixels, e.g. h 100 at zoom 2 gives 50.
        int textAreaHeight = (int)( h / zoomFactor );

        // special cases in text alignment

        if( type == 1 ) {
            // The submit caption spans the content width so it can be centered.
            textAreaX = 0;
            textAreaWidth = w;

            // set style for alignment
            StyledDocument doc = textPane.getStyledDocument();
            // Alignment is reapplied on every paint because applyAttributes strips Alignment
            // before storing defaultStyle; adding defaultStyle afterward therefore keeps the
            // centering.
            SimpleAttributeSet style = new SimpleAttributeSet();
            StyleConstants.setAlignment( style, StyleConstants.ALIGN_CENTER );
            // set alignment from Style bean
            style.addAttributes( defaultStyle );
            // re-set all document attributes
            doc.setParagraphAttributes( 0, doc.getLength(), style, false );
            doc.setCharacterAttributes( 0, doc.getLength(), style, false );
        }

        // submit button, combo box and text field center the text vertically
        if( type == 1 || type == 5 || type == 0 ) {
            // Centers vertically in zoomed pixels, e.g. h 40, pane height 16, zoom 1.5 gives 20 -
            // 24 / 2 = 8, which becomes textY 8 / 1.5 = 5 further down.
            textAreaY = h / 2 - (int)( zoomFactor * prefSize.height ) / 2;
        }

        if( type != 3 && type != 2 ) {
            // warn if the text is higher than the element
            if( prefSize.height * zoomFactor > h ) {
                // Warn when the zoomed text height exceeds the content height.
                haveToWarn = true;
            }
        } else {
            // Radio and check text uses the pane's full preferred height; lineHeight from
            // defaultStyle's font sets the spacing between rows.
            textAreaHeight = textPane.getPreferredSize().height;
            int lineHeight = textPane.getFontMetrics( textPane.getStyledDocument().getFont( defaultStyle ) ).getHeight();

            if( type == 3 ) {
                int imgSize = 16;
                // The icon sits 8 px in from the left, and boxY below centers it on a text line.
                int imgBorder = imgSize / 2;
                if( radioImage == null ) {
                    radioImage = g2.getDeviceConfiguration().createCompatibleImage( imgSize, imgSize, Transparency.TRANSLUCENT );
                    Graphics imgGraphics = radioImage.getGraphics();
                    imgGraphics.setColor( new Color( 0, 0, 0, 0 ) );
                    imgGraphics.fillRect( 0, 0, imgSize, imgSize );
                    // Painted once onto a transparent image; later zoom changes only scale this
                    // bitmap through g2.
                    SwingUtilities.paintComponent( imgGraphics, radioButton, this, 0, 0, imgSize, imgSize );
                }
                // Centers the icon on the first line, e.g. lineHeight 20 gives 10 - 8 = 2.
                int boxY = lineHeight / 2 - imgBorder;
                for( int index = 0; index < itemcount; ++index ) {
                    // Warns when a row's bottom, zoomed, passes the content height; e.g.
                    // lineHeight 20, boxY 2, zoom 1 and height 50 warn from index 2, since 62 >
                    // 50.
                    if( ( ( ( index + 1 ) * lineHeight ) + boxY ) * zoomFactor > getHeight() - insets.top - insets.bottom ) {
                        haveToWarn = true;
                    }
                    g2.drawImage( radioImage, null, imgBorder, index * lineHeight + boxY );
                }
                // Text starts at 32 px, to the right of the icon column.
                textAreaX = imgSize + imgSize;
            } else {
                int imgSize = 16;
                int imgBorder = imgSize / 2;
                if( checkImage == null ) {
                    checkImage = g2.getDeviceConfiguration().createCompatibleImage( imgSize, imgSize, Transparency.TRANSLUCENT );
                    Graphics imgGraphics = checkImage.getGraphics();
                    imgGraphics.setColor( new Color( 0, 0, 0, 0 ) );
                    imgGraphics.fillRect( 0, 0, imgSize, imgSize );
                    SwingUtilities.paintComponent( imgGraphics, checkBox, this, 0, 0, imgSize, imgSize );
                }
                int boxY = lineHeight / 2 - imgBorder;
                // A check box gets a single icon, on the first line only.
                g2.drawImage( checkImage, null, imgBorder, boxY );
                textAreaX = imgSize + imgSize;
            }
        }

        // paint text
        int textX = textAreaX;
        // Because g2 is scaled, the y offset and width computed in zoomed pixels are divided by
        // the zoom; textX and textH are already unzoomed.
        int textY = (int)( textAreaY / zoomFactor );
        int textW = (int)( textAreaWidth / zoomFactor );
        int textH = textAreaHeight;
        SwingUtilities.paintComponent( g2, textPane, this, textX, textY, textW, textH );

        // The warning only shows for elements that cannot grow to fit their content.
        if( !getElement().isCanGrow() && haveToWarn ) {
            // 1st draw red part, then black arrow so that the border is red only around the arrow
            int warnX = getWidth() / 2 - 2;
            // Places a small arrow at the bottom center of the component, just inside the bottom
            // inset.
            int warnY = getHeight() - insets.bottom - 4;
            g.setColor( Color.RED );
            g.drawLine( warnX + 2, warnY + 1, warnX + 4, warnY + 1 );
            g.drawLine( warnX + 3, warnY + 1, warnX + 3, warnY + 2 );
            g.setColor( Color.BLACK );
            g.drawLine( warnX, warnY, warnX + 6, warnY );
            g.drawLine( warnX, warnY, warnX + 3, getHeight() - insets.bottom - 1 );
            g.drawLine( warnX + 6, warnY, warnX + 3, getHeight() - insets.bottom - 1 );
        }
        // Disposing the copy leaves the caller's g unchanged.
        g2.dispose();
    }

    /**
     * ListModel for JList
     */
    public static class StringListModel extends AbstractListModel {
        /**
         * A fixed snapshot of the labels; later changes to the source list are not seen.
         */
        private String[] items = new String[0];

        /**
         * Create model
         * 
         * @param items List the model items
         */
        public StringListModel( List<String> items ) {
            // items must not be null.
            this.items = items.toArray( new String[items.size()] );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getSize() {
            return items.length;
        }

        /**
         * Get an item from the list
         * 
         * @param pos position of the item
         * @return The item
         */
        public String getItem( int pos ) {
            // An index outside 0 to getSize() - 1 throws ArrayIndexOutOfBoundsException.
            return items[pos];
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getElementAt( int pos ) {
            return getItem( pos );
        }

    }

    /**
     * @see com.inet.designer.editor.DesignElement#openFormFieldDialog()
     */
    @Override
    protected void openFormFieldDialog() {
        try {
            // Writes the current defaultStyle font attributes back to the model and reports a
            // ReportException to the user.
            AttributeSetUtil.applyFontAttributes( (FormFieldElement)getElement(), collectAttributes( null ) );
        } catch( ReportException ex ) {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * @see com.inet.designer.Editable#collectAttributes(SimpleAttributeSet)
     */
    @Override
    public SimpleAttributeSet collectAttributes( SimpleAttributeSet old ) {
        // Returns the live defaultStyle rather than a copy and ignores old, so changes made by
        // callers affect later painting.
        return defaultStyle;
    }

    /**
     * @see com.inet.designer.Editable#applyAttributes(SimpleAttributeSet)
     */
    @Override
    public void applyAttributes( SimpleAttributeSet attributes ) {

        StyledDocument doc = textPane.getStyledDocument();
        SimpleAttributeSet newStyle = new SimpleAttributeSet();

        // remove all alignment attributes
        attributes.removeAttribute( StyleConstants.Alignment );

        // The caller's set also loses its Alignment, since the removal above acts on the argument
        // itself.
        newStyle.addAttributes( attributes );

        // convert the element's size in twips to the pixel size of the textpane
        if( newStyle.isDefined( "FontStyleTwips" ) ) {
            Integer twips = (Integer)newStyle.getAttribute( "FontStyleTwips" );
            // Converts twips to pane pixels, e.g. 180 twips gives 12.
            StyleConstants.setFontSize( newStyle, twips.intValue() / 15 );
        }

        // save style for change again and re-set alignment in paintContent
        if( defaultStyle == null ) {
            // The first call keeps newStyle itself; later calls merge into it, so earlier
            // attributes not given again, such as the font family, are kept.
            defaultStyle = newStyle;
        } else {
            defaultStyle.addAttributes( newStyle );
        }

        // Restyles all text currently in the pane; text written later by createControl is not
        // covered by this call.
        doc.setParagraphAttributes( 0, doc.getLength(), newStyle, false );
        doc.setCharacterAttributes( 0, doc.getLength(), newStyle, false );

    }

}
