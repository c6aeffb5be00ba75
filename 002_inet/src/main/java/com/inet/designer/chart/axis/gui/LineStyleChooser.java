/*
 * Shows a preview of a line setting next to a drop-down button; a press opens an undecorated popup
 * dialog for choosing style, width and color. The popup's OK entry stores the chosen values as a
 * selected LineStyleSettings, and the optional None entry stores them as unselected. Both close
 * the popup, while Escape or activation of the owner window closes it with no change. Each stored
 * setting fires "CHART_PROPERTY" and repaints the preview, which draws the line with a stroke for
 * its style or the "None" text. lastDisposeTime links closing and reopening so the click that
 * closes the popup does not reopen it at once.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.designer.editor.OutlineStroke;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.LineStyleBox;
import com.inet.designer.swing.widgets.ActionLabel;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.core.OS;
import com.inet.swing.LaF;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A UI control for selecting the style (thickness and color) for a line.
 */
public class LineStyleChooser extends JPanel {

    private JButton button;
    private LineStylePreview preview;
    /**
     * The current setting, replaced by reference in setLineStyle and read both by the preview and
     * by each new popup for its initial values.
     */
    private LineStyleSettings lineStyle = new LineStyleSettings();
    private JDialog popup;
    /**
     * Milliseconds of the last popup dispose, written by the popup's dispose override and compared
     * in showPopup.
     */
    private long lastDisposeTime = 0;
    private boolean drawBorder = true;
    /**
     * When false, the popup has no None entry and setLineStyle forces every stored setting to
     * selected.
     */
    private boolean showNoneOption = true;

    /**
     * Added to both this panel and its button, so a press on either opens the popup. The
     * visibility check stops a second popup opening while one is showing. The rollover calls make
     * the button look hovered while the pointer is anywhere over the control.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed( MouseEvent e ) {
            if( isEnabled() && ( popup == null || !popup.isVisible() ) ) {
                showPopup();
            }
        }

        @Override
        public void mouseEntered( MouseEvent e ) {
            if( isEnabled() ) {
                button.getModel().setRollover( true );
            }
        }

        @Override
        public void mouseExited( MouseEvent e ) {
            if( isEnabled() ) {
                button.getModel().setRollover( false );
            }
        }
    };

    /**
     * New instance of the line style
     */
    public LineStyleChooser() {
        this( true );
    }

    /**
     * New instance of the line style
     *
     * @param showNoneOption false, if the none option is not needed
     */
    public LineStyleChooser( boolean showNoneOption ) {
        super( new BorderLayout( 0, 0 ) );
        this.showNoneOption = showNoneOption;

        button = createButton();
        preview = new LineStylePreview();

        add( preview, BorderLayout.CENTER );
        add( button, BorderLayout.EAST );

        // set default initial size
        setPreferredSize( new Dimension( 100, 20 ) );
        // At this size, BorderLayout gives the button its preferred 20 pixels and leaves 80 pixels
        // for the preview.
        setMaximumSize( new Dimension( 100, 20 ) );

        addMouseListener( mouseListener );
    }

    private JButton createButton() {
        JButton button = LaF.BUTTONFACTORY.createPlainButton(
                DesignerIcons.getIcon( "navi_down.gif" ) ); //$NON-NLS-1$
        button.setFocusable( false );
        button.setFocusPainted( false );
        button.setPreferredSize( new Dimension( 20, 20 ) );

        button.addMouseListener( mouseListener );
        return button;
    }

    private void showPopup() {
        // A press within 200 ms of a dispose is taken as the click that closed the popup, so
        // nothing opens. Moving lastDisposeTime back 200 ms lets the next press through. Example:
        // dispose at t and a press at t+50 is swallowed; lastDisposeTime becomes t-200, so a press
        // at t+60 is 260 ms later and opens the popup.
        if( System.currentTimeMillis() - lastDisposeTime < 200 ) {
            lastDisposeTime = lastDisposeTime - 200;
            return;
        }

        // The popup needs a frame or dialog as owner. Under any other window, or with no window
        // ancestor, nothing opens.
        final java.awt.Window owner = SwingUtilities.getWindowAncestor( this );
        if( owner instanceof JFrame ) {
            // dispose is overridden in each variant to record the time that the reopen check
            // compares against.
            popup = new JDialog( (JFrame)owner ) {
                @Override
                public void dispose() {
                    lastDisposeTime = System.currentTimeMillis();
                    super.dispose();
                }
            };
        } else if( owner instanceof JDialog ) {
            popup = new JDialog( (JDialog)owner ) {
                @Override
                public void dispose() {
                    lastDisposeTime = System.currentTimeMillis();
                    super.dispose();
                }
            };
        } else {
            return;
        }

        popup.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        popup.setUndecorated( true );
        popup.setResizable( false );
        // The owner's activation listener uses this name to recognise, on Mac, activation that
        // comes from this popup.
        final String name = "popupDialog";
        popup.setName( name );

        final LineStyleBox lineStyleBox = new LineStyleBox( false );
        lineStyleBox.setNoneAllowed( false );
        // In LineStyleSettings, getWidth carries the style index used here and by the preview's
        // switch, while the thickness comes from getSize.
        lineStyleBox.selectStyle( lineStyle.getWidth() );
        final ColorChooser colorChooser = new ColorChooser( false );
        colorChooser.setColor( lineStyle.getColor() );
        // Entry x holds 0.5 * (x + 1), so the nine choices run from 0.5 at entry 0 to 4.5 at entry
        // 8 in steps of 0.5.
        final Float[] sizes = new Float[9];
        for( int x = 0; x < sizes.length; x++ ) {
            sizes[x] = new Float( 0.5f * ( x + 1 ) );
        }
        final JComboBox widthCombo = new JComboBox( sizes );
        // The stored pixel size is converted to a factor. Selection matches by Float.equals, so
        // the factor must equal one of the nine entries exactly to be preselected.
        widthCombo.setSelectedItem( new Float( LineStyleSettings.toFactor( lineStyle.getSize() ) ) );
        Box b = Box.createVerticalBox();

        double[] col = {TableLayout.PREFERRED, 20, TableLayout.PREFERRED};
        double[] row = {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED};
        TableLayoutPanel tlp = new TableLayoutPanel( new double[][]{col, row} );
        tlp.setOpaque( true );
        tlp.setHorizontalGap( 5 );
        tlp.setVerticalGap( 5 );
        tlp.setBackground( Color.WHITE );
        widthCombo.setBackground( Color.WHITE );
        lineStyleBox.setBackground( Color.WHITE );

        // None keeps the chosen style, color and width but stores them with selected false.
        // Reopening then shows those values while the preview shows "None".
        final AbstractAction emptyAction = new AbstractAction( Messages.getString( "Nonee" ) ) { //$NON-NLS-1$
            @Override
            public void actionPerformed( ActionEvent actionEvent ) {
                // if "none" is pressed disable line
                int style = lineStyleBox.getSelectedStyle();
                Color color = colorChooser.getColor();
                // The combo holds a width factor, and toPixels turns it into the stored size, the
                // reverse of the toFactor step used for preselection.
                int size = LineStyleSettings.toPixels( (Float)widthCombo.getSelectedItem() );
                LineStyleSettings ls = new LineStyleSettings( false, style, color, size );
                setLineStyle( ls );
                closePopup();
            }
        };
        final AbstractAction okAction = new AbstractAction( Messages.getString( "OK" ) ) { //$NON-NLS-1$
            @Override
            public void actionPerformed( ActionEvent actionEvent ) {
                int style = lineStyleBox.getSelectedStyle();
                Color color = colorChooser.getColor();
                int size = LineStyleSettings.toPixels( (Float)widthCombo.getSelectedItem() );
                LineStyleSettings ls = new LineStyleSettings( true, style, color, size );
                setLineStyle( ls );
                closePopup();
            }
        };
        final AbstractAction escAction = new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                closePopup();
            }
        };
        final ActionLabel noneButton = new ActionLabel( emptyAction );
        final ActionLabel okButton = new ActionLabel( okAction );
        // WHEN_IN_FOCUSED_WINDOW makes Escape work from whichever popup component has focus.
        b.registerKeyboardAction( escAction, "escape", KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), //$NON-NLS-1$
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        // Clicking back into the owner activates it, which closes the popup. The listener removes
        // itself when it fires.
        owner.addWindowListener( new WindowAdapter() {
            @Override
            public void windowActivated( WindowEvent e ) {
                if( OS.isMac() && e.getOppositeWindow() != null && name.equals( e.getOppositeWindow().getName() ) ) {
                    // on Mac, activation coming from the popup itself must not close it
                    return;
                }
                owner.removeWindowListener( this );
                closePopup();
            }
        } );

        // A black line around a 3 by 5 pixel inner margin forms the popup's frame, since the
        // dialog itself is undecorated.
        b.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.BLACK ),
                BorderFactory.createEmptyBorder( 3, 5, 3, 5 ) ) );
        tlp.add( new JLabel( Messages.getString( "ChartDialog.LineStyle" ) ), "0,0" ); //$NON-NLS-1$
        tlp.add( lineStyleBox, "2,0,f,c" ); //$NON-NLS-1$
        tlp.add( new JLabel( Messages.getString( "ChartDialog.LineWidth" ) ), "0,1" ); //$NON-NLS-1$
        tlp.add( widthCombo, "2,1,f,c" ); //$NON-NLS-1$
        tlp.add( new JLabel( Messages.getString( "ChartDialog.LineColor" ) ), "0,2" ); //$NON-NLS-1$
        tlp.add( colorChooser, "2,2,f,c" ); //$NON-NLS-1$

        if( showNoneOption ) {
            b.add( noneButton );
            b.add( Box.createVerticalStrut( 1 ) );
            b.add( new JSeparator() );
        }
        b.add( Box.createVerticalStrut( 5 ) );
        b.add( tlp );
        b.add( Box.createVerticalStrut( 5 ) );
        b.add( new JSeparator() );
        b.add( okButton );

        // This toolkit-wide listener stays until the next mouse press anywhere or until the popup
        // closes. Until then, a release over the None or OK label runs that action. So a user can
        // press on the control, drag into the popup and release on an entry in one gesture.
        final AWTEventListener listener = new AWTEventListener() {
            @Override
            public void eventDispatched( AWTEvent e ) {
                if( e.getID() == MouseEvent.MOUSE_PRESSED ) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                } else if( e.getID() == MouseEvent.MOUSE_RELEASED ) {
                    if( noneButton.getMousePosition() != null ) {
                        emptyAction.actionPerformed( null );
                    } else if( okButton.getMousePosition() != null ) {
                        okAction.actionPerformed( null );
                    }
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener( listener, AWTEvent.MOUSE_EVENT_MASK );
        // Removing the listener on close covers popups closed by Escape or owner activation before
        // any further press.
        popup.addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosed( WindowEvent e ) {
                Toolkit.getDefaultToolkit().removeAWTEventListener( listener );
            }
        } );
        popup.setContentPane( b );
        popup.getRootPane().setBackground( Color.white );
        // The popup opens directly below the control, overlapping its bottom pixel by one.
        Point p = getLocationOnScreen();
        popup.setLocation( p.x, p.y + getHeight() - 1 );
        popup.pack();
        popup.setVisible( true );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean enabled ) {
        button.setEnabled( enabled );
        preview.setEnabled( enabled );
        super.setEnabled( enabled );
    }

    /**
     * Only a visible popup is disposed; the field is then cleared, so further calls do nothing.
     * Disposal also runs the override that stamps lastDisposeTime.
     */
    private void closePopup() {
        if( popup != null && popup.isVisible() ) {
            popup.dispose();
        }
        popup = null;
    }

    /**
     * Get the current linestyle.
     *
     * @return the linestyle
     */
    public LineStyleSettings getLineStyle() {
        return lineStyle;
    }

    /**
     * Set the linestyle
     *
     * @param lineStyle the new style
     */
    public void setLineStyle( LineStyleSettings lineStyle ) {
        // A null argument is ignored, with no state change and no event.
        if( lineStyle != null ) {
            this.lineStyle = lineStyle;
            // This changes the passed object itself, since the field now refers to it.
            if( !showNoneOption && !this.lineStyle.isSelected() ) {
                this.lineStyle.setSelected( true );
            }
            firePropertyChange( "CHART_PROPERTY", this, null );
            repaint();
        }
    }

    /**
     * Set, if the border should be visible
     *
     * @param drawBorder true, if the border should be shown
     */
    public void setDrawBorder( boolean drawBorder ) {
        this.drawBorder = drawBorder;
    }

    /**
     * Paints the current setting inside the chooser, reading lineStyle and drawBorder from the
     * enclosing instance on each paint.
     */
    private class LineStylePreview extends JPanel {

        /**
         * creates a new line style preview.
         */
        public LineStylePreview() {
            super( new BorderLayout() );
            setBackground( Color.WHITE );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintComponent( Graphics g ) {
            super.paintComponent( g );
            Graphics2D g2d = (Graphics2D)g;

            int w = getWidth();
            int h = getHeight();
            if( drawBorder ) {
                // The border takes the look and feel's combo box shadow color, so the control
                // outline matches a combo box.
                g2d.setColor( UIManager.getColor( "ComboBox.buttonDarkShadow" ) ); //$NON-NLS-1$
                g2d.drawRect( 0, 0, w - 1, h - 1 );
            }

            if( !lineStyle.isSelected() ) {
                String s = Messages.getString( "Nonee" ); //$NON-NLS-1$
                Rectangle2D bounds = g2d.getFontMetrics().getStringBounds( s, g2d );
                g2d.setColor( Color.BLACK );
                // drawString takes the baseline, so y is (h + text height) / 2 - 1. For example, h
                // 20 and text height 14 give a baseline at 16, with x = (w - text width) / 2.
                g2d.drawString( s, ( w - (int)bounds.getWidth() ) / 2,
                        ( h + (int)bounds.getHeight() ) / 2 - 1 );
                return;
            }

            // style is the line style index, and width is the stored pixel size turned back into
            // the factor chosen in the popup.
            int style = lineStyle.getWidth();
            Color color = lineStyle.getColor();
            float width = LineStyleSettings.toFactor( lineStyle.getSize() );

            Stroke s;
            switch( style ) {
                case 4: // dotted
                    // The dash and the gap are each equal to the line width, which draws dots.
                    s = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[]{width},
                            0.0F );
                    break;
                case 3: // dashed
                    // Dash and gap are five times the width. For example, width 2 gives 10 pixel
                    // dashes and 10 pixel gaps.
                    s = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
                            new float[]{5 * width, 5 * width}, 0.0F );
                    break;
                case 2: // double line
                    // Raising the width to at least 0.7 keeps the outline stroke visible for the
                    // smallest 0.5 factor.
                    width = Math.max( 0.7F, width );
                    s = new OutlineStroke( width );
                    break;

                default:
                    // Every other index, including solid styles, gets a plain stroke of the chosen
                    // width.
                    s = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
                    break;
            }
            g2d.setStroke( s );
            g2d.setColor( color );
            // The line runs from x 5 to w - 10 at mid-height. For the default 80 by 20 preview,
            // that is x 5 to 70 at y 10.
            int x1 = 5;
            int x2 = w - 10;
            int y = h / 2;
            g2d.draw( new Line2D.Double( x1, y, x2, y ) );
        }

        @Override
        public void setEnabled( boolean value ) {
            super.setEnabled( value );
            // A disabled preview takes the chooser's background instead of white, so it looks
            // inactive.
            setBackground( value ? Color.WHITE : LineStyleChooser.this.getBackground() );
        }
    }
}
