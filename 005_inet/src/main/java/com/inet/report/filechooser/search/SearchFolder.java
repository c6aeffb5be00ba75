/*
 * Wraps a list of search hits as a folder, so the file chooser can list them like the contents of
 * any folder. It also keeps the folder that was searched and the query that produced the hits.
 * Only getFiles, the query accessors, getBaseFolder and getRepositoryConnection carry data. Every
 * other member of the folder contract answers with null, zero or false, or does nothing.
 */
package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RefreshListener;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RepositoryRoot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A virtual folder to display search results. The search results are represented by 
 * the real {@link FileItem} instances. This folder never exists in the repository. 
 */
public class SearchFolder implements Folder {

    /**
     * Held by reference, so later changes to the list given to the constructor show up in
     * getFiles. May be null.
     */
    private final List<FileItem> results;
    
    /**
     * Not final: SearchPanel passes in the model's current query before it reruns a search with a
     * changed scope.
     */
    private SearchQuery query;

    /**
     * The folder the search was run from. SearchPanel unwraps a selected SearchFolder to this
     * folder to build path criteria and label its scope buttons.
     */
    private final Folder folder;

    /**
     * Stores all three arguments as given. Results and query may be null, but folder must be
     * non-null for getRepositoryConnection to work.
     */
    public SearchFolder(List<FileItem> results, Folder folder, SearchQuery query) {
        this.results = results;
        this.folder = folder;
        this.query = query;
    }
    
    public void setQuery(SearchQuery query){
        this.query = query;
    }

    @Override
    public List<FileItem> getFiles() {
        // Returns a new list on each call, so callers may change it without touching the stored
        // results. A null result list gives an empty list.
        List<FileItem> list = new ArrayList<FileItem>();
        if(results != null){
            list.addAll(results);
        }
        return list;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public Folder getBaseFolder() {
        return folder;
    }

    @Override
    public Folder getFolder(String id) {
        return null;
    }

    @Override
    public FileItem getFile(String name) {
        return null;
    }

    @Override
    public int getRights() {
        return 0;
    }

    @Override
    public void reload() {
    }

    @Override
    public FileItem createFile(String name, InputStream in) throws IllegalArgumentException, IOException {
        return null;
    }

    @Override
    public Folder createFolder(String name) throws IllegalArgumentException, IOException {
        return null;
    }

    @Override
    public List<Folder> getFolders() {
        return null;
    }

    @Override
    public Folder getRoot() {
        return null;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void setRights(int rights) {
    }

    @Override
    public String getFullName() {
        return null;
    }

    @Override
    public RepositoryRoot getRepositoryRoot() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Folder getParent() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Icon getIcon(boolean selected, boolean hover) {
        return null;
    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public void addRefreshListener(RefreshListener listener) {
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public Repository getRepositoryConnection() {
        // Answers with the repository connection of the searched folder, which is why the base
        // folder must not be null.
        return folder.getRepositoryConnection();
    }
}
