/*
 * Shows the files of the current folder as a grid of thumbnail tiles inside a scroll pane and
 * keeps the tile selection in step with a shared Selection model. When the Selection reports a new
 * folder, or the FileStructure reports changed files in the current one, showFolder reloads the
 * folder through IconRegistry. loadFiles then sorts the folder's files into allFiles, and
 * rebuildItems filters them by the filter state into files and rebuilds the tiles on the event
 * thread before restoring any pending selection. Clicks, key bindings and arrow navigation on each
 * ThumbnailItem change a local SelectionModel, whose listener writes the chosen files back to the
 * Selection with this panel as the source. Thumbnails come from an AsyncImageLoader, tiles start
 * drags of the whole selection, and the items panel accepts dropped files.
 */
package com.inet.report.filechooser.view;

import com.inet.guilib.AsyncCallback;
import com.inet.lib.util.StringFunctions;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApproveHandler;
import com.inet.report.filechooser.context.FileContextMenu;
import com.inet.report.filechooser.filter.FileFilterState;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RepositoryRoot;
import com.inet.report.filechooser.search.SearchFolder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.structure.FileStructure;
import com.inet.report.filechooser.structure.FileStructureListener;
import com.inet.report.filechooser.transferable.ClipboardFilePaste;
import com.inet.report.filechooser.transferable.FileDropHandler;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.IconRegistry;
import com.inet.swing.configuration.util.PageLayout;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;

/**
 * Item view that shows each file as thumbnail image.
 */
public class ThumbnailPanel implements FileStructureListener, FileViewPanel, DragGestureListener, PropertyChangeListener
{
    /**
     * Action model that the outer panel is attached to and that also feeds the context menu.
     */
    private final FileActions fileActions;

    /**
     * Supplies the file filter, search text and highlight text, which are read each time the tiles
     * are rebuilt or created.
     */
    private final FileFilterState filterState;

    /**
     * Shared selection model: this panel listens to it, reads the current folder and files from it
     * and writes the selected files back to it.
     */
    private final Selection selection;

    /**
     * Listened to for file changes, and asked to open the parent folder when a file is picked from
     * a search result.
     */
    private final FileStructure structure;

    /**
     * Outer component, built lazily by getPanel; until it exists and is showing, selectionChanged
     * and filesChanged return without doing anything.
     */
    private JPanel panel;

    /**
     * Tile-level selection holding ThumbnailItem instances; every change reaches
     * notifySelectionChanged through the listener added in the constructor.
     */
    private SelectionModel selectionModel;

    /**
     * Holds the tiles in layout order; a tile's component index serves as its position for range
     * selection and arrow-key navigation.
     */
    private JPanel itemsPanel;

    private JScrollPane scrollPane;

    /**
     * One listener shared by every tile; a tile fires it on mouse press, and on Enter when the
     * tile is not yet selected.
     */
    private ActionListener itemAction;

    /**
     * Attached both to every tile and to itemsPanel itself, so a click on the empty area between
     * tiles still reaches it but selects nothing.
     */
    private MouseAdapter itemMouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed( MouseEvent e )
        {
            // Right-button presses select the tile under the cursor first, so the context menu
            // shown below acts on that tile.
            if( e.getButton() == MouseEvent.BUTTON3 )
            {
                selectItemFromEvent( e ); // select the right clicked component
            }
            // A left double-click approves the current selection; approveHandler may be null, in
            // which case nothing is approved. This also fires for a double-click on the empty area
            // of itemsPanel.
            if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && approveHandler != null )
            {
                approveHandler.approve();
            }

            // The popup trigger is checked on both press and release because the platforms differ
            // on which of the two mouse events reports it.
            if( e.isPopupTrigger() )
            {
                Point point = e.getPoint();
                contextMenu.show( e.getComponent(), point.x, point.y );
            }
        }

        @Override
        public void mouseReleased( MouseEvent e )
        {
            if( e.isPopupTrigger() )
            {
                Point point = e.getPoint();
                contextMenu.show( e.getComponent(), point.x, point.y );
            }
        }

        // Changes the selection only when the event came from a tile; events from itemsPanel leave
        // it untouched.
        private void selectItemFromEvent( MouseEvent event )
        {
            if( event.getSource() instanceof ThumbnailItem )
            { // only select when not in multiselection mode / avoids switch of multi/single selection as long as right mouse down
                // For example, with three tiles selected in a multi-selection mode, a right click
                // keeps all three selected and the menu acts on them; with one or none selected,
                // the clicked tile becomes the selection.
                if( selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
                    || selectionModel.getSelectionCount() <= 1 )
                {
                    if( selectionModel.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION )
                    { // one right click outside of a multiselection clears the multiselection and selects the item
                        selectionModel.clearSelection( false );
                    }
                    ThumbnailItem source = (ThumbnailItem)event.getSource();
                    selectionModel.select( source );
                }
            }
        }
    };

    /**
     * Visible subset of allFiles after the file filter and search text are applied; null when no
     * folder is shown. The outer panel paints its empty-view message when this is null or empty.
     */
    private List<FileItem> files;

    /**
     * Full sorted file list of the shown folder; every rebuild filters from it, so changing the
     * filter never needs a folder reload.
     */
    private ArrayList<FileItem> allFiles;

    /**
     * Loads thumbnails for tiles; its queue is cleared whenever the folder changes, so loads for
     * tiles of the old folder are dropped.
     */
    private final AsyncImageLoader asyncLoader;

    /**
     * Last tile that gained focus or was revealed by selectAndReveal; itemAction uses it as the
     * anchor of a Shift range.
     */
    private ThumbnailItem focusedItem = null;

    private Color gridColor = Color.LIGHT_GRAY;

    /**
     * Default used only when the text field look and feel reports no selection color.
     */
    private Color selectionColor = new Color( 222, 125, 51 );

    /**
     * Selected but not focused: nested selection-colored and white frames, without the dotted
     * focus outline.
     */
    private Border selectedBorder = new ItemBorder( true, false );

    /**
     * Both selected and focused (or hovered): dotted outline plus the nested selection frames.
     */
    private Border focusedSelectedBorder = new ItemBorder( true, true );

    /**
     * Focused or hovered but not selected: dotted outline plus the gray grid line.
     */
    private Border focusedBorder = new ItemBorder( false, true );

    /**
     * Six pixels of empty space plus a one-pixel line give seven pixels of insets on each side,
     * matching the seven pixels ItemBorder reports, so a tile's content does not shift when its
     * border changes between plain, focused and selected.
     */
    private Border plainBorder = BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ),
                                                                     BorderFactory.createLineBorder( gridColor ) );

    /**
     * Files to select again after the next rebuild; taken from the Selection before a reload and
     * set back to null by the rebuild's last runnable.
     */
    private FileItem[] pendingSelection;

    private FileContextMenu contextMenu;

    /**
     * Passed to the FileDropHandler that handles files dropped on the view.
     */
    private final ClipboardFilePaste paste;

    /**
     * May be null; every approve call checks it first.
     */
    private final ApproveHandler approveHandler;

    /**
     * Folder last passed to showFolder; selectionChanged compares it with the Selection's folder
     * to decide whether a reload is needed.
     */
    private Folder currentFolder;

    /**
     * Creates a new instance.
     *
     * @param selection the selection model
     * @param structure the file structure model
     * @param asyncLoader utility to load thumbnails asynchronously
     * @param filterState the filter model
     * @param fileActions the action model to register all actions to
     * @param paste the paste handler used for dropped files
     * @param approveHandler approve the file selection by double click or ENTER
     * @param selectionMode the selection mode; 0 uses the mode of the selection
     */
    public ThumbnailPanel( Selection selection,
                           FileStructure structure,
                           AsyncImageLoader asyncLoader,
                           FileFilterState filterState,
                           FileActions fileActions,
                           ClipboardFilePaste paste,
                           ApproveHandler approveHandler,
                           int selectionMode )
    {
        this.selection = selection;
        this.structure = structure;
        this.asyncLoader = asyncLoader;
        this.filterState = filterState;
        this.fileActions = fileActions;
        this.paste = paste;
        this.approveHandler = approveHandler;

        // Takes the look and feel's text selection color from a throwaway JTextField, so tile
        // highlights match the selection color of text fields.
        Color selected = new JTextField().getSelectionColor();
        if( selected != null )
        {
            selectionColor = selected;
        }

        // The panel listens to both models, which call selectionChanged, filesChanged and
        // rootChanged on it.
        selection.addListener( this );
        structure.addListener( this );

        contextMenu = new FileContextMenu( fileActions, selection, true );

        // A selectionMode of 0 adopts the Selection's own mode; any other value forces single
        // selection, so passing 1 still yields SINGLE_SELECTION.
        selectionModel =
            new SelectionModel( selectionMode == 0 ? selection.getSelectionMode() : ListSelectionModel.SINGLE_SELECTION );
        // Every change of the tile selection is mirrored into the shared Selection.
        selectionModel.addSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                notifySelectionChanged();
            }
        } );

        // Handles a press on a tile by finding an anchor tile and walking by component index from
        // the anchor to the clicked tile, applying the modifier rules to each tile on the way.
        itemAction = new ActionListener()
        {
            public void actionPerformed( ActionEvent e1 )
            {
                Object source = e1.getSource();
                if( source instanceof ThumbnailItem )
                {
                    ThumbnailItem item = (ThumbnailItem)source;
                    // -1 means no anchor was found; anchorSelected records whether the anchor was
                    // already selected, which enables extending a range with Shift.
                    int anchorIndex = -1;
                    boolean anchorSelected = false;

                    // Determine focused item to choose anchor for range selection
                    Component focused = focusedItem;
                    // Falls back to the keyboard focus owner when no tile has been focused or
                    // revealed yet.
                    if( focused == null )
                    {
                        focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    }
                    // When the focus is outside the grid, the clicked tile becomes its own anchor,
                    // so the range is that tile alone.
                    if( !( focused instanceof ThumbnailItem ) )
                    {
                        focused = item;
                    }
                    if( focused instanceof ThumbnailItem )
                    {
                        ThumbnailItem focusedSelected = (ThumbnailItem)focused;
                        anchorIndex = indexOf( focusedSelected );
                        anchorSelected = focusedSelected.isSelected();
                    }

                    // select / deselect range between focused item and clicked one
                    int mod = e1.getModifiers();
                    int selectedIndex = indexOf( item );

                    // Without Shift the range collapses to the clicked tile, so the loop below
                    // visits only that one tile.
                    if( anchorIndex == -1 || ( mod & InputEvent.SHIFT_MASK ) == 0 )
                    {
                        // either we don't have any current selection or there is no multiselection modifier used
                        anchorIndex = selectedIndex;
                    }

                    // Walks toward the clicked tile: with anchor 5 and clicked 2 the step is -1
                    // and the loop visits 5, 4, 3 and 2.
                    int step = anchorIndex < selectedIndex ? 1 : -1;
                    boolean goon = true;
                    // The loop condition is computed after each visit, so the clicked tile itself
                    // is always processed; with anchor 2 and clicked 4 the loop visits 2, 3 and 4
                    // and stops once the index equals 4.
                    while( goon )
                    {
                        Component comp = itemsPanel.getComponent( anchorIndex );
                        if( comp instanceof ThumbnailItem )
                        {
                            ThumbnailItem toBeSelected = (ThumbnailItem)comp;

                            // Shift from an already selected anchor in multiple-interval mode adds
                            // every visited tile to the selection. With Shift but an unselected
                            // anchor or another mode, and no menu shortcut key, none of the
                            // branches below apply and the tiles keep their state.
                            if( anchorSelected && selectionModel.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                && ( mod & InputEvent.SHIFT_MASK ) != 0 )
                            {
                                if( selectionModel.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                    && ( mod & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) == 0 && // control
                                    ( mod & InputEvent.SHIFT_MASK ) == 0 )// shift
                                { // first shift selection received no ctrl or shift. Keep it and remove the preselected item
                                    selectionModel.clearSelection( false );
                                }
                                selectionModel.select( toBeSelected );
                            }
                            else if( ( mod & InputEvent.SHIFT_MASK ) == 0 && // shift & ctrl not used ?
                                ( mod & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) == 0 )// control
                            { // neither shift nor ctrl, just select this one
                                // A plain click replaces the selection with the clicked tile.
                                selectionModel.clearSelection( false );
                                selectionModel.select( toBeSelected );
                            }
                            else if( ( mod & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) != 0 )// system
                                                                                                          // modifier
                                                                                                          // used?
                            { // usually the user pressed the ctrl key, this toggles the state of the clicked item
                                // With the menu shortcut key the clicked tile toggles, leaving the
                                // rest of the selection as it is.
                                if( toBeSelected.isSelected() )
                                {
                                    selectionModel.deselect( toBeSelected );
                                }
                                else
                                {
                                    selectionModel.select( toBeSelected );
                                }
                            }
                        }
                        goon =
                            anchorIndex != selectedIndex && anchorIndex > -1
                                && anchorIndex <= itemsPanel.getComponentCount() - 1;
                        anchorIndex += step;
                    }

                    // When in search mode and a file was selected, switch to the parent directory
                    FileItem fileItem = item.getFileItem();
                    // Only search results switch folders, so a plain click in a normal folder
                    // never reloads the view; a tile without a file item or parent folder is
                    // skipped.
                    if( selection.getCurrentFolder() instanceof SearchFolder )
                    {
                        Folder folder = fileItem == null ? null : fileItem.getParentFolder();
                        if( folder != null )
                        {
                            structure.openFolder( ThumbnailPanel.this, folder );
                        }
                    }
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JPanel getPanel()
    {
        // The mouse listener is added only on the first call, because later calls find the panel
        // already built.
        if( panel == null )
        {
            buildPanel();
            itemsPanel.addMouseListener( itemMouseListener );
        }
        return panel;
    }

    private void buildPanel()
    {
        // The outer panel paints a centered message over its children when there are no visible
        // files.
        panel = new JPanel( new BorderLayout() )
        {
            private String noFilesText = Messages.get( "view.nofiles" );

            private String noMatchingText = Messages.get( "view.nomatchingfiles" );

            @Override
            public void paint( Graphics g )
            {
                super.paint( g );
                // A null list counts as empty, so the message also shows before any folder has
                // been loaded.
                if( ( files == null ? 0 : files.size() ) == 0 )
                {
                    if( g instanceof Graphics2D )
                    {
                        ( (Graphics2D)g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
                    }
                    g.setColor( getForeground() );
                    int allCount = allFiles == null ? 0 : allFiles.size();
                    // Chooses between the two messages: with 12 files in allFiles and none passing
                    // the filter, the "no matching files" text shows; with an empty allFiles, the
                    // "no files" text shows.
                    String text = allCount == 0 ? noFilesText : noMatchingText;
                    FontMetrics fontMetrics = getFontMetrics( getFont() );
                    // Centers the text horizontally and places its baseline one line height above
                    // the vertical middle.
                    g.drawString( text,
                                  getWidth() / 2 - SwingUtilities.computeStringWidth( fontMetrics, text ) / 2,
                                  getHeight() / 2 - fontMetrics.getHeight() );
                }
            }
        };
        // Preferred size is asked directly from the PageLayout, so the scroll pane sizes its view
        // from the tile grid.
        itemsPanel = new JPanel( new PageLayout( 10, 10 ) )
        {
            @Override
            public Dimension getPreferredSize()
            {
                return ( (PageLayout)getLayout() ).getPreferredSize( this );
            }
        };
        scrollPane = new JScrollPane( itemsPanel );
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // One block scroll of 130 pixels equals a tile's preferred height (96 + 2 × 7 + 20); a
        // unit scroll moves 32 pixels.
        verticalScrollBar.setBlockIncrement( 130 );
        verticalScrollBar.setUnitIncrement( 32 );
        panel.add( scrollPane );

        // bind selectAll for the whole thumbnail view panel
        // even when nothing is currently selected
        KeyStroke selectAllKey = KeyStroke.getKeyStroke( KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        // Bound on the outer panel so the shortcut works while the panel itself has focus and no
        // tile has received focus yet.
        panel.getInputMap().put( selectAllKey, "selectAll" );
        panel.getActionMap().put( "selectAll", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Delegates to the first tile's own selectAll binding, which selects every tile;
                // with no tiles nothing happens.
                if( itemsPanel.getComponentCount() > 0 )
                {
                    Component child = itemsPanel.getComponent( 0 );
                    if( child instanceof JComponent )
                    {
                        JComponent comp = (JComponent)child;
                        Object actionMapKey = comp.getInputMap().get( selectAllKey );
                        Action action = comp.getActionMap().get( actionMapKey );
                        if( action != null )
                        {
                            ( (AbstractAction)action ).actionPerformed( e );
                        }
                    }
                }
            }
        } );

        // Hooks the file actions to the outer panel; the drop target set up next accepts only copy
        // drops and lets FileDropHandler add the files using the shared selection, structure and
        // paste handler.
        fileActions.attach( panel );

        // support file drag&drop
        panel.setDropTarget( new DropTarget( itemsPanel, DnDConstants.ACTION_COPY, new FileDropHandler( selection,
                                                                                                        structure,
                                                                                                        paste ) ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragGestureRecognized( DragGestureEvent dge )
    {
        // Drags the files of every selected tile, in selection order, no matter which tile the
        // gesture started on.
        List selectedItems = selectionModel.getSelectedItems();
        FileItem[] items = new FileItem[selectedItems.size()];
        for( int i = 0; i < selectedItems.size(); i++ )
        {
            items[i] = ( (ThumbnailItem)selectedItems.get( i ) ).getFileItem();
        }

        // No drag starts when nothing is selected; a null cursor makes the drag use the default
        // cursor.
        if( items.length > 0 )
        {
            dge.startDrag( null, new FileTransferable( items, panel ) );
        }
    }

    /**
     * Clears the selection and the tiles at once, then in the callback handed to
     * IconRegistry.executeWithPane reads, sorts and stores the folder's files and rebuilds the
     * tiles.
     */
    private void loadFiles( final Folder folder )
    {
        selectionModel.clearSelection( false );
        itemsPanel.removeAll();

        IconRegistry.executeWithPane( panel, new AsyncCallback<Object, Integer>()
        {

            public Object call() throws Exception
            {
                // A null folder leaves files null, so rebuildItems takes its empty-view branch.
                if( folder == null )
                {
                    files = null;
                }
                else
                {
                    files = new ArrayList<FileItem>();
                    files.addAll( folder.getFiles() );
                }

                if( files != null )
                {
                    // Sorts by display name, ignoring case, so "b.rpt" and "A.rpt" end up as A.rpt
                    // then b.rpt.
                    Collections.sort( files, new Comparator()
                    {
                        public int compareItems( FileItem f1, FileItem f2 )
                        {
                            return f1.getDisplayName().compareToIgnoreCase( f2.getDisplayName() );
                        }

                        @Override
                        public int compare( Object o1, Object o2 )
                        {
                            return compareItems( (FileItem)o1, (FileItem)o2 );
                        }
                    } );
                }

                // allFiles is always a fresh non-null list, empty for a null folder, and keeps the
                // sorted order that every later filter pass starts from.
                allFiles = new ArrayList<FileItem>();
                if( files != null )
                {
                    allFiles.addAll( files );
                }

                rebuildItems();
                return null;
            }
        } );
    }

    /**
     * {@inheritDoc}<br>
     * This implementation uses the 'keynavigation' property change event to
     * focus the last selected element or the first element of the list.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // The new value picks the direction: Boolean.TRUE sends Down and anything else sends Up.
        if( "keynavigation".equals( evt.getPropertyName() ) )
        {
            // Prefers the last tile in the selection list and falls back to the first tile in the
            // grid.
            List selection = selectionModel.getSelectedItems();
            ThumbnailItem target = null;
            if( selection != null && selection.size() > 0 )
            {
                ThumbnailItem last = (ThumbnailItem)selection.get( selection.size() - 1 );
                if( last != null )
                {
                    target = last;
                }
            }
            if( target == null )
            {
                Component[] components = itemsPanel.getComponents();
                if( components != null )
                {
                    for( Component component : components )
                    {
                        if( component instanceof ThumbnailItem )
                        {
                            target = (ThumbnailItem)component;
                            break;
                        }
                    }
                }
            }

            // The synthetic press has no modifiers, so the tile's "down" or "up" binding moves
            // from it and applySelection makes the reached tile the only selection.
            if( target != null )
            {
                // send the key event to the target element
                target.dispatchEvent( new KeyEvent( target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, Boolean.TRUE.equals( evt.getNewValue() ) ? KeyEvent.VK_DOWN
                                                                                                                                                      : KeyEvent.VK_UP,
                                                    KeyEvent.CHAR_UNDEFINED ) );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectionChanged( SelectionEvent event )
    {
        // Nothing is updated while the view is hidden or not yet built; a folder change in that
        // time is only picked up by a later event.
        if( panel == null || !panel.isShowing() )
        {
            return;
        }
        if( event == null )
        {
            return;
        }
        // Events this panel caused itself, through notifySelectionChanged, are skipped so a
        // selection change does not reload the folder.
        if( event.getSource() == this )
        {
            return;
        }

        // Type 2 events keep both file lists and do not reload the folder.
        if( event.getType() == 2 )
        { // nothing to do here
            return;
        }

        asyncLoader.clearQueue(); // cancel pending thumbnail actions
        // The folder is read from the Selection rather than from the event.
        Folder folder = selection.getCurrentFolder();

        // A reload happens when the folder differs from the one last shown, or every time when the
        // folder has depth 0; with no folder shown yet, only a non-null folder triggers it. The
        // same folder at depth 2 keeps the view, the same folder at depth 0 reloads it.
        boolean changeFolder =
            currentFolder == null ? folder != null : !currentFolder.equals( folder ) || folder.getDepth() == 0;
        if( changeFolder )
        {
            // Both file lists are cleared only when the folder is reloaded.
            if( files != null )
            {
                files.clear();
            }
            if( allFiles != null )
            {
                allFiles.clear();
            }
            // Passes true so showFolder also reloads the folder's content.
            showFolder( folder, true );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void filesChanged( Object source, Folder folder, FileItem... files )
    {
        if( panel == null || !panel.isShowing() )
        {
            return;
        }
        // Changes to any folder other than the current one are ignored; the check compares
        // identity, not equals.
        if( folder != selection.getCurrentFolder() )
        {
            return;
        }
        // Captured before the reload so the files selected now are selected again once the tiles
        // are rebuilt.
        pendingSelection = selection.getCurrentFiles();
        // The parameter shadows the field; only a non-null array triggers the reload.
        if( files != null )
        {
            Folder current = selection.getCurrentFolder();
            // Reloads unless no folder was shown and none is current.
            boolean changeFolder = currentFolder != null || current != null;
            if( changeFolder )
            {
                showFolder( current, true );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rootChanged( Object object, RepositoryRoot newRoot )
    {
        // not needed here
    }

    /**
     * Converts the selected tiles into their files in selection order and publishes them with this
     * panel as source, which selectionChanged later recognizes and skips.
     */
    private void notifySelectionChanged()
    {
        List selectedItems = selectionModel.getSelectedItems();
        FileItem[] items = new FileItem[selectedItems.size()];
        for( int i = 0; i < selectedItems.size(); i++ )
        {
            items[i] = ( (ThumbnailItem)selectedItems.get( i ) ).getFileItem();
        }
        selection.setSelectedFiles( this, items );
    }

    /**
     * Selects the item of the given file and scrolls it into view.
     *
     * @param target the file to select
     */
    public void selectAndReveal( final FileItem target )
    {
        // Runs on the event thread after the runnables already queued, so tiles added by a rebuild
        // queued earlier exist when it searches for the file.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                Component[] items = itemsPanel.getComponents();
                for( Component component : items )
                {
                    if( component instanceof ThumbnailItem )
                    {
                        ThumbnailItem item = (ThumbnailItem)component;
                        // Files are matched by equals, and the tile is added to the selection
                        // without clearing it, so calling this for several files selects all of
                        // them.
                        if( item.getFileItem().equals( target ) )
                        {
                            selectionModel.select( item );
                            focusedItem = item;
                            // Tile bounds are relative to itemsPanel, whose parent is the viewport
                            // and whose grandparent is the scroll pane; the cast relies on that
                            // nesting.
                            Rectangle bounds = item.getBounds();
                            if( item.getParent() != null )
                            {
                                JScrollPane scrollPane =
                                    (JScrollPane)item.getParent().getParent().getParent();
                                Rectangle viewRect = scrollPane.getViewport().getViewRect();
                                // Scrolls only when neither the top-left nor the bottom-right
                                // corner is visible: with the viewport showing y 0 to 400 and a
                                // tile at y 520 with height 130, neither corner is inside, so the
                                // scroll bar moves to 520.
                                if( !( viewRect.contains( bounds.getLocation() ) || viewRect.contains( new Point( bounds.getLocation().x
                                                                                                                  + bounds.width,
                                                                                                                  bounds.getLocation().y
                                                                                                                      + bounds.height ) ) ) )
                                {
                                    scrollPane.getVerticalScrollBar().setValue( bounds.y );
                                }
                            }
                        }
                    }
                }
                // Publishes the selection even when no tile matched, so the Selection always
                // receives the current tile selection.
                notifySelectionChanged();
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showFolder( final Folder folder, final boolean reload )
    {
        // Recorded before the callback runs, so a selectionChanged arriving meanwhile compares
        // against the folder being loaded.
        currentFolder = folder;
        IconRegistry.executeWithPane( panel, new AsyncCallback<Object, Integer>()
        {

            public Object call() throws Exception
            {
                // With reload false the folder's cached content is shown without being read again.
                if( folder != null && reload )
                {
                    folder.reload();
                }
                // Recaptures the Selection's files just before loading, so they are selected again
                // after the rebuild.
                pendingSelection = selection.getCurrentFiles();
                loadFiles( folder );
                return null;
            }

            @Override
            public void onSuccess( Object result )
            {
                // nothing to do
            }

            public int getMinimumTime()
            {
                return 500;
            }

            public int getSleepTime()
            {
                return 1500;
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        // Rebuilds the tiles with the current filter state and the files already loaded, without
        // reading the folder again.
        rebuildItems();
        // In multi-selection modes the first visible file is selected and revealed. rebuildItems
        // queues the runnable that adds the tiles before selectAndReveal queues its own, so that
        // tile exists when the reveal runs.
        if( files != null && selectionModel.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION
            && files.size() > 0 )
        {
            selectAndReveal( files.get( 0 ) );
        }
    }

    /**
     * Filters allFiles into files by the file filter and the search text, then replaces the tiles
     * on the event thread and restores pendingSelection.
     */
    private void rebuildItems()
    {
        // The selection and the tiles are dropped before filtering, so no tile from an earlier
        // list stays selected.
        selectionModel.clearSelection( true );
        itemsPanel.removeAll();
        // Both filter inputs are read once, so all items are judged by the same settings.
        final String searchText = filterState.getSearchText();
        final FileFilter filter = filterState.getFileFilter();

        // A null files list means no folder is shown; the else branch then only empties the view.
        if( files != null )
        {
            // The list is reused and refilled from allFiles, so items hidden by an earlier filter
            // come back when the filter is relaxed.
            files.clear();
            if( allFiles != null )
            {
                for( FileItem item : allFiles )
                {
                    // The filter sees a File built from the item's name whose isFile reports true
                    // whatever is on disk, so it judges every entry as a file.
                    if( filter != null
                        && !filter.accept( new File( item.getName() )
                        {
                            @Override
                            public boolean isFile()
                            {
                                return true;
                            }

                        } ) )
                    {
                        continue;
                    }
                    // Case is ignored by lowercasing both sides and wrapping the text in
                    // asterisks: the search text "Sales" becomes "*sales*" and matches
                    // "q1_sales.rpt".
                    if( searchText != null && searchText.length() != 0
                        && !StringFunctions.likeCaseSensitive( item.getName().toLowerCase(), "*"
                            + searchText.toLowerCase() + "*" ) )
                    {
                        continue;
                    }
                    files.add( item );
                }
            }
            // Items are created on the event thread. The nested invokeLater below runs after all
            // adds, so layout is done before the pending selection is restored. The runnable reads
            // a copy of files taken when it is queued, and first removes the items of any earlier
            // run, so the last one queued wins.
            final List<FileItem> filesToShow = new ArrayList<FileItem>( files );
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // Removes the tiles of any earlier run still on screen before adding the new
                    // ones.
                    itemsPanel.removeAll();
                    for( int i = 0; i < filesToShow.size(); i++ )
                    {
                        FileItem item = filesToShow.get( i );
                        // Every tile shares the same item action and mouse listener, so clicks on
                        // any tile go through the same selection rules.
                        ThumbnailItem gridItem = new ThumbnailItem( item );
                        gridItem.addActionListener( itemAction );
                        gridItem.addMouseListener( itemMouseListener );
                        itemsPanel.add( gridItem );
                    }
                    // The second invokeLater runs after the adds, so layout and repaint come
                    // before the pending files are selected and revealed.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            itemsPanel.validate();
                            itemsPanel.repaint();
                            scrollPane.revalidate();
                            panel.repaint();
                            // Each pending file queues its own selectAndReveal, and each adds to
                            // the selection without clearing it.
                            if( pendingSelection != null )
                            {
                                for( FileItem target : pendingSelection )
                                {
                                    selectAndReveal( target );
                                }
                            }
                            // Cleared here so a later rebuild, such as a filter change, does not
                            // select these files again.
                            pendingSelection = null;
                        }
                    } );
                }
            } );
        }
        else
        {
            // No folder: empty the grid so the outer panel paints its message, and drop any
            // pending selection.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    itemsPanel.removeAll();
                    itemsPanel.validate();
                    itemsPanel.repaint();
                    scrollPane.revalidate();
                    panel.repaint();
                    pendingSelection = null;
                }
            } );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The localized description serves as the text of this view wherever the view is shown by
        // name.
        return Messages.get( "view.preview.description" );
    }

    /**
     * Linear search by equals over the grid; returns -1 for a tile that is no longer in
     * itemsPanel, for example after a rebuild.
     */
    private int indexOf( ThumbnailItem item )
    {
        for( int i = 0; i < itemsPanel.getComponentCount(); i++ )
        {
            if( item.equals( itemsPanel.getComponent( i ) ) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * One tile: it paints its own icon, reflection, border and label in paintComponent and carries
     * the mouse, focus and key bindings for selection and navigation.
     */
    protected class ThumbnailItem extends JPanel
    {
        private final FileItem fileItem;

        /**
         * Kept apart from the focus state; setSelected combines both when choosing the border.
         */
        private boolean selected;

        /**
         * Listeners run in the order they were added, on mouse press and on Enter over an
         * unselected tile.
         */
        private List<ActionListener> listeners = new ArrayList<ActionListener>();

        /**
         * Together these give a preferred size of 110 × 130 pixels: 96 + 2 × 7 wide and 96 + 2 × 7
         * + 20 high.
         */
        private int thumbWidth = 96;

        private int thumbHeight = 96;

        private int padding = 7;

        private int labelHeight = 20;

        /**
         * Starts as the file name and becomes HTML with bold matches when highlight text is set;
         * the label and the tooltip both show it.
         */
        private String name;

        /**
         * Null until a thumbnail is set; paintComponent then falls back to the loading icon.
         */
        private Icon icon;

        /**
         * Mirrored copy of the icon's lower part, built on first paint and dropped by setIcon so
         * it follows the current icon.
         */
        private BufferedImage reflection;

        private Icon loadingIcon;

        /**
         * Never added to the tile: it only lays out and prints the name into a clipped Graphics
         * during painting.
         */
        private JLabel label = new JLabel();

        public ThumbnailItem( FileItem fileItem )
        {
            super( new BorderLayout() );
            // The plain border is set before the file item is assigned, and setSelected then
            // chooses the border for the unselected state.
            setBorder( plainBorder );
            setSelected( false );
            this.fileItem = fileItem;
            // The tooltip keeps the plain name, while name may become HTML below; getToolTipText
            // later returns the possibly HTML name.
            this.name = fileItem.getName();
            // to support html toolTip
            setToolTipText( name );
            String highlightText = filterState.getHighlightText();
            if( highlightText != null && highlightText.length() > 0 )
            {
                // Pattern.quote makes the highlight text match literally and $0 puts the matched
                // text back, case-sensitive: highlight "rep" turns "report.rpt" into
                // "<b>rep</b>ort.rpt" before the HTML wrapping.
                name = name.replaceAll( Pattern.quote( highlightText ), "<b>$0</b>" );
                name = "<html><nobr>" + name + "</nobr></html>";
            }
            setFocusable( true );
            // Traversal keys are disabled so Tab and Shift+Tab reach the "nextFocus" and
            // "prevFocus" bindings instead of the focus manager.
            setFocusTraversalKeysEnabled( false );

            // placeholder icon shown until the thumbnail is loaded
            loadingIcon = new ImageIcon( asyncLoader.getLoadingImage() );

            setupInteraction();

            // A file that already has a thumbnail gets it at once; any other tile is queued with
            // the loader.
            if( fileItem.hasThumbnail() )
            {
                setIcon( asyncLoader.loadThumbnail( fileItem ) );
            }
            else
            {
                asyncLoader.enqueue( this );
            }

            // Each tile has its own drag recognizer, with this panel as listener, so dragging from
            // a tile drags the whole current selection.
            DragSource dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY, ThumbnailPanel.this );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            // Falls back to the loading image while no thumbnail is set.
            if( icon == null )
            {
                icon = loadingIcon;
            }
            int width = getWidth();
            int height = getHeight();

            int iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();
            // Centers the icon horizontally and sits its bottom edge labelHeight + padding above
            // the tile's bottom: a 130-pixel tile with a 96-pixel icon gives y = 130 − 20 − 7 − 96
            // = 7.
            int x = ( width - iconWidth ) / 2;
            int y = height - labelHeight - padding - iconHeight;

            icon.paintIcon( this, g, x, y );

            // The reflection is built only once the icon reports real sizes; an icon still
            // reporting -1 is tried again on the next paint.
            if( reflection == null )
            {
                int iw = icon.getIconWidth();
                int ih = icon.getIconHeight();
                if( iw != -1 && ih != -1 )
                {
                    // The reflection is at most 27 pixels high, the gap between the icon and the
                    // tile's bottom edge.
                    reflection = createReflection( icon, labelHeight + padding );
                }
            }
            if( reflection != null )
            {
                g.drawImage( reflection, x, y + iconHeight, this );
            }

            // Covers the reflection with the background color, going from half transparent (alpha
            // 127) at the icon's bottom edge to opaque 27 pixels lower, so the mirror image fades
            // out.
            Color color = getBackground();
            ( (Graphics2D)g ).setPaint( new GradientPaint( x,
                                                           y + iconHeight,
                                                           new Color( color.getRed(),
                                                                      color.getGreen(),
                                                                      color.getBlue(),
                                                                      127 ),
                                                           x,
                                                           y + iconHeight + labelHeight + padding,
                                                           new Color( color.getRed(),
                                                                      color.getGreen(),
                                                                      color.getBlue(),
                                                                      255 ) ) );
            g.fillRect( x, y + iconHeight, iconWidth, labelHeight + padding );

            // The border is painted here around the icon area instead of the whole tile; a
            // 96-pixel icon at x = 7, y = 7 gets a border rectangle from (0, 0) sized 110 × 110.
            getBorder().paintBorder( this,
                                     g,
                                     x - padding,
                                     y - padding,
                                     iconWidth + padding * 2,
                                     iconHeight + padding * 2 );

            // now draw the label
            g.setColor( Color.BLACK );

            // draw the label text below the icon
            label.setText( name );

            // Width of the ellipsis, kept free at the right edge when a name is cut.
            int fmWidth = label.getFontMetrics( label.getFont() ).stringWidth( "..." );

            // Calling getPreferredSize on the label also lays out its text, which the HTML View
            // read below depends on.
            Dimension preferredSize = label.getPreferredSize(); // here we do layouting of the label

            // Only a name rendered as HTML has a View under the "html" client property; a plain
            // name that is too wide is just held to the tile width.
            if( preferredSize.width > width )
            { // too wide?
                preferredSize.width = width; // restrain to thumbnail width
                View view = (View)label.getClientProperty( "html" );
                if( view != null )
                {
                    // Walks the characters left to right and cuts at the first one whose x
                    // position reaches the tile width minus the ellipsis width: with a 110-pixel
                    // tile and a 12-pixel ellipsis, the first character starting at x ≥ 98.
                    int viewLength = view.getDocument().getLength();
                    for( int i = 0; i < viewLength; i++ )
                    {
                        try
                        {
                            Shape viewToModel =
                                view.modelToView( i,
                                                  new Rectangle( 0,
                                                                 0,
                                                                 preferredSize.width,
                                                                 preferredSize.height ),
                                                  Position.Bias.Forward );
                            if( viewToModel instanceof Rectangle )
                            {
                                if( ( (Rectangle)viewToModel ).x >= width - fmWidth )
                                {
                                    // Cuts from one character before the one that reached the
                                    // limit, replaces the rest with "...", and stops; the next
                                    // paint calls setText again, which restores the full name
                                    // before cutting it anew.
                                    int offset = i > 0 ? i - 1 : i;
                                    view.getDocument().remove( offset, viewLength - offset );
                                    view.getDocument().insertString( offset,
                                                                     "...",
                                                                     new SimpleAttributeSet() );
                                    break;
                                }
                            }
                        }
                        catch( BadLocationException e )
                        {
                            break;
                        }
                    }
                }
            }

            // The label is printed into a child Graphics at the bottom center of the tile; its
            // bounds are set to the same size so its text is laid out for that area.
            Graphics trans =
                g.create( width / 2 - preferredSize.width / 2,
                          height - preferredSize.height,
                          preferredSize.width,
                          preferredSize.height );
            label.setBounds( width / 2 - preferredSize.width / 2,
                             height - preferredSize.height,
                             preferredSize.width,
                             preferredSize.height );
            label.print( trans );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getPreferredSize()
        {
            // Fixed size independent of the icon, so every cell of the grid is the same size.
            return new Dimension( thumbWidth + padding * 2, thumbHeight + padding * 2 + labelHeight );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintBorder( Graphics g )
        {
            // we draw the border when painting thumbnail
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getToolTipText( MouseEvent event )
        {
            // Returns the possibly HTML name, so highlighted parts also appear bold in the
            // tooltip.
            return name;
        }

        /**
         * Paints the icon upside down by moving the origin to the bottom and flipping the y axis,
         * then keeps only the top min(height, iconHeight) rows: a 96-pixel icon with height 27
         * yields the mirrored bottom 27 rows.
         */
        private BufferedImage createReflection( Icon icon1, int height )
        {
            int width = icon1.getIconWidth();
            int iconHeight = icon1.getIconHeight();
            BufferedImage reflectedImage =
                new BufferedImage( width, iconHeight, BufferedImage.TYPE_INT_ARGB );

            Graphics2D graphics = reflectedImage.createGraphics();
            graphics.translate( 0, iconHeight );
            graphics.scale( 1.0, -1.0 );
            icon.paintIcon( this, graphics, 0, 0 );
            graphics.dispose();

            return reflectedImage.getSubimage( 0, 0, width, Math.min( height, iconHeight ) );
        }

        /**
         * Wires hover and focus borders, the press-to-select behavior, and the keyboard bindings
         * for selecting, moving and approving.
         */
        private void setupInteraction()
        {
            addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseExited( MouseEvent e )
                {
                    // On exit the border falls back to the selected or plain variant, keeping the
                    // focus outline only if the tile owns the focus.
                    if( isSelected() )
                    {
                        setBorder( isFocusOwner() ? focusedSelectedBorder : selectedBorder );
                    }
                    else
                    {
                        setBorder( isFocusOwner() ? focusedBorder : plainBorder );
                    }
                }

                @Override
                public void mouseEntered( MouseEvent e )
                {
                    // Hovering shows the focused variant of the border even without focus.
                    if( isSelected() )
                    {
                        setBorder( focusedSelectedBorder );
                    }
                    else
                    {
                        setBorder( focusedBorder );
                    }
                }

                @Override
                public void mousePressed( MouseEvent e )
                {
                    // Focus is requested before the listeners run, so focusGained can set this
                    // tile as the anchor for the next Shift click.
                    requestFocus();
                    repaint();
                    // Carries the mouse event's modifiers, so itemAction applies the same Shift
                    // and menu-shortcut rules as for clicks.
                    ActionEvent action = new ActionEvent( ThumbnailItem.this, 0, null, e.getModifiers() );
                    for( ActionListener listener : listeners )
                    {
                        listener.actionPerformed( action );
                    }
                    if( isSelected() )
                    {
                        setBorder( focusedSelectedBorder );
                    }
                    else
                    {
                        setBorder( focusedBorder );
                    }
                }
            } );

            addFocusListener( new FocusListener()
            {
                public void focusLost( FocusEvent e )
                {
                    // On focus loss the dotted outline goes away while the selection frames stay.
                    if( !isSelected() )
                    {
                        setBorder( plainBorder );
                    }
                    else
                    {
                        setBorder( selectedBorder );
                    }
                    repaint();
                }

                public void focusGained( FocusEvent e )
                {
                    // The focused tile becomes the anchor for later Shift ranges.
                    focusedItem = ThumbnailItem.this;
                    repaint();

                    Rectangle bounds = getBounds();
                    if( getParent() != null )
                    {
                        JScrollPane scrollPane = (JScrollPane)getParent().getParent().getParent();
                        Rectangle viewRect = scrollPane.getViewport().getViewRect();
                        // Scrolls the tile into view by the same corner test as selectAndReveal,
                        // so keyboard moves that leave the viewport scroll the grid.
                        if( !( viewRect.contains( bounds.getLocation() ) || viewRect.contains( new Point( bounds.getLocation().x
                                                                                                              + bounds.width,
                                                                                                          bounds.getLocation().y
                                                                                                              + bounds.height ) ) ) )
                        {
                            scrollPane.getVerticalScrollBar().setValue( bounds.y );
                        }
                    }
                    if( isSelected() )
                    {
                        setBorder( focusedSelectedBorder );
                    }
                    else
                    {
                        setBorder( focusedBorder );
                    }
                }
            } );

            // special key bindings to select with space or ctrl+space
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0 ), "select" );
            // Plain, Shift and menu-shortcut Space all go to "select"; the key event's modifiers
            // decide in applySelection whether to replace, toggle or extend.
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "select" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, InputEvent.SHIFT_MASK ), "select" );
            // other navigation
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 ), "nextFocus" );
            // Tab and Shift+Tab leave the grid as a whole, through the last or the first tile
            // respectively.
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.SHIFT_MASK ), "prevFocus" );
            // Enter makes sure the tile is selected and then approves.
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "selectEnter" );
            // Each arrow is bound plain, with Shift and with the menu shortcut key; the action
            // reads the modifiers to choose between moving the selection, extending it, or moving
            // focus only.
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ), "right" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ), "left" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK ), "right" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK ), "left" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "right" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "left" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK ), "down" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "down" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "down" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.SHIFT_MASK ), "up" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "up" );
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "up" );
            // The same shortcut as on the outer panel, whose binding forwards to this action on
            // the first tile.
            getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_A,
                                                       Toolkit.getDefaultToolkit()
                                                              .getMenuShortcutKeyMask() ), "selectAll" );

            getActionMap().put( "select", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Passes this tile as both the previous and the next tile, so Space toggles or
                    // replaces the selection with this tile.
                    applySelection( e, ThumbnailItem.this, ThumbnailItem.this );
                }
            } );

            getActionMap().put( "nextFocus", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Moves focus on from the last tile, so Tab skips past the rest of the grid
                    // instead of walking through every tile.
                    Component[] components = itemsPanel.getComponents();
                    if( components != null && components.length > 0 )
                    {
                        components[components.length - 1].transferFocus();
                    }
                    else
                    {
                        transferFocus();
                    }
                }
            } );

            getActionMap().put( "prevFocus", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Moves focus back from the first tile, leaving the grid in the backward
                    // direction.
                    Component[] components = itemsPanel.getComponents();
                    if( components != null && components.length > 0 )
                    {
                        components[0].transferFocusBackward();
                    }
                    else
                    {
                        transferFocusBackward();
                    }
                }
            } );

            getActionMap().put( "selectEnter", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {

                    // the enter action will just ensure the selection of the focused element
                    if( !isSelected() )
                    {
                        // An unselected tile is first selected through the same listeners as a
                        // click, using the key's modifiers, so Enter always approves the focused
                        // tile's selection.
                        ActionEvent action = new ActionEvent( ThumbnailItem.this, 0, null, e.getModifiers() );
                        for( ActionListener listener : listeners )
                        {
                            listener.actionPerformed( action );
                        }
                    }
                    // and accept the selection using the approve handler when present
                    if( approveHandler != null )
                    {
                        approveHandler.approve();
                    }
                }
            } );

            getActionMap().put( "right", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // At the last tile nothing happens; with the menu shortcut key alone, focus
                    // moves without changing the selection.
                    int i = indexOf( ThumbnailItem.this );
                    if( i < itemsPanel.getComponentCount() - 1 )
                    {
                        i++;
                        Component component = itemsPanel.getComponent( i );
                        if( component instanceof ThumbnailItem )
                        {
                            ThumbnailItem next = (ThumbnailItem)component;
                            if( e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() )
                            {
                                applySelection( e, ThumbnailItem.this, next );
                            }
                            next.requestFocus();
                        }
                    }
                }
            } );

            getActionMap().put( "left", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Mirror of "right": at the first tile nothing happens, and with the menu
                    // shortcut key alone only the focus moves.
                    int i = indexOf( ThumbnailItem.this );
                    if( i > 0 )
                    {
                        i--;
                        Component component = itemsPanel.getComponent( i );
                        if( component instanceof ThumbnailItem )
                        {
                            ThumbnailItem next = (ThumbnailItem)component;
                            if( e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() )
                            {
                                applySelection( e, ThumbnailItem.this, next );
                            }
                            next.requestFocus();
                        }
                    }
                }
            } );
            getActionMap().put( "down", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Walks forward until a tile lies on a lower row at or right of this tile's x,
                    // feeding each tile passed to applySelection, so Shift+Down selects everything
                    // in between and a plain Down leaves only the final tile selected.
                    int i = indexOf( ThumbnailItem.this );
                    Point location = getLocation();
                    int x = location.x;
                    int y = location.y;
                    boolean passedY = false;
                    boolean passedX = false;
                    ThumbnailItem lastItem = ThumbnailItem.this;
                    // With columns at x 0, 120, 240 and 360, starting at index 1 (x 120): indexes
                    // 2 and 3 are on the same row, index 4 is lower but at x 0, and index 5 at x
                    // 120 ends the walk. On a shorter last row the walk stops at the last tile.
                    while( i < itemsPanel.getComponentCount() - 1 && ( !passedY || !passedX ) )
                    {
                        i++;
                        Component component = itemsPanel.getComponent( i );
                        if( component instanceof ThumbnailItem )
                        {
                            ThumbnailItem next = (ThumbnailItem)component;
                            location = next.getLocation();
                            if( !passedY )
                            {
                                if( location.y > y )
                                {
                                    passedY = true;
                                }
                            }
                            if( passedY && !passedX )
                            {
                                if( location.x >= x )
                                {
                                    passedX = true;
                                }
                            }
                            if( e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() )
                            {
                                applySelection( e, lastItem, next );
                            }
                            lastItem = next;
                        }
                    }
                    // Focus moves to the last tile reached, which scrolls it into view through
                    // focusGained.
                    lastItem.requestFocus();
                }
            } );
            getActionMap().put( "up", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Mirror of "down": walks backward until a tile lies on a higher row at or
                    // left of this tile's x; from index 5 at x 120 on the second row it passes 4,
                    // 3 and 2 and stops at 1.
                    int i = indexOf( ThumbnailItem.this );
                    Point location = getLocation();
                    int x = location.x;
                    int y = location.y;
                    boolean passedY = false;
                    boolean passedX = false;
                    ThumbnailItem lastItem = ThumbnailItem.this;
                    while( i > 0 && ( !passedY || !passedX ) )
                    {
                        i--;
                        Component component = itemsPanel.getComponent( i );
                        if( component instanceof ThumbnailItem )
                        {
                            ThumbnailItem next = (ThumbnailItem)component;
                            location = next.getLocation();
                            if( !passedY )
                            {
                                if( location.y < y )
                                {
                                    passedY = true;
                                }
                            }
                            if( passedY && !passedX )
                            {
                                if( location.x <= x )
                                {
                                    passedX = true;
                                }
                            }
                            if( e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() )
                            {
                                applySelection( e, lastItem, next );
                            }
                            lastItem = next;
                        }
                    }
                    lastItem.requestFocus();
                }
            } );

            getActionMap().put( "selectAll", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Adds every unselected tile without clearing first; tiles already selected
                    // are left as they are.
                    for( int i = 0; i <= itemsPanel.getComponentCount() - 1; i++ )
                    {
                        Component component = itemsPanel.getComponent( i );
                        if( component instanceof ThumbnailItem )
                        {
                            ThumbnailItem next = (ThumbnailItem)component;
                            if( !next.isSelected() )
                            {
                                selectionModel.select( next );
                            }
                        }
                    }
                }
            } );

        }

        /**
         * Applies one navigation step from lastItem to next according to the key's modifiers.
         */
        private void applySelection( ActionEvent e, ThumbnailItem lastItem, ThumbnailItem next )
        {
            // Without modifiers the selection is cleared and next is then toggled by its own
            // state; with a modifier, an unselected next is added to the selection.
            if( !next.isSelected() || e.getModifiers() == 0 )
            {
                // Moving without modifiers replaces the selection, so a plain arrow key leaves
                // only the tile reached selected.
                if( e.getModifiers() == 0 )
                {
                    selectionModel.clearSelection( false );
                }
                if( next.isSelected() )
                {
                    selectionModel.deselect( next );
                }
                else
                {
                    selectionModel.select( next );
                }
            }
            else if( e.getModifiers() == InputEvent.SHIFT_MASK || e.getModifiers() == Toolkit.getDefaultToolkit()
                                                                                            .getMenuShortcutKeyMask() )
            {
                // moving with a modifier onto an already selected item
                // deselects the previous item
                if( lastItem.isSelected() )
                {
                    // Backing a Shift range up onto a selected tile shrinks it: with A, B and C
                    // selected, Shift+Left from C to B deselects C.
                    selectionModel.deselect( lastItem );
                }
            }
        }

        public void addActionListener( ActionListener listener )
        {
            // Listeners are never removed; each rebuild creates new tiles instead.
            listeners.add( listener );
        }

        public void setSelected( boolean selected )
        {
            this.selected = selected;
            // Chooses the border by combining the selection with the current focus, so a change of
            // selection keeps the focus outline.
            if( isSelected() )
            {
                setBorder( isFocusOwner() ? focusedSelectedBorder : selectedBorder );
            }
            else
            {
                setBorder( isFocusOwner() ? focusedBorder : plainBorder );
            }
        }

        public boolean isSelected()
        {
            return selected;
        }

        public FileItem getFileItem()
        {
            return fileItem;
        }

        public void setIcon( ImageIcon icon )
        {
            // The reflection is dropped so the next paint builds it from the new icon.
            reflection = null;
            this.icon = icon;
            repaint();
        }

    }

    /**
     * Paints a tile's border: a dotted outline when focused, nested selection frames when
     * selected, and a single frame where the plain border draws its gray line.
     */
    private class ItemBorder extends AbstractBorder
    {
        /**
         * Seven pixels on each side, equal to the plain border's six empty pixels plus its
         * one-pixel line.
         */
        private int size = 7;

        private boolean focused;

        private final boolean selected;

        public ItemBorder( boolean selected, boolean focused )
        {
            this.selected = selected;
            this.focused = focused;
        }

        @Override
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
        {
            g.setColor( selectionColor );
            // Focus draws a dotted outline with one-pixel dashes and gaps around the outer edge,
            // then switches to the grid color and a solid stroke for the rest.
            if( focused )
            {
                float[] pattern = { 1f, 1f };
                BasicStroke stroke =
                    new BasicStroke( 1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, pattern, 0f );
                ( (Graphics2D)g ).setStroke( stroke );
                g.drawRect( x, y, width - 1, height - 1 );
                g.setColor( gridColor );
                ( (Graphics2D)g ).setStroke( new BasicStroke( 1f ) );
            }
            if( selected )
            {
                g.setColor( selectionColor );
                // Draws three frames 3, 4 and 5 pixels in from the edge, colored selection, white,
                // selection; the last color set is the selection color.
                for( int i = 2; i < 5; i++ )
                {
                    if( i == 3 )
                    {
                        g.setColor( Color.WHITE );
                    }
                    else
                    {
                        g.setColor( selectionColor );
                    }
                    g.drawRect( x + 1 + i, y + 1 + i, width - 3 - 2 * i, height - 3 - 2 * i );
                }
            }
            // The final frame sits 6 pixels in, where the plain border draws its line, so tiles
            // line up whatever their state; it uses the grid color when only focused and the
            // selection color when selected.
            int i = 5;
            g.drawRect( x + 1 + i, y + 1 + i, width - 3 - 2 * i, height - 3 - 2 * i );
        }

        @Override
        public Insets getBorderInsets( Component c )
        {
            return new Insets( size, size, size, size );
        }

        @Override
        public Insets getBorderInsets( Component c, Insets insets )
        {
            // Fills the given Insets object instead of allocating a new one, as the two-argument
            // variant allows.
            insets.bottom = size;
            insets.right = size;
            insets.top = size;
            insets.left = size;
            return insets;
        }
    }
}
