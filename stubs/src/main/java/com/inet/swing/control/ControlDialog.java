/*
 * Stand-in for the Swing library's control dialog: a modal dialog that shows the controls of a ControlManager with
 * OK, Cancel, Apply and Help buttons, the additional actions of the selected control and a status line.
 */
package com.inet.swing.control;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.inet.swing.search.SearchTextField;
import com.inet.swing.search.Searcher;

/**
 * A modal dialog for the controls of a {@link ControlManager}. OK commits and closes, Cancel and closing the window
 * roll back, Apply applies, Help sends the property "HELP" with the help key of the manager.
 */
public class ControlDialog extends JDialog implements PropertyChangeListener
{
    /** The OK button. */
    public static final int OK     = 1;

    /** The Cancel button. */
    public static final int CANCEL = 2;

    /** The Help button. */
    public static final int HELP   = 4;

    /** The Apply button. */
    public static final int APPLY  = 8;

    private final ControlManager manager;

    private final JPanel content = new JPanel( new CardLayout() );

    private final JLabel status = new JLabel( " " );

    private final JButton okButton = new JButton( UIManager.getString( "OptionPane.okButtonText" ) );

    private final JPanel north = new JPanel( new BorderLayout() );

    private final JPanel actions = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

    private Searcher searcher;

    private boolean closed;

    private ControlDialog( Window owner, ControlManager manager, String title )
    {
        super( owner, title, Dialog.ModalityType.APPLICATION_MODAL );
        this.manager = manager;
    }

    /**
     * Creates a dialog for the controls of a manager.
     * @param manager the manager of the controls
     * @param parent a component of the owner window, or null
     * @param title the title
     * @return the dialog, not yet shown
     */
    public static ControlDialog create( ControlManager manager, Component parent, String title )
    {
        return create( manager, parent, title, BorderLayout.WEST, new Properties() );
    }

    /**
     * Creates a dialog for the controls of a manager.
     * @param manager the manager of the controls
     * @param parent a component of the owner window, or null
     * @param title the title
     * @param navigation the border layout position of the navigation bar, e.g. "North"
     * @return the dialog, not yet shown
     */
    public static ControlDialog create( ControlManager manager, Component parent, String title, String navigation )
    {
        return create( manager, parent, title, navigation, new Properties() );
    }

    /**
     * Creates a dialog for the controls of a manager.
     * @param manager the manager of the controls
     * @param parent a component of the owner window, or null
     * @param title the title
     * @param props settings: "NavigationBar.MinWidth" the minimum width of the navigation bar,
     *            "CLIENT_BAR_COMPONENT" a component shown beside the buttons
     * @return the dialog, not yet shown
     */
    public static ControlDialog create( ControlManager manager, Component parent, String title, Properties props )
    {
        return create( manager, parent, title, BorderLayout.WEST, props );
    }

    private static ControlDialog create( ControlManager manager, Component parent, String title, String navigation, Map<Object, Object> props )
    {
        Window owner = parent == null ? null : parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor( parent );
        if( owner != null && !( owner instanceof Frame ) && !( owner instanceof Dialog ) )
        {
            owner = null;
        }
        ControlDialog dialog = new ControlDialog( owner, manager, title );
        dialog.build( navigation, props );
        return dialog;
    }

    private void build( String navigation, Map<Object, Object> props )
    {
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        Container pane = getContentPane();
        pane.setLayout( new BorderLayout() );
        fillContent();
        pane.add( content, BorderLayout.CENTER );
        pane.add( north, BorderLayout.NORTH );
        if( manager.getControlCount() > 1 )
        {
            SideNavigationBar bar = new SideNavigationBar( manager );
            Object minWidth = props.get( "NavigationBar.MinWidth" );
            if( minWidth != null )
            {
                bar.setMinimumWidth( Integer.parseInt( minWidth.toString() ) );
            }
            manager.addPropertyChangeListener( bar );
            bar.addPropertyChangeListener( manager );
            if( BorderLayout.NORTH.equals( navigation ) )
            {
                pane.remove( north );
                JPanel top = new JPanel( new BorderLayout() );
                top.add( north, BorderLayout.NORTH );
                top.add( bar, BorderLayout.CENTER );
                pane.add( top, BorderLayout.NORTH );
            }
            else
            {
                pane.add( bar, navigation );
            }
        }

        JPanel south = new JPanel( new BorderLayout() );
        status.setBorder( BorderFactory.createEmptyBorder( 2, 6, 2, 6 ) );
        south.add( status, BorderLayout.NORTH );
        Object client = props.get( "CLIENT_BAR_COMPONENT" );
        if( client instanceof Component )
        {
            south.add( (Component)client, BorderLayout.WEST );
        }
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        int flags = manager.getButtons();
        if( ( flags & OK ) != 0 )
        {
            okButton.addActionListener( e -> {
                if( manager.commit() )
                {
                    close();
                }
            } );
            buttons.add( okButton );
            getRootPane().setDefaultButton( okButton );
        }
        if( ( flags & CANCEL ) != 0 )
        {
            JButton cancel = new JButton( UIManager.getString( "OptionPane.cancelButtonText" ) );
            cancel.addActionListener( e -> cancel() );
            buttons.add( cancel );
        }
        if( ( flags & APPLY ) != 0 )
        {
            JButton apply = new JButton( "Apply" );
            apply.addActionListener( e -> manager.apply() );
            buttons.add( apply );
        }
        if( ( flags & HELP ) != 0 )
        {
            JButton help = new JButton( "Help" );
            help.addActionListener( e -> manager.propertyChange( new PropertyChangeEvent( content, "HELP", content, manager.help() ) ) );
            buttons.add( help );
        }
        south.add( buttons, BorderLayout.EAST );
        south.add( actions, BorderLayout.CENTER );
        pane.add( south, BorderLayout.SOUTH );

        manager.addPropertyChangeListener( this );
        addWindowListener( new WindowAdapter()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void windowClosing( WindowEvent e )
            {
                cancel();
            }
        } );
        Control selected = manager.getSelected();
        if( selected == null && manager.getControlCount() > 0 )
        {
            selected = manager.getControl( 0 );
        }
        if( selected != null )
        {
            manager.setSelected( selected );
        }
        showActions( selected );
        pack();
        setLocationRelativeTo( getOwner() );
    }

    private void fillContent()
    {
        content.removeAll();
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            Control control = manager.getControl( i );
            if( control instanceof Component )
            {
                content.add( (Component)control, String.valueOf( i ) );
            }
        }
        Control selected = manager.getSelected();
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            if( manager.getControl( i ) == selected )
            {
                ( (CardLayout)content.getLayout() ).show( content, String.valueOf( i ) );
            }
        }
        content.revalidate();
    }

    /**
     * Shows the additional actions of a control as buttons.
     * @param control the selected control or null
     */
    private void showActions( Control control )
    {
        actions.removeAll();
        Action[] additional = control == null ? null : control.getAdditionalActions();
        for( int i = 0; additional != null && i < additional.length; i++ )
        {
            actions.add( new JButton( additional[i] ) );
        }
        actions.revalidate();
        actions.repaint();
    }

    private void cancel()
    {
        if( manager.rollback() )
        {
            close();
        }
    }

    private void close()
    {
        if( !closed )
        {
            closed = true;
            manager.removePropertyChangeListener( this );
            dispose();
        }
    }

    /**
     * Sets the searcher that finds components of this dialog by their text; a search field is shown.
     * @param searcher the searcher
     */
    public void setSearcher( Searcher searcher )
    {
        this.searcher = searcher;
        north.removeAll();
        SearchTextField field = new SearchTextField();
        field.setColumns( 15 );
        field.addActionListener( e -> showFirstMatch( field.getText() ) );
        north.add( field, BorderLayout.EAST );
        north.revalidate();
    }

    private void showFirstMatch( String text )
    {
        Component match = searcher.search( content, text );
        if( match == null )
        {
            return;
        }
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            Control control = manager.getControl( i );
            if( control instanceof Component && SwingUtilities.isDescendingFrom( match, (Component)control ) )
            {
                manager.setSelected( control );
                break;
            }
        }
        match.requestFocusInWindow();
    }

    /**
     * Shows the selected control, the status messages and the state of the OK button; builds the pages again when
     * the controls of the manager changed.
     * @param evt the event of the manager
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        String name = evt.getPropertyName();
        if( "CONTROLS".equals( name ) )
        {
            fillContent();
        }
        else if( "SELECTED".equals( name ) )
        {
            showActions( (Control)evt.getNewValue() );
            for( int i = 0; i < manager.getControlCount(); i++ )
            {
                if( manager.getControl( i ) == evt.getNewValue() )
                {
                    ( (CardLayout)content.getLayout() ).show( content, String.valueOf( i ) );
                }
            }
        }
        else if( "STATUS".equals( name ) && evt.getNewValue() instanceof Message )
        {
            showMessage( (Message)evt.getNewValue() );
        }
        else if( "COMMIT".equals( name ) )
        {
            okButton.setEnabled( !"DISABLE".equals( evt.getNewValue() ) );
        }
    }

    private void showMessage( Message message )
    {
        if( message.getType() < 0 || message.getMessage() == null )
        {
            status.setText( " " );
            status.setIcon( null );
            return;
        }
        status.setText( message.getMessage() );
        status.setIcon( UIManager.getIcon( message.getType() == 1 ? "OptionPane.errorIcon"
                        : message.getType() == 2 ? "OptionPane.warningIcon" : "OptionPane.informationIcon" ) );
        if( message.getControl() != null && message.getControl() != manager.getSelected() )
        {
            manager.setSelected( message.getControl() );
        }
        for( Map.Entry<String, Object> entry : message.getProperties().entrySet() )
        {
            manager.propertyChange( new PropertyChangeEvent( message, entry.getKey(), null, entry.getValue() ) );
        }
        if( message.getControl() instanceof JComponent )
        {
            ( (JComponent)message.getControl() ).revalidate();
        }
    }
}
