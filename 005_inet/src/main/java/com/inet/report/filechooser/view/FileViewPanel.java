package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.SelectionProvider;

import javax.swing.JPanel;

/**
 * Panel to show a {@link Folder}.
 */
public interface FileViewPanel extends SelectionProvider
{

    /**
     * Returns the UI for this file view
     *
     * @return a {@link JPanel}
     */
    JPanel getPanel();

    /**
     * Displays a {@link Folder}.
     *
     * @param folder to show
     * @param select first element in the list
     */
    void showFolder( Folder folder, boolean select );

    /**
     * Refresh the view
     */
    void refresh();

}
