/*
 * Builds the body of a color chooser dialog around one shared HsbColorModel. A
 * brightness/saturation plane, two sliders, an alpha slider, a preview swatch, a palette and an
 * eight-digit hex field all edit or show that same model. Model changes come back through one
 * change listener, which rewrites the hex field, updates the preview and runs verify again. Typing
 * in the hex field parses the text and pushes it into the model. Each direction detaches the
 * other's listener while it writes, so a change does not echo back. verify blocks committing a
 * fully transparent color unless transparency was allowed.
 */
package com.inet.designer.swing.colorchooser;

import com.inet.designer.DesignerIcons;
import com.inet.designer.HelpControl;
import com.inet.designer.i18n.Messages;
import com.inet.lib.util.ColorUtils;
import com.inet.swing.InetTitleLine;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ColorChooserPanel extends ControlPanel {

    private ColorPlanePanel colorPlane;

    private ColorSliderPanel alphaSlider;

    private ColorSlider primarySlider;

    private ColorSlider secondarySlider;

    private JPanel leftPanel = new JPanel();

    private JPanel rightPanel = new JPanel();

    private JPanel bottomPanel = new JPanel();

    private JTextField htmlField = new JTextField();

    /**
     * Kept as a field so refreshHtmlField can detach it while it writes the field text.
     */
    private DocumentListener htmlListener;

    /**
     * Kept as a field so applyHtmlCode can detach it while it writes the model.
     */
    private ChangeListener modelListener;

    private PalettePanel palette;

    private ColorSwatch preview;

    private HsbColorModel model;

    private boolean initialized = true;

    /**
     * When false, verify rejects an alpha of zero.
     */
    private boolean allowTransparent;

    /**
     * @param color the initial color.
     * @param allowTransparency if false an alpha value of zero is not accepted.
     */
    public ColorChooserPanel( Color color, boolean allowTransparency ) {
        super( Messages.getMessage( "ColorChooserDialog.Title" ) );

        this.allowTransparent = allowTransparency;

        // A null initial color starts the model as opaque black.
        if( color == null ) {
            model = new HsbColorModel( Color.BLACK );
        } else {
            model = new HsbColorModel( color );
        }

        buildLayout();
    }

    /**
     * Shows a dialog with a color chooser panel and returns the color of its model afterwards.
     * 
     * @param parent component used to compute the dialog's position, may be null
     * @param title the String containing the dialog's title
     * @param initialColor the initial color set when the dialog is shown
     * @param allowTransparency if false an alpha value of zero is not accepted.
     * @return the color of the chooser's model after the dialog was closed
     */
    public static Color showDialog( Component parent, String title, Color initialColor, boolean allowTransparency ) {
        ColorChooserPanel chooser = new ColorChooserPanel( initialColor, allowTransparency );
        JDialog dialog = ControlDialog.create( new HelpControl( chooser, null ), parent, title );

        dialog.setResizable( false );

        dialog.setVisible( true );

        // The color is read from the model after setVisible returns. After a rollback, this is
        // whatever the model holds after setColor(null).
        return chooser.getModel().getColor();
    }

    private void buildLayout() {
        setLayout( new GridBagLayout() );

        // There are two columns: the left panel (plane, preview, hex field) at column 0 and the
        // right panel (sliders) at column 1. The palette panel sits below, spans both columns and
        // takes the extra vertical space.
        add( leftPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0,
                0 ) );
        add( rightPanel, new GridBagConstraints( 1,
                0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( bottomPanel, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0,
                0 ) );

        JLabel htmlLabel = new JLabel( Messages.getMessage( "ColorChooserDialog.HTMLcode" ) );
        colorPlane = new ColorPlanePanel( model );
        preview = new ColorSwatch( model.getColor() );
        preview.setPreferredSize( new Dimension( 150, 35 ) );
        palette = new PalettePanel( model );
        primarySlider = new ColorSlider( model, 0 );
        secondarySlider = new ColorSlider( model, 1 );
        alphaSlider = new ColorSliderPanel( model, 6 );

        // add listeners
        modelListener = new ChangeListener() {

            @Override
            public void stateChanged( ChangeEvent e ) {
                refreshHtmlField();
                requestVerify();
            }

        };
        model.addChangeListener( modelListener );

        // Eight columns fit an RRGGBBAA code.
        htmlField.setColumns( 8 );
        htmlField.setDocument( new PlainDocument() {

            @Override
            public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException {
                // An insertion is taken whole or not at all. It is dropped if the text would
                // exceed eight characters or if any character is not a hex digit, so pasting
                // "12g4" inserts nothing and a ninth typed digit is ignored. A null string is
                // dropped too.
                if( str != null && str.length() + getLength() <= 8 ) {
                    for( int i = 0; i < str.length(); i++ ) {
                        char c = str.charAt( i );
                        if( !( ( '0' <= c && c <= '9' ) || ( 'a' <= c && c <= 'f' ) || ( 'A' <= c && c <= 'F' ) ) ) {
                            return;
                        }
                    }
                    super.insertString( offs, str, a );
                }
            }

        } );
        // Both insertions and removals re-apply the code, so every keystroke or deletion updates
        // the model. changedUpdate reports only attribute changes and is ignored.
        htmlListener = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                applyHtmlCode();
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                applyHtmlCode();
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
            }

        };
        htmlField.getDocument().addDocumentListener( htmlListener );

        // put contents in panels
        JPanel slidersRightPanel = new JPanel();
        slidersRightPanel.setLayout( new GridBagLayout() );
        slidersRightPanel.add( new InetTitleLine( Messages.getMessage( "ColorChooserDialog.Alpha" ) ),
                               new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                       new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        slidersRightPanel.add( alphaSlider, new GridBagConstraints( 0, 1, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        leftPanel.setLayout( new GridBagLayout() );
        leftPanel.add( colorPlane, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        leftPanel.add( preview, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        leftPanel.add( htmlLabel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        leftPanel.add( htmlField, new GridBagConstraints( 1,
                2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 10 ), 0, 0 ) );

        rightPanel.setLayout( new GridBagLayout() );
        rightPanel.add( secondarySlider, new GridBagConstraints( 0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 10, 0, 10, 10 ), 0, 0 ) );
        rightPanel.add( primarySlider, new GridBagConstraints( 0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 10 ), 0, 0 ) );
        rightPanel.add( slidersRightPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 10 ), 0, 0 ) );

        bottomPanel.setLayout( new GridBagLayout() );
        bottomPanel.add( new InetTitleLine( Messages.getMessage( "ColorChooserDialog.Palette" ) ),
                         new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                 new Insets( 0, 10, 0, 10 ), 0, 0 ) );
        bottomPanel.add( palette, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        // Default palette colors come first, then the user palette. Each addColor call rebuilds
        // the palette grid.
        Color colors[] = ColorUtils.getDefaultPalette();
        for( int i = 0; i < colors.length; i++ ) {
            palette.addColor( colors[i] );
        }

        colors = ColorUtils.getUserPalette();
        for( int i = 0; i < colors.length; i++ ) {
            palette.addColor( colors[i] );
        }

        // Fills the hex field from the initial color. The text itself is set later on the event
        // thread.
        refreshHtmlField();
    }

    /**
     * Missing trailing digits are read as zeros, so a partial code is applied while typing. "ff"
     * becomes "ff000000", which is red 255 with green, blue and alpha 0. An empty field gives
     * 00000000.
     */
    private void applyHtmlCode() {
        String code = htmlField.getText();
        while( code.length() < 8 ) {
            code += "0";
        }
        try {
            int red = Integer.parseInt( code.substring( 0, 2 ), 16 );
            int green = Integer.parseInt( code.substring( 2, 4 ), 16 );
            int blue = Integer.parseInt( code.substring( 4, 6 ), 16 );
            int alpha = Integer.parseInt( code.substring( 6, 8 ), 16 );
            // modelListener is detached during setRgba so the change does not reach
            // refreshHtmlField, which would rewrite the text being typed. For the same reason,
            // verification and the preview update are done here by hand before the listener is
            // attached again.
            model.removeChangeListener( modelListener );
            model.setRgba( red, green, blue, alpha );
            requestVerify();
            preview.setColor( model.getColor() );
            model.addChangeListener( modelListener );
        } catch( NumberFormatException ignored ) {
            // If the text cannot be parsed, the field is rewritten from the current model.
            refreshHtmlField();
        }
    }

    private void refreshHtmlField() {
        Color c = model.getColor();
        // A model without a color shows as 00000000.
        if( c == null ) {
            c = new Color( 0, 0, 0, 0 );
        }
        // Rotating left by 8 moves the alpha byte of the ARGB int from the top to the bottom,
        // giving RRGGBBAA. Opaque red 0xFFFF0000 becomes 0xFF0000FF, printed as "ff0000ff".
        String code = Integer.toHexString( Integer.rotateLeft( c.getRGB(), 8 ) );

        // toHexString drops leading zeros, so they are added back. Opaque black 0xFF000000 rotates
        // to 0x000000FF, prints as "ff" and is padded to "000000ff".
        while( code.length() < 8 ) {
            code = "0" + code;
        }
        final String hexText = code;
        preview.setColor( model.getColor() );

        // The text is set later because this method can run inside a document notification of the
        // hex field, when applyHtmlCode falls back here, and Swing forbids changing a document
        // from its own listener callback. Detaching htmlListener around setText keeps setText's
        // remove-then-insert from firing applyHtmlCode. Otherwise the empty intermediate text
        // would apply 00000000.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                htmlField.getDocument().removeDocumentListener( htmlListener );
                htmlField.setText( hexText );
                htmlField.getDocument().addDocumentListener( htmlListener );
            }
        } );
    }

    /**
     * @return the color model of this panel
     */
    public HsbColorModel getModel() {
        return model;
    }

    public String getDescription() {
        return Messages.getMessage( "ColorChooserDialog.Description" );
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/color_32.gif" );
    }

    /*
     * (non-Javadoc)
     * @see com.inet.swing.control.ControlPanel#help()
     */
    @Override
    public String help() {
        return "ColorChooser"; //$NON-NLS-1$
    }

    /**
     * Clears the color of the model.
     */
    @Override
    public void rollback() {
        // Components in this package that read the color treat a null color as fully transparent
        // black.
        model.setColor( null );
    }

    /**
     * Checks the current color. If transparency is not allowed and the alpha value
     * is zero, committing is disabled and a message is returned.
     * 
     * @param onCommit If set than this call is done from a OK/Apply button handler.
     *
     * @return null on success or a message otherwise
     */
    @Override
    public Message verify( boolean onCommit ) {
        // The COMMIT property change tells listeners to disable or re-enable committing alongside
        // the returned message. ENABLE is fired on every check that passes.
        if( !allowTransparent && model.getAlpha() == 0 ) {
            firePropertyChange( "COMMIT", null, "DISABLE" );
            return new Message( 1, Messages.getMessage( "ColorChooser.noFullTransparency" ) );
        }

        firePropertyChange( "COMMIT", null, "ENABLE" );
        return null;
    }

    private ChangeListener forceOpaqueListener = new ChangeListener() {

        @Override
        public void stateChanged( javax.swing.event.ChangeEvent e ) {
            if( model.getAlpha() == 0 ) {
                model.setAlpha( 255 );
            }
        }

    };

}
