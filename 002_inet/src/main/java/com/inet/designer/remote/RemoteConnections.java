package com.inet.designer.remote;

import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.drive.DriveRepository;
import com.inet.report.filechooser.model.drive.DriveRoot;
import com.inet.report.filechooser.model.json.RemoteRepository;
import com.inet.report.filechooser.model.json.RemoteRoot;
import com.inet.report.filechooser.model.local.LocalRoot;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Keeps the active connection that is used by the remote engine for connections
 * and files and keeps the list of all defined repositories.
 */
public class RemoteConnections {

    /**
     * All defined repositories that could be used for remote files
     */
    private static final List<Repository> repositories;

    /**
     * The current active repository.
     */
    private static Repository activeRepository;

    /**
     * FileRoots: <br>
     * 0 : Local file roots  <br>
     * 1 : Remote server roots  <br>
     * 2 : Remote drive roots  <br>
     */
    private static final RootEntry[] models;

    /**
     * Cache for all FileEntries by their URL.
     */
    private static ConcurrentHashMap<URL, FileEntry> fileCache;

    static {
        // Must be assigned before the roots are built below, because the remote and drive roots
        // receive this list.
        repositories = new ArrayList<Repository>();
        try {
            // This runs while models is still null, so setRepositories skips the root refresh on
            // this first call. Any failure here is only logged, leaving the list empty and the
            // class usable.
            setRepositories(loadRepositories());
        } catch (Throwable t) {
            DesignerLog.logError(t);
        }

        // FileRoots
        models = new RootEntry[]{new LocalRoot(), new RemoteRoot(repositories), new DriveRoot(repositories)};

        // Keys are URLs; getFileCache also retries with normalized forms of the URL.
        fileCache = new ConcurrentHashMap<URL, FileEntry>();
    }

    /**
     * Sets the entire list of repositories.
     *
     * @param rep the list of new repositories
     */
    public static void setRepositories(List<Repository> rep) {
        // Each entry is copied into a new DriveRepository or RemoteRepository with a null root.
        // Entries of any other type become RemoteRepository.
        repositories.clear();
        if (rep.size() > 0) {
            for (Repository rep2 : rep) {
                if (rep2 instanceof DriveRepository) {
                    repositories.add(new DriveRepository(null, rep2.getUrl(), rep2.getUser(), rep2.getPassword()));
                } else {
                    repositories.add(new RemoteRepository(null, rep2.getUrl(), rep2.getUser(), rep2.getPassword()));
                }
            }
        }
        // refresh active connection
        setActiveRepository(activeRepository);

        // models is null during the call from the static initializer.
        if (models != null) {
            for (RootEntry currentRoot : models) {
                currentRoot.refresh();
            }
        }
    }

    /**
     * Loads all repositories from the preferences of the Designer and adds
     * the legacy connection settings if no repository with the same URL exists.
     *
     * @return the list of new repositories
     */
    public static List<Repository> loadRepositories() {
        List<Repository> result = new ArrayList<Repository>();
        int index = 0;
        List<Repository> loadRep = new ArrayList<Repository>();

        // legacy connection settings
        String server = DesignerPrefs.getUserString("repository", "host", "");
        String port = DesignerPrefs.getUserString("repository", "port", "");
        String path = DesignerPrefs.getUserString("repository", "path", "");
        String user = DesignerPrefs.getUserString("repository", "user", "");
        String password = DesignerPrefs.getUserString("repository", "password", "");

        if (server.length() > 0) {
            String legacyRepositories = server + "\n" + port + "\n" + path + "\n" + user + "\n" + password;
            parseRepositoryEntry(legacyRepositories, loadRep);
        }

        // Numbered entries start at "repository1" and are read until the first missing index. A
        // gap ends the scan.
        while (true) {
            index++;
            String repositories = DesignerPrefs.getUserString("repository", "repository" + index, null);
            if (repositories == null) {
                break;
            }

            parseRepositoryEntry(repositories, result);
        }
        if (loadRep.size() > 0) {
            // add the legacy connection when the URLs are not equal
            List<Repository> toAdd = new ArrayList<Repository>();
            for (Repository rep : loadRep) {
                // Set when a numbered entry already has the same drive URL; the legacy entry is
                // then skipped.
                boolean add = false;
                for (Repository rep2 : result) {
                    if (rep2.getDriveUrlText().equals(rep.getDriveUrlText())) {
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    toAdd.add(rep);
                }
            }
            result.addAll(toAdd);
        }
        return result;
    }

    /**
     * Parse a repository entry in the preference format (host, port, path, user
     * and password, one per line), create a repository for it and add it to the
     * given list.
     *
     * @param repository the repository entry
     * @param result the list to which the new repository is added
     */
    private static void parseRepositoryEntry(String repository, List<Repository> result) {
        // An empty entry adds nothing. Missing trailing lines default to empty strings.
        if (repository.length() > 0) { //repository entry available
            String host = "";
            String port = "";
            String path = "";
            String user = "";
            String password = "";

            String[] lines = repository.split("\n");
            if (lines.length >= 1) {
                host = lines[0];
            }
            if (lines.length >= 2) {
                port = lines[1];
            }
            if (lines.length >= 3) {
                path = lines[2];
            }
            if (lines.length >= 4) {
                user = lines[3];
            }
            if (lines.length >= 5) {
                password = lines[4];
            }

            // check for protocol if not found set http as default
            if (!host.matches("^\\w+://.*$")) {
                host = "http://" + host;
            }
            // A port that is not a number, or is zero or negative, is dropped below.
            int portNumber = 0;
            try {
                portNumber = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                // just ignore. we can handle non number ports
            }
            if (portNumber > 0) {
                // add port only if it is not the default port.
                port = ":" + portNumber;
                if (host.toLowerCase().startsWith("http://")) {
                    if (portNumber == 80) {
                        port = "";
                    }
                } else if (host.toLowerCase().startsWith("https://")) {
                    if (portNumber == 443) {
                        port = "";
                    }
                }
            } else {
                // no port. remove invalid/0 value
                port = "";
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // A path ending in "/repository" (case-insensitive) makes a RemoteRepository. Every
            // other path makes a drive repository.
            if (path.toLowerCase().endsWith("/repository")) {
                try {
                    // An invalid URL is only logged, and nothing is added.
                    URL url = new URL(host + port + path);
                    result.add(new RemoteRepository(null, url, user, password));
                } catch (MalformedURLException e) {
                    DesignerLog.logError(e);
                }
            } else {
                // add a drive repository, appending "/drive" to the path if missing
                if (!path.toLowerCase().endsWith("/drive")) {
                    path = path + "/drive";
                }
                try {
                    URL url = new URL(host + port + path);
                    result.add(new DriveRepository(null, url, user, password));
                } catch (MalformedURLException e) {
                    DesignerLog.logError(e);
                }
            }
        }
    }

    /**
     * Load the folders of the local roots in the background.
     */
    public static void startPreloader() {
        Thread preloader = new Thread(new Runnable() {

            @Override
            public void run() {
                // only local roots are preloaded, remote roots are loaded lazily
                for (RootEntry root : getModels()) {
                    if (root instanceof LocalRoot localRoot) {
                        List<FolderEntry> rootFolders = localRoot.getRootFolders();
                        if (rootFolders != null) {
                            for (FolderEntry f : rootFolders) {
                                // Only the call matters: it loads the display names in the
                                // background, so the file chooser later finds them ready.
                                f.getDisplayName();
                            }
                        }
                    }
                }
            }
        });

        preloader.setName("FilechooserPreloader");
        // Daemon thread, so an unfinished preload never keeps the application running.
        preloader.setDaemon(true);
        preloader.start();
    }

    /**
     * Set the active repository and add it to the list of all repositories.
     *
     * @param activeRepository the active Repository
     */
    public static void setActiveRepository(Repository activeRepository) {
        // The previous active repository is taken out of the list, so at most one active entry is
        // ever in it.
        if (RemoteConnections.activeRepository != null) {
            repositories.remove(RemoteConnections.activeRepository);
        }
        if (activeRepository != null) {
            repositories.add(activeRepository);
        }
        RemoteConnections.activeRepository = activeRepository;
    }

    /**
     * Gets the active repository.
     *
     * @return the active repository
     */
    public static Repository getActiveRepository() {
        return activeRepository;
    }

    /**
     * Gets the all repositories.
     *
     * @return all repositories.
     */
    public static List<Repository> getRepositories(boolean addActiveRepostory) {
        List<Repository> result = new ArrayList<Repository>();
        // With no active repository, all repositories are returned as a copy.
        if (activeRepository == null) {
            result.addAll(repositories);
        } else if (addActiveRepostory) {
            // Entries sharing the active repository's drive URL are replaced by the active one,
            // which is always appended last.
            for (Repository rep : repositories) {
                if (!rep.getDriveUrlText().equals(activeRepository.getDriveUrlText())) {
                    result.add(rep);
                }
            }
            result.add(activeRepository);
        } else {
            for (Repository rep : repositories) {
                // Here only the active instance itself (by equals) is left out. Other entries with
                // the same URL stay.
                if (!rep.equals(activeRepository)) {
                    result.add(rep);
                }
            }
        }
        return result;
    }

    /**
     * Find a Repository in the list of repositories by the given url.
     *
     * @param urlText the drive url text of the repository.
     * @return the Repository or null if no repository with this drive url was
     *         found.
     */
    public static Repository findRepository(String urlText) {
        // The active repository wins over a list entry with the same drive URL.
        if (activeRepository != null && activeRepository.getDriveUrlText().equals(urlText)) {
            return activeRepository;
        }
        for (Repository rep : repositories) {
            if (rep.getDriveUrlText().equals(urlText)) {
                return rep;
            }
        }
        return null;
    }

    /**
     * Find the Repository of the remote root that contains the given url.
     *
     * @param url the url of a remote file.
     * @return the Repository or null if no remote root for this url was
     *         found.
     */
    public static Repository findRepositoryForUrl(URL url) {
        String protocol = url.getProtocol().toLowerCase();
        for (RootEntry root : models) {
            // Only http and https URLs are matched. Drive roots are always searched, but the
            // remote server root only when the URL path ends with "repository".
            if (protocol.startsWith("http") && root.isRemote()) {
                if (!(root instanceof RemoteRoot)
                    || (url.getPath().endsWith("repository") && root instanceof RemoteRoot)) {
                    FolderEntry folder = FileResolver.findRoot(root, url);
                    if (folder != null) {
                        return folder.getConnection();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Registers a FileEntry using the url of that FileEntry.
     *
     * @param url   the url from the FileEntry
     * @param value the FileEntry that is referenced by this url.
     */
    public static void putFileCache(URL url, FileEntry value) {
        fileCache.put(url, value);
    }

    /**
     * Find a FileEntry in the cache using its url.
     *
     * @param url the url to search for
     * @return return the found FileEntry or null if not found.
     */
    public static FileEntry getFileCache(URL url) {
        // Exact key first, then the URL rebuilt from its string form, then the form from
        // IOFunctions. Each later attempt uses the result of the one before when that succeeded.
        FileEntry fe = fileCache.get(url);
        if (fe != null) {
            return fe;
        }
        try {
            url = new URL(DesignerUtils.urlToString(url));
            fe = fileCache.get(url);
        } catch (IOException e) {
            DesignerLog.logError(e);
        }

        if (fe == null) {
            url = IOFunctions.getURLFromString(DesignerUtils.urlToString(url));
            if (url != null) {
                fe = fileCache.get(url);
            }
        }
        return fe;
    }

    /**
     * Remove a file/url from the cache.
     *
     * @param url the key, the URL, that should be removed.
     */
    public static void removeFileCache(URL url) {
        fileCache.remove(url);
    }

    /**
     * Accessor to the list of all FileRoots. See the FileRoots description for
     * the order of the roots.
     *
     * @return the array of RootEntry
     */
    public static RootEntry[] getModels() {
        return models;
    }

    /**
     * Find the repository of the parent of a FileEntry.
     *
     * @param fe the FileEntry for which the Repository is returned.
     * @return the Repository, or null if the FileEntry is null
     */
    public static Repository getRepositoryFor(FileEntry fe) {
        if (fe == null) {
            return null;
        }
        // Throws if the entry has no parent. Only a null entry gives null.
        return fe.getParent().getConnection();
    }

    /**
     * Create a Repository from a remote URL. This method tries to find the
     * location of the Repository/Drive root in the full URL.
     *
     * @param path the full URL to the remote file.
     * @return the Repository for this path.
     * @throws MalformedURLException if we try to create a new URL using the extracted URL parts.
     */
    public static Repository createRepositoryFromUrl(URL path) throws MalformedURLException {
        return createRepository(null, path, null, null);
    }

    /**
     * Create a new Repository with the handled root, url, user and password.
     *
     * @param root     the root which is the parent of this Repository
     * @param url      the URL to the Repository
     * @param user     the user name for the connection or null if not needed or
     *                 already placed in the URL.
     * @param password the password for the connection or null if not needed or
     *                 already placed in the URL.
     * @return the new Repository
     * @throws MalformedURLException if we try to create a new URL using the extracted URL parts.
     */
    public static Repository createRepository(@Nonnull RootEntry root, @Nonnull URL url, String user, String password)
        throws MalformedURLException {
        String urlText = url.toString();
        int index = urlText.indexOf("repository/");
        if (index > 0) {
            urlText = urlText.substring(0, index + "repository/".length() - 1);
            return new RemoteRepository((RemoteRoot)root, new URL(urlText), user, password);
        } else if (urlText.endsWith("repository")) {
            urlText = urlText.substring(0, urlText.length() - "repository".length() - 1);
            return new RemoteRepository((RemoteRoot)root, new URL(urlText), user, password);
        } else {
            // Any URL without "repository" is taken as the drive root as is.
            return new DriveRepository((DriveRoot)root, new URL(urlText), user, password);
        }
    }
}
