/*
 * Shows the current color as a swatch next to a drop button, and keeps that color in a single
 * HsbColorModel. Pressing either control opens a PopupDialog with an optional "no color" entry, a
 * palette of default and user colors bound to the same model, and a "custom" entry that opens a
 * full chooser dialog. Any change to the model closes the popup, repaints the swatch and clears
 * the tristate flag. "No color" is stored as white with alpha 0, and when it is not allowed,
 * transparent colors are made opaque. The static showColorDialog builds a similar standalone popup
 * around its own model and reports the result through an ActionListener.
 */
package com.inet.designer.swing;

import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.colorchooser.ColorChooserPanel;
import com.inet.designer.swing.colorchooser.ColorSwatch;
import com.inet.designer.swing.colorchooser.HsbColorModel;
import com.inet.designer.swing.colorchooser.PalettePanel;
import com.inet.designer.swing.widgets.ActionLabel;
import com.inet.lib.util.ColorUtils;
import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Chooser Button which shows the choosen Color.
 */
public class ColorChooser extends JPanel implements TristateComponent {

    /**
     * holds currently visible popup if exists
     */
    private PopupDialog popup;

    /**
     * Color preview in the center of the panel; pressing it opens the popup, and hovering it also
     * highlights the drop button.
     */
    private ColorSwatch swatch;

    /**
     * Holds the current color for getColor, setColor and the listeners; the swatch and the popup
     * palette both read from and write to it.
     */
    private HsbColorModel colorModel = null;

    /**
     * When false, the constructor and setColor replace transparent colors, and the popup leaves
     * out the "no color" entry; the flag is also passed on to the custom dialog.
     */
    private boolean allowNoColor = true;

    private JButton dropButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "navi_down.gif" ) );

    /**
     * Time in milliseconds when a popup was last disposed; showPopup ignores an open request that
     * comes less than 500 ms after it.
     */
    private long lastDisposeTime = 0;

    /**
     * True while the chooser shows an undetermined value; it is mirrored onto the swatch and reset
     * by every model change.
     */
    private boolean tristate = false;

    /**
     * Creates new form ColorChooser
     * 
     * @param color
     * @param allowNoColor
     */
    public ColorChooser( Color color, boolean allowNoColor ) {
        this.allowNoColor = allowNoColor;
        // When "no color" is not allowed, a missing or fully transparent color is replaced and the
        // chooser starts with black.
        if( !allowNoColor && (color == null || color.getAlpha() == 0) ) {
            color = Color.BLACK;
        }
        // The model is built after the substitution above, so a chooser that disallows "no color"
        // starts with black rather than a transparent color.
        colorModel = new HsbColorModel( color );
        // Must run after colorModel is set, because createSwatch reads the model's color and the
        // change listener is attached to it.
        initComponents();
    }

    public ColorChooser( boolean allowNoColor ) {
        // White with alpha 0 is the "no color" value; if allowNoColor is false, the main
        // constructor turns it into black.
        this( new Color( 0xFF, 0xFF, 0xFF, 0 ), allowNoColor );
    }

    /**
     * lets layout components
     */
    private void initComponents() {
        setLayout( new BorderLayout() );
        // The fixed 45x20 size leaves 25 pixels for the swatch next to the 20-pixel-wide drop
        // button.
        Dimension dim = new Dimension( 45, 20 );
        setPreferredSize( dim );
        setMaximumSize( dim );
        setMinimumSize( dim );

        dropButton.setPreferredSize( new Dimension( 20, 20 ) );
        swatch = createSwatch();

        // hover effect
        swatch.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseEntered( MouseEvent e ) {
                // Lights the drop button while the pointer is over the swatch, so both parts look
                // like one control.
                dropButton.getModel().setRollover( true );
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                dropButton.getModel().setRollover( false );
            }

        } );

        dropButton.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) {
                if( isEnabled() ) {
                    // The button toggles the popup: isDisplayable turns false once the popup is
                    // disposed, so a disposed popup is opened again instead of being hidden.
                    if( popup != null && popup.isDisplayable() ) {
                        hidePopup();
                    } else {
                        showPopup();
                    }
                }
            }
        } );

        // Add components
        add( swatch, BorderLayout.CENTER );
        add( dropButton, BorderLayout.EAST );

        colorModel.addChangeListener( new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                // Every model change, whether from the palette, the custom dialog or setColor,
                // closes the popup, refreshes the swatch and ends the tristate display, in that
                // order.
                hidePopup();
                updateSwatch();
                setTristate( false );
            }
        } );

        dropButton.setFocusable( true );
        dropButton.setFocusPainted( true );
    }

    /**
     * creates the swatch which opens the popup on click
     * 
     * @return swatch
     */
    private ColorSwatch createSwatch() {
        // Starts with the model's color; updateSwatch keeps it in step afterwards.
        ColorSwatch result = new ColorSwatch( colorModel.getColor() );
        result.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) {
                // Unlike the drop button, a press on the swatch only opens the popup and never
                // closes it.
                if( isEnabled() ) {
                    showPopup();
                }
            }
        } );
        return result;
    }

    /**
     * updates swatch if color was changed
     */
    void updateSwatch() {
        if( swatch instanceof ColorSwatch ) {
            // A null model color is shown as a fully transparent swatch.
            if( colorModel.getColor() != null ) {
                swatch.setColor( colorModel.getColor() );
            } else {
                swatch.setColor( new Color( 0, 0, 0, 0 ) );
            }
        }
    }

    /**
     * @return the colorModel
     */
    public HsbColorModel getHsbColorModel() {
        return colorModel;
    }

    private void showPopup() {
        // Example: the popup is disposed at t=1000 and a press comes at t=1300; 300 < 500, so
        // nothing opens and lastDisposeTime becomes 500. A press at t=1400 then gives 900 ≥ 500
        // and the popup opens, so one dispose swallows at most one press.
        if( System.currentTimeMillis() - lastDisposeTime < 500 ) {
            lastDisposeTime -= 500;
            return;
        }
        // The popup is owned by the frame or dialog that contains this chooser; both variants
        // record the dispose time for the guard above.
        if( SwingUtilities.getWindowAncestor( this ) instanceof JFrame ) {
            popup = new PopupDialog( (JFrame)SwingUtilities.getWindowAncestor( this ), this ) {

                @Override
                public void dispose() {
                    lastDisposeTime = System.currentTimeMillis();
                    super.dispose();
                }
            };
        } else if( SwingUtilities.getWindowAncestor( this ) instanceof JDialog ) {
            popup = new PopupDialog( (JDialog)SwingUtilities.getWindowAncestor( this ), this ) {
                @Override
                public void dispose() {
                    lastDisposeTime = System.currentTimeMillis();
                    super.dispose();
                }
            };
        }

        AbstractAction actionNoColor = new AbstractAction( Messages.getMessage( "ColorChooserDialog.No_Color" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // Writes the same transparent white used by the one-argument constructor and
                // setColorValue(-1); the model change then closes the popup.
                colorModel.setRgba( 0xFF, 0xFF, 0xFF, 0 );
            }
        };
        if( allowNoColor ) {
            popup.addButton( actionNoColor );

            popup.addSeparator();
        }

        // The palette edits colorModel directly; default colors are added before the user's own
        // colors.
        PalettePanel panel = new PalettePanel( colorModel );

        Color[] defaultPalette = ColorUtils.getDefaultPalette();
        for( int i = 0; i < defaultPalette.length; i++ ) {
            panel.addColor( defaultPalette[i] );
        }
        Color[] userPalette = ColorUtils.getUserPalette();
        for( int i = 0; i < userPalette.length; i++ ) {
            panel.addColor( userPalette[i] );
        }

        popup.addComponent( panel );

        popup.addSeparator();
        AbstractAction actionCustom = new AbstractAction( Messages.getMessage( "ColorChooserDialog.Custom" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // A null result, as from a cancelled dialog, leaves the color unchanged; otherwise
                // the value goes through setColor so the transparency rule applies.
                Color returnColor = ColorChooserPanel.showDialog( ColorChooser.this, "", colorModel.getColor(), allowNoColor );
                if( returnColor != null ) {
                    setColor( returnColor );
                }
            }
        };
        popup.addButton( actionCustom );

        // The first mouse press anywhere removes this listener, so only a release that comes
        // before any new press acts. In effect, the release that ends the press which opened the
        // popup selects the entry under the pointer, allowing press, drag and release.
        AWTEventListener listener = new AWTEventListener() {

            public void eventDispatched( AWTEvent event ) {
                if( event.getID() == MouseEvent.MOUSE_PRESSED ) {
                    /*
                     * Disarm this AWTEventListener.
                     */
                    Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                } else if( event.getID() == MouseEvent.MOUSE_RELEASED ) {
                    // Checks each popup component under the pointer: an ActionLabel runs its
                    // action, and for a ColorChooserPanel the ColorSwatch child under the pointer
                    // supplies its color, alpha included.
                    Component[] components = popup.getPanelComponents();
                    for( int i = 0; i < components.length; i++ ) {
                        if( components[i].getMousePosition() != null ) {
                            if( components[i] instanceof ActionLabel ) {
                                ((ActionLabel)components[i]).performAction();
                            }
                            Component comp = components[i];
                            if( comp instanceof ColorChooserPanel ) {
                                for( int j = 0; j < ((ColorChooserPanel)comp).getComponentCount(); j++ ) {
                                    if( ((ColorChooserPanel)comp).getComponent( j ).getMousePosition() != null ) {
                                        if( ((ColorChooserPanel)comp).getComponent( j ) instanceof ColorSwatch ) {
                                            Color c = ((ColorSwatch)((ColorChooserPanel)comp).getComponent( j )).getColor();
                                            if( colorModel != null ) {
                                                // Setting the model fires the change listener, which
                                                // also closes the popup.
                                                colorModel.setRgba( c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        };

        // Only mouse events are delivered; the window listener below removes the global listener
        // again once the popup closes.
        Toolkit.getDefaultToolkit().addAWTEventListener( listener, AWTEvent.MOUSE_EVENT_MASK );
        popup.addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosed( WindowEvent e ) {
                Toolkit.getDefaultToolkit().removeAWTEventListener( listener );
            }
        } );

        popup.setBackground( Color.WHITE );

        // Packed to fit the added entries before it is shown.
        popup.pack();
        popup.setVisible( true );
    }

    private void hidePopup() {
        // Disposing runs the overridden dispose, which stamps lastDisposeTime.
        if( popup != null && popup.isVisible() ) {
            popup.dispose();
        }
    }

    public Color getColor() {
        return this.colorModel.getColor();
    }

    public void setColor( Color value ) {
        // Example with "no color" disallowed: (255,255,255,0) becomes opaque white
        // (255,255,255,255), keeping the RGB values. A null value goes to the model unchanged.
        if( value != null && !isAllowNoColor() && value.getAlpha() == 0 ) {
            colorModel.setRgba( value.getRed(), value.getGreen(), value.getBlue(), 0xFF );
        } else {
            colorModel.setColor( value );
        }
    }

    public int getColorValue() {
        // Converts the model color into the integer form used by ColorUtils.
        return ColorUtils.toCcColor( this.colorModel.getColor() );
    }

    public void setColorValue( int color ) {
        // -1 stands for "no color" and becomes transparent white; because this passes through
        // setColor, a chooser that disallows "no color" ends up with opaque white.
        if( color != -1 ) {
            setColor( ColorUtils.toJavaColor( color ) );
        } else {
            setColor( new Color( 255, 255, 255, 0 ) );
        }
    }

    public void addChangeListener( ChangeListener changeListener ) {
        // Listeners are registered on the model itself, so they hear every color change, whether
        // it comes from the popup or from setColor.
        this.colorModel.addChangeListener( changeListener );
    }

    public boolean isAllowNoColor() {
        return allowNoColor;
    }

    /**
     * @param enabled
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void setEnabled( boolean enabled ) {
        // Enabling is passed on to both children; the press handlers also check isEnabled before
        // opening the popup.
        super.setEnabled( enabled );
        swatch.setEnabled( enabled );
        dropButton.setEnabled( enabled );
    }

    /**
     * Builds a popup with its own model started from startColor and shows it at location. Any
     * owner that is not a JFrame is cast to JDialog. The listener gets events whose source is the
     * model: id 0 on every dispose, and id 1 after a palette pick or a custom choice. The returned
     * window is already visible.
     */
    public static Window showColorDialog( final Window owner, final Point location, Color startColor, final ActionListener listener,
                                          final boolean allowNoColor ) {

        final int[] selectedColor = new int[1];
        final HsbColorModel model = new HsbColorModel( startColor );
        final PalettePanel panel = new PalettePanel( model );

        final PopupDialog dialog;
        if( owner instanceof JFrame ) {
            dialog = new PopupDialog( (JFrame)owner, null ) {
                @Override
                public void dispose() {
                    super.dispose();
                    boolean noColorChoosen = false;
                    if( panel.getHoveredColor() != null ) {
                        noColorChoosen = true;
                    }
                    // Sent after super.dispose on every close, so even a popup closed without a
                    // choice reports the model with id 0.
                    listener.actionPerformed( new ActionEvent( model, 0, "ColorModel" ) );
                }
            };
        } else {
            dialog = new PopupDialog( (JDialog)owner, null ) {
                @Override
                public void dispose() {
                    super.dispose();
                    boolean noColorChoosen = false;
                    if( panel.getHoveredColor() != null ) {
                        noColorChoosen = true;
                    }
                    listener.actionPerformed( new ActionEvent( model, 0, "ColorModel" ) );
                }
            };
        }
        panel.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // For a palette pick, the visible check keeps repeated actions from reporting
                // twice. dispose sends id 0 first, then id 1 follows with the chosen color.
                if( dialog.isVisible() ) {
                    dialog.dispose();
                    listener.actionPerformed( new ActionEvent( model, 1, "ColorModel" ) );
                }
            }
        } );

        Color[] defaultPalette = ColorUtils.getDefaultPalette();
        for( int i = 0; i < defaultPalette.length; i++ ) {
            panel.addColor( defaultPalette[i] );
        }
        Color[] userPalette = ColorUtils.getUserPalette();
        for( int i = 0; i < userPalette.length; i++ ) {
            panel.addColor( userPalette[i] );
        }

        // The location is set before pack and setVisible, so the popup first appears at the
        // caller's point.
        dialog.setLocation( location );

        dialog.addComponent( panel );

        dialog.addSeparator();
        dialog.addButton( new AbstractAction( Messages.getMessage( "ColorChooserDialog.Custom" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // If the custom dialog returns null the model keeps its color, but the listener
                // still receives an id 1 event.
                selectedColor[0] = -1;
                Color returnColor = ColorChooserPanel.showDialog( owner, "", model.getColor(), allowNoColor );
                if( returnColor != null ) {
                    model.setColor( returnColor );
                }
                listener.actionPerformed( new ActionEvent( model, 1, "ColorModel" ) );
            }
        } );
        dialog.setBackground( Color.WHITE );
        dialog.pack();
        dialog.setVisible( true );
        return dialog;
    }

    @Override
    public boolean isTristate() {
        return tristate;
    }

    @Override
    public void setTristate( boolean tristate ) {
        this.tristate = tristate;
        // The swatch draws the tristate look, so both flags are kept the same.
        swatch.setTristate( tristate );
    }

}
