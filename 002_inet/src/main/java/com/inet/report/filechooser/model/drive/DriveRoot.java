/*
 * Groups the configured drive connections under one root entry by building a root DriveFolder for
 * each DriveRepository in the list. The folders are created once, sorted with
 * FolderEntry.FOLDER_ORDER and cached until refresh clears them.
 */
package com.inet.report.filechooser.model.drive;

import com.inet.report.BaseUtils;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class DriveRoot implements RootEntry {

    private final List<Repository> connections;

    private List<DriveFolder> children;

    public DriveRoot(List<Repository> connections) {
        this.connections = connections;
    }

    @Override
    public String getDisplayName() {
        return Messages.get("location.drive.displayname");
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        return null;
    }

    @Override
    public List< ? extends FolderEntry> getRootFolders() {
        if (children != null) {
            return children;
        }
        // Each matching entry gets a new DriveRepository owned by this root, which is what
        // DriveFolder.getDrive returns; entries of other Repository types are skipped.
        List<DriveFolder> content = new ArrayList<>();
        Iterator<Repository> it = connections.iterator();
        while (it.hasNext()) {
            Repository c = it.next();
            if (c instanceof DriveRepository) {
                try {
                    DriveRepository drive = new DriveRepository(this, new URL(c.getDriveUrlText()), c.getUser(), c.getPassword());
                    content.add(new DriveFolder(drive));
                } catch (MalformedURLException e) {
                    BaseUtils.debug(e);
                }
            }
        }
        Collections.sort(content, FolderEntry.FOLDER_ORDER);
        children = content;
        return content;
    }

    @Override
    public void refresh() {
        // Drops the cache, so the next getRootFolders call creates new repository objects and
        // folders.
        children = null;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
