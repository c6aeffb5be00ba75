package com.inet.report.filechooser.state;

import com.inet.report.filechooser.model.IFile;
import com.inet.report.filechooser.model.IFolder;

/**
 * Contains information which can be set into the SelectionDialog to manipulate the view.<br />
 * The SelectionDialog has the three states folder, files and userAnswer.
 * 
 */
public class StateInformation {

    /**
     * The answer of the user how he leaves the view.
     */
    private int userResult = 0;
    
    /**
     * The last selected IFolder in the SelectionDialog.
     */
    private IFolder lastFolder;
    /**
     * All IFiles, which was selected in the SelectionDialog.
     */
    private IFile[] selectedFiles;
    
    
    /**
     * Gets the answer of the user how he leaves the view.
     * @return The answer of the user.
     */
    public int getUserResult() {
        // 0 until setUserResult is called.
        return userResult;
    }
    /**
     * Sets the answer of the user how he leaves the view.
     * @param userAnswer The answer of the user.
     */
    public void setUserResult(int userAnswer) {
        this.userResult = userAnswer;
    }
    
    /**
     * Gets the last selected IFolder in the SelectionDialog.
     * @return the last selected IFolder
     */
    public IFolder getLastFolder() {
        // null until setLastFolder is called.
        return lastFolder;
    }
    /**
     * Sets the last selected IFolder in the SelectionDialog.
     * @param folder the last selected IFolder.
     */
    public void setLastFolder(IFolder folder) {
        this.lastFolder = folder;
    }
    /**
     * Gets all IFiles, which was selected in the SelectionDialog.
     * @return the selected IFiles.
     */
    public IFile[] getSelectedFiles() {
        // Returns the same array that was stored, not a copy; null until set.
        return selectedFiles;
    }
    /**
     * Sets all IFiles, which was selected in the SelectionDialog.
     * @param files The selected IFiles.
     */
    public void setSelectedFiles(IFile[] files) {
        this.selectedFiles = files;
    }
}
