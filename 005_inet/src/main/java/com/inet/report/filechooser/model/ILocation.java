package com.inet.report.filechooser.model;

import java.util.List;

/**
 * Interface for locations of files anywhere they can be (For example it may be local files, a FTP Server location or
 * something else).
 * 
 */
public interface ILocation extends DisplayNamed {

    /**
     * Returns all the roots of this location.
     * 
     * @return the roots for this location.
     */
    public List<? extends IFolder> getRoots();

    /**
     * Clears data cached by this location itself. Each IFolder has its own clearCache for its file
     * and folder lists.
     */
    public void clearCache();

    /**
     * Is the location the repository.
     * 
     * @return true is the repository
     */
    public boolean isRepository();

}
