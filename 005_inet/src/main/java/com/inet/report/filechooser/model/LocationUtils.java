package com.inet.report.filechooser.model;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.model.json.JsonFolder;
import com.inet.report.filechooser.model.local.LocalFile;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalLocation;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

/**
 * Utility methods for locations and elements.
 */
public class LocationUtils {

    /**
     * One static set shared by all locations. As a HashSet it registers each listener once and
     * notifies in no fixed order.
     */
    private static HashSet<ElementChangedListener> elementChangedListeners = new HashSet<>();

    public static void addElementChangedListener(final ElementChangedListener ecl) {
        elementChangedListeners.add(ecl);
    }

    public static void removeElementChangedListener(final ElementChangedListener ecl) {
        elementChangedListeners.remove(ecl);
    }

    public static void fireElementChanged(final IElement element) {
        // Iterates the live set. A listener that adds or removes listeners during its callback
        // triggers ConcurrentModificationException.
        for (ElementChangedListener ecl : elementChangedListeners) {
            ecl.onElementChanged(element);
        }
    }

    /**
     * Find the IFolder or IFile for the given URL and make all parent folders in the IFolder tree.
     * 
     * @param locations
     *            the locations from which we want to retrieve the folder or file
     * @param url
     *            the URL of the documents we are looking for
     * @param forFiles
     *            <code>true</code> if only the file is used, if <code>false</code> then also folders might be returned
     * @return the resulting IFolder or IFile or null if nothing found
     */
    public static IElement findFileOrFolderForURL(final ILocation[] locations, URL url, boolean forFiles) {
        // Lowercased so that "HTTP" and "https" both start with "http".
        String protocol = url.getProtocol().toLowerCase();
        for (ILocation location : locations) {
            // A location is skipped when exactly one of these holds: the URL is http(s), or the
            // location is the repository. The first location that passes decides the result, even
            // when it resolves to null.
            if (protocol.startsWith("http") ^ location.isRepository()) {
                continue;
            }
            return resolveFileOrFolder(findMostMatchingRoot(location, url), url, forFiles);
        }
        return null;
    }

    /**
     * @param folder
     *            folder of the root folder, e.g. "C:/df/"
     * @param dest
     *            URL of the destination folder or file.
     * @param forFiles
     *            <code>true</code> if only the file is used, if <code>false</code> then also folders might be returned
     * @return the destination IFile or IFolder or null if not found
     */
    private static IElement resolveFileOrFolder(IFolder folder, URL dest, boolean forFiles) {
        if (folder == null) {
            return null;
        }
        String rootPath = folder.getAbsolutePath(); // root path
        String destPath;
        // Local folders use the absolute OS path of the file URL, and other folders use the URL
        // text. new File(URI) throws IllegalArgumentException for a non-file URI, which is caught
        // below and replaced by the URL's file part.
        try {
            if (folder instanceof LocalFolder) {
                destPath = new File(dest.toURI()).getAbsolutePath(); // complete file url
            } else {
                destPath = dest.toString();
            }
        } catch (URISyntaxException ex) {
            //something like backslashes so just use the string
            destPath = dest.toString();
        } catch (Throwable ex) {
            destPath = new File(dest.getFile()).getAbsolutePath();
        }
        ILocation loc = folder.getLocation();
        // UNC paths, starting with two backslashes, on a local location are built from the file
        // system rather than found by walking the folder tree.
        if (destPath.startsWith("\\\\") && loc instanceof LocalLocation) {
            // network file but is not mapped as drive -> is root when it directory else take the first parent
            File file = new File(destPath);
            // A directory becomes a folder, and a file becomes a LocalFile only when forFiles is
            // set. Otherwise the nearest existing parent directory is returned, or folder itself
            // if there is none.
            if (file.isDirectory()) {
                return new LocalFolder(file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                        (LocalLocation)loc);
            } else if (forFiles) {
                return new LocalFile(file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                        (LocalLocation)loc);
            }
            while (file != null) {
                if (file.isDirectory()) {
                    return new LocalFolder(file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                            (LocalLocation)loc);
                }
                file = file.getParentFile();
            }
            return folder;
        }
        // Example: root "/data/" with dest "/data/a/b.rpt" becomes root "/data", which leaves
        // subPath "/a/b.rpt" and then "a/b.rpt".
        if (rootPath.endsWith("/") && !destPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        String subPath = destPath;
        // Removes the first occurrence of rootPath wherever it appears and keeps the text on both
        // sides. If rootPath is not found, the whole destination path is used.
        int beginIndex = subPath.indexOf(rootPath);
        if (beginIndex >= 0) {
            //remove rootPath from subpath
            int endIndex = beginIndex + rootPath.length();
            subPath = (beginIndex > 0 ? destPath.substring(0, beginIndex) : "")
                    + (endIndex < destPath.length() ? destPath.substring(endIndex) : "");
        }
        subPath = subPath.replace(File.separatorChar, '/');
        if (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }

        // With no separator left, the path names a direct child: a file when forFiles is set,
        // otherwise a subfolder, or folder itself for an empty subPath. Otherwise the method
        // descends one level and recurses with the same URL, and the next call strips the child's
        // path.
        int index = subPath.indexOf('/');
        if (index == -1) {
            if (forFiles) {
                // file -> find it a return
                return folder.getFile(subPath);
            } else {
                // folder -> find it a return
                if (subPath.length() == 0) {
                    return folder;
                } else {
                    return folder.getFolder(subPath);
                }
            }
        } else {
            //folder -> find it a continue
            IFolder nextFolder = folder.getFolder(subPath.substring(0, index));
            if (nextFolder != null) {
                return resolveFileOrFolder(nextFolder, dest, forFiles);
            } else {
                // Returns null as soon as an intermediate folder is missing.
                return null;
            }
        }
    }

    /**
     * Finds the IElement that is referenced by the URL.
     * 
     * @param testFolders
     *            the locations that should be tried
     * @param dest
     *            the URL that will be analyzed
     * @return the IElement of the URL. May be <code>null</code> is no matching resource is found.
     * @see #resolveFolderElement(IFolder, URL)
     */
    public static IElement getMostMathingPathElement(final ILocation[] testFolders, final URL dest) {
        for (ILocation test : testFolders) {
            IElement element = resolveFolderElement(findMostMatchingRoot(test, dest), dest);
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    /**
     * @param folder
     *            folder of the root folder, e.g. "C:/df/"
     * @param dest
     *            URL of the destination folder or file.
     * @return the destination IFile or IFolder or null if not found
     */
    private static IElement resolveFolderElement(IFolder folder, URL dest) {
        if (folder == null) {
            return null;
        }
        String rootPath = folder.getAbsolutePath(); // root path
        String destPath;
        try {
            if (folder instanceof LocalFolder) {
                destPath = new File(dest.toURI()).getAbsolutePath(); // complete file url
            } else {
                destPath = dest.toString();
            }
        } catch (URISyntaxException ex) {
            //something like backslashes so just use the string
            destPath = dest.toString();
        } catch (Throwable ex) {
            destPath = new File(dest.getFile()).getAbsolutePath();
        }
        ILocation loc = folder.getLocation();
        // A UNC path always yields a LocalFile without a parent, even when it names a directory.
        if (destPath.startsWith("\\\\") && loc instanceof LocalLocation) {
            // network file but is not mapped as drive
            File file = new File(destPath);
            // do not know i f i have already resolve this path. So return it as file if not resolve in folder hierachie
            return new LocalFile(file, null, (LocalLocation)loc);
        }
        if (rootPath.endsWith("/") && !destPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        //OS related handling of lowercases.
        if (OS.isWindows()) {
            // On Windows both paths are lowercased so root matching ignores case. The lowercased
            // subPath is then used for the child lookups.
            destPath = destPath.toLowerCase();
            rootPath = rootPath.toLowerCase();
        }

        // replace removes every occurrence of rootPath, not only the leading one.
        String subPath = destPath.replace(rootPath, "");
        subPath = subPath.replace(File.separatorChar, '/');
        if (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }

        int index = subPath.indexOf('/');
        // For a single segment a folder is tried before a file. If neither exists, folder itself
        // is returned below.
        if (index == -1) {
            // first check for a folder
            IFolder childFolder = folder.getFolder(subPath);
            if (childFolder != null) {
                return childFolder;
            }

            //test for file as last resort
            IFile childFile = folder.getFile(subPath);
            if (childFile != null) {
                return childFile;
            }
        } else {
            IFolder nextFolder = folder.getFolder(subPath.substring(0, index));
            if (nextFolder != null) {
                return resolveFolderElement(nextFolder, dest);
            }
        }

        // Falls back to the deepest folder reached when a child is missing, so a non-null start
        // never gives null.
        return folder;
    }

    /**
     * find the root of the location that matches the url
     *
     * @param location
     *            the location to be tested
     * @param url
     *            the url
     * @return the most matching IFolder
     */
    public static IFolder findMostMatchingRoot(ILocation location, URL url) {
        // The longest matching root path wins. Example: roots "/" and "/data" with the path
        // "/data/x" choose "/data", because length 5 is greater than 1.
        int rootMatch = 0;
        IFolder folder = null;
        String pathToTest;
        try {
            // The same conversion and fallbacks as in resolveFileOrFolder: an absolute OS path for
            // local locations, otherwise the URL text.
            if (location instanceof LocalLocation) {
                pathToTest = new File(url.toURI()).getAbsolutePath(); // complete file url
            } else {
                pathToTest = url.toString();
            }
        } catch (URISyntaxException ex) {
            //something like backslashes so just use the string
            pathToTest = url.toString();
        } catch (Throwable ex) {
            pathToTest = new File(url.getFile()).getAbsolutePath();
        }

        List<? extends IFolder> roots = location.getRoots();
        if (roots != null) {
            for (IFolder root : roots) {
                String path = root.getAbsolutePath();
                // On Windows a UNC path returns at once the root whose path equals
                // LocalLocation.getNetworkFile(), ignoring case.
                if (OS.isWindows() && pathToTest.startsWith("\\\\")) {
                    // network file but is not mapped as drive -> check if it is a network mapped file
                    File networkFile = LocalLocation.getNetworkFile();
                    if (networkFile != null && networkFile.getAbsolutePath().equalsIgnoreCase(root.getAbsolutePath())) {
                        return root;
                    }
                }
                // The trailing slash is dropped only from paths longer than one character, so the
                // root "/" stays "/".
                if (path.length() > 1 && path.endsWith("/") && !pathToTest.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                // This is a plain prefix test, also done case-insensitively on Windows, so "/data"
                // matches "/database/x" as well.
                if (pathToTest.startsWith(path)
                        || OS.isWindows() && pathToTest.toLowerCase().startsWith(path.toLowerCase())) {
                    // On equal length, a JsonFolder root with a non-null cookie replaces the
                    // earlier match. Otherwise the first match is kept.
                    if (path.length() < rootMatch) {
                        continue;
                    } else if (path.length() == rootMatch) {
                        if (root instanceof JsonFolder) {
                            JsonFolder jsonFolder = (JsonFolder)root;
                            String cookie = jsonFolder.getJsonConnector().getCookie();
                            if (cookie != null) {
                                //same size but one of the folders has cookie -> take this one
                                rootMatch = path.length();
                                folder = root;
                            }
                        }
                        continue;
                    }
                    rootMatch = path.length();
                    folder = root;
                }
            }
        }

        // clear the cache of the matching repository root
        if (folder instanceof JsonFolder) {
            ((JsonFolder)folder).clearCache();
        }

        // Returns null when the location has no roots or no root path is a prefix of the URL path.
        return folder;
    }

}
