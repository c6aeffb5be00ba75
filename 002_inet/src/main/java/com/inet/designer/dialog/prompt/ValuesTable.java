/*
 * Edits the default values of a prompt field in a table whose last row is always a placeholder
 * inviting the user to add a value. readValues fills the rows from a PromptFieldModel and keeps a
 * weak reference to it, and writeValues replaces that model's default values with every row except
 * the placeholder. The model has three columns (button, value, description). Prompt types 9 and 15
 * show all three, with a DateRangeCellEditor button column; other types remove the button column
 * from the view, so the value sits at view column 0. Rows are added through the placeholder by
 * double-click, space or Enter and removed with Delete, and ranges or formula defaults are changed
 * in separate dialogs rather than in-cell editors.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.report.DefaultValue;
import com.inet.report.Engine;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaField;
import com.inet.report.FormulaRange;
import com.inet.report.PromptField;
import com.inet.report.ReportException;
import com.inet.viewer.DateWindow;
import com.inet.viewer.PromptValue;
import com.inet.viewer.RealtimeValidationPopup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Time;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ValuesTable extends JTable
{

    /**
     * Loaded once per class and used as the value text of the placeholder row.
     */
    private static final String clickToAdd = Messages.getMessage( "prompt.clickToAdd" );

    private DefaultTableModel model;

    /**
     * A single listener handles both mouse and key input, so adding rows behaves alike for
     * double-click and keyboard.
     */
    private PromptInputListener inputListener = new PromptInputListener();

    /**
     * True only for prompt types 9 and 15; it decides whether the button column is visible and,
     * through valueColumn(), which view column holds the value.
     */
    private final boolean descriptionMode;

    private final int promptType;

    /**
     * Draws a grid-coloured line border around the focused cell; it renders the description column
     * in both modes.
     */
    private TableCellRenderer valueRenderer = new DefaultTableCellRenderer()
    {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                        int row, int column )
        {
            JLabel cmp = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            if( hasFocus )
            {
                cmp.setBorder( BorderFactory.createLineBorder( table.getGridColor() ) );
            }
            return cmp;
        }
    };

    /**
     * Installed as the value column editor only for prompt type 10.
     */
    private TimeCellEditor timeEditor = new TimeCellEditor();

    /**
     * The active editor captured at construction; refreshFormulaDefaults takes its engine from it,
     * while editFormulaDefaultAt looks up the active editor again each time.
     */
    private ReportEditor designerContext;

    /**
     * Set by readValues; promptField() reads it and returns null until readValues has run.
     */
    private WeakReference<PromptFieldModel> valueSource = null;

    /**
     * When 1, new rows are created as ranges through RangeValueDialog, and bit 0x80 is added to
     * the formula editor mode.
     */
    private int editMode;

    public ValuesTable( int promptType, int editMode )
    {
        this.promptType = promptType;
        this.editMode = editMode;
        designerContext = DesignerFrame.instance.getModel().getActiveEditor();

        String[] s = { "", Messages.getMessage( "prompt.value" ), Messages.getMessage( "prompt.description" ) };
        // The initial single row is the placeholder: empty button cell, clickToAdd text as its
        // value, no description.
        Object[][] v = new Object[][] { { "", clickToAdd, null } };

        model = new DefaultTableModel( v, s );
        setModel( model );

        setToolTipText( Messages.getMessage( "prompt.defaultValues" ) );
        addMouseListener( inputListener );
        addKeyListener( inputListener );

        setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        setShowVerticalLines( false );
        if( promptType == 9 || promptType == 15 )
        {
            descriptionMode = true;

            getColumnModel().getColumn( 0 ).setPreferredWidth( 25 );
            new DateRangeCellEditor( this, 0, promptType == 15 );
            getColumnModel().getColumn( 1 ).setCellRenderer( new CellValueRenderer( promptType, this ) );

            getColumnModel().getColumn( 2 ).setCellRenderer( valueRenderer );
        }
        else
        {
            descriptionMode = false;
            // Removing the view column keeps the model intact; view columns 0 and 1 then map to
            // model columns 1 and 2, so view indexes below are one lower than model indexes.
            getColumnModel().removeColumn( getColumnModel().getColumn( 0 ) );
            getColumnModel().getColumn( 0 ).setCellRenderer( new CellValueRenderer( promptType, this ) );
            getColumnModel().getColumn( 1 ).setCellRenderer( valueRenderer );

            if( promptType == 8 )
            {
                // Type 8 edits its value by picking TRUE or FALSE from a combo box.
                TableCellEditor boolEditor = new DefaultCellEditor( new JComboBox( new Boolean[] { Boolean.TRUE, Boolean.FALSE } ) );
                getColumnModel().getColumn( 0 ).setCellEditor( boolEditor );
            }
            else if( promptType == 10 )
            {
                getColumnModel().getColumn( 0 ).setCellEditor( timeEditor );
            }
            else
            {
                getColumnModel().getColumn( 0 ).setCellEditor( new ValueCellEditor() );
            }
        }
        ( (JLabel)getTableHeader().getDefaultRenderer() ).setPreferredSize( new Dimension( 0, 23 ) );
    }

    @Override
    public boolean editCellAt( int row, int column, EventObject e )
    {
        if( super.editCellAt( row, column, e ) )
        {
            // Only a real row's value cell of a type 10 prompt is enlarged to 30 pixels while
            // editing; the placeholder row is excluded by the row bound.
            if( promptType == 10 && row < getRowCount() - 1 && column == valueColumn() )
            {
                setRowHeight( row, 30 );
            }
            return true;
        }
        return false;
    }

    @Override
    public void editingCanceled( ChangeEvent ce )
    {
        // setRowHeight(int) sets one height for every row, undoing the 30-pixel row from
        // editCellAt; editingStopped does the same.
        setRowHeight( 16 );
        super.editingCanceled( ce );
    }

    @Override
    public void editingStopped( ChangeEvent ce )
    {
        setRowHeight( 16 );
        super.editingStopped( ce );
    }

    @Override
    public Class<?> getColumnClass( final int col )
    {
        if( descriptionMode && col == 0 )
        {
            return String.class;
        }

        // The last view column is the description in both modes, so it is always edited as text.
        if( col == getColumnCount() - 1 )
        {
            return String.class;
        }

        if( promptType == 7 || promptType == 6 )
        {
            return String.class;
        }

        // The class of the value column follows the value in the selected row, or row 0 when
        // nothing is selected. For example, a Date in row 0 makes the table treat the column as
        // Date. With only the placeholder row, the clickToAdd String makes it String.
        int row = getSelectedRow();
        if( row < 0 )
        {
            row = 0;
        }

        Object value = getValueAt( row, col );
        // An empty cell falls back to a class chosen by prompt type.
        if( value == null )
        {
            switch( promptType )
            {
                case 6:
                case 7:
                case 11:
                    return String.class;
                case 15:
                case 9:
                    return Date.class;
                case 10:
                    return Time.class;
                case 8:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        return value.getClass();
    }

    void insertRangeAt( int row, Point point )
    {
        FormulaRange currentRange = null;
        // The dialog opens with no initial range; any result that is not a FormulaRange, such as a
        // cancel, inserts nothing.
        Object valueAt = RangeValueDialog.showRangeDialog( this, currentRange, point.x, point.y, promptType );
        if( valueAt instanceof FormulaRange )
        {
            // Inserting at the placeholder's index pushes the placeholder down, so it stays the
            // last row.
            model.insertRow( row, new Object[] { null, valueAt, null } );
            getSelectionModel().setSelectionInterval( row, row );
        }
    }

    void insertFormulaDefaultAt( int row, Engine engine )
    {
        int editorMode = promptType;
        if( editMode == 1 )
        {
            // E.g. prompt type 9 in edit mode 1 gives 9 | 0x80 = 137 as the editor mode.
            editorMode = editorMode | 0x80;
        }
        // The formula editor starts with no field and empty text; a null result inserts no row.
        FormulaField formulaField = EditorContext.openFieldFormulaEditor( DesignerFrame.instance.getModel().getActiveEditor(), null,
                                                                          promptField(), "", null, editorMode, false );
        if( formulaField != null )
        {
            FormulaDefaultValue value = DefaultValue.createFormulaFieldDefaultValueFromFormula( formulaField, null, promptType,
                                                                                                engine );
            model.insertRow( row, new Object[] { null, value, null } );
            getSelectionModel().setSelectionInterval( row, row );

        }
        // Runs even when nothing was inserted, rebuilding every formula default row against the
        // current engine.
        refreshFormulaDefaults();
    }

    @Override
    public boolean isCellEditable( int row, int column )
    {
        // Formula defaults and ranges change only through their double-click dialogs, never
        // in-cell.
        if( getValueAt( row, column ) instanceof FormulaDefaultValue )
        {
            return false;
        }
        if( getValueAt( row, column ) instanceof FormulaRange )
        {
            return false;
        }
        // Column 0 of a formula default row is the button column, which has nothing to edit for
        // such rows.
        if( getValueAt( row, 1 ) instanceof FormulaDefaultValue && column == 0 )
        {
            return false;
        }

        // the last row is the "click to add" placeholder
        if( row >= getRowCount() - 1 )
        {
            return false;
        }
        if( descriptionMode )
        {
            // The date value column is changed only through the button column or a double-click
            // DateWindow, never typed in; the other columns stay editable.
            return column != 1;
        }
        return true;
    }

    @Override
    public void doLayout()
    {
        if( descriptionMode )
        {
            // Column widths are fixed by hand. E.g. a width of 425 gives value (425 - 25) / 2 =
            // 200 and description 200. A width of 426 gives value 200 and description 201, so the
            // odd pixel goes to the description.
            int btnWidth = 25;
            int valueWidth = ( getWidth() - btnWidth ) / 2;
            getColumnModel().getColumn( 0 ).setWidth( btnWidth );
            getColumnModel().getColumn( 1 ).setWidth( valueWidth );
            getColumnModel().getColumn( 2 ).setWidth( getWidth() - btnWidth - valueWidth );
        }
        else
        {
            super.doLayout();
        }
    }

    /**
     * Supplies the initial value of a row added outside range mode; types 6, 7 and unknown types
     * start empty.
     */
    private Object defaultValueForType()
    {
        Calendar cal = Calendar.getInstance();
        switch( promptType )
        {
            case 6:
            case 7:
                return null;
            case 15:
            case 9:
                return cal.getTime();
            case 10:
                // Keeps the current time of day but moves the date to 1 January 1970 with zero
                // milliseconds, so the Time carries only the clock time.
                cal.set( Calendar.YEAR, 1970 );
                cal.set( Calendar.MONTH, Calendar.JANUARY );
                cal.set( Calendar.DATE, 1 );
                cal.set( Calendar.MILLISECOND, 0 );
                return new Time( cal.getTime().getTime() );
            case 8:
                return Boolean.TRUE;
            case 11:
                return "";
            default:
                return null;
        }
    }

    /**
     * Double-clicks are sorted first by cell content (range, then formula default, then Date), and
     * only then by whether the placeholder row was hit.
     */
    private class PromptInputListener extends MouseAdapter implements KeyListener
    {

        @Override
        public void mouseClicked( MouseEvent evt )
        {
            int row = rowAtPoint( evt.getPoint() );
            int column = columnAtPoint( evt.getPoint() );
            int valCol = valueColumn();

            if( evt.getClickCount() == 2 && getValueAt( row, column ) instanceof FormulaRange )
            {
                Object zwZelle = getValueAt( row, column );
                if( zwZelle instanceof FormulaRange )
                {
                    editRangeAt( row, column, zwZelle );
                }
            }
            else if( evt.getClickCount() == 2 && getValueAt( row, column ) instanceof FormulaDefaultValue )
            {
                Object zwZelle = getValueAt( row, column );
                if( zwZelle instanceof FormulaDefaultValue )
                {
                    editFormulaDefaultAt( row, column, zwZelle );
                }
            }
            else if( evt.getClickCount() == 2 && column == valCol && descriptionMode
                && getValueAt( row, column ) instanceof Date )
            {
                // Places the DateWindow at the bottom edge of the clicked row, as
                // DateRangeCellEditor does.
                int y = getLocationOnScreen().y + ( row + 1 ) * getRowHeight();
                // Model column 1 matches the value column here, since description mode keeps view
                // and model indexes equal.
                Date old = (Date)model.getValueAt( row, 1 );

                Date erg;
                Window dialog = SwingUtilities.getWindowAncestor( ValuesTable.this );
                DateWindow dlg;
                if( dialog instanceof JDialog )
                {
                    dlg = new DateWindow( (JDialog)dialog, getLocationOnScreen().x, y, old, true,
                                          promptType == 15 );
                }
                else
                {
                    dlg = new DateWindow( JOptionPane.getFrameForComponent( ValuesTable.this ), getLocationOnScreen().x, y, old,
                                          true, promptType == 15 );
                }
                erg = dlg.getSelected();
                if( erg != null )
                {
                    model.setValueAt( erg, row, column );
                }
            }
            else if( evt.getClickCount() == 2 && column == valCol && row == getRowCount() - 1 )
            {
                if( editMode == 1 )
                {
                    insertRangeAt( getRowCount() - 1, evt.getLocationOnScreen() );
                }
                else
                {
                    Object value = defaultValueForType();
                    model.insertRow( row, new Object[] { null, value, null } );
                }
                // Editing starts through invokeLater, after the current mouse event has been
                // handled. Type 8 is skipped and stays on its TRUE default until the user edits
                // it.
                if( promptType != 8 )
                {
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            editCellAt( row, column );
                        }
                    } );
                }
                getSelectionModel().setSelectionInterval( row, row );
            }
        }

        @Override
        public void keyTyped( KeyEvent e )
        {
        }

        @Override
        public void keyPressed( KeyEvent e )
        {
            // Key code 10 is Enter, so space or Enter on the placeholder adds a row like a
            // double-click.
            if( e.getKeyChar() == ' ' || e.getKeyCode() == 10 )
            {
                int row = getSelectedRow();
                int column = getSelectedColumn();
                // The bound also accepts the description column, so the key works from either
                // visible data column of the placeholder row.
                if( column >= valueColumn() && row == getRowCount() - 1 )
                {
                    if( editMode == 1 )
                    {
                        // Without a mouse point, the range dialog is placed at the table's own
                        // screen location.
                        insertRangeAt( getRowCount() - 1, getLocationOnScreen() );
                    }
                    else
                    {
                        Object value = defaultValueForType();
                        model.insertRow( row, new Object[] { null, value, null } );
                    }

                    if( promptType != 8 )
                    {
                        SwingUtilities.invokeLater( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                editCellAt( row, column );
                            }
                        } );
                    }
                    e.consume();
                    getSelectionModel().setSelectionInterval( row, row );
                }

            }
            else if( e.getKeyCode() == KeyEvent.VK_DELETE )
            {
                // Delete removes every selected row except the placeholder; see
                // removeSelectedRows.
                removeSelectedRows();
                e.consume();
            }
        }

        @Override
        public void keyReleased( KeyEvent e )
        {
        }
    }

    @Override
    public Object getValueAt( int row, int column )
    {
        Object hs = super.getValueAt( row, column );
        // For prompt types 6 and 7 a String in view column 0 is returned as a Double parsed with
        // PromptValue.NUMBERFORMAT; if parsing fails, the String itself is returned.
        if( hs instanceof String && column == 0 && ( promptType == 6 || promptType == 7 ) )
        {
            try
            {
                return PromptValue.NUMBERFORMAT.parse( (String)hs ).doubleValue();
            }
            catch( ParseException e )
            {
            }
        }
        return hs;
    }

    void writeValues( PromptFieldModel model )
    {
        // The count is taken before the loop and index 0 is removed each time, so shifting indexes
        // do not skip entries.
        int existing = model.getDefaultValueCount();
        for( int i = 0; i < existing; i++ )
        {
            model.removeDefaultValue( 0 );
        }

        int valCol = valueColumn();
        int rCount = getRowCount();
        // A row count of 1 means only the placeholder is left, and in that case the model is set
        // editable.
        if( rCount == 1 )
        {
            model.setEditable( true );
        }

        // Stops before the last row so the placeholder text is never saved as a value.
        for( int i = 0; i < rCount - 1; i++ )
        {
            Object value = getValueAt( i, valCol );
            String description = (String)getValueAt( i, valCol + 1 );
            // A formula default object is stored itself with its description updated; any other
            // value is wrapped in a new DefaultValue.
            if( value instanceof FormulaDefaultValue )
            {
                ( (FormulaDefaultValue)value ).setDescription( description );
                model.addDefaultValue( (DefaultValue)value );
            }
            else
            {
                model.addDefaultValue( new DefaultValue( value, description ) );
            }

        }
    }

    private int valueColumn()
    {
        return descriptionMode ? 1 : 0;
    }

    void readValues( PromptFieldModel model )
    {
        valueSource = new WeakReference<PromptFieldModel>( model );
        int rCount = getRowCount();
        // Every row except the placeholder is removed; removing index 0 each time leaves the
        // placeholder as the only row.
        for( int i = 0; i < rCount - 1; i++ )
        {
            this.model.removeRow( 0 );
        }

        int defaultCount = model.getDefaultValueCount();
        // Inserting at index 0 from last to first keeps the model's order. E.g. defaults A, B
        // insert B then A, giving A, B, placeholder.
        for( int i = defaultCount - 1; i >= 0; i-- )
        {
            DefaultValue dv = model.getDefaultValue( i );
            Object value;
            if( dv instanceof FormulaDefaultValue )
            {
                value = dv;
            }
            else
            {
                value = dv.getValue();
            }
            this.model.insertRow( 0, new Object[] { null, value, dv.getDescription() } );
        }
    }

    private PromptField promptField()
    {
        if( valueSource != null )
        {
            // The weak reference is read without a null check on the referent, so the
            // PromptFieldModel passed to readValues must still be reachable.
            PromptFieldModel promptFieldModel = valueSource.get();
            return promptFieldModel.getPromptField();
        }
        return null;
    }

    void editRangeAt( int idx, int col, Object value )
    {
        Point loc = getLocationOnScreen();
        // The dialog's y offset is the row index times the row height, e.g. row 3 at height 16 is
        // 48 pixels below the table's top.
        loc.y += idx * getRowHeight();
        Object erg = null;
        erg = RangeValueDialog.showRangeDialog( this, (FormulaRange)value, loc.x, loc.y, promptType );

        // A null result from the dialog, such as a cancel, leaves the cell unchanged.
        if( erg != null )
        {
            setValueAt( erg, idx, col );
        }

    }

    void editFormulaDefaultAt( int row, int col, Object value )
    {
        // The active editor is looked up again here, not taken from the designerContext field,
        // which it shadows inside this method.
        ReportEditor designerContext = DesignerFrame.instance.getModel().getActiveEditor();
        FormulaDefaultValue currentVal = (FormulaDefaultValue)value;

        FormulaField formulaField = currentVal.getUnderlyingFormulaField();
        Engine dataEngine = designerContext.getEngine();

        FormulaField newField;
        PromptField promptField = promptField();
        int editorMode = promptType;
        if( editMode == 1 )
        {
            editorMode = editorMode | 0x80;
        }
        // The editor opens on the existing field and its formula text; a null result keeps the old
        // value.
        newField = EditorContext.openFieldFormulaEditor( designerContext, formulaField, promptField,
                                                         currentVal.getFormulaText(), null, editorMode, false );

        if( newField != null )
        {
            FormulaDefaultValue fieldDefaultValue = DefaultValue.createFormulaFieldDefaultValueFromFormula( newField, null,
                                                                                                           promptType,
                                                                                                           dataEngine );
            setValueAt( fieldDefaultValue, row, col );
        }
        // Runs whether or not the formula changed, so every formula default row is rebuilt
        // afterwards.
        refreshFormulaDefaults();

    }

    /**
     * Each formula default row is rebuilt: the old field's references are reset, a new formula
     * field with the same text is added to the selected engine, and the cell is replaced while its
     * description is kept. With no selected engine the rows stay as they are, and a
     * ReportException is logged and leaves that row unchanged.
     */
    private void refreshFormulaDefaults()
    {
        int pos = valueColumn();
        for( int i = 0; i < getRowCount() - 1; i++ )
        {
            if( getValueAt( i, pos ) instanceof FormulaDefaultValue )
            {
                FormulaDefaultValue old = (FormulaDefaultValue)getValueAt( i, pos );
                try
                {
                    Engine dataEngine = designerContext.getSelectedEngine();
                    if( dataEngine != null )
                    {
                        old.getUnderlyingFormulaField().resetReferences();
                        FormulaField newFormulaField = dataEngine.getFields().addFormulaField(
                                                                               Messages.getMessage(
                                                                                                    "FormulaEditor.newFormulaDefaultValue" ),
                                                                               old.getFormulaText(), 3 );
                        newFormulaField.setReferences();

                        setValueAt( DefaultValue.createFormulaFieldDefaultValueFromFormula( newFormulaField,
                                                                                            old.getDescription(), this.promptType,
                                                                                            dataEngine ), i, pos );
                    }
                }
                catch( ReportException e )
                {
                    DesignerLog.logError( e );
                }
            }
        }
    }

    public void removeSelectedRows()
    {
        // The highest remaining selected index is removed first and then marked -1, so rows are
        // deleted from the bottom up and lower indexes stay valid. E.g. a selection of 1, 4, 2
        // removes rows 4, 2, then 1.
        int[] highest = getSelectedRows();
        while( true )
        {
            int max = -1;
            int pos = -1;
            for( int i = 0; i < highest.length; i++ )
            {
                if( highest[i] > max )
                {
                    max = highest[i];
                    pos = i;
                }
            }
            if( pos == -1 )
            {
                break;
            }
            highest[pos] = -1;
            // The bound skips the placeholder row even when it is selected.
            if( max >= 0 && max < getRowCount() - 1 )
            {
                model.removeRow( max );

                // After a single-row delete the same index stays selected, which now points at the
                // row that followed.
                if( highest.length == 1 )
                {
                    getSelectionModel().setSelectionInterval( max, max );
                }
            }
        }
    }

    /**
     * A text-field editor used for every type except 8 and 10. It builds a new field and
     * validation popup for each edit and turns the text back into a value of the column's class.
     */
    private class ValueCellEditor extends DefaultCellEditor
    {

        private RealtimeValidationPopup validationPopup;

        private Class<?> columnClass;

        private Constructor<?> constructor;

        /**
         * The column class is searched for a constructor that takes a single String.
         */
        private Class<?>[] constructorArgs = new Class[] { String.class };

        private JTextField editorField;

        public ValueCellEditor()
        {
            super( new JTextField() );
        }

        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
            editorField = new JTextField();
            editorField.setBorder( new LineBorder( Color.black ) );
            if( value != null )
            {
                // Numbers are shown with the same NUMBERFORMAT that getCellEditorValue parses, so
                // the value survives an edit unchanged.
                if( ( promptType == 6 || promptType == 7 ) && value instanceof Number )
                {
                    editorField.setText( PromptValue.NUMBERFORMAT.format( ( (Number)value ).doubleValue() ) );
                }
                else
                {
                    editorField.setText( String.valueOf( value ) );
                }
            }

            // The popup validates the field's text against the prompt type; stopCellEditing
            // consults it.
            validationPopup = new RealtimeValidationPopup( editorField, null, promptType, false );

            // Captured when editing starts, so it reflects the selected row that getColumnClass
            // looked at then.
            columnClass = getColumnClass( column );
            return editorField;
        }

        @Override
        public boolean stopCellEditing()
        {
            if( validationPopup != null )
            {
                // While the popup reports an error, stopping is refused and the editor stays open.
                if( validationPopup.isPopupError() )
                {
                    return false;
                }
                validationPopup.hidePopup();
            }
            return super.stopCellEditing();
        }

        @Override
        public Object getCellEditorValue()
        {
            // An Object column class is replaced by String, which has a String constructor.
            if( columnClass == Object.class )
            {
                columnClass = String.class;
            }

            if( editorField.getText().length() == 0 )
            {
                // Empty text gives "" for prompt type 11 and null for all other types.
                if( promptType == 11 )
                {
                    return "";
                }
                else
                {
                    return null;
                }
            }
            // Unparseable text for types 6 and 7 falls through to the constructor path below.
            if( promptType == 6 || promptType == 7 )
            {
                try
                {
                    return PromptValue.NUMBERFORMAT.parse( editorField.getText() ).doubleValue();
                }
                catch( ParseException e )
                {
                }
            }
            try
            {
                // For a String column this yields new String(text); a missing constructor or one
                // that throws falls back to DefaultCellEditor's own value.
                constructor = columnClass.getConstructor( constructorArgs );
                return constructor.newInstance( editorField.getText() );
            }
            catch( SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException
                | InvocationTargetException e )
            {
                return super.getCellEditorValue();
            }
        }
    }
}
