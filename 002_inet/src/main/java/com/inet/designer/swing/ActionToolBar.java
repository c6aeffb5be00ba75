package com.inet.designer.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This class represents the ActionToolBar element. It is a JToolBar that contains a main button and a dropdown menu for
 * actions that can be associated with the primary action. Its dropdown button is optional.
 * 
 */
public class ActionToolBar extends JToolBar
{

    private ArrayList<Action> actions;

    private final JPopupMenu popupMenu = new JPopupMenu();

    private JButton mainButton;

    private TriangleButton dropdownButton;

    private ToolBarListener toolBarListener;

    private boolean popupBelow;

    private boolean smallIcons;

    private Vector<ActionListener> listeners;

    private String actionCommand;

    private boolean firePerformed;

    // hide the dropdown button if the menu has at most one entry
    private boolean showMenu = true;

    /**
     * Constructor that does not use any actions.
     */
    public ActionToolBar()
    {
        super();
        setLayout( new BorderLayout( 0, 0 ) );
        initFields();
        setupGUI();
    }

    /**
     * Constructor that takes a set of action that will be grouped under this toolbars action.
     */
    public ActionToolBar( List<Action> menuActions, Action mainAction )
    {
        // this() must run first so the fields, listener and buttons exist before setActions uses
        // them.
        this();
        ArrayList<Action> actions = new ArrayList<Action>();
        if( menuActions != null )
        {
            // The list is copied, so later changes to the caller's list do not affect this
            // toolbar.
            actions = new ArrayList<Action>( menuActions );
        }
        setActions( actions, mainAction );
    }

    /**
     * Gets the main button.
     * 
     * @return The main button.
     */
    public JButton getMainButton()
    {
        return mainButton;
    }

    /**
     * Gets the drop down button.
     * 
     * @return The drop down button.
     */
    public JButton getDropdownButton()
    {
        return dropdownButton;
    }

    /**
     * Notifies all listeners that have registered interest for notification on this event type.
     * 
     * @param evt The event to evaluate.
     */
    protected void fireActionPerformed( ActionEvent evt )
    {
        if( !listeners.isEmpty() )
        {
            // Listeners are copied into an array before dispatch, so a listener may add or remove
            // listeners during the loop.
            ActionListener listenerList[] = new ActionListener[listeners.size()];
            listeners.toArray( listenerList );
            String command = evt.getActionCommand();
            if( command == null )
            {
                command = getActionCommand();
            }
            // The event is re-issued with this toolbar as its source; a null command falls back to
            // getActionCommand().
            ActionEvent e = new ActionEvent(
                this,
                ActionEvent.ACTION_PERFORMED,
                command,
                evt.getWhen(),
                evt.getModifiers() );
            for( int i = 0; i < listenerList.length; i++ )
            {
                listenerList[i].actionPerformed( e );
            }
        }
    }

    /**
     * Initiates the internal fields.
     */
    private void initFields()
    {
        this.actions = new ArrayList<Action>();
        this.toolBarListener = new ToolBarListener();
        this.listeners = new Vector<ActionListener>();
        this.popupBelow = true;
        this.smallIcons = false;
        this.firePerformed = false;
        this.actionCommand = null;
    }

    /**
     * Suppresses any drawing in this method.
     * 
     * @see javax.swing.JToolBar#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        // do nothing
    }

    /**
     * Sets up the GUI components.
     */
    private void setupGUI()
    {
        setFloatable( false );
        setRollover( true );
        setBorderPainted( false );
        // Together with the empty paintComponent, this lets the parent's background show through
        // between the buttons.
        setOpaque( false );

        // create main button
        this.mainButton = new NoTextButton();

        // create dropdown button
        this.dropdownButton = new TriangleButton( 3 );
        dropdownButton.setName( "Vbtn_Selection" );
        dropdownButton.setFocusable( true );
        this.mainButton.addActionListener( toolBarListener );
        this.dropdownButton.addActionListener( toolBarListener );
        this.dropdownButton.addMouseListener( toolBarListener );

        // offset of the dropdown button
        dropdownButton.setOffset( 4 );

        // enable rollovers for main and dropdown button
        this.mainButton.setRolloverEnabled( true );
        this.dropdownButton.setRolloverEnabled( true );

        add( mainButton, BorderLayout.CENTER );
        add( dropdownButton, BorderLayout.EAST );
    }

    /**
     * Sets the menu items.
     * 
     * @param actions The list of the included actions.
     * @param defaultAction The default action to perform when the button is clicked.
     */
    public void setActions( ArrayList<Action> actions, Action defaultAction )
    {
        // set action and add property change listener
        this.actions = new ArrayList<Action>();
        this.actions.addAll( actions );
        for( int i = 0; i < this.actions.size(); i++ )
        {
            this.actions.get( i ).addPropertyChangeListener( this.toolBarListener );
        }

        // build and set up menu
        rebuildMenu( showMenu );
        // updateSizes cycles the main button through every action to measure it, which leaves the
        // last action on the button. The main button is therefore set to the default action only
        // after that.
        updateSizes();

        // initially set button to default action
        if( defaultAction == null && this.actions.size() > 0 )
        {
            // A null default falls back to the first action in the list.
            defaultAction = this.actions.get( 0 );
        }
        updateMainButton( defaultAction );
    }

    /**
     * Method that rebuilds the menu from the visible actions and attaches listeners.
     * 
     * @param showMenu a flag to hide the menu dropdown button if the menu has at most one entry
     */
    public void rebuildMenu( boolean showMenu )
    {
        // Listeners are removed from the old items before they are discarded and added to the new
        // ones afterwards, so each item holds the listener once.
        setMenuListeners( false );
        popupMenu.removeAll();
        for( int i = 0; i < actions.size(); i++ )
        {
            // A HIDE value of null or false keeps the action in the menu. The value must be a
            // Boolean or this cast fails.
            Boolean invisible = ( Boolean )actions.get( i ).getValue( "HIDE" );
            if( invisible == null || invisible.booleanValue() == false )
            {
                JMenuItem item = popupMenu.add( actions.get( i ) );
                item.setToolTipText( null );
                item
                    .setName( ( String )actions.get( i ).getValue( Action.ACTION_COMMAND_KEY ) );
            }
        }
        // In both cases the toolbar is disabled when no visible item is left. With showMenu, the
        // dropdown appears only for two or more visible items; otherwise it is always shown.
        if( showMenu )
        {
            setEnabled( popupMenu.getComponentCount() > 0 );
            dropdownButton.setVisible( popupMenu.getComponentCount() > 1 );
        }
        else
        {
            dropdownButton.setVisible( true );
            setEnabled( popupMenu.getComponentCount() > 0 );
        }
        setMenuListeners( true );
    }

    /**
     * Updates the main <code>Action</code> buttons content. The main button is updated by giving it the values and
     * properties of the <code>Action</code> given by <code>defaultAction</code>.
     * 
     * @param defaultAction The action of the button.
     */
    public void updateMainButton( Action defaultAction )
    {
        Action oldAction = mainButton.getAction();

        // only update button if a new action is set
        boolean isActionSetOrChanged = false;
        // The comparison uses equals, so passing the same action again does not reapply its name
        // or icon.
        if( oldAction != null && defaultAction != null && !oldAction.equals( defaultAction ) )
        {
            isActionSetOrChanged = true;
        }
        else if( oldAction == null && defaultAction != null )
        {
            isActionSetOrChanged = true;
        }

        if( isActionSetOrChanged )
        {
            mainButton.setAction( defaultAction );
            mainButton.setName( ( String )defaultAction.getValue( Action.ACTION_COMMAND_KEY ) );

            // An "icon.invocation" value replaces the icon that setAction took from the action.
            Object icon = defaultAction.getValue( "icon.invocation" );
            if( icon instanceof Icon )
            {
                mainButton.setIcon( ( Icon )icon );
            }
            mainButton.setEnabled( defaultAction.isEnabled() );
        }
    }

    /**
     * Updates the the sizes.
     */
    private void updateSizes()
    {
        // The maximum over all actions is used, so the button keeps the same size when the
        // selected action changes. For example, icons 16x16 and 24x16 give 24x16 plus the insets.
        int minWidth = 0;
        int minHeight = 0;
        int prefWidth = 0;
        int prefHeight = 0;
        int size_width = 0;
        int size_height = 0;

        // GUI minimum size (loop for size according to listeners)
        for( int i = 0; i < actions.size(); i++ )
        {
            updateMainButton( actions.get( i ) );
            // In small-icons mode only SMALL_ICON sizes are measured, and actions without one are
            // ignored.
            if( smallIcons )
            {
                Icon smallIcon = ( Icon )actions.get( i ).getValue( Action.SMALL_ICON );
                if( smallIcon != null )
                {
                    minWidth = Math.max( minWidth, smallIcon.getIconWidth() );
                    minHeight = Math.max( minHeight, smallIcon.getIconHeight() );
                    prefWidth = Math.max( prefWidth, smallIcon.getIconWidth() );
                    prefHeight = Math.max( prefHeight, smallIcon.getIconHeight() );
                    size_width = Math.max( size_width, smallIcon.getIconWidth() );
                    size_height = Math.max( size_height, smallIcon.getIconHeight() );
                }
            }
            else
            {
                Dimension min = mainButton.getMinimumSize();
                Dimension pref = mainButton.getPreferredSize();
                Dimension size = mainButton.getSize();
                minWidth = Math.max( minWidth, min.width );
                minHeight = Math.max( minHeight, min.height );
                prefWidth = Math.max( prefWidth, pref.width );
                prefHeight = Math.max( prefHeight, pref.height );
                size_width = Math.max( size_width, size.width );
                size_height = Math.max( size_height, size.height );
            }
        }

        // recalculate if borders of the button used on this toolbar exist
        Insets buttonInsets = mainButton.getInsets();
        // The insets are added once to the maximum, not once for each action.
        if( smallIcons && buttonInsets != null )
        {
            minWidth += buttonInsets.left + buttonInsets.right;
            minHeight += buttonInsets.top + buttonInsets.bottom;
            prefWidth += buttonInsets.left + buttonInsets.right;
            prefHeight += buttonInsets.top + buttonInsets.bottom;
            size_width += buttonInsets.left + buttonInsets.right;
            size_height += buttonInsets.top + buttonInsets.bottom;
        }

        mainButton.setMinimumSize( new Dimension( minWidth, minHeight ) );
        mainButton.setPreferredSize( new Dimension( prefWidth, prefHeight ) );
        mainButton.setSize( new Dimension( size_width, size_height ) );
    }

    /**
     * Sets the menu action listeners.
     */
    private void setMenuListeners( boolean addListener )
    {
        for( int i = 0; i < popupMenu.getComponentCount(); i++ )
        {
            if( !( popupMenu.getComponent( i ) instanceof JMenuItem ) )
            {
                continue;
            }

            JMenuItem menuItem = ( JMenuItem )popupMenu.getComponent( i );
            if( addListener )
            {
                menuItem.addActionListener( toolBarListener );
            }
            else
            {
                menuItem.removeActionListener( toolBarListener );
            }
        }
    }

    /**
     * Toggles the enable property for this componet and its children.
     */
    @Override
    public void setEnabled( boolean flag )
    {
        super.setEnabled( flag );
        mainButton.setEnabled( flag );
        dropdownButton.setEnabled( flag );
    }

    /**
     * Toggles the small icons property.
     */
    public void setSmallIcons( boolean small )
    {
        if( this.smallIcons != small )
        {
            this.smallIcons = small;
            // The actions are reapplied with the current main action, so sizes are measured again
            // for the new icon mode.
            setActions( this.actions, mainButton.getAction() );
        }
    }

    /**
     * @return the action command used for fired events
     */
    public String getActionCommand()
    {
        return actionCommand;
    }

    /*
     * INNER CLASSES
     */

    /**
     * Swings main button will set its own text on the button if an <code>Action</code> with <i>name</i> is set.
     */
    private class NoTextButton extends JButton
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void setText( String text )
        {
            // setAction copies the action's NAME into the text; in small-icons mode that text is
            // dropped so only the icon shows.
            super.setText( smallIcons ? null : text );
        }
    }

    /**
     * The class that processes all event for this <code>ActionToolBar</code>.
     */
    private class ToolBarListener extends MouseAdapter implements ActionListener,
        PropertyChangeListener
    {

        /**
         * Processes the button and menu action events.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if( source == dropdownButton )
            {
                showPopup();
            }
            else if( source == mainButton )
            {
                if( firePerformed )
                {
                    // same behavior as the menu items
                    fireActionPerformed( e );
                }
            }
            else
            {
                // Any source other than the two buttons is taken to be a menu item. Choosing it
                // makes its action the main button's action.
                JMenuItem source2 = ( JMenuItem )source;
                updateMainButton( source2.getAction() );
                if( firePerformed )
                {
                    fireActionPerformed( e );
                }
            }
        }

        /**
         * Opens the popup button when the dropdown menu is pressed.
         * 
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed( MouseEvent e )
        {
            if( e.getSource() == dropdownButton )
            {
                showPopup();
            }
        }

        /**
         * Called by actions to notify the ActionListener of a property change or an attribute change.
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange( PropertyChangeEvent evt )
        {
            if( evt.getPropertyName().equals( "enabled" ) )
            {
                // check for the atributes value
                if( evt.getSource() instanceof Action )
                {
                    Action action = ( Action )evt.getSource();
                    // An action's enabled state is mirrored into HIDE, so disabling an action
                    // removes it from the menu when the menu is rebuilt.
                    action.putValue( "HIDE", new Boolean( !action.isEnabled() ) );

                    // update the main button if the previously set Action is not
                    // visible
                    Action mainButAction = mainButton.getAction();
                    if( mainButAction != null )
                    {
                        Object hide2 = mainButAction.getValue( "HIDE" );
                        if( hide2 != null && Boolean.TRUE.equals( hide2 ) )
                        {
                            for( int i = 0; i < actions.size(); i++ )
                            {
                                if( actions.get( i ).getValue( "HIDE" ) == null
                                    || Boolean.FALSE.equals( actions.get( i ).getValue( "HIDE" ) ) )
                                {
                                    updateMainButton( actions.get( i ) );
                                    break;
                                }
                            }
                        }
                    }
                    boolean isEnabled = mainButtonIsEnabled();
                    setEnabled( isEnabled );
                    rebuildMenu( showMenu );
                }
            }
        }

        /**
         * A null main action counts as enabled. Otherwise only an explicit Boolean.FALSE in HIDE
         * counts, so a missing HIDE counts as disabled.
         */
        private boolean mainButtonIsEnabled()
        {
            Action mainAction = mainButton.getAction();
            Object hide = mainAction == null ? Boolean.FALSE : mainAction
                .getValue( "HIDE" );
            return Boolean.FALSE.equals( hide );
        }
    }

    /**
     * Displays the popup menu at the calculated position.
     */
    private void showPopup()
    {
        Dimension popupDimension = popupMenu.getPreferredSize();

        // make the popup at least as wide as the toolbar
        if( popupDimension.width < getSize().width )
        {
            // The widened size is stored on the menu and stays in effect for later openings.
            popupMenu.setMinimumSize( new Dimension( getSize().width, popupDimension.height ) );
            popupMenu.setPreferredSize( new Dimension( getSize().width, popupDimension.height ) );
        }

        // The popup opens below the toolbar when popupBelow is set, otherwise over its top edge.
        popupMenu.show( this, 0, popupBelow ? getHeight() : 0 );
    }

}
