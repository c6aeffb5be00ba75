/*
 * Builds the field browser side panel: a toolbar whose buttons wrap menu actions of a FieldBrowser
 * tree, a search field under it, and the tree itself in a scroll pane. Typing in the search field
 * filters the tree, and pressing Enter there selects the first matching row and moves focus to the
 * tree. Everything starts disabled. setEditor with a non-null editor enables searching and syncs
 * each toolbar button with its action's enabled state. Key bindings and a default action listener
 * send Delete, F2, the modified arrow keys and tree activation to the same menu-factory actions.
 */
package com.inet.designer.fieldbrowser;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.swing.ButtonFactory;
import com.inet.swing.search.SearchTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * The FieldBrowserPanel shows the fields.
 */
public class FieldBrowserPanel extends JPanel
{

    private JButton[] buttons;

    private FieldBrowser tree;

    private SearchTextField searchField;

    public FieldBrowserPanel()
    {
        // Uses mask 127 and five action codes. Codes 2, 3 and 15 are also bound to keys in init,
        // and codes 0 and 1 are the ones the default action listener runs.
        this( 127, new int[]{ 0, 1, 2, 15, 3 } );
    }

    public FieldBrowserPanel( int mask, int[] actions )
    {
        super( new BorderLayout() );
        init( mask, actions );
    }

    private void init( int mask, int[] actions )
    {
        JPanel nord = new JPanel( new BorderLayout() );
        searchField = new SearchTextField();
        // Stays disabled until setEditor receives a non-null editor, so no filter text reaches the
        // tree before then.
        searchField.setEnabled( false );
        // Every kind of document change pushes the whole current text to the tree as the filter,
        // so clearing the field passes an empty string. The listener reads tree, which init
        // assigns before the constructor returns.
        searchField.getDocument().addDocumentListener( new DocumentListener()
        {
            @Override
            public void removeUpdate( DocumentEvent e )
            {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                tree.setFilterText( searchField.getText() );
            }
        } );
        searchField.addPropertyChangeListener( "filter_enter_event",
            new PropertyChangeListener()
            {

                @Override
                public void propertyChange( PropertyChangeEvent evt )
                {
                    // Searches forward from row 0, so the first matching row wins regardless of
                    // the current selection. Focus moves to the tree before the path is selected.
                    TreePath path = tree.findPathByText( searchField.getText(), 0, Position.Bias.Forward );
                    tree.requestFocus();
                    tree.setSelectionPath( path );
                }
            } );
        tree = new FieldBrowser( mask );
        tree.setPopupListenerEnabled( true );
        tree.setFieldDragEnabled( true );
        // A null or empty action array gives no toolbar and leaves buttons null, which setEditor
        // checks for.
        if( actions != null && actions.length > 0 )
        {
            buttons = new JButton[actions.length];
            Action a;
            JToolBar bar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );
            for( int i = 0; i < actions.length; i++ )
            {
                a = tree.getMenuFactory().actionFor( actions[i], false );
                // Each action starts disabled, and setEditor later copies the action's state onto
                // its button.
                a.setEnabled( false );
                buttons[i] = ButtonFactory.createToolBarButton( a, null );
                buttons[i].setName( "fieldbrowser." + a.getValue( Action.ACTION_COMMAND_KEY ) );
                bar.add( buttons[i] );
            }
            nord.add( bar, BorderLayout.NORTH );
        }
        nord.add( searchField, BorderLayout.SOUTH );
        add( nord, BorderLayout.NORTH );

        // special key bindings for the tree
        InputMap inputmap = tree.getInputMap();
        ActionMap actionmap = tree.getActionMap();
        Action action = tree.getMenuFactory().actionFor( 2, false );
        Action action2 = tree.getMenuFactory().actionFor( 3, false );
        Action action3 = tree.getMenuFactory().actionFor( 15, false );
        // The action command strings link each InputMap entry to its ActionMap entry, so both maps
        // must use the same string.
        String key2 = (String)action.getValue( Action.ACTION_COMMAND_KEY );
        String key3 = (String)action2.getValue( Action.ACTION_COMMAND_KEY );
        String key4 = (String)action3.getValue( Action.ACTION_COMMAND_KEY );
        // The final true makes each binding fire on key release rather than on key press.
        inputmap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ), key2 );
        inputmap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0, true ), key3 );
        // Up and Down with Alt plus the platform's menu shortcut modifier both trigger the action
        // for code 15.
        inputmap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyEvent.ALT_MASK | DesignerAction.getMenuShortcutMask(), true ),
            key4 );
        inputmap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, KeyEvent.ALT_MASK | DesignerAction.getMenuShortcutMask(), true ),
            key4 );
        actionmap.put( key2, action );
        actionmap.put( key3, action2 );
        actionmap.put( key4, action3 );

        add( new JScrollPane( tree ), BorderLayout.CENTER );
        setFocusable( false );
        setEnabled( false );
        tree.addActionListener( new DefaultActionListener() );
    }

    /**
     * Report editor.
     * 
     * @param editor the default editor
     */
    public void setEditor( ReportEditor editor )
    {
        tree.setEditorContext( editor );
        searchField.setEnabled( editor != null );
        if( buttons != null )
        {
            for( int i = 0; i < buttons.length; i++ )
            {
                // Syncs each button with its action's current enabled state once the editor
                // context is set.
                buttons[i].setEnabled( buttons[i].getAction().isEnabled() );
            }
        }
    }

    /**
     * Returns <code>true</code> if the tree, inside the panel, has the focus.
     * 
     * @return <code>true</code> if the tree has the focus
     */
    @Override
    public boolean isFocusOwner()
    {
        // Delegates so that callers asking the panel about focus get the tree's state, since the
        // panel itself is not focusable.
        return tree.isFocusOwner();
    }

    /**
     * Set the report 
     *  
     * @param report containing the fields
     */
    public void setReport( FieldVerifierRegistry report )
    {
        tree.setFieldValidator( report );
    }

    /**
     * Returns the report for the panel.
     * 
     * @return the report
     */
    FieldVerifierRegistry getReport()
    {
        return tree.getValidator();
    }

    /**
     * Runs when the tree fires an action event. Action 1 is performed if a field is selected,
     * otherwise action 0, and both receive the original event.
     */
    private class DefaultActionListener implements ActionListener
    {
        /**
         * Default listener.
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed( ActionEvent evt )
        {
            if( tree.getSelectedField() != null )
            {
                tree.getMenuFactory().actionFor( 1, false ).actionPerformed( evt );
            }
            else
            {
                tree.getMenuFactory().actionFor( 0, false ).actionPerformed( evt );
            }
        }
    }

}
