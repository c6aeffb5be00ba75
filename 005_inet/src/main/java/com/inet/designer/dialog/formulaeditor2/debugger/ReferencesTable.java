/*
 * Shows the references that a DebugReferences instance marks as used, one row per reference with
 * name, type and value columns. A change listener re-sorts the list and rebuilds the model, which
 * keeps the rows in sync. Each cell holds the FormulaReference itself: the shared renderer picks
 * the text and icon for each column, and the value editor parses typed text back through the
 * reference. formatValue is the shared text form for values, and the debug callback also uses it
 * to prefill its override prompt.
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

/**
 * This Component will show a Table with all known references and their significant data.
 */
public class ReferencesTable extends JTable {

    /**
     * Short styles in the default locale, chosen by the value type code in formatValue.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
    private static final DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT );

    /**
     * Kept in a field so it can be removed from the old instance when setReferences swaps the
     * references.
     */
    private DebugReferences.ReferencesChangeListener changeListener;
    private ReferencesTableModel model = new ReferencesTableModel();

    private DebugReferences references;

    /**
     * Create an instance of the table and attach it with a {@link DebugReferences} instance.
     *
     * @param references the references to show.
     */
    public ReferencesTable( DebugReferences references ) {
        super();

        setModel( model );
        setDefaultEditor( Object.class, new ReferenceValueEditor() );
        ReferenceCellRenderer referenceCellRenderer = new ReferenceCellRenderer();
        setDefaultRenderer( String.class, referenceCellRenderer );
        setDefaultRenderer( Object.class, referenceCellRenderer );
        setDefaultRenderer( DebugReferences.REFERENCE_TYPE.class, referenceCellRenderer );

        this.references = references;
        // Both events trigger the same full reload: the list is sorted and then only used entries
        // are copied into the model.
        changeListener = new DebugReferences.ReferencesChangeListener() {
            public void valueChanged() {
                List<DebugReferences.FormulaReference> referenceList = ReferencesTable.this.references.getReferences();
                Collections.sort( referenceList );
                model.updateRows( referenceList );
            }

            public void structureChanged() {
                List<DebugReferences.FormulaReference> referenceList = ReferencesTable.this.references.getReferences();
                Collections.sort( referenceList );
                model.updateRows( referenceList );
            }
        };
        // The constructor needs a non-null references argument, since the listener is registered
        // on it directly.
        this.references.addChangeListener( changeListener );
    }

    /**
     * Sets a new {@link DebugReferences} instance to this table.
     *
     * @param newReferences the new references.
     */
    public void setReferences(DebugReferences newReferences) {
        // Passing the same instance does nothing, so the listener is not registered twice;
        // newReferences must be non-null.
        if (references == newReferences) {
            return;
        }
        if (references != null) {
            references.removeChangeListener(changeListener);
        }
        references = newReferences;
        references.addChangeListener(changeListener);
        List<DebugReferences.FormulaReference> referenceList = ReferencesTable.this.references.getReferences();
        Collections.sort( referenceList );
        model.updateRows( referenceList );

    }

    /**
     * Attaches this table to the current {@link DebugPointControl}
     *
     * @param control the current {@link DebugPointControl}
     */
    public void attachControl( DebugPointControl control ) {
        if (control != null) {
            // The references are looked up in the engine's meta properties under
            // "ReferencesTable"; when none are found, the previous instance stays.
            DebugReferences ref = (DebugReferences) control.getCurrentEngine().getMetaProperties().get( "ReferencesTable" );
            if (ref != null) {
                references = ref;
                references.addChangeListener( changeListener );
            }
        } else {
            // A null control empties the current reference list, which leaves the table empty.
            references.getReferences().clear();
        }

        // Unlike the listener and setReferences, this path does not sort before rebuilding the
        // rows.
        model.updateRows( references.getReferences() );
    }

    /**
     * Default Editor for References in the Modell.
     */
    private class ReferenceValueEditor extends DefaultCellEditor {

        private JTextField textField;
        private DebugReferences.FormulaReference reference;

        /**
         * Create an editor.
         */
        public ReferenceValueEditor() {
            super( new JTextField() );
        }

        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
            // Each edit gets a fresh text field, and the row's reference is remembered so
            // getCellEditorValue can parse through it.
            textField = new JTextField();
            reference = model.getReferenceAt( row, column );
            textField.setBorder( new LineBorder( Color.black ) );
            // The cell value is the FormulaReference, because getValueAt returns it. The edit form
            // quotes values, so the string O'Neil shows as 'O''Neil'.
            DebugReferences.FormulaReference formulaReference = (DebugReferences.FormulaReference) value;
            if (formulaReference.getValue() != null) {
                textField.setText( formatValue( formulaReference.getValue(), formulaReference.getValueType(), true ) );
            } else {
                textField.setText( "" );
            }
            return textField;
        }

        @Override
        public Object getCellEditorValue() {
            String value = textField.getText();

            try {
                reference.parseValue( value );
                return reference.getValue();
            } catch (ReportException e) {
                return value;
            }
        }
    }

    /**
     * Formats a value as string. Arrays are formatted as [element_1, ..., element_n].
     *
     * @param value     the value to format.
     * @param valueType the type of the value.
     * @param forEdit   if true, the string is for editing.
     *
     * @return the formatted string.
     */
    public static String formatValue( Object value, int valueType, boolean forEdit ) {
        // Only the low seven bits of valueType (& 0x7f) pick the type code. Numbers of code 7 get
        // a "$" prefix, so 12.5 becomes "$12.5". Dates use code 15 for date-time, 9 for date and
        // 10 for time; any other code gives empty text, or "##" in edit form. A null value gives
        // "null" through String.valueOf.
        if (value instanceof Number) {
            return ((valueType & 0x7f) == 7 ? "$" : "") + value.toString();
        } else if (value instanceof String) {
            if (forEdit) {
                return "'" + ((String) value).replace( "'", "''" ) + "'";
            }
            return (String) value;
        } else if (value instanceof Date) {
            Date date = (Date) value;
            StringBuilder sb = new StringBuilder( forEdit ? "#" : "" );
            switch (valueType & 0x7f) {
                case 15:
                    sb.append(dateTimeFormat.format(date));
                    break;
                case 9:
                    sb.append(dateFormat.format(date));
                    break;
                case 10:
                    sb.append(timeFormat.format(date));
                    break;
            }
            if (forEdit) {
                sb.append("#");
            }
            return sb.toString();
        } else if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder( "[" );
            for (Object o : (Object[]) value) {
                // A length above 1 means at least one element already follows the "[", so [1, 2]
                // gets its separator only between elements.
                if (sb.length() > 1) {
                    sb.append( ", " );
                }
                sb.append( formatValue( o, valueType, forEdit ) );
            }
            sb.append( ']' );
            return sb.toString();
        } else if (value instanceof FormulaRange) {
            FormulaRange range = (FormulaRange) value;
            // A range is written as "from to to"; an excluded end adds "_" next to "to", so 1 to 5
            // with an excluded low bound reads "1 _to 5".
            StringBuilder sb = new StringBuilder( formatValue( range.getFrom(), valueType, forEdit ) );
            sb.append( ' ' );
            if (!range.isLowLimitIncluded()) {
                sb.append( '_' );
            }
            sb.append( "to" );
            if (!range.isHighLimitIncluded()) {
                sb.append( '_' );
            }
            sb.append( ' ' ).append( formatValue( range.getTo(), valueType, forEdit ) );
            return sb.toString();
        }
        return String.valueOf( value );
    }

    /**
     * Renderer for {@link DebugReferences.FormulaReference FormulaReferences}
     */
    private class ReferenceCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
            DebugReferences.FormulaReference formulaReference = (DebugReferences.FormulaReference) value;
            Icon icon = null;
            if (formulaReference != null) {
                switch (column) {
                    case 0:
                        value = formulaReference.getName();
                        icon = DebugIcons.getReferenceIcon( formulaReference.getRefType() );
                        break;
                    case 1:
                        value = formulaReference.getValueTypeString().toUpperCase();
                        icon = DebugIcons.getTypeIcon( formulaReference.getValueType() );
                        break;
                    case 2:
                    default:
                        value = formulaReference.getValue() != null
                                ? formatValue( formulaReference.getValue(), formulaReference.getValueType(), false )
                                : "<null>";
                        break;
                }
            } else {
                value = "<null>";
            }
            // The super call sets the text and colours; the icon and enabled state are set
            // afterwards so they are not overwritten, and unused or null references render
            // disabled.
            DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            comp.setIcon( icon );
            comp.setEnabled( formulaReference != null ? formulaReference.isUsed() : false );
            return comp;

        }
    }

    /**
     * A TableModel fro {@link DebugReferences.FormulaReference FormulaReferences}
     */
    private class ReferencesTableModel extends DefaultTableModel {

        private List<DebugReferences.FormulaReference> rows = new ArrayList<DebugReferences.FormulaReference>();

        public ReferencesTableModel() {
            super( new Object[]{"Name", "Type", "Value"}, 0 );
        }

        @Override
        public boolean isCellEditable( int row, int column ) {
            // Only the value column can be edited.
            return column == 2;
        }

        /**
         * Keeps only the references marked as used, then fires a full data change so the table
         * redraws.
         */
        public void updateRows( List<DebugReferences.FormulaReference> newRows ) {
            rows.clear();
            for (DebugReferences.FormulaReference formulaReference : newRows) {
                if (formulaReference.isUsed()) {
                    rows.add(formulaReference);
                }
            }
            fireTableDataChanged();
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return DebugReferences.REFERENCE_TYPE.class;
                case 2:
                default:
                    return Object.class;
            }
        }

        @Override
        public int getRowCount() {
            // The DefaultTableModel constructor already calls getRowCount before this class's
            // field initializer has set rows, so null must count as zero rows.
            if (rows != null) {
                return rows.size();
            }
            return 0;
        }

        @Override
        public Object getValueAt( int row, int column ) {
            return getReferenceAt(row, column);
        }

        /**
         * The column is ignored, because every cell of a row holds the same reference.
         */
        public DebugReferences.FormulaReference getReferenceAt( int row, int column ) {
            return rows.get( row );
        }

        @Override
        public void setValueAt( Object aValue, int row, int column ) {
            rows.get( row ).setValue( aValue );
        }
    }
}
