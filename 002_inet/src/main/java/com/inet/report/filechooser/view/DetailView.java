/*
 * Shows the files of one folder in a sortable, filterable table with name, size, modified date and
 * rights columns, plus a path column while search results are open, and keeps the table in step
 * with a shared file selection, tree structure and search model. The constructor builds the table
 * and registers this view as a listener, but the panel is only built when getPanel is first
 * called, and refresh and the selection handling need that panel to exist. A folder reaches the
 * table through showItem, which runs FileTableModel.setFolder under FileChooserIcons.runWithLock,
 * then re-applies sorting and restores the previous selection. The inner table model copies the
 * folder's reports, narrows them with the filter model, and builds cell objects lazily into a
 * cache. Entries that are not editable get their row loaded through the resource queue, whose
 * callback repaints the table. Row selection in the table is pushed back to the selection state,
 * which is also where folder changes come from.
 */
package com.inet.report.filechooser.view;

import com.inet.guilib.AsyncCallback;
import com.inet.lib.objects.DateObject;
import com.inet.lib.objects.FileSizeObject;
import com.inet.lib.util.StringFunctions;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.context.FileContextMenu;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.DetailListener;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.objects.FileNameObject;
import com.inet.report.filechooser.objects.RightsObject;
import com.inet.report.filechooser.search.SearchListener;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.structure.StructureListener;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.transferable.FileDropListener;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.swing.JSortedTable;
import com.inet.swing.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The detail file view which shows all relevant file information in a table.
 *
 */
public class DetailView implements DetailListener, SearchListener, StructureListener, FileViewer, DragGestureListener, PropertyChangeListener
{

    private JPanel mainPanel = null;

    /**
     * The model set on this table in buildPanel is later read back through getModel and cast to
     * TableSorter for sorting and row-index mapping, so the code relies on that cast holding.
     */
    private JSortedTable table;

    /**
     * Shared by the table, the column model (which reads its extra-column flag) and the panel's
     * paint code (which reads its file lists for the empty-folder message).
     */
    private FileTableModel tableModel;

    /**
     * Receives a load request for each non-editable entry whose size, date, rights or path cell is
     * asked for; FileTableModel is the callback and repaints when a load finishes.
     */
    private final WebDavResourceQueue iconLoader;

    /**
     * Used in both directions: this view listens to it for folder changes, and it is told of row
     * selections through fireFilesChanged with this view as the source.
     */
    private final FileSelection selectionState;

    private final FilterModel filterState;

    private final FileActions actionRegistry;

    private final TreeStructure structureState;

    /**
     * Handed to each FileDropListener created in buildPanel for drops on the table and the panel.
     */
    private final ClipboardFileCopier dropHandler;

    /**
     * Built in the constructor with showFileActions set to true, and shown by mouseHandler on a
     * popup trigger at the mouse position.
     */
    private FileContextMenu contextMenu;

    /**
     * May be null; a double-click only approves when it is set.
     */
    private final ApprovalNotifier approveAction;

    /**
     * Holds the four fixed columns and adds or removes the path column when updateColumns is
     * called.
     */
    private DetailColumnModel columnModel;

    /**
     * The folder last passed to showItem; onSelectionChanged compares the newly selected node with
     * it to decide whether to reload.
     */
    private FolderEntry currentFolder;

    /**
     * One handler instance is added to the table, the scroll pane and the panel, so right-click
     * selection, the context menu and double-click approval work on each of them.
     */
    private MouseAdapter mouseHandler = new MouseAdapter()
    {
        @Override
        public void mousePressed( MouseEvent e )
        {
            Point p = e.getPoint();

            // Selecting the row first means the context menu's actions work on the row that was
            // clicked, not on whatever was selected before.
            if( e.getButton() == MouseEvent.BUTTON3 )
            { //NOSONAR
                // select the item right-clicked
                selectRowAt( p );
            }

            // The popup trigger is checked on both press and release because, in AWT, some
            // platforms report it on press and others on release.
            if( e.isPopupTrigger() )
            {
                contextMenu.show( e.getComponent(), p.x, p.y );
            }
        }

        @Override
        public void mouseClicked( MouseEvent e )
        {
            // A double-click with the left button counts as approval, the same as choosing the
            // file and confirming.
            if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 )
            {
                if( approveAction != null )
                {
                    approveAction.notifyApproved();
                }
            }
            super.mouseClicked( e );
        }

        @Override
        public void mouseReleased( MouseEvent e )
        {
            if( e.isPopupTrigger() )
            {
                Point p = e.getPoint();
                contextMenu.show( e.getComponent(), p.x, p.y );
            }
        }

        // The selection is only replaced when the table allows single selection or at most one row
        // is selected, so right-clicking inside a multi-row selection keeps that selection for the
        // context menu.
        private void selectRowAt( Point p )
        {
            if( table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION || table.getSelectedRowCount() <= 1 )
            {
                int viewRow = DetailView.this.table.rowAtPoint( p );
                int modelRow = DetailView.this.table.getModelRow( viewRow );
                // The bounds check drops clicks below the last row or outside any row, so an empty
                // area never changes the selection.
                if( modelRow >= 0 && modelRow < table.getRowCount() )
                {
                    table.setRowSelectionInterval( modelRow, modelRow );
                }
            }
        }
    };

    /**
     * Constructs a new detail view.
     *
     * @param selectionState the {@link FileSelection}
     * @param structureState the {@link TreeStructure}
     * @param iconLoader the {@link WebDavResourceQueue}
     * @param filterState the {@link FilterModel}
     * @param actionRegistry the {@link FileActions}
     * @param model the {@link SearchModel}
     * @param ch the {@link ClipboardFileCopier}
     * @param approveAction the {@link ApprovalNotifier}
     * @param filesAccepted the allowed selection mode
     */
    public DetailView( FileSelection selectionState, TreeStructure structureState, WebDavResourceQueue iconLoader, FilterModel filterState,
                       FileActions actionRegistry, SearchModel model, ClipboardFileCopier ch, ApprovalNotifier approveAction,
                       int filesAccepted )
    {
        // Only stores collaborators and builds the model, table, column model and context menu;
        // the panel, renderers and sorter setup come later in buildPanel.
        this.selectionState = selectionState;
        this.structureState = structureState;
        this.iconLoader = iconLoader;
        this.filterState = filterState;
        this.actionRegistry = actionRegistry;
        this.dropHandler = ch;
        this.approveAction = approveAction;

        tableModel = new FileTableModel();
        // The anonymous subclass limits tooltips to cells whose content does not fit, and places
        // the tooltip over the cell itself.
        table = new JSortedTable()
        {
            @Override
            public Point getToolTipLocation( MouseEvent e )
            {

                // When no tooltip applies, null is returned and Swing uses its default location;
                // otherwise the tooltip starts at the cell's top-left corner so it covers the
                // truncated text.
                if( getToolTipText( e ) == null )
                {
                    return null;
                }
                Point p = e.getPoint();
                int hitRow = table.rowAtPoint( p );
                int hitCol = table.columnAtPoint( p );
                Rectangle cellRect = table.getCellRect( hitRow, hitCol, true );
                return cellRect.getLocation();
            }

            @Override
            public String getToolTipText( MouseEvent e )
            {
                Point p = e.getPoint();
                int hitRow = table.rowAtPoint( p );
                int hitCol = table.columnAtPoint( p );
                // A point outside every row or column gives -1 from rowAtPoint or columnAtPoint,
                // and such points get no tooltip.
                if( hitRow < 0 || hitCol < 0 )
                {
                    return null;
                }
                Rectangle cellRect = table.getCellRect( hitRow, hitCol, true );
                // The cell is rendered again only to measure its preferred width. The tooltip
                // text, which AlignedRenderer sets from the value, is returned only when the cell
                // is narrower than that width. For example, a 165-pixel name column holding a name
                // that needs 210 pixels shows the tooltip, and a name needing 120 pixels does not.
                Component c = table.getCellRenderer( hitRow, hitCol ).getTableCellRendererComponent( this, table.getValueAt( hitRow, hitCol ), false,
                                                                                                     false, hitRow, hitCol );
                String toolTip = super.getToolTipText( e );
                return cellRect.width < c.getPreferredSize().width ? toolTip : null;
            }
        };
        table.setName( "ufc_detailtable" );
        table.setShowGrid( false );
        // With automatic column creation off, structure-change events from the sorter do not
        // rebuild the columns, so DetailColumnModel alone decides which columns exist.
        table.setAutoCreateColumnsFromModel( false );
        columnModel = new DetailColumnModel( tableModel );
        table.setColumnModel( columnModel );
        table.setRowHeight( 20 );
        contextMenu = new FileContextMenu( actionRegistry, selectionState, true );
        // Multiple selection is possible only when the chooser accepts files only, in which case
        // the selection state's view mode is used; any other filesAccepted value, such as
        // DIRECTORIES_ONLY, forces single selection.
        table.setSelectionMode( filesAccepted == JFileChooser.FILES_ONLY ? selectionState.getViewMode() : ListSelectionModel.SINGLE_SELECTION );
        table.addMouseListener( mouseHandler );

        // From here on, events from the selection state, the tree structure and the search model
        // reach this view, even before the panel is built.
        selectionState.addListener( this );
        structureState.addListener( this );
        model.addListener( this );
    }

    @Override
    public JPanel getPanel()
    {
        // The panel is built once, on first request, and the same instance is returned on every
        // later call.
        if( mainPanel == null )
        {
            buildPanel();
        }
        return mainPanel;
    }

    private void buildPanel()
    {
        // The panel paints its children first and then, when the table has no rows, draws a
        // centered message over the empty area.
        mainPanel = new JPanel( new BorderLayout() )
        {
            private String text1 = Messages.get( "view.nofiles" );

            private String text2 = Messages.get( "view.nomatchingfiles" );

            @Override
            public void paint( Graphics g )
            {
                super.paint( g );
                // getFiles holds the entries that passed the filter, so zero here means no row is
                // shown.
                int files = tableModel == null ? 0 : tableModel.getFiles() == null ? 0 : tableModel.getFiles().size();
                if( files == 0 )
                {
                    if( g instanceof Graphics2D )
                    { //NOSONAR
                        Graphics2D g2 = (Graphics2D)g;
                        g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
                    }
                    g.setColor( getForeground() );
                    // getFilteredFiles holds every report of the folder before filtering, so an
                    // empty list gives the view.nofiles message and a non-empty one gives
                    // view.nomatchingfiles, meaning the filter hid every entry.
                    int filter = tableModel == null ? 0 : tableModel.getFilteredFiles() == null ? 0 : tableModel.getFilteredFiles().size();
                    String t = text2;
                    if( filter == 0 )
                    {
                        t = text1;
                    }
                    FontMetrics met = getFontMetrics( getFont() );
                    int width = SwingUtilities.computeStringWidth( met, t );
                    // The text is centered horizontally and placed one line height above the
                    // middle. For a 400 by 300 panel, text 120 pixels wide and a 16-pixel line
                    // height, it is drawn at x 140, y 134.
                    g.drawString( t, getWidth() / 2 - width / 2, getHeight() / 2 - met.getHeight() );
                }
            }
        };

        table.setModel( tableModel );
        TableSorter decorator = (TableSorter)table.getModel();
        // Names are compared without regard to case, so a name starting with "b" sorts after one
        // starting with "A" rather than before it.
        decorator.setColumnComparator( FileEntry.class, new Comparator()
        {
            public int compareByName( FileEntry f1, FileEntry f2 )
            {
                return f1.getName().compareToIgnoreCase( f2.getName() );
            }

            @Override
            public int compare( Object o1, Object o2 )
            {
                return compareByName( (FileEntry)o1, (FileEntry)o2 );
            }
        } );
        // The path column is compared on its text, also without regard to case.
        decorator.setColumnComparator( FileNameObject.class, new Comparator()
        {
            public int compareByText( FileNameObject f1, FileNameObject f2 )
            {
                return f1.toString().compareToIgnoreCase( f2.toString() );
            }

            @Override
            public int compare( Object o1, Object o2 )
            {
                return compareByText( (FileNameObject)o1, (FileNameObject)o2 );
            }
        } );

        // Sets the initial sort on the name column with status 1; onSuccess in showItem reapplies
        // whatever nonzero statuses are set after each reload.
        decorator.setSortingStatus( 0, 1 );
        // Binds Enter to the "approve" key in the action map. No action is put under that key in
        // this view.
        table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "approve" );
        // Renderers are chosen by the column classes from FileTableModel.getColumnClass: names and
        // paths are left-aligned, and sizes, dates and rights are right-aligned.
        table.setDefaultRenderer( FileEntry.class, new AlignedRenderer( SwingConstants.LEFT, filterState ) );
        table.setDefaultRenderer( FileSizeObject.class, new AlignedRenderer( SwingConstants.RIGHT, filterState ) );
        table.setDefaultRenderer( DateObject.class, new AlignedRenderer( SwingConstants.RIGHT, filterState ) );
        table.setDefaultRenderer( RightsObject.class, new AlignedRenderer( SwingConstants.RIGHT, filterState ) );
        table.setDefaultRenderer( FileNameObject.class, new AlignedRenderer( SwingConstants.LEFT, filterState ) );
        // Every final change to the row selection is published to the selection state as an array
        // of file entries.
        table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                // Intermediate events, for example while the mouse drags a range, are skipped so
                // the selection state is told only once.
                if( e.getValueIsAdjusting() )
                {
                    return;
                }
                int[] currentSelection = table.getSelectedRows();

                // The array has one slot per selected row, and the index moves on for every row,
                // so a row whose first-column value is not a FileEntry leaves a null slot.
                FileEntry[] selection = new FileEntry[currentSelection.length];
                int i = 0;
                TableSorter sorter = (TableSorter)table.getModel();
                for( int row : currentSelection )
                {
                    Object value = sorter.getValueAt( sorter.viewIndex( row ), 0 );
                    if( value instanceof FileEntry )
                    {
                        selection[i] = (FileEntry)value;
                    }
                    i++;
                }
                if( currentSelection.length > 0 )
                {
                    // The rectangle starts at the last selected row and, for multiple rows, is
                    // widened to the first one, so the whole selected span is scrolled into view
                    // where it fits.
                    Rectangle cellRect = new Rectangle( table.getCellRect( sorter.viewIndex( currentSelection[currentSelection.length - 1] ), 0, true ) );
                    if( currentSelection.length > 1 )
                    {
                        cellRect.add( new Rectangle( table.getCellRect( sorter.viewIndex( currentSelection[0] ), 0, true ) ) );
                    }
                    table.scrollRectToVisible( cellRect );

                }
                // Passing this view as the source lets onSelectionChanged recognise and ignore the
                // event when it comes back.
                selectionState.fireFilesChanged( DetailView.this, selection );
            }
        } );

        table.addKeyListener( new TypeAheadKeyListener( table ) );
        // Swing's own drag support is turned off. Drags start through the DragSource recognizer,
        // which calls dragGestureRecognized, and drops on the table and the panel each go to their
        // own FileDropListener.
        table.setDragEnabled( false );
        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer( table, DnDConstants.ACTION_COPY, this );
        table.setDropTarget( new DropTarget( table, DnDConstants.ACTION_COPY,
                                             new FileDropListener( selectionState, structureState, dropHandler ) ) );
        mainPanel.setDropTarget( new DropTarget( table, DnDConstants.ACTION_COPY,
                                                 new FileDropListener( selectionState, structureState, dropHandler ) ) );
        // make STRG+A select all
        table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                                                          KeyStroke.getKeyStroke( KeyEvent.VK_A,
                                                                                  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ),
                                                          "selectAll" );
        // In single-selection mode, select-all selects only the first row; otherwise it selects
        // every row. An empty table is left as it is.
        table.getActionMap().put( "selectAll", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( table.getRowCount() > 0 )
                {
                    if( table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION )
                    {
                        table.getSelectionModel().setSelectionInterval( 0, 0 );
                    }
                    else
                    {
                        table.getSelectionModel().setSelectionInterval( 0, table.getRowCount() - 1 );
                    }
                }
            }
        } );

        JScrollPane sp = new JScrollPane( table );

        mainPanel.add( sp, BorderLayout.CENTER );
        KeyStroke selectAllStroke = KeyStroke.getKeyStroke( KeyEvent.VK_A,
                                                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        // The panel binds the same keystroke and forwards to the table's select-all action, so the
        // shortcut also works when the panel rather than the table has focus. The menu shortcut
        // mask is Ctrl on most platforms and Command on macOS.
        mainPanel.getInputMap().put( selectAllStroke, "selectAll" );
        mainPanel.getActionMap().put( "selectAll", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                Object actionKey = table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).get( selectAllStroke );
                Action action = table.getActionMap().get( actionKey );
                if( action != null )
                {
                    ( (AbstractAction)action ).actionPerformed( e );
                }
            }
        } );

        // these listeners are just to ensure that the table always has the focus
        sp.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                table.requestFocus();
            }
        } );

        sp.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                table.requestFocus();
            }
        } );

        // Adding the shared handler here lets the context menu and double-click handling respond
        // to mouse events received by the panel and scroll pane, and not only by the table.
        mainPanel.addMouseListener( mouseHandler );
        sp.addMouseListener( mouseHandler );

        // Copy, paste and file actions are installed on both the panel and the table so their key
        // bindings work whichever one has focus.
        actionRegistry.installCopyPaste( mainPanel, true );
        actionRegistry.installCopyPaste( table, true );
        actionRegistry.installFileActions( mainPanel );
        actionRegistry.installFileActions( table );
    }

    @Override
    public void entryChanged( FsEntry entry )
    {
        // Only file entries cause a repaint; the whole table is redrawn, so the changed entry's
        // row shows its new state without locating the row.
        if( entry instanceof FileEntry && table != null )
        {
            table.repaint();
        }
    }

    /**
     * Collects the selected entries in the same way as the selection listener and starts a copy
     * drag carrying them. A null cursor lets the drag system pick its default cursor, and with
     * nothing selected no drag starts.
     */
    @Override
    public void dragGestureRecognized( DragGestureEvent dge )
    {
        int[] currentSelection = table.getSelectedRows();
        FileEntry[] selection = new FileEntry[currentSelection.length];
        int i = 0;
        TableSorter sorter = (TableSorter)table.getModel();
        for( int row : currentSelection )
        {
            Object value = sorter.getValueAt( sorter.viewIndex( row ), 0 );
            if( value instanceof FileEntry )
            {
                selection[i] = (FileEntry)value;
            }
            i++;
        }
        if( selection.length > 0 )
        {
            FileTransferable transferable = new FileTransferable( selection, mainPanel );
            dge.startDrag( null, transferable );
        }
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // A "keynavigation" change is turned into a synthetic key press, Down when the new value
        // is TRUE and Up otherwise, sent to the table so its own key bindings move the selection
        // one row.
        if( "keynavigation".equals( evt.getPropertyName() ) )
        {
            table.dispatchEvent( new KeyEvent( table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), //NOSONAR
                                               0, Boolean.TRUE.equals( evt.getNewValue() ) ? KeyEvent.VK_DOWN : KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED ) );
        }
    }

    @Override
    public void onSelectionChanged( SelectionEvent evt )
    {
        // Events are ignored while the panel has not been built, is not showing or has no parent,
        // so a hidden view does no folder loading.
        if( mainPanel == null || !mainPanel.isShowing() || mainPanel.getParent() == null )
        {
            return;
        }
        if( evt == null )
        {
            return;
        }
        // Events this view fired itself, from its row-selection listener, are dropped here to
        // avoid reloading in response to its own selection.
        if( equals( evt.getSource() ) )
        {
            return;
        }
        // Events of kind 2 never cause a reload.
        if( evt.getKind() == 2 )
        {
            return;
        }
        FolderEntry node = selectionState.getNode();
        // The folder is reloaded when it differs from the one shown, or when it is the same folder
        // and its state is 0. If no folder is shown and the node is null, nothing happens.
        boolean nodeChange = currentFolder == null ? node != null : !currentFolder.equals( node ) ? true
                                                                                                  : node.getState() == 0;
        if( nodeChange )
        {
            // The reload rescans the folder, so folder.refresh runs before the model is refilled.
            showItem( node, true );
        }
    }

    @Override
    public void onNodeChanged( Object source, FolderEntry folder, FileEntry... selection )
    {
        // The changed folder must be the very instance currently selected (compared by reference),
        // and a non-null selection argument is needed; the folder is then shown again without
        // rescanning.
        if( folder == selectionState.getNode() )
        {
            if( selection != null )
            {
                showItem( folder, false );
            }
        }
    }

    @Override
    public void onFolderChanged( Object source, RootEntry root )
    {
        // intentionally empty
    }

    /**
     * Selects the given file in this viewer
     *
     * @param file
     *            the file to select
     */
    public void selectFile( FileEntry file )
    {
        // Scans the model's first column with equals and adds the first matching row to the
        // selection rather than replacing it, so calling this for several files builds a multi-row
        // selection. A file that is not shown is ignored.
        for( int i = 0; i < table.getModel().getRowCount(); i++ )
        {
            if( table.getModel().getValueAt( i, 0 ).equals( file ) )
            {
                table.getSelectionModel().addSelectionInterval( i, i );
                table.scrollRectToVisible( table.getCellRect( i, 0, true ) );
                return;
            }
        }
    }

    @Override
    public void showItem( final FolderEntry folder, final boolean rescanNode )
    {
        // currentFolder is set at once, before the loading work runs, so a following
        // onSelectionChanged already compares against the new folder.
        currentFolder = folder;
        // runWithLock receives a callback whose call does the loading and whose onSuccess restores
        // sorting and selection; the callback supplies a minimum time of 500 and a sleep time of
        // 1500.
        FileChooserIcons.runWithLock( mainPanel, new AsyncCallback<Object, Integer>()
        {

            public Object call() throws Exception
            {
                // The folder is refreshed only when a rescan is asked for. A null folder clears
                // the table, because setFolder(null) leaves no rows.
                if( folder != null && rescanNode )
                {
                    folder.refresh();
                }
                tableModel.setFolder( folder );
                return null;
            }

            public int getMinimumTime()
            {
                return 500;
            }

            public int getSleepTime()
            {
                return 1500;
            }

            @Override
            public void onSuccess( Object data )
            {
                // reassign the previous selection
                FileEntry[] previousSelection = selectionState.getFiles();
                TableSorter sorter = (TableSorter)table.getModel();
                // Setting each nonzero sorting status again makes the sorter re-sort the new rows
                // in the same order as before the reload.
                for( int i = 0; i < sorter.getColumnCount(); i++ )
                {
                    int status = sorter.getSortingStatus( i );
                    if( status != 0 )
                    {
                        sorter.setSortingStatus( i, status );
                    }
                }
                // Each file from the previous selection that is still present is added to the
                // selection again; files no longer in the folder are skipped by selectFile.
                if( previousSelection != null )
                {
                    for( FileEntry e : previousSelection )
                    {
                        selectFile( e );
                    }
                }
            }
        } );
    }

    @Override
    public void onResults( List<FileEntry> result )
    {
        // The flag must be set before updateColumns, which reads it to decide whether to add the
        // path column; the structure change then makes the sorter pick up five columns.
        tableModel.setExtraColumns( true );
        columnModel.updateColumns();
        ( (TableSorter)table.getModel() ).fireTableStructureChanged();
    }

    @Override
    public void onClose()
    {
        // Closing search results reverses onResults: the flag goes off first, then the path column
        // is removed and the structure change is fired.
        tableModel.setExtraColumns( false );
        columnModel.updateColumns();
        ( (TableSorter)table.getModel() ).fireTableStructureChanged();
    }

    @Override
    public void refresh()
    {
        // just reset the filter
        tableModel.applyFilter();
        ( (TableSorter)table.getModel() ).fireTableStructureChanged();
        table.setModel( tableModel );

        // After a refresh, the first row is selected in multi-selection modes when the table has
        // any rows; in single-selection mode the selection is left unset.
        if( table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION && tableModel.getRowCount() > 0 )
        {
            table.getSelectionModel().setSelectionInterval( 0, 0 );
        }
        // The panel repaint updates the empty-folder message; mainPanel must exist, so getPanel
        // has to have been called first.
        mainPanel.repaint();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Returns the localized view.detail.description text.
        return Messages.get( "view.detail.description" );
    }

    /**
     * A plain TableModel that keeps no listeners, since add and remove do nothing, so the table
     * learns of changes only through the sorter's structure-change events and repaints. It also
     * serves as the resource-queue callback for rows that must be loaded.
     */
    private class FileTableModel implements WebDavResourceQueue.ResourceCallback, TableModel
    {

        /**
         * The entries that passed the filter, in folder order; these are the table's rows. Null
         * while no folder is set.
         */
        private List<FileEntry> files = null;

        /**
         * Read directly by DetailColumnModel to decide its column count and whether the path
         * column is present.
         */
        private boolean extraColumnsVisible = false;

        /**
         * Every report of the current folder; applyFilter reads from this list to refill files.
         */
        private List<FileEntry> filteredFiles;

        /**
         * Holds cell objects by row of files and by column, built on first request; it is replaced
         * on every applyFilter, so cached values never outlive a filter run.
         */
        private Object[][] cellCache;

        /**
         * Sets a new folder.
         *
         * @param folder the FolderEntry
         */
        public synchronized void setFolder( FolderEntry folder )
        {
            // Synchronized so two folder loads cannot interleave their list swaps. A null folder
            // leaves files null and the source list empty. Otherwise the reports are copied twice:
            // one copy becomes files, which applyFilter clears and refills, and the other stays as
            // the unfiltered source. For a folder with 3 reports of which the filter accepts 2,
            // the source holds 3 entries, files holds 2, and the cache has 3 rows of 5.
            Object[][] data;
            List<FileEntry> cache = null;
            if( folder == null )
            {
                data = new Object[0][];
            }
            else
            {
                cache = new ArrayList<>();
                cache.addAll( folder.getReports() );
                data = new Object[cache.size()][5];
            }
            List<FileEntry> forFilter = new ArrayList<>();
            if( cache != null )
            {
                forFilter.addAll( cache );
            }
            cellCache = data;
            files = cache;
            filteredFiles = forFilter;
            applyFilter();
        }

        public List<FileEntry> getFilteredFiles()
        {
            return filteredFiles;
        }

        public List<FileEntry> getFiles()
        {
            return files;
        }

        /**
         * Applies the selected file filter
         */
        @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
        public void applyFilter()
        {
            // An entry is kept when it passes the selected file filter, which is tested on a
            // ClientFile built from its name, and the filter text. Both the name and the text are
            // lowercased and matched against "*text*", so the text "sal" keeps "Q1_Sales.rpt". A
            // null or empty text keeps everything.
            String text = filterState.getFilterText();
            FileFilter filter = filterState.getSelectedFilter();
            long now = System.currentTimeMillis();
            // With no folder set, files is null and there is nothing to filter.
            if( files != null )
            {
                files.clear();
                if( filteredFiles != null )
                {
                    // The cache gets as many rows as the unfiltered source, and files can never be
                    // longer than that, so every row index of files fits.
                    cellCache = new Object[filteredFiles.size()][5];
                    for( final FileEntry entry : filteredFiles )
                    {
                        if( (filter == null || filter.accept( new ClientFile( entry.getName() ) ) )
                            && (text == null || text.length() == 0 || StringFunctions.likeCaseSensitive( entry.getName().toLowerCase(),
                                                                                                         "*" + text.toLowerCase() + "*" ) ) )
                        {
                            // Icon preloading runs only while less than 50 ms have passed since
                            // this call started. Each accepted entry gets a thread that loads its
                            // icon, and the loop waits up to 50 ms for that thread. If the first
                            // two loads take 30 ms each, the third entry is added without a
                            // preload, and so are the rest. An interrupted wait is ignored and the
                            // entry is still added.
                            if( System.currentTimeMillis() - 50 < now )
                            {
                                Thread preload = new Thread( new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        entry.getIcon( false, true );
                                    }
                                }, "50ms Icon Preloader" );
                                preload.start();
                                try
                                {
                                    preload.join( 50 );
                                }
                                catch( InterruptedException e )
                                {
                                    // do nothing
                                }
                            }

                            files.add( entry );
                        }
                    }
                }
            }
        }

        @Override
        public void addTableModelListener( TableModelListener l )
        {
            // intentionally empty
        }

        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            // These classes select the renderers and comparators registered in buildPanel; column
            // 4 is only asked for while the extra columns are visible.
            switch( columnIndex )
            {
                case 0:
                    return FileEntry.class;
                case 1:
                    return FileSizeObject.class;
                case 2:
                    return DateObject.class;
                case 3:
                    return RightsObject.class;
                case 4:
                    return FileNameObject.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public int getColumnCount()
        {
            // Four columns normally and five while search results are shown;
            // DetailColumnModel.getColumnCount gives the same answer from the same flag.
            return extraColumnsVisible ? 5 : 4;
        }

        @Override
        public String getColumnName( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0:
                    return Messages.get( "properties.name" );
                case 1:
                    return Messages.get( "properties.size" );
                case 2:
                    return Messages.get( "properties.modified" );
                case 3:
                    return Messages.get( "properties.rights" );
                case 4:
                    return Messages.get( "properties.path" );
                default:
                    return null;
            }
        }

        @Override
        public int getRowCount()
        {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            try
            {
                // A null cell is returned when no folder is set or when the row lies beyond the
                // current list, which can happen if the table still asks for rows from before a
                // filter run.
                if( files == null )
                {
                    return null;
                }
                if( rowIndex >= files.size() )
                {
                    return null;
                }
                Object value = null;
                final FileEntry file = files.get( rowIndex );
                switch( columnIndex )
                {
                    case 0:
                        return files.get( rowIndex );
                    // For entries that are not editable, columns 1 to 4 stay blank: the entry is
                    // queued for loading and null is returned, and onLoaded repaints once it
                    // arrives. Editable entries get their value built once and cached until the
                    // next filter run.
                    case 1:
                        if( !file.isEditable() )
                        {
                            return requestIcon( file );
                        }
                        if( cellCache[rowIndex] == null || cellCache[rowIndex][columnIndex] == null )
                        {
                            value = new FileSizeObject( files.get( rowIndex ).getSize(), Locale.getDefault() );
                            cellCache[rowIndex][columnIndex] = value;
                            return value;
                        }
                        return (FileSizeObject)cellCache[rowIndex][columnIndex];
                    case 2:
                        if( !file.isEditable() )
                        {
                            return requestIcon( file );
                        }
                        if( cellCache[rowIndex] == null || cellCache[rowIndex][columnIndex] == null )
                        {
                            value = files.get( rowIndex ).getModified();
                            // A missing modified date is returned as null and not cached, so it is
                            // read from the entry again on each request.
                            if( value == null )
                            {
                                return value;
                            }
                            value = new DateObject( (Date)value, Locale.getDefault() );
                            cellCache[rowIndex][columnIndex] = value;
                            return value;
                        }
                        return (DateObject)cellCache[rowIndex][columnIndex];
                    case 3:
                        if( !file.isEditable() )
                        {
                            return requestIcon( file );
                        }
                        if( cellCache[rowIndex] == null || cellCache[rowIndex][columnIndex] == null )
                        {
                            value = new RightsObject( file.getRights() );
                            cellCache[rowIndex][columnIndex] = value;
                            return value;
                        }
                        return (RightsObject)cellCache[rowIndex][columnIndex];
                    case 4:
                        if( !file.isEditable() )
                        {
                            return requestIcon( file );
                        }
                        if( cellCache[rowIndex] == null || cellCache[rowIndex][columnIndex] == null )
                        {
                            value = new FileNameObject( file );
                            cellCache[rowIndex][columnIndex] = value;
                            return value;
                        }
                        return (FileNameObject)cellCache[rowIndex][columnIndex];
                    default:
                        return null;

                }
            }
            catch( IllegalStateException e )
            {
                // An IllegalStateException while reading an entry leaves that cell empty instead
                // of failing the paint.
                return null;
            }
        }

        /**
         * Wraps the entry with this model as the callback, hands it to the queue and returns null
         * for the cell. A request is queued on every call for that cell until the entry becomes
         * editable.
         */
        private Object requestIcon( FileEntry entry )
        {
            WebDavResourceQueue.ResourceEntry loadEntry = new WebDavResourceQueue.ResourceEntry( entry, this );
            iconLoader.enqueue( loadEntry );
            return null;
        }

        @Override
        public void removeTableModelListener( TableModelListener l )
        {
            // intentionally empty
        }

        /**
         * Changes the state if extra columns should be visible
         *
         * @param visible true:visible
         */
        public void setExtraColumns( boolean visible )
        {
            // Only stores the flag; callers must then call updateColumns and fire a structure
            // change, as onResults and onClose do.
            this.extraColumnsVisible = visible;
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex )
        {
            return false;
        }

        @Override
        public void setValueAt( Object aValue, int rowIndex, int columnIndex )
        {
            // intentionally empty
        }

        @Override
        public void onLoaded()
        {
            // Repainting makes the table ask again for the cells that were left blank while the
            // entry was loading.
            table.repaint();
        }
    }

    /**
     * A single renderer instance per column class; the label from the superclass is reused, so
     * every property set here is set again for each cell.
     */
    private static class AlignedRenderer extends DefaultTableCellRenderer
    {
        private final int alignment;

        private final FilterModel filterState;

        /**
         * Constructs a new aligned renderer
         *
         * @param alignment the label alignment
         * @param filterState the {@link FilterModel}
         */
        public AlignedRenderer( int alignment, FilterModel filterState )
        {
            this.alignment = alignment;
            this.filterState = filterState;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.DefaultTableCellRenderer# getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            Component cellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            if( cellRendererComponent instanceof JLabel )
            {
                JLabel label = (JLabel)cellRendererComponent;
                label.setHorizontalAlignment( alignment );
                // Wraps the label's current border in padding of 4 pixels left and right and 1
                // pixel top and bottom.
                label.setBorder( new CompoundBorder( new EmptyBorder( new Insets( 1, 4, 1, 4 ) ), label.getBorder() ) );
                if( value != null )
                {
                    // The tooltip is the value's text; the table's getToolTipText shows it only
                    // when the cell is too narrow.
                    label.setToolTipText( value.toString() );
                }
                // A monospaced font keeps the rights strings of all rows the same width so their
                // characters line up.
                if( value instanceof RightsObject )
                {
                    // use monospaced font for rights
                    Font currentFont = label.getFont();
                    label.setFont( new Font( "Monospaced", currentFont.getStyle(), currentFont.getSize() ) );
                }
                // For paths, the tooltip is the label's text.
                if( value instanceof FileNameObject )
                {
                    String text = label.getText();
                    label.setText( text );
                    label.setToolTipText( text );
                }
                // Names show the entry's display name and its icon. When the filter model has a
                // regex, every match is wrapped in bold HTML, with $0 standing for the whole
                // match: for the regex "sal" and the name "Q1_sales", the label text becomes
                // "<html><nobr>Q1_<b>sal</b>es</nobr></html>". nobr keeps the HTML on one line.
                if( value instanceof FileEntry )
                {
                    String text = ( (FileEntry)value ).getDisplayName();
                    label.setToolTipText( text );
                    String filterRegex = filterState.getFilterRegex();
                    if( filterRegex != null && filterRegex.length() > 0 )
                    {
                        text = "<html><nobr>" + text.replaceAll( filterRegex, "<b>$0</b>" ) + "</nobr></html>";
                    }
                    label.setText( text );
                    label.setIcon( ( (FileEntry)value ).getIcon( false, false ) );
                }
            }
            return cellRendererComponent;
        }
    }

    /**
     * Builds the columns by hand because automatic column creation is off. The name, size,
     * modified and rights columns get preferred widths of 165, 55, 135 and 40 pixels, and the path
     * column is kept aside until updateColumns adds it.
     */
    private static class DetailColumnModel extends DefaultTableColumnModel
    {
        private final FileTableModel tableModel;

        private TableColumn extraColumn;

        /**
         * Tracks whether extraColumn is currently in the column list, so it is added or removed
         * only once.
         */
        private boolean extraColumnAdded = false;

        public DetailColumnModel( FileTableModel tableModel )
        {
            super();
            this.tableModel = tableModel;

            TableColumn col = new TableColumn( 0, 165 );
            col.setHeaderValue( tableModel.getColumnName( 0 ) );
            addColumn( col );

            col = new TableColumn( 1, 55 );
            col.setHeaderValue( tableModel.getColumnName( 1 ) );
            addColumn( col );

            col = new TableColumn( 2, 135 );
            col.setHeaderValue( tableModel.getColumnName( 2 ) );
            addColumn( col );

            col = new TableColumn( 3, 40 );
            col.setHeaderValue( tableModel.getColumnName( 3 ) );
            addColumn( col );

            // The path column maps to model index 4 and uses TableColumn's default width.
            extraColumn = new TableColumn( 4 );
            extraColumn.setHeaderValue( tableModel.getColumnName( 4 ) );
            // A column margin of 0 leaves no gap between cells, matching the hidden grid.
            setColumnMargin( 0 );
        }

        /**
         * Brings the column list in line with the model's flag; calling it again without a change
         * in the flag does nothing.
         */
        public void updateColumns()
        {
            if( tableModel.extraColumnsVisible )
            {
                if( !extraColumnAdded )
                {
                    addColumn( extraColumn );
                    extraColumnAdded = true;
                }
            }
            else
            {
                if( extraColumnAdded )
                {
                    removeColumn( extraColumn );
                    extraColumnAdded = false;
                }
            }
        }

        @Override
        public int getColumnCount()
        {
            // The count comes from the model's flag rather than from the column list, so
            // updateColumns must follow every flag change for the count and the list to agree.
            return tableModel.extraColumnsVisible ? 5 : 4;
        }
    }
}
