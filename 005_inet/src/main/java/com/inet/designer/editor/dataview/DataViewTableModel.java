package com.inet.designer.editor.dataview;

import com.inet.designer.i18n.LanguageMessages;

import javax.swing.table.DefaultTableModel;

/**
 * The data model for <code>DataViewTable</code>.
 */
public class DataViewTableModel extends DefaultTableModel {

    /**
     * The blank headers belong to the icon columns 0, 1, 4 and 5. DataViewTable addresses these
     * columns by index, so their order must stay as it is.
     */
    private String columnNames[] = {" ", " ", LanguageMessages.getMessage( "Dataview.FieldName" ), LanguageMessages.getMessage( "Dataview.Alias" ), " ", " "};
    private DataFieldList fieldSource;
    private DataViewEditor editor;

    /**
     * Creates a new model.
     *
     * @param editor {@link DataViewEditor}
     * @param fields {@link DataFieldList}
     */
    public DataViewTableModel(DataViewEditor editor, DataFieldList fields) {
        this.fieldSource = fields;
        this.editor = editor;
    }

    /**
     * Refresh all data.
     */
    public void refresh() {
        fireTableDataChanged();
    }

    /**
     * @param newSource {@link DataFieldList}
     */
    public void setFieldSource(DataFieldList newSource) {
        fieldSource = newSource;
        refresh();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if( fieldSource == null ) {
            return 0;
        } else {
            return fieldSource.getItemCount();
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        ElementWrapper wrapper = fieldSource.getItem( rowIndex );

        switch (columnIndex) {
            case 2:
                return wrapper.getName();
            case 3:
                // A non database field has no alias and falls through to the empty string of the
                // default case.
                if( wrapper.isDatabaseField() )
                    // get text from field e.g. database "Region"
                    return wrapper.getColumnLabel();
            default:
                return "";
        }
    }

    /**
     * @param modifiedValue {@link Object}
     * @param rowIndex {@link Integer}
     * @param columnIndex {@link Integer}
     */
    @Override
    public void setValueAt(Object modifiedValue, int rowIndex, int columnIndex) {

        ElementWrapper wrapper = fieldSource.getItem( rowIndex );

        // An alias is rejected silently if any row already uses it as an alias or as a name.
        // Re-entering the current alias unchanged counts as taken, so nothing is written and the
        // editor is not marked modified.
        if( columnIndex == 3 && wrapper != null && wrapper.isDatabaseField() && !isAliasTaken( modifiedValue.toString() ) ) {
            // set text from field e.g. database "Region"
            wrapper.setColumnLabel( modifiedValue.toString() );
            editor.markModified( LanguageMessages.getMessage( "DatabaseWizard.ChangeAlias" ), true );
        }
    }

    /**
     * @param m {@link String}
     * @return boolean
     */
    private boolean isAliasTaken(String m) {
        // The loop compares against the alias of database fields and the name of all other fields,
        // so a new alias may not match either.
        for( int i = 0; i < fieldSource.getItemCount(); i++ ) {
            ElementWrapper wrapper = fieldSource.getItem( i );
            if( wrapper.isDatabaseField() ) {
                // check whether the given alias is already used
                if( wrapper.getColumnLabel().equals( m ) ) {
                    return true;
                }
            } else {
                // check whether the given alias is already used
                if( wrapper.getName().equals( m ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        ElementWrapper wrapper = fieldSource.getItem( rowIndex );

        // Only the alias cell of a database field is editable; all other cells are read only.
        if( columnIndex == 3 && wrapper.isDatabaseField() ) {
            return true;
        }
        return false;
    }
}
