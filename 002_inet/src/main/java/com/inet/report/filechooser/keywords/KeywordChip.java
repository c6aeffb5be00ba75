/*
 * Draws one keyword as a rounded, gradient-filled chip that holds the keyword, an optional
 * "matching/total" file count and, in compact mode, a close button. The close button toggles a
 * removal mark that swaps its icons for undo icons and strikes the chip through; callers read the
 * mark and the file list afterwards. Hover and focus state, checked in paint, pick the gradient
 * and border colors. Mouse listeners added to the chip are also put on its labels, so clicks on
 * the text reach them.
 */
package com.inet.report.filechooser.keywords;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.swing.LaF;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class KeywordChip extends JPanel {

    private String name;

    private JLabel nameLabel;

    private JLabel countLabel;

    private int totalCount;

    private JButton closeButton;

    private boolean markedForRemoval = false;

    private boolean hovered = false;

    private List<FileEntry> files;

    /**
     * Never shown; it only supplies the look and feel's text selection color for the focus
     * painting.
     */
    private JTextField colorSource = new JTextField();

    private boolean compact;

    public KeywordChip( String name, List<FileEntry> files, int totalCount, boolean compact ) {
        setOpaque( false );
        this.name = name;
        this.files = files;
        this.totalCount = totalCount;
        this.compact = compact;
        // Falls back to a fixed blue when the look and feel gives no selection color, since the
        // focus border and brighten need one.
        if( colorSource.getSelectionColor() == null ) {
            colorSource.setSelectionColor( LaF.jfcBlueDark );
        }
        buildUi();
    }

    @Override
    public void paint( Graphics g ) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        // The chip counts as focused when the keyboard focus owner is inside it, such as the close
        // button.
        boolean hasFocus = isAncestorOf( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() );
        Color b = getBackground();
        // Default look: the lighter color at the top fades to the background, with a darker
        // border.
        Color backgroundL = b.brighter(), backgroundR = b, border = b.darker();
        // Hover alone reverses the gradient; focus puts the brightened selection color at the
        // bottom, or at the top when also hovered, and uses the selection color for the border.
        if( hovered ) {
            if( hasFocus ) {
                backgroundR = backgroundL;
                backgroundL = brighten( colorSource.getSelectionColor() );
                border = colorSource.getSelectionColor();
            } else {
                backgroundR = backgroundL;
                backgroundL = b;
            }
        } else if( hasFocus ) {
            backgroundR = brighten( colorSource.getSelectionColor() );
            border = colorSource.getSelectionColor();
        }
        g2d.setPaint( new GradientPaint( 0, 0, backgroundL, 0, getHeight(), backgroundR ) );
        // Arc width is two thirds of the height and arc height is the full height, so the ends are
        // fully rounded; a 24 pixel chip gets arcs of 16 by 24.
        g2d.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, getHeight() * 2 / 3, getHeight() );
        g2d.setColor( border );
        g2d.drawRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, getHeight() * 2 / 3, getHeight() );
        // Children are painted after the background so the labels and button stay on top; the
        // panel is not opaque, so its own fill does not cover the gradient.
        super.paint( g );
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Assumes the parent is a JComponent. Example: a parent visible width of 300 and a
        // preferred width of 350 give 290, so a long keyword is cut to the visible area.
        Rectangle rec = ((JComponent)getParent()).getVisibleRect();
        rec.width -= 10; // at most 10 pixels less than the visible width of the parent
        if( size.width > rec.width ) {
            size.width = rec.width;
        }
        return size;
    }

    private void buildUi() {
        setLayout( new BorderLayout() );
        if( compact ) {
            setBorder( BorderFactory.createEmptyBorder( 3, 8, 3, 4 ) );
        } else {
            setBorder( BorderFactory.createEmptyBorder( 3, 6, 3, 6 ) );
        }
        // The count label's tooltip lists each file name on its own line through HTML line breaks.
        StringBuilder fileNames = new StringBuilder();
        fileNames.append( "<html>" );
        for( FileEntry entry : files ) {
            fileNames.append( entry.getName() ).append( "<br>" );
        }
        fileNames.append( "</html>" );

        // toString returns the keyword so a listener that receives the count label can read the
        // keyword from the label's parent, just as from the chip itself.
        JPanel rightPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) ) {

            @Override
            public String toString() {
                return name;
            }

        };
        rightPanel.setOpaque( false );

        // Shared by the close button and, in compact mode, the chip and both labels, so the hover
        // look stays while the pointer moves between them.
        MouseAdapter hover = new MouseAdapter() {

            @Override
            public void mouseEntered( MouseEvent e ) {
                super.mouseEntered( e );
                hovered = true;
                repaint();
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                super.mouseExited( e );
                hovered = false;
                repaint();
            }

        };

        // Focus changes on the close button only trigger a repaint; paint reads the actual focus
        // owner.
        FocusAdapter focus = new FocusAdapter() {

            @Override
            public void focusGained( FocusEvent e ) {
                super.focusGained( e );
                repaint();
            }

            @Override
            public void focusLost( FocusEvent e ) {
                super.focusLost( e );
                repaint();
            }

        };

        nameLabel = new JLabel( name );
        nameLabel.setToolTipText( name );

        // Example: a keyword found on 2 of 5 files shows "2/5".
        countLabel = new JLabel( files.size() + "/" + totalCount );
        countLabel.setToolTipText( fileNames.toString() );
        closeButton = new JButton(
            ImageUtils.getImageIcon( getClass().getResource(
                "/com/inet/report/filechooser/images/close_16.png" ) ) );
        closeButton.setName( name );
        closeButton.setRolloverEnabled( true );
        closeButton.setRolloverIcon( ImageUtils.getImageIcon( getClass().getResource(
            "/com/inet/report/filechooser/images/close_16_hover.png" ) ) );
        closeButton.setContentAreaFilled( false );
        closeButton.setBorderPainted( false );
        closeButton.setPreferredSize( new Dimension( 16, 16 ) );
        closeButton.addMouseListener( hover );
        closeButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Each click toggles the mark; a second click restores the close icons and removes
                // the strike-through.
                markedForRemoval = !markedForRemoval;
                if( markedForRemoval ) {
                    closeButton.setIcon( ImageUtils.getImageIcon( getClass().getResource(
                        "/com/inet/report/filechooser/images/undo_16.png" ) ) );
                    closeButton.setRolloverIcon( ImageUtils.getImageIcon( getClass().getResource(
                        "/com/inet/report/filechooser/images/undo_16_hover.png" ) ) );
                } else {
                    closeButton.setIcon( ImageUtils.getImageIcon( getClass().getResource(
                        "/com/inet/report/filechooser/images/close_16.png" ) ) );
                    closeButton.setRolloverIcon( ImageUtils.getImageIcon( getClass().getResource(
                        "/com/inet/report/filechooser/images/close_16_hover.png" ) ) );
                }
                repaint();
            }

        } );

        add( nameLabel, BorderLayout.CENTER );
        if( totalCount > 1 ) {
            rightPanel.add( new JSeparator( JSeparator.VERTICAL ) );
            rightPanel.add( countLabel );
        }
        if( compact ) {
            rightPanel.add( new JSeparator( JSeparator.VERTICAL ) );
            rightPanel.add( closeButton );
            // super is used because this class's addMouseListener would also add the listener to
            // both labels, which get it on the next lines.
            super.addMouseListener( hover );
            nameLabel.addMouseListener( hover );
            countLabel.addMouseListener( hover );
            closeButton.addFocusListener( focus );
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        }
        add( rightPanel, BorderLayout.EAST );
    }

    public boolean isMarkedForRemoval() {
        return markedForRemoval;
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Mouse events go to the deepest component that has mouse listeners, so listeners are copied
     * to the labels to make clicks on the text count as clicks on the chip.
     */
    @Override
    public synchronized void addMouseListener( MouseListener l ) {
        super.addMouseListener( l );
        countLabel.addMouseListener( l );
        nameLabel.addMouseListener( l );
    }

    @Override
    public synchronized void removeMouseListener( MouseListener l ) {
        super.removeMouseListener( l );
        countLabel.removeMouseListener( l );
        nameLabel.removeMouseListener( l );
    }

    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        // Three gray one-pixel lines around the vertical middle run from x 4 to the width minus 8
        // minus the close button width; a 120 pixel chip with a 16 pixel button ends them at 96.
        if( markedForRemoval ) {
            // strike through the chip when it is marked for removal
            int ww = this.getWidth();
            int hh = this.getHeight();
            g.setColor( Color.GRAY );
            int l = 4;
            // skip space for the close button
            if( markedForRemoval ) {
                l += closeButton.getWidth() + 4;
            }
            g.drawLine( 4, (hh / 2) - 1, ww - l, (hh / 2) - 1 );
            g.drawLine( 4, (hh / 2), ww - l, (hh / 2) );
            g.drawLine( 4, (hh / 2) + 1, ww - l, (hh / 2) + 1 );
        }
    }

    /**
     * Divides each channel that equals the largest channel by f, then adds a to every channel and
     * caps it at 255.
     */
    private static Color adjustColor( Color c, int a, double f ) {
        int red = c.getRed();
        int green = c.getGreen();
        int blue = c.getBlue();

        int M = Math.max( Math.max( red, green ), blue );

        red = (int)(red * (1.0 / (red == M ? f : 1)));
        green = (int)(green * (1.0 / (green == M ? f : 1)));
        blue = (int)(blue * (1.0 / (blue == M ? f : 1)));
        red += a;
        if( red > 255 )
            red = 255;
        green += a;
        if( green > 255 )
            green = 255;
        blue += a;
        if( blue > 255 )
            blue = 255;

        return new Color( red, green, blue );
    }

    /**
     * Returns null for null input. Example: (50, 100, 200) gives blue 200 / 1.1 = 181, and adding
     * 120 gives (170, 220, 255) after capping.
     */
    public static Color brighten( Color c ) {
        if( c == null ) {
            return c;
        }
        int a = 120;
        double f = 1.1;
        return adjustColor( c, a, f );
    }

}
