/*
 * Shows a wizard page where the user builds a join diagram. A tree on the left lists the
 * database's table sources, grouped by catalog and schema and then by kind, and a VisualLinkPanel
 * on the right holds one TableSourcePane per joined source. Dragging, double-clicking or using the
 * SQL editor sends a table-source request through the client, and the first source in the
 * response's JoinList is placed in the panel. refreshView rebuilds the tree from a Database2
 * model, setModel rebuilds the diagram from a JoinList, and getModel2 reads the join model back
 * from the panel. A container listener on the panel keeps the tree's query nodes in step with the
 * query panes.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.Response;
import com.inet.guilib.GUIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main visual table linking page
 */
public class VisualLinkPage extends BasePage {

    /**
     * Text for a catalog or schema group node when the grouping value of the tables in that group
     * is null; addGroupedNodes uses it in place of the missing name.
     */
    private final String currentLabel = Messages.getMessage("VisualLink.current");

    /**
     * These strings are the user objects of the category nodes and of the SQL command node; the
     * renderer, the drag and drop handlers and the popups recognise those nodes by equals against
     * these same strings.
     */
    private String tableLabel = Messages.getMessage("VisualLink.table");
    private String viewLabel = Messages.getMessage("VisualLink.view");
    private String spLabel = Messages.getMessage("VisualLink.sp");
    /**
     * The node with this label is created only for JDBC databases; it holds the query sources that
     * the container listener inserts, and using it opens the SQL editor for a new query.
     */
    private String commandLabel = Messages.getMessage("VisualLink.command");

    /**
     * Icon for any other non-leaf node, which covers catalog and schema groups, applied by the
     * renderer when no category label matches.
     */
    private Icon dbIcon = ClientIcons.loadIcon("db_16.png");

    /**
     * Root of the source tree; refreshView replaces its children and sets its user object to the
     * database name, which new SQL queries later take as their schema because the command node is
     * a direct child of the root.
     */
    private DefaultMutableTreeNode rootNode;
    private JTree tree;

    private VisualLinkPanel diagramPanel;

    /**
     * Last Database2 given to refreshView; an equal model skips the rebuild, and the renderer
     * reads its Oracle flag and user name to draw the user's own schema group in bold.
     */
    private Database2 currentModel;

    /**
     * Builds the tree and the diagram panel, wires drag and drop from the tree into the panel, and
     * forwards the panel's user-input events as page changes; the tree stays empty until
     * refreshView supplies a database model.
     */
    public VisualLinkPage(WizardPanel wizard) {
        super(PageType.VisualLinking, wizard);

        rootNode = new DefaultMutableTreeNode();

        tree = new JTree(rootNode) {

            // Table-source nodes show the name from ClientIcons.getDisplayName instead of the
            // node's default text; getToolTipText reuses this method, so the tooltip and the row
            // text match.
            @Override
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                if (value instanceof DefaultMutableTreeNode) {
                    Object obj = ((DefaultMutableTreeNode) value).getUserObject();

                    if (obj instanceof TableSource2) {
                        return ClientIcons.getDisplayName((TableSource2) obj);
                    }
                }
                return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
            }

            // The tooltip repeats the row text so that long names cut off by the pane, which has
            // no horizontal scrollbar, can still be read; returning null outside any row
            // suppresses the tooltip.
            @Override
            public String getToolTipText(java.awt.event.MouseEvent e) {
                int row = getRowForLocation(e.getX(), e.getY());
                if (row != -1) {
                    Object value = getPathForLocation(e.getX(), e.getY()).getLastPathComponent();

                    if (value instanceof DefaultMutableTreeNode) {
                        return convertValueToText(value, false, false, ((DefaultMutableTreeNode) value).isLeaf(), row, false);
                    }
                }

                return null;
            }

            // Places the tooltip 12 px right of the pointer and 12 px below the hovered row so it
            // does not cover the row; for a row at y=40 with height 18 and the pointer at x=100,
            // the tooltip appears at (112, 70).
            @Override
            public Point getToolTipLocation(java.awt.event.MouseEvent e) {
                int row = getRowForLocation(e.getX(), e.getY());
                if (row != -1) {
                    Rectangle nodeRect = getRowBounds(row);
                    return new Point(e.getX() + 12, nodeRect.y + nodeRect.height + 12);
                }

                return null;
            }
        };

        // The preferred size is the bounding box of the right and bottom edges of all placed
        // panes, so the surrounding scroll pane scrolls exactly up to the furthest pane; an empty
        // panel reports 0x0, and panes ending at (300, 120) and (180, 400) give 300x400.
        diagramPanel = new VisualLinkPanel() {

            @Override
            protected void paintChildren(Graphics g) {
                super.paintChildren(g);
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = new Dimension();
                for (Component component : getComponents()) {
                    dim.width = Math.max(dim.width, component.getX() + component.getWidth());
                    dim.height = Math.max(dim.height, component.getY() + component.getHeight());
                }
                return dim;
            }

        };

        setLayout(new BorderLayout());
        JSplitPane splitPane = new JSplitPane();

        SplitPaneController.applySplitPaneStyle(splitPane);
        // The source tree starts 200 px wide.
        splitPane.setDividerLocation(200);

        tree.setBackground(Color.WHITE);
        // The tree is transparent, so the viewport background, which is copied from the tree's
        // white, shows beneath the rows.
        tree.setOpaque(false);
        splitPane.setLeftComponent(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {

            @Override
            protected JViewport createViewport() {
                // After painting the tree, the viewport draws the ColumnPanel drag hint status
                // over it.
                return new JViewport() {
                    {
                        setBackground(tree.getBackground());
                    }

                    @Override
                    protected void paintChildren(Graphics g) {
                        super.paintChildren(g);
                        ColumnPanel.paintStatus(this, ColumnPanel.DRAG_HINT, g);
                    }
                };
            }
        });

        // Both scrollbars appear as needed, sized from the diagram panel's preferred size.
        splitPane.setRightComponent(new JScrollPane(diagramPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        add(splitPane);

        // setupListeners attaches listeners to both the tree and diagramPanel, so it has to run
        // after both exist.
        setupListeners();

        // The 20 px bottom inset keeps an empty strip below the last row.
        tree.setBorder(BorderFactory.createEmptyBorder(3, 3, 20, 0));

        // Single selection matters because the drag gesture takes the last selected node as the
        // item being dragged.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {

            // The renderer component is reused for every row, so the font is reset to plain on
            // each call before bold is decided. The icon follows the user object: a source gets
            // its type icon, the three category labels get their category icons, and any other
            // non-leaf node gets the database icon.
            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {

                DefaultTreeCellRenderer component = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, sel,
                        expanded, leaf, row, hasFocus);

                setFont(getFont().deriveFont(Font.PLAIN));
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
                Object userObject = treeNode.getUserObject();
                if (userObject instanceof TableSource2) {
                    component.setIcon(ClientIcons.getTableTypeIcon(((TableSource2) userObject).getType()));
                } else if (tableLabel.equals(userObject)) {
                    component.setIcon(PageIcons.tableIcon);
                } else if (viewLabel.equals(userObject)) {
                    component.setIcon(PageIcons.viewIcon);
                } else if (spLabel.equals(userObject)) {
                    component.setIcon(PageIcons.storedProcIcon);
                } else if (commandLabel.equals(userObject)) {
                    component.setIcon(PageIcons.sqlIcon);
                } else if (!treeNode.isLeaf()) {

                    // For Oracle databases with more than one top-level group, a group node is
                    // drawn bold when its top-level ancestor has the connection user's name,
                    // compared case-insensitively; the level check excludes the root itself.
                    if (currentModel != null && currentModel.isOracle() && treeNode.getLevel() > rootNode.getLevel() && rootNode.getChildCount() > 1) {
                        // The loop climbs to the ancestor one level below the root; for a node at
                        // level 3 under a root at level 0, it stops at that node's level-1
                        // ancestor.
                        DefaultMutableTreeNode node;
                        // walk up to the top level group below the root
                        for (node = treeNode; node.getLevel() > rootNode.getLevel() + 1; node = (DefaultMutableTreeNode) node.getParent()) {
                            // do nothing
                        }
                        if (node.getUserObject() instanceof String && currentModel.getUser().equalsIgnoreCase((String) node.getUserObject())) {
                            setFont(getFont().deriveFont(Font.BOLD));
                            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                        }
                    }

                    // The icon is set after the second super call because that call assigns its
                    // own open, closed or leaf icon.
                    component.setIcon(dbIcon);
                }

                return component;
            }

        });

        // An empty, non-null tooltip registers the tree with the tooltip manager, which then asks
        // getToolTipText at each mouse position.
        tree.setToolTipText("");

        // The transfer handler wraps the dragged component in a TransferableRef; the gesture
        // recogniser below starts a separate link drag that carries the selected node.
        tree.setDragEnabled(true);
        tree.setTransferHandler(new TransferHandler() {
            @Override
            protected Transferable createTransferable(JComponent c) {
                return new DragUtil.TransferableRef(c);
            }
        });

        final DragSource dragSource = new DragSource();
        // Only table-source nodes and the SQL command group start a drag, and they carry the node
        // itself; category, group and root nodes cannot be dragged. The node comes from the
        // current selection, not from the point where the gesture began.
        dragSource.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_LINK, new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent event) {
                Object selectedItem = tree.getLastSelectedPathComponent();
                if (selectedItem instanceof DefaultMutableTreeNode) {
                    Object obj = ((DefaultMutableTreeNode) selectedItem).getUserObject();
                    if (obj instanceof TableSource2 || commandLabel.equals(obj)) {
                        dragSource.startDrag(event, null, new DragUtil.TransferableRef((DefaultMutableTreeNode) selectedItem), null);
                    }
                }
            }
        });

        // The target is created for this page but then passed to diagramPanel.setDropTarget, which
        // ties it to the panel, so drop locations arrive in panel coordinates and become the new
        // pane's position.
        DropTarget target = new DropTarget(this, DnDConstants.ACTION_LINK, new DropTargetAdapter() {

            @Override
            public void drop(DropTargetDropEvent e) {
                try {
                    Object draggedData = DragUtil.getDropData(e);
                    if (draggedData instanceof DefaultMutableTreeNode) {
                        Object userObject = ((DefaultMutableTreeNode) draggedData).getUserObject();
                        if (userObject instanceof TableSource2 && !((TableSource2) userObject).isAliasType()) {
                            addVisualLink((TableSource2) userObject, e.getLocation(), null);
                        } else if (commandLabel.equals(userObject)) {
                            showSqlEditor((DefaultMutableTreeNode) draggedData);
                        }
                    }
                    e.dropComplete(true);
                } catch (Exception ex) {
                    e.rejectDrop();
                }
            }

            @Override
            public void dragOver(DropTargetDragEvent dtde) {
                Object draggedData = DragUtil.getDragData(dtde);
                if (draggedData instanceof DefaultMutableTreeNode) {
                    Object userObject = ((DefaultMutableTreeNode) draggedData).getUserObject();
                    if (userObject instanceof TableSource2 && ((TableSource2) userObject).isAliasType()) {
                        dtde.rejectDrag();
                    }
                }
            }

        });

        diagramPanel.setDropTarget(target);

        // Edits made inside the diagram, reported as PROPERTY_USER_INPUT, mark the page as
        // changed.
        diagramPanel.addPropertyChangeListener("PROPERTY_USER_INPUT", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                notifyPageChanged();
            }
        });
    }

    /**
     * Adds popup handling for diagram panes, keeps the tree's query nodes in step with the panes
     * added to or removed from diagramPanel, and adds double-click and popup handling on the tree.
     */
    private void setupListeners() {

        // One adapter serves every pane and its field list, so the same object can be removed
        // again when a pane leaves the panel. Popups are checked on both press and release because
        // platforms differ on which of the two events is the popup trigger.
        MouseAdapter mouseAdapter = new MouseAdapter() {

            private void handlePopup(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    Object src = event.getSource();
                    if (src instanceof TableSourcePane) {
                        showLinkPopup((TableSourcePane) src, event);
                    } else {
                        // An event from the field list is converted to the coordinates of the
                        // owning pane, which sits two containers above the list, so the menu opens
                        // under the pointer.
                        JList list = (JList) event.getSource();
                        TableSourcePane tableSourcePane = (TableSourcePane) list.getParent().getParent();
                        final MouseEvent newEvent = SwingUtilities.convertMouseEvent(list, event, tableSourcePane);
                        showLinkPopup(tableSourcePane, newEvent);
                    }

                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                handlePopup(e);
            }
        };

        diagramPanel.addContainerListener(new ContainerAdapter() {

            @Override
            public void componentAdded(ContainerEvent event) {
                // Every child of diagramPanel is cast to TableSourcePane, so only such panes may
                // be added to it.
                TableSourcePane link = (TableSourcePane) event.getChild();
                link.addMouseListener(mouseAdapter);
                link.getList().addMouseListener(mouseAdapter);

                // A query pane gets a copy of its source inserted under the first command group
                // found breadth-first, and findTreeNodeFor later finds that node by equals against
                // the pane's source. Non-JDBC databases have no command group, so nothing is
                // inserted for them.
                if (link.getTableSource().isAliasType()) {
                    Enumeration enumeration = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();

                    while (enumeration.hasMoreElements()) {
                        DefaultMutableTreeNode commandNode = (DefaultMutableTreeNode) enumeration.nextElement();
                        if (commandLabel.equals(commandNode.getUserObject())) {
                            DefaultMutableTreeNode node = new DefaultMutableTreeNode(link.getTableSource().copy());

                            // The scan stops at the first child that does not sort after the new
                            // name, which keeps the group ordered if it already was; a name equal
                            // to an existing one goes before it.
                            String newName = node.toString();
                            int insertPos = 0;
                            int end = commandNode.getChildCount();
                            // find the sorted insert position
                            for (; insertPos < end && XmlUtil.compareStrings(newName, commandNode.getChildAt(insertPos).toString(), false) > 0; insertPos++) {
                                // do nothing
                            }

                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(node, commandNode, insertPos);
                            // Expanding the group makes the new query visible.
                            tree.expandPath(new TreePath(commandNode.getPath()));

                            // Only the first command group found is used.
                            break;
                        }
                    }
                }

                // Each add and each remove fires this event, with the page type as the old value
                // and a freshly built join model as the new value.
                firePropertyChange("PROP_USER_DATA_CHANGE", getPageType(), getModel2());
            }

            @Override
            public void componentRemoved(ContainerEvent event) {
                TableSourcePane link = (TableSourcePane) event.getChild();
                link.removeMouseListener(mouseAdapter);
                link.getList().removeMouseListener(mouseAdapter);

                // Removing a query pane also removes its tree node, when one is found.
                if (link.getTableSource().isAliasType()) {
                    DefaultMutableTreeNode node = findTreeNodeFor(link);
                    if (node != null) {
                        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                    }
                }
                firePropertyChange("PROP_USER_DATA_CHANGE", getPageType(), getModel2());
            }
        });

        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // Each click is passed on, and handleTreeDoubleClick acts only on repeated clicks.
                handleTreeDoubleClick(event);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                handlePopup(e);
            }

            // Tree popups open only over query nodes and the command group; other nodes get no
            // menu.
            private void handlePopup(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    TreePath path = tree.getPathForLocation(event.getX(), event.getY());
                    if (path != null) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                        if (node != null) {
                            if (node.getUserObject() instanceof TableSource2) {
                                if (((TableSource2) node.getUserObject()).isAliasType()) {
                                    showTreeNodePopup(node, event);
                                }
                            } else if (commandLabel.equals(node.getUserObject())) {
                                showTreeNodePopup(node, event);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Any click count above one counts. An ordinary source is added at the panel's default
     * position, a query source opens the editor on itself, and the command group opens a new-query
     * editor only while it is empty; when it has children, the double-click is left to the tree's
     * own expand and collapse.
     */
    private void handleTreeDoubleClick(MouseEvent event) {
        if (event.getClickCount() > 1) {
            TreePath path = tree.getPathForLocation(event.getX(), event.getY());
            if (path != null) {
                final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (parentNode != null) {
                    if (parentNode.getUserObject() instanceof TableSource2) {
                        final TableSource2 tableSource2 = (TableSource2) parentNode.getUserObject();
                        if (!tableSource2.isAliasType()) {
                            addVisualLink(tableSource2, null, null);
                        } else {
                            showSqlEditor(parentNode);
                        }
                    } else if (commandLabel.equals(parentNode.getUserObject())) {
                        if (parentNode.getChildCount() == 0) {
                            showSqlEditor(parentNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Query nodes get Remove and Edit, and the command group gets Add; the menu shows only when it
     * has entries.
     */
    private void showTreeNodePopup(final DefaultMutableTreeNode treeNode, MouseEvent event) {
        JPopupMenu menu = GUIUtilities.createPopupMenu();

        if (treeNode.getUserObject() instanceof TableSource2) {
            final TableSource2 tableSource2 = (TableSource2) treeNode.getUserObject();
            if (tableSource2.isAliasType()) {
                menu.add(new AbstractAction(Messages.getMessage("VisualLink.Remove")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Remove acts on the diagram: it finds the pane showing an equal source
                        // and removes that table, and the container listener drops the tree node
                        // when the pane leaves the panel.
                        for (TableSourcePane pane : diagramPanel.getTablePanels()) {
                            if (tableSource2.equals(pane.getTableSource())) {
                                pane.removeTable();
                                break;
                            }
                        }
                    }
                });

                menu.add(new AbstractAction(Messages.getMessage("Edit")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showSqlEditor(treeNode);
                    }
                });
            }
        } else if (commandLabel.equals(treeNode.getUserObject())) {
            menu.add(new AbstractAction(Messages.getMessage("Add")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    showSqlEditor(treeNode);
                }
            });
        }

        if (menu.getComponentCount() > 0) {
            menu.show(tree, event.getX(), event.getY());
        }
    }

    /**
     * Opens a modal editor for a query source: a node holding a TableSource2 is edited, and any
     * other node, such as the command group, creates a new query. OK checks the input and sends a
     * request; the dialog closes from the response callback, from Cancel or Escape, or from the
     * window's close button.
     */
    private void showSqlEditor(final DefaultMutableTreeNode treeNode) {
        final TableSource2 ts = treeNode.getUserObject() instanceof TableSource2 ? (TableSource2) treeNode.getUserObject() : null;
        final boolean isNew = ts == null;

        // A new query gets a generated alias; an edit starts from the current effective alias,
        // which is also kept as originalName so that leaving the alias unchanged does not count as
        // a duplicate.
        final JTextField alias = new JTextField(isNew ? newQueryAlias() : ts.getEffectiveAlias());
        final JTextPane sqlText = new JTextPane();

        final String hintMessage = Messages.getMessage("SQLEditor.enterSQL");
        final String originalName = alias.getText();

        if (!isNew) {
            sqlText.setText(ts.getSqlStatement());
        }

        sqlText.setPreferredSize(new Dimension(400, 400));

        // The hint is queued on the event thread, which keeps running while the modal dialog is
        // shown; setText leaves the caret at the end, so moveCaretPosition(0) selects the whole
        // hint and typing replaces it. A mouse press clears the hint if it is still unchanged.
        if (isNew) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    sqlText.requestFocusInWindow();
                    sqlText.setText(hintMessage);
                    sqlText.moveCaretPosition(0);
                }
            });

            sqlText.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (hintMessage.equals(sqlText.getText())) {
                        sqlText.setText("");
                    }
                }
            });
        }

        // -2.0 is the preferred size
        double[][] size = {{-2.0, 400}, {-2.0, 400}};
        // Column 0 and row 0 take their preferred size, and column 1 and row 1 are 400 px; the
        // alias label and field share row 0, and the SQL scroll pane spans both columns of row 1.
        TableLayoutPanel tl = new TableLayoutPanel(size);
        tl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tl.setHorizontalGap(20);
        tl.setVerticalGap(10);
        tl.add(new JLabel("Alias"), "0,0,l,c");
        tl.add(alias, "1,0,f,c");

        JScrollPane scrollPane = new JScrollPane(sqlText);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tl.add(scrollPane, "0,1,1,1,f,f");

        final JLabel errorLabel = new JLabel(" ");
        errorLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        final JButton okButton = new JButton(Messages.getMessage("OK"));
        final JButton cancelButton = new JButton(Messages.getMessage("Cancel"));

        // Both buttons get the larger of their two preferred widths so that they look the same
        // size.
        Dimension size1 = okButton.getPreferredSize();
        size1.width = Math.max(size1.width, cancelButton.getPreferredSize().width);
        okButton.setPreferredSize(size1);
        cancelButton.setPreferredSize(size1);

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(tl, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.NORTH);
        panel.add(new JSeparator(), BorderLayout.CENTER);
        panel.add(errorLabel, BorderLayout.SOUTH);
        mainPanel.add(panel, BorderLayout.SOUTH);

        // The dialog is owned by the enclosing dialog or frame when there is one and otherwise has
        // no owner; because it is modal, setVisible at the end blocks until it is disposed.
        Window topLevel = SwingUtilities.getWindowAncestor(this);
        final JDialog dialog;
        if (topLevel instanceof Dialog) {
            dialog = new JDialog((Dialog) topLevel, true);
        } else {
            dialog = new JDialog(topLevel instanceof Frame ? (Frame) topLevel : null, true);
        }
        dialog.setModal(true);

        final Icon errorIcon = ClientIcons.loadIcon("error_14.png");

        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks run in this order, and each failure shows its message in errorLabel and
                // keeps the dialog open: a blank alias, an alias already used by another joined
                // table (unless it is unchanged), then SQL that does not begin with a query
                // keyword.
                if (e.getSource() == okButton) {
                    String aliasName = alias.getText();

                    if (aliasName.trim().length() == 0) {
                        errorLabel.setIcon(errorIcon);
                        errorLabel.setText(Messages.getMessage("Alias.Empty"));
                        return;
                    }

                    for (TableSource2 ts1 : diagramPanel.getJoinedTables()) {
                        if (!aliasName.equals(originalName) && aliasName.equals(ts1.getEffectiveAlias())) {
                            errorLabel.setIcon(errorIcon);
                            errorLabel.setText(Messages.getFormattedMessage("Alias.Exists", aliasName));
                            return;
                        }
                    }

                    if (isNotQuery(sqlText.getText())) {
                        errorLabel.setIcon(errorIcon);
                        errorLabel.setText(Messages.getMessage("SQL.Invalid"));
                        return;
                    }

                    // Passed as the request callback, so the dialog is disposed only after the
                    // server's response has been applied to the diagram.
                    ActionListener actionListener = new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            dialog.dispose();
                        }
                    };

                    String title = alias.getText();
                    String sql = sqlText.getText();
                    if (isNew) {
                        // The command group is a direct child of the root, so its parent's user
                        // object is the database name, which becomes the schema of the new query
                        // source.
                        String schemaName = (String) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject();
                        TableSource2 ts = new TableSource2(schemaName, title, sql, true);
                        addVisualLink(ts, null, actionListener);
                    } else {
                        updateVisualLink(ts, title, sql, actionListener);
                    }
                } else {
                    dialog.dispose();
                }
            }
        };

        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);

        // Escape closes the dialog without sending anything, just like Cancel.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        dialog.getRootPane().getActionMap().put("escape", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        dialog.setTitle("SQL Editor - Query");
        dialog.setContentPane(mainPanel);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Returns false only when the trimmed, upper-cased text starts with SELECT, CALL, {CALL,
     * {?=CALL, WITH or EXEC followed directly by whitespace. "select * from t" passes on SELECT
     * plus a space, and "{call p}" passes on {CALL; "SELECT" alone, "SELECT*" and "{ call p}"
     * count as not a query.
     */
    private boolean isNotQuery(String text) {
        text = text.toUpperCase().trim();
        for (String prefix : new String[]{"SELECT", "CALL", "{CALL", "{?=CALL", "WITH", "EXEC"}) {
            if (text.startsWith(prefix) && text.length() > prefix.length() && Character.isWhitespace(text.charAt(prefix.length()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "Query" unless an existing alias is exactly "Query"; in that case it returns
     * "Query_n", where n is one more than the largest numeric suffix among aliases of the form
     * Query_digits, and at least 1. Aliases Query and Query_2 give Query_3; Query alone gives
     * Query_1; Query_5 without Query gives Query.
     */
    private String newQueryAlias() {
        int num = 1;
        String defaultName = "Query";
        boolean containDefault = false;
        String pattern = "\\b" + defaultName + "_[0-9]+\\b";
        for (TableSource2 ts1 : diagramPanel.getJoinedTables()) {
            String name = ts1.getEffectiveAlias();
            containDefault = containDefault || name.equals(defaultName);
            if (name.matches(pattern)) {
                num = Math.max(num, Integer.parseInt(name.substring((defaultName + "_").length())) + 1);
            }
        }
        return containDefault ? defaultName + "_" + num : defaultName;
    }

    /**
     * Replaces a query pane with a version that has a new alias and SQL, resolved by the server;
     * the pane is swapped only when the response arrives.
     */
    private void updateVisualLink(final TableSource2 oldTs, String name, String sql, final ActionListener callback) {

        TableSourcePane pane = null;
        for (TableSourcePane pane1 : diagramPanel.getTablePanels()) {
            if (oldTs.equals(pane1.getTableSource())) {
                pane = pane1;
                break;
            }
        }

        final TableSourcePane oldPane = pane;
        // The old position is kept so the rebuilt pane appears where the old one was; if no pane
        // matched, null lets the panel choose a position.
        final Point oldLoc = oldPane == null ? null : oldPane.getLocation();

        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Response response = (Response) e.getSource();
                JoinList list = (JoinList) response.getPage().getUserChoices();
                // The first table source in the returned join list is taken as the resolved query.
                TableSource2 ts = list.getTableSources().get(0);

                if (oldPane != null) {
                    oldPane.removeTable();
                }

                diagramPanel.addTable(ts, oldLoc);
                diagramPanel.refresh();

                if (callback != null) {
                    callback.actionPerformed(e);
                }

            }
        };

        TableSource2 newTs = oldTs.copy();

        newTs.setAlias(name);
        newTs.setSqlStatement(sql);

        // The edited source is left out of the tables sent with the request, so the server sees
        // the new version next to the other joined tables only.
        List<TableSource2> availableTables = diagramPanel.getJoinedTables();
        availableTables.remove(oldTs);

        AdHocRequest request = getClient().getClientContext().getRequestFactory()
                .createTableSourceRequest(newTs, availableTables);

        getClient().sendRequest(request, listener, null);
    }

    /**
     * Builds the pane's context menu with Remove, a field-sorting toggle and, for query panes, SQL
     * editing.
     */
    private void showLinkPopup(final TableSourcePane link, MouseEvent event) {
        JPopupMenu menu = GUIUtilities.createPopupMenu();
        menu.add(new AbstractAction(Messages.getMessage("VisualLink.Remove")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                link.removeTable();
            }
        });

        // Sorting is offered only for sources with more than one field; the check state mirrors
        // the pane, and choosing the item toggles it.
        JCheckBoxMenuItem jcbMenuItem = new JCheckBoxMenuItem(new AbstractAction(Messages.getMessage("VisualLink.SortFields")) {

            {
                setEnabled(link.getTableSource().getFieldCount() > 1);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                link.setSorted(!link.isSorted());
            }
        });
        jcbMenuItem.setSelected(link.isSorted());
        menu.add(jcbMenuItem);

        // SQL editing is offered only for query panes whose tree node can be found.
        if (link.getTableSource().isAliasType()) {
            final DefaultMutableTreeNode treeNode = findTreeNodeFor(link);
            if (treeNode != null) {
                menu.add(new AbstractAction(Messages.getMessage("EditSQL")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showSqlEditor(treeNode);
                    }
                });
            }
        }

        menu.show(link, event.getX(), event.getY());
    }

    /**
     * Searches the whole tree breadth-first for the first node whose user object equals the pane's
     * source; for non-query panes it returns null without searching.
     */
    private DefaultMutableTreeNode findTreeNodeFor(TableSourcePane link) {
        if (link.getTableSource().isAliasType()) {
            Enumeration enumeration = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
                if (link.getTableSource().equals(node.getUserObject())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server to resolve a copy of the source against the tables already joined. Nothing
     * is added until the response arrives; then the first returned source is placed at location
     * (null lets the panel choose), the panel refreshes, the page is marked changed and the
     * optional callback runs.
     */
    private void addVisualLink(final TableSource2 ts, final Point location, final ActionListener callback) {

        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Response response = (Response) e.getSource();
                JoinList list = (JoinList) response.getPage().getUserChoices();
                TableSource2 ts = list.getTableSources().get(0);

                diagramPanel.addTable(ts, location);
                diagramPanel.refresh();
                notifyPageChanged();

                if (callback != null) {
                    callback.actionPerformed(e);
                }

            }
        };

        List<TableSource2> availableTables = diagramPanel.getJoinedTables();
        AdHocRequest request = getClient().getClientContext().getRequestFactory()
                .createTableSourceRequest(ts.copy(), availableTables);

        getClient().sendRequest(request, listener, null);
    }

    /**
     * The join model is rebuilt from the panel on every call, so it reflects the panes and links
     * currently shown.
     */
    @Override
    public ModelElement getModel2() {
        return diagramPanel.buildJoinModel();
    }

    @Override
    public void refreshView(ModelElement model) {

        Database2 database2 = (Database2) model;

        if (ModelElement.equalsNullSafe(currentModel, database2)) {
            // nothing is changed
            return;
        }

        // Old nodes are cleared before the new model is stored; a null model leaves only the root.
        rootNode.removeAllChildren();
        currentModel = database2;

        if (database2 != null) {
            rootNode.setUserObject(database2.getName());
            // An empty database shows just the root, named after the database.
            if (database2.isEmpty2()) {
                ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);
                return;
            }

            List<TableSource2> tables = database2.getTableSources();

            final boolean isOracle = database2.isOracle();
            // Sorting puts tables with equal grouping names next to each other, which
            // addGroupedNodes needs because it only starts a new group where the name changes.
            XmlUtil.sortByName(tables, database2.isOracle());

            // For Oracle the outer grouping key is the schema and the inner key is the catalog;
            // for other databases it is the reverse. hasCataloge tells whether any table has an
            // outer key and hasSchema whether any table has an inner key; a level whose key is
            // null for every table adds no group nodes.
            boolean hasCataloge = false;
            for (TableSource2 tableSource2 : tables) {
                if ((isOracle ? tableSource2.getSchema() : tableSource2.getCatalog()) != null) {
                    hasCataloge = true;
                    break;
                }
            }

            boolean hasSchema = false;
            for (TableSource2 tableSource2 : tables) {
                if ((isOracle ? tableSource2.getCatalog() : tableSource2.getSchema()) != null) {
                    hasSchema = true;
                    break;
                }
            }

            // Start level 4 groups Oracle tables by schema and then by catalog (levels 4 and 2);
            // start level 3 groups other databases by catalog and then by schema (levels 3 and 1);
            // the next step down reaches the category nodes.
            addGroupedNodes(rootNode, tables, isOracle ? 4 : 3, hasCataloge, hasSchema);

            // Only JDBC databases get the command group for SQL queries.
            if (database2.isJdbc()) {
                rootNode.add(new DefaultMutableTreeNode(commandLabel));
            }

            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);

            // With several Oracle top-level groups, only the group named after the connection user
            // is expanded.
            if (currentModel.isOracle() && rootNode.getChildCount() > 1) {
                Enumeration enumeration = rootNode.children();
                while (enumeration.hasMoreElements()) {
                    DefaultMutableTreeNode element = (DefaultMutableTreeNode) enumeration.nextElement();
                    if (element.getUserObject() instanceof String) {
                        if (currentModel.getUser().equalsIgnoreCase((String) element.getUserObject())) {
                            tree.expandPath(new TreePath(element.getPath()));
                            return;
                        }
                    }
                }
            }

            // Otherwise the first chain of groups is followed down while the first child itself
            // has children. For root, catalog A, schema B and category Tables with table leaves,
            // the walk ends at Tables, and expanding it also opens A and B.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getFirstChild();
            while (node.getChildCount() > 0 && !node.getFirstChild().isLeaf()) {
                node = (DefaultMutableTreeNode) node.getFirstChild();
                if (node.getUserObject() instanceof TableSource2) {
                    break;
                }
            }
            tree.expandPath(new TreePath(node.getPath()));
        } else {
            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);
        }

    }

    /**
     * Returns the child so that it can be passed inline as the parent for the next grouping level.
     */
    private DefaultMutableTreeNode addChildNode(DefaultMutableTreeNode parentTreeNode, DefaultMutableTreeNode childTreeNode) {
        parentTreeNode.add(childTreeNode);
        return childTreeNode;
    }

    /**
     * Splits the sorted list in one pass into runs of equal names for this level, and recurses
     * into each run with the level reduced by 2; at level 0 or below, the run is split into
     * category nodes. Names null, null, HR, HR, X give the runs [0,2) under a currentLabel node,
     * [2,4) under HR and [4,5) under X. When the level is not visible, each run goes into the same
     * parent without a group node.
     */
    private void addGroupedNodes(DefaultMutableTreeNode rootTreeNode, List<TableSource2> tables, int level, boolean hasCataloge, boolean hasSchema) {
        if (level > 0) {
            boolean visible = level == 4 || level == 3 ? hasCataloge : hasSchema;

            // The first name is read before the loop, so the list must not be empty.
            String previousName = labelForLevel(tables.get(0), level);
            int groupStart = 0;
            for (int i = 0; i < tables.size(); i++) {
                String currentName = labelForLevel(tables.get(i), level);
                if (XmlUtil.compareStrings(previousName, currentName, true) != 0) {
                    addGroupedNodes(visible ? addChildNode(rootTreeNode, new DefaultMutableTreeNode(previousName == null ? currentLabel : previousName)) : rootTreeNode, tables.subList(groupStart, i), level - 2, hasCataloge, hasSchema);
                    groupStart = i;
                }
                previousName = currentName;
            }
            // The last run never meets a name change inside the loop, so it is added here.
            addGroupedNodes(visible ? addChildNode(rootTreeNode, new DefaultMutableTreeNode(previousName == null ? currentLabel : previousName)) : rootTreeNode, tables.subList(groupStart, tables.size()), level - 2, hasCataloge, hasSchema);
        } else {
            addCategoryNodes(rootTreeNode, tables);
        }
    }

    /**
     * Levels 4 and 1 read the schema and levels 3 and 2 read the catalog, which matches the Oracle
     * and non-Oracle orders chosen in refreshView.
     */
    private String labelForLevel(TableSource2 tableSource2, int level) {
        return level == 4 || level == 1 ? tableSource2.getSchema() : tableSource2.getCatalog();
    }

    /**
     * Type 0 goes under Tables, 1 under Views and 2 under stored procedures; sources of any other
     * type are left out. Categories with no entries are not added, and those present keep this
     * fixed order.
     */
    private void addCategoryNodes(DefaultMutableTreeNode node, List<TableSource2> tableSources) {
        DefaultMutableTreeNode tableRoot = new DefaultMutableTreeNode(tableLabel);
        DefaultMutableTreeNode viewRoot = new DefaultMutableTreeNode(viewLabel);
        DefaultMutableTreeNode spRoot = new DefaultMutableTreeNode(spLabel);

        for (TableSource2 tableSource2 : tableSources) {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(tableSource2);
            if (tableSource2.getType() == 0) {
                tableRoot.add(child);
            } else if (tableSource2.getType() == 1) {
                viewRoot.add(child);
            } else if (tableSource2.getType() == 2) {
                spRoot.add(child);
            }
        }

        if (tableRoot.getChildCount() > 0) {
            node.add(tableRoot);
        }
        if (viewRoot.getChildCount() > 0) {
            node.add(viewRoot);
        }
        if (spRoot.getChildCount() > 0) {
            node.add(spRoot);
        }
    }

    /**
     * A null model clears the diagram, and a model equal to the current join model changes
     * nothing. Otherwise the rebuild is queued on the event thread, where it requeues itself while
     * the panel still has zero height, at most 9 times; the 10th run rebuilds regardless. Sources
     * are added at the panel's default positions, and then the joins are set.
     */
    @Override
    public void setModel(ModelElement model) {
        final JoinList joinList = (JoinList) model;
        if (joinList == null) {
            diagramPanel.removeAll();
            diagramPanel.setJoins(null);
            diagramPanel.refresh();
        } else if (!joinList.equals(getModel2())) {
            final AtomicInteger count = new AtomicInteger();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // wait until the panel has been laid out
                    if (diagramPanel.getHeight() == 0 && count.incrementAndGet() < 10) {
                        SwingUtilities.invokeLater(this);
                        return;
                    }
                    diagramPanel.removeAll();
                    for (TableSource2 ts : joinList.getTableSources()) {
                        diagramPanel.addTable(ts, null);
                    }
                    diagramPanel.setJoins(joinList.getJoins());
                }
            });
        }

    }

    /**
     * Returns the panel itself, so callers act directly on the displayed diagram.
     */
    public VisualLinkPanel getDiagramPanel() {
        return diagramPanel;
    }

}
