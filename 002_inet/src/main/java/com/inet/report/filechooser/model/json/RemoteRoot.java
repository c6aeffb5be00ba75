/*
 * Builds and caches the top-level folders for the remote repositories in a supplied list of
 * connections. Each RemoteRepository entry becomes a fresh RemoteRepository tied to this root,
 * with the same URL and credentials, wrapped in a parentless RemoteFolder; other kinds of
 * Repository are skipped. The sorted list is kept until refresh() clears it.
 */
package com.inet.report.filechooser.model.json;

import com.inet.report.BaseUtils;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import com.inet.report.filechooser.i18n.Messages;

/**
 * Handles a set of connections to remote repositories.<br>
 * <p>
 * <b>ICON</b><br>
 * There is no Icon for the main nodes.
 * </p>
 */
public class RemoteRoot implements RootEntry {

    private final List<Repository> connections;

    /**
     * Null means the list is built on the next getRootFolders call.
     */
    private List<RemoteFolder> children;

    public RemoteRoot(List<Repository> connections) {
        this.connections = connections;
    }

    @Override
    public String getDisplayName() {
        return Messages.get("location.remote.displayname");
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        return null;
    }

    @Override
    public List<? extends FolderEntry> getRootFolders() {
        if (children != null) {
            return children;
        }
        List<RemoteFolder> repositories = new ArrayList<>();
        for (Repository repo : connections) {
            if (repo instanceof RemoteRepository) {
                try {
                    // A RemoteRepository reports its base URL here, and setUrl turns path
                    // "/app/repository" back into "/app/" before rebuilding the same base, so the
                    // copy reaches the same server. A malformed URL is logged and skipped.
                    RemoteRepository remoteRepository = new RemoteRepository(this, new URL(repo.getDriveUrlText()), repo.getUser(), repo.getPassword());
                    repositories.add(new RemoteFolder(remoteRepository));
                } catch (MalformedURLException e) {
                    BaseUtils.debug(e);
                }
            }
        }
        Collections.sort(repositories, FolderEntry.FOLDER_ORDER);
        this.children = repositories;
        return repositories;
    }

    @Override
    public void refresh() {
        children = null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public boolean isRemote() {
        return true;
    }

}
