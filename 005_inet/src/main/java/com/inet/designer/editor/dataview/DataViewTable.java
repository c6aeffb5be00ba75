/*
 * Shows the fields of a DataFieldList as six columns: field-type icon (0), validity-status icon
 * (1), name (2), alias (3), delete icon (4) and properties icon (5). Row data comes from
 * DataViewTableModel. The class also implements DataViewModel, so a row index is used directly as
 * an index into the field list. A single handler receives mouse and key input. It turns a press
 * and release on the same cell, or Space, into delete or properties actions, a double click on the
 * name into properties, and F2 into alias editing. Each operation that changes the rows first
 * stops any open cell edit, then changes the list and fires a model event. Refresh events from the
 * field list reload the rows, and data-source changes repaint the table.
 */
package com.inet.designer.editor.dataview;

import com.inet.designer.Designer;
import com.inet.designer.DesignerIcons;
import com.inet.designer.StatusIcon;
import com.inet.designer.editor.DataSource;
import com.inet.designer.editor.properties.PropertyDialogs;
import com.inet.designer.fieldbrowser.events.BrowserEvent;
import com.inet.designer.fieldbrowser.events.BrowserListener;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerUtil;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.Validity;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The datafields table ui, e.g to present the database selected fields.<br>
 */
public class DataViewTable extends JTable implements DataViewModel {

    /**
     * Backs the rows and receives refreshListener; replace it only through setFieldSource so the
     * listener and the model follow the new list.
     */
    private DataFieldList fieldSource;
    private DataViewEditor editor;
    private JPopupMenu popupMenu;
    /**
     * One instance is registered as both key and mouse listener, so its pressedCell state is
     * shared by all mouse events of this table.
     */
    private TableMouseKeyHandler inputHandler = new TableMouseKeyHandler();
    /**
     * Held in a field so the same listener object can be removed from the old list and added to
     * the new one in setFieldSource.
     */
    private RDC.FieldsRefreshListener refreshListener;

    private static final String deleteDescription = LanguageMessages.getMessage( "DataViewActions.DeleteDescr" );
    private static final String propertiesDescription = LanguageMessages.getMessage( "DataViewActions.PropertiesDescr" );

    private DataViewTableModel tableModel;
    private String errorText; // text for the validation props
    /**
     * Column 1 rendering replaces this with a new instance on every call; column 0 reuses
     * whichever instance is current and only sets its field type.
     */
    private StatusIcon iconResolver = new StatusIcon();

    /**
     * Creates a new data fields table for the given editor.
     *
     * @param editor {@link DataViewEditor}
     * @param fieldSource {@link DataFieldList}
     */
    public DataViewTable(DataViewEditor editor, DataFieldList fieldSource) {

        // Renderers, tooltips and click actions are all keyed to view column indexes, so moving
        // columns would attach them to the wrong data.
        getTableHeader().setReorderingAllowed( false );
        this.fieldSource = fieldSource;
        // The model must be installed before the column model is read below, because the table
        // creates its columns from the model's six column names.
        tableModel = new DataViewTableModel( editor, fieldSource );
        setModel( tableModel );
        this.editor = editor;

        // A repaint reruns the renderers, so the column 1 status icons pick up validity changes
        // without a model event.
        editor.getDataSource().addBrowserListener( new BrowserListener() {
            @Override
            public void dataChanged(BrowserEvent e) {
                //update table with the changes in datasource
                //especially validity changes
                DataViewTable.this.repaint();
            }
        } );

        // This standard JTable client property stops the active cell edit when focus leaves the
        // table, so a typed alias reaches setValueAt.
        putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

        // Columns 0, 1, 4 and 5 are fixed 25-pixel icon columns. Their model values are empty
        // strings, so only the icon from ColumnIconRenderer shows. Columns 2 and 3 share the
        // remaining width.
        TableColumn deleteColumn = getColumnModel().getColumn( 0 );
        deleteColumn.setMaxWidth( 25 );
        deleteColumn.setMinWidth( 25 );
        deleteColumn.setResizable( false );
        deleteColumn.setCellRenderer( new ColumnIconRenderer() );

        TableColumn editColumn = getColumnModel().getColumn( 1 );
        editColumn.setMaxWidth( 25 );
        editColumn.setMinWidth( 25 );
        editColumn.setResizable( false );
        editColumn.setCellRenderer( new ColumnIconRenderer() );

        TableColumn deleteColumn2 = getColumnModel().getColumn( 4 );
        deleteColumn2.setMaxWidth( 25 );
        deleteColumn2.setMinWidth( 25 );
        deleteColumn2.setResizable( false );
        deleteColumn2.setCellRenderer( new ColumnIconRenderer() );

        TableColumn editColumn2 = getColumnModel().getColumn( 5 );
        editColumn2.setMaxWidth( 25 );
        editColumn2.setMinWidth( 25 );
        editColumn2.setResizable( false );
        editColumn2.setCellRenderer( new ColumnIconRenderer() );

        setRowHeight( 20 );
        setRowSelectionAllowed( true );
        // With single selection, getSelectedRow names the one row that setSelectedIndex, Space and
        // F2 act on.
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setShowGrid( false );

        addKeyListener( inputHandler );
        addMouseListener( inputHandler );

        refreshListener = new RDC.FieldsRefreshListener() {
            public void refresh(RDC.FieldsRefreshEvent evt) {
                refreshFields();
            }
        };
        fieldSource.addFieldsRefreshListener( refreshListener );
    }

    /**
     * Refresh the table.
     */
    public void refreshFields() {
        // fireTableDataChanged clears the JTable selection, so the row is saved first and
        // reselected afterwards. When nothing was selected, both values are -1 and no selection
        // call is made.
        int index = getSelectedIndex();
        tableModel.refresh();
        if( getSelectedIndex() != index ) {
            setSelectedIndex( index );
        }
    }

    /**
     * Changes the source of the fields.
     *
     * @param newSource
     */
    public void setFieldSource(DataFieldList newSource) {

        // The listener is removed from the old list before the swap, so events from that list no
        // longer refresh this table.
        fieldSource.removeFieldsRefreshListener( refreshListener );

        fieldSource = newSource;
        fieldSource.addFieldsRefreshListener( refreshListener );

        // The model keeps its own reference; without this update, rows would be painted from the
        // old list while getItem reads the new one.
        tableModel.setFieldSource( newSource );

        refreshFields();
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#getItem(int)
     */
    @Override
    public ElementWrapper getItem(int index) {
        return fieldSource.getItem( index );
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#getSelectedIndex()
     */
    @Override
    public int getSelectedIndex() {
        // The view row is used as the list index unchanged; this holds because the table installs
        // no row sorter.
        return getSelectedRow();
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#setSelectedIndex(int)
     */
    @Override
    public void setSelectedIndex(int index) {
        // Editing is stopped first so a pending alias edit is committed to its own row before the
        // selection moves. Column 1 is passed only to give changeSelection a target cell; false,
        // false replaces the selection.
        stopEditing();
        changeSelection( index, 1, false, false );
    }

    /**
     * stopCellEditing commits the editor value through the model's setValueAt. Every row-changing
     * operation calls this first, so an open editor never writes to a row index that has just
     * shifted.
     */
    private void stopEditing() {
        TableCellEditor editor = getCellEditor();
        if( editor != null ) {
            editor.stopCellEditing();
        }
    }

    /**
     * Deletes the row at the given index.
     *
     * @param index the row index
     */
    public void deleteRow(int index) {
        stopEditing();
        // Nothing is fired or marked modified when removeItem reports false. On success, only the
        // single deleted row is announced to the table.
        if( fieldSource.removeItem( index ) ) {
            tableModel.fireTableRowsDeleted( index, index );
            editor.markModified( LanguageMessages.getMessage( "Delete" ), true );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#getCount()
     */
    @Override
    public int getCount() {
        return fieldSource.getItemCount();
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#moveItem(int, int)
     */
    @Override
    public boolean moveItem(int src, int target) {
        stopEditing();
        // A move shifts every row between src and target, so the whole table is reloaded instead
        // of firing a per-row event.
        if( fieldSource.moveItem( src, target ) ) {
            tableModel.fireTableDataChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts editing the alias of the database field at the given index.
     *
     * @param index the row index
     */
    public void startAliasEdit(int index) {

        ElementWrapper wrapper = fieldSource.getItem( index );
        // Only database fields have an alias, which matches the model making column 3 editable
        // only for them. A null wrapper or any other field leaves the table unchanged.
        if( wrapper == null || !wrapper.isDatabaseField() ) {
            return;
        }

        // editCellAt creates the editor component. Focus then goes to the table and to that
        // component, so typed keys land in the alias text. The cast holds because the default
        // editor for Object columns is a DefaultCellEditor.
        editCellAt( index, 3 );
        requestFocus();

        DefaultCellEditor cellEditor = (DefaultCellEditor)getCellEditor( index, 3 );
        cellEditor.getComponent().requestFocus(); // transfer focus to cell editor
        cellEditor.shouldSelectCell( new ListSelectionEvent( this, index, index, true ) );
    }

    /**
     * Shows the property dialog of the field at the given index.
     *
     * @param index the row index
     */
    public void showFieldProperties(int index) {
        // The dialog's properties are built for a one-element array holding only this row's
        // element; a null wrapper shows nothing.
        stopEditing();
        ElementWrapper wrapper = fieldSource.getItem( index );
        if( wrapper != null ) {
            PropertyDialogs.showDialog( Designer.mainFrame.getEditorPanel().getPropertiesFactory().createProperties( new Object[] {wrapper.getElement()} ), null );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.inet.designer.editor.dataview.DataViewModel#addSelectionListener(javax.swing.event.ListSelectionListener)
     */
    @Override
    public void addSelectionListener(ListSelectionListener listener) {
        getSelectionModel().addListSelectionListener( listener );
    }

    /**
     * Sets the popup menu of the table.
     *
     * @param menu the popup menu
     */
    public void setPopupMenu(JPopupMenu menu) {
        popupMenu = menu;
    }

    /**
     * setPopupMenu must have been called before any popup trigger. The menu opens at the click
     * point in table coordinates.
     */
    private void showPopup(MouseEvent e) {

        Point p = e.getPoint();
        popupMenu.show( this, p.x, p.y );
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        // Renderer components are reused across cells, so every column branch sets a tooltip, null
        // where none applies, to keep a tooltip from another cell from persisting. The value-type
        // tooltip is written after super has already run the icon renderer.
        Component c = super.prepareRenderer( renderer, rowIndex, vColIndex );

        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;

            switch (vColIndex) {
              // set tipp for Fieldtypes
                case 0:
                    jc.setToolTipText( DesignerUtil.getFieldTypeName( getItem( rowIndex ).getField4().getType() ) );
                    break;
                case 1: // ToolTip for Validfield
                    errorText = DesignerUtil.getValueTypeName( getItem( rowIndex ).getField4().getValueType() );
                    jc.setToolTipText( errorText );
                    break;
                case 3:
                    jc.setToolTipText( null );
                    break;
                case 4:
                    jc.setToolTipText( deleteDescription );
                    break;
                case 5:
                    jc.setToolTipText( propertiesDescription );
                    break;
                default:
                    jc.setToolTipText( null );
            }
        }
        return c;
    }

    /**
     * Handles mouse and key events for the table.
     */
    class TableMouseKeyHandler extends MouseAdapter implements KeyListener {

        /**
         * Holds x = column and y = row of the last press inside a row; null when no press is
         * pending.
         */
        private Point pressedCell = null;

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {

            if( !isEnabled() ) {
                return;
            }

            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events reports it.
            if( e.isPopupTrigger() ) {
                showPopup( e );
                return;
            }

            int col = columnAtPoint( e.getPoint() );
            int row = rowAtPoint( e.getPoint() );
            // A press below the last row gives row -1 and records no new cell.
            if( row < 0 ) {
                return;
            }

            pressedCell = new Point( col, row );
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {

            if( !isEnabled() ) {
                return;
            }

            if( e.isPopupTrigger() ) {
                showPopup( e );
                return;
            }

            int col = columnAtPoint( e.getPoint() );
            int row = rowAtPoint( e.getPoint() );

            // Example: press and release on column 4, row 2 with clickCount 1 calls
            // handleCellAction(2, 4) and deletes row 2. The exact BUTTON1_MASK test excludes
            // clicks with modifier keys. A plain double click acts only on column 2 (opening
            // properties), so the second release of a double click on the delete icon deletes
            // nothing more.
            if( pressedCell != null && pressedCell.equals( new Point( col, row ) ) ) {
                if( e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
                    if( col == 2 ) { // show field properties (double click on name)
                        handleCellAction( row, 5 );
                    }
                } else {
                    handleCellAction( row, col );
                }
                pressedCell = null;
                return;
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        @Override
        public void keyPressed(KeyEvent e) {

        }

        /**
         * Reacts on SPACE and F2 events.
         *
         * @param e {@link KeyEvent}
         */
        @Override
        public void keyReleased(KeyEvent e) {

            // Space acts on the selected cell; only columns 4 and 5 do anything. With no selection
            // both indexes are -1 and nothing happens.
            if( e.getKeyCode() == KeyEvent.VK_SPACE ) {
                int row = getSelectedRow();
                int col = getSelectedColumn();
                handleCellAction( row, col );
            } else if( e.getKeyCode() == KeyEvent.VK_F2 ) {
                int index = getSelectedRow();
                if( index >= 0 ) {
                    startAliasEdit( index );
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
         */
        @Override
        public void keyTyped(KeyEvent e) {

        }

        /*
         * Check for "image" in table cell, and do it.
         */
        private void handleCellAction(int row, int column) {

            // The indexes are view indexes, which equal model indexes because column reordering is
            // off.
            if( column == 4 ) {
                deleteRow( row );
            } else if( column == 5 ) {
                showFieldProperties( row );
            }
        }
    }

    /**
     * Renderer used for the icon cell.
     */
    class ColumnIconRenderer extends DefaultTableCellRenderer {

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {

            // DefaultTableCellRenderer returns itself, so the cast holds. The text it sets is the
            // model's empty string for these columns.
            DefaultTableCellRenderer label = (DefaultTableCellRenderer)super.getTableCellRendererComponent( table, value, isSelected, cellHasFocus, row, column );

            switch (column) {
                case 0: // fieldtype
                    Field f = getItem( row ).getField4();
                    if( f != null ) {
                        iconResolver.setFieldType( f.getType() );
                        label.setIcon( iconResolver.getIcon() );
                    }
                    break;
                case 1: // set icon: Status of field
                    Field field = getItem( row ).getField4();
                    // The validity of the field is read from the editor's data source on every
                    // paint. Only ERROR and DEPENDING_ERROR also copy the error data text into
                    // errorText.
                    DataSource ds = editor.getDataSource();
                    // The value type is set on every render, but the status is set only for ERROR,
                    // DEPENDING_ERROR and WARNING. iconResolver is renewed here, so in any other
                    // state the default status applies.
                    iconResolver = new StatusIcon();
                    int actValue = field.getValueType();
                    iconResolver.setValueType( actValue );
                    Validity vField = ds.getValidity( field );
                    if( vField != null ) {
                        Validity.States state = vField.getState();

                        if( state == Validity.States.ERROR ) {
                            iconResolver.setStatus( StatusIcon.IconStatus.ERROR );
                            if( vField.getErrorData() != null ) {
                                errorText = vField.getErrorData().toString();
                            }
                        } else if( state == Validity.States.DEPENDING_ERROR ) {
                            iconResolver.setStatus( StatusIcon.IconStatus.DEPENDING_ERROR );
                            if( vField.getErrorData() != null ) {
                                errorText = vField.getErrorData().toString();
                            }
                        } else if( state == Validity.States.WARNING ) {
                            iconResolver.setStatus( StatusIcon.IconStatus.WARNING );
                        }
                    }

                    label.setIcon( iconResolver.getIcon() );
                    break;
                case 4: // Icon field
                    label.setIcon( DesignerIcons.loadIcon( "delete_16.png" ) );
                    break;
                case 5: // Icon field
                    label.setIcon( DesignerIcons.loadIcon( "edit_field_16.png" ) );
                    break;
            }
            // Every icon column is centered, whichever branch ran.
            label.setHorizontalAlignment( SwingConstants.CENTER );

            return label;
        }
    }
}
