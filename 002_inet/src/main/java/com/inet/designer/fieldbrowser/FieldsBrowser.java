/*
 * Builds a panel around a FieldBrowser tree, with an optional toolbar of the tree's menu actions
 * and a search field on top and the scrolled tree in the center. Each edit of the search field
 * passes its full text to the tree filter. A "filter_enter_event" from the field selects the first
 * path matching the text and moves focus to the tree. The search field and toolbar actions start
 * disabled until setEngineEditor or setEngine supplies a non-null value. Enter in the tree runs
 * action 1 when a field is selected, otherwise action 0.
 */
package com.inet.designer.fieldbrowser;

import com.inet.designer.editor.EngineEditor;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.Engine;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

/**
 * Panel include fields browser and search button.
 */
@SuppressWarnings("serial")
public class FieldsBrowser extends JPanel {

    private JButton[] actionButtons;

    private FieldBrowser tree;

    private SearchTextField searchField;

    /**
     * Constructor
     */
    public FieldsBrowser() {
        // Passes initFlags 127 and the ids 0, 1, 2, 15, 3, so the toolbar gets five buttons in
        // that order, left to right.
        this( 127, new int[]{ 0, 1, 2, 15, 3 } );
    }

    /**
     * c'tor
     *
     * @param initFlags passed to {@link FieldBrowser}
     * @param buttonActionIds for actions displayed at the top as buttons
     * @see FieldBrowser#FieldBrowser(int)
     * @see FieldBrowserMenu#actionFor(int, boolean)
     */
    public FieldsBrowser( int initFlags, int[] buttonActionIds ) {
        super( new BorderLayout() );
        buildUi( initFlags, buttonActionIds );
    }

    private void buildUi( int initFlags, int[] buttonActionIds ) {
        JPanel searchPanel = new JPanel( new BorderLayout() );
        searchField = new SearchTextField();
        searchField.setEnabled( false );
        // The listener bodies read the tree field only when an event fires, so it is safe that the
        // tree is assigned later in this method, provided no edit happens before then.
        searchField.getDocument().addDocumentListener( new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                tree.setFilterText( searchField.getText() );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                tree.setFilterText( searchField.getText() );
            }
        } );
        searchField.addPropertyChangeListener( "filter_enter_event", new PropertyChangeListener() {

            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                // The search starts at row 0 with forward bias, so the first matching row wins. If
                // nothing matches, the returned path is passed on as is.
                TreePath selection = tree.findPathByText( searchField.getText(), 0, Position.Bias.Forward );
                tree.requestFocus();
                tree.setSelectionPath( selection );
            }
        } );

        tree = new FieldBrowser( initFlags );
        tree.setPopupListenerEnabled( true );
        tree.setFieldDragEnabled( true );
        // With a null or empty id array no toolbar is built and actionButtons stays null.
        // setEngineEditor checks for that null.
        if( buttonActionIds != null && buttonActionIds.length > 0 ) {
            actionButtons = new JButton[buttonActionIds.length];
            JToolBar toolbar = ButtonFactory.createFixedToolBar( 0 );
            for( int i = 0; i < buttonActionIds.length; i++ ) {
                Action action = tree.getMenuFactory().actionFor( buttonActionIds[i], false );
                // Each action starts disabled. The button name is "fieldbrowser." plus the
                // action's command key, so every button gets a distinct name as long as the
                // commands differ.
                action.setEnabled( false );
                actionButtons[i] = ButtonFactory.createToolBarButton( action, null );
                actionButtons[i].setName( "fieldbrowser." + action.getValue( Action.ACTION_COMMAND_KEY ) );
                toolbar.add( actionButtons[i] );
            }
            searchPanel.add( toolbar, BorderLayout.NORTH );
        }
        searchPanel.add( searchField, BorderLayout.SOUTH );
        add( searchPanel, BorderLayout.NORTH );

        // add Keybinding for some actions
        InputMap imap = tree.getInputMap();
        ActionMap amap = tree.getActionMap();

        // Actions 2, 3 and 15 come from the same menu factory. Each one's command string is used
        // as the key in both the input map and the action map, which is how a keystroke resolves
        // to its action.
        Action delAction = tree.getMenuFactory().actionFor( 2, false );
        Action renameAction = tree.getMenuFactory().actionFor( 3, false );
        Action openAction = tree.getMenuFactory().actionFor( 15, false );
        String deleteAction = (String)delAction.getValue( Action.ACTION_COMMAND_KEY );
        String renameActionCmd = (String)renameAction.getValue( Action.ACTION_COMMAND_KEY );
        String openActionCmd = (String)openAction.getValue( Action.ACTION_COMMAND_KEY );

        // The final true binds on key release, so Delete and F2 fire when the key is let go.
        imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ), deleteAction );
        imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0, true ), renameActionCmd );
        // The menu shortcut mask is the platform's menu key, for example Command on macOS and Ctrl
        // elsewhere. Combined with Alt, both Up and Down run the same open action.
        int osModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, osModifier | InputEvent.ALT_MASK, true ),
                  openActionCmd );
        imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, osModifier | InputEvent.ALT_MASK, true ), openActionCmd );

        amap.put( deleteAction, delAction );
        amap.put( renameActionCmd, renameAction );
        amap.put( openActionCmd, openAction );

        add( new JScrollPane( tree ), BorderLayout.CENTER );
        // The panel itself takes no focus, so isFocusOwner reports the tree's focus instead.
        this.setFocusable( false );
        this.setEnabled( false );

        tree.addActionListener( new EnterKeyListener() );
    }

    /**
     * Returns the action manager
     *
     * @return FieldBrowserMenu
     */
    public FieldBrowserMenu getAction() {
        return tree.getMenuFactory();
    }

    /**
     * set engineeditor to update field tree
     *
     * @param engine the active engine
     */
    public void setEngineEditor( final EngineEditor engine ) {
        // Only a ReportEditor becomes the tree's context. Any other EngineEditor, or null, clears
        // it.
        tree.setEditorContext( engine instanceof ReportEditor ? (ReportEditor)engine : null );
        searchField.setEnabled( engine != null );
        if( actionButtons != null ) {
            for( int i = 0; i < actionButtons.length; i++ ) {
                // Each button is set to its action's current enabled state, so buttons follow
                // whatever the new context enabled or disabled.
                actionButtons[i].setEnabled( actionButtons[i].getAction().isEnabled() );
            }
        }
    }

    /**
     * Shows the fields of the given report.
     * 
     * @param engine the report, null for none
     */
    public void setEngine( Engine engine ) {
        // A null engine clears the tree's model. Otherwise each call wraps the engine in a new
        // FieldVerifierRegistry.
        setFields( engine == null ? null : new FieldVerifierRegistry( engine ) );
        searchField.setEnabled( engine != null );
    }

    /**
     * Checks if the fieldbrowser has the focus
     *
     * @return true if it has the focus, otherwise false.
     * @see java.awt.Component#isFocusOwner()
     */
    @Override
    public boolean isFocusOwner() {
        return tree.isFocusOwner();
    }

    /**
     * Sets the fields model of the field tree.
     *
     * @param model the new models
     */
    public void setFields( FieldVerifierRegistry model ) {
        tree.setFieldValidator( model );
    }

    FieldVerifierRegistry getFields() {
        return tree.getValidator();
    }

    /**
     * Runs the action for the selected field, or the insert action if nothing is selected.
     */
    private class EnterKeyListener implements ActionListener {

        @Override
        public void actionPerformed( final ActionEvent e ) {
            // The original key event is forwarded unchanged to whichever action is chosen.
            if( tree.getSelectedField() != null ) {
                FieldsBrowser.this.tree.getMenuFactory().actionFor( 1, false ).actionPerformed( e );
            } else {
                FieldsBrowser.this.tree.getMenuFactory().actionFor( 0, false ).actionPerformed( e );
            }
        }
    }

}
