package com.inet.report.filechooser.model;

/**
 * The listener to changes on a {@link FolderEntry}
 */
public interface ChangeListener2
{

    /**
     * A change from outside has occur. So changes are possible and the target should refresh itself
     */
    void onChanged();

}
