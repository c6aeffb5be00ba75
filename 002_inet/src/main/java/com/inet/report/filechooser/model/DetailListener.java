package com.inet.report.filechooser.model;

/**
 * The listener to changes of the details of an entry, for example after its thumbnail was loaded.
 */
public interface DetailListener
{

    /**
     * The details of the entry have changed.
     *
     * @param entry the changed entry
     */
    void entryChanged( FsEntry entry );

}
