package com.inet.designer.swing;

import com.inet.designer.swing.widgets.ActionLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Use this dialog to present popup windows.
 * <p>
 * You can add Components and Actions to this popup dialog and it will move itself so that it stays on the screen.
 * <p>
 * We use a JPanel with a BoxLayout inside the ContentPane to deal with the Components.
 * 
 */
public class PopupDialog extends JDialog
{

    private JPanel contentPanel;

    private JComponent anchor;

    private Color backgroundColor;

    private DeactivateCloser closeListener;

    /**
     * Creates new PopupDialog. Derived from JDialog
     * 
     * @param parent the parent
     * @param anchor the anchor component we use to place the popup under
     * @see JDialog#JDialog(Dialog)
     */
    public PopupDialog( JDialog parent, JComponent anchor )
    {
        super( parent );
        this.anchor = anchor;
        setup();
    }

    /**
     * Creates new PopupDialog. Derived from JDialog
     * 
     * @param parent the parent
     * @param anchor the anchor component we use to place the popup under
     * @see JDialog#JDialog(Frame)
     */
    public PopupDialog( JFrame parent, JComponent anchor )
    {
        super( parent );
        this.anchor = anchor;
        setup();
    }

    /**
     * @see javax.swing.JDialog#dialogInit()
     */
    @Override
    protected void dialogInit()
    {
        // These fields are set from the JDialog constructor, before setup() runs. They must not
        // get field initializers, which run after the superclass constructor and would replace
        // these objects.
        contentPanel = new JPanel();
        backgroundColor = Color.WHITE;
        closeListener = new DeactivateCloser();
        super.dialogInit();
    }

    /**
     * Setups the dialog with content and borders and properties
     */
    private void setup()
    {
        // remove all borders
        setUndecorated( true );

        // set content panes background
        JComponent contentPane = ( ( JComponent )getContentPane() );
        // The content pane is made opaque so that the background color is actually painted behind
        // the panel.
        contentPane.setBackground( backgroundColor );
        contentPane.setOpaque( true );

        // create a one pixel black border with 5 pixel padding
        CompoundBorder border = new CompoundBorder( new LineBorder( Color.BLACK ), new EmptyBorder(
            5, 5, 5, 5 ) );
        // The border goes on the inner panel, so setBackground, which also colors that panel,
        // fills the area inside the line.
        contentPanel.setBorder( border );

        // use listener to check window activation
        addWindowListener( closeListener );

        // ESC and Enter shortcuts
        KeyStroke escape = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        Action escapeAction = new AbstractAction()
        {

            public void actionPerformed( ActionEvent event )
            {
                dispose();
            }
        };
        Action enterAction = new AbstractAction()
        {

            public void actionPerformed( ActionEvent event )
            {
                // TODO: execute first/default menu item
                dispose();
            }
        };

        // WHEN_FOCUSED means ESC and Enter only act while contentPanel itself has keyboard focus,
        // not while a child component has it.
        contentPanel.registerKeyboardAction( escapeAction, "escape", escape,
            JComponent.WHEN_FOCUSED );
        contentPanel.registerKeyboardAction( enterAction, "enter", enter,
            JComponent.WHEN_FOCUSED );

        contentPanel.addMouseListener( new MouseAdapter()
        {

            public void mouseClicked( MouseEvent event )
            {
                // Single clicks leave the popup open, and any click with a count above one closes
                // it.
                if( event.getClickCount() > 1 )
                {
                    // TODO: check if click location is in contentpane
                    contentPanel.getBounds().contains( event.getPoint() );
                    dispose();
                }
            }
        } );

        // initial layout as box with vertical items
        contentPanel.setLayout( new BoxLayout( contentPanel, BoxLayout.Y_AXIS ) );

        getContentPane().add( contentPanel );

        // visually attach the menu to the anchor component
        if( anchor != null )
        {
            // The popup is placed below the anchor's bottom-left corner, converted to screen
            // coordinates. This happens once, at construction, using the anchor's current height;
            // an anchor with height 0 puts the popup at its top edge.
            Point location = new Point( 0, anchor.getHeight() );
            SwingUtilities.convertPointToScreen( location, anchor );
            setLocation( location );
        }
    }

    /**
     * Set the content panes background color
     * 
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    public void setBackground( Color c )
    {
        super.setBackground( c );
        backgroundColor = c;
        contentPanel.setBackground( c );
        // Only children present now are recolored; components added later keep their own
        // background.
        for( int i = 0; i < contentPanel.getComponentCount(); i++ )
        {
            contentPanel.getComponent( i ).setBackground( c );
        }
    }

    /**
     * Add a component to the popup dialog
     * 
     * @param component The component to add
     * @return The added component
     * @see java.awt.Container#add(java.awt.Component)
     */
    public Component addComponent( Component component )
    {
        // Only this method repositions the dialog; addSeparator and addButton add content without
        // moving it.
        Component addedComponent = contentPanel.add( component );

        // reposition the dialog to avoid overlap with screen border
        Dimension preferredSize = getPreferredSize();
        int x = getLocation().x;
        int y = getLocation().y;

        // get maximum bounds of the graphics device
        Rectangle bounds = getGraphicsConfiguration().getBounds();

        // move left if we would be too much to the right
        if( ( x + preferredSize.width ) > ( bounds.x + bounds.width ) )
        {
            // For example, with screen x 0 and width 1920, a popup at x 1800 that is 200 wide
            // moves to 1720.
            x = bounds.x + bounds.width - preferredSize.width;
        }

        // move up if we would be too much to the bottom
        if( ( y + preferredSize.height ) > ( bounds.y + bounds.height ) )
        {
            // The popup flips upward by the anchor's height so it sits above the anchor instead of
            // covering it. A popup built without an anchor only moves up far enough to fit the
            // screen.
            y = ( bounds.y + bounds.height - preferredSize.height ) - ( anchor != null ? anchor.getHeight() : 0 );
        }

        // move right if we would be too much to the left
        if( x < bounds.x )
        {
            x = bounds.x;
        }

        // move down if we would be too much to the top
        if( y < bounds.y )
        {
            y = bounds.y;
        }

        setLocation( x, y );
        return addedComponent;
    }

    /**
     * Add a separator to the popup
     * 
     * @return the separator
     */
    public Component addSeparator()
    {
        return contentPanel.add( new JPopupMenu.Separator() );
    }

    /**
     * Add a action as JLabel to the popup window
     * 
     * @param action The action to add with <i>icon</i> and <i>text</i> set
     * @return the new JLabel
     */
    public JLabel addButton( Action action )
    {
        ActionLabel label = new ActionLabel( action );
        contentPanel.add( label );
        return label;
    }

    public Component[] getPanelComponents()
    {
        return contentPanel.getComponents();
    }

    class DeactivateCloser implements WindowListener
    {

        public void windowActivated( WindowEvent event )
        {

        }

        public void windowClosed( WindowEvent event )
        {

        }

        public void windowClosing( WindowEvent event )
        {

        }

        /**
         * Losing activation, for example through a click in another window, disposes the popup.
         */
        public void windowDeactivated( WindowEvent event )
        {
            dispose();
        }

        public void windowDeiconified( WindowEvent event )
        {

        }

        public void windowIconified( WindowEvent event )
        {

        }

        public void windowOpened( WindowEvent event )
        {

        }

    };

}
