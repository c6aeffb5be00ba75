/*
 * Exposes the list selection model that DefaultTreeSelectionModel keeps internally, so FacturTable
 * can give the tree and its rows one shared selection.
 */
package com.inet.designer.dialog.factur;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * Custom selection model for factur dialog.
 */
public class FacturSelectionModel extends DefaultTreeSelectionModel
{
    ListSelectionModel getListSelectionModel()
    {
        return listSelectionModel;
    }
}
