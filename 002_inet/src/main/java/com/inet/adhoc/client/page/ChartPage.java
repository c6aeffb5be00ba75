/*
 * Builds the chart step of a report wizard in Swing: a list of available report fields on the
 * left; on the right, a combo of dataset states and tables for the category group, the series
 * group and the summary (data) fields; and beside them a chart-type picker above a picture that
 * highlights the drop target. Every table model reads and writes one shared ChartModel, so a
 * double click, a drag or a popup edit changes that model and then calls notifyPageChanged. The
 * combo's selected DatasetState decides which group rows are laid out and how many data rows are
 * allowed. ChartDropPanel maps mouse position or drag events to a target code (0 none, 1 category,
 * 2 data, 3 series) and swaps icons and borders to match. setModel loads a model into the widgets;
 * getModel2 hands back a copy carrying the combo's current state.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ChartModel;
import com.inet.adhoc.base.model.ChartModel.ChartType;
import com.inet.adhoc.base.model.ChartModel.DatasetState;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.GroupingField.IntervalType;
import com.inet.adhoc.base.model.GroupingField.SortOrder;
import com.inet.adhoc.base.model.GroupingField.TimePeriod;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.gui.SplitPaneController;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Page of type PageType.Chart; the constructor must run before setModel or refreshView, because
 * both rely on the widgets it creates.
 */
public class ChartPage extends BasePage {

    /**
     * Each chart family has a "none" picture plus one picture per highlighted target; the panel
     * paints the picture that matches the current target.
     */
    private static final Icon singleBarNoneIcon = ClientIcons.loadIcon("chart_single_bar_none.png");

    private static final Icon singleBarDataIcon = ClientIcons.loadIcon("chart_single_bar_data.png");

    private static final Icon singleBarCategoryIcon = ClientIcons.loadIcon("chart_single_bar_category.png");

    /**
     * Hit areas are in picture coordinates, before the picture is shifted right by iconOffsetX;
     * this small one marks the data target for the bar, line and block families.
     */
    private static final Polygon barShapeSmall = new Polygon(new int[]{14, 22, 22, 14, 14},

    new int[]{55, 55, 112, 112, 55}, 5);

    /**
     * A thin strip along the bottom of the picture, from x 44 to 119 and y 122 to 131; for bar,
     * line and block it is the category hit area.
     */
    private static final Polygon barShapeBase = new Polygon(new int[]{44, 119, 119, 44, 44},

    new int[]{122, 122, 131, 131, 122}, 5);

    private static final Icon multiBarNoneIcon = ClientIcons.loadIcon("chart_multi_bar_none.png");

    private static final Icon multiBarDataIcon = ClientIcons.loadIcon("chart_multi_bar_data.png");

    private static final Icon multiBarCategoryIcon = ClientIcons.loadIcon("chart_multi_bar_category.png");

    private static final Icon multiBarGroupIcon = ClientIcons.loadIcon("chart_multi_bar_group.png");

    /**
     * The bar, line and block families share one small shape and one base shape, and only differ
     * in their pictures and their series shapes.
     */
    private static final Polygon multiBarShapeSmall = barShapeSmall;

    private static final Polygon multiBarShapeBase = barShapeBase;

    /**
     * A 25-point outline that serves as the series hit area for the expanded multi-bar picture.
     */
    private static final Polygon multiBarShape = new Polygon(new int[]{43, 53, 63, 63, 73, 73, 82, 92, 92, 100, 100,

    110, 120, 120, 130, 130, 121, 100, 100, 91, 71, 71, 63, 43, 43}, new int[]{54, 47, 47, 57, 57, 78, 72, 72,

    79, 79, 62, 54, 54, 89, 89, 105, 112, 112, 107, 112, 112, 107, 112, 112, 54}, 25);

    private static final Icon lineNoneIcon = ClientIcons.loadIcon("chart_line_none.png");

    private static final Icon lineDataIcon = ClientIcons.loadIcon("chart_line_data.png");

    private static final Icon lineCategoryIcon = ClientIcons.loadIcon("chart_line_category.png");

    private static final Icon lineGroupIcon = ClientIcons.loadIcon("chart_line_group.png");

    private static final Polygon lineShapeSmall = barShapeSmall;

    private static final Polygon lineShapeBase = barShapeBase;

    /**
     * Series hit area for the expanded line picture.
     */
    private static final Polygon lineShape = new Polygon(new int[]{40, 135, 136, 136, 128, 74, 40, 40}, new int[]{41,

    26, 31, 67, 108, 108, 103, 41}, 8);

    private static final Icon blockNoneIcon = ClientIcons.loadIcon("chart_block_none.png");

    private static final Icon blockDataIcon = ClientIcons.loadIcon("chart_block_data.png");

    private static final Icon blockCategoryIcon = ClientIcons.loadIcon("chart_block_category.png");

    private static final Icon blockGroupIcon = ClientIcons.loadIcon("chart_block_group.png");

    private static final Polygon blockShapeSmall = barShapeSmall;

    private static final Polygon blockShapeBase = barShapeBase;

    /**
     * Series hit area for the expanded block picture.
     */
    private static final Polygon blockShape = new Polygon(new int[]{43, 54, 131, 131, 120, 43, 43}, new int[]{46,

    39, 39, 106, 112, 112, 46}, 7);

    private static final Icon pieNoneIcon = ClientIcons.loadIcon("chart_pie_none.png");

    private static final Icon pieDataIcon = ClientIcons.loadIcon("chart_pie_data.png");

    private static final Icon pieCategoryIcon = ClientIcons.loadIcon("chart_pie_category.png");

    /**
     * Data hit area for the pie pictures; it replaces the shared small bar shape.
     */
    private static final Polygon pieShapeSmall = new Polygon(new int[]{74, 127, 127, 111, 94, 56, 34, 34, 81},

    new int[]{63, 77, 106, 111, 114, 114, 110, 81, 63}, 9);

    /**
     * Category hit area for the pie pictures; it is much larger than the bar base strip.
     */
    private static final Polygon pieShape = new Polygon(new int[]{74, 127, 127, 139, 147, 147, 140, 125, 107, 82,

    68, 43, 23, 9, 1, 1, 10, 19, 34, 34, 74},

    new int[]{63, 77, 106, 96, 80, 45, 37, 31, 27, 26, 26, 27,

    31, 37, 45, 80, 96, 104, 110, 81, 63}, 21);

    /**
     * Wraps an int as an Integer so it can be stored in the Object[][] table below.
     */
    private static Integer boxIndex(int i) {
        return Integer.valueOf(i);
    }

    /**
     * Each row holds the chart-type category, an expanded flag (0 or 1), then the pictures and
     * shapes by target: [2] none picture, [3] category picture, [4] category shape, [5] data
     * picture, [6] data shape, [7] series picture, [8] series shape. getIconRow reads the row at
     * category*2, plus 1 when expanded. For example, category 1 expanded gives row 3, which has
     * lineGroupIcon and lineShape. The pie rows have no series entries, so target 3 on a pie row
     * gives a null picture.
     */
    private Object[][] chartIconTable = {{boxIndex(0), boxIndex(0), singleBarNoneIcon, singleBarCategoryIcon,
        barShapeBase, singleBarDataIcon, barShapeSmall, null, null},

        {boxIndex(0), boxIndex(1), multiBarNoneIcon, multiBarCategoryIcon, multiBarShapeBase, multiBarDataIcon,

        multiBarShapeSmall, multiBarGroupIcon, multiBarShape},

        {boxIndex(1), boxIndex(0), lineNoneIcon, lineCategoryIcon, lineShapeBase, lineDataIcon, lineShapeSmall,
        null, null},

        {boxIndex(1), boxIndex(1), lineNoneIcon, lineCategoryIcon, lineShapeBase, lineDataIcon, lineShapeSmall,

        lineGroupIcon, lineShape},

        {boxIndex(2), boxIndex(0), blockNoneIcon, blockCategoryIcon, blockShapeBase, blockDataIcon,

        blockShapeSmall, null, null},

        {boxIndex(2), boxIndex(1), blockNoneIcon, blockCategoryIcon, blockShapeBase, blockDataIcon, blockShapeSmall,

        blockGroupIcon, blockShape},

        {boxIndex(3), boxIndex(0), pieNoneIcon, pieCategoryIcon, pieShape, pieDataIcon, pieShapeSmall, null, null},

        {boxIndex(3), boxIndex(1), pieNoneIcon, pieCategoryIcon, pieShape, pieDataIcon, pieShapeSmall, null,

        null}};

    /**
     * Normal table border; selectTarget restores it when a table stops being the highlighted
     * target.
     */
    private Border gridBorder;

    /**
     * Border for the category table while it is the highlighted target.
     */
    private Border highlightBorder;

    /**
     * Border for the series table while it is the highlighted target.
     */
    private Border greenBorder;

    /**
     * Background for a required cell that is still empty; it reuses the invalid-input color of the
     * number field.
     */
    private Color selectionColor;

    /**
     * Source of fields that can be dropped or double-clicked into the category, series and data
     * tables.
     */
    private FieldList recordList;

    private ColumnPanel recordPanel;

    /**
     * Fires "PROPERTY_CHART_TYPE" whenever the user picks a chart type; initListeners applies that
     * choice to chartModel.
     */
    private ChartTypePanel chartTypeSelector;

    /**
     * Dataset states offered for pie and ring charts; unlike barTypeModel it has no two-group
     * state.
     */
    private ComboBoxModel pieTypeModel;

    /**
     * Dataset states offered for every other chart type, including two groups.
     */
    private ComboBoxModel barTypeModel;

    /**
     * The selected item decides the layout, row limits and drop targets; getSelectedState reads it
     * everywhere else in the page.
     */
    private JComboBox stateCombo;

    /**
     * One-row table that is backed by chartModel's category field.
     */
    private DragTable categoryTable;

    /**
     * One-row table that is backed by chartModel's series field.
     */
    private DragTable seriesTable;

    /**
     * Table with one row per summary field in chartModel, or a single placeholder row when there
     * are none.
     */
    private DragTable dataTable;

    private ColumnPanel dataPanel;

    private TableLayoutPanel layoutPanel;

    /**
     * Must be created after the three tables and dataPanel, because its constructor registers drag
     * listeners on them.
     */
    private ChartDropPanel dropPanel;

    /**
     * Shared model behind all the tables. Renderers and table models read it lazily, so it may
     * still be null while the tables are being built in the constructor.
     */
    private ChartModel chartModel;

    /**
     * Creates the chart page for the given client.
     */
    public ChartPage( WizardPanel client ) {
        super( PageType.Chart, client );
        // The default border is a plain line drawn in the look-and-feel's table grid color.
        gridBorder = BorderFactory.createLineBorder( UIManager.getColor( "Table.gridColor" ) );
        // Checks the class name of the installed look and feel; only for that one class is the
        // border taken from the UI defaults.
        if( UIManager.getLookAndFeel() != null
            && "com.inet.looks.plastic.PlasticXPLookAndFeel".equals( UIManager.getLookAndFeel().getClass().getName() ) ) {
            // a non standard border is set
            gridBorder = UIManager.getBorder( "Table.scrollPaneBorder" );
        }
        highlightBorder = BorderFactory.createLineBorder( Color.ORANGE );
        greenBorder = BorderFactory.createLineBorder( Color.GREEN );
        // The same color that FilterPanel.NumberInputField uses for invalid input, so an empty
        // required slot looks like a field that still needs a value.
        selectionColor = FilterPanel.NumberInputField.INVALID_BACKGROUND;
        recordList = new FieldList();
        recordPanel = new ColumnPanel( Messages.getMessage( "Columns.data" ), recordList, true );

        chartTypeSelector = new ChartTypePanel();
        // The combo starts on the bar model; updateChartType later switches models according to
        // the chart type.
        pieTypeModel = new DefaultComboBoxModel( new DatasetState[]{ DatasetState.State_For_All_Records,
        DatasetState.State_For_Each_Record, DatasetState.State_For_One_Group
        } );
        barTypeModel = new DefaultComboBoxModel( new DatasetState[]{ DatasetState.State_For_All_Records,
        DatasetState.State_For_Each_Record, DatasetState.State_For_One_Group,
        DatasetState.State_For_Two_Groups } );

        stateCombo = new JComboBox( barTypeModel );

        // The tables are created before dataPanel and layoutPanel because those containers take
        // the tables as children.
        categoryTable = createCategoryTable();
        seriesTable = createSeriesTable();
        dataTable = createDataTable();
        // The data panel reports a fixed preferred height of 100 pixels and keeps the width
        // computed by its superclass.
        dataPanel = new ColumnPanel( Messages.getMessage( "Chart.Data" ), dataTable, false ) {

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return new Dimension( size.width, 100 );
            }
        };

        // createLayout places stateCombo, both tables and dataPanel, so all of them must already
        // exist here.
        layoutPanel = createLayout();
        // Created after chartTypeSelector, the tables and dataPanel, since its constructor reads
        // the selected chart type and attaches drag listeners.
        dropPanel = new ChartDropPanel();

        // Names the components so they can be looked up by name.
        categoryTable.setName( "categoryTable" );
        seriesTable.setName( "seriesTable" );
        dataPanel.setName( "dataComp" );
        chartTypeSelector.setName( "chartTypePanel" );

        // Assigned before initListeners, which selects chartModel.getState() in the combo.
        chartModel = new ChartModel();
        setLayout( new BorderLayout() );
        // The field list goes on the left and the layout plus side panel on the right; the divider
        // starts at 200 pixels.
        JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
        SplitPaneController.applySplitPaneStyle( split );
        split.setDividerLocation( 200 );
        // Three columns: the layout fills the space, a 10-pixel gap follows, and the side panel
        // takes its preferred width.
        double[] col = new double[]{TableLayout.FILL, 10, TableLayout.PREFERRED};
        double[] row = new double[]{TableLayout.FILL};
        TableLayout tlayout = new TableLayout( col, row );
        tlayout.setVGap( 5 );
        JPanel right = new JPanel( tlayout );
        right.add( layoutPanel, "0,0,f,f" );
        right.add( createSidePanel(), "2,0,f,f" );
        split.setLeftComponent( recordPanel );
        split.setRightComponent( right );
        add( split, BorderLayout.CENTER );
        // Runs last because the listeners refer to dropPanel, chartModel and all three tables.
        initListeners();
        // Field labels in the list show aliases only when the client allows the data view.
        recordList.setShowAlias( client.isDataViewAllowed() );
    }

    /**
     * Wires the chart-type picker, the state combo and double-click insertion from the field list.
     */
    private void initListeners() {
        chartTypeSelector.addPropertyChangeListener( "PROPERTY_CHART_TYPE", new PropertyChangeListener() {

                @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                // The new value is the picked ChartTypeIcon; its type and orientation are copied
                // into the model before updateChartType rebuilds the combo and the picture.
                final ChartTypePanel.ChartTypeIcon icon = (ChartTypePanel.ChartTypeIcon)evt.getNewValue();
                chartModel.setChartType( icon.getChartType() );
                chartModel.setHorizontal( icon.isHorizontal() );
                updateChartType();
            }
        } );
        // Shows the localized message for each DatasetState's key instead of the enum's name.
        stateCombo.setRenderer( new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,

            boolean cellHasFocus ) {
                if( value instanceof DatasetState ) {
                    value = Messages.getMessage( ((DatasetState)value).getKey() );
                }
                return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
            }
        } );
        // When the state changes, the layout is rebuilt and the picture is redrawn. It is expanded
        // only when the state is not record based, which among the states here means only
        // State_For_Two_Groups.
        stateCombo.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                refreshLayout();
                dropPanel.selectTarget( dropPanel.selectedTarget, !isRecordBased( getSelectedState() ) );
            }
        } );
        // Syncs the combo with the new model's state. This may fire the action listener above,
        // which already needs dropPanel to exist.
        stateCombo.setSelectedItem( chartModel.getState() );

        recordList.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent e ) {
                // A double click fills the first empty slot the state needs: first the category,
                // then the series, otherwise it adds a data field.
                if( e.getClickCount() > 1 ) {
                    int row = recordList.locationToIndex( e.getPoint() );
                    if( row != -1 ) {
                        Object item = recordList.getModel().getElementAt( row );
                        if( item instanceof ReportField ) {
                            DatasetState state = getSelectedState();
                            ReportField field = (ReportField)item;
                            // The category is filled only when it is empty and the state is one
                            // group or two groups.
                            if( chartModel.getCategoryField() == null && requiresGroup( state ) ) {
                                RowListModel model = categoryTable.getRowModel();
                                model.insertRow( 0, model.toRowValue( field ) );
                                model.fireTableDataChanged();
                                notifyPageChanged();
                            } else if( chartModel.getSeriesField() == null && isTwoGroups( state ) ) {
                                RowListModel model = seriesTable.getRowModel();
                                model.insertRow( 0, model.toRowValue( field ) );
                                model.fireTableDataChanged();
                                notifyPageChanged();
                            } else {
                                RowListModel model = dataTable.getRowModel();
                                // Inserts at index size, which appends the field after the
                                // existing summaries. In a state that is not record based,
                                // insertRow replaces the first summary instead.
                                model.insertRow( chartModel.getSummaryFields().size(), model.toRowValue( field ) );
                                // Scrolls before refiring so the new last row is the one brought
                                // into view.
                                dataTable.scrollToEnd();
                                model.fireTableDataChanged();
                                notifyPageChanged();
                            }
                        }
                    }
                }
            }
        } );
    }

    /**
     * Switches the combo between pie and bar state lists to match the chart type, then forces the
     * picture to redraw for the new type.
     */
    private void updateChartType() {
        final ComboBoxModel newModel = getModelForType( chartModel.getChartType() );
        // The model object is compared by identity, so the selection is only carried over when the
        // list actually changes.
        if( newModel != stateCombo.getModel() ) {
            Object oldSelection = stateCombo.getModel().getSelectedItem();
            // Keeps the previous state if the new list contains it. Otherwise, when the loop
            // reaches the last element, it falls back to ChartModel.DEFAULT_STATE. For example,
            // switching from bar with Two_Groups to pie finds no match and selects the default.
            for( int i = 0; i < newModel.getSize(); i++ ) {
                if( newModel.getElementAt( i ).equals( oldSelection ) ) {
                    newModel.setSelectedItem( newModel.getElementAt( i ) );
                    break;
                } else if( i == newModel.getSize() - 1 ) {
                    newModel.setSelectedItem( ChartModel.DEFAULT_STATE );
                }
            }
            stateCombo.setModel( newModel );
            // Called explicitly so that chartModel and the layout match the newly selected state.
            refreshLayout();
        }

        // force is true because the chart type changed even when target and expansion did not, so
        // a different picture row is needed.
        dropPanel.selectTarget( dropPanel.selectedTarget, dropPanel.selectedExpanded, true );
        notifyPageChanged();
    }

    /**
     * Copies the combo state into chartModel and shows or hides the category and series rows to
     * suit it; with no selection it does nothing.
     */
    private void refreshLayout() {
        DatasetState state = getSelectedState();
        if( state == null ) {
            return;
        }

        chartModel.setState( state );

        // Rows in the layout: the category table is row 4 and the series table row 7, with each
        // label one row above.
        int nCategoryIndex = layoutPanel.getComponentRow( categoryTable );
        int nSeriesIndex = layoutPanel.getComponentRow( seriesTable );

        boolean category = requiresGroup( state );
        boolean series = isTwoGroups( state );
        // Each table row and the label row above it get a flag saying whether the state uses that
        // group: category for one or two groups, series only for two.
        TableLayoutPanel.RowWeight categoryURow = new TableLayoutPanel.RowWeight( nCategoryIndex, category );
        TableLayoutPanel.RowWeight categoryLRow = new TableLayoutPanel.RowWeight( nCategoryIndex - 1, category );
        TableLayoutPanel.RowWeight seriesURow = new TableLayoutPanel.RowWeight( nSeriesIndex, series );
        TableLayoutPanel.RowWeight seriesLRow = new TableLayoutPanel.RowWeight( nSeriesIndex - 1, series );
        layoutPanel.setRowOptions( new TableLayoutPanel.RowWeight[]{categoryURow, categoryLRow, seriesURow, seriesLRow} );

        // Refires because the data model's row count depends on the state, for example capping at
        // one row for two groups.
        dataTable.getRowModel().fireTableDataChanged();

        layoutPanel.revalidate();
        layoutPanel.repaint();
        notifyPageChanged();
    }

    /**
     * Builds the one-row category table. Its columns are: 0 color swatch, 1 field label, 2
     * interval option, 3 sort option, 4 passed to installDragColumn.
     */
    private DragTable createCategoryTable() {
        // Column 2 is the interval column and column 3 is the sort column; the mouse handler and
        // renderers test against these two names.
        final int disabledCols = 2, expectedCols = 3;
        final DragTable table = new DragTable( createCategoryTableModel(), this ) {

            @Override
            public Component prepareRenderer( TableCellRenderer renderer, int row, int col ) {
                Component c = super.prepareRenderer( renderer, row, col );
                // While no category field is set, the label and interval cells get the warning
                // background and the columns after them are disabled.
                boolean empty = chartModel.getCategoryField() == null;
                if( col == 1 || col == disabledCols ) {
                    // if category empty, set special color, else set standard color
                    c.setBackground( empty ? selectionColor : categoryTable.getBackground() );
                } else if( col > 0 ) {
                    c.setEnabled( !empty );
                }
                return c;
            }
        };
        TableColumnModel model = table.getColumnModel();
        // Column 0 is a fixed 20-pixel swatch in the category color, which ties the table visually
        // to its target.
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 246, 222, 184 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        // The interval column shows an icon only when the category field is a date field.
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,

            int row, int column ) {
                super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
                setHorizontalAlignment( SwingConstants.CENTER );
                GroupingField field = chartModel.getCategoryField();
                // Show icon
                if( column == disabledCols && field != null && field.isDateField() ) {
                    setIcon( PageIcons.intervalIcon );
                } else {
                    setIcon( null );
                }
                return this;
            }
        } );
        model.getColumn( 2 ).setMaxWidth( 20 );
        // The sort column shows the category field's sort order; with no field, or in any other
        // column, it returns null.
        ClientIcons.SortStateProvider provider = new ClientIcons.SortStateProvider() {

            @Override
            public SortOrder getSortState( JTable table, int row, int col ) {
                GroupingField field = chartModel.getCategoryField();
                if( field != null && col == 3 ) {
                    return field.getSortOrder();
                }
                return null;
            }
        };
        model.getColumn( expectedCols ).setCellRenderer( ClientIcons.createSortRenderer( provider ) );
        model.getColumn( expectedCols ).setMaxWidth( 20 );
        // Column 1 is passed as the drag column, the column whose cell holds the field label.
        table.setDragColumn( 1 );
        table.installDragColumn( 4 );
        table.setBorder( gridBorder );
        table.setRowHeight( 20 );

        // A press on the interval or sort cell of a filled category row opens an options menu just
        // below that cell.
        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                final int row = table.rowAtPoint( e.getPoint() );
                final int col = table.columnAtPoint( e.getPoint() );
                final GroupingField field = chartModel.getCategoryField();
                // Returns early when no field is set or the press misses every row.
                if( field == null || row == -1 ) {
                    return;
                }
                if( col != disabledCols && col != expectedCols ) {
                    return;
                }

                // Each menu item carries its choice in the "KEY_VALUE" client property; its type
                // decides whether sort order, time period or interval type is written to the
                // field.
                final ActionListener listener = new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent evt ) {
                        JComponent comp = (JComponent)evt.getSource();
                        Object obj = comp.getClientProperty( "KEY_VALUE" );
                        if( obj instanceof SortOrder ) {
                            field.setSortOrder( (SortOrder)obj );
                        } else if( obj instanceof TimePeriod ) {
                            field.setTimePeriod( (TimePeriod)obj );
                        } else if( obj instanceof IntervalType ) {
                            field.setIntervalType( (IntervalType)obj );
                        }
                        table.getRowModel().fireTableDataChanged();
                        notifyPageChanged();
                    }
                };
                OptionPopupMenu menu = null;
                // The interval menu is only built for date fields, so a press on column 2 for any
                // other field opens nothing.
                if( col == disabledCols && field.isDateField() ) {
                    menu = OptionPopupMenu.create( listener, field.getTimePeriod(), field.getIntervalType(),

                    field.getField().getValueType() );
                } else if( col == expectedCols ) {
                    menu = OptionPopupMenu.create( listener, field.getSortOrder(), true );
                }
                if( menu != null ) {
                    final Rectangle rect = table.getCellRect( row, col, true );
                    // Placed at the cell's bottom-left corner; getCellRect with true includes the
                    // spacing between cells.
                    menu.show( table, rect.x, rect.y + rect.height );
                }
            }
        } );

        return table;
    }

    /**
     * Adapts the single category slot of chartModel to the row interface that the drag table uses.
     */
    private RowListModel createCategoryTableModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int row, int col ) {
                // Only the label cell (row 0, column 1) has a value; every other cell is drawn by
                // its renderer.
                if( row == 0 && col == 1 ) {
                    GroupingField field = chartModel.getCategoryField();
                    return field == null ? null : field.getField().getLabel( getClient().isDataViewAllowed() );
                }
                return null;
            }

            @Override
            public int getRowCount() {
                // Always one row, so the empty slot stays visible as a drop target.
                return 1;
            }

            @Override
            public int getColumnCount() {
                return 5;
            }

            @Override
            public void insertRow( int index, Object value ) {
                // The index is ignored: inserting replaces the category field.
                chartModel.setCategoryField( (GroupingField)value );
            }

            @Override
            public Object removeRow( int index ) {
                GroupingField field = chartModel.getCategoryField();
                // Clears the slot and returns the previous field, which may be null.
                chartModel.setCategoryField( (GroupingField)null );
                return field;
            }

            @Override
            public Object toRowValue( ReportField field ) {
                // A dropped report field is wrapped in a new GroupingField before it is stored.
                return new GroupingField( field );
            }

            @Override
            public ReportField getItemAt( int row ) {
                // Any row outside 0 returns null; row 0 returns the wrapped report field, or null
                // when the slot is empty.
                if( row < 0 || row >= getRowCount() ) {
                    return null;
                }
                GroupingField field = chartModel.getCategoryField();
                return field == null ? null : field.getField();
            }
        };
    }

    /**
     * Same structure as createCategoryTable, but it is bound to chartModel's series field and uses
     * a green swatch.
     */
    private DragTable createSeriesTable() {
        final int disabledCols = 2, expectedCols = 3;
        final DragTable table = new DragTable( createSeriesTableModel(), this ) {

            @Override
            public Component prepareRenderer( TableCellRenderer renderer, int row, int col ) {
                Component c = super.prepareRenderer( renderer, row, col );
                // With no series field, the label and interval cells get the warning background
                // and the later columns are disabled.
                boolean empty = chartModel.getSeriesField() == null;
                if( col == 1 || col == disabledCols ) {
                    // if series empty, set special color, else set standard color
                    c.setBackground( empty ? selectionColor : seriesTable.getBackground() );
                } else if( col > 0 ) {
                    c.setEnabled( !empty );
                }
                return c;
            }
        };
        TableColumnModel model = table.getColumnModel();
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 231, 244, 231 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,

            int row, int column ) {
                super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
                setHorizontalAlignment( SwingConstants.CENTER );
                GroupingField field = chartModel.getSeriesField();
                // Show icon
                if( column == disabledCols && field != null && field.isDateField() ) {
                    setIcon( PageIcons.intervalIcon );
                } else {
                    setIcon( null );
                }
                return this;
            }
        } );
        model.getColumn( 2 ).setMaxWidth( 20 );
        ClientIcons.SortStateProvider provider = new ClientIcons.SortStateProvider() {

            @Override
            public SortOrder getSortState( JTable table, int row, int col ) {
                // Returns the series field's sort order for column 3 only.
                GroupingField field = chartModel.getSeriesField();
                if( field != null && col == 3 ) {
                    return field.getSortOrder();
                }
                return null;
            }
        };
        model.getColumn( expectedCols ).setCellRenderer( ClientIcons.createSortRenderer( provider ) );
        model.getColumn( expectedCols ).setMaxWidth( 20 );
        table.setDragColumn( 1 );
        table.installDragColumn( 4 );
        table.setBorder( gridBorder );
        table.setRowHeight( 20 );

        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                final int row = table.rowAtPoint( e.getPoint() );
                final int col = table.columnAtPoint( e.getPoint() );
                // Nothing happens until a series field is set.
                final GroupingField field = chartModel.getSeriesField();
                if( field == null || row == -1 ) {
                    return;
                }
                if( col != disabledCols && col != expectedCols ) {
                    return;
                }

                final ActionListener listener = new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent evt ) {
                        JComponent comp = (JComponent)evt.getSource();
                        Object obj = comp.getClientProperty( "KEY_VALUE" );
                        if( obj instanceof SortOrder ) {
                            field.setSortOrder( (SortOrder)obj );
                        } else if( obj instanceof TimePeriod ) {
                            field.setTimePeriod( (TimePeriod)obj );
                        } else if( obj instanceof IntervalType ) {
                            field.setIntervalType( (IntervalType)obj );
                        }
                        table.getRowModel().fireTableDataChanged();
                        notifyPageChanged();
                    }
                };
                OptionPopupMenu menu = null;
                if( col == disabledCols && field.isDateField() ) {
                    menu = OptionPopupMenu.create( listener, field.getTimePeriod(), field.getIntervalType(),

                    field.getField().getValueType() );
                } else if( col == expectedCols ) {
                    menu = OptionPopupMenu.create( listener, field.getSortOrder(), true );
                }
                if( menu != null ) {
                    final Rectangle rect = table.getCellRect( row, col, true );
                    menu.show( table, rect.x, rect.y + rect.height );
                }
            }
        } );
        return table;
    }

    /**
     * Adapts the single series slot of chartModel to the drag table; every row operation reads or
     * writes the series field.
     */
    private RowListModel createSeriesTableModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int row, int col ) {
                if( row == 0 && col == 1 ) {
                    GroupingField field = chartModel.getSeriesField();
                    return field == null ? null : field.getField().getLabel( getClient().isDataViewAllowed() );
                }
                return null;
            }

            @Override
            public int getRowCount() {
                return 1;
            }

            @Override
            public int getColumnCount() {
                return 5;
            }

            @Override
            public void insertRow( int index, Object value ) {
                // The index is ignored: inserting replaces the series field.
                chartModel.setSeriesField( (GroupingField)value );
            }

            @Override
            public Object removeRow( int index ) {
                GroupingField field = chartModel.getSeriesField();
                chartModel.setSeriesField( (GroupingField)null );
                return field;
            }

            @Override
            public Object toRowValue( ReportField field ) {
                return new GroupingField( field );
            }

            @Override
            public ReportField getItemAt( int row ) {
                if( row < 0 || row >= getRowCount() ) {
                    return null;
                }
                GroupingField field = chartModel.getSeriesField();
                return field == null ? null : field.getField();
            }
        };
    }

    /**
     * Builds the data table. Its columns are: 0 swatch, 1 summary name, 2 aggregate button, 3
     * passed to installDragColumn.
     */
    private DragTable createDataTable() {
        final DragTable table = new DragTable( createDataTableModel(), this ) {

            @Override
            public Component prepareRenderer( TableCellRenderer renderer, int row, int col ) {
                Component c = super.prepareRenderer( renderer, row, col );
                // With no summaries, the placeholder row shows the warning background and its
                // other columns are disabled.
                boolean empty = isDataEmpty();
                if( col == 1 ) {
                    // if data empty, set special color, else set standard color
                    c.setBackground( empty ? selectionColor : seriesTable.getBackground() );
                } else if( col == 2 ) {
                    // The aggregate cell stays disabled when its renderer has already disabled it
                    // for a field missing from the list.
                    c.setEnabled( !empty && c.isEnabled() );
                } else if( col > 0 ) {
                    c.setEnabled( !empty );
                }
                return c;
            }
        };

        TableColumnModel model = table.getColumnModel();
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 198, 200, 250 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        // The renderer is created once with a centered sum icon; only its enabled flag changes
        // from row to row.
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment( SwingConstants.CENTER );
                setIcon( PageIcons.sumIcon );
            }

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,

            int row, int column ) {
                // The row is checked against the summary count first, so the placeholder row of an
                // empty table never indexes the list.
                int size = chartModel.getSummaryFields().size();
                if( row >= 0 && row < size ) {
                    // disable if field does not exists in the used fields
                    setEnabled( ClientIcons.containsElement( chartModel.getSummaryFields().get( row ), ChartPage.this.recordList.getModel() ) );
                }
                return super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
            }

        } );
        model.getColumn( 2 ).setMaxWidth( 20 );
        table.setDragColumn( 1 );
        table.installDragColumn( 3 );
        table.setBorder( gridBorder );
        table.setRowHeight( 20 );
        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                // The placeholder row of an empty table has no popup.
                if( isDataEmpty() ) {
                    return;
                }
                final int row = table.rowAtPoint( e.getPoint() );
                final int col = table.columnAtPoint( e.getPoint() );

                // Only the aggregate column opens the popup, and only when the summary's field is
                // still in the field list.
                if( col == 2 && row != -1 ) {
                    // disable if field does not exists in the used fields
                    if( !ClientIcons.containsElement( chartModel.getSummaryFields().get( row ), ChartPage.this.recordList.getModel() ) ) {
                        return;
                    }
                    final SummaryField2 field = chartModel.getSummaryFields().get( row );

                    // Offers every ReportField currently in the field list as a possible input for
                    // the aggregate.
                    List varList = new ArrayList();
                    // get all available fields the user can select
                    ListModel model2 = recordList.getModel();
                    for( int i = 0; i < model2.getSize(); i++ ) {
                        Object next = model2.getElementAt( i );
                        if( next instanceof ReportField ) {
                            varList.add( (ReportField)next );
                        }
                    }
                    // get the names of all other summaryFields
                    List nameList = new ArrayList();
                    // Collects the names of every other summary, skipping entries that have this
                    // one's name, and passes them to the popup.
                    List<SummaryField2> fields = chartModel.getSummaryFields();
                    for( SummaryField2 summaryField2 : fields ) {
                        if( !field.getName().equals( summaryField2.getName() ) ) {
                            nameList.add( summaryField2.getName() );
                        }
                    }
                    // replaces the summary field with the result of the popup
                    final ActionListener listener = new ActionListener() {

                        @Override
                        public void actionPerformed( ActionEvent evt ) {
                            AggregatePopup popup = (AggregatePopup)evt.getSource();
                            SummaryField2 summary = popup.getSummary();
                            if( summary != null ) {
                                // The popup result replaces the summary at the clicked row; a null
                                // result leaves the model unchanged.
                                chartModel.getSummaryFields().set( row, summary );
                                table.getRowModel().fireTableDataChanged();
                                notifyPageChanged();
                            }
                        }
                    };
                    // The popup receives field.copy(), so the model's list changes only through
                    // the listener's set call.
                    AggregatePopup popup = AggregatePopup.create( SwingUtilities.getWindowAncestor( ChartPage.this ), listener, field.copy(),

                    (String[])nameList.toArray( new String[0] ), varList, null, getClient().isDataViewAllowed() );
                    final Rectangle rect = table.getCellRect( row, col, true );
                    // Converts the cell's bottom-left corner to screen coordinates, because the
                    // popup is positioned relative to the screen.
                    Point p = new Point( rect.x, rect.y + rect.height );
                    SwingUtilities.convertPointToScreen( p, table );
                    popup.setLocation( p );
                    popup.setVisible( true );
                }
            }
        } );
        return table;
    }

    /**
     * Row model over chartModel's summary list. How many rows it accepts depends on whether the
     * current state is record based.
     */
    private RowListModel createDataTableModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int row, int col ) {
                // The placeholder row of an empty list shows no text.
                if( isDataEmpty() ) {
                    return null;
                }
                if( col == 1 ) {
                    SummaryField2 summary = chartModel.getSummaryFields().get( row );
                    return summary.getName();
                }
                return null;
            }

            @Override
            public int getRowCount() {
                // Reports one placeholder row when empty, so the table still gives a place to
                // drop.
                if( isDataEmpty() ) {
                    return 1;
                }
                int size = chartModel.getSummaryFields().size();
                // Record-based states show every summary; the two-group state shows at most one.
                // For example, three summaries with two groups give one row.
                return isRecordBased( getSelectedState() ) ? size : Math.min( 1, size );
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public void insertRow( int index, Object value ) {
                // The first summary is always appended, whatever index was asked for.
                if( isDataEmpty() ) {
                    chartModel.getSummaryFields().add( (SummaryField2)value );
                    return;
                }
                if( isRecordBased( getSelectedState() ) ) {
                    // data can be more than 1
                    chartModel.getSummaryFields().add( index, (SummaryField2)value );
                } else {
                    // only 1 allowed
                    SummaryField2 toAdd = (SummaryField2)value;
                    // When only one summary is allowed, a new field replaces slot 0, and dropping
                    // the same field again keeps the existing summary with its settings.
                    SummaryField2 field = chartModel.getSummaryFields().get( 0 );
                    // if the field is not the same as the old one
                    if( !toAdd.getField().equals( field.getField() ) ) {
                        // change the field
                        chartModel.getSummaryFields().set( 0, toAdd );
                    }
                }
            }

            @Override
            public Object removeRow( int index ) {
                if( isDataEmpty() ) {
                    return null;
                }
                if( isRecordBased( getSelectedState() ) ) {
                    return chartModel.getSummaryFields().remove( index );
                } else {
                    // When only one summary is allowed, removing any row also clears the rest of
                    // the list.
                    SummaryField2 removed = chartModel.getSummaryFields().remove( index );
                    chartModel.getSummaryFields().clear();
                    return removed;
                }
            }

            @Override
            public Object toRowValue( ReportField field ) {
                // Builds a summary for the field using the default locale, then renames it so its
                // name differs from every existing summary name.
                SummaryField2 summary = new SummaryField2( field, Locale.getDefault(),

                getClient().isDataViewAllowed() );
                List nameList = new ArrayList();
                for( SummaryField2 summaryField : chartModel.getSummaryFields() ) {
                    nameList.add( summaryField.getName() );
                }
                summary.setName( SummaryField2.uniqueName( summary, (String[])nameList.toArray( new String[0] ),

                getClient().isDataViewAllowed(), Locale.getDefault() ) );
                return summary;
            }

            // Returns null for the placeholder row and for any index outside the rows reported.
            @Override
            public ReportField getItemAt( int row ) {
                if( isDataEmpty() ) {
                    return null;
                }
                if( row < 0 || row >= getRowCount() ) {
                    return null;
                }
                return chartModel.getSummaryFields().get( row ).getField();
            }
        };
    }

    /**
     * True while chartModel has no summary fields; many of the renderers and row methods branch on
     * it.
     */
    private boolean isDataEmpty() {
        return chartModel.getSummaryFields().isEmpty();
    }

    /**
     * Stacks the state combo, the category label and table, the series label and table, and the
     * data panel in one column.
     */
    private TableLayoutPanel createLayout() {
        JLabel category = new JLabel( Messages.getMessage( "Chart.Category" ) );
        JLabel series = new JLabel( Messages.getMessage( "Chart.Series" ) );
        category.setFont( category.getFont().deriveFont( Font.BOLD ) );
        // The series label gets the category label's font, which is already bold at this point.
        series.setFont( category.getFont() );

        // Row heights in order: 0 label height, 1 combo, 2 gap, 3 category label, 4 category
        // table, 5 gap, 6 series label, 7 series table, 8 gap, 9 data panel. Only row 9 grows to
        // fill the space. refreshLayout depends on each label sitting directly above its table.
        int labelHeight = category.getPreferredSize().height;
        double header = TableLayout.PREFERRED, grow = TableLayout.FILL;
        int gap = 10;
        double[] column = new double[]{TableLayout.FILL};
        double[] row = new double[]{labelHeight,

        header, gap, header, header, gap, header, header, gap,

        grow};
        // The field is assigned here as well as by the caller.
        layoutPanel = new TableLayoutPanel( column, row );
        layoutPanel.add( stateCombo, "0,1,f,c" );
        layoutPanel.add( category, "0,3,l,c" );
        layoutPanel.add( categoryTable, "0,4,f,c" );
        layoutPanel.add( series, "0,6,l,c" );


        layoutPanel.add( seriesTable, "0,7,f,c" );
        layoutPanel.add( dataPanel, "0,9,f,f" );
        return layoutPanel;
    }

    /**
     * Side panel: the chart-type picker sits above the drop picture inside a scroll pane without
     * scroll bars, with a blank label on top as a spacer.
     */
    private JComponent createSidePanel() {

        final JPanel ox = new JPanel( new BorderLayout() );
        JPanel right = new JPanel( new BorderLayout() );
        right.add( chartTypeSelector, BorderLayout.NORTH );
        right.add( dropPanel, BorderLayout.CENTER );
        JScrollPane scroll = new JScrollPane( right, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        ox.add( new JLabel( " " ), BorderLayout.NORTH );
        ox.add( scroll, BorderLayout.CENTER );
        // Hides the chart-type popup once mouse motion reported to the page falls outside the side
        // panel's bounds.
        addMouseMotionListener( new MouseMotionAdapter() {

            @Override
            public void mouseMoved( MouseEvent e ) {
                JPopupMenu menu = chartTypeSelector.getPopupMenu();
                if( menu.isVisible() ) {
                    if( !ox.getBounds().contains( e.getPoint() ) ) {
                        menu.setVisible( false );
                    }
                }
            }
        } );
        return ox;
    }

    /**
     * A panel that shows the image of the selected chart type and highlights the
     * drop target (category, series or data) under the mouse.
     */
    private class ChartDropPanel extends JPanel {

        /**
         * Horizontal shift applied both when painting the picture and when converting a mouse
         * point into shape coordinates.
         */
        private int iconOffsetX = 25;

        /**
         * Target code: 0 none, 1 category, 2 data, 3 series.
         */
        private int selectedTarget;

        /**
         * Selects the odd, expanded row of chartIconTable that contains the series picture and
         * shape.
         */
        private boolean selectedExpanded;

        /**
         * Picture that paintComponent draws; it is recomputed whenever the target, the expansion
         * or the chart type changes.
         */
        private Icon currentIcon;

        /**
         * Starts with no target and registers for mouse motion from the whole application and for
         * drag events from the three drop areas.
         */
        public ChartDropPanel() {
            this.selectedTarget = 0;
            this.currentIcon = iconFor( selectedTarget, getIconRow() );
            enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK );
            // Receives mouse move and drag events from every component in the application;
            // handleMouse filters them by their source.
            AWTEventListener l = new AWTEventListener() {

                @Override
                public void eventDispatched( AWTEvent event ) {
                    if( event.getID() == MouseEvent.MOUSE_MOVED || event.getID() == MouseEvent.MOUSE_DRAGGED ) {
                        handleMouse( (MouseEvent)event );
                    }
                }
            };
            // The listener is installed application wide through the default toolkit.
            Toolkit.getDefaultToolkit().addAWTEventListener( l, AWTEvent.MOUSE_MOTION_EVENT_MASK );

            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    Object source = e.getSource();
                    // DRAG_EXIT clears the highlight; DRAG_ENTER highlights the target that
                    // belongs to the source, keeping the current expansion.
                    if( "DRAG_EXIT".equals( e.getActionCommand() ) ) {
                        selectTarget( 0, selectedExpanded );
                    } else if( "DRAG_ENTER".equals( e.getActionCommand() ) ) {
                        if( source == categoryTable ) {
                            selectTarget( 1, selectedExpanded );
                        } else if( source == seriesTable ) {
                            selectTarget( 3, selectedExpanded );
                        } else if( source == dataPanel || source == dataPanel.getContent() ) {
                            selectTarget( 2, selectedExpanded );
                        }
                    }
                }
            };
            // The same listener serves all three drop areas.
            categoryTable.setDragListener( listener );
            seriesTable.setDragListener( listener );
            dataPanel.setDragListener( listener );
        }

        /**
         * Returns the chartIconTable row for the selected chart type, or null when no type is
         * selected, in which case the picture and shapes are null.
         */
        private Object[] getIconRow() {
            ChartTypePanel.ChartTypeIcon typeIcon = chartTypeSelector.getSelectedIcon();
            if( typeIcon != null ) {
                // Each category has two rows: even for the normal picture, odd for the expanded
                // one.
                int row = typeIcon.getCategory() * 2;
                if( this.selectedExpanded ) {
                    row++;
                }
                return chartIconTable[row];
            }
            return null;
        }

        /**
         * Maps a target code to a picture column: 0 gives [2], 1 gives [3], 2 gives [5], 3 gives
         * [7]; any other code gives null.
         */
        private Icon iconFor( int type, Object[] row ) {
            if( row != null ) {
                switch( type ) {
                    case 0:
                        return (Icon)row[2];
                    case 1:
                        return (Icon)row[3];
                    case 2:
                        return (Icon)row[5];
                    case 3:
                        return (Icon)row[7];
                }
            }
            return null;
        }

        /**
         * Maps a target code to a hit shape: 1 gives [4], 2 gives [6], 3 gives [8]; target 0 has
         * no shape.
         */
        private Polygon shapeFor( int type, Object[] row ) {
            if( row != null ) {
                switch( type ) {
                    case 1:
                        return (Polygon)row[4];
                    case 2:
                        return (Polygon)row[6];
                    case 3:
                        return (Polygon)row[8];
                }
            }
            return null;
        }
        /**
         * Draws the current picture at x = iconOffsetX, y = 0.
         */
        @Override
        protected void paintComponent( Graphics g ) {
            super.paintComponent( g );
            if( this.currentIcon != null ) {
                this.currentIcon.paintIcon( this, g, iconOffsetX, 0 );
            }
        }

        /**
         * Works out the target under the pointer and highlights it; a pointer over anything else
         * clears the target to 0.
         */
        private void handleMouse( MouseEvent e ) {
            Point p = e.getPoint();
            Object source = e.getSource();
            int newTarget = 0;
            if( source == this ) {
                DatasetState state = getSelectedState();
                // Moves the point into picture coordinates. For example, panel point (80,125)
                // becomes (55,125), which lies inside the base strip and so maps to category.
                p.x -= iconOffsetX;
                Object[] iconRow = getIconRow();
                // Tests category, then data, then series, and stops at the first shape that
                // contains the point.
                for( int max = 3, i = 1; i <= max; i++ ) {
                    Polygon shape = shapeFor( i, iconRow );
                    if( shape != null && shape.contains( p ) ) {
                        // The category shape is ignored unless the state uses a group, so the loop
                        // goes on to test the next shapes.
                        if( i != 1 || requiresGroup( state ) ) {
                            newTarget = i;
                            break;
                        }
                    }
                }

            } else if( source == categoryTable ) {
                newTarget = 1;
            } else if( source == seriesTable ) {
                newTarget = 3;
            } else if( source == dataPanel.getScrollPane() || source == dataPanel.getContent() ) {
                newTarget = 2;
            }
            // Keeps the current expansion, so moving the mouse only changes the highlighted
            // target.
            selectTarget( newTarget, selectedExpanded );
        }

        /**
         * Updates only when the target or the expansion differs from the current one.
         */
        private void selectTarget( int target, boolean expand ) {
            selectTarget( target, expand, false );
        }

        /**
         * force redraws even when nothing changed, which is needed after the chart type changes
         * the picture row.
         */
        private void selectTarget( int target, boolean expand, boolean force ) {
            if( this.selectedTarget != target || this.selectedExpanded != expand || force ) {
                this.selectedTarget = target;
                this.selectedExpanded = expand;
                Object[] iconRow = getIconRow();
                this.currentIcon = iconFor( selectedTarget, iconRow );
                // Category gets the orange border, series the green one, and data a blue
                // highlight; every other target goes back to normal.
                categoryTable.setBorder( this.selectedTarget == 1 ? highlightBorder : gridBorder );
                seriesTable.setBorder( this.selectedTarget == 3 ? greenBorder : gridBorder );
                dataPanel.setHighlightColor( this.selectedTarget == 2 ? Color.BLUE : null );
                repaint();
            }
        }
    }

    /**
     * Returns the combo's selection cast to DatasetState; null when nothing is selected.
     */
    private DatasetState getSelectedState() {
        return (DatasetState)stateCombo.getSelectedItem();
    }

    /**
     * True for states with a category group: one group or two groups.
     */
    private boolean requiresGroup( DatasetState state ) {
        return state == DatasetState.State_For_One_Group || state == DatasetState.State_For_Two_Groups;
    }

    /**
     * True only for the two-group state, the only one that uses a series field.
     */
    private boolean isTwoGroups( DatasetState state ) {
        return state == DatasetState.State_For_Two_Groups;
    }

    /**
     * True for every state except two groups; only these allow more than one summary field.
     */
    private boolean isRecordBased( DatasetState state ) {
        return state == DatasetState.State_For_One_Group || state == DatasetState.State_For_Each_Record
            || state == DatasetState.State_For_All_Records;
    }

    /**
     * Pie and ring types in 2D and 3D get the pie state list.
     */
    private ComboBoxModel getModelForType( ChartType type ) {
        switch( type ) {
            case Pie_2D:
            case Pie_3D:
            case Ring_2D:
            case Ring_3D:
                return pieTypeModel;
            default:
        }

        // Any other chart type, including every type not listed above, falls through to the bar
        // list.
        return barTypeModel;
    }

    /**
     * Class to create a color icon.
     * 
     * For the icons use 20*20 pixel.
     */
    public static class ColorIcon implements Icon {

        /**
         * The fill color is set once in the constructor and used for every paint.
         */
        private Color color;

        ColorIcon( Color color ) {
            this.color = color;
        }

        public int getIconHeight() {
            return 20;
        }

        public int getIconWidth() {
            return 20;
        }

        /**
         * Fills a 20 by 20 square at the given position.
         */
        public void paintIcon( Component component, Graphics g, int x, int y ) {
            g.setColor( color );
            g.fillRect( x, y, getIconWidth(), getIconHeight() );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelElement getModel2() {
        // Returns a copy so later edits on the page do not reach the returned element, and takes
        // the state from the combo.
        ChartModel model = chartModel.copy();
        model.setState( getSelectedState() );
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView( ModelElement element ) {
        // The element must be a ValueObjectList of ReportFields; null or empty gives an empty
        // field list.
        ValueObjectList list = (ValueObjectList)element;
        if( list != null && list.getSize() != 0 ) {
            recordList.setItems( (ReportField[])list.getItems().toArray( new ReportField[0] ),

            getClient().isDataViewAllowed() );
        } else {
            recordList.setItems( new ReportField[0], getClient().isDataViewAllowed() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel( ModelElement model ) {
        // A null model is replaced by a fresh ChartModel.
        chartModel = model == null ? new ChartModel() : (ChartModel)model;
        // The state is saved first, because updateChartType calls refreshLayout, which writes the
        // combo's current state into chartModel.
        DatasetState state = chartModel.getState();
        // Switches the combo list to suit the loaded chart type and redraws the picture.
        updateChartType();
        chartTypeSelector.selectChartType( chartModel.getChartType(), chartModel.isHorizontal() );
        // Restores the saved state, which refires the combo listener so the layout and picture
        // match it.
        stateCombo.setSelectedItem( state );
    }
}
