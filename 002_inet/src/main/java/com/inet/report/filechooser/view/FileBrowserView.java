/*
 * Shows the files of the selected folder as a grid of thumbnail tiles, each drawn with a mirrored
 * reflection, a selection border and a name label, and keeps the grid in step with a shared
 * FileSelection and TreeStructure. When the selected folder differs from currentFolder, showItem
 * refreshes the node under a lock, records the files to re-select in pendingFiles and calls
 * loadFiles. loadFiles sorts the folder's reports into allFiles, and applyFilter copies the ones
 * that pass the filters into visibleFiles and rebuilds the FileItemPanel tiles on the event
 * thread. Clicks and keys on the tiles change FileSelectionModel, whose listener publishes the
 * chosen files back to the selection with this view as source, and onSelectionChanged skips events
 * from that source. The outer panel is built lazily, and several callbacks do nothing until it
 * exists and is showing.
 */
package com.inet.report.filechooser.view;

import com.inet.guilib.AsyncCallback;
import com.inet.lib.util.StringFunctions;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.context.FileContextMenu;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.structure.StructureListener;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.transferable.FileDropListener;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.FileChooserIcons;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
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
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;

/**
 * View that shows the files of the current folder as thumbnails.
 */
public class FileBrowserView implements StructureListener, FileViewer, DragGestureListener, PropertyChangeListener {

    /**
     * Created on the first getPanel call; onSelectionChanged and onNodeChanged test it for null
     * and isShowing to skip all work before the view is displayed.
     */
    private JPanel rootPanel;

    /**
     * Holds one FileItemPanel per visible file, in the order of visibleFiles. Keyboard navigation
     * and shift ranges work on indexes into this container through indexOfItem, so that order is
     * what defines "next" and "previous".
     */
    private JPanel itemContainer;

    /**
     * Shared by every tile through addActionListener. Tiles fire it from mousePressed and from the
     * Enter binding, and it turns the event modifiers into a selection change.
     */
    private ActionListener itemActionListener;

    /**
     * Tracks the selected tiles. The listener added in the constructor republishes each change, so
     * any select, deselect or clear made here reaches the shared FileSelection.
     */
    private FileSelectionModel selectionManager;

    private JScrollPane scrollPane;

    /**
     * Added both to the container and to every tile. A right press selects the tile under the
     * pointer, a left double click notifies approval, and the context menu opens on whichever of
     * press or release the platform reports as the popup trigger, so both handlers check for it.
     */
    private MouseAdapter itemMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                selectItem(e);
            }
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && approveListener != null) {
                approveListener.notifyApproved();
            }
            if (e.isPopupTrigger()) {
                Point p = e.getPoint();
                contextMenu.show(e.getComponent(), p.x, p.y);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                Point p = e.getPoint();
                contextMenu.show(e.getComponent(), p.x, p.y);
            }
        }

        // When the source is the container and not a tile, nothing is selected. With two or more
        // tiles selected in a multi-selection mode the selection is kept, so the context menu acts
        // on all of them. Otherwise the clicked tile replaces the selection. The explicit clear is
        // skipped in single-selection mode.
        private void selectItem(MouseEvent e) {
            if (e.getSource() instanceof FileItemPanel) {
                if (selectionManager.getMode() == ListSelectionModel.SINGLE_SELECTION
                    || selectionManager.getSelectionCount() <= 1) {
                    if (selectionManager.getMode() != ListSelectionModel.SINGLE_SELECTION) {
                        selectionManager.clearSelection(false);
                    }
                    FileItemPanel item = (FileItemPanel) e.getSource();
                    selectionManager.select(item);
                }
            }
        }
    };

    /**
     * The filtered, sorted files that currently have tiles. It is null when no folder is loaded,
     * and the root panel paints an empty-folder message whenever it is null or empty.
     */
    private List<FileEntry> visibleFiles;

    /**
     * The unfiltered, sorted files of the loaded folder, used as the source for each applyFilter
     * pass. Its size picks between the "no files" and "no matching files" messages.
     */
    private ArrayList<FileEntry> allFiles;

    /**
     * The tile that last gained focus. The item action listener uses it as the anchor of a shift
     * range before falling back to the keyboard focus owner. revealFile sets it without moving
     * focus.
     */
    private FileItemPanel focusedItem = null;

    private Color borderColor = Color.LIGHT_GRAY;

    /**
     * Replaced in the constructor by the selection colour of a text field, so selected tiles
     * follow the look and feel. This value is used only when that colour is null.
     */
    private Color highlightColor = new Color(222, 125, 51);

    private Border selectedBorder = new ItemBorder(true, false);

    private Border focusedSelectedBorder = new ItemBorder(true, true);

    private Border focusedBorder = new ItemBorder(false, true);

    /**
     * Insets are 6 empty plus 1 line, so 7 in total, which equals the ItemBorder gap of 7.
     * Swapping between this and the ItemBorder variants on hover, focus or selection therefore
     * does not shift the tile's content.
     */
    private Border normalBorder =
            BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6), BorderFactory.createLineBorder(borderColor));

    private final FileSelection selection;

    private final TreeStructure structureModel;

    private final ThumbnailLoader iconProvider;

    private final FilterModel filterModel;

    /**
     * Files that should be selected again after the next rebuild of the tiles. showItem and
     * onNodeChanged fill it from the selection, and the deferred runnable in applyFilter reveals
     * them and then sets it back to null.
     */
    private FileEntry[] pendingFiles;

    private FileContextMenu contextMenu;

    private final FileActions actions;

    private final ClipboardFileCopier dropHandler;

    private final ApprovalNotifier approveListener;

    /**
     * The folder last passed to showItem. It is set before the asynchronous load starts, so later
     * events are compared against the requested folder even while that load is still running.
     */
    private FolderEntry currentFolder;

    /**
     * A selectionMode of 0 takes the selection's view mode, and any other value forces single
     * selection. The view registers as a listener on both the selection and the structure model,
     * and it builds the context menu before any tile exists.
     */
    public FileBrowserView(FileSelection selection, TreeStructure structureModel, ThumbnailLoader iconProvider,
                           FilterModel filterModel, FileActions actions, ClipboardFileCopier dropHandler, ApprovalNotifier approveListener,
                           int selectionMode) {
        this.selection = selection;
        this.structureModel = structureModel;
        this.iconProvider = iconProvider;
        this.filterModel = filterModel;
        this.actions = actions;
        this.dropHandler = dropHandler;
        this.approveListener = approveListener;
        // A temporary text field supplies the look-and-feel selection colour used by ItemBorder.
        Color selectionBackground = new JTextField().getSelectionColor();
        if (selectionBackground != null) {
            highlightColor = selectionBackground;
        }

        selection.addListener(this);
        structureModel.addListener(this);
        contextMenu = new FileContextMenu(actions, selection, true);

        selectionManager =
                new FileSelectionModel(selectionMode == 0 ? selection.getViewMode() : ListSelectionModel.SINGLE_SELECTION);
        // Every change in the selection model is pushed out through notifySelectionChanged,
        // including clears made while tiles are rebuilt.
        selectionManager.addSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                notifySelectionChanged();
            }
        });

        // Works out the anchor tile: focusedItem, or else the keyboard focus owner, or else the
        // clicked tile. Without Shift, or when the anchor is no longer in the container (index
        // -1), the anchor becomes the clicked tile. The loop then visits every index from the
        // anchor to the clicked tile inclusive. For example, with the anchor at 2 and a Shift
        // click at 5 it visits 2, 3, 4 and 5.
        itemActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!(e.getSource() instanceof FileItemPanel)) {
                    return;
                }
                int firstIndex = -1;
                boolean firstSelected = false;
                int tmpFocusedItem = 0;

                Component focusedComponent = focusedItem;
                if (focusedComponent == null) {
                    focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                }
                FileItemPanel tmpFocusedFileItem = null;
                if (focusedComponent instanceof FileItemPanel) {
                    tmpFocusedFileItem = (FileItemPanel) focusedComponent;
                } else {
                    tmpFocusedFileItem = (FileItemPanel) e.getSource();
                }
                if (tmpFocusedFileItem != null) {
                    tmpFocusedItem = indexOfItem(tmpFocusedFileItem);
                    firstSelected = tmpFocusedFileItem.isSelected();
                }

                // The tests below use bit masks, so the mouse-button bits that mousePressed copies
                // from the MouseEvent into these modifiers do not affect the outcome.
                int modifiers = e.getModifiers();
                int currentIndex = indexOfItem((FileItemPanel) e.getSource());
                if (tmpFocusedItem == -1 || (modifiers & ActionEvent.SHIFT_MASK) == 0) {
                    tmpFocusedItem = currentIndex;
                }
                // When anchor and target are the same the step is -1, but the loop ends after its
                // first pass because the ready check below fails, so the direction does not
                // matter.
                int step = (tmpFocusedItem < currentIndex) ? 1 : -1;
                boolean ready = true;
                while (ready) {
                    Component component = itemContainer.getComponent(tmpFocusedItem);
                    if (component instanceof FileItemPanel) {
                        FileItemPanel fileComponent = ((FileItemPanel) component);
                        // Shift with a selected anchor in multiple-interval mode adds every tile
                        // in the range. A plain click clears and selects the single target.
                        // Menu-shortcut clicks toggle each visited tile. Shift with an unselected
                        // anchor, or outside multiple-interval mode, matches only the toggle
                        // branch and then only when the menu key is also held.
                        if (firstSelected && selectionManager.getMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                            && (modifiers & ActionEvent.SHIFT_MASK) != 0) {
                            if (selectionManager.getMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                && (modifiers & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 0 && (modifiers & ActionEvent.SHIFT_MASK) == 0) {
                                selectionManager.clearSelection(false);
                            }
                            selectionManager.select(fileComponent);
                        } else if ((modifiers & ActionEvent.SHIFT_MASK) == 0
                            && (modifiers & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 0) {
                            selectionManager.clearSelection(false);
                            selectionManager.select(fileComponent);
                        } else if ((modifiers & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) {
                            if (fileComponent.isSelected()) {
                                selectionManager.deselect(fileComponent);
                            } else {
                                selectionManager.select(fileComponent);
                            }
                        }
                    }
                    // The loop continues until the tile just handled is the clicked one, with
                    // bounds checks on the index. The step is added after the test, so the clicked
                    // tile itself is still processed.
                    ready = tmpFocusedItem != currentIndex && tmpFocusedItem > -1
                        && tmpFocusedItem <= itemContainer.getComponentCount() - 1;
                    tmpFocusedItem += step;
                }

                // In search results the tiles come from many folders, so a click fires a node
                // change for the clicked file's parent folder, with this view as source. Files
                // without a parent are skipped.
                FileEntry selectedFile = ((FileItemPanel) e.getSource()).getFile();
                if (selection.getNode() instanceof SearchResult2) {
                    FolderEntry node = selectedFile == null ? null : selectedFile.getParent();
                    if (node != null) {
                        structureModel.fireNodeChanged(FileBrowserView.this, node);
                    }
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public JPanel getPanel() {
        // The mouse listener on the container itself lets a popup trigger on empty space between
        // tiles open the context menu. selectItem ignores those events because their source is not
        // a tile.
        if (rootPanel == null) {
            buildUi();
            itemContainer.addMouseListener(itemMouseListener);
        }
        return rootPanel;
    }

    private void buildUi() {
        rootPanel = new JPanel(new BorderLayout()) {
            private String noFilesMessage = Messages.get("view.nofiles");

            private String noMatchingMessage = Messages.get("view.nomatchingfiles");

            // Children are painted first, and then, when no tile exists, a message is drawn
            // centred horizontally and one font height above the vertical centre. For example,
            // with a 400-pixel width and a 120-pixel text the message starts at x = 140.
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                if ((visibleFiles == null ? 0 : visibleFiles.size()) == 0) {
                    if (g instanceof Graphics2D) {
                        Graphics2D g2d = (Graphics2D) g;
                        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    }
                    g.setColor(getForeground());
                    int count = allFiles == null ? 0 : allFiles.size();
                    String noFilesFoundMessage = noMatchingMessage;
                    if (count == 0) {
                        noFilesFoundMessage = noFilesMessage;
                    }
                    FontMetrics fontMetrics = getFontMetrics(getFont());
                    g.drawString(noFilesFoundMessage,
                        (getWidth() / 2 - SwingUtilities.computeStringWidth(fontMetrics, noFilesFoundMessage) / 2),
                        (getHeight() / 2 - fontMetrics.getHeight()));
                }
            }
        };

        // The preferred size comes from PageLayout's own computation for the container, which is
        // what the scroll pane uses to size its view.
        itemContainer = new JPanel(new PageLayout(10, 10)) {
            @Override
            public Dimension getPreferredSize() {
                return ((PageLayout) getLayout()).getPreferredSize(this);
            }
        };
        scrollPane = new JScrollPane(itemContainer);
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // 130 equals a tile's preferred height (96 + 2 * 7 + 20), so a block scroll moves about
        // one row of tiles, not counting layout gaps.
        verticalScrollBar.setBlockIncrement(130);
        verticalScrollBar.setUnitIncrement(32);
        rootPanel.add(scrollPane);

        // The menu-shortcut+A key on the root panel finds the first tile's "selectAll" action and
        // runs it, so select all also works when no tile has focus. An empty container, or a first
        // child that is not a JComponent, does nothing.
        final KeyStroke selectAllKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        rootPanel.getInputMap().put(selectAllKey, "selectAll");
        rootPanel.getActionMap().put("selectAll", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (itemContainer.getComponentCount() > 0 && itemContainer.getComponent(0) instanceof JComponent) {
                    JComponent component = (JComponent) itemContainer.getComponent(0);
                    Object actionKey = component.getInputMap().get(selectAllKey);
                    Action action = component.getActionMap().get(actionKey);
                    if (action != null) {
                        ((AbstractAction) action).actionPerformed(e);
                    }
                }
            }
        });
        // The file actions are installed on the root panel. Drops onto the tile container are
        // accepted as copies and handled by a FileDropListener built from the shared selection,
        // structure and clipboard copier.
        actions.installFileActions(rootPanel);
        rootPanel.setDropTarget(new DropTarget(itemContainer, DnDConstants.ACTION_COPY,
            new FileDropListener(selection, structureModel, dropHandler)));
    }

    /**
     * {@inheritDoc}
     */
    public void dragGestureRecognized(final DragGestureEvent dge) {
        // Builds the dragged file array from the selected tiles in selection-model order. When
        // nothing is selected no drag is started. A null cursor lets the drag source pick its
        // default.
        List selected = selectionManager.getSelected();
        FileEntry[] files = new FileEntry[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            files[i] = ((FileItemPanel) selected.get(i)).getFile();
        }
        if (files.length > 0) {
            dge.startDrag(null, new FileTransferable(files, rootPanel));
        }
    }

    /**
     * The selection and the tiles are cleared at once, before the locked load runs, so stale tiles
     * cannot be clicked during the load. A null folder leaves visibleFiles null and allFiles
     * empty, which leads to the "no files" message.
     */
    private void loadFiles(final FolderEntry folder) {
        selectionManager.clearSelection(false);
        itemContainer.removeAll();
        FileChooserIcons.runWithLock(rootPanel, new AsyncCallback<Object, Integer>() {
            public Object call() throws Exception {
                if (folder == null) {
                    visibleFiles = null;
                } else {
                    visibleFiles = new ArrayList<FileEntry>();
                    visibleFiles.addAll(folder.getReports());
                }

                if (visibleFiles != null) {
                    // Sorts by display name ignoring case. For example, "b.rpt" and "A.rpt" come
                    // out as "A.rpt", "b.rpt".
                    Collections.sort(visibleFiles, new Comparator() {
                        public int compareByName(FileEntry resourece1, FileEntry resourece2) {
                            return resourece1.getDisplayName().compareToIgnoreCase(resourece2.getDisplayName());
                        }

                        public int compare(Object o, Object o1) {
                            return compareByName((FileEntry) o, (FileEntry) o1);
                        }
                    });
                }
                // allFiles is replaced by a fresh copy of the sorted list before applyFilter runs.
                // applyFilter then refills visibleFiles from this copy, which is why the two lists
                // must not share storage.
                allFiles = new ArrayList<FileEntry>();
                if (visibleFiles != null) {
                    allFiles.addAll(visibleFiles);
                }
                applyFilter();

                return null;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // A "keynavigation" property change becomes a synthetic Down key press when the new value
        // is Boolean.TRUE and an Up press otherwise. It is sent to the most recently selected
        // tile, or to the first tile when nothing is selected, so the tile's own arrow bindings
        // carry out the move. With no tile at all nothing is sent.
        if ("keynavigation".equals(evt.getPropertyName())) {
            List selected = selectionManager.getSelected();
            FileItemPanel renameFileItem = null;
            if (selected != null && selected.size() > 0) {
                // The last entry of the selection-model list is taken as the starting tile.
                FileItemPanel fileItemPanel = (FileItemPanel) selected.get(selected.size() - 1);
                if (fileItemPanel != null) {
                    renameFileItem = fileItemPanel;
                }
            }
            if (renameFileItem == null) {
                Component[] components = itemContainer.getComponents();
                if (components != null) {
                    for (Component component : components) {
                        if (component instanceof FileItemPanel) {
                            renameFileItem = (FileItemPanel) component;
                            break;
                        }
                    }
                }
            }
            if (renameFileItem != null) {
        		// Modifiers are 0, so the tile's "down" or "up" action treats this as a plain
        		// arrow: it clears the selection and selects the tile it reaches.
        		final KeyEvent keyEvent = new KeyEvent(renameFileItem, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, (Boolean.TRUE.equals(evt.getNewValue())) ? KeyEvent.VK_DOWN : KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        		renameFileItem.dispatchEvent(keyEvent);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onSelectionChanged(SelectionEvent e) {
        // Ignored while the panel is not built or not showing, for a null event, for events this
        // view fired itself (which would otherwise reload in a loop), and for events of kind 2.
        if (rootPanel != null && rootPanel.isShowing()) {
            if (e == null) {
                return;
            }
            if (e.getSource() == this) {
                return;
            }
            if (e.getKind() == 2) {
                return;
            }
            // Pending thumbnail loads are dropped as soon as a relevant event arrives, even when
            // the check below decides not to reload.
            iconProvider.clearQueue();
            FolderEntry node = selection.getNode();

            // A reload happens only for a different folder, or for the same folder when its state
            // is 0. With no current folder, it happens only when a node exists.
            boolean differentFolder = true;
            if (currentFolder != null) {
                if (currentFolder.equals(node)) {
                    differentFolder = node.getState() == 0;
                }
            } else {
                differentFolder = node != null;
            }
            if (differentFolder) {
                // Both lists are cleared only when the folder is reloaded, so events that do not
                // reload keep them.
                if (visibleFiles != null) {
                    visibleFiles.clear();
                }
                if (allFiles != null) {
                    allFiles.clear();
                }
                showItem(node, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onNodeChanged(Object source, FolderEntry node, FileEntry... entries) {
        // Acts only when the changed node is the same object as the selection's current node and
        // the panel is showing. The selection's files are recorded so that the next rebuild
        // selects them again.
        if (rootPanel == null || !rootPanel.isShowing() || node != selection.getNode()) {
            return;
        }
        pendingFiles = selection.getFiles();
        // With varargs, an empty call gives an empty array, so entries is null only when a caller
        // passes null explicitly. In that case pendingFiles is still updated but no reload is
        // considered.
        if (entries != null) {
            // Uses the same reload rule as onSelectionChanged: a different folder, or the same
            // folder with state 0, or no current folder and a non-null node.
            node = selection.getNode();

            boolean differentFolder = true;
            if (currentFolder != null) {
                if (currentFolder.equals(node)) {
                    differentFolder = node.getState() == 0;
                }
            } else {
                differentFolder = node != null;
            }
            if (differentFolder) {
                showItem(node, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onFolderChanged(Object source, RootEntry root) {
    }

    /**
     * Maps the selected tiles to their files in selection-model order and fires them with this
     * view as source, which onSelectionChanged then ignores. An empty selection fires an empty
     * array.
     */
    private void notifySelectionChanged() {
        List selected = selectionManager.getSelected();
        FileEntry[] files = new FileEntry[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            files[i] = ((FileItemPanel) selected.get(i)).getFile();
        }
        selection.fireFilesChanged(this, files);
    }

    /**
     * Deferred with invokeLater so that it runs after any tile creation already queued by
     * applyFilter and finds the new tiles. Every tile whose file equals the argument is added to
     * the selection without clearing it, and becomes the anchor without taking keyboard focus.
     */
    public void revealFile(final FileEntry file) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ArrayList<FileItemPanel> pendingSelection = new ArrayList<FileItemPanel>();
                final Component[] components = itemContainer.getComponents();
                for (Component component : components) {
                    if (component instanceof FileItemPanel) {
                        FileItemPanel item = (FileItemPanel) component;
                        if (item.getFile().equals(file)) {
                            pendingSelection.add(item);
                        }
                    }
                }

                for (FileItemPanel item : pendingSelection) {
                    selectionManager.select(item);
                    focusedItem = item;
                    Rectangle itemBounds = item.getBounds();
                    if (item.getParent() != null) {
                        // The container's parent is the viewport, whose parent is the scroll pane.
                        JScrollPane jScrollPane = (JScrollPane) item.getParent().getParent().getParent();
                        Rectangle viewport = jScrollPane.getViewport().getViewRect();
                        // Scrolls only when neither the top-left nor the bottom-right corner is
                        // visible, so a partly visible tile stays put. For example, with a view
                        // rect spanning y 0 to 300 and a tile at y 520 with height 130, both
                        // corners are outside and the scroll value becomes 520.
                        if (!viewport.contains(itemBounds.getLocation())
                            && !viewport.contains(new Point(itemBounds.getLocation().x + itemBounds.width, itemBounds.getLocation().y
                                + itemBounds.height))) {
                            jScrollPane.getVerticalScrollBar().setValue(itemBounds.y);
                        }
                    }
                }
                // Publishes the selection even when no tile matched the file.
                notifySelectionChanged();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void showItem(final FolderEntry node, final boolean refresh) {
        // currentFolder is updated before the locked work starts. The callback refreshes the node
        // only when asked to, captures the current selection's files for re-selection, and then
        // loads the folder.
        currentFolder = node;
        FileChooserIcons.runWithLock(rootPanel, new AsyncCallback<Object, Integer>() {

            public Object call() throws Exception {
                if (node != null && refresh) {
                    node.refresh();
                }
                pendingFiles = selection.getFiles();
                loadFiles(node);
                return null;
            }

            @Override
            public void onSuccess(Object t) {
                // do nothing
            }

            public int getMinimumTime() {
                return 500;
            }

            public int getSleepTime() {
                return 1500;
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        // Reapplies the filters to the loaded files. In a multi-selection mode the first visible
        // file is also revealed. Its invokeLater is queued after the one from applyFilter, so it
        // runs once the new tiles exist.
        applyFilter();
        if (visibleFiles != null && selectionManager.getMode() != ListSelectionModel.SINGLE_SELECTION && visibleFiles.size() > 0) {
            revealFile(visibleFiles.get(0));
        }
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private void applyFilter() {
        // Selection and tiles are cleared right away, and again inside the deferred runnable,
        // because another rebuild may have added tiles in between.
        selectionManager.clearSelection(true);
        itemContainer.removeAll();

        String filter = filterModel.getFilterText();
        FileFilter f = filterModel.getSelectedFilter();

        // A null visibleFiles means no folder is loaded, which takes the else branch that only
        // clears the grid.
        if (visibleFiles != null) {
            visibleFiles.clear();
            if (allFiles != null) {
                Iterator<FileEntry> iterator = allFiles.iterator();
                while (iterator.hasNext()) {
                    FileEntry item = iterator.next();
                    // A file is kept only if the selected FileFilter, when one is set, accepts a
                    // ClientFile made from the entry's name. The display name is not checked here.
                    if (f == null || f.accept(new ClientFile(item.getName()))) {
                        if (filter != null && filter.length() != 0) {
                            // The filter text becomes a case-insensitive contains match by
                            // lowercasing both sides and wrapping the text in wildcards. For
                            // example, the text "Sal" gives the pattern "*sal*", which matches
                            // "q3_sales.rpt". Empty or null text keeps every file that passed the
                            // FileFilter.
                            if (StringFunctions.likeCaseSensitive(item.getName().toLowerCase(), "*" + filter.toLowerCase() + "*")) {
                                visibleFiles.add(item);
                            }
                        } else {
                            visibleFiles.add(item);
                        }
                    }
                }
            }

            // Items are added on the event thread. The nested invokeLater makes layout and reveal
            // run only after every item has been added. The runnable reads a copy of visibleFiles
            // taken when it is queued, and first removes the items of any earlier run and their
            // selection, so the last one queued wins.
            final List<FileEntry> filesToShow = new ArrayList<FileEntry>(visibleFiles);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    selectionManager.clearSelection(true);
                    itemContainer.removeAll();
                    for (int i = 0; i < filesToShow.size(); i++) {
                        FileEntry file = filesToShow.get(i);
                        FileItemPanel item = new FileItemPanel(file);
                        item.addActionListener(itemActionListener);
                        item.addMouseListener(itemMouseListener);
                        itemContainer.add(item);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            itemContainer.validate();
                            itemContainer.repaint();
                            scrollPane.revalidate();
                            rootPanel.repaint();
                            // Pending files are revealed only after validate has given the tiles
                            // their bounds, so the scroll check in revealFile sees real positions.
                            // pendingFiles is then cleared, so later rebuilds do not re-select
                            // them.
                            if (pendingFiles != null) {
                                for (FileEntry file : pendingFiles) {
                                    revealFile(file);
                                }
                            }
                            pendingFiles = null;
                        }
                    });
                }
            });

        } else {
            // With no folder loaded the grid is emptied and the root panel's paint shows the "no
            // files" message. pendingFiles is dropped.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    itemContainer.removeAll();
                    itemContainer.validate();
                    itemContainer.repaint();
                    scrollPane.revalidate();
                    rootPanel.repaint();
                    pendingFiles = null;
                }
            });
        }
    }

    /**
     * @return the localized description of this view
     */
    @Override
    public String toString() {
        // The text comes from Messages under the preview description key.
        return Messages.get("view.preview.description");
    }

    /**
     * Linear search by equals. It returns -1 for a tile that is no longer in the container, for
     * example after a rebuild, and callers treat that as "no position".
     */
    private int indexOfItem(FileItemPanel item) {
        for (int i = 0; i < itemContainer.getComponentCount(); i++) {
            if (item.equals(itemContainer.getComponent(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One tile: a 96 by 96 thumbnail area with 7 pixels of padding and a 20-pixel label strip, a
     * faded reflection under the image, a border that shows hover, focus and selection, and key
     * bindings that move focus and change the selection within the grid.
     */
    protected class FileItemPanel extends JPanel {
        private final FileEntry file;

        private boolean selected;

        private List<ActionListener> actionListeners = new ArrayList<ActionListener>();

        private int thumbWidth = 96;

        private int thumbHeight = 96;

        private int padding = 7;

        private int labelHeight = 20;

        private String name;

        private Icon icon;

        private BufferedImage reflectionImage;

        private Icon defaultIcon;

        private JLabel label = new JLabel();

        /**
         * The name keeps the raw file name for the tooltip set here. When the filter model has a
         * regex, each match is wrapped in bold and the whole name becomes HTML. For example, the
         * regex "ale" turns "Sales.rpt" into S<b>ale</b>s.rpt inside html and nobr tags.
         */
        public FileItemPanel(FileEntry file) {
            super(new BorderLayout());
            setBorder(normalBorder);

            setSelected(false);
            this.file = file;
            name = file.getName();
            setToolTipText(name);
            String regex = filterModel.getFilterRegex();
            if (regex != null && regex.length() > 0) {
                name = name.replaceAll(regex, "<b>$0</b>");
                name = "<html><nobr>" + name + "</nobr></html>";
            }
            // Focus traversal keys are turned off so that Tab and Shift+Tab reach the "nextFocus"
            // and "prevFocus" bindings below instead of the focus manager.
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);

            // The loader's loading image is shown until setThumbnail supplies a real one.
            defaultIcon = new ImageIcon(iconProvider.getLoadingImage());
            installListeners();
            // Files that hold a thumbnail already get it synchronously. Other files are queued
            // with the loader and start with the loading image.
            if (file.hasThumbnail()) {
                setThumbnail(iconProvider.createThumbnail(file));
            } else {
                iconProvider.enqueue(this);
            }
            // make draggable
            new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, FileBrowserView.this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintComponent(Graphics g) {
            // The icon is centred horizontally, and its bottom sits labelHeight + padding = 27
            // pixels above the tile's bottom. For a 110 by 130 tile and a 96 by 96 icon, iconX = 7
            // and iconY = 130 - 27 - 96 = 7.
            super.paintComponent(g);
            if (icon == null) {
                icon = defaultIcon;
            }
            int panelWidth = getWidth();
            int panelHeight = getHeight();
            int imageWidth = icon.getIconWidth();
            int imageHeight = icon.getIconHeight();

            int iconX = (panelWidth - imageWidth) / 2;
            int iconY = panelHeight - (labelHeight + padding) - imageHeight;
            icon.paintIcon(this, g, iconX, iconY);
            // The reflection is built once per icon and cached. It is skipped while the icon
            // reports a size of -1, and setThumbnail clears it so a new icon gets a new
            // reflection.
            if (reflectionImage == null) {
                int width = icon.getIconWidth();
                int height = icon.getIconHeight();
                if (width != -1 && height != -1) {
                    reflectionImage = createReflection(icon, labelHeight + padding);
                }
            }
            if (reflectionImage != null) {
                g.drawImage(reflectionImage, iconX, iconY + imageHeight, this);
            }
            // A gradient from the background at alpha 127 to opaque background over the 27 pixels
            // under the image fades the reflection out toward the label.
            Color background = getBackground();
            ((Graphics2D) g)
              .setPaint(new GradientPaint(iconX, iconY + imageHeight, new Color(background.getRed(), background.getGreen(), background
                .getBlue(), 127), iconX, iconY + imageHeight + labelHeight + padding, new Color(background.getRed(), background.getGreen(),
                background.getBlue(), 255)));
            g.fillRect(iconX, iconY + imageHeight, imageWidth, labelHeight + padding);
            // The border is drawn around the image plus padding instead of around the tile edge.
            // With the numbers above it covers x 0, y 0, width 110, height 110.
            getBorder().paintBorder(this, g, iconX - padding, iconY - padding, imageWidth + 2 * padding, imageHeight + 2 * padding);

            // paint text
            g.setColor(Color.BLACK);
            // The text is set on every paint, and the label is used only as a painter. It is never
            // added to the tile.
            label.setText(name);

            int pointsWidth = label.getFontMetrics(label.getFont()).stringWidth("...");
            Dimension prefSize = label.getPreferredSize();
            // When the name is wider than the tile, the width is clamped. For HTML names, the
            // first character whose x position reaches panelWidth minus the width of "..." is
            // found, and the text from one character before it to the end is replaced with "...".
            // Plain-text names are left to the label's own painting.
            if (prefSize.width > panelWidth) {
                prefSize.width = panelWidth;
                View view = (View) label.getClientProperty(BasicHTML.propertyKey);
                if (view != null) {
                    int docLength = view.getDocument().getLength();
                    for (int position = 0; position < docLength; position++) {
                        try {
                            Object shape = view.modelToView(position, new Rectangle(0, 0, prefSize.width, prefSize.height), Position.Bias.Forward);
                            if (shape instanceof Rectangle) {
                                Rectangle rect = (Rectangle) shape;
                                if (rect.x >= panelWidth - pointsWidth) {
                                    int pointsStart = position > 0 ? position - 1 : position;
                                    view.getDocument().remove(pointsStart, docLength - pointsStart);
                                    view.getDocument().insertString(pointsStart, "...", new SimpleAttributeSet());
                                    break;
                                }
                            }
                        } catch (BadLocationException e) {
                            break;
                        }
                    }
                }
            }
            // The label is painted at the bottom centre of the tile through a child graphics sized
            // to its clamped preferred size.
            Graphics labelGraphics = g.create(panelWidth / 2 - prefSize.width / 2, panelHeight - prefSize.height, prefSize.width, prefSize.height);
            label.setBounds(panelWidth / 2 - prefSize.width / 2, panelHeight - prefSize.height, prefSize.width, prefSize.height);
            label.print(labelGraphics);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getPreferredSize() {
            // 96 + 2 * 7 = 110 wide and 96 + 2 * 7 + 20 = 130 high.
            return new Dimension(thumbWidth + 2 * padding, thumbHeight + 2 * padding + labelHeight);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paintBorder(Graphics g) { // the border is painted in paintComponent
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            // Returns the display name, which may be the HTML-highlighted form, in place of the
            // raw name passed to setToolTipText.
            return name;
        }

        /**
         * Translating down by the image height and scaling y by -1 draws the panel's current icon
         * upside down. Keeping the top min(height, imageHeight) rows keeps the mirrored bottom of
         * the image. For example, a 96-high image with height 27 gives a 27-row strip.
         */
        private BufferedImage createReflection(Icon image, int height) {
            int imageWidth = image.getIconWidth();
            int imageHeight = image.getIconHeight();
            BufferedImage tempImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D graphics2D = tempImage.createGraphics();
            graphics2D.translate(0, imageHeight);
            graphics2D.scale(1, -1);
            icon.paintIcon(this, graphics2D, 0, 0);
            graphics2D.dispose();
            return tempImage.getSubimage(0, 0, imageWidth, Math.min(height, imageHeight));
        }

        /**
         * Hover shows the focused (dashed) style, and leaving restores the style that matches
         * selection and focus. A press takes focus and then sends an ActionEvent carrying the
         * mouse modifiers to the tile's listeners, which is how clicks reach itemActionListener.
         */
        private void installListeners() {
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    if (isSelected()) {
                        setBorder(isFocusOwner() ? focusedSelectedBorder : selectedBorder);
                    } else {
                        setBorder(isFocusOwner() ? focusedBorder : normalBorder);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    if (isSelected()) {
                        setBorder(focusedSelectedBorder);
                    } else {
                        setBorder(focusedBorder);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    requestFocus();
                    repaint();
                    ActionEvent ae = new ActionEvent(FileItemPanel.this, 0, null, e.getModifiers());
                    Iterator it = actionListeners.iterator();
                    while (it.hasNext()) {
                        ((ActionListener) it.next()).actionPerformed(ae);
                    }
                    if (isSelected()) {
                        setBorder(focusedSelectedBorder);
                    } else {
                        setBorder(focusedBorder);
                    }
                }
            });

            // Focus loss restores the non-focused border. Focus gain makes this tile the shift
            // anchor and scrolls it into view with the same corner test as revealFile.
            this.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent e) {
                    if (!isSelected()) {
                        setBorder(normalBorder);
                    } else {
                        setBorder(selectedBorder);
                    }
                    repaint();

                }

                public void focusGained(FocusEvent e) {
                    focusedItem = FileItemPanel.this;
                    repaint();

                    // scroll into view
                    Rectangle itemBounds = getBounds();
                    if (getParent() != null) {
                        JScrollPane jScrollPane = (JScrollPane) getParent().getParent().getParent();
                        Rectangle viewport = jScrollPane.getViewport().getViewRect();

                        if (!viewport.contains(itemBounds.getLocation())
                            && !viewport.contains(new Point(itemBounds.getLocation().x + itemBounds.width, itemBounds.getLocation().y
                                + itemBounds.height))) {
                            jScrollPane.getVerticalScrollBar().setValue(itemBounds.y);
                        }
                    }

                    if (isSelected()) {
                        setBorder(focusedSelectedBorder);
                    } else {
                        setBorder(focusedBorder);
                    }
                }
            });

            // Space with no modifier, the menu key or Shift maps to "select"; the arrow keys map
            // with no modifier, Shift or the menu key; Enter, Tab, Shift+Tab and menu+A get their
            // own actions.
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "select");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "select");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, ActionEvent.SHIFT_MASK), "select");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "nextFocus");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ActionEvent.SHIFT_MASK), "prevFocus");

            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectEnter");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.SHIFT_MASK), "right");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.SHIFT_MASK), "left");
            getInputMap()
              .put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "right");
            getInputMap()
              .put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "left");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.SHIFT_MASK), "down");
            getInputMap()
              .put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "down");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.SHIFT_MASK), "up");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "up");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),

            "selectAll");
            // Calls applySelectionKey with the same tile as both previous and target. Plain Space
            // clears and selects this tile, and menu+Space on a selected tile deselects it.
            getActionMap().put("select", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    applySelectionKey(e, FileItemPanel.this, FileItemPanel.this);
                }
            });
            // Focus moves on from the last tile, so Tab leaves the grid for the next component
            // instead of stepping through the tiles. "prevFocus" does the reverse from the first
            // tile.
            getActionMap().put("nextFocus", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Component[] components = itemContainer.getComponents();
                    if (components != null && components.length > 0) {
                        components[components.length - 1].transferFocus();
                    } else {
                        FileItemPanel.this.transferFocus();
                    }
                }
            });

            getActionMap().put("prevFocus", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Component[] components = itemContainer.getComponents();
                    if (components != null && components.length > 0) {
                        components[0].transferFocusBackward();
                    } else {
                        FileItemPanel.this.transferFocusBackward();
                    }
                }
            });
            // An unselected tile first goes through the same listener path as a click, so it gets
            // selected, and then approval is notified whether or not it was already selected.
            getActionMap().put("selectEnter", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!isSelected()) {
                        ActionEvent ae = new ActionEvent(FileItemPanel.this, 0, null, e.getModifiers());
                        Iterator it = actionListeners.iterator();
                        while (it.hasNext()) {
                            ((ActionListener) it.next()).actionPerformed(ae);
                        }
                    }
                    if (approveListener != null) {
                        approveListener.notifyApproved();
                    }
                }
            });

            // Moves one index to the right. When the modifiers are exactly the menu shortcut key,
            // only focus moves and the selection stays as it is. Otherwise applySelectionKey
            // updates the selection between the two tiles. At the last index nothing happens.
            getActionMap().put("right", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int currentIndex = indexOfItem(FileItemPanel.this);
                    if (currentIndex < itemContainer.getComponentCount() - 1) {
                        currentIndex++;
                        Component component = itemContainer.getComponent(currentIndex);
                        if (component instanceof FileItemPanel) {
                            FileItemPanel itemAtNextIndex = (FileItemPanel) component;
                            if (e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                                applySelectionKey(e, FileItemPanel.this, itemAtNextIndex);
                            }
                            itemAtNextIndex.requestFocus();
                        }
                    }
                }
            });

            // The same as "right", one index to the left, and nothing happens at index 0.
            getActionMap().put("left", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int currentIndex = indexOfItem(FileItemPanel.this);
                    if (currentIndex > 0) {
                        currentIndex--;
                        Component component = itemContainer.getComponent(currentIndex);
                        if (component instanceof FileItemPanel) {
                            FileItemPanel itemAtPreviousIndex = (FileItemPanel) component;
                            if (e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                                applySelectionKey(e, FileItemPanel.this, itemAtPreviousIndex);
                            }
                            itemAtPreviousIndex.requestFocus();
                        }
                    }
                }
            });
            // Walks forward tile by tile until it has passed one with a larger y (the next row)
            // and then found one on that row whose x is at least the current x. The selection is
            // updated at each step. For example, with four tiles per row, starting at index 1 it
            // visits 2, 3, 4 and stops at 5. With no lower row it stops at the last tile.
            getActionMap().put("down", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int currentIndex = indexOfItem(FileItemPanel.this);
                    Point currentPosition = FileItemPanel.this.getLocation();
                    int currentXPosition = currentPosition.x;
                    int currentYPosition = currentPosition.y;
                    boolean fileItemPanelAtNextLevel = false;
                    boolean fileItemPanelAtSameLevel = false;
                    FileItemPanel itemAtNextIndex = FileItemPanel.this;
                    FileItemPanel itemAtNextLevel = null;
                    while (currentIndex < itemContainer.getComponentCount() - 1) {
                        // The check sits at the top of the loop, so the tile that set both flags
                        // has already been processed before the loop stops.
                        if (fileItemPanelAtNextLevel && fileItemPanelAtSameLevel) {
                            break;
                        }
                        currentIndex++;
                        Component component = itemContainer.getComponent(currentIndex);
                        if (component instanceof FileItemPanel) {
                            itemAtNextLevel = (FileItemPanel) component;
                            Point posSibling = itemAtNextLevel.getLocation();
                            if (!fileItemPanelAtNextLevel && posSibling.y > currentYPosition) {
                                fileItemPanelAtNextLevel = true;
                            }
                            if (fileItemPanelAtNextLevel && !fileItemPanelAtSameLevel && posSibling.x >= currentXPosition) {
                                fileItemPanelAtSameLevel = true;
                            }
                            // Plain Down clears and selects at each step, leaving only the target
                            // selected. With Shift each crossed tile is added, so a whole row span
                            // becomes selected.
                            if (e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                                applySelectionKey(e, itemAtNextIndex, itemAtNextLevel);
                            }
                            itemAtNextIndex = itemAtNextLevel;
                        }
                    }
                    itemAtNextIndex.requestFocus();
                }
            });
            // The mirror of "down": it walks backward to the first earlier row and stops at the
            // first tile there whose x is at most the current x, or at index 0.
            getActionMap().put("up", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int currentIndex = indexOfItem(FileItemPanel.this);
                    Point currentPosition = FileItemPanel.this.getLocation();
                    int currentXPosition = currentPosition.x;
                    int currentYPosition = currentPosition.y;
                    boolean fileItemPanelAtPreviousLevel = false;
                    boolean fileItemPanelAtSameLevel = false;
                    FileItemPanel itemAtPreviousIndex = FileItemPanel.this;
                    FileItemPanel itemAtPreviousLevel = null;
                    while (currentIndex > 0) {
                        if (fileItemPanelAtPreviousLevel && fileItemPanelAtSameLevel) {
                            break;
                        }
                        currentIndex--;
                        Component component = itemContainer.getComponent(currentIndex);
                        if (component instanceof FileItemPanel) {
                            itemAtPreviousLevel = (FileItemPanel) component;
                            Point posSibling = itemAtPreviousLevel.getLocation();
                            if (!fileItemPanelAtPreviousLevel && posSibling.y < currentYPosition) {
                                fileItemPanelAtPreviousLevel = true;
                            }
                            if (fileItemPanelAtPreviousLevel && !fileItemPanelAtSameLevel && posSibling.x <= currentXPosition) {
                                fileItemPanelAtSameLevel = true;
                            }
                            if (e.getModifiers() != Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                                applySelectionKey(e, itemAtPreviousIndex, itemAtPreviousLevel);
                            }

                            itemAtPreviousIndex = itemAtPreviousLevel;
                        }
                    }
                    itemAtPreviousIndex.requestFocus();
                }
            });

            // Adds every unselected tile to the selection without clearing first. Tiles already
            // selected are left alone.
            getActionMap().put("selectAll", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    for (int i = 0; i <= itemContainer.getComponentCount() - 1; i++) {
                        Component component = itemContainer.getComponent(i);
                        if (component instanceof FileItemPanel) {
                            FileItemPanel item = (FileItemPanel) component;
                            if (!item.isSelected()) {
                                selectionManager.select(item);
                            }
                        }
                    }
                }
            });
        }

        /**
         * If the target is already selected and a modifier is held, moving with exactly Shift or
         * exactly the menu key deselects the tile being left, which shrinks a range when moving
         * back into it. Otherwise no modifier clears the selection first, and the target is then
         * toggled. For example, Shift+Right from selected A to unselected B selects B, and
         * Shift+Left back to A deselects B.
         */
        private void applySelectionKey(ActionEvent e, FileItemPanel itemAtPreviousIndex, FileItemPanel item) {
            if (item.isSelected() && e.getModifiers() != 0) {
                if ((e.getModifiers() == ActionEvent.SHIFT_MASK || e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
                    && itemAtPreviousIndex.isSelected()) {
                    selectionManager.deselect(itemAtPreviousIndex);
                }
            } else {
                if (e.getModifiers() == 0) {
                    selectionManager.clearSelection(false);
                }

                if (item.isSelected()) {
                    selectionManager.deselect(item);
                } else {
                    selectionManager.select(item);
                }
            }
        }

        public void addActionListener(ActionListener selectResourceAction) {
            actionListeners.add(selectResourceAction);
        }

        /**
         * The border shows both states: selected with focus, selected, focused, or plain.
         */
        public void setSelected(boolean b) {
            this.selected = b;
            if (isSelected()) {
                setBorder(isFocusOwner() ? focusedSelectedBorder : selectedBorder);
            } else {
                setBorder(isFocusOwner() ? focusedBorder : normalBorder);
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * @return the file
         */
        public FileEntry getFile() {
            return file;
        }

        /**
         * @param scaledInstance the thumbnail to show
         */
        public void setThumbnail(ImageIcon scaledInstance) {
            // The cached reflection is dropped so the next paint mirrors the new image.
            reflectionImage = null;
            this.icon = scaledInstance;
            repaint();
        }
    }

    /**
     * Draws the hover, focus and selection looks. The inset is 7 on every side, which matches the
     * 6 + 1 of the normal compound border, so switching borders keeps the layout stable.
     */
    private class ItemBorder extends AbstractBorder {
        private int gap = 7;

        private boolean dashed;

        private final boolean inset;

        public ItemBorder(boolean inset, boolean dashed) {
            this.inset = inset;
            this.dashed = dashed;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(highlightColor);
            // The dashed style is a 1-on 1-off rectangle in the highlight colour around the whole
            // area. The stroke is then reset to solid, and the colour is set to the light border
            // colour for the rectangles that follow.
            if (dashed) {
                float dash[] = { 1.0f, 1.0f };
                BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, dash, 0.0f);
                ((Graphics2D) g).setStroke(dashed);
                g.drawRect(x, y, width - 1, height - 1);
                g.setColor(borderColor);
                BasicStroke normal = new BasicStroke(1.0f);
                ((Graphics2D) g).setStroke(normal);
            }
            // The selection style draws three rings at offsets 3, 4 and 5: highlight, white,
            // highlight. The colour is left at highlight afterwards.
            if (inset) {
                g.setColor(highlightColor);
                int thickness = 3;
                for (int i = 2; i < 2 + thickness; i++) {
                    if (i == 3) {
                        g.setColor(Color.WHITE);
                    } else {
                        g.setColor(highlightColor);

                    }
                    g.drawRect(x + 1 + i, y + 1 + i, width - 3 - i * 2, height - 3 - i * 2);
                }
            }
            // This last rectangle at offset 6 sits exactly where the normal border's line is
            // drawn. It is grey for the focus-only style and highlight-coloured for any style with
            // the inset rings.
            int i = 5;
            g.drawRect(x + 1 + i, y + 1 + i, width - 3 - i * 2, height - 3 - i * 2);
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(gap, gap, gap, gap);
        }

        public Insets getBorderInsets(Component c, Insets insets) {
            // Fills the insets passed in, in place, with the same gap of 7, so callers can reuse
            // an Insets object.
            insets.bottom = insets.right = insets.top = insets.left = gap;
            return insets;
        }
    }

}
