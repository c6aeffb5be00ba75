/*
 * Collects the URLs of tutorial archives (files ending in ".tut") and lets callers look them up by
 * file name. The constructor fills three lists, one per source: a "tutorials/" index next to a jar
 * loaded over http, a "tutorials" folder under the base directory, and the jar that holds
 * BaseLocator. addTutorial can append further URLs to the list matching their protocol.
 * findTutorial and getUniqueTutorials both search in folder, jar, http order, so a local copy of a
 * name wins over a remote one. The public lookup and add methods are synchronized on the instance,
 * so additions never interleave with a search.
 */
package com.inet.designer.welcome;

import com.inet.classloader.BaseLocator;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.welcome.TutorialRef.TutorialKind;
import com.inet.plugin.fs.ResourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The tutorial registry provides access to the found tutorials.
 */
public class TutorialRegistry {

    /**
     * URLs whose protocol starts with "http", so https is included; filled by scanHttpTutorials
     * and by addTutorial.
     */
    private ArrayList<URL> httpTutorials;

    /**
     * URLs with the "file" protocol, from the tutorials folder or from addTutorial.
     */
    private ArrayList<URL> fileTutorials;

    /**
     * URLs with the "jar" protocol, from the BaseLocator jar or from addTutorial.
     */
    private ArrayList<URL> jarTutorials;

    /**
     * Create the registry and start a search for internal tutorials
     */
    public TutorialRegistry() {
        DesignerLog.debug("Loading tutorials ...");

        // Each scan returns a new, possibly empty list and never null, so the size calls and the
        // later searches need no null checks.
        httpTutorials = scanHttpTutorials();
        DesignerLog.debug("Found " + httpTutorials.size() + " http tutorials.");

        fileTutorials = scanFolderTutorials();
        DesignerLog.debug("Found " + fileTutorials.size() + " file tutorials.");

        jarTutorials = scanJarTutorials();
        DesignerLog.debug("Found " + jarTutorials.size() + " jar tutorials.");
    }

    /**
     * Find a tutorial by the archive name. The file path is ignored.
     * 
     * @param tutorialName
     *            the relative ot absolute path of the tutorial archive.
     * @return the ref if found, null if not found
     */
    public synchronized TutorialRef findTutorial(String tutorialName) {
        // Reduces the argument to its bare file name, so "docs/Intro.TUT" becomes "intro.tut",
        // which is then compared case-insensitively against the end of each stored path.
        int pos = tutorialName.lastIndexOf('/');
        if (pos != -1) {
            tutorialName = tutorialName.substring(pos + 1);
        }
        tutorialName = tutorialName.toLowerCase();
        // Names without the ".tut" extension return null without searching any list.
        if (!tutorialName.endsWith(".tut")) {
            return null;
        }
        // The folder list is searched first, then jar, then http, and the first hit's list decides
        // the returned kind.
        for (URL url : fileTutorials) {
            if (url.getPath() != null && url.getPath().toLowerCase().endsWith(tutorialName)) {
                return new TutorialRef(url, TutorialKind.folder);
            }
        }
        for (URL url : jarTutorials) {
            if (url.getPath() != null && url.getPath().toLowerCase().endsWith(tutorialName)) {
                return new TutorialRef(url, TutorialKind.jar);
            }
        }
        for (URL url : httpTutorials) {
            if (url.getPath() != null && url.getPath().toLowerCase().endsWith(tutorialName)) {
                return new TutorialRef(url, TutorialKind.http);
            }
        }
        return null;
    }

    /**
     * Adds a tutorial to the list that matches its protocol.
     * 
     * @param newTutorial
     *            the url of the tutorial, can be null
     */
    public synchronized void addTutorial(URL newTutorial) {
        if (newTutorial != null) {
            String protocoll = newTutorial.getProtocol();
            if (protocoll != null) {
                // Each list is checked with contains (URL.equals) first, so adding the same URL
                // twice keeps one entry; a protocol matching none of the three tests, such as
                // "ftp", is dropped.
                if (protocoll.toLowerCase().startsWith("http") && !httpTutorials.contains(newTutorial)) {
                    httpTutorials.add(newTutorial);
                }
                if (protocoll.equalsIgnoreCase("file") && !fileTutorials.contains(newTutorial)) {
                    fileTutorials.add(newTutorial);
                }
                if (protocoll.equalsIgnoreCase("jar") && !jarTutorials.contains(newTutorial)) {
                    jarTutorials.add(newTutorial);
                }
            }
        }
    }

    /**
     * @return A list with all tutorials and no duplicates
     */
    public synchronized ArrayList<URL> getUniqueTutorials() {
        ArrayList<String> alias = new ArrayList<String>();
        ArrayList<URL> result = new ArrayList<URL>();

        for (URL url : fileTutorials) {
            String name = fileNameKey(url);
            if (!alias.contains(name)) {
                alias.add(name);
                result.add(url);
            }
        }
        for (URL url : jarTutorials) {
            String name = fileNameKey(url);
            if (!alias.contains(name)) {
                alias.add(name);
                result.add(url);
            }
        }
        for (URL url : httpTutorials) {
            String name = fileNameKey(url);
            if (!alias.contains(name)) {
                alias.add(name);
                result.add(url);
            }
        }

        return result;
    }

    /**
     * Key used to detect duplicates across protocols. For "jar:file:/app/d.jar!/tut/A.tut",
     * getPath gives "file:/app/d.jar!/tut/A.tut", and the key is "a.tut".
     */
    private String fileNameKey(URL url) {
        String path = url.getPath();
        int pos = path.lastIndexOf('/');
        if (pos != -1) {
            path = path.substring(pos + 1);
        }
        return path.toLowerCase();
    }

    /**
     * Scans tutorials in the jar of the class loader base class.
     * 
     * @return a list with all tutorials in reach
     */
    private ArrayList<URL> scanJarTutorials() {
        Class<?> base = BaseLocator.class;
        // Resolves BaseLocator's own class file; when it was loaded from a jar this is a jar: URL,
        // which yields a JarURLConnection below.
        URL url = base.getResource(base.getSimpleName() + ".class");
        URLConnection connection = null;
        try {
            // If opening fails, connection stays null, the instanceof test below fails, and an
            // empty list is returned.
            connection = url.openConnection();
        } catch (IOException e) {
            DesignerLog.error(e);
        }
        ArrayList<URL> result = new ArrayList<URL>();
        if (!(connection instanceof JarURLConnection)) {
            return result;
        }
        JarURLConnection jConn = (JarURLConnection)connection;
        // Only a jar reached through a file URL is scanned here; a jar loaded over http is handled
        // by scanHttpTutorials instead.
        if (!jConn.getJarFileURL().getProtocol().startsWith("file")) {
            return result;
        }
        try {
            JarFile jarFile = jConn.getJarFile();
            Enumeration<JarEntry> jes = jarFile.entries();
            while (jes.hasMoreElements()) {
                JarEntry je = jes.nextElement();
                // Unlike the folder scan, this extension test is case-sensitive.
                if (je.getName().endsWith(".tut")) {
                    // Builds an entry URL such as
                    // "jar:file:/app/designer.jar!/tutorials/intro.tut" from the jar's file URL
                    // and the entry name.
                    result.add(new URL("jar:" + jConn.getJarFileURL() + "!/" + je.getName()));
                }
            }
        } catch (IOException e) {
            // An I/O failure while listing entries keeps the entries already collected.
            DesignerLog.error(e);
        }
        return result;
    }

    /**
     * Scans tutorials in the application folder root/tutorials
     * 
     * @return a list with all tutorials in reach
     */
    private ArrayList<URL> scanFolderTutorials() {
        ArrayList<URL> result = new ArrayList<URL>();
        // Looks only at direct children of the "tutorials" folder; subfolders are not searched.
        ResourceFile folder = BaseLocator.getBaseDirectory().createChild("tutorials");
        if (folder.isDirectory()) {
            ResourceFile[] children = folder.listFiles();
            // listFiles may return null, for example when the folder cannot be read, and that is
            // treated as no tutorials.
            if (children != null) {
                for (ResourceFile file : children) {
                    try {
                        if (file.getName().toLowerCase().endsWith(".tut")) {
                            URL url = file.getURL();
                            if (!result.contains(url)) {
                                result.add(url);
                            }
                        }
                    } catch (MalformedURLException e) {
                        // A file whose URL cannot be formed is logged at debug level and skipped,
                        // and the scan continues with the next child.
                        DesignerLog.debug(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Scans tutorials listed in the folder "tutorials/" next to the jar if the jar was loaded over http.
     * 
     * @return a list with all tutorials in reach
     */
    public ArrayList<URL> scanHttpTutorials() {
        // Uses the same class-file lookup as scanJarTutorials, but proceeds only when the jar was
        // loaded over http or https.
        Class<?> base = BaseLocator.class;
        URL url = base.getResource(base.getSimpleName() + ".class");
        URLConnection connection = null;
        try {
            connection = url.openConnection();
        } catch (IOException e) {
            DesignerLog.error(e);
        }
        ArrayList<URL> result = new ArrayList<URL>();
        if (!(connection instanceof JarURLConnection)) {
            return result;
        }
        URL jarFile = ((JarURLConnection)connection).getJarFileURL();
        if (!jarFile.getProtocol().startsWith("http")) {
            return result;
        }
        try {
            URL src = new URL(jarFile, "tutorials/");
            // The response is read as plain text, one name per line, with the platform default
            // charset.
            InputStream inputStream = src.openConnection().getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && line.toLowerCase().endsWith(".tut")) {
                    result.add(new URL(src, line));
                }
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            // A missing or unreadable index is only logged at debug level; whatever was read
            // before the failure is still returned.
            DesignerLog.debug("Welcome: tutorial index problem: " + e.getMessage());
            DesignerLog.debug(e);
        }
        return result;
    }

}
