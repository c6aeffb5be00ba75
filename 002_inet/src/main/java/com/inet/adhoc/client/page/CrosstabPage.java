/*
 * Builds a crosstab definition by moving report fields from a field list into three tables: column
 * groups, row groups and data summaries. Each table is backed by an anonymous RowListModel that
 * reads and edits the lists inside the shared crosstabModel directly. Clicks on a table's icon
 * columns open popups that change sort order, date grouping or the summary function; each change
 * then fires a table refresh and notifyPageChanged. A drag hint panel tracks mouse motion and drag
 * enter/exit events to highlight the target panel. setModel loads a model and the option
 * checkboxes, and getModel2 hands back a deep copy carrying the checkbox states.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.CrossTab2;
import com.inet.adhoc.base.model.CrosstabTotals;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.GroupingField.IntervalType;
import com.inet.adhoc.base.model.GroupingField.SortOrder;
import com.inet.adhoc.base.model.GroupingField.TimePeriod;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;
import com.inet.adhoc.client.page.ChartPage.ColorIcon;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CrosstabPage extends BasePage {

    /**
     * Source of fields for all three tables; a double click appends a field as a summary, and the
     * data table checks its model to see whether a summary's field is still offered.
     */
    private FieldList              fieldList    = new FieldList();

    private ColumnPanel            fieldsPanel  = new ColumnPanel( Messages.getMessage( "Columns.data" ), fieldList, true );

    /**
     * The three table models look up crosstabModel on every call instead of keeping a reference,
     * so when setModel replaces crosstabModel all tables switch to the new lists.
     */
    private DragTable              columnsTable = createColumnsTable();

    private ColumnPanel            columnsPanel = new ColumnPanel( Messages.getMessage( "Crosstab.Columns" ), columnsTable, false );

    private DragTable              rowsTable    = createRowsTable();

    private ColumnPanel            rowsPanel    = new ColumnPanel( Messages.getMessage( "Crosstab.Rows" ), rowsTable, false );

    private DragTable              dataTable    = createDataTable();

    private ColumnPanel            dataPanel    = new ColumnPanel( Messages.getMessage( "Crosstab.Data" ), dataTable, false );

    private Icon                   noneIcon     = ClientIcons.loadIcon( "crosstab_none.png" );

    private Icon                   dataIcon     = ClientIcons.loadIcon( "crosstab_data.png" );

    /**
     * Closed rectangle in the hint icon's own coordinates, x 51 to 137 and y 61 to 112;
     * handleMouse shifts the mouse point by iconOffset before testing it against this area.
     */
    private Polygon                dataArea     = new Polygon( new int[]{ 51, 137, 137, 51, 51 }, new int[]{ 61, 61, 112, 112, 61 }, 5 );

    private Icon                   columnsIcon  = ClientIcons.loadIcon( "crosstab_columns.png" );

    /**
     * Band above the data area, same x range, y 35 to 60.
     */
    private Polygon                columnsArea  = new Polygon( new int[]{ 51, 137, 137, 51, 51 }, new int[]{ 35, 35, 60, 60, 35 }, 5 );

    private Icon                   rowsIcon     = ClientIcons.loadIcon( "crosstab_rows.png" );

    /**
     * Band left of the data area, x 12 to 50, sharing the data area's y range.
     */
    private Polygon                rowsArea     = new Polygon( new int[]{ 12, 50, 50, 12, 12 }, new int[]{ 61, 61, 112, 112, 61 }, 5 );

    /**
     * The six checkboxes form three column/row pairs, one pair per CrosstabTotals setting;
     * setModel writes them and getModel2 reads them.
     */
    private JCheckBox              emptyColCheck   = new JCheckBox();

    private JCheckBox              emptyRowCheck   = new JCheckBox();

    private JCheckBox              totalsColCheck  = new JCheckBox();

    private JCheckBox              totalsRowCheck  = new JCheckBox();

    private JCheckBox              headerColCheck  = new JCheckBox();

    private JCheckBox              headerRowCheck  = new JCheckBox();

    /**
     * Live model edited in place by the table models and popups; getModel2 never returns it, only
     * a deep copy.
     */
    private CrossTab2              crosstabModel;

    public CrosstabPage( WizardPanel client ) {
        super( PageType.Crosstab, client );

        columnsPanel.setName( "compColumns" );
        rowsPanel.setName( "compRows" );
        dataPanel.setName( "compData" );
        emptyColCheck.setName( "cbEmptyCol" );
        emptyRowCheck.setName( "cbEmptyRow" );
        totalsColCheck.setName( "cbTotalsCol" );
        totalsRowCheck.setName( "cbTotalsRow" );
        headerColCheck.setName( "cbHeaderCol" );
        headerRowCheck.setName( "cbHeaderRow" );

        // The tables were built by the field initializers before this assignment; their models and
        // renderers only reach crosstabModel when they are called, not at construction.
        crosstabModel = new CrossTab2();

        setLayout( new BorderLayout() );

        // Also creates the DragHintPanel, which installs the drag listeners on the columns, rows
        // and data panels.
        Component crosstabArea = createCrosstabArea();

        JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
        SplitPaneController.applySplitPaneStyle( splitPane );
        splitPane.setLeftComponent( fieldsPanel );
        splitPane.setRightComponent( crosstabArea );
        add( splitPane, BorderLayout.CENTER );

        initFieldListener();

        // Label style for list entries follows the client's data-view permission, as the table
        // labels do.
        fieldList.setShowAlias( client.isDataViewAllowed() );
    }

    private void initFieldListener() {
        fieldList.addMouseListener( new MouseAdapter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseClicked( MouseEvent e ) {
                // Only double clicks add a field; single clicks are left to the list for
                // selection.
                if( e.getClickCount() > 1 ) {
                    int index = fieldList.locationToIndex( e.getPoint() );
                    // locationToIndex gives -1 when the list has no entries.
                    if( index != -1 ) {
                        Object value = fieldList.getModel().getElementAt( index );
                        // Entries that are not ReportField are ignored.
                        if( value instanceof ReportField ) {
                            RowListModel rowModel = dataTable.getRowModel();
                            // Index equals the current number of summaries, so the field goes to
                            // the end; with no summaries the data model ignores the index and
                            // appends. For example, with 2 summaries the new one is inserted at
                            // index 2 and becomes the third.
                            rowModel.insertRow( crosstabModel.getSums().size(), rowModel.toRowValue( (ReportField)value ) );
                            dataTable.scrollToEnd();
                            rowModel.fireTableDataChanged();
                            // Tells the wizard the page content changed after the table is
                            // refreshed.
                            notifyPageChanged();
                        }
                    }
                }
            }
        } );
    }

    private Component createCrosstabArea() {
        // Grid of a filling column plus a 200-pixel column for the hint picture, and rows of 80,
        // 80, 100 pixels plus a preferred-height row for the options.
        TableLayoutPanel panel = new TableLayoutPanel( new double[][]{ { TableLayout.FILL, 200 }, { 80, 80, 100, TableLayout.PREFERRED } } ) {
            @Override
            public Dimension getPreferredSize() {
                // Preferred width is fixed at 550 while the height follows the content, since the
                // enclosing scroll pane never scrolls horizontally.
                return new Dimension( 550, super.getPreferredSize().height );
            }
        };

        TableLayout layout = new TableLayout();
        panel.setVerticalGap( 5 );
        panel.setHorizontalGap( 10 );
        panel.setLayout( layout );
        panel.add( columnsPanel, "0,0,f,c" );
        panel.add( rowsPanel, "0,1,f,c" );
        panel.add( dataPanel, "0,2,f,c" );
        panel.add( createOptionsPanel(), "0,3,f,c" );
        // Spans column 1 from row 0 to row 3 and fills the cell both ways, so the picture sits
        // beside all three tables and the options.
        panel.add( new DragHintPanel().createPanel(), "1,0,1,3,f,f" );

        JScrollPane scrollPane = new JScrollPane( panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

        // The vertical scrollbar gets a top inset as tall as the columns panel's header label, so
        // it starts below that header line; paintBorder fills the inset strip with the scrollbar's
        // background.
        int top = columnsPanel.getLabel().getPreferredSize().height;
        scrollPane.getVerticalScrollBar().setBorder( new EmptyBorder( top, 0, 0, 0 ) {
            @Override
            public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
                g.setColor( getBackground() );
                g.fillRect( x, y, width, top );
            }
        } );

        scrollPane.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
        scrollPane.setViewportBorder( new EmptyBorder( 0, 0, 0, 0 ) );

        return scrollPane;
    }

    /**
     * Five columns: 0 a color marker, 1 the field label used as drag handle, 2 an interval icon
     * for date fields, 3 the sort order icon and 4 the column given to installDragColumn.
     */
    private DragTable createColumnsTable() {
        DragTable table = new DragTable( createColumnsModel(), this );
        table.setRowHeight( 20 );

        TableColumnModel model = table.getColumnModel();
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 246, 222, 184 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

                super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
                setHorizontalAlignment( SwingConstants.CENTER );

                GroupingField field = null;
                // A row beyond the end of the column list gets no field, so no icon is drawn
                // instead of the list access failing.
                if( row < crosstabModel.getColumns().size() ) {
                    field = crosstabModel.getColumns().get( row );
                }

                if( column == 2 && field != null && field.isDateField() ) {
                    setIcon( PageIcons.intervalIcon );
                } else {
                    setIcon( null );
                }

                return this;
            }
        } );
        model.getColumn( 2 ).setMaxWidth( 20 );

        // Supplies the sort renderer with the field's sort order for column 3 only; any other
        // cell, or a row past the list, yields null.
        ClientIcons.SortStateProvider sourceASC = new ClientIcons.SortStateProvider() {
            @Override
            public SortOrder getSortState( JTable table, int row, int column ) {
                GroupingField field = null;
                if( row < crosstabModel.getColumns().size() ) {
                    field = crosstabModel.getColumns().get( row );
                }

                if( field != null && column == 3 ) {
                    return field.getSortOrder();
                }
                return null;
            }
        };

        model.getColumn( 3 ).setCellRenderer( ClientIcons.createSortRenderer( sourceASC ) );
        model.getColumn( 3 ).setMaxWidth( 20 );

        table.setDragColumn( 1 );
        table.installDragColumn( 4 );

        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                int row = table.rowAtPoint( e.getPoint() );
                int column = table.columnAtPoint( e.getPoint() );
                // Only the interval and sort columns react to a press; column 2 opens a popup only
                // for date fields.
                if( column == 2 || column == 3 ) {
                    if( row != -1 ) {
                        // rowAtPoint only returns rows below the table's row count, which this
                        // model takes from the column list size, so the index is inside the list.
                        final GroupingField field = crosstabModel.getColumns().get( row );

                        // The chosen menu item carries its value in the KEY_VALUE client property,
                        // and the value's type picks which setting of the captured field changes.
                        ActionListener listener = new ActionListener() {
                            @Override
                            public void actionPerformed( ActionEvent ae ) {
                                Object value = ((JComponent)ae.getSource()).getClientProperty( "KEY_VALUE" );
                                if( value instanceof SortOrder ) {
                                    field.setSortOrder( (SortOrder)value );
                                } else if( value instanceof TimePeriod ) {
                                    field.setTimePeriod( (TimePeriod)value );
                                } else if( value instanceof IntervalType ) {
                                    field.setIntervalType( (IntervalType)value );
                                }
                                // Repaint the rows so the new icon shows, then report the change
                                // to the wizard.
                                table.getRowModel().fireTableDataChanged();
                                notifyPageChanged();
                            }
                        };

                        OptionPopupMenu popup = null;
                        if( column == 2 && field.isDateField() ) {
                            // Date popup starts from the field's current time period and interval
                            // type and is given the field's value type.
                            popup = OptionPopupMenu.create( listener, field.getTimePeriod(), field.getIntervalType(), field.getField().getValueType() );
                        } else if( column == 3 ) {
                            popup = OptionPopupMenu.create( listener, field.getSortOrder(), true );
                        }

                        if( popup != null ) {
                            Rectangle rect = table.getCellRect( row, column, true );
                            // Popup opens directly below the pressed cell.
                            popup.show( table, rect.x, rect.y + rect.height );
                        }
                    }
                }
            }
        } );

        return table;
    }

    /**
     * Model over crosstabModel.getColumns(); only column 1 has a value, because the other columns'
     * renderers read the GroupingField themselves.
     */
    private RowListModel createColumnsModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int rowIndex, int columnIndex ) {
                if( columnIndex == 1 ) {
                    return crosstabModel.getColumns().get( rowIndex ).getField().getLabel( getClient().isDataViewAllowed() );
                }
                return null;
            }

            @Override
            public int getRowCount() {
                return crosstabModel.getColumns().size();
            }

            @Override
            public int getColumnCount() {
                return 5;
            }

            @Override
            public void insertRow( int index, Object rowValue ) {
                List<GroupingField> list = crosstabModel.getColumns();
                // Capped at 9 column groups; an insert at the cap is silently dropped and the list
                // stays unchanged.
                if( list.size() < 9 ) {
                    list.add( index, (GroupingField)rowValue );
                    // Moving from 8 to 9 entries appends the max-reached note to the header label.
                    updateHeader( columnsPanel, "Crosstab.Columns", list.size(), 9 );
                }
            }

            @Override
            public Object removeRow( int index ) {
                List<GroupingField> list = crosstabModel.getColumns();
                GroupingField field = list.remove( index );
                // Going from 9 back to 8 entries restores the plain header text.
                updateHeader( columnsPanel, "Crosstab.Columns", list.size(), 9 );
                return field;
            }

            @Override
            public Object toRowValue( ReportField field ) {
                // Each dropped report field is wrapped in a new GroupingField.
                return new GroupingField( field );
            }


            @Override
            public ReportField getItemAt( int index ) {
                // Out-of-range indexes give null instead of throwing.
                if ( (index < 0 || index >= getRowCount()) ) {
                    return null;
                }
                return crosstabModel.getColumns().get( index ).getField();
            }
        };
    }

    /**
     * Same layout and behavior as the columns table, but backed by crosstabModel.getRows() and the
     * rows panel.
     */
    private DragTable createRowsTable() {
        DragTable table = new DragTable( createRowsModel(), this );
        table.setRowHeight( 20 );

        TableColumnModel model = table.getColumnModel();
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 198, 200, 250 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

                super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
                setHorizontalAlignment( SwingConstants.CENTER );

                GroupingField field = null;
                // A row past the end of the row list draws no interval icon.
                if( row < crosstabModel.getRows().size() ) {
                    field = crosstabModel.getRows().get( row );
                }

                if( column == 2 && field != null && field.isDateField() ) {
                    setIcon( PageIcons.intervalIcon );
                } else {
                    setIcon( null );
                }

                return this;
            }
        } );
        model.getColumn( 2 ).setMaxWidth( 20 );

        // Sort icon in column 3 shows the row group's sort order; other cells get null.
        ClientIcons.SortStateProvider sourceASC = new ClientIcons.SortStateProvider() {
            @Override
            public SortOrder getSortState( JTable table, int row, int column ) {
                GroupingField field = null;
                if( row < crosstabModel.getRows().size() ) {
                    field = crosstabModel.getRows().get( row );
                }

                if( field != null && column == 3 ) {
                    return field.getSortOrder();
                }
                return null;
            }
        };

        model.getColumn( 3 ).setCellRenderer( ClientIcons.createSortRenderer( sourceASC ) );
        model.getColumn( 3 ).setMaxWidth( 20 );

        table.setDragColumn( 1 );
        table.installDragColumn( 4 );

        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                int row = table.rowAtPoint( e.getPoint() );
                int column = table.columnAtPoint( e.getPoint() );
                // Only the interval and sort columns open popups, the interval one only for date
                // fields.
                if( column == 2 || column == 3 ) {
                    if( row != -1 ) {
                        // The row index comes from rowAtPoint and so lies within the row list size
                        // that getRowCount reports.
                        final GroupingField field = crosstabModel.getRows().get( row );

                        // The KEY_VALUE property of the clicked item decides whether sort order,
                        // time period or interval type of the captured field changes.
                        ActionListener listener = new ActionListener() {
                            @Override
                            public void actionPerformed( ActionEvent ae ) {
                                Object value = ((JComponent)ae.getSource()).getClientProperty( "KEY_VALUE" );
                                if( value instanceof SortOrder ) {
                                    field.setSortOrder( (SortOrder)value );
                                } else if( value instanceof TimePeriod ) {
                                    field.setTimePeriod( (TimePeriod)value );
                                } else if( value instanceof IntervalType ) {
                                    field.setIntervalType( (IntervalType)value );
                                }
                                table.getRowModel().fireTableDataChanged();
                                notifyPageChanged();
                            }
                        };

                        OptionPopupMenu popup = null;
                        if( column == 2 && field.isDateField() ) {
                            popup = OptionPopupMenu.create( listener, field.getTimePeriod(), field.getIntervalType(), field.getField().getValueType() );
                        } else if( column == 3 ) {
                            popup = OptionPopupMenu.create( listener, field.getSortOrder(), true );
                        }

                        if( popup != null ) {
                            Rectangle rect = table.getCellRect( row, column, true );
                            popup.show( table, rect.x, rect.y + rect.height );
                        }
                    }
                }
            }
        } );

        return table;
    }

    /**
     * Model over crosstabModel.getRows(), mirroring the columns model including the cap of 9 and
     * the header updates.
     */
    private RowListModel createRowsModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int rowIndex, int columnIndex ) {
                if( columnIndex == 1 ) {
                    return crosstabModel.getRows().get( rowIndex ).getField().getLabel( getClient().isDataViewAllowed() );
                }
                return null;
            }

            @Override
            public int getRowCount() {
                return crosstabModel.getRows().size();
            }

            @Override
            public int getColumnCount() {
                return 5;
            }

            @Override
            public void insertRow( int index, Object rowValue ) {
                List<GroupingField> list = crosstabModel.getRows();
                // Inserts beyond 9 row groups are dropped without notice.
                if( list.size() < 9 ) {
                    list.add( index, (GroupingField)rowValue );
                    updateHeader( rowsPanel, "Crosstab.Rows", list.size(), 9 );
                }
            }

            @Override
            public Object removeRow( int index ) {
                List<GroupingField> list = crosstabModel.getRows();
                GroupingField field = list.remove( index );
                // Header text is refreshed only when the size crosses between 8 and 9, as
                // updateHeader shows.
                updateHeader( rowsPanel, "Crosstab.Rows", list.size(), 9 );
                return field;
            }

            @Override
            public Object toRowValue( ReportField field ) {
                return new GroupingField( field );
            }

            @Override
            public ReportField getItemAt( int index ) {
                // null for indexes outside the row list.
                if ( (index < 0 || index >= getRowCount()) ) {
                    return null;
                }
                return crosstabModel.getRows().get( index ).getField();
            }
        };
    }

    /**
     * The data table has four columns: 0 color marker, 1 summary name, 2 function icon and 3 the
     * installed drag column.
     */
    private DragTable createDataTable() {
        DragTable table = new DragTable( createDataModel(), this ) {
            @Override
            public Component prepareRenderer( TableCellRenderer renderer, int row, int column ) {
                Component c = super.prepareRenderer( renderer, row, column );

                // With no summaries the table shows one placeholder row: its name cell is tinted
                // with the invalid-input background and every other cell except the marker is
                // disabled.
                boolean isEmpty = crosstabModel.getSums().isEmpty();
                if( column == 1 ) {
                    c.setBackground( isEmpty ? FilterPanel.NumberInputField.INVALID_BACKGROUND : getBackground() );
                } else if( column == 2 ) {
                    // Column 2 stays enabled only if the renderer itself enabled it, which depends
                    // on the summary's field still being in the field list.
                    c.setEnabled( !isEmpty && c.isEnabled() );
                } else if( column > 0 ) {
                    c.setEnabled( !isEmpty );
                }

                return c;
            }
        };

        TableColumnModel model = table.getColumnModel();
        model.getColumn( 0 ).setCellRenderer( ClientIcons.createIconRenderer( new ColorIcon( new Color( 231, 244, 231 ) ) ) );
        model.getColumn( 0 ).setMaxWidth( 20 );
        model.getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer() {

            {
                setHorizontalAlignment( SwingConstants.CENTER );
                setIcon( PageIcons.sumIcon );
            }

            @Override
            public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

                // The bounds check skips the placeholder row, where there is no summary;
                // prepareRenderer then disables that cell.
                int size = crosstabModel.getSums().size();
                if( row >= 0 && row < size ) {
                    setEnabled( ClientIcons.containsElement( crosstabModel.getSums().get( row ), fieldList.getModel() ) );
                }

                return super.getTableCellRendererComponent( t, value, isSelected, hasFocus, row, column );
            }
        } );
        model.getColumn( 2 ).setMaxWidth( 20 );

        table.setDragColumn( 1 );
        table.installDragColumn( 3 );

        table.setRowHeight( 20 );

        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                // Presses on the placeholder row are ignored, since there is no summary to edit.
                if( isDataEmpty() ) {
                    return;
                }

                final int row = table.rowAtPoint( e.getPoint() );
                int column = table.columnAtPoint( e.getPoint() );
                if( column == 2 && row != -1 ) {
                    // The function popup only opens when the summary's field is still offered by
                    // the field list.
                    if( ClientIcons.containsElement( crosstabModel.getSums().get( row ), fieldList.getModel() ) ) {
                        SummaryField2 fun = crosstabModel.getSums().get( row );

                        // Collect every ReportField in the field list as choices for the popup.
                        List<ReportField> fields = new ArrayList<ReportField>();
                        ListModel fieldListModel = fieldList.getModel();
                        for( int i = 0; i < fieldListModel.getSize(); i++ ) {
                            Object element = fieldListModel.getElementAt( i );
                            if( element instanceof ReportField ) {
                                fields.add( (ReportField)element );
                            }
                        }
                        // Names of all other summaries, leaving out the edited summary's own name,
                        // are passed to the popup.
                        List<String> names = new ArrayList<>();
                        for( SummaryField2 sf : crosstabModel.getSums() ) {
                            if( !fun.getName().equals( sf.getName() ) ) {
                                names.add( sf.getName() );
                            }
                        }

                        ActionListener listener = new ActionListener() {

                            @Override
                            public void actionPerformed( ActionEvent ae ) {
                                // A null summary from the popup leaves the row unchanged;
                                // otherwise the result replaces the entry at the captured row.
                                SummaryField2 aggregate = ((AggregatePopup)ae.getSource()).getSummary();
                                if( aggregate != null ) {
                                    crosstabModel.getSums().set( row, aggregate );
                                    table.getRowModel().fireTableDataChanged();
                                    notifyPageChanged();
                                }
                            }
                        };
                        // The popup works on fun.copy(), and the stored summary is only replaced
                        // when the listener calls set.
                        AggregatePopup popup = AggregatePopup.create( SwingUtilities.getWindowAncestor( CrosstabPage.this ), listener, fun.copy(), names.toArray( new String[0] ), fields,
                                null, getClient().isDataViewAllowed() );

                        Rectangle rect = table.getCellRect( row, column, true );
                        Point point = new Point( rect.x, rect.y + rect.height );
                        // The cell's bottom-left corner is converted from table coordinates to
                        // screen coordinates before being passed to setLocation.
                        SwingUtilities.convertPointToScreen( point, table );
                        popup.setLocation( point );
                        popup.setVisible( true );
                    }
                }
            }
        } );

        return table;
    }

    /**
     * Model over crosstabModel.getSums() that keeps one placeholder row when the list is empty, so
     * the table always offers a drop target.
     */
    private RowListModel createDataModel() {
        return new RowListModel() {

            @Override
            public Object getValueAt( int rowIndex, int columnIndex ) {
                if( isDataEmpty() ) {
                    return null; // always return null to keep first row empty
                }

                if( columnIndex == 1 ) {
                    return crosstabModel.getSums().get( rowIndex ).getName();
                }
                return null;
            }

            @Override
            public int getRowCount() {
                if( isDataEmpty() ) {
                    return 1; // one empty row if no item is in the list
                }
                return crosstabModel.getSums().size();
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public void insertRow( int index, Object rowValue ) {
                if( isDataEmpty() ) {
                    // On an empty list the drop index may point past the end, for example 1 when
                    // dropped below the placeholder row, so the value is appended instead.
                    crosstabModel.getSums().add( (SummaryField2)rowValue ); // no index if data is empty
                } else {
                    crosstabModel.getSums().add( index, (SummaryField2)rowValue );
                }
            }

            @Override
            public Object removeRow( int index ) {
                if( isDataEmpty() ) {
                    // The placeholder row has nothing behind it to remove.
                    return null; // no data to delete
                }
                return crosstabModel.getSums().remove( index );
            }

            @Override
            public Object toRowValue( ReportField field ) {
                // Builds the summary with the default locale, then renames it to a name that does
                // not collide with any existing summary name.
                SummaryField2 col = new SummaryField2( field, Locale.getDefault(), getClient().isDataViewAllowed() );
                List<String> names = new ArrayList<>();
                for( SummaryField2 sf : crosstabModel.getSums() ) {
                    names.add( sf.getName() );
                }
                col.setName( SummaryField2.uniqueName( col, names.toArray( new String[0] ), getClient().isDataViewAllowed(), Locale.getDefault() ) );
                return col;
            }


            @Override
            public ReportField getItemAt( int index ) {
                // The placeholder row and out-of-range indexes have no field.
                if ( (isDataEmpty() || index < 0 || index >= getRowCount()) ) {
                    return null;
                }
                return crosstabModel.getSums().get( index ).getField();
            }
        };
    }

    /**
     * @return <code>true</code> if the data list is empty
     */
    private boolean isDataEmpty() {
        return crosstabModel.getSums().isEmpty();
    }

    /**
     * @return the options panel for columns and rows
     */
    private Component createOptionsPanel() {
        // Three columns, a 200-pixel label column then one for column checkboxes and one for row
        // checkboxes; four rows, the bold header row and one row per setting.
        final double HEADER = TableLayout.PREFERRED;
        final double p[] = new double[]{ 200, HEADER, HEADER };
        final double r[] = new double[]{ HEADER, HEADER, HEADER, HEADER };

        TableLayout layout = new TableLayout( p, r );
        layout.setHGap( 10 );
        JPanel panel = new JPanel( layout );

        panel.add( new JLabel( "<html><b>" + Messages.getMessage( "Crosstab.Columns" ) + "</b></html>" ), "1,0,c,c" );
        panel.add( new JLabel( "<html><b>" + Messages.getMessage( "Crosstab.Rows" ) + "</b></html>" ), "2,0,c,c" );

        // Each setting row pairs a label with its column and row checkbox, read later by
        // getModel2.
        panel.add( new JLabel( Messages.getMessage( "Crosstab.suppressIfEmpty" ) ), "0,1,l,c" );
        panel.add( emptyColCheck, "1,1,c,c" );
        panel.add( emptyRowCheck, "2,1,c,c" );

        panel.add( new JLabel( Messages.getMessage( "Crosstab.suppressGrandTotal" ) ), "0,2,l,c" );
        panel.add( totalsColCheck, "1,2,c,c" );
        panel.add( totalsRowCheck, "2,2,c,c" );

        panel.add( new JLabel( Messages.getMessage( "Crosstab.totalsOnTop" ) ), "0,3,l,c" );
        panel.add( headerColCheck, "1,3,c,c" );
        panel.add( headerRowCheck, "2,3,c,c" );

        return panel;
    }

    /**
     * Picture of a crosstab beside the tables; the drop zone under the mouse or an active drag is
     * shown by swapping the icon and highlighting the matching panel.
     */
    private class DragHintPanel extends JPanel {

        /**
         * Index constant
         */
        private final static int NONE = 0;

        private final static int COLUMNS = 1;

        private final static int ROWS = 2;

        private final static int DATA = 3;

        /**
         * Horizontal shift of the painted icon; handleMouse subtracts it so the area polygons can
         * stay in icon coordinates.
         */
        private int iconOffset = 25;

        /**
         * Current zone; setMode only acts when it changes.
         */
        private int mode = NONE;

        private Icon currentIcon = noneIcon;

        public DragHintPanel() {
            // Turns on mouse motion events for this panel.
            enableEvents( AWTEvent.MOUSE_MOTION_EVENT_MASK );

            AWTEventListener eventListener = new AWTEventListener() {

                @Override
                public void eventDispatched( AWTEvent event ) {
                    if( event.getID() == MouseEvent.MOUSE_DRAGGED || event.getID() == MouseEvent.MOUSE_MOVED ) {
                        handleMouse( (MouseEvent)event );
                    }
                }
            };
            // The global listener sees mouse motion anywhere in the application, so moving over
            // the tables or away from them updates the hint too.
            Toolkit.getDefaultToolkit().addAWTEventListener( eventListener, AWTEvent.MOUSE_MOTION_EVENT_MASK );

            ActionListener dragListener = new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    Object source = e.getSource();
                    // Drag exit clears the zone; drag enter from a panel or its content selects
                    // that panel's zone.
                    if( "DRAG_EXIT".equals( e.getActionCommand() ) ) {
                        setMode( NONE );
                    } else if( "DRAG_ENTER".equals( e.getActionCommand() ) ) {
                        if( source == columnsPanel || source == columnsPanel.getContent() ) {
                            setMode( COLUMNS );
                        } else if( source == rowsPanel || source == rowsPanel.getContent() ) {
                            setMode( ROWS );
                        } else if( source == dataPanel || source == dataPanel.getContent() ) {
                            setMode( DATA );
                        }
                    }
                }
            };
            columnsPanel.setDragListener( dragListener );
            rowsPanel.setDragListener( dragListener );
            dataPanel.setDragListener( dragListener );
        }

        @Override
        protected void paintComponent( Graphics g ) {
            super.paintComponent( g );
            currentIcon.paintIcon( this, g, iconOffset, 0 );
        }

        private void handleMouse( MouseEvent event ) {
            // The point is in the coordinates of the component that received the event.
            Point point = event.getPoint();

            int mode = NONE;
            Object source = event.getSource();
            // On the hint panel itself the shifted point is tested against the three areas. For
            // example (100, 50) becomes (75, 50), inside the columns area x 51 to 137, y 35 to 60,
            // giving COLUMNS.
            if( source == this ) {
                point.x -= iconOffset;
                if( columnsArea.contains( point ) ) {
                    mode = COLUMNS;
                } else if( rowsArea.contains( point ) ) {
                    mode = ROWS;
                } else if( dataArea.contains( point ) ) {
                    mode = DATA;
                }
            } else {
                // Over a panel's scroll pane or content the zone is chosen by the source; any
                // other component leaves mode at NONE and clears the highlight.
                if( source == columnsPanel.getScrollPane() || source == columnsPanel.getContent() ) {
                    mode = COLUMNS;
                } else if( source == rowsPanel.getScrollPane() || source == rowsPanel.getContent() ) {
                    mode = ROWS;
                } else if( source == dataPanel.getScrollPane() || source == dataPanel.getContent() ) {
                    mode = DATA;
                }
            }

            setMode( mode );
        }

        /**
         * Change the highlight color and icon according to the new mode.
         *
         * @param newMode Drag target constant
         */
        private void setMode( int newMode ) {
            // Repeated motion within one zone causes no work; on a change the icon, all three
            // panel highlights and the picture are updated together.
            if( mode != newMode ) {
                mode = newMode;
                switch( mode ) {
                    case NONE:
                        currentIcon = noneIcon;
                    break;

                    case COLUMNS:
                        currentIcon = columnsIcon;
                    break;

                    case ROWS:
                        currentIcon = rowsIcon;
                    break;

                    case DATA:
                        currentIcon = dataIcon;
                    break;
                }
                // At most one panel is highlighted at a time, in orange, blue or green; the others
                // are reset with null.
                columnsPanel.setHighlightColor( mode == COLUMNS ? Color.ORANGE : null );
                rowsPanel.setHighlightColor( mode == ROWS ? Color.BLUE : null );
                dataPanel.setHighlightColor( mode == DATA ? Color.GREEN : null );
                repaint();
            }
        }

        /**
         * A one-space label above the picture pushes it down by one label height, and the scroll
         * pane without scrollbars clips the picture to the available size.
         */
        Component createPanel() {
            JPanel panel = new JPanel( new BorderLayout() );
            panel.add( new JLabel( " " ), BorderLayout.NORTH );
            panel.add( new JScrollPane( this, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ),
                    BorderLayout.CENTER );
            return panel;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelElement getModel2() {
        // The deep copy gets the checkbox states as its three settings; the live crosstabModel's
        // settings are not changed here.
        CrossTab2 crossTab = crosstabModel.deepCopy();
        crossTab.setSetting( CrosstabTotals.SUPPRESS_IF_EMPTY, new CrosstabTotals( emptyColCheck.isSelected(), emptyRowCheck.isSelected() ) );
        crossTab.setSetting( CrosstabTotals.SUPPRESS_TOTALS, new CrosstabTotals( totalsColCheck.isSelected(), totalsRowCheck.isSelected() ) );
        crossTab.setSetting( CrosstabTotals.TOTALS_IN_HEADER, new CrosstabTotals( headerColCheck.isSelected(), headerRowCheck.isSelected() ) );
        return crossTab;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView( ModelElement dataFields ) {
        // The local variable hides the field list, hence this.fieldList below; null or an empty
        // list clears the displayed fields.
        ValueObjectList<ReportField> fieldList = (ValueObjectList<ReportField>)dataFields;
        if( fieldList == null || fieldList.getSize() == 0 ) {
            this.fieldList.setItems( new ReportField[0], getClient().isDataViewAllowed() );
        } else {
            this.fieldList.setItems( fieldList.getItems().toArray( new ReportField[0] ), getClient().isDataViewAllowed() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel( ModelElement model ) {
        // A null model starts an empty CrossTab2.
        crosstabModel = model == null ? new CrossTab2() : (CrossTab2)model;

        // Each setting is a column/row pair loaded into its two checkboxes; the method neither
        // fires table changes nor updates header labels.
        CrosstabTotals empty = crosstabModel.getSetting( CrosstabTotals.SUPPRESS_IF_EMPTY );
        emptyColCheck.setSelected( empty.isColumn() );
        emptyRowCheck.setSelected( empty.isRow() );

        CrosstabTotals totals = crosstabModel.getSetting( CrosstabTotals.SUPPRESS_TOTALS );
        totalsColCheck.setSelected( totals.isColumn() );
        totalsRowCheck.setSelected( totals.isRow() );

        CrosstabTotals totalsOnTop = crosstabModel.getSetting( CrosstabTotals.TOTALS_IN_HEADER );
        headerColCheck.setSelected( totalsOnTop.isColumn() );
        headerRowCheck.setSelected( totalsOnTop.isRow() );
    }

    /**
     * Only the sizes max - 1 and max change the label. With max 9, size 8 sets the plain text and
     * size 9 appends the max-reached note; other sizes leave the text alone.
     */
    private void updateHeader( JComponent component, String key, int size, int max ) {
        JLabel label = findLabel( component );
        if( label != null ) {
            if( size == max - 1 ) {
                label.setText( Messages.getMessage( key ) );
            }
            if( size == max ) {
                label.setText( Messages.getMessage( key ) + " (" + Messages.getMessage( "Crosstab.maxReached" ) + ")" );
            }
        }
    }

    /**
     * Depth-first search in child order, returning the first JLabel found or null if there is
     * none.
     */
    private JLabel findLabel( JComponent component ) {
        for( int i = 0; i < component.getComponentCount(); i++ ) {
            Component child = component.getComponent( i );
            if( child instanceof JLabel ) {
                return (JLabel)child;
            } else if( child instanceof JComponent ) {
                JLabel hit = findLabel( (JComponent)child );
                if( hit != null ) {
                    return hit;
                }
            }
        }
        return null;
    }
}
