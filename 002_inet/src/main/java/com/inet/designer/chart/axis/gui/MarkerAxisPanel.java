/*
 * Edits the markers of one marker axis, numeric or date, as rows of a table. The columns hold the
 * name, the start value, the end value, the line style or color, and a trash icon. The two buttons
 * on the right append a new marker, and a click in the trash column removes one. Each change to
 * the table model, from these actions or from cell editing, fires CHART_PROPERTY. Start and end
 * cells are drawn and edited inside a panel that adds a formula button, and that button writes its
 * formula straight into the row's marker. loadElement passes the markers of a matching element to
 * the table model, and createModel returns a new MarkerAxisElement holding copies of the rows.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.designer.chart.axis.model.MarkerAxisElement;
import com.inet.designer.chart.axis.model.RangeMarker;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.DesignerIcons;
import com.inet.swing.LaF;
import com.inet.swing.widgets.NumberField;
import com.inet.viewer.widgets.DateField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The settings panel for the range and domain marker axis.
 */
@SuppressWarnings("serial")
public class MarkerAxisPanel extends AxisElementComponent implements ActionListener {

    /**
     * Border of an unfocused cell; the renderers switch between it and focusBorder according to
     * hasFocus.
     */
    private static final Border emptyBorder = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

    private static final Border focusBorder = UIManager.getBorder( "Table.focusCellHighlightBorder" );

    private JButton lineButton;

    private JButton areaButton;

    /**
     * Either NUMERIC_MARKER or DATE_MARKER, as checked in the constructor. isDateMode reads it to
     * pick column names, renderers, editors and the value types that setValueAt writes.
     */
    private int elemType;

    /** The range marker table. */
    private JTable table;

    public MarkerAxisPanel( int elemType, String title ) {
        super( elemType, title );
        // super has to run first, so an illegal type has already reached the superclass
        // constructor when this exception is thrown.
        if( elemType != ChartAxisElement.NUMERIC_MARKER && elemType != ChartAxisElement.DATE_MARKER ) {
            throw new IllegalArgumentException( "'elemType' is not legal argument!" );
        }
        // This must be stored before createTable, because the table model and the column setup
        // call isDateMode and would otherwise read the field's default value.
        this.elemType = elemType;
        lineButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "chdLine.png" ) );
        areaButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "chdArea.png" ) );
        // createTable also assigns the table field itself, so this assignment stores the same
        // object again.
        table = createTable();

        buildLayout();
        addListeners();
    }

    private void buildLayout() {
        JPanel contentPanel = new JPanel( new BorderLayout( 10, 10 ) );
        JScrollPane scrollpane = new JScrollPane( table, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ) {

            @Override
            public Dimension getPreferredSize() {
                // Scroll bars are off, so the preferred size is the table's full height plus one
                // row height. For example, three markers at 20 px give 60 + 20 = 80. addElement
                // and removeRow revalidate so that this size is recomputed.
                Dimension dim = viewport.getViewSize();
                return new Dimension( dim.width, dim.height + table.getRowHeight() );
            }
        };

        contentPanel.add( scrollpane, BorderLayout.CENTER );
        contentPanel.add( createButtonPanel(), BorderLayout.EAST );
        addContent( contentPanel );
    }

    private void addListeners() {
        lineButton.addActionListener( this );
        areaButton.addActionListener( this );
    }

    /**
     * {@inheritDoc}<br>
     * Only marker elements with the same element type as this panel will be displayed in this dialog.
     */
    @Override
    public void loadElement( ChartAxisElement elem ) {
        // A marker element of the other marker type, or any element that is not a marker element,
        // leaves the table unchanged.
        if( (elem instanceof MarkerAxisElement) ) {
            int type = ((MarkerAxisElement)elem).getElemType();
            if( elemType == type ) {
                setElements( ((MarkerAxisElement)elem).getMarkers() );
            }
        }
    }

    @Override
    public ChartAxisElement createModel() {
        MarkerAxisElement chdElemModel = new MarkerAxisElement( elemType );
        // The returned model receives the copy() of each row rather than the row objects the table
        // keeps editing.
        chdElemModel.setMarkers( getElements() );
        return chdElemModel;
    }

    public boolean isDateMode() {
        return elemType == ChartAxisElement.DATE_MARKER;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // New markers are appended as the last row: the line button passes 0 and the area button 1
        // to the RangeMarker constructor. The model's insert event then fires CHART_PROPERTY.
        Object source = e.getSource();
        ElementTableModel model = (ElementTableModel)table.getModel();
        if( source == lineButton ) {
            model.addElement( new RangeMarker( 0 ) );
        } else if( source == areaButton ) {
            model.addElement( new RangeMarker( 1 ) );
        }
    }

    /**
     * This function creates the panel with add buttons
     *
     * @return The panel
     */
    private JComponent createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

        panel.add( lineButton );
        panel.add( Box.createVerticalStrut( 5 ) );

        panel.add( areaButton );
        return panel;
    }

    /**
     * This function creates the table for the range markers.
     *
     * @return the range marker table
     */
    private JTable createTable() {
        table = new ElementTable( new ElementTableModel() );
        // Each model event is forwarded as CHART_PROPERTY with this panel as the old value. That
        // covers a row insert, a deletion, a cell update and a full reload by setElements.
        table.getModel().addTableModelListener( new TableModelListener() {
            @Override
            public void tableChanged( TableModelEvent e ) {
                firePropertyChange( "CHART_PROPERTY", MarkerAxisPanel.this, null );
            }
        } );
        // make sure that the columns are not moved
        table.getTableHeader().setReorderingAllowed( false );
        // The row height also sets the extra space that the scroll pane adds in getPreferredSize.
        table.setRowHeight( 20 );
        table.setCellSelectionEnabled( false );
        return table;
    }

    /**
     * Wraps the given start or end value component together with a formula button.
     */
    private Component createEditorComponent( int i, final RangeMarker marker, Component component,
            final AbstractCellEditor editor, final boolean dateMode ) {
        // i is the table column: 1 selects the start formula and key, and any other value the end
        // formula and key. Renderers call this with a null editor on every paint, so each call
        // builds a new panel and formula button around the shared component.
        JPanel panel = new JPanel( new BorderLayout( 2, 0 ) );
        String key;
        if( i == 1 ) {
            key = dateMode ? "markerFromDate" : "markerFrom";
        } else {
            key = dateMode ? "markerToDate" : "markerTo";
        }
        final ChartAware formulaField = new ChartAware( null, dateMode ? 15 : 6, key );

        panel.add( component, BorderLayout.CENTER );
        panel.add( formulaField, BorderLayout.EAST );
        formulaField.addPropertyChangeListener( "formula", new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                // Editing is stopped first, so a value typed in the cell is written through
                // setValueAt before the formula is stored on the marker.
                if( editor != null ) {
                    editor.stopCellEditing();
                }
                // A missing formula object, a null text and an empty text all count as no formula
                // and are stored as null.
                boolean forumalIsNull = (formulaField.getFormula() == null
                        || formulaField.getFormula().getFormula() == null
                        || formulaField.getFormula().getFormula().equals( "" ));
                if( i == 1 ) {
                    marker.setFromFormula( forumalIsNull ? null : formulaField.getFormula(), dateMode );
                } else {
                    marker.setToFormula( forumalIsNull ? null : formulaField.getFormula(), dateMode );
                }
            }
        } );
        if( i == 1 ) {
            formulaField.setFormula( marker.getFromFormula() );
        } else {
            formulaField.setFormula( marker.getToFormula() );
        }
        return panel;
    }

    /**
     * Gets all range markers.
     *
     * @return an array of the range markers.
     */
    public RangeMarker[] getElements() {
        // Builds a new array in row order from the copy() of each row, so the caller never holds
        // the row objects that the table edits.
        RangeMarker[] markers = ((ElementTableModel)table.getModel()).getElements();
        RangeMarker[] result = new RangeMarker[markers.length];
        for( int i = 0; i < markers.length; i++ ) {
            result[i] = markers[i].copy();
        }
        return result;
    }

    /**
     * Sets the range markers.
     *
     * @param elements the range markers
     */
    public void setElements( RangeMarker[] elements ) {
        ((ElementTableModel)table.getModel()).setElements( elements );
    }

    /**
     * This class extends JTable for the custom rendering and editing of handled elements.
     */
    @SuppressWarnings("serial")
    class ElementTable extends JTable {

        private FormatCellRenderer formatRenderer;

        private FormatCellEditor formatEditor;

        private ColorCellRenderer colorRenderer;

        private ColorCellEditor colorEditor;

        /**
         * Creates a new ElementTable.
         *
         * @param model A data model for the table.
         */
        public ElementTable( ElementTableModel model ) {
            super( model );
            formatRenderer = new FormatCellRenderer();
            formatEditor = new FormatCellEditor();
            colorRenderer = new ColorCellRenderer();
            colorEditor = new ColorCellEditor();
            initColumns();
        }

        private void initColumns() {
            // Limit the width of the type column.
            TableColumnModel colModel = getColumnModel();
            colModel.getColumn( 0 ).setMaxWidth( 50 );

            // Set editor and renderer for the start and end columns.
            TableCellRenderer renderer;
            TableCellEditor editor;
            // The start and end columns share one renderer and one editor. Both read the whole
            // marker and choose start or end by the column index they receive.
            if( isDateMode() ) {
                renderer = new DateCellRenderer();
                editor = new DateCellEditor();
            } else {
                renderer = new NumberCellRenderer();
                editor = new NumberCellEditor();
            }
            colModel.getColumn( 1 ).setCellRenderer( renderer );
            colModel.getColumn( 1 ).setCellEditor( editor );
            colModel.getColumn( 2 ).setCellRenderer( renderer );
            colModel.getColumn( 2 ).setCellEditor( editor );

            // Set editor and renderer for the column with trash icon.
            colModel.getColumn( 4 ).setMaxWidth( 40 );
            colModel.getColumn( 4 ).setCellRenderer( new TrashCellRenderer() );

            addMouseListener( new MouseAdapter() {
                @Override
                public void mouseClicked( MouseEvent e ) {
                    Point p = e.getPoint();
                    int col = columnAtPoint( p );
                    int row = rowAtPoint( p );
                    // A click anywhere in column 4 of an existing row deletes that row at once;
                    // rowAtPoint gives -1 below the last row. columnAtPoint returns a view index,
                    // which equals the model index only because column reordering is disabled.
                    if( col == 4 && row != -1 ) {
                        ElementTableModel model = (ElementTableModel)getModel();
                        model.removeRow( row );
                    }
                }
            } );
        }

        @Override
        public Component prepareRenderer( TableCellRenderer renderer, int row, int column ) {
            Component cellComponent = super.prepareRenderer( renderer, row, column );
            // An end cell that cannot be edited, which is the case for a line marker, is painted
            // with the panel background instead of the table's. The start and end renderers return
            // a JPanel from createEditorComponent, so its children, the value field and the
            // formula button, are also disabled and recolored.
            boolean gray = column == 2 && !isCellEditable( row, column );
            cellComponent.setBackground( gray ? MarkerAxisPanel.this.getBackground() : getBackground() );
            if( cellComponent instanceof JPanel ) {
                for( Component child : ((JPanel)cellComponent).getComponents() ) {
                    child.setEnabled( !gray );
                    child.setBackground( gray ? MarkerAxisPanel.this.getBackground() : getBackground() );
                }
            }
            return cellComponent;
        }

        @Override
        public TableCellEditor getCellEditor( int row, int column ) {
            // Column 3 holds a different value type per row, so the editor is chosen per row to
            // match what getValueAt returns. Line markers get the line style editor and all other
            // markers the color editor.
            if( column == 3 ) {
                ElementTableModel model = (ElementTableModel)getModel();
                RangeMarker[] elements = model.getElements();
                return elements[row].isLine() ? formatEditor : colorEditor;
            }
            return super.getCellEditor( row, column );
        }

        @Override
        public TableCellRenderer getCellRenderer( int row, int column ) {
            // This makes the same per-row choice as getCellEditor, so rendering and editing of
            // column 3 always agree.
            if( column == 3 ) {
                ElementTableModel model = (ElementTableModel)getModel();
                RangeMarker[] elements = model.getElements();
                return elements[row].isLine() ? formatRenderer : colorRenderer;
            }
            return super.getCellRenderer( row, column );
        }
    }

    /**
     * The cell renderer for the trash icon.
     */
    @SuppressWarnings("serial")
    class TrashCellRenderer extends DefaultTableCellRenderer {

        private final Icon icon;

        public TrashCellRenderer() {
            icon = DesignerIcons.getIcon( "chdTrash.png" );
            setHorizontalAlignment( SwingConstants.RIGHT );
        }

        @Override
        public void setValue( Object value ) {
            // The value is ignored, since getValueAt returns null for column 4; the icon is drawn
            // right-aligned in every row.
            setIcon( icon );
        }
    }

    /**
     * The cell renderer for a table cell containing a date.
     */
    @SuppressWarnings("serial")
    class DateCellRenderer extends com.inet.viewer.widgets.DateField implements TableCellRenderer {

        public DateCellRenderer() {
            super( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ), true );
            setPrepareToNullTime( true );
            setBorder( emptyBorder );
        }

        @Override
        public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column ) {
            // One renderer instance serves every date cell, so its border, value and enabled state
            // are reset on each call before it is wrapped.
            setBorder( hasFocus ? focusBorder : emptyBorder );

            RangeMarker marker = (RangeMarker)value;
            if( column == 1 ) {
                setValue( marker.getFromDate() );
            } else {
                setValue( marker.getToDate() );
            }
            // The cell is disabled for the end cells of line markers, which the model reports as
            // not editable.
            setEnabled( t.isCellEditable( row, column ) );
            // The column is passed as i, so column 1 wraps the start formula and column 2 the end
            // formula. The null editor means that a formula change made here stops no editing.
            return createEditorComponent( column, marker, this, null, true );
        }
    }

    /**
     * A cell editor for a date.
     */
    @SuppressWarnings("serial")
    class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

        private DateField dateField;

        public DateCellEditor() {
            dateField = new DateField( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ), true ) {

                {
                    setPrepareToNullTime( true );
                }

                @Override
                public void commitEdit() throws ParseException {
                    // Editing stops only after super.commitEdit succeeds, so a ParseException
                    // leaves the editor open. The table then reads getCellEditorValue and passes
                    // the Date to setValueAt.
                    super.commitEdit();

                    DateCellEditor.this.fireEditingStopped();
                }
            };
            dateField.addKeyListener( new KeyAdapter() {
                @Override
                public void keyPressed( KeyEvent e ) {
                    // Enter ends editing directly, whether or not a commit took place.
                    if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
                        fireEditingStopped();
                    }
                }
            } );
            dateField.setBorder( BorderFactory.createEmptyBorder( 0, 1, 0, 0 ) );
        }

        @Override
        public Component getTableCellEditorComponent( JTable t, Object value, boolean isSelected, int row, int column ) {
            RangeMarker marker = (RangeMarker)value;
            if( column == 1 ) {
                dateField.setValue( marker.getFromDate() );
            } else {
                dateField.setValue( marker.getToDate() );
            }
            return createEditorComponent( column, marker, dateField, this, true );
        }

        @Override
        public Object getCellEditorValue() {
            // The table reads this after editing stops, and setValueAt casts it to Date in date
            // mode.
            return dateField.getDate();
        }
    }

    /**
     * The cell renderer for a table cell containing a number.
     */
    @SuppressWarnings("serial")
    class NumberCellRenderer extends NumberField implements TableCellRenderer {

        public NumberCellRenderer() {
            super( 1 );
            setBorder( emptyBorder );
        }

        @Override
        public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column ) {
            setBorder( hasFocus ? focusBorder : emptyBorder );

            RangeMarker marker = (RangeMarker)value;
            if( column == 1 ) {
                setValue( marker.getFromNumber() );
            } else {
                setValue( marker.getToNumber() );
            }
            return createEditorComponent( column, marker, this, null, false );
        }
    }

    /**
     * A cell editor for a number.
     */
    @SuppressWarnings("serial")
    class NumberCellEditor extends AbstractCellEditor implements TableCellEditor {

        private NumberField numberField;

        public NumberCellEditor() {
            numberField = new NumberField( 1 ) {

                @Override
                public void commitEdit() throws ParseException {
                    // As in the date editor, a successful commit ends editing so the number is
                    // stored at once.
                    super.commitEdit();

                    NumberCellEditor.this.fireEditingStopped();
                }
            };
            numberField.addKeyListener( new KeyAdapter() {
                @Override
                public void keyPressed( KeyEvent e ) {
                    if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
                        fireEditingStopped();
                    }
                }
            } );
            numberField.setBorder( BorderFactory.createEmptyBorder( 0, 1, 0, 0 ) );
        }

        @Override
        public Component getTableCellEditorComponent( JTable t, Object value, boolean isSelected, int row, int column ) {
            RangeMarker marker = (RangeMarker)value;
            if( column == 1 ) {
                numberField.setValue( marker.getFromNumber() );
            } else {
                numberField.setValue( marker.getToNumber() );
            }
            return createEditorComponent( column, marker, numberField, this, false );
        }

        @Override
        public Object getCellEditorValue() {
            // The table reads this after editing stops, and setValueAt casts it to Number; a null
            // result is passed on unchanged.
            return numberField.getNumber();
        }
    }

    /**
     * The cell renderer for a table cell containing a line style.
     */
    @SuppressWarnings("serial")
    class FormatCellRenderer extends LineStyleChooser implements TableCellRenderer {

        public FormatCellRenderer() {
            super( false );
            setBorder( emptyBorder );
            setDrawBorder( false );
        }

        @Override
        public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column ) {
            setBorder( hasFocus ? focusBorder : emptyBorder );
            // The value is the LineStyleSettings that getValueAt returns for column 3 of a line
            // marker. The same renderer instance is returned for every cell.
            setLineStyle( (LineStyleSettings)value );
            return this;
        }
    }

    /**
     * A cell editor for a line style.
     */
    @SuppressWarnings("serial")
    class FormatCellEditor extends AbstractCellEditor implements TableCellEditor {

        private LineStyleChooser formatPanel;

        public FormatCellEditor() {
            formatPanel = new LineStyleChooser( false );
            formatPanel.setDrawBorder( false );

            formatPanel.addPropertyChangeListener( "CHART_PROPERTY", new PropertyChangeListener() {
                @Override
                public void propertyChange( PropertyChangeEvent evt ) {
                    // Each change made in the chooser ends editing at once, so setValueAt stores
                    // the new line style without the user leaving the cell.
                    stopCellEditing();
                }
            } );
        }

        @Override
        public Component getTableCellEditorComponent( JTable t, Object value, boolean isSelected, int row, int column ) {
            formatPanel.setLineStyle( (LineStyleSettings)value );
            return formatPanel;
        }

        @Override
        public Object getCellEditorValue() {
            return formatPanel.getLineStyle();
        }
    }

    /**
     * The cell renderer for a table cell containing a color.
     */
    @SuppressWarnings("serial")
    class ColorCellRenderer extends ColorChooser implements TableCellRenderer {

        public ColorCellRenderer() {
            super( false );
            setBorder( emptyBorder );
        }

        @Override
        public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column ) {
            setBorder( hasFocus ? focusBorder : emptyBorder );
            setColor( (Color)value );
            return this;
        }
    }

    /**
     * A cell editor for a color.
     */
    @SuppressWarnings("serial")
    class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

        private ColorChooser colorPanel;

        public ColorCellEditor() {
            colorPanel = new ColorChooser( false );
            colorPanel.getHsbColorModel().addChangeListener( new ChangeListener() {
                @Override
                public void stateChanged( ChangeEvent e ) {
                    // Each change of the HSB color model ends editing, so every color adjustment
                    // is stored through setValueAt right away.
                    stopCellEditing();
                }
            } );
        }

        @Override
        public Component getTableCellEditorComponent( JTable t, Object value, boolean isSelected, int row, int column ) {
            colorPanel.setColor( (Color)value );
            return colorPanel;
        }

        @Override
        public Object getCellEditorValue() {
            return colorPanel.getColor();
        }
    }

    /**
     * The table model for a range or domain marker.
     */
    @SuppressWarnings("serial")
    class ElementTableModel extends AbstractTableModel {

        /**
         * Five names: type, start, end, color or line, and an empty title for the trash column.
         * getColumnCount follows this length.
         */
        private final String[] columnNames;

        /**
         * The number of each row corresponds to the order number of range marker described in this row. E.g.: row
         * number "2" describes order number "2".
         */
        private Vector<RangeMarker> rows;

        public ElementTableModel() {
            this( new RangeMarker[0] );
        }

        public ElementTableModel( RangeMarker[] elements ) {
            columnNames = createColumnNames();
            setElements( elements );
        }

        private String[] createColumnNames() {
            String fromText;
            String toText;
            if( isDateMode() ) {
                fromText = Messages.getMsg("ChartDialog.StartDate");
                toText = Messages.getMsg("ChartDialog.EndDate");
            } else {
                fromText = Messages.getMsg("ChartDialog.StartField");
                toText = Messages.getMsg("ChartDialog.EndField");
            }
            return new String[] { Messages.getMsg("ChartDialog.Type"), fromText, toText,
                    Messages.getMsg("ChartDialog.ColorLine"), "" };
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName( int column ) {
            return columnNames[column];
        }

        /**
         * The number of rows corresponds to the number of handled range markers.
         */
        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
         * @return {@code true} if the cell is editable, {@code false} otherwise.
         */
        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            // The start cell and the line style or color cell are always editable, the end cell
            // only for area markers, and the name and trash columns never. For a line marker, only
            // columns 1 and 3 can be edited.
            if( columnIndex == 2 ) {
                return rows.get( rowIndex ).isArea();
            }
            return columnIndex > 0 && columnIndex < 4;
        }

        /**
         * Gets the value for the given cell
         *
         * @param rowIndex Row index
         * @param columnIndex column index
         * @return The value of the cell or null if the cell is not in the range
         */
        @Override
        public Object getValueAt( int rowIndex, int columnIndex ) {
            RangeMarker marker = rows.get( rowIndex );
            switch( columnIndex ) {
                case 0:
                    return marker.getName();
                case 1:
                case 2:
                    // Both the start and end columns receive the whole marker, and the renderers
                    // and editors read the start or end value from it by column.
                    return marker;
                case 3:
                    // Line markers show their line style and all others their color, and this
                    // choice decides which renderer and editor ElementTable uses.
                    return marker.isLine() ? marker.getLineStyle() : marker.getColor();
            }
            return null;
        }

        @Override
        public void setValueAt( Object value, int rowIndex, int columnIndex ) {
            RangeMarker marker = rows.get( rowIndex );
            // The expected value type depends on the mode and the marker kind. Values for columns
            // 0 and 4 are dropped, but the update event below still fires for any column.
            switch( columnIndex ) {
                case 1:
                    if( isDateMode() ) {
                        marker.setFromDate( (Date)value );
                    } else {
                        marker.setFromNumber( (Number)value );
                    }
                    break;
                case 2:
                    if( isDateMode() ) {
                        marker.setToDate( (Date)value );
                    } else {
                        marker.setToNumber( (Number)value );
                    }
                    break;
                case 3:
                    if( marker.isLine() ) {
                        marker.setLineStyle( (LineStyleSettings)value );
                    } else {
                        marker.setColor( (Color)value );
                    }
            }
            fireTableCellUpdated( rowIndex, columnIndex );
        }

        public void setElements( RangeMarker[] elements ) {
            // A null array gives an empty table. The Vector is new, so adding or removing rows
            // leaves the caller's array unchanged, while the marker objects themselves are shared
            // with it.
            rows = elements == null ? new Vector<RangeMarker>() : new Vector<RangeMarker>( Arrays.asList( elements ) );
            fireTableDataChanged();
        }

        public RangeMarker[] getElements() {
            // Returns the row objects themselves in row order; the outer getElements is what
            // copies them.
            return rows.toArray( new RangeMarker[rows.size()] );
        }

        public void addElement( RangeMarker element ) {
            rows.add( element );
            int row = rows.size() - 1;
            fireTableRowsInserted( row, row );
            // The panel is revalidated because the scroll pane's preferred size depends on the row
            // count.
            MarkerAxisPanel.this.revalidate();
            MarkerAxisPanel.this.repaint();
        }

        public void removeRow( int row ) {
            // row must be a valid index, because Vector.remove throws otherwise; all later rows
            // move up by one.
            rows.remove( row );
            fireTableRowsDeleted( row, row );
            MarkerAxisPanel.this.revalidate();
            MarkerAxisPanel.this.repaint();
        }
    }
}
