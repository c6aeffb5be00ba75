package com.inet.designer.fieldbrowser;

import com.inet.designer.DesignerIcons;
import com.inet.designer.FieldIconModel;
import com.inet.designer.checker.ReportChecker;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.DragTree;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.Validatable;
import com.inet.report.Validity;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The field browser displays the available fields in a tree and offers context menu
 * actions on the selected fields.
 */
public class FieldBrowser extends DragTree
{

    /**
     * Observer of a FieldBrowser.
     */
    public interface FieldBrowserListener extends EventListener {
        /**
         * A refresh is occurred.
         *
         * @param event the event that occurs when the fields of the browser are refreshed
         */
        public void onFieldsRefreshed(FieldBrowserEvent event);
    }

    /**
     * An event that occurs when the fields of a browser are refreshed.
     */
    public static class FieldBrowserEvent
    {
        private Field field;

        private int cause;

        private Engine engine;

        /**
         * Construct the FieldBrowserEvent.
         *
         * @param engine the engine of the refreshed fields
         * @param field the refreshed field
         * @param cause the cause of the change
         */
        public FieldBrowserEvent(Engine engine, Field field, int cause)
        {
            this.engine = engine;
            this.cause = cause;
            this.field = field;
        }

        /**
         * Create the browser event with the fields refresh event.
         *
         * @param evt the event
         */
        public FieldBrowserEvent(RDC.FieldsRefreshEvent evt)
        {
            this.engine = evt.getEngine();
            this.cause = evt.getCause();
            this.field = evt.getField();
        }

        /**
         * The field
         *
         * @return the field
         */
        public Field getField()
        {
            return field;
        }

        /**
         * The cause
         *
         * @return the cause
         */
        public int getCause()
        {
            return cause;
        }
    }

    /**
     * Mouse handler for the context menu.
     */
    private class PopupMouseHandler extends MouseAdapter
    {
        private void showContextMenu( MouseEvent me )
        {
            // Make the node under the mouse the selection if it isn't selected yet.
            int row = getRowForLocation( me.getX(), me.getY() );
            int[] sel = getSelectionRows();
            if( sel == null )
            {
                sel = new int[0];
            }
            Arrays.sort( sel );
            // binarySearch needs the sorted array. A right-click on a row outside the selection
            // makes that row the only selection, while a click inside keeps a multi-selection.
            if( Arrays.binarySearch( sel, row ) < 0 )
            {
                setSelectionRow( row );
            }
            TreePath[] paths = getSelectionPaths();
            boolean multiSelection = false;
            // A multi-selection only gets a menu when every selected node is removable, and then
            // it gets just the single action below. Any other multi-selection shows nothing.
            if( paths != null && paths.length > 1 && areAllSelectedRemovable() )
            {
                multiSelection = true;
            }
            else if( paths != null && paths.length > 1 )
            {
                return;
            }
            // A click on empty space (row -1) shows no menu.
            if( row == -1 )
            {
                return;
            }
            popupMenu.removeAll();
            TreePath path = getPathForRow( row );
            if( multiSelection )
            {
                getSelectionModel().addSelectionPath( path );
                popupMenu.add( new JMenuItem( menuFactory.actionFor( 2, true ) ) );
            }
            else
            {
                setSelectionPath( path );
                FieldTreeNode node = (FieldTreeNode)getLastSelectedPathComponent();
                menuFactory.addContextMenuItems( popupMenu, node, getSelectedField(), getSelectedNodeKind() );
            }
            // The factory may add no items for a node, and an empty menu is never shown.
            if( popupMenu.getComponentCount() > 0 )
            {
                popupMenu.show( FieldBrowser.this, me.getX(), me.getY() );
            }
        }

        /**
         * Press and release are handled the same way, because platforms differ in which of the two
         * reports the popup trigger.
         */
        @Override
        public void mousePressed( MouseEvent me )
        {
            if( !isEnabled() )
            {
                return;
            }
            if( me.isPopupTrigger() )
            {
                showContextMenu( me );
            }
        }

        @Override
        public void mouseReleased( MouseEvent me )
        {
            if( !isEnabled() )
            {
                return;
            }
            if( me.isPopupTrigger() )
            {
                showContextMenu( me );
            }
        }
    }

    // *********************************************************************
    // INSTANCE MEMBERS
    // *********************************************************************

    private boolean popupListenerAttached;

    private boolean fieldDragEnabled = true;

    private JPopupMenu popupMenu;

    private PopupMouseHandler popupHandler;

    private FieldBrowserMenu menuFactory;

    private ReportEditor editorContext = null;

    private TreeStateSnapshot browserState = new TreeStateSnapshot();

    /**
     * Flag if tree state updates are suppressed.
     */
    private boolean suppressEvents = false;

    // *********************************************************************
    // CONSTRUCTION
    // *********************************************************************

    /**
     * Construct a new field browser with the given visible flags.
     *
     * @param initVisibleFlags initial flags for the scoping of the displayed fields
     */
    public FieldBrowser( int initVisibleFlags )
    {
        super();
        setModel( new FieldBrowserModel( this, initVisibleFlags ) );

        setName( "designer.fieldbrowser" );

        // Create support objects.

        initHelpers();

        setupGUI();

        // keep browserState up to date with the expansion and selection of the tree

        addTreeExpansionListener( new TreeExpansionListener() {
            @Override
            public void treeCollapsed( TreeExpansionEvent event )
            {
                saveState();
            }

            @Override
            public void treeExpanded( TreeExpansionEvent event )
            {
                saveState();
            }

            private void saveState()
            {
                // Programmatic restores and model swaps run with suppressEvents set, so they
                // cannot overwrite the saved state. A user expansion or collapse replaces
                // browserState with a fresh snapshot and registers it with the editor.
                if( !suppressEvents )
                {
                    browserState = TreeStateSnapshot.capture( FieldBrowser.this );
                    if( editorContext != null )
                    {
                        editorContext.setFieldBrowser( browserState );
                    }
                }
            }
        } );

        getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {

            @Override
            public void valueChanged( TreeSelectionEvent e )
            {
                // A cleared selection has no new lead path and is not recorded, so the last real
                // selection stays in the snapshot.
                if( browserState != null && !suppressEvents && e.getNewLeadSelectionPath() != null )
                {
                    browserState.setSelectedRows( getSelectionRows() );
                    browserState.setSelectedPaths( getSelectionPaths() );
                }
            }
        } );

        addFocusListener( new FocusListener() {

            @Override
            public void focusLost( FocusEvent e )
            {
            }

            @Override
            public void focusGained( FocusEvent e )
            {
                FieldBrowser tree = (FieldBrowser)e.getSource();
                int selectedIndex = tree.getSelectedRowIndex();
                if( selectedIndex == -1 )
                {
                    // Gives keyboard navigation a starting row when focus arrives with nothing
                    // selected.
                    tree.setSelectionRow( 0 );
                }

            }
        } );
    }

    private void initHelpers()
    {
        popupListenerAttached = false;

        popupHandler = new PopupMouseHandler();

        menuFactory = new FieldBrowserMenu( this );
    }

    private void setupGUI()
    {
        popupMenu = new JPopupMenu();

        setCellRenderer( new FieldCellRenderer() );

        setAutoscrolls( true );

        setEnabled( false );
        setRootVisible( false );
        setShowsRootHandles( true );
        bindEnterKey();

        ToolTipManager.sharedInstance().registerComponent( this );
    }

    /**
     * Binds the enter key to a simulated double click on the single selected node.
     */
    protected void bindEnterKey()
    {
        // enableEvents makes mouse events reach processMouseEvent even when no mouse listener is
        // registered.
        enableEvents( AWTEvent.MOUSE_EVENT_MASK );
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        String actionkey = "enter";
        getInputMap().put( keyStroke, actionkey );
        getActionMap().put( actionkey, new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( isSingleSelectedEnterable() )
                {
                    TreePath[] selectedPaths = getSelectionPaths();
                    if( selectedPaths != null && selectedPaths.length == 1 )
                    {
                        // Enter becomes a double-click (click count 2) at the centre of the
                        // selected row, so the same mouse handling runs as for a real
                        // double-click.
                        MouseEvent me = new MouseEvent( FieldBrowser.this, MouseEvent.MOUSE_CLICKED,
                            System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, getPathBounds( selectedPaths[0] ).x
                                + getPathBounds( selectedPaths[0] ).width / 2,
                            getPathBounds( selectedPaths[0] ).y + getPathBounds( selectedPaths[0] ).height / 2, 2,
                            false );
                        processMouseEvent( me );
                    }

                }

            }
        } );
    }

    /**
     * Enable or disable the support of the context menu, whereby many actions
     * on the selected field(s) are possible.
     *
     * @param on if true, context menu is supported.
     */
    public void setPopupListenerEnabled( boolean on )
    {
        // The guard keeps the handler from being added twice, or removed when it was never added.
        if( popupListenerAttached != on )
        {
            if( popupListenerAttached )
            {
                removeMouseListener( popupHandler );
            }
            popupListenerAttached = on;
            if( popupListenerAttached )
            {
                addMouseListener( popupHandler );
            }
        }
    }

    /**
     * Enable or disable dragging the selected fields out of the browser, e.g. onto the page of a report.
     *
     * @param on if true, the selected fields can be dragged.
     */
    public void setFieldDragEnabled( boolean on )
    {
        fieldDragEnabled = on;
    }

    /**
     * Returns the menu factory with existing actions.
     *
     * @return the pre-configured menu factory
     */
    public FieldBrowserMenu getMenuFactory()
    {
        return menuFactory;
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    // OVERRIDES DragTree
    //

    @Override
    protected boolean isNodeActivatable( TreeNode node )
    {
        if( isEnabled() )
        {
            // Only leaf nodes can be activated, and only while the browser is enabled.
            return node.getChildCount() == 0;
        }
        return false;
    }

    /**
     * Create a Transferable object to represent a selection in the browser. If
     * any fields are selected, it creates a transferable containing each of these
     * fields.
     */
    @Override
    protected Transferable createTransferable()
    {
        Field[] f = getSelectedFields();
        // No transferable is created when the field drag is disabled or no enabled field node is selected.
        if( !fieldDragEnabled || f == null || f.length <= 0 )
        {
            return null;
        }
        return new ObjectTransferable( f );
    }

    /**
     * The field browser does not accept drops.
     *
     * @return always false
     */
    @Override
    protected boolean acceptsDrop()
    {
        return false;
    }

    // *********************************************************************
    // INHERITABLE METHODS
    // *********************************************************************

    FieldBrowserModel getFieldModel()
    {
        return (FieldBrowserModel)getModel();
    }

    /**
     * Returns the selected field, or null if no enabled field node is selected.
     *
     * @return the selected field
     */
    public Field getSelectedField()
    {
        FieldTreeNode n = (FieldTreeNode)getLastSelectedPathComponent();
        // Category nodes and disabled nodes yield null.
        if( n != null && n.isFieldEntry() && n.isEnabled() )
        {
            return n.getField();
        }
        return null;
    }

    /**
     * Returns all selected fields in the browser.
     *
     * @return out of the field tree selected fields
     */
    public Field[] getSelectedFields()
    {
        TreePath[] path = getSelectionPaths();
        if( path == null )
        {
            // Never returns null. Category and disabled nodes are skipped, so the result may be
            // shorter than the selection.
            return new Field[0];
        }
        ArrayList selectedFields = new ArrayList<>();
        for( TreePath element : path )
        {
            FieldTreeNode n = (FieldTreeNode)element.getLastPathComponent();
            if( n != null && n.isFieldEntry() && n.isEnabled() )
            {
                selectedFields.add( n.getField() );
            }
        }
        Field[] fields = new Field[selectedFields.size()];
        selectedFields.toArray( fields );
        return fields;
    }

    /**
     * Returns the type of the field node in the browser.
     *
     * @return type of the field node, or -1 if nothing is selected
     */
    public int getSelectedNodeKind()
    {
        FieldTreeNode n = (FieldTreeNode)this.getLastSelectedPathComponent();
        if( n == null )
        {
            return -1;
        }
        return n.getTypeCode();
    }

    /**
     * Sets the visible flags of the model.
     *
     * @param flags the visible flags
     */
    public void setFilterType( int flags )
    {
        this.getFieldModel().setVisibleFlags( flags );
    }

    /**
     * Sets the editor whose fields are displayed.
     *
     * @param editor the editor, or null
     */
    public void setEditorContext( ReportEditor editor )
    {
        ReportChecker.getInstance().setEditor( editor );

        this.editorContext = editor;

        if( editorContext != null )
        {
            // Events stay suppressed while the field source and the editor's saved snapshot are
            // swapped in, so the restore cannot replace that snapshot.
            suppressEvents = true;
            getFieldModel().setFieldSource( editorContext.getFieldRegistry() );
            // The editor's visible flags are only reapplied when they differ.
            if( getFieldModel().getVisibleFlags() != editorContext.getVisibleFlags() )
            {
                setFilterType( editorContext.getVisibleFlags() );
            }
            browserState = editorContext.getFieldBrowser();
            TreeStateSnapshot.restore( this, browserState );
            suppressEvents = false;
            Engine engine = editorContext.getSelectedEngine();
            // Without a selected engine the tree is disabled and its selection cleared.
            setEnabled( engine != null );
            if( engine == null )
            {
                setSelectionPath( null );
            }
        }
        else
        {
            suppressEvents = true;
            getFieldModel().setFieldSource( null );
            setEnabled( false );
            setFilterType( 127 );
            setSelectionPath( null );
            suppressEvents = false;
        }
    }

    /**
     * Returns the context.
     *
     * @return ReportEditor the editor that is used in this instance of the field browser
     */
    public ReportEditor getEditorContext()
    {
        return editorContext;
    }

    /**
     * Sets the source of the displayed fields.
     *
     * @param src the field source, or null
     */
    public void setFieldValidator( FieldVerifierRegistry src )
    {
        // Suppressed so the source change and the restore do not replace the saved state.
        suppressEvents = true;
        getFieldModel().setFieldSource( src );
        refreshState();
        suppressEvents = false;
        setEnabled( src != null );
        if( src == null )
        {
            setSelectionPath( null );
        }
    }

    FieldVerifierRegistry getValidator()
    {
        return getFieldModel().getFieldSource();
    }

    /**
     * Restores the saved expansion and selection state of the tree.
     */
    public void refreshState()
    {
        TreeStateSnapshot.restore( this, browserState );
    }

    public void setSelectionMode2( int mode )
    {
        this.getSelectionModel().setSelectionMode( mode );
    }

    /**
     * Expands and selects the node of the given field.
     *
     * @param fld the field to select
     */
    public void selectField( Field fld )
    {
        if( fld == null )
        {
            return;
        }

        FieldTreeNode n = findNode( (FieldTreeNode)getModel().getRoot(), fld );

        if( n != null )
        {
            TreePath path = new TreePath( n.getPath() );
            this.expandPath( path );
            this.setSelectionPath( path );
        }

    }

    /**
     * Searches the subtree of the parent for the node of the field.
     *
     * @param parent the node to search below
     * @param fld the field
     * @return the node, or null if not found
     */
    private FieldTreeNode findNode( FieldTreeNode parent, Field fld )
    {

        // Depth-first in child order, returning the first node whose field equals fld. The parent
        // itself is not tested.
        for( int i = 0; i < parent.getChildCount(); i++ )
        {
            FieldTreeNode n = (FieldTreeNode)parent.getChildAt( i );
            if( n.getField() != null && n.getField().equals( fld ) )
            {
                return n;
            }
            else if( n.getChildCount() > 0 )
            {
                n = findNode( n, fld );
                if( n != null )
                {
                    return n;
                }
            }
        }

        return null;
    }

    boolean isSingleSelectedEditable()
    {
        TreePath[] paths = getSelectionPaths();
        if( paths == null || paths.length != 1 )
        {
            return false;
        }
        FieldTreeNode n = (FieldTreeNode)paths[0].getLastPathComponent();

        return n.isFormulaOrSpecial();
    }

    /**
     * Returns the mode of this browser: 1 for a browser in a panel or dialog; a browser in a popup returns 0.
     * 
     * @return the browser mode
     */
    protected int getBrowserMode()
    {
        return 1;
    }

    /**
     * A new field can be created when exactly one node is selected; its kind chooses the kind of the new field.
     * 
     * @return true if exactly one node is selected
     */
    boolean canCreateField()
    {
        TreePath[] paths = getSelectionPaths();
        return paths != null && paths.length == 1;
    }

    boolean isSingleSelectedEnterable()
    {
        TreePath[] paths = getSelectionPaths();
        if( paths == null || paths.length != 1 )
        {
            return false;
        }
        FieldTreeNode n = (FieldTreeNode)paths[0].getLastPathComponent();

        return n.isSelectableField();
    }

    boolean isSingleSelectedDatabase()
    {
        TreePath[] paths = getSelectionPaths();
        if( paths != null && paths.length == 1 )
        {

            FieldTreeNode n = (FieldTreeNode)paths[0].getLastPathComponent();
            // 5001 is the node kind the renderer draws with the database icon.
            if( n.getKind() == 5001 )
            {
                return true;
            }
        }
        return false;
    }

    boolean areAllSelectedRemovable()
    {
        TreePath[] paths = getSelectionPaths();
        if( paths != null && paths.length > 0 )
        {
            for( TreePath element : paths )
            {
                FieldTreeNode n = (FieldTreeNode)element.getLastPathComponent();

                // One untyped node makes the whole selection non-removable. An empty selection is
                // not removable either.
                if( !n.isTyped() )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The FieldCellRenderer is responsible for displaying an icon for every field. The icon depends
     * on the firld type.
     */
    private class FieldCellRenderer extends DefaultTreeCellRenderer
    {
        private ImageIcon disabledFieldIcon, disabledDatabaseIcon;

        private Font normalFont = new JLabel().getFont();

        private Font boldFont = new Font( normalFont.getName(), Font.BOLD, normalFont.getSize() );

        /**
         * Public constructor.
         */
        public FieldCellRenderer()
        {
            ImageIcon fieldIcon = (ImageIcon)DesignerIcons.getIcon( "f_16.png" );
            disabledFieldIcon =
                new ImageIcon( GrayFilter.createDisabledImage( fieldIcon.getImage() ) );

            ImageIcon dbIcon = (ImageIcon)DesignerIcons.getIcon( "db_16.png" );
            disabledDatabaseIcon =
                new ImageIcon( GrayFilter.createDisabledImage( dbIcon.getImage() ) );

        }

        @Override
        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                                                       boolean leaf, int row, boolean hasFocus )
        {
            DefaultTreeCellRenderer def = (DefaultTreeCellRenderer)super.getTreeCellRendererComponent( tree, value, sel,
                expanded, leaf, row, hasFocus );

            FieldTreeNode node = (FieldTreeNode)value;

            if( node.getKind() == 5000 )
            {
                // set Category with different Font (bold)
                def.setFont( boldFont );
                def.setIcon( null );
                def.setDisabledIcon( null );
            }
            else if( node.isEnabled() )
            {
                def.setFont( normalFont );
                def.setIcon( getNodeIcon( node ) );
                // In a disabled tree every field kind gets the same grayed field icon. Only
                // database nodes (kind 5001) get a grayed database icon.
                if( !tree.isEnabled() )
                {
                    if( node.getKind() == 5001 )
                    {
                        def.setDisabledIcon( disabledDatabaseIcon );
                    }
                    else
                    {
                        def.setDisabledIcon( disabledFieldIcon );
                    }
                }
            }
            else
            {
                // DefaultTreeCellRenderer sets its enabled state from the tree on every call, so
                // disabling it here affects only this row.
                def.setEnabled( false );
                def.setDisabledIcon( disabledFieldIcon );
            }
            String fieldName = null;
            if( value instanceof DefaultMutableTreeNode )
            {
                fieldName = node.getUserObject().toString();
                def.setText( highlightMatch( (fieldName), filterText ) );
            }
            // For enabled non-category nodes the label was just refreshed from the validity by
            // getNodeIcon. Other nodes keep their previous label.
            def.setToolTipText( node.getLabel() );

            return def;
        }

        private String highlightMatch( String text, String filter )
        {
            // A null or blank filter returns the text without HTML wrapping.
            if( filter == null || filter.trim().length() == 0 )
            {
                return text;
            }

            StringBuilder wrapped = new StringBuilder();

            try
            {
                wrapped.append( "<html><body>" );
                // Pattern.quote makes regex characters in the filter literal, (?i) matches
                // regardless of case, and $1 puts back the matched text in its own case. For
                // example, "Amount" with filter "mo" becomes
                // "<html><body>A<b>mo</b>unt</body></html>".
                text = text.replaceAll( "(?i)(" + Pattern.quote( filter ) + ")", "<b>$1</b>" );
                wrapped.append( text );
                wrapped.append( "</body></html>" );
            }
            catch( Exception e )
            {
                wrapped.append( text );
            }
            return wrapped.toString();
        }

        /**
         * Returns the icon for the given node.
         *
         * @param node the field tree node
         * @return the icon, or null for nodes without an icon
         */
        public Icon getNodeIcon( FieldTreeNode node )
        {
            Field field = node.getField();
            if( field != null )
            {
                // iconSet is static and shared by every renderer. Each call configures it for this
                // node and reads the result back with getIcon() at the end.
                if( field.getType() == 12 )
                {
                    iconSet.showElementTypeIcon( 12 );
                }
                else
                {
                    int valueType = -1;
                    try
                    {
                        valueType = field.getValueType();
                    }
                    catch( Throwable t )
                    {
                        // the value type is not always available
                    }
                    // Falls back to the element type icon when the value type could not be read or
                    // has no icon of its own.
                    if( valueType == -1 || !iconSet.showFieldTypeIcon( valueType ) )
                    {
                        iconSet.showElementTypeIcon( field.getType() );
                    }
                }

                // Prompt Fields that are Stored Procedure parameters are locked.
                //
                if( field.getType() == 16 && ( (PromptField)field ).isParameterOfStoredProcedure() )
                {
                    iconSet.setStatus( FieldIconModel.FieldStatus.LOCKED );
                }

                if( field.getReferenceHolderCount() > 0 )
                {
                    iconSet.setStatus( FieldIconModel.FieldStatus.USED );
                }

                // If the field has a validator then check the validity.
                //
                FieldVerifierRegistry validator = getValidator();
                if( validator != null )
                {
                    Validity validity = validator.getFieldValidity( field );
                    if( validity != null )
                    {

                        // The node label carries the validation message, or null when there is
                        // none. A VALID state clears it.
                        node.setLabel( validity.getErrorData() != null ? validity.getErrorData().toString() : null );
                        switch( validity.getState() )
                        {
                            case ERROR:

                                iconSet.setStatus( FieldIconModel.FieldStatus.ERROR );
                                break;
                            case DEPENDING_ERROR:
                                iconSet.setStatus( FieldIconModel.FieldStatus.DEPENDING_ERROR );
                                break;
                            case WARNING:
                                iconSet.setStatus( FieldIconModel.FieldStatus.WARNING );
                                break;
                            case VALID:
                                node.setLabel( null );
                                break;
                        }
                    }
                }
            }
            else
            {
                // Category nodes get an icon by their kind.
                //
                switch( node.getKind() )
                {
                    // Kind 5000 gets no icon and kind 5001 returns the database icon directly.
                    // Both skip the aggregated status below.
                    case 5000:
                        return null;
                    case 5001:
                    {
                        return DesignerIcons.getIcon( "db_16.png" );
                    }
                    case 5002:
                    {
                        iconSet.showElementTypeIcon( 13 );
                        break;
                    }
                    case 5003:
                    {
                        iconSet.showElementTypeIcon( 12 );
                        break;
                    }
                    case 5004:
                    {
                        iconSet.showElementTypeIcon( 16 );
                        break;
                    }
                    case 5005:
                    {
                        iconSet.showElementTypeIcon( 11 );
                        break;
                    }
                    case 5006:
                    {
                        iconSet.showElementTypeIcon( 17 );
                        break;
                    }
                    case 5007:
                    case 7001:
                    case 7002:
                    {
                        iconSet.showElementTypeIcon( 10 );
                        break;
                    }
                    case 5020:
                    {
                        iconSet.showElementTypeIcon( 14 );
                        break;
                    }
                    case 7000:
                    {
                        iconSet.showElementTypeIcon( 17 );
                        break;
                    }
                    default:
                    {
                        iconSet.showElementTypeIcon( -1 );
                        break;
                    }
                }

                // Determine an aggregated status for each category.
                //
                FieldIconModel.FieldStatus status = getAggregateState( node );
                if( status != null )
                {
                    iconSet.setStatus( status );
                }
            }
            return iconSet.getIcon();
        }

        /**
         * Determines an aggregated field status (error, warning, used or unused) for each category
         * which depicts the state of the fields contained in that category.
         *
         * @param node the field tree node
         * @return the aggregated field status
         */
        private FieldIconModel.FieldStatus getAggregateState( FieldTreeNode node )
        {
            // Only the direct children are scanned. ERROR or DEPENDING_ERROR ends the scan as
            // ERROR. A WARNING is never replaced by USED, but a later WARNING replaces USED.
            // Returns null when there are no children, or when no child has a warning or error or
            // is referenced.
            FieldIconModel.FieldStatus aggState = null;
            if( node.getChildCount() > 0 )
            {
                for( int i = 0; i < node.getChildCount(); i++ )
                {
                    TreeNode child = node.getChildAt( i );
                    if( child instanceof FieldTreeNode )
                    {
                        if( ( (FieldTreeNode)child ).getField() != null )
                        {
                            Field field = ( (FieldTreeNode)child ).getField();
                            // Validity is only checked for Validatable fields while a validator is
                            // set. The usage count below applies to every field.
                            if( field instanceof Validatable && getValidator() != null )
                            {
                                Validity validity = getValidator().getFieldValidity( field );
                                if( validity != null )
                                {
                                    Validity.States state = validity.getState();
                                    if( state == Validity.States.ERROR || state == Validity.States.DEPENDING_ERROR )
                                    {
                                        aggState = FieldIconModel.FieldStatus.ERROR;
                                        break;
                                    }
                                    else if( state == Validity.States.WARNING )
                                    {
                                        aggState = FieldIconModel.FieldStatus.WARNING;
                                    }
                                }
                            }
                            if( aggState != FieldIconModel.FieldStatus.WARNING && field.getReferenceHolderCount() > 0 )
                            {
                                aggState = FieldIconModel.FieldStatus.USED;
                            }
                        }
                    }
                }
            }
            return aggState;
        }
    }

    /**
     * The default tree icon buffer.
     */
    private static FieldIconModel iconSet = new FieldIconModel();

    private TreeModel baseModel;

    private String filterText = "";

    private boolean filterEnabled = false;

    @Override
    public void setModel( TreeModel newModel )
    {
        // Assigned before super.setModel so that getModel(), which returns baseModel, already
        // reports the new model while JTree installs it.
        this.baseModel = newModel;
        super.setModel( newModel );
    }

    /**
     * While a non-empty filter text is applied, the tree displays the filtered model, but callers
     * still get the unfiltered base model. This keeps getFieldModel() and the flag handling
     * working on all fields. Only an enabled filter with empty text returns the displayed model.
     */
    @Override
    public TreeModel getModel()
    {
        if( filterEnabled && ( filterText == null || filterText.isEmpty() ) )
        {
            return super.getModel();
        }
        return baseModel;
    }

    /**
     * Ignored until setFilterEnabled(true), and the text is not stored in that case either.
     */
    public void setFilterText( String text )
    {
        if( filterEnabled )
        {
            filterText = text;
            rebuildFilteredModel();
        }
    }

    public void rebuildFilteredModel()
    {
        TreeModel filtered = buildFilteredModel();
        // Installed through super.setModel so baseModel keeps the unfiltered model.
        super.setModel( filtered );
        if( filtered instanceof FieldBrowserModel && filterText != null && !filterText.isEmpty() )
        {
            // getRowCount() grows as rows expand, so this loop also reaches the rows each
            // expansion reveals and leaves the whole filtered tree open.
            for( int i = 0; i < getRowCount(); i++ )
            {
                expandRow( i );
            }
        }
    }

    protected TreeModel buildFilteredModel()
    {
        // Without filter text the base model is shown again. A filtered view is always a new model
        // filled with cloned nodes, so nodes are copied rather than moved out of the base tree.
        if( filterText != null && !filterText.isEmpty() && baseModel instanceof FieldBrowserModel )
        {
            FieldBrowserModel newModel = new FieldBrowserModel( this, 63 );
            // The new model's own children are dropped so it holds only the copied matches.
            newModel.getRootNode().removeAllChildren();
            copyMatchingNodes( ( (FieldBrowserModel)baseModel ).getRootNode(), newModel.getRootNode(), filterText );
            pruneEmptyNodes( newModel.getRootNode(), newModel.getRootNode() );
            return newModel;
        }
        return baseModel;
    }

    private void pruneEmptyNodes( FieldTreeNode node, FieldTreeNode root )
    {
        if( node.getChildCount() != 0 )
        {
            // Walks the children from the end, because a pruned child is removed and would shift
            // the later indices.
            for( int i = node.getChildCount() - 1; i >= 0; i-- )
            {
                pruneEmptyNodes( (FieldTreeNode)node.getChildAt( i ), root );
            }
        }

        // Runs after the children are handled, so a category emptied by pruning is removed in the
        // same pass. Nodes that carry a field always stay.
        if( node.getChildCount() == 0 && node.getField() == null )
        {
            node.removeFromParent();
            // An emptied root has no parent to leave, so it stays the root and gets a single
            // placeholder entry instead of showing a blank tree.
            if( node == root )
            {
                root.insertSorted( new FieldTreeNode( Messages.getMessage( "FormulaEditor.NoEntry" ) ) );
            }
        }
    }

    private void copyMatchingNodes( FieldTreeNode original, FieldTreeNode copyParent, String filter )
    {
        for( int i = 0; i < original.getChildCount(); i++ )
        {
            FieldTreeNode child = (FieldTreeNode)original.getChildAt( i );
            String fieldName = child.getUserObject().toString();
            FieldTreeNode childCopy = (FieldTreeNode)child.clone();

            // Category nodes (without a field) are always copied. Field nodes are copied only when
            // their name contains the filter, ignoring case. Categories left empty are removed
            // afterwards by pruneEmptyNodes.
            if( child.getField() != null )
            {
                if( fieldName.toLowerCase().contains( filter.toLowerCase() ) )
                {
                    copyParent.insertSorted( childCopy );
                }
            }
            else
            {
                copyParent.insertSorted( childCopy );
            }
            copyMatchingNodes( child, childCopy, filter ); // recursiv, Unterbaum übernehmen
        }
    }

    public void setFilterEnabled( boolean enabled )
    {
        this.filterEnabled = enabled;
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );

    }

    /**
     * Returns the first visible row, starting with startIndex itself, whose display text contains
     * searchText. Children of collapsed rows are not searched.
     */
    public TreePath findPathByText( String searchText, int startIndex, Position.Bias bias )
    {

        int count = getRowCount();

        if( searchText == null )
        {
            throw new IllegalArgumentException();
        }
        // An empty tree has count 0, so every startIndex is rejected there.
        if( startIndex < 0 || startIndex >= count )
        {
            throw new IllegalArgumentException();
        }

        // Both sides are upper-cased, which makes the substring match case-insensitive.
        searchText = searchText.toUpperCase();

        int i = startIndex;
        int increment = bias == Position.Bias.Forward ? 1 : -1;

        while( true )
        {
            TreePath path = getPathForRow( i );
            String text = convertValueToText( path.getLastPathComponent(), isRowSelected( i ), isExpanded( i ), true, i,
                false );
            text = text.toUpperCase();
            if( text.contains( searchText ) )
            {
                return path;
            }

            // Steps one row in the bias direction and wraps at both ends. Adding count keeps the
            // operand non-negative, so with count = 5 a backward step from row 0 gives (0 - 1 + 5)
            // % 5 = 4. Reaching startIndex again means every visible row was tested once, and the
            // search ends with null.
            i = ( i + increment + count ) % count;
            if( i == startIndex )
            {
                return null;
            }
        }
    }

    /**
     * True only when path lies strictly below descendantPath. path is walked up to
     * descendantPath's depth and then compared, so equal depth, including the same path, gives
     * false.
     */
    private static boolean isDescendantPath( TreePath path, TreePath descendantPath )
    {
        int pathCount = path.getPathCount();
        int descendantCount = descendantPath.getPathCount();
        if( pathCount <= descendantCount )
        {
            return false;
        }

        for( int i = pathCount; i != descendantCount; i-- )
        {
            path = path.getParentPath();
        }

        return path.equals( descendantPath );
    }

    /**
     * Returns one ",k" entry for each expanded row among row i and the visible rows under it,
     * where k is the offset from i. The scan stops at the first row outside row i's subtree. With
     * row i and the row two below it expanded, the result is ",0,2". A collapsed row i with
     * nothing expanded below gives "".
     */
    public static String encodeExpandedRows( final JTree tree, final int i )
    {
        // encode all expanded rows, relative to i

        final StringBuffer ret = new StringBuffer();
        final TreePath currentPath = tree.getPathForRow( i );

        final int rc = tree.getRowCount();
        for( int ii = i; ii < rc; ii++ )
        {

            // test if path is still child of currentPath
            final TreePath p = tree.getPathForRow( ii );
            if( ii != i && !isDescendantPath( p, currentPath ) )
            {
                break;
            }

            if( tree.isExpanded( p ) )
            {
                // this row is expanded
                ret.append( "," + String.valueOf( ii - i ) );
            }
        }
        return ret.toString();
    }

    /**
     * Offsets are replayed in the ascending order in which they were written. Expanding a row only
     * shifts the rows below it, so each later offset lands on the same row it had when encoded.
     * The leading comma yields no empty token with StringTokenizer, and a non-numeric token throws
     * NumberFormatException.
     */
    public static void restoreExpandedRows( JTree tree, int i, String expandedRows )
    {
        StringTokenizer tokens = new StringTokenizer( expandedRows, "," );
        while( tokens.hasMoreTokens() )
        {
            int relativRow = Integer.parseInt( tokens.nextToken() );
            tree.expandRow( i + relativRow );
        }
    }

    /**
     * Sets which kinds of fields are shown, the same as {@link #setFilterType(int)}.
     * 
     * @param flags the flags of the shown kinds
     */
    public void setVisibleFlags( int flags )
    {
        setFilterType( flags );
    }

    /**
     * Shows the fields of the given registry, the same as {@link #setFieldValidator(FieldVerifierRegistry)}.
     * 
     * @param catalog the registry, null for none
     */
    public void setCatalog( FieldVerifierRegistry catalog )
    {
        setFieldValidator( catalog );
    }
}
