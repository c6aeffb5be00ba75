/*
 * Shows the formula references held by a DebugReferences object as a three-column table of name,
 * type and value; only references marked used appear, and only the value column can be edited. A
 * change listener sorts the reference list and refills the model whenever the references report a
 * value or structure change. setReferences and attachControl move that listener to a new
 * DebugReferences, so one source is observed at a time. Every cell holds the FormulaReference
 * itself: the renderer picks the text per column, and the editor writes parsed text back through
 * the reference. formatValue is shared with DebugCallback's override prompt.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.report.FormulaRange;
import com.inet.report.ReportException;
import com.inet.report.formula.debug.DebugPointControl;
import com.inet.report.formula.debug.DebugReferences;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ReferencesView extends JTable
{
    /**
     * Style 3 is DateFormat.SHORT, using the default locale when the class loads.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance(3);

    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(3, 3);

    private static final DateFormat timeFormat = DateFormat.getTimeInstance(3);

    /**
     * Kept in a field so this same instance can be removed when the view switches to another
     * references object.
     */
    private DebugReferences.ReferencesChangeListener referencesListener;

    private ReferenceTableModel tableModel = new ReferenceTableModel();

    private DebugReferences references;

    /**
     * Creates a new instance
     *
     * @param references initial references
     */
    public ReferencesView( DebugReferences references )
    {
        setModel( this.tableModel );
        setDefaultEditor( Object.class, new ReferenceCellEditor() );
        ReferenceCellRenderer referenceCellRenderer = new ReferenceCellRenderer();
        setDefaultRenderer( String.class, referenceCellRenderer );
        setDefaultRenderer( Object.class, referenceCellRenderer );
        setDefaultRenderer( DebugReferences.REFERENCE_TYPE.class, referenceCellRenderer );

        // register listener
        this.references = references;
        // Both callbacks do the same thing: sort the list from getReferences and show its used
        // entries.
        this.referencesListener = new DebugReferences.ReferencesChangeListener()
        {
            public void valueChanged()
            {
                List references = ReferencesView.this.references.getReferences();
                Collections.sort( references );
                tableModel.showUsedReferences( references );
            }

            public void structureChanged()
            {
                List references = ReferencesView.this.references.getReferences();
                Collections.sort( references );
                tableModel.showUsedReferences( references );
            }
        };
        this.references.addChangeListener( this.referencesListener );
    }

    /**
     * Set the new Reference root
     *
     * @param references reference tree
     */
    public void setReferences( DebugReferences references )
    {
        // Same object: nothing to do. Otherwise the listener moves to the new object and the table
        // is refilled at once.
        if( this.references == references )
        {
            return;
        }
        if( this.references != null )
        {
            this.references.removeChangeListener( this.referencesListener );
        }
        this.references = references;
        this.references.addChangeListener( this.referencesListener );
        List referenceList = this.references.getReferences();
        Collections.sort( referenceList );
        this.tableModel.showUsedReferences( referenceList );
    }

    /**
     * Attach to the current active DebugLevel and update references.
     *
     * @param control the current debug level
     */
    public void attachControl( DebugPointControl control )
    {
        // Uses the "ReferencesTable" meta property of the control's engine. The view switches to
        // it only when it is present and differs from the current one; otherwise the current
        // references stay attached.
        if( control != null )
        {
            DebugReferences localDebugReferences = (DebugReferences)control.getCurrentEngine().getMetaProperties().get( "ReferencesTable" );
            if( localDebugReferences != null && localDebugReferences != this.references )
            {
                if( this.references != null )
                {
                    this.references.removeChangeListener( this.referencesListener );
                }
                this.references = localDebugReferences;
                this.references.addChangeListener( this.referencesListener );
            }
        }
        else
        {
            // With no control, the current reference list is cleared, so the table is emptied
            // below.
            this.references.getReferences().clear();
        }
        this.tableModel.showUsedReferences( this.references.getReferences() );
    }

    /**
     * Format any given value to a string matching the valueType.
     *
     * @param value           to be formated
     * @param valueType       of the value
     * @param addDelimiterSQL add SQL delimiter
     * @return the formatted string
     */
    public static String formatValue( Object value, int valueType, boolean addDelimiterSQL )
    {
        // Numbers get a "$" prefix when the low seven bits of valueType equal 7; for example, 12.5
        // with type 7 gives "$12.5".
        if( value instanceof Number )
        {
            return ((valueType & 0x7F) == 7 ? "$" : "") + value.toString();
        }
        if( value instanceof String )
        {
            // With delimiters, quotes are doubled and the text wrapped: it's becomes 'it''s'.
            if( addDelimiterSQL )
            {
                return "'" + ((String)value).replace( "'", "''" ) + "'";
            }
            else
            {
                return (String)value;
            }
        }
        if( value instanceof Date )
        {
            StringBuilder sb = new StringBuilder( addDelimiterSQL ? "#" : "" );
            // Only the low seven bits select the format. A Date with any other type yields empty
            // text, or "##" with delimiters.
            switch( valueType & 0x7F )
            {
                case 9: // DATE
                    sb.append( dateFormat.format( (Date)value ) );
                    break;
                case 10: // TIME
                    sb.append( timeFormat.format( (Date)value ) );
                    break;
                case 15: // DATETIME
                    sb.append( dateTimeFormat.format( (Date)value ) );
                    break;
            }
            if( addDelimiterSQL )
            {
                sb.append( "#" );
            }

            return sb.toString();
        }
        // Each element is formatted recursively with the same type; for example, two numbers give
        // "[1, 2]".
        if( value instanceof Object[] )
        {
            StringBuilder sb = new StringBuilder( "[" );
            for( Object arrVal : (Object[])value )
            {
                // A length above 1 means an element already follows the opening bracket, so a
                // separator is needed.
                if( sb.length() > 1 )
                {
                    sb.append( ", " );
                }
                sb.append( formatValue( arrVal, valueType, addDelimiterSQL ) );
            }
            sb.append( ']' );
            return sb.toString();
        }
        // An excluded limit adds "_" on its side of "to". For example, 1 to 5 with the upper limit
        // excluded gives "1 to_ 5".
        if( value instanceof FormulaRange )
        {
            FormulaRange range = (FormulaRange)value;
            StringBuilder sb = new StringBuilder( formatValue( range.getFrom(), valueType, addDelimiterSQL ) );
            sb.append( ' ' );
            if( !range.isLowLimitIncluded() )
            {
                sb.append( '_' );
            }
            sb.append( "to" );
            if( !range.isHighLimitIncluded() )
            {
                sb.append( '_' );
            }
            sb.append( ' ' );
            sb.append( formatValue( range.getTo(), valueType, addDelimiterSQL ) );
            return sb.toString();
        }
        // Any other value, including null, goes through String.valueOf, so null becomes "null".
        return String.valueOf( value );
    }

    /**
     * The cell value is the FormulaReference itself. Column 0 shows its name and reference icon,
     * column 1 its upper-cased type and type icon, and other columns its formatted value or
     * "<null>". Unused or missing references are drawn disabled.
     */
    private class ReferenceCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            DebugReferences.FormulaReference reference = (DebugReferences.FormulaReference)value;
            Icon icon = null;

            if( reference != null )
            {
                // convert the value to display value
                switch( column )
                {
                    case 0:
                        value = reference.getName();
                        icon = DebugIcons.getReferenceIcon( reference.getRefType() );
                        break;
                    case 1:
                        value = reference.getValueTypeString().toUpperCase();
                        icon = DebugIcons.getTypeIcon( reference.getValueType() );
                        break;
                    default:
                        value = reference.getValue() != null ? formatValue( reference.getValue(), reference.getValueType(), false ) : "<null>";
                }
            }
            else
            {
                value = "<null>";
            }
            DefaultTableCellRenderer superRenderer = (DefaultTableCellRenderer)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            superRenderer.setIcon( icon );
            superRenderer.setEnabled( reference != null ? reference.isUsed() : false );
            return superRenderer;
        }
    }

    /**
     * Each edit gets a fresh bordered text field, pre-filled with the delimited literal, so
     * strings appear quoted and dates appear between # marks. On commit, the text is parsed
     * through the row's reference.
     */
    private class ReferenceCellEditor extends DefaultCellEditor
    {
        private JTextField textField;

        private DebugReferences.FormulaReference reference;

        public ReferenceCellEditor()
        {
            super( new JTextField() );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
            textField = new JTextField();
            // Captured so getCellEditorValue can parse with this row's value type.
            reference = tableModel.getReference( row, column );
            textField.setBorder( new LineBorder( Color.black ) );
            DebugReferences.FormulaReference formulaReference = (DebugReferences.FormulaReference)value;
            if( formulaReference.getValue() != null )
            {
                textField.setText( formatValue( formulaReference.getValue(), formulaReference.getValueType(), true ) );
            }
            else
            {
                textField.setText( "" );
            }
            return textField;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getCellEditorValue()
        {
            String text = textField.getText();
            try
            {
                reference.parseValue( text );
                return reference.getValue();
            }
            catch( ReportException e )
            {
                // Text that fails to parse is returned raw, and setValueAt then hands it to the
                // reference unchanged.
                return text;
            }
        }
    }

    private class ReferenceTableModel extends DefaultTableModel
    {
        /**
         * The table reads this list, not DefaultTableModel's own data, because getRowCount,
         * getValueAt and setValueAt all use it.
         */
        private List<DebugReferences.FormulaReference> rows = new ArrayList<>();

        public ReferenceTableModel()
        {
            super( new Object[]{
                                 "Name", "Type", "Value"
            }, 0 );
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            // Only the value column is editable.
            return column == 2;
        }

        public void showUsedReferences( List<DebugReferences.FormulaReference> list )
        {
            // Keeps the given order and drops unused references, then tells the table to redraw.
            this.rows.clear();
            for( DebugReferences.FormulaReference fr : list )
            {
                if( fr.isUsed() )
                {
                    this.rows.add( fr );
                }
            }
            fireTableDataChanged();
        }

        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0:
                    return String.class;
                case 1:
                    return DebugReferences.REFERENCE_TYPE.class;
                case 2:
                default:
                    return Object.class;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount()
        {
            // DefaultTableModel's constructor calls getRowCount before this subclass's field
            // initializers run, so rows can still be null at that point.
            return rows != null ? rows.size() : 0;
        }

        /**
         * The column is ignored: each row is one reference.
         */
        public DebugReferences.FormulaReference getReference( int row, int column )
        {
            return rows.get( row );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setValueAt( Object aValue, int row, int column )
        {
            // Whichever column is edited, the value goes to the row's reference; only column 2 is
            // editable.
            rows.get( row ).setValue( aValue );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt( int row, int column )
        {
            return getReference( row, column );
        }
    }
}
