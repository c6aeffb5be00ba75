/*
 * Builds the filter page of the wizard as a split pane, with the field list on the left and a grid
 * of filter rows on the right. Each row shows a caption, an operator label, two value fields and a
 * trash label. A field enters the grid by a drop on the grid, or through the field list's drop
 * target; both call addFieldFilter and then notifyPageChanged. The grid is never edited in place:
 * addFieldFilter, removal and setModel each build a FilterSet and hand it to rebuildRows.
 * rebuildRows clears the grid and recreates one FilterRow per expression. getModel2 reads the rows
 * back, parsing the typed values and keeping only expressions that report themselves valid.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.ExpressionValue;
import com.inet.adhoc.base.model.filter.FilterExpression;
import com.inet.adhoc.base.model.filter.FilterOperator;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;
import com.inet.guilib.GUIUtilities;
import com.inet.viewer.widgets.DateField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filter Page
 * 
 */
public class FilterPanel extends BasePage
{

    /**
     * Built once when the class loads and shared by every panel and row; each operator maps to one
     * menu item, whose text and icon are also copied onto the operator labels.
     */
    private static HashMap<FilterOperator, JMenuItem> filterMenuItems = buildOperatorMenuItems();

    /**
     * A line border in the table grid colour, shared by the value fields, operator labels and
     * trash labels of all rows.
     */
    private Border cellBorder = null;

    /**
     * Arrow drawn at the right edge of an operator label while the mouse hovers over it.
     */
    private Icon navIcon = ClientIcons.loadIcon("navi_down.gif");

    private FieldList fieldList = new FieldList();

    private ColumnPanel fieldsPanel = new ColumnPanel(Messages.getMessage("Columns.data"), fieldList, true);

    /**
     * Ten columns: caption (-2.0, which the addToGrid comment uses for preferred size), 10 gap,
     * 140 operator, 10 gap, 130 first value, 5 gap, 130 second value, 5 gap, 20 trash, 5 gap. The
     * fixed widths add up to 455, the nonFieldWidth used by the caption label.
     */
    private TableLayoutPanel filterGrid = new TableLayoutPanel(new double[]{-2.0, 10.0,
                                                                           140.0,
                                                                           10.0,
                                                                           130.0,
                                                                           5.0,
                                                                           130.0,
                                                                           5.0,
                                                                           20.0,
                                                                           5.0}, new double[0]);

    /**
     * Scrollable titled wrapper around filterGrid; it also fires the DROP_FIELD property event.
     */
    private ColumnPanel filterScroll;

    /**
     * Rows in grid order, so list index i is also grid row i; findRowIndex and removeRow depend on
     * this.
     */
    private ArrayList<FilterRow> filterRows;

    /**
     * One listener shared by all trash labels; it finds the row by comparing the event source with
     * each row's labels.
     */
    private MouseListener removeListener;

    /**
     * One listener shared by all operator labels; it toggles the hover arrow through the KEY_ICON
     * client property and opens the operator menu on a press.
     */
    private MouseListener operatorListener;

    /**
     * @param client the client
     * 
     */
    public FilterPanel(WizardPanel client)
    {
        super(PageType.Filter, client);
        // The grid colour is read before filterGrid is painted white, so the fallback below takes
        // the grid's original background and the border still stands out against the white cells.
        Color cellBorderColor = UIManager.getColor("Table.gridColor");
        if (cellBorderColor == null || cellBorderColor.equals(Color.WHITE))
        {
            cellBorderColor = filterGrid.getBackground();
        }
        cellBorder = BorderFactory.createLineBorder(cellBorderColor);

        filterGrid.setBackground(Color.WHITE);
        // With no rows the panel asks only for its minimum size, so an empty filter area takes up
        // little room.
        filterScroll = new ColumnPanel(Messages.getMessage("Filter.filter"), filterGrid, false)
        {
            @Override
            public Dimension getPreferredSize()
            {
                if (filterRows.isEmpty())
                    return super.getMinimumSize();
                return super.getPreferredSize();
            }
        };
        // This is assigned after filterScroll is created, but the getPreferredSize override reads
        // it only when layout runs later.
        filterRows = new ArrayList<FilterRow>();

        removeListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // A press on anything that is not a row's trash or operator label yields -1 and is
                // ignored.
                int idx = findRowIndex(e.getSource());
                if (idx != -1)
                {
                    FilterRow row = filterRows.get(idx);
                    // removeRow rebuilds the whole grid, so this row object and its components are
                    // discarded afterwards.
                    row.removeRow(idx);
                    notifyPageChanged();
                }
            }
        };

        operatorListener = new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                JLabel comp = ((JLabel)e.getSource());
                // KEY_ICON is only a flag that the label's paintComponent checks to draw the
                // arrow; it is cleared on exit.
                comp.putClientProperty("KEY_ICON", Boolean.TRUE);
                comp.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                JLabel comp = ((JLabel)e.getSource());
                comp.putClientProperty("KEY_ICON", null);
                comp.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                JLabel label = ((JLabel)e.getSource());
                int idx = findRowIndex(label);
                // KEY_POPUP holds the open menu while it is showing, so a press on the same label
                // does not open a second menu.
                if (idx != -1 && label.getClientProperty("KEY_POPUP") == null)
                {
                    FilterRow filterRow = filterRows.get(idx);
                    filterRow.showOperatorMenu(e);
                }
            }
        };

        setLayout(new BorderLayout());
        JSplitPane splitContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        SplitPaneController.applySplitPaneStyle(splitContainer);

        // The left field list starts 200 pixels wide.
        splitContainer.setDividerLocation(200);
        splitContainer.setLeftComponent(fieldsPanel);
        splitContainer.setRightComponent(filterScroll);
        add(splitContainer, BorderLayout.CENTER);

        filterGrid.setVerticalGap(5);

        PropertyChangeListener propertyListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The new value of a DROP_FIELD event is taken to be the dropped ReportField.
                ReportField field = (ReportField)evt.getNewValue();
                addFieldFilter(field);
                notifyPageChanged();
            }
        };
        filterScroll.addPropertyChangeListener("DROP_FIELD", propertyListener);
        filterScroll.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Every field is accepted, so any field from the list can be added as a filter.
        fieldList.addTarget(new FieldDropTarget()
        {
            @Override
            public void addField(ReportField field)
            {
                addFieldFilter(field);
                notifyPageChanged();
            }

            @Override
            public boolean acceptField(ReportField field)
            {
                return true;
            }
        });

        // Alias display follows the client's data-view permission; refreshView applies the same
        // rule again whenever the list is refilled.
        fieldList.setShowAlias(client.isDataViewAllowed());

        JPopupMenu pop = GUIUtilities.createPopupMenu();

        pop.add(new AbstractAction(Messages.getMessage("Filter.showFilter"))
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                JTextArea text = new JTextArea(6, 50);
                text.setLineWrap(true);
                text.setWrapStyleWord(true);
                // The dialog shows the text of the strict model, so rows whose values do not
                // parse, or that are not valid, are left out of it.
                FilterSet fm = (FilterSet)getModel2();
                text.setText(fm.buildText());
                text.setEditable(false);

                JOptionPane.showMessageDialog(filterGrid, new JScrollPane(text),
                                              Messages.getMessage("Filter.filter"), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        filterGrid.setComponentPopupMenu(pop);
        // The popup is also shown by hand on both press and release, because platforms differ in
        // which of these events is the popup trigger.
        filterGrid.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent arg0)
            {
                handlePopup(arg0);
            }

            @Override
            public void mouseReleased(MouseEvent arg0)
            {
                handlePopup(arg0);
            }

            private void handlePopup(MouseEvent arg0)
            {
                if (!arg0.isPopupTrigger())
                    return;
                filterGrid.getComponentPopupMenu().show(filterGrid, arg0.getPoint().x, arg0.getPoint().y);
            }
        });
    }

    /**
     * Creates a new filter row for the specified {@code field} in this panel's {@link #filterGrid filter grid}.
     * 
     * @param field field from which to create the filter row
     */
    public void addFieldFilter(ReportField field)
    {
        // The current rows are read back as plain text, so the values a user has typed survive the
        // rebuild below.
        FilterSet filterSet = buildFilter();
        // The new row starts with the first operator supported for the field's value type, and an
        // empty value.
        FilterOperator op = FilterOperator.operatorsForType(field.getValueType())[0];

        FilterExpression fc = new FilterExpression(field, op, new ExpressionValue());
        // Where the new expression lands among the groups is decided by FilterSet; rebuildRows
        // then lays the rows out in group order.
        filterSet.addExpression(fc);

        // Every row and component is recreated; the old FilterRow objects are dropped.
        rebuildRows(filterSet);
    }

    /**
     * Maps each operator to its captioned, iconed menu item; showOperatorMenu and setOperator read
     * this map.
     */
    private static HashMap<FilterOperator, JMenuItem> buildOperatorMenuItems()
    {
        HashMap<FilterOperator, JMenuItem> menuItems = new HashMap<FilterOperator, JMenuItem>();
        menuItems.put(FilterOperator.EQUAL,
                      createOperatorMenuItem(FilterOperator.EQUAL, "Filter.equal", "JoinOp_EQ.png"));
        menuItems.put(FilterOperator.NOT_EQUAL,
                      createOperatorMenuItem(FilterOperator.NOT_EQUAL, "Filter.not_equal", "JoinOp_NE.png"));
        menuItems.put(FilterOperator.GREATER_EQUAL,
                      createOperatorMenuItem(FilterOperator.GREATER_EQUAL, "Filter.greater_than", "JoinOp_GET.png"));
        menuItems.put(FilterOperator.GREATER,
                      createOperatorMenuItem(FilterOperator.GREATER, "Filter.greater", "JoinOp_GT.png"));
        menuItems.put(FilterOperator.LESS_EQUAL,
                      createOperatorMenuItem(FilterOperator.LESS_EQUAL, "Filter.less_than", "JoinOp_LET.png"));
        menuItems.put(FilterOperator.LESS,
                      createOperatorMenuItem(FilterOperator.LESS, "Filter.less", "JoinOp_LT.png"));
        menuItems.put(FilterOperator.CONTAINS,
                      createOperatorMenuItem(FilterOperator.CONTAINS, "Filter.contains", "FilterOp_LIKE.png"));
        menuItems.put(FilterOperator.NOT_CONTAINS, createOperatorMenuItem(FilterOperator.NOT_CONTAINS,
                                                                          "Filter.contains_not", "FilterOp_LIKE_not.png"));
        menuItems.put(FilterOperator.IN,
                      createOperatorMenuItem(FilterOperator.IN, "Filter.between", "FilterOp_IN.png"));
        menuItems.put(FilterOperator.IS_NULL,
                      createOperatorMenuItem(FilterOperator.IS_NULL, "Filter.null", "FilterOp_ISNULL.png"));
        menuItems.put(FilterOperator.NOT_NULL,
                      createOperatorMenuItem(FilterOperator.NOT_NULL, "Filter.not_null", "FilterOp_NOTNULL.png"));
        menuItems.put(FilterOperator.STARTS_WITH,
                      createOperatorMenuItem(FilterOperator.STARTS_WITH, "Filter.starts_with",
                                             "FilterOp_STARTSWITH.png"));
        menuItems.put(FilterOperator.NOT_STARTS_WITH, createOperatorMenuItem(FilterOperator.NOT_STARTS_WITH,
                                                                             "Filter.starts_with_not",
                                                                             "FilterOp_STARTSWITH_not.png"));
        menuItems.put(FilterOperator.ENDS_WITH,
                      createOperatorMenuItem(FilterOperator.ENDS_WITH, "Filter.ends_with", "FilterOp_ENDSWITH.png"));
        menuItems.put(FilterOperator.NOT_ENDS_WITH, createOperatorMenuItem(FilterOperator.NOT_ENDS_WITH,
                                                                           "Filter.ends_with_not",
                                                                           "FilterOp_ENDSWITH_not.png"));
        menuItems.put(FilterOperator.TRUE,
                      createOperatorMenuItem(FilterOperator.TRUE, "Filter.true", "FilterOp_TRUE.png"));
        menuItems.put(FilterOperator.FALSE,
                      createOperatorMenuItem(FilterOperator.FALSE, "Filter.false", "FilterOp_FALSE.png"));
        return menuItems;
    }

    /**
     * Each item keeps its own text and icon, even after setAction installs the shared row action.
     */
    private static JMenuItem createOperatorMenuItem(FilterOperator op, String caption, String iconName)
    {
        JMenuItem item = new JMenuItem(Messages.getMessage(caption), ClientIcons.loadIcon(iconName))
        {
            /**
             * Override so that the action is not controlling the menu item properties, otherwise the common icon would
             * be used
             */
            @Override
            protected void configurePropertiesFromAction(Action a)
            {
                // Empty
            }
        };
        // KEY_OP lets the row action learn which operator was picked from the item that fired it.
        item.putClientProperty("KEY_OP", op);
        return item;
    }

    /**
     * Returns the list index of the row that owns the given trash or operator label, compared by
     * identity, or -1 when none does.
     */
    private int findRowIndex(Object obj)
    {
        for (int i = 0; i < filterRows.size(); i++)
        {
            FilterRow fr = filterRows.get(i);
            // Caption and value fields are not checked, so only presses on these two labels can be
            // mapped back to a row.
            if (obj == fr.removeLabel || obj == fr.operatorLabel)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needed after components are added or removed, because Swing does not lay out or repaint
     * changed containers on its own.
     */
    private void refreshGrid()
    {
        filterGrid.revalidate();
        filterGrid.repaint();
    }

    /**
     * {@inheritDoc} This page will display only fields that can be used in the filter. It ignores fields of some value
     * types.
     */
    @Override
    public void refreshView(ModelElement newValue)
    {
        // A null list, or one without items, leaves the field list empty.
        ValueObjectList groupedList = (ValueObjectList)newValue;
        List<ReportField> fields = new ArrayList<ReportField>();
        if ((groupedList != null) && (groupedList.getItems() != null))
        {
            for (Object currentItem : groupedList.getItems())
            {
                ReportField currentReportField = (ReportField)currentItem;
                // Fields of value types -10 and -1 are skipped; every other type is listed.
                switch (currentReportField.getValueType())
                {
                    case -10:
                    case -1:
                        continue;
                    default:
                        fields.add(currentReportField);
                }
            }
        }
        boolean showAlias = getClient() == null ? false : getClient().isDataViewAllowed();
        fieldList.setItems(fields.toArray(new ReportField[fields.size()]), showAlias);
    }

    /**
     * Lenient counterpart of getModel2: every row is kept, with its raw text, valid or not.
     * addFieldFilter and removeRow use it to rebuild the grid without losing input.
     */
    private FilterSet buildFilter()
    {
        FilterSet filter = new FilterSet();
        for (FilterRow r : filterRows)
        {
            // Unlike getModel2, expressions are added here without any validity check.
            filter.addExpression(r.buildCondition(false));
        }
        return filter;
    }

    /**
     * {@inheritDoc} The returned {@link FilterSet} contains {@link FilterExpression} that are all valid - they have at
     * least one value filled.
     */
    @Override
    public ModelElement getModel2()
    {
        // Each row's values are parsed. A row whose number or date does not parse gets a null
        // value, and then counts as valid only if FilterExpression accepts that.
        FilterSet filter = new FilterSet();

        for (FilterRow r : filterRows)
        {
            FilterExpression fe = r.buildCondition(true);
            if (fe.isValid())
                filter.addExpression(fe);
        }
        return filter;
    }

    /**
     * Empties the table layout, the components and filterRows together, then appends one row per
     * expression of each group in order. With a null filter the grid is left empty.
     */
    private void rebuildRows(FilterSet filter)
    {
        // The layout rows are reset as well as the components, because addToGrid uses the current
        // row count as the index of the next row.
        filterGrid.getTableLayout().setRow(new double[0]);
        filterGrid.removeAll();
        filterRows.clear();

        if (filter != null)
        {
            List<?> groups = filter.getGroups().getItems();
            if (groups != null)
            {
                for (Object currentGroup : groups)
                {
                    List<?> groupFilters = ((ValueObjectList)currentGroup).getItems();
                    // Index i counts within the group, so the first expression of every group gets
                    // a field caption and later ones get the join caption.
                    for (int i = 0; i < groupFilters.size(); i++)
                    {
                        FilterExpression filterExp = (FilterExpression)groupFilters.get(i);
                        FilterRow filterRow = new FilterRow(filterExp, i > 0);
                        // Passing the current row count appends the row at the end, so grid order
                        // matches the order of filterRows.
                        filterRow.addToGrid(filterGrid.getTableLayout().getRow().length);
                    }
                }
            }
        }

        refreshGrid();
        // Integer.MAX_VALUE is clamped by the scroll bar to its maximum, so the view scrolls to
        // the last row.
        filterScroll.getScrollPane().getVerticalScrollBar().setValue(Integer.MAX_VALUE);
    }

    @Override
    public void setModel(ModelElement newValue)
    {
        // A null model skips the comparison and clears the grid.
        FilterSet filters = (FilterSet)newValue;
        if (filters != null)
        {
            FilterSet curModel = (FilterSet)getModel2();
            // If the incoming filter has the same text as the strict model of the current rows,
            // the rows are kept as they are and no rebuild happens.
            if (filters.buildText().equals(curModel.buildText()))
                return;
        }
        rebuildRows(filters);
    }

    /**
     * One visible filter line: holds its components and the field, operator and values they edit,
     * and converts between them and a FilterExpression.
     */
    private class FilterRow
    {
        private JLabel removeLabel = new JLabel(PageIcons.trashIcon, SwingConstants.CENTER);

        /**
         * Takes the width left over from the fixed columns (455) and a 5-pixel margin, at least
         * 80. For a visible grid 700 wide that is 700 - 455 - 5 = 240; for 500 it is 40, raised to
         * 80. Below 455 the label's own preferred width is kept.
         */
        private JLabel captionLabel = new JLabel()
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension s = super.getPreferredSize();

                final int nonFieldWidth = 455;
                int w = filterGrid.getVisibleRect().width;
                if (w >= nonFieldWidth)
                    s.width = Math.max(w - nonFieldWidth - 5, 80);

                return s;
            }
        };

        /**
         * The right inset reserves the arrow's width minus 2 pixels, so the text does not run
         * under the hover arrow.
         */
        private JLabel operatorLabel = new JLabel()
        {
            @Override
            protected void paintComponent(Graphics arg0)
            {
                super.paintComponent(arg0);
                if (getClientProperty("KEY_ICON") != null)
                {
                    int w = getWidth();
                    int h = getHeight();
                    // The arrow sits 2 pixels from the right edge and is centred vertically:
                    // (height - iconHeight) / 2.
                    navIcon.paintIcon(this, arg0, w - navIcon.getIconWidth() - 2,
                                      (h - navIcon.getIconHeight()) / 2);
                }
            }

            @Override
            public Insets getInsets()
            {
                return new Insets(0, 0, 0, navIcon.getIconWidth() - 2);
            }
        };

        private JTextField valueField1;

        private JTextField valueField2;

        /**
         * True for every row after the first of its group, because rebuildRows passes i > 0. Such
         * rows show the join word instead of the field name.
         */
        private boolean firstRow;

        private ReportField field;

        private FilterOperator operator;

        private ExpressionValue valueRange;

        /**
         * Operator kind of the current expression: 0 shows the "or" caption, any other value shows
         * "and".
         */
        private int joinType = 0;

        /**
         * Copies the field, operator, values and operator kind out of the expression, then builds
         * the components in init.
         */
        public FilterRow(FilterExpression fc, boolean first)
        {
            this.firstRow = first;
            this.field = fc.getField();
            this.operator = fc.getOperator();
            this.valueRange = fc.getValue();
            this.joinType = fc.getOperatorKind();

            init();
        }

        private void init()
        {
            // Rows after the first show the join word right-aligned; the first row of a group
            // shows the field's label and node icon left-aligned.
            if (firstRow)
            {
                captionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                captionLabel.setText(Messages.getMessage("Filter." + (joinType == 0 ? "or" : "and")));
            }
            else
            {
                captionLabel.setHorizontalAlignment(SwingConstants.LEFT);

                final boolean showAlias = getClient() == null ? false : getClient().isDataViewAllowed();
                String fieldName = field.getLabel(showAlias);
                captionLabel.setText(fieldName);
                captionLabel.setIcon(ClientIcons.getNodeIcon(field));
            }
            captionLabel.setBackground(filterGrid.getBackground());

            // Value types 6 and 7 get number fields, 9 gets DateField(), 10 and 15 get
            // DateField(true), and every other type gets plain text fields. Both value fields are
            // created whatever the operator, and updateLayout later decides which are shown.
            switch (field.getValueType())
            {
                case 6: // Fall through!
                case 7:
                    valueField1 = new NumberInputField(NumberFormat.getNumberInstance());
                    valueField2 = new NumberInputField(NumberFormat.getNumberInstance());
                    break;
                case 9:
                    valueField1 = new DateField();
                    valueField2 = new DateField();
                    break;
                case 10:
                    valueField1 = new DateField(true);
                    valueField2 = new DateField(true);
                    break;
                case 15:
                    valueField1 = new DateField(true);
                    valueField2 = new DateField(true);
                    break;
                default: // Default is string
                    valueField1 = new JTextField();
                    valueField2 = new JTextField();
                    break;
            }

            // A null first or second value leaves that field as it was created.
            writeValue(valueRange.getFirst(), valueField1);
            writeValue(valueRange.getSecond(), valueField2);

            valueField1.setBorder(cellBorder);
            valueField2.setBorder(cellBorder);

            operatorLabel.setBorder(cellBorder);
            operatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
            // setOperator also sets the label's text and icon from the shared menu item, and for
            // join rows refreshes the caption.
            setOperator(operator);

            operatorLabel.addMouseListener(operatorListener);

            removeLabel.setBorder(cellBorder);
            removeLabel.addMouseListener(removeListener);
            removeLabel.setBackground(filterGrid.getBackground());

            // Any edit of either value field marks the page changed.
            DocumentListener docListener = new DocumentListener()
            {
                @Override
                public void removeUpdate(final DocumentEvent e)
                {
                    notifyPageChanged();
                }

                @Override
                public void insertUpdate(final DocumentEvent e)
                {
                    notifyPageChanged();
                }

                @Override
                public void changedUpdate(final DocumentEvent e)
                {
                    notifyPageChanged();
                }
            };
            valueField1.getDocument().addDocumentListener(docListener);
            valueField2.getDocument().addDocumentListener(docListener);
        }

        /**
         * Builds a new popup of the operators allowed for this field's type. The shared menu items
         * are moved into it, and the one for the current operator is highlighted.
         */
        private void showOperatorMenu(MouseEvent e)
        {
            final JLabel label = (JLabel)e.getSource();
            FilterOperator[] supportedOperators = FilterOperator.operatorsForType(field.getValueType());
            // One action per popup. It reads the chosen operator from the item's KEY_OP, then
            // swaps the value fields to the new operand count and signals the change.
            AbstractAction act = new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    FilterOperator fop = (FilterOperator)((JMenuItem)arg0.getSource()).getClientProperty("KEY_OP");
                    setOperator(fop);
                    updateLayout();
                    refreshGrid();
                    notifyPageChanged();
                }
            };
            // KEY_POPUP is cleared through invokeLater rather than at once. A press on the label
            // that itself closes the popup then still sees it set in operatorListener and does not
            // reopen the menu.
            JPopupMenu pop = new JPopupMenu()
            {
                @Override
                public void setVisible(boolean val)
                {
                    super.setVisible(val);
                    if (!val)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                label.putClientProperty("KEY_POPUP", null);
                            }
                        });
                    }
                }
            };
            GUIUtilities.hideOnEscape(pop);
            for (FilterOperator op : supportedOperators)
            {
                // The items are static, so each open replaces the item's action and background
                // from the previous menu. Adding an item to this popup takes it out of any earlier
                // parent.
                JMenuItem item = filterMenuItems.get(op);
                item.setAction(act);
                if (op.equals(operator))
                    item.setBackground(UIManager.getColor("Table.selectionBackground"));
                else
                    item.setBackground(Color.WHITE);
                pop.add(item);
            }

            // Set before showing, so further presses on this label are ignored until the popup
            // hides.
            label.putClientProperty("KEY_POPUP", pop);
            pop.show(label, 0, label.getHeight());
        }

        private void setOperator(FilterOperator operator)
        {
            this.operator = operator;
            // Builds a temporary expression only to learn the operator kind, which picks the "or"
            // or "and" caption.
            this.joinType = new FilterExpression(field, this.operator, valueRange).getOperatorKind();
            JMenuItem scanned = filterMenuItems.get(operator);
            operatorLabel.setText(scanned.getText());
            operatorLabel.setIcon(scanned.getIcon());
            if (firstRow)
            {
                captionLabel.setText(Messages.getMessage("Filter." + (joinType == 0 ? "or" : "and")));
            }
        }

        /**
         * Removes both value fields and re-adds them by operand count. With 1, the first field
         * spans columns 4 to 6; with 2, each field takes its own column; with any other count,
         * neither is shown.
         */
        private void updateLayout()
        {
            // If the row is not yet in filterRows there is no grid row to place the fields in, so
            // nothing changes.
            int ind = findRowIndex(operatorLabel);
            if (ind == -1)
                return;
            int l = operator.getOperandCount();
            filterGrid.remove(valueField1);
            filterGrid.remove(valueField2);
            if (l == 1)
            {
                filterGrid.add(valueField1, "4," + ind + ",6," + ind + ",f,f");
            }
            else if (l == 2)
            {
                filterGrid.add(valueField1, "4," + ind + ",f,f");
                filterGrid.add(valueField2, "6," + ind + ",f,f");
            }
        }

        /**
         * Inserts a layout row at index ind and places the components in columns 0, 2, 4, 6 and 8.
         * The row is then registered, and updateLayout fixes the value fields.
         */
        private void addToGrid(int ind)
        {
            // row with preferred height
            filterGrid.getTableLayout().insertRow(ind, -2.0);
            filterGrid.add(captionLabel, "0," + ind + ",f,f");

            filterGrid.add(operatorLabel, "2," + ind + ",f,f");

            filterGrid.add(valueField1, "4," + ind + ",f,f");

            filterGrid.add(valueField2, "6," + ind + ",f,f");

            filterGrid.add(removeLabel, "8," + ind + ",f,f");

            // This must come before updateLayout, which finds the row index through filterRows.
            filterRows.add(this);
            updateLayout();
        }

        /**
         * Takes the row out of the layout and the list and detaches the shared listeners, then
         * rebuilds the grid from the remaining rows' text.
         */
        private void removeRow(int rowIndex)
        {
            filterGrid.getTableLayout().deleteRow(rowIndex);
            FilterRow r = filterRows.remove(rowIndex);

            r.operatorLabel.removeMouseListener(operatorListener);
            r.removeLabel.removeMouseListener(removeListener);
            // The rebuild recreates all rows with new components, so the indices and labels of
            // every row change.
            rebuildRows(buildFilter());
        }

        /**
         * Builds a FilterExpression based on the field, operator and the value[s] selected in this FilterRow.
         * 
         * @param strict <code>true</code> to read the parsed values of the fields, <code>false</code> to read their
         *            plain text.
         * @return FilterExpression
         */
        public FilterExpression buildCondition(boolean strict)
        {
            // Both fields are read even when the operator shows only one or none, so a hidden
            // field's old text is kept too.
            Object first = strict ? readValue(valueField1) : valueField1.getText();
            Object second = strict ? readValue(valueField2) : valueField2.getText();
            ExpressionValue value = new ExpressionValue(first, second);
            return new FilterExpression(field, operator, value);
        }

        /**
         * Reads the object value from value field depending on its type. A {@link JFormattedTextField} returns its
         * parsed value or <code>null</code> if the text can not be parsed, any other field returns its text.
         * 
         * @param field {@link JTextField}
         * @return a Object
         */
        private Object readValue(JTextField field)
        {
            // For formatted fields, commitEdit is tried first; whether or not it fails, the result
            // comes from parsing the current text, with null when it cannot be parsed.
            if (field instanceof JFormattedTextField)
            {
                try
                {
                    ((JFormattedTextField)field).commitEdit();
                }
                catch (ParseException e)
                {
                    // Ignore; the value is still read
                }
                try
                {
                    return ((JFormattedTextField)field).getFormatter().stringToValue(field.getText());
                }
                catch (ParseException e)
                {
                    return null;
                }
            }
            else
            {
                return field.getText();
            }
        }

        /**
         * Writes the value into a field. The type of the given value will be arranged with the type of the field. For
         * now only DateFields will be supported detailed.
         * 
         * @param value the value to set in the field
         * @param field the field where to write in the value
         */
        private void writeValue(Object value, JTextField field)
        {
            // Any DateField, whether or not a value was written, has background validation
            // switched on afterwards.
            if (value == null)
            {
                // Nothing needs to be set, nothing changes
            }
            else if (value instanceof Date && field instanceof DateField)
            {
                ((DateField)field).setDate((Date)value);
            }
            else
            {
                // A value that is not a Date, or a Date given to a non-date field, is written as
                // its toString text.
                field.setText(value.toString());
            }

            // Reset the background color after the filter-condition value is written
            if (field instanceof DateField)
            {
                ((DateField)field).setBackgroundValidate(true);
            }
        }

    }

    /**
     * Number input field that marks a value that can not be parsed by its background.
     */
    public static class NumberInputField extends JFormattedTextField
    {

        /**
         * Invalid background color. (r: 255 g: 179 b: 179)
         */
        public static final Color INVALID_BACKGROUND = new Color(255, 179, 179);

        /**
         * The field starts with the invalid colour, because its text is empty until something is
         * written into it.
         */
        public NumberInputField(NumberFormat format)
        {
            super(format);
            // Focus loss commits the text, so the formatted value follows what the user typed.
            setFocusLostBehavior(JFormattedTextField.COMMIT);
            // Grouping is turned off on the passed format object; init gives each field its own
            // new instance.
            format.setGroupingUsed(false);
            getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    updateBackground();
                }

                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    updateBackground();
                }

                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    // Do nothing
                }
            });
            setBackground(INVALID_BACKGROUND);
        }

        /**
         * A disabled field always uses the inactive background. An enabled field is red when its
         * text does not parse as a number and has the normal background otherwise.
         */
        private void updateBackground()
        {
            if (getNumber() == null)
            {
                setBackground(isEnabled() ? INVALID_BACKGROUND : UIManager.getColor("TextField.inactiveBackground"));
            }
            else
            {
                setBackground(isEnabled() ? UIManager.getColor("TextField.background")
                                          : UIManager.getColor("TextField.inactiveBackground"));
            }
        }

        /**
         * The background is recomputed, so enabling or disabling switches between the inactive and
         * the validity colour.
         */
        @Override
        public void setEnabled(boolean newValue)
        {
            super.setEnabled(newValue);
            updateBackground();
        }

        /**
         * Convert the current value of the field (text representation) into a number, if possible.
         * 
         * @return Number
         */
        public Number getNumber()
        {
            // Parses the current text with the field's formatter, without committing it; for
            // example, text that does not parse as a number returns null.
            try
            {
                return (Number)getFormatter().stringToValue(getText());
            }
            catch (ParseException e)
            {
                return null;
            }
        }
    }
}
