package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.SelectionListener;

import javax.swing.JPanel;

/**
 * Integrated file-viewer interface
 */
public interface FileViewer extends SelectionListener {

    /**
     * @return the panel component that represents the file viewer GUI.
     */
    JPanel getPanel();

    /**
     * Show the content of a folder
     * 
     * @param folderItem the folder
     * @param append append the content if visible
     */
    void showItem( FolderEntry folderItem, boolean append );

    /**
     * refresh (repaint) the file-viewer after update
     */
    void refresh();

}
