/*
 * Builds the wizard page where the user picks report columns and sort fields: a split pane holds
 * the list of available fields, a columns table and a sort table, with an optional ruler strip
 * below. Both tables use anonymous table models that read and write the lists of one ColumnModel
 * directly, so that object holds everything getModel2 hands back. The columns model mirrors every
 * row insert, remove and move on the ruler, and updateStatus turns a ruler overflow into a red
 * hint. Clicking the format or sort cell opens a popup that edits the row's entry in place and
 * calls notifyPageChanged. Models come in through setModel, available fields through refreshView,
 * and the ruler's layout goes back into the model in getModel2.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.FormattedField;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SortField2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;
import com.inet.guilib.GUIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Panel for selecting the fields Dialog
 */
public class ColumnPage extends BasePage
{

    /**
     * Format choices for every non-date column whose format menu opens, built once when the class
     * loads; each label comes from getFormatName with -1 in place of a value type, so one shared
     * array serves all such fields.
     */
    private static ListItem[] DEFAULT_FORMATS = createDefaultFormats();

    /**
     * Wraps each code of FormattedField.NUMBER_FORMATS in a ListItem, keeping the order of that
     * array.
     */
    private static ListItem[] createDefaultFormats()
    {
        ArrayList<ListItem> list = new ArrayList<ListItem>();

        for( int f : FormattedField.NUMBER_FORMATS )
        {
            list.add( new ListItem( f, FormattedField.getFormatName( f, -1 ) ) );
        }

        return list.toArray( new ListItem[list.size()] );
    }

    /**
     * Builds the format menu for a date-typed field. For value type 9 the codes 10, 11 and 12 are
     * skipped, and for value type 10 the codes 13, 14 and 15; any other type keeps every entry of
     * DATE_FORMATS. Labels are resolved against the given type, and a new array is made on each
     * call.
     */
    private static ListItem[] createFormatsFor( int forType )
    {
        ArrayList<ListItem> list = new ArrayList<ListItem>();

        for( int f : FormattedField.DATE_FORMATS )
        {
            if( forType == 9 )
            {
                if( f == 10 || f == 11 || f == 12 )
                {
                    continue;
                }
            }
            else if( forType == 10 )
            {
                if( f == 13 || f == 14 || f == 15 )
                {
                    continue;
                }
            }

            list.add( new ListItem( f, FormattedField.getFormatName( f, forType ) ) );
        }

        return list.toArray( new ListItem[list.size()] );
    }

    /**
     * Holds the available fields shown in the left-hand panel; refreshView refills it and the
     * constructor adds the columns table as one of its targets.
     */
    private FieldList columnsModel = new FieldList();

    private ColumnPanel dataNode = new ColumnPanel( Messages.getMessage( "Columns.data" ), columnsModel, true );

    /**
     * Field initialisers run in declaration order, so columnsTable and sortTable exist before
     * columnsPanel and sortPanel, which wrap them; acceptField therefore has to cope with a null
     * columnsPanel.
     */
    private DragTable columnsTable = createColumnsTable();

    private DragTable sortTable = createSortTable();

    /**
     * Hint shown in place of the drop hint while the visible ruler reports an overflow; see
     * updateStatus.
     */
    private String rulerErrorText = Messages.getMessage( "Columns.rulerError" );

    private ColumnPanel columnsPanel =
        new ColumnPanel( Messages.getMessage( "Columns.columns" ), columnsTable, false );
    private ColumnPanel sortPanel = new ColumnPanel( Messages.getMessage( "Columns.sorting" ), sortTable, false );

    /**
     * Created in the constructor around the columns table; it mirrors the column rows through
     * addColumn, removeColumn and moveColumn and builds the PageLayout that getModel2 stores.
     */
    private RulerPanel ruler;

    /**
     * Uses a null layout, so the ruler's position and size are set by hand: centred while
     * painting, or placed by the zoom listener.
     */
    private JPanel rulerPanel;

    /**
     * The page's data; both table models read and write its column and sort lists directly, and
     * setModel may swap it for another instance.
     */
    private ColumnModel model = new ColumnModel();

    /**
     * Fixed at construction; when false the ruler is never added to the page, yet it still exists
     * and the column model still updates it.
     */
    private boolean hasRuler;

    /**
     * Create a new wizard page with dual list boxes
     */
    public ColumnPage( WizardPanel wizard, boolean hasRuler )
    {
        super( PageType.Column, wizard );
        columnsPanel.setName( "ColumnPage.columnsComp" );
        sortPanel.setName( "ColumnPage.sortComp" );
        this.ruler = new RulerPanel( columnsTable );
        this.ruler.setName( "ruler" );
        this.rulerPanel = new JPanel( null )
        {
            @Override
            protected void paintChildren( Graphics g )
            {
                // Center the ruler as long as it was not positioned by the zoom listener
                if( ruler.getClientProperty( "zoom" ) == null )
                {
                    // For example, with a panel 800 pixels wide and a ruler 600 wide the ruler
                    // sits at x = 100; a ruler wider than the panel is pinned to 0.
                    ruler.setLocation( Math.max( 0, ( getWidth() - ruler.getWidth() ) / 2 ), 0 );
                }
                super.paintChildren( g );
            }

            @Override
            public Dimension getPreferredSize()
            {
                Dimension preferredSize = super.getPreferredSize();
                // Only the height is overridden: a hidden ruler gives the bottom strip a height of
                // 0, so it takes no space in the BorderLayout.
                preferredSize.height = ruler.isVisible() ? ruler.getHeight() : 0;
                return preferredSize;
            }
        };
        this.hasRuler = hasRuler;

        columnsModel.addTarget( columnsTable );

        // Aliases appear in the field list only when the wizard allows the data view; the cell
        // renderers use the same flag for their labels.
        columnsModel.setShowAlias( wizard.isDataViewAllowed() );

        setLayout( new BorderLayout() );

        final JSplitPane split1 = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
        final JSplitPane split2 = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );

        SplitPaneController.applySplitPaneStyle( split1 );
        SplitPaneController.applySplitPaneStyle( split2 );

        // The data list starts at 200 pixels and gets 20% of any extra width on resize, while the
        // columns and sort panels share the rest equally.
        split1.setDividerLocation( 200 );
        split1.setResizeWeight( 0.2d );
        split2.setResizeWeight( 0.5d );

        split1.setLeftComponent( dataNode );
        split1.setRightComponent( split2 );

        split2.setLeftComponent( columnsPanel );
        split2.setRightComponent( sortPanel );

        add( split1, BorderLayout.CENTER );

        if( hasRuler )
        {
            // ruler bar at the bottom
            rulerPanel.add( ruler );
            // Initial bounds have zero width and the fixed 35-pixel height used wherever the ruler
            // is sized; setModel or the zoom listener give it a real width.
            ruler.setBounds( 0, 0, 0, 35 );
            add( rulerPanel, BorderLayout.SOUTH );

            // change the zoom of the ruler in dependence of the zoom of the TablePage
            PropertyChangeListener listener = new PropertyChangeListener()
            {

                @Override
                public void propertyChange( PropertyChangeEvent evt )
                {
                    JComponent tablePage = (JComponent)evt.getSource();
                    if( SwingUtilities.getWindowAncestor( tablePage ) == SwingUtilities
                        .getWindowAncestor( ColumnPage.this ) )
                    {
                        // static non-property, but this listener ensures that the modification is only done for this
                        // dialog
                        Float zoom = (Float)evt.getNewValue();
                        Rectangle visibleRect = tablePage.getVisibleRect();
                        // The top-left of the table page's visible part, converted into rulerPanel
                        // coordinates, gives the ruler's left edge (x) and the offset of its guide
                        // lines (y).
                        Point location = SwingUtilities
                            .convertPoint( tablePage, new Point( 0, visibleRect.y ), rulerPanel );
                        // New bounds are set only when zoom, x position or visible height changed,
                        // so repeated events for the same view do not revalidate the panel again.
                        if( ruler.getZoom() != zoom.floatValue() || ruler.getLocation().x != location.x
                            || ruler.getGuideHeight() != visibleRect.height )
                        {
                            // Once this client property is set, paintChildren stops re-centring
                            // the ruler, so the position taken from the table page stays.
                            ruler.putClientProperty( "zoom", Boolean.TRUE );
                            ruler.setZoom( zoom.floatValue() );
                            // The width follows the table page plus one pixel, matching the +1
                            // used when setModel sizes the ruler from the page width.
                            ruler.setBounds( location.x, 0, tablePage.getWidth() + 1, 35 );
                            ruler.setGuideOffset( location.y );
                            ruler.setGuideHeight( visibleRect.height );
                            rulerPanel.revalidate();
                            rulerPanel.repaint();
                        }
                    }
                }
            };
            Toolkit.getDefaultToolkit().addPropertyChangeListener( "VIEWER_PAGE_VIEW", listener );
        }

        // Registered whether or not the ruler is shown: a user edit on the ruler marks the page as
        // changed and re-evaluates the overflow hint.
        ruler.addPropertyChangeListener( "PROPERTY_RULER_CHANGED_BY_USER", new PropertyChangeListener()
        {

            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                notifyPageChanged();
                updateStatus();
            }

        } );
    }

    /**
     * Builds the columns table and also assigns it to the columnsTable field before returning, so
     * the inner renderers and listeners, which read that field, see the same instance. Column 0
     * shows the field, column 1 its format, and clicking column 1 opens a format menu.
     */
    private DragTable createColumnsTable()
    {
        columnsTable = new DragTable( createColumnsModel(), this )
        {
            @Override
            public boolean acceptField( ReportField field )
            {
                // Drops are refused while the columns panel does not exist yet or has been
                // disabled by setModel.
                return columnsPanel != null && columnsPanel.isEnabled();
            }
        };

        TableColumnModel cm = columnsTable.getColumnModel();

        cm.getColumn( 0 ).setCellRenderer( new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                ReportField entry = (ReportField)value;
                JLabel l = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row,
                                                                        column );
                l.setIcon( ClientIcons.getNodeIcon( entry ) );
                // The label text depends on whether the data view is allowed, the same flag that
                // controls aliases in the field list.
                l.setText( entry.getLabel( getClient().isDataViewAllowed() ) );
                return l;
            }
        } );

        cm.getColumn( 1 ).setCellRenderer( new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value2, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                // For real rows the cell value is ignored: the format name is rebuilt from the
                // row's FormattedField, and types with a single format show an empty cell. Only a
                // row without an entry passes the raw value on.
                FormattedField formattedField = getColumnEntry( row );
                if( formattedField != null )
                {
                    ReportField entry = formattedField.getField();
                    int valueType = entry.getValueType();
                    if( FormattedField.hasMultipleFormats( valueType ) )
                    {
                        value2 = FormattedField.getFormatName( formattedField.getFormat(), valueType );
                    }
                    else
                    {
                        value2 = "";
                    }
                }
                return super.getTableCellRendererComponent( table, value2, isSelected, hasFocus, row, column );
            }
        } );
        columnsTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                int row = columnsTable.rowAtPoint( e.getPoint() );
                int column = columnsTable.columnAtPoint( e.getPoint() );

                if( column == 1 )
                {
                    // Format column
                    if( !columnsTable.getRowModel().isHoverable( row, column ) )
                    {
                        return;
                    }
                    final String KEY_FORMAT = "KEY_FORMAT";

                    // Captured once per click; the menu's listener writes the chosen format back
                    // into this same entry of the model's column list.
                    final FormattedField formatField = getColumnEntry( row );
                    Rectangle cellRect = columnsTable.getCellRect( row, column, true );
                    ActionListener l = new ActionListener()
                    {
                        @Override
                        public void actionPerformed( ActionEvent ae )
                        {
                            JMenuItem item = (JMenuItem)ae.getSource();

                            Integer format = (Integer)item.getClientProperty( KEY_FORMAT );
                            formatField.setFormat( format.intValue() );
                            // A full data change repaints the format cell with the new name, and
                            // notifyPageChanged reports the edit.
                            columnsTable.getRowModel().fireTableDataChanged();
                            notifyPageChanged();
                        }
                    };

                    JPopupMenu menu = GUIUtilities.createPopupMenu();

                    int valueType = formatField.getField().getValueType();
                    ListItem[] formats;
                    // Date fields get a per-type list from createFormatsFor; every other field
                    // that got this far, which isHoverable limits to numeric ones, gets the shared
                    // DEFAULT_FORMATS.
                    if( FormattedField.isDateType( valueType ) )
                    {
                        formats = createFormatsFor( valueType );
                    }
                    else
                    {
                        formats = DEFAULT_FORMATS;
                    }

                    for( ListItem element : formats )
                    {
                        JMenuItem item = new JMenuItem( element.getLabel() );
                        item.addActionListener( l );
                        // Each item carries its format code under KEY_FORMAT so the one shared
                        // listener knows which was picked; recalculateIcon marks the item equal to
                        // the current format.
                        item.putClientProperty( KEY_FORMAT, element.getIntValue() );
                        OptionPopupMenu.recalculateIcon( item, formatField.getFormat() == element.getIntValue() );
                        menu.add( item );
                    }

                    // Opens directly below the clicked cell.
                    menu.show( columnsTable, cellRect.x, cellRect.y + cellRect.height );
                }
            }
        } );

        // Rows are dragged by column 0; column 2, for which getValueAt returns null, is handed to
        // installDragColumn.
        columnsTable.setDragColumn( 0 );
        columnsTable.installDragColumn( 2 );
        return columnsTable;
    }

    /**
     * Table model over model.getColumns(); the ruler keeps one entry per row, so inserts, removes
     * and moves here are mirrored on it.
     */
    private RowListModel createColumnsModel()
    {
        return new RowListModel()
        {
            // Set for the span of a moveRow; while it is set, insertRow and removeRow change only
            // the list and leave the ruler alone, so the ruler gets a single moveColumn call.
            private boolean moving = false;

            @Override
            public void moveRow( int fromRow, int toRow )
            {
                if( isNotMoving() )
                {
                    try
                    {
                        moving = true;

                        super.moveRow( fromRow, toRow );

                        // The ruler moves only when the row really changed place and both indices
                        // are valid: moving row 2 to row 0 calls moveColumn(2, 0), while equal
                        // indices or a -1 index leave it untouched.
                        if( fromRow != toRow && Math.min( fromRow, toRow ) >= 0 )
                        {
                            ruler.moveColumn( fromRow, toRow );
                        }
                    }
                    finally
                    {
                        moving = false;
                    }
                }
                else
                {
                    // A move nested inside another only updates the rows; the outer call handles
                    // the ruler.
                    super.moveRow( fromRow, toRow );
                }
            }

            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public int getRowCount()
            {
                return model.getColumns().size();
            }

            @Override
            public Object getValueAt( int rowIndex, int columnIndex )
            {
                FormattedField entry = getColumnEntry( rowIndex );
                if( entry != null )
                {
                    ReportField field = entry.getField();

                    if( columnIndex == 0 )
                    {
                        return field;
                    }
                    else if( columnIndex == 1 )
                    {
                        return entry.getFormat();
                    }
                }
                return null;
            }

            @Override
            public boolean isHoverable( int rowIndex, int columnIndex )
            {
                // Only the format column of an existing row can be hovered, and only for date or
                // numeric fields; row -1 gives false.
                if( columnIndex == 1 && rowIndex != -1 )
                {
                    ReportField entry = getColumnEntry( rowIndex ).getField();
                    return FormattedField.isDateType( entry.getValueType() )
                        || FormattedField.isNumericType( entry.getValueType() );
                }
                return false;
            }

            @Override
            public Object toRowValue( ReportField field )
            {
                // possible to add columns multiple times
                return new FormattedField( field, -1 );
            }

            @Override
            public void insertRow( int row, Object value )
            {
                // The size is read before the add so the ruler learns its old count: inserting at
                // row 1 into three columns calls addColumn(1, 3).
                int rowCountBefore = model.getColumns().size();
                model.getColumns().add( row, (FormattedField)value );
                if( isNotMoving() )
                {
                    ruler.addColumn( row, rowCountBefore );
                    updateStatus();
                    ruler.repaint();
                }
            }

            @Override
            public Object removeRow( int row )
            {
                int rowCountBefore = model.getColumns().size();
                // Likewise the count before removal is passed on: removing row 0 of three columns
                // calls removeColumn(0, 3).
                FormattedField removed = model.getColumns().remove( row );
                if( isNotMoving() )
                {
                    ruler.removeColumn( row, rowCountBefore );
                    updateStatus();
                    ruler.repaint();
                }
                return removed;
            }

            @Override
            public ReportField getItemAt( int row )
            {
                // Rows out of range, including -1, yield null instead of throwing.
                if( row >= 0 && row < getRowCount() )
                {
                    return model.getColumns().get( row ).getField();
                }
                return null;
            }

            private boolean isNotMoving()
            {
                return !moving;
            }
        };
    }

    /**
     * Searches the sort list: true when any sort entry refers to a field equal to the given one.
     */
    private boolean containsColumn( ReportField field )
    {
        for( SortField2 entry : model.getSortFields() )
        {
            if( entry.getField().equals( field ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the sort table and stores it in sortTable before returning, for the same reason as
     * the columns table. Column 0 shows the field and column 1 a sort-order icon whose click opens
     * an order menu.
     */
    private DragTable createSortTable()
    {
        sortTable = new DragTable( createSortModel(), this )
        {
            @Override
            public boolean acceptField( ReportField field )
            {
                // Binary fields (value type 14) cannot be sorted on.
                return field != null && !field.isValueType( 14 );
            }
        };

        TableColumnModel cm = sortTable.getColumnModel();

        cm.getColumn( 0 ).setCellRenderer( new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                ReportField entry = (ReportField)value;
                JLabel l = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row,
                                                                        column );
                l.setText( entry.getLabel( getClient().isDataViewAllowed() ) );
                l.setIcon( ClientIcons.getNodeIcon( entry ) );
                return l;
            }
        } );

        // The order icon is taken from the entry itself, not from getValueAt, which returns null
        // for column 1.
        ClientIcons.SortStateProvider orderSource = new ClientIcons.SortStateProvider()
        {
            @Override
            public GroupingField.SortOrder getSortState( JTable aTable, int aRowIndex, int aColumnIndex )
            {
                SortField2 entry = getSortEntry( aRowIndex );
                return entry != null && aColumnIndex == 1 ? entry.getSortOrder() : null;
            }
        };
        cm.getColumn( 1 ).setCellRenderer( ClientIcons.createSortRenderer( orderSource ) );
        // Column 1 holds only an icon, so it is capped at 20 pixels.
        cm.getColumn( 1 ).setMaxWidth( 20 );

        sortTable.setDragColumn( 0 );
        sortTable.installDragColumn( 2 );

        sortTable.addMouseListener( new MouseAdapter()
        {

            @Override
            public void mousePressed( MouseEvent e )
            {
                JTable table = (JTable)e.getSource();
                int col = sortTable.columnAtPoint( e.getPoint() );
                int row = sortTable.rowAtPoint( e.getPoint() );

                if( col == 1 )
                { // sort column
                    // A click below the last row gives row -1, so getSortEntry returns null and no
                    // menu opens.
                    final SortField2 entry = getSortEntry( row );
                    if( entry != null )
                    {
                        ActionListener listener = new ActionListener()
                        {
                            @Override
                            public void actionPerformed( ActionEvent e )
                            {
                                JComponent comp = (JComponent)e.getSource();

                                // The chosen order is read from the clicked item's KEY_VALUE
                                // client property and written into the captured entry, then the
                                // table is redrawn and the change reported.
                                Object order = comp.getClientProperty( "KEY_VALUE" );
                                entry.setSortOrder( (GroupingField.SortOrder)order );
                                sortTable.getRowModel().fireTableDataChanged();
                                notifyPageChanged();
                            }
                        };

                        GroupingField.SortOrder order = entry.getSortOrder();
                        JPopupMenu menu = OptionPopupMenu.create( listener, order, false );
                        Rectangle cellRect = table.getCellRect( row, col, true );
                        menu.show( table, cellRect.x, cellRect.y + cellRect.height );
                    }
                }

            }
        } );

        return sortTable;
    }

    /**
     * Table model over model.getSortFields(); unlike the columns model it does not touch the
     * ruler.
     */
    private RowListModel createSortModel()
    {
        return new RowListModel()
        {
            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public int getRowCount()
            {
                return model.getSortFields().size();
            }

            @Override
            public Object getValueAt( int rowIndex, int columnIndex )
            {
                SortField2 entry = getSortEntry( rowIndex );

                if( entry != null && columnIndex == 0 )
                {
                    return entry.getField();
                }
                return null;
            }

            @Override
            public Object toRowValue( ReportField value )
            {
                // A field can be sorted on only once: if an entry for it already exists, null is
                // returned and no SortField2 is made.
                if( containsColumn( value ) )
                {
                    return null;
                }
                else
                {
                    return new SortField2( value );
                }
            }

            @Override
            public void insertRow( int row, Object value )
            {
                model.getSortFields().add( row, (SortField2)value );
            }

            @Override
            public Object removeRow( int row )
            {
                return model.getSortFields().remove( row );
            }

            @Override
            public ReportField getItemAt( int row )
            {
                if( row >= 0 && row < getRowCount() )
                {
                    return model.getSortFields().get( row ).getField();
                }
                return null;
            }
        };
    }

    /**
     * Bounds-checked lookup shared by renderers, listeners and the columns model; any row outside
     * the list, such as the -1 from rowAtPoint, gives null.
     */
    private FormattedField getColumnEntry( int row )
    {
        if( row >= 0 && row < model.getColumns().size() )
        {
            return model.getColumns().get( row );
        }
        return null;
    }

    /**
     * Same bounds-checked lookup for the sort list.
     */
    private SortField2 getSortEntry( int row )
    {
        if( row >= 0 && row < model.getSortFields().size() )
        {
            return model.getSortFields().get( row );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView( ModelElement me )
    {
        // The element is cast to a list of report fields; a null element or a null item list
        // clears the available fields instead.
        ValueObjectList<ReportField> data = (ValueObjectList<ReportField>)me;
        // All fields
        if( data != null && data.getItems() != null )
        {
            columnsModel.setItems( data.getItems().toArray( new ReportField[0] ), getClient().isDataViewAllowed() );
        }
        else
        {
            columnsModel.setItems( new ReportField[0], getClient().isDataViewAllowed() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelElement getModel2()
    {
        // The page layout is rebuilt from the ruler on each call, so ruler edits reach the
        // returned model; without a ruler the stored layout is returned unchanged.
        if( hasRuler )
        {
            PageLayout pageLayout = ruler.buildPageLayout();
            model.setPageLayout( pageLayout );
        }
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel( ModelElement mdl )
    {
        // A null model empties the current one in place instead of replacing it, and leaves the
        // columns panel's enabled state as it was.
        ColumnModel sm = (ColumnModel)mdl;
        if( sm == null )
        {
            model.clear();
        }
        else
        {
            model = sm;
            // Whether the columns can be chosen decides if fields can be dropped on the column
            // table, through its acceptField check.
            columnsPanel.setEnabled( model.isAutoFields() );
        }
        PageLayout pageLayout = model.getPageLayout();
        // The ruler is shown only for an active layout and only when the page has one; its width
        // is the page width converted from twips to pixels, plus one.
        if( pageLayout != null && pageLayout.isActive() )
        {
            if( hasRuler )
            {
                ruler.setSize( RulerPanel.twipsToPixels( pageLayout.getPageWidth() ) + 1, 35 );
                ruler.setVisible( true );
                ruler.setPageLayout( pageLayout );
            }
        }
        else
        {
            // An inactive or missing layout hides the ruler; an inactive one is still passed on so
            // the ruler holds it.
            ruler.setVisible( false );
            if( pageLayout != null )
            {
                ruler.setPageLayout( pageLayout );
            }
        }
        // Runs last so the hint reflects the ruler's new visibility and layout.
        updateStatus();
    }

    /**
     * Shows the ruler error in red in the columns panel while the ruler is visible and reports an
     * overflow; otherwise the standard drop hint with a null text color.
     */
    private void updateStatus()
    {
        boolean invalidWidth = ruler.hasOverflowMarker() && ruler.isVisible();
        columnsPanel.setHintText( invalidWidth ? rulerErrorText : ColumnPanel.DROP_HINT );
        columnsPanel.putClientProperty( "KEY_STATUS_TEXT_COLOR", invalidWidth ? Color.RED : null );
    }

}
