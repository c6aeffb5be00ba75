package com.inet.report.filechooser.state;

import com.inet.report.filechooser.model.IFile;
import com.inet.report.filechooser.model.IFolder;

/**
 * This class holds information about the current state of the file chooser.
 *
 */
public class StateInformation {

    /**
     * Holds 0 until setUserResult is called.
     */
    private int userResult = 0;

    private IFolder lastFolder;

    /**
     * The getter and setter hand over this array itself, not a copy, so later changes made by a
     * caller are visible here.
     */
    private IFile[] selectedFiles;

    /**
     * @return the userResult
     */
    public int getUserResult() {
        return userResult;
    }

    /**
     * @param userResult the userResult to set
     */
    public void setUserResult(int userResult) {
        this.userResult = userResult;
    }

    /**
     * @return the lastFolder
     */
    public IFolder getLastFolder() {
        return lastFolder;
    }

    /**
     * @param lastFolder the lastFolder to set
     */
    public void setLastFolder(IFolder lastFolder) {
        this.lastFolder = lastFolder;
    }

    /**
     * @return the selectedFiles
     */
    public IFile[] getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * @param selectedFiles the selectedFiles to set
     */
    public void setSelectedFiles(IFile[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

}
