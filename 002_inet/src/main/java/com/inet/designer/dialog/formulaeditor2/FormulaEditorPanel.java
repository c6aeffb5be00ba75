package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerApp;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.fieldbrowser.FieldBrowserMenu;
import com.inet.designer.fieldbrowser.FieldBrowserModel;
import com.inet.designer.fieldbrowser.FieldTreeNode;
import com.inet.designer.fieldbrowser.TreeStateSnapshot;
import com.inet.designer.swing.DragTree;
import com.inet.help.swing.HelpManager;
import com.inet.lib.core.OS;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.swing.LaF;
import com.inet.swing.search.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Panel shown in the left in the formula editor. It consists of a field tree on top and all formula categories
 * which support the current syntax in the rest. The search field is shown on top.
 *
 */
public class FormulaEditorPanel extends JPanel
{
    // the configured search query for this panel
    private String searchText = "";

    // All formula categories supported in the current editor syntax as FormulaTrees
    private ArrayList<FormulaTree> functionTrees = new ArrayList<FormulaTree>();

    // The trees view for Report Fields
    private FieldBrowser reportFieldTreeNew;

    private final FormulaStructure formulaStructure;

    private SearchTextField next = new SearchTextField();

    private EditorItem formula;

    private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

    // Keep expansions for search when search is cancelled:
    private HashMap<FormulaTree, TreeStateSnapshot> expansionStates = new HashMap<FormulaTree, TreeStateSnapshot>();

    private DragTree activeTree = null;

    private TreeWillExpandListener treeExpandListener = new TreeWillExpandListener()
    {
        @Override
        public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException
        {
            // nothing to do, expansion is fine
        }

        @Override
        public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
            // disallow collapsing of the root node
            if( node.isRoot() )
            {
                // Vetoing keeps the root of every tree expanded. The field tree shows its root but
                // no root handles, so the root could not be reopened by a handle.
                throw new ExpandVetoException( event );
            }
        }
    };

    // Background color of the trees
    private Color treeBackground = UIManager.getColor( "Tree.textBackground" );

    private final ReportEditor editor;

    private FieldBrowserMenu browserActions;

    /**
     * An update was triggered by the model
     */
    private ChangeListener structureChangeListener = new ChangeListener()
    {

        @Override
        public void stateChanged( ChangeEvent e )
        {
            refreshTrees();
        }
    };

    private String selectedHelpKey;

    private javax.swing.JPopupMenu popupMenu;

    /**
     * @param formula the item to edit
     * @param formulaStructure the structure of the formula categories
     * @param editor the ReportEditor to get the fields from
     */
    public FormulaEditorPanel( EditorItem formula, FormulaStructure formulaStructure, ReportEditor editor )
    {
        this.formula = formula;
        this.formulaStructure = formulaStructure;
        this.editor = editor;
        // The listener is registered before the trees exist. A structure change is applied through
        // refreshTrees to whatever trees are built at that time.
        this.formulaStructure.addChangeListener( structureChangeListener );
        buildLayout();
    }

    private void buildLayout()
    {
        setLayout( new BorderLayout() );
        TreeEventHandler l = new TreeEventHandler();

        // The outmost panel containing the trees:
        JPanel panel = new JPanel();
        panel.setLayout( new GridBagLayout() );

        int row = 0;

        // Report fields:
        reportFieldTreeNew = new FieldBrowser( 63 );
        // Filtering must be enabled here for the setFilterText calls in refreshTrees to narrow the
        // field tree.
        reportFieldTreeNew.setFilterEnabled( true );

        reportFieldTreeNew.addActionListener( l ); // Button Pressing on FieldItem and Return Key action is forwarded
                                                   // with the item assoc.
        reportFieldTreeNew.addMouseListener( l );
        reportFieldTreeNew.addTreeWillExpandListener( treeExpandListener );
        reportFieldTreeNew.setFieldValidator( editor.getFieldRegistry() );
        reportFieldTreeNew.setBorder( new EmptyBorder( 3, 3, 3, 3 ) );

        // Root visible:
        reportFieldTreeNew.setRootVisible( true );

        reportFieldTreeNew.setShowsRootHandles( false );
        reportFieldTreeNew.setOpaque( false );

        // Tree Selection Listener to reset selection on other tree, when a new / different tree is selected:
        reportFieldTreeNew.addTreeSelectionListener( l );

        //disable default tree popups and use custom popup
        reportFieldTreeNew.setPopupListenerEnabled( false );
        browserActions = reportFieldTreeNew.getMenuFactory();
        popupMenu = new javax.swing.JPopupMenu();
        popupMenu.add( new JCheckBoxMenuItem( browserActions.actionFor( 17, true ) ) );
        reportFieldTreeNew.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "deleteAction" );
        // Delete is bound to a no-op action so the key does nothing in the field tree.
        reportFieldTreeNew.getActionMap().put( "deleteAction", deleteAction );

        // Add to the panel:
        panel.add(
            reportFieldTreeNew,
            new GridBagConstraints( 0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Transfer Background to this panel, the trees are transparent and leave the background for us:
        panel.setBackground( this.treeBackground == null ? new JTree().getBackground() : this.treeBackground );
        panel.setOpaque( true );

        // Formula categories:
        for( FormulaCategory category : formulaStructure.getTree().getChildren() )
        {
            FormulaTree functionTree = new FormulaTree( category );
            ToolTipManager.sharedInstance().registerComponent( functionTree );
            functionTree.putClientProperty( "name", category.getName() );

            // Listener dispatch MouseEvent on double click:
            functionTree.addMouseListener( l );

            // Listener dispatching Key Stroke on Enter:
            functionTree.addKeyListener( l );

            //Action Listener forwarding the ActionEvents of Formula Entries
            functionTree.addActionListener( l );

            functionTree.addTreeWillExpandListener( treeExpandListener );

            // Ensure only one of the trees can have an element selected (and hence focused):
            functionTree.addTreeExpansionListener( l );
            functionTree.addTreeSelectionListener( l );
            // Single selection, together with valueChanged, limits the whole panel to one selected
            // element.
            functionTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
            functionTree.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
            functionTree.setName( "FormulaTreePanel_functionTree" + category.getName() );
            functionTree.setFormula( category );

            InputMap inputMap = functionTree.getInputMap();
            ActionMap actionMap = functionTree.getActionMap();
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0, false ), "helpAction" );
            actionMap.put( "helpAction", new AbstractAction()
            {

                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // F1 with no selection, or with a node that is neither a category nor an
                    // entry, shows no help.
                    if( e.getSource() instanceof FormulaTree )
                    {
                        FormulaTree tree = (FormulaTree)e.getSource();
                        TreePath path = tree.getSelectionPath();
                        if( path == null )
                        {
                            return;
                        }
                        Object lastSelectedPathComponent = path.getLastPathComponent();
                        if( lastSelectedPathComponent instanceof DefaultMutableTreeNode )
                        {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastSelectedPathComponent;
                            Object userObject = node.getUserObject();
                            if( userObject instanceof FormulaCategory )
                            {
                                FormulaCategory category = (FormulaCategory)userObject;
                                showHelp( category.getDescription().toLowerCase() );
                            }
                            else if( userObject instanceof FormulaEntry )
                            {
                                FormulaEntry formulaEntry = (FormulaEntry)userObject;
                                if( formulaEntry.getDescription() != null )
                                {
                                    showHelp( formulaEntry.getDescription().toLowerCase() );
                                }
                                else
                                {
                                    showHelp( formulaEntry.getName().toLowerCase() );
                                }
                            }
                        }
                    }
                }
            } );

            //delete key does nothing in this panel
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "deleteAction" );
            actionMap.put( "deleteAction", deleteAction );

            functionTrees.add( functionTree );
            panel.add(
                functionTree,
                new GridBagConstraints( 0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }

        // This little panel fills up the bottom so the other ones are shown at the top of the panel.
        JPanel empty = new JPanel();
        empty.setOpaque( false );

        // The filler takes all spare height (weighty 1.0) so the trees stay packed at the top.
        // Each tree row has weighty 0.0.
        panel.add( empty,
            new GridBagConstraints( 0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Connect structure to the view
        refreshTrees();

        /*
         * All trees are put in one panel only which is scrolled vertically.
         */
        JScrollPane scrollPane = new JScrollPane();
        //On Mac OS the scroll pane and this panel are transparent
        if( OS.isMac() )
        {
            // On macOS the viewport, scroll pane and this panel are all made transparent, so the
            // background set on the inner panel shows through.
            scrollPane.getViewport().setOpaque( false );
            scrollPane.setOpaque( false );
            this.setOpaque( false );
        }

        scrollPane.add( panel );
        scrollPane.setViewportView( panel );
        scrollPane.getVerticalScrollBar().setUnitIncrement( 10 );

        // The row with the search field above the trees.
        JPanel nextRow = new ScrollFitPanel();
        next.getDocument().addDocumentListener( l );
        next.addKeyListener( l );

        // Pad the search field on the right by half the width of the scroll bar.
        Insets insets = next.getBorder().getBorderInsets( next );
        // For example, a scroll bar with a preferred width of 16 adds 8 pixels to the field's
        // existing right border inset.
        insets.right += scrollPane.getVerticalScrollBar().getPreferredSize().width / 2;
        next.setBorder( new EmptyBorder( insets ) );

        nextRow.add( next, BorderLayout.CENTER );

        //Draw a separator between the rows
        nextRow.setBorder( LaF.getBorder( 2 ) );
        scrollPane.setColumnHeaderView( nextRow );

        this.add( scrollPane, BorderLayout.CENTER );
        Dimension preferredSize = getPreferredSize();
        // The minimum width is three quarters of the preferred width and the minimum height is 0.
        // For example, a preferred width of 400 gives a minimum width of 300.
        setMinimumSize( new Dimension( (int)( preferredSize.width * 0.75 ), 0 ) );

    }

    /**
     * The Listener handling the User interaction with all elements in the panel
     */
    private class TreeEventHandler implements ActionListener, KeyListener, MouseListener, DocumentListener,
        TreeExpansionListener, TreeSelectionListener
    {

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            // not used.
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            // Both insertions and removals re-run the search with the full current text. An
            // emptied field switches back to the unfiltered view.
            setSearchText( next.getText() );
            refreshTrees();
        }

        @Override
        public void removeUpdate( DocumentEvent e )
        {
            setSearchText( next.getText() );
            refreshTrees();
        }

        @Override
        public void mouseClicked( MouseEvent e )
        {
            // Forward ActionEvent with the selected Object on double click
            if( e.getSource() instanceof FormulaTree && e.getClickCount() > 1 && e.getModifiers() == 16 )
            {
                FormulaTree tree = (FormulaTree)e.getSource();
                Point clicked = e.getPoint();
                TreePath path = tree.getPathForLocation( clicked.x, clicked.y );

                if( path != null )
                {
                    // The tree structure is made up of DefaultMutableTreeNodes, hence cast that:
                    if( path.getLastPathComponent() instanceof DefaultMutableTreeNode )
                    {
                        // The formula entries or categories are stored in the nodes:
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                        Object selectedObject = node.getUserObject();

                        // If the object is a FormulaEntry, trigger the action:
                        if( selectedObject instanceof FormulaEntry )
                        {
                            for( ActionListener l : actionListeners )
                            {
                                l.actionPerformed( new ActionEvent( selectedObject, 0, "" ) );
                            }
                        }
                    }
                }
            }

            // If a report fields node was clicked on, forward this info to the popup menu
            // and show it:
            if( e.getSource().equals( reportFieldTreeNew ) )
            {
                // A right click on empty space in the field tree selects nothing and shows no
                // popup.
                if( e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1 )
                {
                    Point location = e.getPoint();
                    TreePath path = reportFieldTreeNew.getPathForLocation( location.x, location.y );
                    if( path != null )
                    {
                        // Right-clicking first moves the selection to the node under the cursor,
                        // so the popup acts on that node. The popup appears only for nodes with
                        // type code 5001.
                        reportFieldTreeNew.setSelectionPath( path );
                        FieldTreeNode selectedNode = (FieldTreeNode)reportFieldTreeNew
                            .getLastSelectedPathComponent();
                        if( selectedNode.getTypeCode() == 5001 )
                        {
                            popupMenu.show( reportFieldTreeNew, e.getX(), e.getY() );
                        }
                    }
                }
            }
        }

        @Override
        public void mouseEntered( MouseEvent e )
        {
            // Not used
        }

        @Override
        public void mouseExited( MouseEvent e )
        {
            // Not used
        }

        @Override
        public void mousePressed( MouseEvent e )
        {
            // not used
        }

        @Override
        public void mouseReleased( MouseEvent e )
        {
            // not used
        }

        @Override
        public void keyPressed( KeyEvent e )
        {
            // Forward ActionEvent on clicking Enter
            if( e.getKeyCode() == KeyEvent.VK_ENTER )
            {
                // consume the enter event to prevent the dialog from closing
                e.consume();

                if( e.getSource() instanceof FormulaTree )
                {
                    FormulaTree tree = (FormulaTree)e.getSource();
                    TreePath path = tree.getSelectionPath();
                    if( path != null )
                    {
                        // The tree structure is made up of DefaultMutableTreeNodes, hence cast that:
                        if( path.getLastPathComponent() instanceof DefaultMutableTreeNode )
                        {
                            // The formula entries or categories are stored in the nodes:
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                            Object selectedObject = node.getUserObject();

                            // If the object is a FormulaEntry, trigger the action:
                            if( selectedObject instanceof FormulaEntry )
                            {
                                for( ActionListener l : actionListeners )
                                {
                                    l.actionPerformed( new ActionEvent( selectedObject, 0, "" ) );
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void keyReleased( KeyEvent e )
        {
            // Not used
        }

        @Override
        public void keyTyped( KeyEvent e )
        {
            // Not used
        }

        @Override
        public void treeCollapsed( TreeExpansionEvent event )
        {
            // remember the new expansion state:
            FormulaTree tree = (FormulaTree)event.getSource();
            TreeStateSnapshot snapshot = TreeStateSnapshot.capture( tree );
            // Each expand or collapse overwrites the stored snapshot for that tree. This map is
            // what the no-search branch of refreshTrees restores from.
            expansionStates.put( tree, snapshot );
        }

        @Override
        public void treeExpanded( TreeExpansionEvent event )
        {
            // remember the new expansion state:
            FormulaTree tree = (FormulaTree)event.getSource();
            TreeStateSnapshot snapshot = TreeStateSnapshot.capture( tree );
            expansionStates.put( tree, snapshot );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if( source instanceof FormulaEntry )
            {
                for( ActionListener l : actionListeners )
                {
                    l.actionPerformed( new ActionEvent( source, 0, "" ) );
                }
            }
            // The field browser itself is passed as the event source, so listeners read the chosen
            // field from its selection.
            if( source instanceof FieldBrowser )
            {
                FieldBrowser reportFieldTree = (FieldBrowser)source;
                for( ActionListener l : actionListeners )
                {
                    l.actionPerformed( new ActionEvent( reportFieldTree, 0, "" ) );
                }
            }
        }

        /**
         * @inheritDoc
         */
        @Override
        public void valueChanged( TreeSelectionEvent e )
        {

            DragTree treeToSet = (DragTree)e.getSource();
            if( treeToSet != null )
            {
                if( FormulaEditorPanel.this.activeTree != null && !treeToSet.equals( FormulaEditorPanel.this.activeTree ) )
                {
                    // Clearing the selection here keeps at most one tree with a selected element
                    // across all trees. That nested event has a null lead path, so the stored help
                    // key is kept.
                    FormulaEditorPanel.this.activeTree.setSelectionRow( -1 );
                }
            }
            //also we need to save the latest help key on selection for help if F1 is pressed
            TreePath lastPath = e.getNewLeadSelectionPath();
            if( lastPath != null )
            {
                Object lastComponent = lastPath.getLastPathComponent();
                if( lastComponent != null && lastComponent instanceof DefaultMutableTreeNode )
                {

                    Object userObject = ( (DefaultMutableTreeNode)lastComponent ).getUserObject();
                    if( userObject instanceof FormulaCategory )
                    {
                        FormulaCategory category = (FormulaCategory)userObject;
                        // Help keys are stored lowercased. An entry's description takes precedence
                        // over its name, the same order the F1 action uses.
                        FormulaEditorPanel.this.selectedHelpKey = category.getDescription().toLowerCase();
                    }
                    else if( userObject instanceof FormulaEntry )
                    {
                        FormulaEntry formulaEntry = (FormulaEntry)userObject;
                        if( formulaEntry.getDescription() != null )
                        {
                            FormulaEditorPanel.this.selectedHelpKey = formulaEntry.getDescription().toLowerCase();
                        }
                        else
                        {
                            FormulaEditorPanel.this.selectedHelpKey = formulaEntry.getName().toLowerCase();
                        }
                    }
                }
            }
            // This assignment must stay after the clearing above. Clearing the old tree fires
            // valueChanged again with the old tree as source; since activeTree still equals it,
            // that nested call does not clear anything further. It briefly sets activeTree back to
            // the old tree, and this line then sets the new one.
            FormulaEditorPanel.this.activeTree = treeToSet;

            //notify the first focus owner listener if the active tree has the focus
            PropertyChangeListener[] listeners = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .getPropertyChangeListeners( "focusOwner" );
            // Only the first registered "focusOwner" listener receives this synthetic event, and
            // its old value is null. Nothing is sent when the newly active tree lacks focus.
            if( listeners.length > 0 )
            {
                if( FormulaEditorPanel.this.activeTree.hasFocus() )
                {
                    listeners[0].propertyChange( new PropertyChangeEvent( this, //
                        "focusOwner", //
                        null, //
                        FormulaEditorPanel.this.activeTree ) );

                }

            }
        }

    }

    /**
     * Rebuilds the model of the report fields tree and the individual function trees
     */
    private void refreshTrees()
    {

        // Without an item to edit nothing is rebuilt. This also holds for the first call from
        // buildLayout when the constructor received null.
        if( formula != null )
        {
            ArrayList<FormulaCategory> newTopLevel = formulaStructure.getTree().getChildren();

            for( FormulaTree tree : functionTrees )
            {

                // Connect to the model
                FormulaCategory matchingCategory = null;
                // The category name stored as a client property in buildLayout ties each tree to
                // its category in a rebuilt structure, matched regardless of case.
                String categoryName = (String)tree.getClientProperty( "name" );
                for( FormulaCategory cat : newTopLevel )
                {
                    if( cat.getName().equalsIgnoreCase( categoryName ) )
                    {
                        matchingCategory = cat;
                        break;
                    }
                }

                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();

                // take a snapshot of the expansion state:
                TreeStateSnapshot snapshot = TreeStateSnapshot.capture( tree );

                // In SQL syntax only the "FormulaEditor.SQLFunctions" tree stays visible, and the
                // constant and function trees are hidden; in any other syntax it is the reverse.
                // These names are compared case-sensitively, while the category lookup above
                // ignores case.
                boolean isSQLFormula = formula.getSyntax().equals( EditorContext.ContextKind.SQL );
                if( categoryName.equals( "FormulaEditor.Constant" ) )
                {
                    tree.setVisible( !isSQLFormula );
                }
                if( categoryName.equals( "FormulaEditor.Functions" ) )
                {
                    tree.setVisible( !isSQLFormula );
                }
                if( categoryName.equals( "FormulaEditor.SQLFunctions" ) )
                {
                    tree.setVisible( isSQLFormula );
                }

                //filter and expand tree elements if text to search for is set
                if( this.searchText.length() > 0 )
                {
                    //filter newly if necessary
                    reportFieldTreeNew.setFilterText( this.searchText );

                    //expand all if few elements
                    int count = 0;
                    Enumeration<?> e = ( (FieldBrowserModel)reportFieldTreeNew.getModel() ).getRootNode()
                        .breadthFirstEnumeration();
                    while( e.hasMoreElements() )
                    {
                        count++;
                        e.nextElement();
                    }
                    // The count includes the root node. For example, a root with 4 categories of 6
                    // matches each gives 1 + 4 + 24 = 29 nodes, which still expands everything.
                    if( count < 30 )
                    {
                        // expandRow adds the child rows to getRowCount while the loop runs, so
                        // later iterations also reach the newly shown rows and the whole filtered
                        // tree ends up expanded.
                        for( int i = 0; i < reportFieldTreeNew.getRowCount(); i++ )
                        {
                            reportFieldTreeNew.expandRow( i );
                        }
                    }

                    // There may be no matching category
                    if( matchingCategory == null )
                    {
                        // Trees without a matching category keep their current content and skip
                        // the invalidate and expansion restore below.
                        continue;
                    }

                    tree.setFormulaWithSearch( matchingCategory.searchTree( this.searchText, false ), this.searchText );

                    // Expand all elements if there are only few elements in total
                    count = 0;
                    e = rootNode.breadthFirstEnumeration();
                    while( e.hasMoreElements() )
                    {
                        count++;
                        e.nextElement();
                    }
                    if( count < 30 )
                    {
                        for( int i = 0; i < tree.getRowCount(); i++ )
                        {
                            tree.expandRow( i );
                        }
                    }

                    tree.invalidate();
                    // restore expansion state:
                    TreeStateSnapshot.restore( tree, snapshot );
                }

                // If no search text is entered display all elements and restore
                // the element expansion state
                else
                {
                    //No text to search - filter for nothing
                    reportFieldTreeNew.setFilterText( "" );
                    tree.setFormula( matchingCategory );
                    tree.invalidate();
                    // restore expansion state:
                    if( expansionStates.containsKey( tree ) )
                    {
                        TreeStateSnapshot.restore( tree, expansionStates.get( tree ) );
                    }
                    else
                    {
                        TreeStateSnapshot.restore( tree, snapshot );
                    }

                }
            }

            this.invalidate();

        }
    }

    /**
     * Updates the Report field tree for the current formula and disables the node of the formula field itself
     */
    private void updateFieldTree()
    {
        // save the tree state and restore it after the update
        TreeStateSnapshot snapshot = TreeStateSnapshot.capture( reportFieldTreeNew );

        // Function items only disable the field tree. Their flags are never applied to the visible
        // fields.
        if( formula.getKind() == EditorItem.Kind.FUNCTION )
        {
            reportFieldTreeNew.setEnabled( false );
        }
        else
        {
            reportFieldTreeNew.setVisibleFlags( formula.getFlags() );
            reportFieldTreeNew.setEnabled( true );
        }

        final FormulaFieldItem ffi;
        if( formula instanceof FormulaFieldItem )
        {
            ffi = (FormulaFieldItem)formula;
        }
        else
        {
            ffi = null;
        }

        if( ffi != null )
        {

            final String elementName = ffi.getFormulaField().getName();
            // Disabling runs later on the event thread, after the snapshot restore at the end of
            // this method has already happened.
            SwingUtilities.invokeLater( new Runnable()
            {
                /**
                * @inheritDoc
                */
                @Override
                public void run()
                {
                    disableMatchingNodes( reportFieldTreeNew.getModel().getRoot(), elementName );
                }
            } );
        }
        TreeStateSnapshot.restore( reportFieldTreeNew, snapshot );
    }

    private AbstractAction deleteAction = new AbstractAction()
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            //nothing to do here, the delete key is ignored
        }
    };

    /**
     * Search in the fields model for nodes whose name matches the given {@code elementName}. If a name matches the node
     * is disabled.
     * <p>
     * This prevents the user from using a @Formula field in the formula editor of itself.
     *
     * @param node the tree node to start
     * @param elementName the name of the Object which needs to be disabled.
     */
    private void disableMatchingNodes( Object node, String elementName )
    {
        // This walks the whole field model recursively from the given node and visits each child
        // before its siblings' subtrees.
        int count = reportFieldTreeNew.getModel().getChildCount( node );
        for( int index = 0; index < count; index++ )
        {
            FieldTreeNode child = (FieldTreeNode)reportFieldTreeNew.getModel().getChild( node, index );
            String label = child.getUserObject().toString();
            // Formula fields are prefixed with '@', fix that
            if( label.startsWith( "@" ) )
            {
                // Only one leading '@' is removed. For example, "@Total" is compared as "Total"
                // against the formula field name.
                label = label.substring( 1 );
            }
            // A node is disabled only when its label matches, its type code is 13 and the edited
            // item has no component. The remaining siblings, and their children, are still visited
            // and re-enabled.
            if( label.equals( elementName ) && ( child.getTypeCode() == 13 && this.formula.getComponent() == null ) )
            {
                child.setEnabled( false );
                // Only one item can match, but the remaining siblings must still be re-enabled:
                continue;
            }
            else
            {
                // Non-matching nodes are re-enabled on every pass, so a node disabled for a
                // previously edited formula becomes usable again.
                child.setEnabled( true );
                disableMatchingNodes( child, elementName );
            }
        }
    }

    /**
     * Sets the EditorItem to handle
     *
     * @param formula the formula
     */
    public void setFormula( EditorItem formula )
    {

        // The field tree is updated for the new item, but the function trees are not rebuilt until
        // the next search or structure change.
        this.formula = formula;
        updateFieldTree();

    }

    /**
     *
     * @param searchText the text to search for in the tree view
     */
    private void setSearchText( String searchText )
    {
        this.searchText = searchText;
    }

    public void addActionListener( ActionListener a )
    {
        this.actionListeners.add( a );
    }

    /**
     * Displays the documentation of the specified key in the Designer.
     *
     * @param key the name of the key of the documentation that should be displayed.
     */
    private void showHelp( String key )
    {
        HelpManager.showHelp( resolveHelpPage( key ), SwingUtilities.getWindowAncestor( this ) );
    }

    /**
     * Returns the keyword for the f1 help.
     *
     * @param key the name of the key
     * @return the help page tag
     */
    private String resolveHelpPage( String key )
    {
        String page = "F";
        try
        {
            // Null, empty or blank keys resolve to the default page "F".
            if( key == null )
            {
                return page;
            }
            key = key.trim();

            if( key == null || key.length() <= 0 )
            {
                //no pre setup selection, use default keyword F
                return page;
            }
            //we can have formula category tags or formula entry items with name or description keywords

            key = DesignerApp.urlEncode( key.toLowerCase() );

            // Any exception, including a missing help backdoor instance, is swallowed by the catch
            // below and yields "F".
            HelpAdminBackdoor adminBackdoor = ServerPluginManager.getInstance().getSingleInstance(
                HelpAdminBackdoor.class );
            // can we get page content by resolved page name, if not, we will get use default help page F
            if( adminBackdoor.getHelpPageContent( Locale.getDefault(), key ) != null )
            {
                return key;
            }
            else
            {
                // check if "f_" prefixed version is available
                String formulaTag = "f_" + key;
                if( adminBackdoor.getHelpPageContent( Locale.getDefault(), formulaTag ) != null )
                {
                    return formulaTag;
                }

            }
        }
        catch( Exception e )
        {
            // nothing to do
        }
        return page;
    }

    /**
     * Get the help page that may apply to the current selection in the tree.
     *
     * @return the help page
     */
    public String getHelpPage()
    {
        // selectedHelpKey is null until a tree selection with a category or entry has happened,
        // which resolves to "F".
        return resolveHelpPage( selectedHelpKey );
    }

}
