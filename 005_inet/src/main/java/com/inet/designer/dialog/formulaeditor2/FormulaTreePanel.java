/*
 * Shows a formula finder: a field browser and one tree per formula category, stacked in a scroll
 * pane with a search field fixed above them. Typing in the search field stores the text as the
 * filter and calls refreshTrees. Change events from the FormulaStructure also call refreshTrees.
 * That method filters every tree, expands small results and shows or hides categories by the
 * editor's query language. Double-clicks, Enter and tree actions on symbols or the field browser
 * are passed to the registered ActionListeners. Selecting in one tree clears the selection of the
 * tree selected before it and records a help key, which resolveHelpPage turns into a help page.
 * setEditor refreshes only the field browser; the function trees follow the editor's syntax only
 * on their next refreshTrees call.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerUtils;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaElement;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaSymbol;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.fieldbrowser.FieldBrowserMenu;
import com.inet.designer.fieldbrowser.FieldBrowserModel;
import com.inet.designer.fieldbrowser.FieldBrowserNode;
import com.inet.designer.fieldbrowser.TreeState;
import com.inet.designer.swing.SelectableTree;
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
import javax.swing.JPopupMenu;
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
 * Panel that owns every tree and the search field; all listeners are one shared TreeEventHandler,
 * so events from any tree end in the same methods.
 */
public class FormulaTreePanel extends JPanel {
    private SearchTextField searchField = new SearchTextField();
    private FormulaItem editor;
    /**
     * An empty string means no filter is active; refreshTrees branches on its length, so it must
     * never be null.
     */
    private String filterText = "";
    /**
     * Filled in category order by buildUi; refreshTrees walks this list and never adds to it, so
     * the set of trees is fixed after construction.
     */
    private ArrayList<FunctionTree> functionTrees = new ArrayList<FunctionTree>();
    private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
    /**
     * Holds the state captured the last time the user expanded or collapsed a tree; when the
     * filter is cleared this state wins over the state captured just before the refresh.
     */
    private HashMap<FunctionTree, TreeState> treeStates = new HashMap<FunctionTree, TreeState>();
    private FieldBrowser fieldBrowser;

    /** 
     * the last tree a SelectionEvent was fired. 
     * This will be used to disable the selection on all other trees than the one the user clicked.
     **/
    private SelectableTree selectedTree = null;

    /**
     * Shared by the field browser and every function tree; it allows every expansion but refuses
     * to collapse a root node, so the visible roots stay open.
     */
    private TreeWillExpandListener treeWillExpandListener = new TreeWillExpandListener() {
        @Override
        public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException {
            // do nothing 
        }

        @Override
        public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException {
            // the root node is not collapsable
            if( ( ( DefaultMutableTreeNode )event.getPath().getLastPathComponent() ).isRoot() ) {
                // Throwing the veto cancels the collapse; the tree stays as it was.
                throw new ExpandVetoException( event );
            }
        }
    };

    /**
     * Can be null under some look and feels, which is why buildUi falls back to a fresh JTree's
     * background.
     */
    private Color backgroundColor = UIManager.getColor( "Tree.textBackground" );
    private final FormulaStructure formulaStructure;
    private final DesignerEditor editorContext;
    /**
     * Lowercase help key of the last selected category or symbol, set in valueChanged; stays null
     * until a selection happens, and resolveHelpPage then returns its fallback "F".
     */
    private String lastHelpKey;
    /**
     * Shown on a right click in the field browser, and only for nodes of the one node type tested
     * in mouseClicked.
     */
    private JPopupMenu popupMenu;
    private FieldBrowserMenu fieldBrowserMenu;

    /**
     * Registered on the FormulaStructure in the constructor, so any change to the structure
     * rebuilds the tree contents through refreshTrees.
     */
    private ChangeListener stateChangeListener = new ChangeListener() {
        @Override
        public void stateChanged( ChangeEvent e ) {
            refreshTrees();
        }
    };

    /**
     * Bound to DELETE on the field browser and on every function tree, so that key runs this
     * action, which does nothing.
     */
    private AbstractAction deleteAction = new AbstractAction() {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // no action
        }
    };

    /**
     * @param formulaEditor the formula that is edited.
     * @param formulaStructure the data for this tree.
     * @param editorContext the editor that provides the value for the field browser.
     */
    public FormulaTreePanel( final FormulaItem formulaEditor, final FormulaStructure formulaStructure,
            final DesignerEditor editorContext ) {
        // Both editor and formulaStructure are set before buildUi, because buildUi ends in
        // refreshTrees, which reads them.
        this.editor = formulaEditor;
        this.formulaStructure = formulaStructure;
        this.editorContext = editorContext;
        // The listener is added before the trees exist, but refreshTrees only loops over
        // functionTrees, so an early change event finds an empty list.
        this.formulaStructure.addChangeListener( stateChangeListener );
        buildUi();
    }

    /**
     * Build the graphical UI for the formula finder. 
     * 
     */
    private void buildUi() {
        setLayout( new BorderLayout() );
        // Running GridBagLayout row index: the field browser gets row 0, the categories rows 1 to
        // n in order, and the filler the last row.
        int i = 0;

        // One handler instance serves every tree and the search field, so the selection tracking
        // in valueChanged sees events from all of them.
        TreeEventHandler ieh = new TreeEventHandler();

        JPanel trees = new JPanel();
        trees.setLayout( new GridBagLayout() );

        fieldBrowser = new FieldBrowser( 63 );
        fieldBrowser.setNullBehavior( true );
        fieldBrowser.addActionListener( ieh );
        fieldBrowser.addMouseListener( ieh );
        fieldBrowser.addTreeWillExpandListener( treeWillExpandListener );
        // The field browser starts from the value of the editor context given to the constructor.
        fieldBrowser.setValue( editorContext.getValue() );
        fieldBrowser.setBorder( new EmptyBorder( 3, 3, 3, 3 ) );
        // A visible root without root handles, together with the collapse veto, keeps the root row
        // always shown and open.
        fieldBrowser.setRootVisible( true );
        fieldBrowser.setShowsRootHandles( false );
        fieldBrowser.setOpaque( false );
        fieldBrowser.addTreeSelectionListener( ieh );
        fieldBrowser.setNodesEditable( false );
        fieldBrowserMenu = fieldBrowser.getMenu();
        popupMenu = new JPopupMenu();
        // The popup holds one checkbox item, built by the field browser's own menu; mouseClicked
        // shows it.
        popupMenu.add( new JCheckBoxMenuItem( fieldBrowserMenu.createItem( 17, true ) ) );
        InputMap inputMap = fieldBrowser.getInputMap();
        ActionMap actionMap = fieldBrowser.getActionMap();
        inputMap.put( KeyStroke.getKeyStroke( "DELETE" ), "deleteAction" );
        actionMap.put( "deleteAction", deleteAction );
        // Weight x 1 and weight y 0 let the browser fill the width but take no spare height; the
        // spare height goes to the filler.
        trees.add( fieldBrowser,
                new GridBagConstraints( 0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // make the background look like the tree background
        trees.setBackground( backgroundColor != null ? backgroundColor : ( new JTree() ).getBackground() );
        trees.setOpaque( true );

        // One FunctionTree per category element, in the order the structure returns them; each is
        // wired to the shared handler and the collapse veto.
        for( FormulaElement fe : formulaStructure.getCategories().getElements() ) {
            FunctionTree ft = new FunctionTree( fe );
            ToolTipManager.sharedInstance().registerComponent( ft );
            // refreshTrees later uses this "name" property to find this tree's category again,
            // matching case-insensitively, after the structure has changed.
            ft.putClientProperty( "name", fe.getName() );
            ft.addMouseListener( ieh );
            ft.addKeyListener( ieh );
            ft.addActionListener( ieh );
            ft.addTreeWillExpandListener( treeWillExpandListener );
            ft.addTreeExpansionListener( ieh );
            ft.addTreeSelectionListener( ieh );
            // Single selection keeps getSelectionPath meaningful for the F1 and Enter handlers,
            // which read only one path.
            ft.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
            ft.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
            ft.setName( "FormulaTreePanel_functionTree" + fe.getName() );
            ft.setElement( fe );
            inputMap = ft.getInputMap();
            actionMap = ft.getActionMap();
            // F1 opens help for the selected node: a category uses its help name, a symbol uses
            // its alias when it has one and its name otherwise, always lowercased. With no
            // selection nothing happens.
            inputMap.put( KeyStroke.getKeyStroke( "F1" ), "helpAction" );
            actionMap.put( "helpAction", new AbstractAction() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    if( e.getSource() instanceof FunctionTree ) {
                        TreePath path = ( ( FunctionTree )e.getSource() ).getSelectionPath();
                        if( path == null ) {
                            return;
                        }
                        final Object component = path.getLastPathComponent();
                        if( component instanceof DefaultMutableTreeNode ) {
                            Object o = ( ( DefaultMutableTreeNode )component ).getUserObject();
                            if( o instanceof FormulaElement ) {
                                FormulaElement selectedElement = ( FormulaElement )o;
                                showHelpFor( selectedElement.getHelpName().toLowerCase() );
                            } else if( o instanceof FormulaSymbol ) {
                                FormulaSymbol selectedElement = ( FormulaSymbol )o;

                                if( selectedElement.getAlias() != null ) {//If we have an alias show the help of the alias
                                    showHelpFor( selectedElement.getAlias().toLowerCase() );
                                } else {
                                    showHelpFor( selectedElement.getName().toLowerCase() );
                                }
                            }

                        }
                    }
                }
            } );
            // DELETE is rebound here as well as on the field browser, because each tree has its
            // own input map.
            inputMap.put( KeyStroke.getKeyStroke( "DELETE" ), "deleteAction" );
            actionMap.put( "deleteAction", deleteAction );
            functionTrees.add( ft );
            trees.add( ft, new GridBagConstraints( 0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }

        // add filler panel 
        JPanel filler = new JPanel();
        filler.setOpaque( false );
        // The filler alone has weight y 1, so it takes all leftover height and keeps the trees
        // packed at the top of the panel.
        trees.add( filler, new GridBagConstraints( 0, i++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // set initial state
        refreshTrees();

        // add the search field 
        JScrollPane treesScrollPane = new JScrollPane();
        // On macOS the viewport, scroll pane and panel are made non-opaque, so what lies behind
        // them shows through.
        if( OS.isMac() ) {
            // make it transparent on mac
            treesScrollPane.getViewport().setOpaque( false );
            treesScrollPane.setOpaque( false );
            setOpaque( false );
        }
        treesScrollPane.add( trees );
        // setViewportView is what makes the trees panel the scrolled view of the scroll pane.
        treesScrollPane.setViewportView( trees );
        // Each wheel or arrow step scrolls by 10 pixels.
        treesScrollPane.getVerticalScrollBar().setUnitIncrement( 10 );

        ScrollAwarePanel searchPanel = new ScrollAwarePanel();
        searchField.getDocument().addDocumentListener( ieh );
        searchField.addKeyListener( ieh );
        // The field's right border inset grows by half the scroll bar's preferred width. For
        // example, an inset of 2 with a 16-pixel bar becomes 10.
        Insets instets = searchField.getBorder().getBorderInsets( searchField );
        instets.right += treesScrollPane.getVerticalScrollBar().getPreferredSize().width / 2;
        searchField.setBorder( new EmptyBorder( instets ) );
        searchPanel.add( searchField, BorderLayout.CENTER );
        searchPanel.setBorder( LaF.getBorder( 2 ) );

        // As the column header, the search panel stays in place while the trees scroll beneath it.
        treesScrollPane.setColumnHeaderView( searchPanel );
        add( treesScrollPane, BorderLayout.CENTER );

        // The minimum width is three quarters of the preferred width (300 gives 225), and the
        // minimum height is 0, so only the width is held.
        Dimension pSize = getPreferredSize();
        setMinimumSize( new Dimension( ( int )( pSize.width * 0.75 ), 0 ) );
    }

    /**
     * Update the content of the function trees
     * 
     */
    private void refreshTrees() {
        // With no editor there is no syntax to decide visibility, so nothing is refreshed.
        if( editor == null ) {
            return;
        }
        ArrayList<FormulaElement> names = formulaStructure.getCategories().getElements();
        for( FunctionTree fc : functionTrees ) {
            FormulaElement fe = null;
            // Finds this tree's category in the current structure by the name stored in buildUi.
            // If no name matches, fe stays null.
            String fname = ( String )fc.getClientProperty( "name" );
            for( FormulaElement f : names ) {
                if( f.getName().equalsIgnoreCase( fname ) ) {
                    fe = f;
                    break;
                }
            }
            DefaultMutableTreeNode node = ( DefaultMutableTreeNode )fc.getModel().getRoot();
            // save current state and refresh content of function trees
            TreeState oldState = TreeState.capture( fc );
            boolean showSql = editor.getSyntax().equals( EditorMode.QueryLanguage.SQL );
            // Constants and general functions are hidden when the syntax is SQL, and SQL functions
            // are shown only then. Trees with other names keep whatever visibility they had.
            if( fname.equals( "FormulaEditor.Constant" ) ) { // hide constants in SQL
                fc.setVisible( !showSql );
            }
            if( fname.equals( "FormulaEditor.Functions" ) ) { // hide functions in SQL
                fc.setVisible( !showSql );
            }
            if( fname.equals( "FormulaEditor.SQLFunctions" ) ) { // show SQL functions only in SQL
                fc.setVisible( showSql );
            }
            // Filter branch. The field browser filter is applied again for each function tree in
            // the loop; the result is the same filter text every time.
            if( filterText.length() > 0 ) { // filter is active
                // apply filter on the field browser
                // expand all rows only if there are less than 30 nodes
                fieldBrowser.applyFilter( filterText );
                // Counts every node from the root in breadth-first order, the root included. Below
                // 30 nodes, every row is expanded. getRowCount is read again on each pass, so rows
                // revealed by one expansion are expanded later in the same loop: 29 nodes leads to
                // a fully open tree, while 30 leaves it as it was.
                int nodesCount = 0;
                for( Enumeration<?> en = ( ( FieldBrowserModel )fieldBrowser.getModel() ).getRootNode()
                        .breadthFirstEnumeration(); en.hasMoreElements(); ) {
                    nodesCount++;
                    en.nextElement();
                }
                if( nodesCount < 30 ) {
                    for( int idx = 0; idx < fieldBrowser.getRowCount(); idx++ ) {
                        fieldBrowser.expandRow( idx );
                    }
                }
                // apply filter on the function tree
                if( fe == null ) {
                    // A tree with no matching category keeps its visibility but is not filtered.
                    continue;
                }
                // The tree gets the filtered copy of its category, together with the filter text.
                fc.setElement( fe.filter( filterText, false ), filterText );

                // The same rule below 30 nodes is applied to the function tree, counting from
                // node, the root read before setElement.
                nodesCount = 0;
                for( Enumeration<?> en = node.breadthFirstEnumeration(); en.hasMoreElements(); ) {
                    nodesCount++;
                    en.nextElement();
                }
                if( nodesCount < 30 ) {
                    for( int idx = 0; idx < fc.getRowCount(); idx++ ) {
                        fc.expandRow( idx );
                    }
                }
                // reapply changes
                fc.invalidate();
                // The state captured before the refresh is applied again after the expansion.
                TreeState.restore( fc, oldState );
            } else { // filter is inactive
                // remove filter in the field browser
                fieldBrowser.applyFilter( "" );

                // show element
                fc.setElement( fe );
                fc.invalidate();
                // A state saved by a user expand or collapse takes priority, so clearing the
                // search returns the tree to the layout the user chose. Otherwise the state from
                // just before this refresh is kept.
                if( treeStates.containsKey( fc ) ) { // fc has been expanded/collapsed, so restore the saved state
                    TreeState.restore( fc, treeStates.get( fc ) );
                } else { // fc has not been expanded/collapsed, so restore old state
                    TreeState.restore( fc, oldState );
                }
            }
        }
        // Invalidating the panel as well as each tree lets the layout pick up changes in
        // visibility and size.
        invalidate();
    }

    /**
     * Updates the field browser for the current editor and keeps its expansion state across the
     * change. A FUNCTION-kind editor disables the browser; any other kind passes its flags and
     * enables it. This method reads the editor without a null check, so setEditor expects a
     * non-null editor.
     */
    private void refreshForEditor() {
        // save current state of the field browser
        TreeState oldState = TreeState.capture( fieldBrowser );
        if( editor.getKind() == FormulaItem.FormulaKind.FUNCTION ) {
            this.fieldBrowser.setEnabled( false );
        } else {
            this.fieldBrowser.setFlags( editor.getFlags() );
            this.fieldBrowser.setEnabled( true );
        }
        FormulaFieldItem cffe = null;
        if( editor instanceof FormulaFieldItem ) {
            cffe = ( FormulaFieldItem )editor;
        }
        //disable the matching field node
        if( cffe != null ) {
            final String fieldName = cffe.getFormulaField2().getName();
            // For a formula field editor, the walk that disables its own field node runs through
            // invokeLater. It is deferred until events already queued on the event thread have
            // been processed.
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    disableMatchingNodes( fieldBrowser.getModel().getRoot(), fieldName );
                }
            } );
        }
        // The state is restored right away, before the deferred walk runs.
        TreeState.restore( fieldBrowser, oldState );
    }

    private void disableMatchingNodes( Object nodeObject, String fieldName ) {
        FieldBrowserNode node;
        int i = 0;
        int size = this.fieldBrowser.getModel().getChildCount( nodeObject );
        for( i = 0; i < size; i++ ) {
            node = ( FieldBrowserNode )this.fieldBrowser.getModel().getChild( nodeObject, i );
            String object = node.getUserObject().toString();
            if( object.startsWith( "@" ) ) {
                object = object.substring( 1 );
            }
            if( object.equals( fieldName ) && node.getNodeType() == 13
                    && editor.getComponent() == null ) {
                node.setEnabled( false );
                break;
            } else {
                //enable all the nodes
                node.setEnabled( true );
                disableMatchingNodes( node, fieldName );
            }
        }
    }

    /**
     * Only the field browser is refreshed here; the function trees are left as they are until
     * refreshTrees runs again.
     */
    public void setEditor( FormulaItem editor ) {
        this.editor = editor;
        refreshForEditor();
    }

    /**
     * set the filter.
     * 
     * @param filter the filter.
     */
    private void setFilter( String filter ) {
        // Only stores the text; the document listener methods call refreshTrees right after it.
        this.filterText = filter;
    }

    /**
     * Add the given action lister to the list of listeners that will receive 
     * events generated from clicking on a formula element.
     * 
     * @param listener the action lister. 
     */
    public void addActionListener( ActionListener listener ) {
        // Listeners are kept in a list and called in the order added; a listener added twice is
        // called twice.
        this.actionListeners.add( listener );
    }

    /**
     * show the online help for a keyword.
     * @param key the help keywork.
     */
    private void showHelpFor( String key ) {
        // The help window is opened with the window that contains this panel as its parent.
        HelpManager.showHelp( resolveHelpPage( key ), SwingUtilities.getWindowAncestor( this ) );
    }

    /**
     * Turns a help key into a help page name. A null or blank key gives "F". Otherwise the key is
     * trimmed, lowercased and URL-encoded; the page content is looked up for the default locale,
     * first with that key and then with "f_" in front of it. For example, " Sum " becomes "sum",
     * and if that page has no content, "f_sum" is tried. When both are missing, or any step
     * throws, the result is "F".
     */
    private String resolveHelpPage( String helpKey ) {
        try {
            if( helpKey == null ) {
                return "F";
            }
            helpKey = helpKey.trim();
            if( helpKey == null || helpKey.length() <= 0 ) {
                return "F";
            }
            String brokenKey = DesignerUtils.urlEncode( helpKey.toLowerCase() );

            HelpAdminBackdoor backdoor = ( HelpAdminBackdoor )ServerPluginManager.getInstance().getSingleInstance(
                    HelpAdminBackdoor.class );
            // A non-null content result counts as the page existing.
            if( backdoor.getHelpPageContent( Locale.getDefault(), brokenKey ) != null ) {
                return brokenKey;
            }
            // there is no help page for that key, try the key with the prefix "f_" now 
            brokenKey = "f_" + brokenKey;
            if( backdoor.getHelpPageContent( Locale.getDefault(), brokenKey ) != null ) {
                return brokenKey;
            }
            // neither help page was found
        } catch( Exception e ) {
            // ignore exceptions
            return "F";
        }
        return "F";
    }

    /**
     * @return the onlinehelp page that we think is  a good match for the current element. 
     * This is the last element that was selected in one of the trees.
     */
    public String currentHelpPage() {
        // Uses the key from the last selection in any tree, so the result depends on what was
        // selected most recently, not on the focused tree.
        return resolveHelpPage( this.lastHelpKey );
    }

    /**
     * The general event handler for all tree relevant actions.
     */
    private class TreeEventHandler implements ActionListener, KeyListener, MouseListener, DocumentListener,
            TreeExpansionListener, TreeSelectionListener {

        /**
         * Attribute-only changes do not change the text, so they do not refilter.
         */
        @Override
        public void changedUpdate( DocumentEvent e ) {
            // skip changes like style updates. We only react on inserts and removals. 
        }

        @Override
        public void insertUpdate( DocumentEvent e ) {
            // Each insert or removal refilters at once, so every typed character causes a full
            // refresh.
            setFilter( searchField.getText() );
            refreshTrees();
        }

        @Override
        public void removeUpdate( DocumentEvent e ) {
            setFilter( searchField.getText() );
            refreshTrees();
        }

        @Override
        public void mouseClicked( MouseEvent e ) {
            if( e.getSource() instanceof FunctionTree ) {
                // A symbol is sent only when the click count is above 1 and the modifiers equal
                // exactly 16. Categories and clicks in empty space send nothing.
                if( e.getClickCount() > 1 && e.getModifiers() == 16 ) {// double click
                    Object source = e.getSource();

                    if( !( source instanceof FunctionTree ) ) {
                        return;
                    }
                    FunctionTree functionTree = ( FunctionTree )source;
                    Point p = e.getPoint();
                    TreePath path = functionTree.getPathForLocation( p.x, p.y );
                    if( path == null ) {
                        return;
                    }
                    Object component = path.getLastPathComponent();
                    if( component instanceof DefaultMutableTreeNode ) {
                        Object o = ( ( DefaultMutableTreeNode )component ).getUserObject();
                        if( o instanceof FormulaSymbol ) {
                            for( ActionListener l : actionListeners ) {
                                // Each listener gets an event whose source is the FormulaSymbol
                                // itself, with id 0 and an empty command.
                                l.actionPerformed( new ActionEvent( o, 0, "" ) );
                            }
                        }
                    }
                }
            }
            //handle right click on field browser
            if( e.getSource().equals( fieldBrowser ) ) {
                if( e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1 ) {
                    Point p = e.getPoint();
                    TreePath path = fieldBrowser.getPathForLocation( p.x, p.y );
                    if( path != null ) {
                        fieldBrowser.setSelectionPath( path );
                        FieldBrowserNode field = ( FieldBrowserNode )fieldBrowser.getLastSelectedPathComponent();
                        if( field.getNodeType() == 5001 ) {
                            popupMenu.show( fieldBrowser, e.getX(), e.getY() );
                        }
                    }
                }
            }
        }

        @Override
        public void mouseEntered( MouseEvent e ) {
            // do nothing
        }

        @Override
        public void mouseExited( MouseEvent e ) {
            // do nothing
        }

        @Override
        public void mousePressed( MouseEvent e ) {
            // do nothing
        }

        @Override
        public void mouseReleased( MouseEvent e ) {
            // do nothing
        }

        @Override
        public void keyPressed( KeyEvent e ) {
            // Enter is consumed before the source check. This handler also listens on the search
            // field, so Enter there is swallowed and does nothing else.
            if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
                e.consume();
                Object source = e.getSource();
                if( !( source instanceof FunctionTree ) ) {
                    return;
                }
                FunctionTree functionTree = ( FunctionTree )source;
                TreePath path = functionTree.getSelectionPath();
                if( path == null ) {
                    return;
                }
                Object component = path.getLastPathComponent();
                if( component instanceof DefaultMutableTreeNode ) {
                    Object o = ( ( DefaultMutableTreeNode )component ).getUserObject();
                    // As with the double-click, only symbols are sent, taken from the current
                    // selection rather than the pointer position.
                    if( o instanceof FormulaSymbol ) {
                        for( ActionListener l : actionListeners ) {
                            l.actionPerformed( new ActionEvent( o, 0, "" ) );
                        }
                    }
                }
            }
        }

        @Override
        public void keyReleased( KeyEvent e ) {
            // do nothing
        }

        @Override
        public void keyTyped( KeyEvent e ) {
            // do nothing
        }

        @Override
        public void treeCollapsed( TreeExpansionEvent event ) {
            // Only function trees register this expansion listener, so the cast holds. The saved
            // state is used when the filter is cleared.
            FunctionTree tree = ( FunctionTree )event.getSource();
            TreeState state = TreeState.capture( tree );
            treeStates.put( tree, state );
        }

        @Override
        public void treeExpanded( TreeExpansionEvent event ) {
            FunctionTree tree = ( FunctionTree )event.getSource();
            TreeState state = TreeState.capture( tree );
            treeStates.put( tree, state );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {

            // Two kinds of source are forwarded. When a FormulaSymbol is the source, the symbol is
            // sent on. When the FieldBrowser is the source, the browser itself is sent, so
            // listeners must check the event source to tell them apart.
            Object source = e.getSource();
            // any tree click 
            if( source instanceof FormulaSymbol ) {
                for( ActionListener l : actionListeners ) {
                    l.actionPerformed( new ActionEvent( source, 0, "" ) );
                }
            }
            // field tree click
            if( source instanceof FieldBrowser ) {
                final FieldBrowser browser = ( FieldBrowser )source;
                for( ActionListener l : actionListeners ) {
                    l.actionPerformed( new ActionEvent( browser, 0, "" ) );
                }
            }
        }

        // ------------------- selection only on one tree -------------------------

        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            // Every tree registered for selection events is assumed to be a SelectableTree. When
            // the selection moves to another tree, the earlier tree gets row -1 to drop its
            // selection, so only one tree shows a selection at a time.
            SelectableTree source = ( SelectableTree )e.getSource();
            if( source != null && selectedTree != null && !source.equals( selectedTree ) ) {
                selectedTree.setSelectionRow( -1 );
            }
            //remember selected Element this will be used when trying to find an online help page
            TreePath path = e.getNewLeadSelectionPath();
            if( path != null ) {
                Object o = path.getLastPathComponent();
                if( o != null && o instanceof DefaultMutableTreeNode ) {
                    DefaultMutableTreeNode comp = ( DefaultMutableTreeNode )o;
                    o = comp.getUserObject();
                    if( o instanceof FormulaElement ) {
                        FormulaElement selectedElement = ( FormulaElement )o;
                        lastHelpKey = selectedElement.getHelpName().toLowerCase();
                    } else if( o instanceof FormulaSymbol ) {
                        FormulaSymbol selectedElement = ( FormulaSymbol )o;

                        if( selectedElement.getAlias() != null ) {//If we have an alias use the help of the alias
                            lastHelpKey = selectedElement.getAlias().toLowerCase();
                        } else {
                            lastHelpKey = selectedElement.getName().toLowerCase();
                        }
                    }
                }
            }
            // The source is remembered even when the new path is null, so clearing a selection
            // still makes that tree the current one.
            selectedTree = source;
            //notify the first focus owner listener if the selected tree has the focus
            PropertyChangeListener[] listeners = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getPropertyChangeListeners( "focusOwner" );
            // Only the first registered "focusOwner" listener is called, and only when the
            // selected tree has focus. It receives an event with a null old value and the tree as
            // the new value.
            if( listeners.length > 0 && selectedTree.hasFocus() ) {
                listeners[0].propertyChange( new PropertyChangeEvent( this, "focusOwner", null, selectedTree ) );
            }
        }

    }

}
