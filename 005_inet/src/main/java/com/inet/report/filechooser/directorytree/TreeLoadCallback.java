package com.inet.report.filechooser.directorytree;

/**
 * Implemented by clients interested in new tree data load. The {@link #onLoadComplete()} will be called when the
 * children of a node have been loaded and the data model has been updated.
 */
public interface TreeLoadCallback {
    /**
     * Called when the loading of a node has finished.
     */
    public void onLoadComplete();
}
