package com.inet.report.filechooser.search;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Task that runs a search on the repository and resolves the found paths to files.
 */
public class SearchTask extends AsyncCallback<List<FileItem>, Integer> {

    private final Folder rootFolder;

    private String searchText;

    /**
     * Create a new instance.
     * 
     * @param searchText the search text.
     * @param rootFolder the search base folder.
     */
    public SearchTask(String searchText, Folder rootFolder) {
        this.searchText = searchText;
        this.rootFolder = rootFolder;
    }

    /**
     * Run the search, see {@link #call()}.
     * 
     * @return the search results mapped to the model. The results are represented by real {@link FileItem} instances.
     * @throws Exception if an error occurs.
     */
    public List<FileItem> runSearch() throws Exception {
        HashMap<String, Folder> resolvedFolders = new HashMap<String, Folder>();
        setMessage("Generating search result on server"); //$NON-NLS-1$
        // The progress is indeterminate while the server search runs, because the number of paths
        // is not yet known.
        setType(AsyncWorker.Type.INDETERMINATE);

        List<FileItem> results = new ArrayList<FileItem>();
        if (this.rootFolder != null) {
            Folder root = this.rootFolder;
            List<String> paths = root.getRepositoryConnection().search(searchText);
            // Cancellation returns null, not a partial list.
            if(isCancelled()){
                return null;
            }
            // set progress values
            DefaultBoundedRangeModel rangeModel = new DefaultBoundedRangeModel();
            setProgressModel(rangeModel);
            rangeModel.setMinimum(0);
            rangeModel.setMaximum(100);
            rangeModel.setValue(0);
            setType(AsyncWorker.Type.DETERMINATE);

            if (paths.size() > 0) {
                // Each path advances progress by 100/n. With 3 paths the bar shows 33, 67 and then
                // 100.
                double subProgress = 100.0 / paths.size();

                double progress = 0.0;
                // Top-level folders are loaded once and matched by name for every path.
                List<Folder> topFolders = root.getFolders();

                for (String path : paths) {
                    if (isCancelled()) {
                        return null;
                    }
                    Folder parent = root;
                    // The last element is the file name and the rest are folders. "/a/b/r.rpt"
                    // splits into "", "a", "b", "r.rpt", and the empty element is skipped.
                    String[] pathElements = path.split("/"); //$NON-NLS-1$
                    String currentPath = ""; //$NON-NLS-1$
                    for (int i = 0; i < pathElements.length - 1; i++) {
                        if (isCancelled()) {
                            return null;
                        }
                        String id = pathElements[i];
                        if (id.length() != 0) {
                            if(currentPath.length() > 0){
                                currentPath += "/"; //$NON-NLS-1$
                            }
                            currentPath += id;
                            // While the parent is still the root, the accumulated path is compared
                            // with top-level folder names. If none matches, the next segment is
                            // tried joined, e.g. "a/b".
                            if(i == 0 || parent.equals(root)){
                                Folder top = null;
                                
                                // look up top level folders in the already loaded list
                                for(Folder next : topFolders){
                                    if(next.getName().equals(currentPath)){
                                        top = next;
                                        break;
                                    }
                                }
                                // keep the current parent if no top level folder matches
                                if (top != null) {
                                    parent = top;
                                }
                            } else {
                                // This cache spans all paths, so a folder shared by many results
                                // is fetched once. A stored null reads as a miss and is fetched
                                // again.
                                Folder mapFolder = resolvedFolders.get(currentPath);
                                if(mapFolder != null){
                                    parent = mapFolder;
                                } else {
                                    parent = parent.getFolder(id);
                                    resolvedFolders.put(currentPath, parent);
                                }
                            }
                            // An unresolved folder drops this path, but progress still advances.
                            if (parent == null) {
                                break;
                            }
                        }
                    }
                    if (parent != null) {
                        if (isCancelled()) {
                            return null;
                        }
                        FileItem result = parent.getFile(pathElements[pathElements.length - 1]);
                        // Only files that still exist are returned.
                        if (result != null && result.exists()) {
                            results.add(result);
                        }
                    }
                    progress += subProgress;
                    rangeModel.setValue((int) Math.round(progress));
                }
            }
        }
        return results;

    }

    /**
     * {@inheritDoc}
     * 
     * @return the search result.
     * @throws Exception if an error occurs.
     */
    @Override
    public List<FileItem> call() throws Exception {
        return runSearch();
    }
}
