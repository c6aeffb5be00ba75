package com.inet.designer.dialog.factur;

import javax.annotation.Nonnull;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * The custom selection model for the table to make the list selection model available.
 */
public class FacturSelectionModel extends DefaultTreeSelectionModel {

    /**
     * Returns the current selection model for row values.
     *
     * @return the row selection model
     */
    @Nonnull ListSelectionModel getRowSelectionModel() {
        // Exposes the protected list selection model of DefaultTreeSelectionModel.
        return listSelectionModel;
    }

}
