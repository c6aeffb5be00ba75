/*
 * Shows one table source as a rounded frame inside a VisualLinkPanel. The frame has a gradient
 * title bar with the type icon, the truncated alias and a close cross, and below it a list of the
 * source's fields. A mouse press records the press point, the start location and a region code
 * from getResizeEdge. Drags then move the frame (region 8, the title bar) or resize it (0..7), and
 * a release resets the code to -1. Dragging a field from one pane's list onto another pane's list
 * creates or extends a TableJoin in the page's shared join list; the source list is passed through
 * the page client property "KEY_DRAG_SOURCE_LIST" from gesture start until the drop ends.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.JoinLink;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.ClientIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;

/**
 * A movable and resizable frame that shows the fields of one table source.
 */
public class TableSourcePane extends JScrollPane implements MouseInputListener {

    /**
     * Owning panel; it supplies the shared join list, the data source colors, the other panes and
     * the client property that carries the drag source list between panes.
     */
    private VisualLinkPanel page;

    /**
     * Source whose fields fill the list model; the model reads this field on every call, so
     * replacing it needs a new model as setTableSource does.
     */
    private TableSource2 tableSource;

    private JList list;

    /**
     * Press point in this pane's coordinates, set by mousePressed and used by title bar drags as
     * the grab offset.
     */
    private Point pressPoint;

    /**
     * Pane location at press time; title bar drags add the pointer's travel in page coordinates to
     * it.
     */
    private Point startLocation;

    /**
     * Region code taken at press time: 0..7 for edges and corners, 8 for the title bar, -1 for
     * none; -1 makes mouseDragged return without change.
     */
    private int resizeEdge = -1;

    /**
     * True while the pointer is over the close button; paintBorder draws the cross white when set
     * and dark gray otherwise.
     */
    private boolean hovered;

    /**
     * Whether the fields are shown sorted by alias; setSorted acts only when this value changes.
     */
    private boolean sorted;

    /**
     * The 20 pixel top inset forms the title bar and the 5 pixel sides form the frame; the list
     * viewport sits inside these insets.
     */
    private Border frameBorder = new Border() {

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(20, 5, 5, 5);
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Insets insets = getBorderInsets(TableSourcePane.this);
            RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x, y, width - 1, height - 1, 15, 15);
            Color background = new Color(100, 100, 100, 200);
            // paint the frame ------------------------------------------------
            // First fill background in rect, then clear the remaining area (do
            // not color the list part)
            Area fillBackground = new Area(rect);
            // Removes everything from the top inset downwards, so only the rounded title strip is
            // left for the gradient fill.
            fillBackground.subtract(new Area(new Rectangle(x, y + insets.top, width, height - insets.top)));
            fillBackground(g2, fillBackground, background);
            // now paint the border ---------------------------------------
            g2.setColor(background);
            // The frame ring is the rounded rectangle minus the title strip minus the inner
            // content rectangle, so the list area is never painted over.
            Area border = new Area(rect);
            border.subtract(fillBackground);
            border.subtract(new Area(new Rectangle(x + insets.left, y + insets.top, width - insets.left - insets.right,
                    height - insets.top - insets.bottom)));
            g2.fill(border);

            // paint the title bar --------------------------------------------
            // first paint the icon on the left side
            int dx = x + 6;
            int dy = y + 2;
            Icon icon = ClientIcons.getTableTypeIcon(tableSource.getType());
            // When the page maps this source's data source to a color, the type icon is tinted
            // with it; otherwise the plain icon is used.
            Color color = page.getColors().get(getTableSource().getDataSource());
            if (color != null) {
                icon = ClientIcons.createHighlightedIcon(icon, color, false);
            }
            paintIcon(icon, c, g2, dx, dy);

            // paint the close button on the right side -----------------------
            Rectangle close = getCloseButtonBounds();

            // first the label
            g2.setColor(Color.WHITE);
            Font font = new Font("Dialog", Font.BOLD, 12);
            g2.setFont(font);
            FontMetrics metrics = g2.getFontMetrics(font);
            // Text starts after the left inset, the icon and a 5 pixel gap; width2 leaves room for
            // the close button, the right inset and another 5 pixel gap. With x 0, width 200 and a
            // 16 pixel icon: textX is 26 and width2 is 200-26-10-5-5 = 154.
            int textX = x + insets.left + icon.getIconWidth() + 5;
            // Fixed baseline inside the 20 pixel title bar; it does not add y.
            int y2 = 15;
            int width2 = width - textX - close.width - insets.right - 5;
            String text = ClientIcons.truncateText(tableSource.getEffectiveAlias(), width2, metrics, true);
            paintTruncatedText(text, c, g2, textX, y2);

            // now the close button itself ------------------------------------
            int xOff = 1;
            // xOff pulls the cross one pixel inwards. With the 10 by 10 button at (w-18, 5), the
            // '\' stroke runs from (w-17, 6) to (w-10, 13).
            g2.setColor(hovered ? Color.WHITE : Color.DARK_GRAY);
            // / first the '\' stroke
            g2.drawLine(close.x + xOff, close.y + xOff, close.x + close.width - 2 * xOff, close.y + close.height - 2
                    * xOff);

            // / then the '/' stroke
            g2.drawLine(close.x + xOff, close.y + close.height - 2 * xOff, close.x + close.width - 2 * xOff, close.y
                    + xOff);
        }
    };

    /**
     * Vertical scroll bar as needed, never a horizontal one; a null argument throws
     * IllegalArgumentException naming which argument was missing.
     */
    public TableSourcePane(VisualLinkPanel visualLinkPanel, TableSource2 table) {
        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        if (visualLinkPanel == null || table == null) {
            throw new IllegalArgumentException((visualLinkPanel == null ? "'parent' is null" : "TablesourceVO is null"));
        }
        this.page = visualLinkPanel;
        this.tableSource = table;
        setOpaque(false);
        // A non-null tooltip text registers the pane with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked on hover.
        setToolTipText(""); // to enable tooltips
        initUi();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // Tooltips appear only over the 20 pixel title bar. Without set text the tip is "name
        // (data source)"; set text is turned into HTML with each newline replaced by a line break.
        if (event.getPoint().y <= 20) {
            String tip = super.getToolTipText();
            if (tip == null || tip.length() == 0) {
                return tableSource.getName() + " (" + tableSource.getDataSource() + ")";
            }
            return "<html>" + tip.replace("\n", "<br>");
        }
        return null;
    }

    private void initUi() {
        // List that ignores up and down keys, shows a tooltip only for rows whose label is cut
        // off, and paints with antialiasing.
        list = new JList(createListModel()) {

            @Override
            protected void processKeyEvent(KeyEvent e) {
                // up and down keys are swallowed, all other keys are handled
                // by the list
                if (e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
                    super.processKeyEvent(e);
                } else {
                    e.consume();
                }
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                // Rows that fit the visible width get no tooltip; cut rows show their full label
                // in small HTML text.
                int index = locationToIndex(event.getPoint());
                if (!isTruncated(index)) {
                    return null;
                }

                ReportField item = (ReportField)getModel().getElementAt(index);
                if (item == null) {
                    return null;
                }
                return "<html><font size=\"-2\">&nbsp;" + item.getLabel(true) + "&nbsp;</font></html>";
            }

            @Override
            public Point getToolTipLocation(MouseEvent event) {
                int index = locationToIndex(event.getPoint());
                if (!isTruncated(index)) {
                    return null;
                }

                // A truncated row's tooltip is placed 16 pixels right of the pointer and 10 pixels
                // below the row; otherwise the default location applies.
                if (index != -1) {
                    Rectangle cellBounds = getCellBounds(index, index);
                    if (cellBounds != null) {
                        return new Point(event.getX() + 16, cellBounds.y + cellBounds.height + 10);
                    }
                }
                return super.getToolTipLocation(event);
            }

            // A row counts as truncated when its rendered preferred width exceeds the list's
            // visible width; index -1 and null items never do.
            private boolean isTruncated(int index) {
                if (index != -1) {
                    ReportField item = (ReportField)getModel().getElementAt(index);
                    if (item != null) {
                        // detect truncation
                        Component comp = getCellRenderer().getListCellRendererComponent(this, item, index, false,
                                                                                        false);

                        int w1 = comp.getPreferredSize().width;
                        int w2 = getVisibleRect().width;
                        if (w1 > w2) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D)g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };
        // The component name carries the effective alias, so each pane's list can be told apart by
        // name.
        list.setName("TS_list_" + tableSource.getEffectiveAlias());
        list.setCellRenderer(cellRenderer);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int size = list.getModel().getSize();
        // Ten or more fields show 7 rows; fewer fields show one row per field but at least 3. For
        // example 2 fields give 3 rows, 5 give 5, 9 give 9 and 12 give 7.
        list.setVisibleRowCount(size >= 10 ? 7 : Math.max(3, size));
        // DnD support --------------------------------------------------
        list.setDragEnabled(true);
        // Each list is a drop target for link actions, so a field dropped from another pane's list
        // becomes a join link.
        list.setDropTarget(new DropTarget(list, DnDConstants.ACTION_LINK, new DropTargetAdapter() {

            @Override
            public void drop(DropTargetDropEvent event) {
                try {
                    // The target is the list owning this drop target; the source comes from the
                    // page property set when the drag started. A drop onto the same list changes
                    // nothing.
                    JList targetList = findSourceList(event);
                    JList sourceList = getDragSourceList();
                    if (sourceList != null && sourceList != targetList) {
                        // once DnD is complete, create a new link in the
                        // model
                        ReportField source = (ReportField)sourceList.getSelectedValue();
                        // The destination is the row that dragOver selected under the cursor.
                        ReportField dest = (ReportField)targetList.getSelectedValue();
                        List<TableJoin> joinList = page.getJoins();
                        // Pairs that TableJoin.canLink refuses leave the join list unchanged.
                        if (!TableJoin.canLink(joinList, source, dest)) {
                            return;
                        }
                        // An existing join for the pair gets one more link; otherwise a new
                        // TableJoin is added with zero for its numeric arguments.
                        TableJoin join = TableJoin.findJoin(joinList, source, dest);
                        if (join == null) {
                            joinList.add(new TableJoin(source, dest, 0, 0));
                        } else {
                            join.addLink(source, dest, 0);
                        }
                        // The page is refreshed before the property events fire, so listeners see
                        // the updated joins.
                        page.refresh();
                        event.dropComplete(true);
                        page.firePropertyChange("PROPERTY_JOIN_CHANGED", false, true);
                        page.firePropertyChange("PROPERTY_USER_INPUT", false, true);
                    }
                } catch (Exception e) {
                    // Any exception while linking rejects the drop, so a failed cast or model
                    // error does not end the drag in an accepted state.
                    event.rejectDrop();
                }
            }

            @Override
            public void dragOver(DropTargetDragEvent event) {
                // find the target list (null if not found)
                JList targetList = findSourceList(event);
                JList sourceList = getDragSourceList();
                if (targetList != null && sourceList != null && sourceList != targetList) {
                    // The row under the cursor decides acceptance: the drag is accepted only when
                    // canLink allows the source field and that row's field. The row is also
                    // selected as visual feedback.
                    int index = targetList.locationToIndex(event.getLocation());
                    if (index != -1) {
                        ReportField source = (ReportField)sourceList.getSelectedValue();
                        ReportField dest = (ReportField)targetList.getModel().getElementAt(index);
                        List<TableJoin> joins = page.getJoins();
                        if (TableJoin.canLink(joins, source, dest)) {
                            event.acceptDrag(DnDConstants.ACTION_LINK);
                        } else {
                            event.rejectDrag();
                        }
                    }
                    targetList.setSelectedIndex(index);
                } else {
                    event.rejectDrag();
                }
            }

            @Override
            public void dragExit(DropTargetEvent event) {
                JList l = findSourceList(event);
                JList sourceList = getDragSourceList();
                // On leaving a list, its selection from dragOver is cleared unless it is the drag
                // source list itself.
                if (l != null && sourceList != l) {
                    l.clearSelection();
                }
            }
        }));
        // Transfers made through the list's own drag support wrap the list in ListTransferable.
        list.setTransferHandler(new TransferHandler() {

            @Override
            protected Transferable createTransferable(JComponent c) {
                return c instanceof JList ? new ListTransferable((JList)c) : null;
            }
        });
        // A separate DragSource starts link drags: the gesture stores the list in the page
        // property that drop targets read, and the drag end clears that property and the selection
        // in every pane.
        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(list, DnDConstants.ACTION_LINK, new DragGestureListener() {

            @Override
            public void dragGestureRecognized(DragGestureEvent event) {
                page.putClientProperty("KEY_DRAG_SOURCE_LIST", list);
                dragSource.startDrag(event, null, new ListTransferable(list), null);
            }
        });
        dragSource.addDragSourceListener(new DragSourceAdapter() {

            @Override
            public void dragDropEnd(DragSourceDropEvent dsde) {
                page.putClientProperty("KEY_DRAG_SOURCE_LIST", null);
                // unselect all tables
                TableSourcePane[] tablePanels = page.getTablePanels();
                for (TableSourcePane tp : tablePanels) {
                    tp.getList().clearSelection();
                }
            }
        });

        setViewportView(list);
        setBorder(frameBorder);
        // Focusing the list raises this pane to z order 0 and repaints the page.
        list.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                if (getParent() != null) {
                    // as soon TableSourcePane is focussed by clicking into the
                    // list, it is on top of other TableSourcePanes
                    page.setComponentZOrder(TableSourcePane.this, 0);
                    revalidateAndRepaint();
                }
            }
        });
        // Without this the row clicked or dropped on would stay highlighted.
        list.addMouseListener(new MouseAdapter() {

            // clear the selection so the clicked list entry does not stay
            // marked
            @Override
            public void mouseReleased(MouseEvent e) {
                list.clearSelection();
            }
        });
        // The pane itself handles mouse events on its frame and title bar for moving, resizing and
        // closing.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * paints an icon
     */
    protected void paintIcon(Icon icon, Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
    }

    /**
     * If the text ends in "...", the text before the dots is drawn in the current font and the
     * dots in a plain version right after its measured width. In that case the Graphics font is
     * left plain afterwards.
     */
    protected void paintTruncatedText(String text, Component c, Graphics g, int x, int y) {
        String dots = "...";
        if (text.endsWith(dots)) {
            text = text.substring(0, text.length() - dots.length());
            g.drawString(text, x, y);

            FontMetrics metrics = g.getFontMetrics();
            int offset = metrics.stringWidth(text);

            g.setFont(g.getFont().deriveFont(Font.PLAIN));
            g.drawString(dots, x + offset, y);
        } else {
            g.drawString(text, x, y);
        }
    }

    /**
     * The model reads tableSource on every call instead of holding a copy; an empty source reports
     * size 0 and index -1 yields null.
     */
    private ListModel createListModel() {
        return new AbstractListModel() {

            public int getSize() {
                return tableSource.isEmpty2() ? 0 : tableSource.getFields().size();
            }

            public ReportField getItem(int index) {
                if (tableSource.isEmpty2() || index == -1) {
                    return null;
                }
                return tableSource.getFields().get(index);
            }

            public Object getElementAt(int index) {
                return getItem(index);
            }
        };
    }

    /**
     * Carries only a reference to the source JList in a JVM-local flavor; getTransferData returns
     * that list for any flavor asked for.
     */
    private static class ListTransferable implements Transferable {

        private JList sourceList;

        private DataFlavor[] flavors;

        ListTransferable(JList list) {
            // transfer just a reference of the source list here
            sourceList = list;
            try {
                // If building the flavor throws ClassNotFoundException the error is logged and
                // flavors stays null.
                flavors = new DataFlavor[] { new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType) };
            } catch (ClassNotFoundException e) {
                XmlUtil.logError(e);
            }
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            return sourceList;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavors[0].equals(flavor);
        }
    }

    // returns the list that owns the drop target of the event
    private JList findSourceList(DropTargetEvent event) {
        // Returns the component the firing DropTarget belongs to, cast to JList; events from other
        // sources give null.
        Object source = event.getSource();
        if (source instanceof DropTarget) {
            return (JList)(((DropTarget)source).getComponent());
        }
        return null;
    }

    private JList getDragSourceList() {
        // Non-null only between the start of a link drag and its end, as set by the drag gesture
        // and drag end listeners.
        return (JList)page.getClientProperty("KEY_DRAG_SOURCE_LIST");
    }

    /**
     * Return the list that shows the fields within this table source
     * 
     * @return the list
     */
    public JList getList() {
        return list;
    }

    public TableSource2 getTableSource() {
        return tableSource;
    }

    /**
     * Rejects null, then installs a new model so the list reads the new source's fields.
     */
    public void setTableSource(TableSource2 tableSourceVO) {
        if (tableSourceVO == null) {
            throw new IllegalArgumentException("TablesourceVO is null");
        }
        this.tableSource = tableSourceVO;
        list.setModel(createListModel());
    }

    public boolean removeTable() {
        // The page reports a blocking message or null. With null the table has already been handed
        // to the page for removal, and this pane then drops its joins and detaches itself.
        String linkingInfo = page.removeTableSource(this);
        // A non-null message from the page blocks removal and is shown to the user; more than 10
        // lines go into a wrapping scrollable 500 by 300 area.
        if (linkingInfo != null) {
            // show error message here
            if (linkingInfo.split("\n").length > 10) {
                JTextArea area = new JTextArea(linkingInfo);
                JScrollPane scroll = new JScrollPane(area);
                area.setLineWrap(true);
                area.setWrapStyleWord(true);
                area.setEditable(false);
                scroll.setPreferredSize(new Dimension(500, 300));
                JOptionPane.showMessageDialog(null, scroll);
            } else {
                JOptionPane.showMessageDialog(null, linkingInfo);
            }
            return false;
        } else {
            // remove all links for this table
            String alias = getTableSource().getEffectiveAlias();
            // Keeps only joins whose first and second table names both differ from this source's
            // effective alias.
            List<TableJoin> linksToKeep = new ArrayList<TableJoin>();
            for (TableJoin link : page.getJoins()) {
                if (!alias.equals(link.getFirstTableName()) && !alias.equals(link.getSecondTableName())) {
                    // this link does not touch this table and is kept
                    linksToKeep.add(link);
                }
            }
            page.setJoins(linksToKeep);
            // Stops the page listening to this pane's scroll bar before the pane is removed and
            // the page refreshed.
            getVerticalScrollBar().removeAdjustmentListener(page);
            page.remove(this);
            page.refresh();
            return true;
        }
    }

    public void revalidateAndRepaint() {
        page.revalidate();
        page.repaint();
    }

    // ---- interface MouseInputListener --------------------------------------

    public void mouseExited(MouseEvent e) {
        // set the resize cursor to default
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        hovered = false;
        // Only the 20 pixel title strip is repainted, which is enough to show the cleared hover
        // state of the close button.
        repaint(0, 0, getWidth(), 20);
    }

    public void mousePressed(MouseEvent e) {
        // Presses on the close cross do not record a region, so mouseClicked can remove the table
        // without the frame starting to move.
        if (isOverCloseButton(e.getPoint())) {
            return; // ignore mouse press on close button
        }

        this.pressPoint = e.getPoint();
        this.startLocation = getLocation();
        this.resizeEdge = getResizeEdge(pressPoint);

        // if the TableSourcePane is focussed by mouse click, bring it to the top
        // just bring it to the top in the paint queue
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                page.setComponentZOrder(TableSourcePane.this, 0);
                revalidateAndRepaint();
            }
        });
    }

    public void mouseReleased(MouseEvent e) {
        // set the cursor to default
        resizeEdge = -1;
        // The page cursor is reset too, because mouseDragged sets it while the pointer may be
        // outside the pane.
        page.setCursor(cursorFor(resizeEdge));
    }

    public void mouseMoved(MouseEvent event) {
        Point point = event.getPoint();
        // The cursor shows the region under the pointer; the close button is repainted only when
        // the hover state changes.
        setCursor(cursorFor(getResizeEdge(point)));
        boolean wasHovered = hovered;
        hovered = isOverCloseButton(point);

        if (wasHovered != hovered) {
            repaint(getCloseButtonBounds());
        }
    }

    public void mouseDragged(MouseEvent e) {
        // reset cursor
        setCursor(cursorFor(resizeEdge));
        page.setCursor(cursorFor(resizeEdge));

        // limits - just to check if we move out of view for the page
        int maxWidth = page.getWidth();
        int maxHeight = page.getHeight();
        int minWidth = 55;
        Point point = e.getPoint();
        Rectangle bounds = getBounds();


        if (resizeEdge == -1) {
            // for dragging not allowed unless we drag the titlebar
            return;
        }

        if (resizeEdge == 8) {
            // dragging from within title bar
            Point frameLocation = new Point(startLocation.x + pressPoint.x, startLocation.y + pressPoint.y);
            Point pointInParent = SwingUtilities.convertPoint((Component)e.getSource(), point, page);
            bounds.x = startLocation.x + pointInParent.x - frameLocation.x;
            bounds.y = startLocation.y + pointInParent.y - frameLocation.y;
            // keep the target point inside the page
            bounds.x = Math.max(0, bounds.x);
            bounds.x = Math.min(bounds.x, maxWidth - 20);
            bounds.y = Math.max(0, bounds.y);
            bounds.y = Math.min(bounds.y, maxHeight - 20);

        } else if (resizeEdge == 5) {
            // resizing from bottom
            bounds.height = point.y;
        } else if (resizeEdge == 1) {
            // resizing from top (here we must change both height and y)
            bounds.y += point.y;
            bounds.height -= point.y;
        } else if (resizeEdge == 7) {
            // resizing from left (here we must change both top x and width)
            bounds.x += point.x;
            bounds.width -= point.x;
        } else if (resizeEdge == 3) {
            // resizing from right
            bounds.width = point.x;

        } else if (resizeEdge == 0) {
            // resizing top left
            bounds.y += point.y;
            bounds.height -= point.y;
            bounds.x += point.x;
            bounds.width -= point.x;

        } else if (resizeEdge == 2) {
            // resizing top right
            bounds.y += point.y;
            bounds.height -= point.y;
            bounds.width = point.x;

        } else if (resizeEdge == 4) {
            // resizing bottom right
            bounds.width = point.x;
            bounds.height = point.y;

        } else if (resizeEdge == 6) {
            // resizing bottom left
            bounds.x += point.x;
            bounds.width -= point.x;
            bounds.height = point.y;
        }
        // is the new component still visible?
        if (bounds.x >= 0 && bounds.y >= 0 && bounds.height >= 20 && bounds.width >= minWidth) {
            setBounds(bounds);
            revalidateAndRepaint();
        }
    }

    public void mouseClicked(MouseEvent e) {
        // The user input event fires only when removeTable actually removed the table.
        if (isOverCloseButton(e.getPoint()) && removeTable()) {
            page.firePropertyChange("PROPERTY_USER_INPUT", true, false);
        }
    }

    public void mouseEntered(MouseEvent e) {
        // no code needed here
    }

    /**
     * Region codes 0..7 map to the matching compass resize cursors; 8 (title bar) and -1 give the
     * default cursor.
     */
    private Cursor cursorFor(int resizeEdge2) {
        switch (resizeEdge2) {
            case 0:
                // NW
                return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
            case 1:
                // N
                return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            case 2:
                // NE
                return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
            case 3:
                // E
                return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            case 4:
                // SE
                return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
            case 5:
                // S
                return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            case 6:
                // SW
                return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
            case 7:
                // W
                return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

            default:
                return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
    }

    /**
     * find the edge or region of the pane that contains the point
     * (0..7 for the edges from NW clockwise, 8 for the title bar, -1 else)
     */

    public int getResizeEdge(Point point) {
        // The grip zone is 5 pixels wide on every side, and corners win over edges because x is
        // tested first. For a 200 by 150 pane: (2, 2) gives 0, (198, 75) gives 3, (100, 12) gives
        // 8 and (100, 40) gives -1.
        int width = 5;
        int x = point.x;
        int y = point.y;
        int w = getWidth();
        int h = getHeight();

        if (x <= width) {
            // on W, NW, SW
            if (y <= width) {
                return 0;
            } else if (y >= h - width) {
                return 6;
            }
            return 7;
        } else if (x >= w - width) {
            // on E, NE, SE
            if (y <= width) {
                return 2;
            } else if (y >= h - width) {
                return 4;
            }
            return 3;
        } else {
            // on N, S
            if (y <= width) {
                return 1;
            } else if (y >= h - width) {
                return 5;
            } else {
                // only move view if cursor is in title bar to avoid jumps
                // while resizing
                if (y <= 20) {
                    return 8;
                }
            }
        }
        // regular cursor!
        return -1;
    }

    /**
     * @return the bounds of the close button
     */
    public Rectangle getCloseButtonBounds() {
        // A 10 by 10 square 18 pixels from the right edge and 5 from the top, inside the title
        // bar; it moves with the pane's width.
        return new Rectangle(getWidth() - 18, 5, 10, 10);
    }

    /**
     * Sorting saves a copy of the field list as a list client property and then sorts the source's
     * own list in place by alias, ignoring case. Unsorting puts the saved copy back with
     * setFields. An empty source is ignored and the flag stays as it was.
     */
    public void setSorted(boolean sorted) {
        if (this.sorted == sorted) {
            return; // nothing to do if the state does not change
        }
        if (getTableSource().isEmpty2()) {
            return;
        }
        String key = "KEY_ORIGINAL_FIELDS";
        if (sorted) {
            // store the original order of the fields
            List<ReportField> fields = getTableSource().getFields();
            List<ReportField> listCopy = XmlUtil.copyList(fields);
            list.putClientProperty(key, listCopy);
            // sort the fields of the model by alias
            Collections.sort(fields, new Comparator<ReportField>() {

                @Override
                public int compare(ReportField n1, ReportField n2) {

                    return n1.getAlias().compareToIgnoreCase(n2.getAlias());
                }
            });
        } else {
            getTableSource().setFields((List<ReportField>)list.getClientProperty(key));
        }
        this.sorted = sorted;
        revalidateAndRepaint();
    }

    public boolean isSorted() {
        return sorted;
    }

    private boolean isOverCloseButton(Point point) {
        return getCloseButtonBounds().contains(point);
    }

    private void fillBackground(Graphics2D g2, Area place, Color targetBackground) {
        Rectangle b = place.getBounds();
        // The gradient runs vertically from a lighter gray at the top to the target color at the
        // area's height, both with the target's alpha.
        Color transparent = new Color(130, 130, 130, targetBackground.getAlpha());
        GradientPaint paint = new GradientPaint(b.x, 0, transparent, b.x, b.height, targetBackground);
        g2.setPaint(paint);
        g2.fill(place);
    }

    /**
     * Renders each field with its node icon and label, uses a drawn outline instead of the
     * selection background, and shows in bold any field that takes part in a join link.
     */
    private ListCellRenderer cellRenderer = new DefaultListCellRenderer() {

        // make the default border for JLists
        private Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);

        private Border selectedBorder = new Border() {

            @Override
            public boolean isBorderOpaque() {
                return true;
            }

            @Override
            public Insets getBorderInsets(Component c) {
                return new Insets(0, 2, 0, 2);
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // draw border, do not draw the selection color (we do not want
                // it backgrounded by the icon)
                g.setColor(c.getForeground());
                // The outline starts 22 pixels in, past the icon, and two nested rounded
                // rectangles give a 2 pixel line in the foreground color.
                g.drawRoundRect(x + 22 + 1, y, width - 22 - 2, height - 1, 4, 4);
                g.drawRoundRect(x + 22 + 2, y + 1, width - 22 - 4, height - 3, 4, 4);
            }
        };

        {
            // Runs once when the renderer is built, setting a 10 pixel gap between icon and label.
            setIconTextGap(10);
        }

        @Override
        public Component getListCellRendererComponent(JList list2, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            ReportField field = (ReportField)value;
            // Selection and focus are passed as false so the default highlight background is never
            // painted; selection shows only through selectedBorder.
            DefaultListCellRenderer c = (DefaultListCellRenderer)super.getListCellRendererComponent(list2, value,
                                         index, false, false);

            c.setBorder(isSelected ? selectedBorder : emptyBorder);
            c.setText(field.getLabel(true));
            boolean linked = false;
            // Scans every link of every join in the page; a field matching either side of any link
            // is marked linked.
            for (TableJoin link : page.getJoins()) {
                for (JoinLink joinedField : link.getLinks()) {
                    if (field.equals(joinedField.getFirstField()) || field.equals(joinedField.getSecondField())) {
                        linked = true;
                        break;
                    }
                }
            }
            c.setFont(c.getFont().deriveFont(linked ? Font.BOLD : Font.PLAIN));

            Icon icon = ClientIcons.getNodeIcon(field);
            // The node icon is set on the renderer itself, which is the same object as c.
            setIcon(icon);
            return c;
        }

    };

}
