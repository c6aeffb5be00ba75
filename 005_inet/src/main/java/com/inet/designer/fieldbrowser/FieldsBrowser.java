package com.inet.designer.fieldbrowser;

import com.inet.designer.editor.EngineEditor;
import com.inet.designer.editor.FieldModel;
import com.inet.lib.search.SearchTextField;
import com.inet.lib.swing.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

/**
 * Browse the field tree.
 */
public class FieldsBrowser extends JPanel
{
    /**
     * Created in init after the listeners that refer to it, but those listeners only run on later
     * user input, so the field is set by then.
     */
    private FieldsTree tree;

    /**
     * Null when the constructor got no action ids; setEngineEditor checks for that.
     */
    private JButton[] buttons;

    private SearchTextField searchField;

    /**
     * Create a new instance of FieldsBrowser with the default nodes and actions.
     */
    public FieldsBrowser()
    {
        // Action ids 2, 3 and 15 are bound to keys in init whatever this array holds, and 0 and 1
        // are run by TreeActionListener.
        this( 127, new int[] {0, 1, 2, 15, 3} );
    }

    /**
     * Create a new panel with a tree that shows the given nodes
     * and buttons to execute actions that are defined in argument of the constructor
     * @param visiblenodes determine which nodes are visible
     * @param actions which actions should be available
     */
    public FieldsBrowser( int visiblenodes, int[] actions )
    {
        super( new BorderLayout() );
        init( visiblenodes, actions );
    }

    /**
     * Each toolbar button and each key binding shares the tree's own Action object, so enabling an
     * action changes every control that uses it.
     */
    private void init( int nodes, int[] actionIds )
    {
        //full size search field
        JPanel panel = new JPanel( new BorderLayout() );
        searchField = new SearchTextField();
        // The search field stays disabled until setEngineEditor gets a non-null editor.
        searchField.setEnabled( false );
        searchField.getDocument().addDocumentListener( new DocumentListener()
        {

            @Override
            public void removeUpdate( DocumentEvent arg0 )
            {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void insertUpdate( DocumentEvent arg0 )
            {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void changedUpdate( DocumentEvent arg0 )
            {
                tree.setFilterText( searchField.getText() );
            }
        } );

        // Enter in the search field selects the first tree row that matches the text, searching
        // forward from row 0, and moves focus to the tree.
        searchField.addPropertyChangeListener( "filter_enter_event", new PropertyChangeListener()
        {

            @Override
            public void propertyChange( PropertyChangeEvent arg0 )
            {
                //Select first element from the tree filter on Enter
                TreePath path = tree.findNextMatch( searchField.getText(), 0, javax.swing.text.Position.Bias.Forward );
                tree.requestFocus();
                tree.setSelectionPath( path );
            }
        } );
        //create tree
        tree = new FieldsTree( nodes );
        tree.setFilterEnabled( true );
        tree.setDragSourceEnabled( true );
        // create action buttons    
        if( actionIds != null && actionIds.length > 0 )
        {
            buttons = new JButton[actionIds.length];
            JToolBar bar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );
            for( int i = 0; i < actionIds.length; i++ )
            {
                // Every id must name an existing action; otherwise the next line throws a
                // NullPointerException.
                Action action = tree.getActions().getAction( actionIds[i], false );
                // Buttons start disabled and are re-synced from their action state in
                // setEngineEditor.
                action.setEnabled( false );
                buttons[i] = ButtonFactory.createToolBarButton( action, null );
                // The component name comes from the action command so that each button has a
                // stable name.
                buttons[i].setName( "fieldbrowser." + action.getValue( Action.ACTION_COMMAND_KEY ) );
                bar.add( buttons[i] );
            }
            panel.add( bar, BorderLayout.NORTH );
        }
        panel.add( searchField, BorderLayout.SOUTH );
        add( panel, BorderLayout.NORTH );

        // keyboard bindings of the tree
        InputMap inputMap = tree.getInputMap();
        ActionMap actionMap = tree.getActionMap();
        // These three actions get key bindings even when they have no toolbar button.
        Action deleteKeyAction = tree.getActions().getAction( 2, false );
        Action f2KeyAction = tree.getActions().getAction( 3, false );
        Action arrowKeyAction = tree.getActions().getAction( 15, false );
        String deleteKeyCommand = (String)deleteKeyAction.getValue( Action.ACTION_COMMAND_KEY );
        String f2KeyCommand = (String)f2KeyAction.getValue( Action.ACTION_COMMAND_KEY );
        String arrowKeyCommand = (String)arrowKeyAction.getValue( Action.ACTION_COMMAND_KEY );
        // The third argument true makes the binding fire on key release, not on key press.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ), deleteKeyCommand );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0, true ), f2KeyCommand );
        // Menu shortcut key plus Alt with Down or Up runs one shared action for both directions.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            | InputEvent.ALT_MASK, true ), arrowKeyCommand );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            | InputEvent.ALT_MASK, true ), arrowKeyCommand );
        actionMap.put( deleteKeyCommand, deleteKeyAction );
        actionMap.put( f2KeyCommand, f2KeyAction );
        actionMap.put( arrowKeyCommand, arrowKeyAction );

        add( new JScrollPane( tree ), BorderLayout.CENTER );
        setFocusable( false );
        setEnabled( false );
        tree.addActionListener( new TreeActionListener() );
    }

    /**
     * Returns the used actions in the fields tree.
     * @return all actions of the tree
     */
    public FieldsActions getAction()
    {
        return tree.getActions();
    }

    /**
     * Set the engine editor in the tree.
     * @param newEditor to modify the engine data object
     */
    public void setEngineEditor( EngineEditor newEditor )
    {
        tree.setEngineEditor( newEditor );
        searchField.setEnabled( newEditor != null );
        if( buttons != null )
        {
            for( int i = 0; i < buttons.length; i++ )
            {
                // Copies the state of the action the button holds, which may have changed after
                // the tree got the new editor.
                buttons[i].setEnabled( buttons[i].getAction().isEnabled() );
            }
        }
    }

    /**
     * Checks whether the field tree has focus
     * @return true if the field tree has focus
     */
    @Override
    public boolean isFocusOwner()
    {
        return tree.isFocusOwner();
    }

    /**
     * Set an engine datasource. Set null to remove the datasource.
     * @param fields a field model data source
     */
    public void setFields( FieldModel fields )
    {
        tree.setFields( fields );
    }

    /**
     * Get the field model data.
     * @return the FieldModel
     */
    FieldModel getFields()
    {
        return tree.getFields();
    }

    /**
     * Runs action 1 when a node is selected and action 0 otherwise.
     */
    private class TreeActionListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent evt )
        {
            if( tree.getSelectedNode() != null )
            {
                tree.getActions().getAction( 1, false ).actionPerformed( evt );
            }
            else
            {
                tree.getActions().getAction( 0, false ).actionPerformed( evt );
            }
        }
    }
}
