/*
 * Collects files and folders from clipboard data (lists of File or FileSystemItem objects, or
 * newline-separated URI text from a String or a stream) into a map from a source tree item to the
 * target folder, counting files as it goes. runCopy then walks that map and copies each entry
 * recursively, asking about overwrites and errors and advancing a determinate progress bar. The
 * cancelled flag and copiedCount are shared instance state, reset at the start of each paste.
 * Collection must finish before runCopy, because copiedCount becomes the progress maximum.
 */
package com.inet.report.filechooser.transferable;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.FileSystemItem;
import com.inet.report.filechooser.model.FolderItem;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Copies files and folders to the system clipboard and pastes them from it
 * into a folder.
 */
public class ClipboardFilePaste {

    /**
     * The system clipboard is looked up once, when the instance is created, and every copy and
     * paste method reads or writes it.
     */
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Set only by cancel() and cleared at the start of each paste. The collection loops and
     * copyEntry check it between steps, so a cancel stops the work at the next check, not at once.
     */
    private boolean cancelled;

    /**
     * Counts only files, including those found inside collected folders and URL entries, never
     * folders. runCopy uses it as the maximum of the progress model, and each copied file advances
     * the value by one.
     */
    private int copiedCount = 0;

    /**
     * Copy the specified node items to the clipboard
     *
     * @param parent parent component for dialogs
     * @param nodeItems nodes to copy
     */
    public void copyFilesToClipboard(Component parent, FileItem... nodeItems) {
        // Null or empty input leaves the current clipboard contents untouched.
        if (nodeItems == null || nodeItems.length == 0) {
            return;
        }
        Transferable fileTrans = new FileTransferable(nodeItems, parent);
        // Replaces the clipboard contents. A null owner means no ClipboardOwner is told when other
        // data later replaces these contents.
        clipboard.setContents(fileTrans, null);
    }

    /**
     * Copy the specified directory items to the clipboard
     *
     * @param parent parent component for dialogs
     * @param dir dir to copy
     */
    public void copyFolderToClipboard(Component parent, FolderItem dir) {
        // A null folder is a no-op, so the clipboard keeps its previous contents.
        if (dir == null) {
            return;
        }
        Transferable fileTrans = new FileTransferable(new FolderItem[] { dir }, parent);
        clipboard.setContents(fileTrans, null);
    }

    /**
     * Retrieves the files from the clipboard and copies them into the target directory.
     * 
     * @param parent the target component for dialogs
     * @param dir the target directory to copy file into
     * @param callback receives the progress and messages of the copy
     * @throws IllegalArgumentException if the clipboard data can not be used
     * @throws IOException if reading the clipboard data fails
     */
    public void pasteFromClipboard(
            Component parent,
            FolderItem dir,
            AsyncCallback<FolderItem, Integer> callback) throws IllegalArgumentException, IOException {
        // The message is set before the null check on dir, so a null target still shows this text
        // but copies nothing.
        callback.setMessage("Collection files and folders to be copied ...");
        HashMap<Object, FolderItem> toCopy = new HashMap<>(); // from source tree
                                                              // item to target directory

        // Do we have any transferable flavors from other FileSystems. Use all
        // flavors.
        cancelled = false;
        // Resetting here means a cancel() made before this call has no effect on the new paste.
        copiedCount = 0;
        if (dir == null) {
            return;
        }
        // Flavors are tried in the order getFlavors returns them. The first flavor that yields at
        // least one entry wins, and a flavor that yields nothing falls through to the next one.
        for (DataFlavor flavor : FileTransferable.getFlavors()) {
            if (cancelled) {
                return;
            }
            try {
                // An UnsupportedFlavorException moves on to the next flavor, while an IOException
                // from reading the data leaves the method through its throws clause.
                Object transferData = clipboard.getData(flavor);

                // A List is read element by element, and only File and FileSystemItem elements are
                // used.
                if (transferData instanceof List) {
                    collectList(dir, toCopy, transferData);
                    if (toCopy.size() > 0) {
                        break;
                    }
                } else if (transferData instanceof InputStream) {
                    // A stream is read fully into memory and then handled as URI text, with the
                    // flavor's charset used for decoding.
                    if (cancelled) {
                        return;
                    }
                    copyStreamData(dir, toCopy, flavor, transferData);
                    if (toCopy.size() > 0) {
                        break;
                    }
                } else if (transferData instanceof String) {
                    if (!cancelled) {
                        // A plain String is parsed directly as newline-separated URI text.
                        collectFromText(dir, (String)transferData, toCopy);
                        if (toCopy.size() > 0) {
                            break;
                        }
                    } else {
                        return;
                    }
                }
            } catch (UnsupportedFlavorException e) {
                // try the next flavor
            }
        }
        // A cancel during collection skips the copy, so a partly built map is never copied.
        if (cancelled) {
            return;
        }
        runCopy(parent, callback, toCopy);
    }

    /**
     * Works like pasteFromClipboard, but the data comes from the map instead of the clipboard.
     * Each key is the transfer data, and its DataFlavor value is used only to find the charset for
     * stream keys.
     */
    public void pasteFromMap(Component parent, FolderItem dir, AsyncCallback<FolderItem, Integer> callback, HashMap<Object, DataFlavor> transferData) throws IllegalArgumentException, IOException {
        callback.setMessage("Collection files and folders to be copied ...");
        HashMap<Object, FolderItem> toCopy = new HashMap<>(); // from source tree
                                                              // item to target directory

        // Do we have any transferable flavors from other FileSystems. Use all
        // flavors.
        cancelled = false;
        copiedCount = 0;
        if (dir == null) {
            return;
        }

        // HashMap iteration order decides which entry is tried first, so when several entries are
        // usable, which one wins is not fixed. As above, the first entry that yields anything ends
        // the loop.
        for (Map.Entry<Object, DataFlavor> entry : transferData.entrySet()) {
            if (cancelled) {
                return;
            }

            Object trDataKey = entry.getKey();

            if (trDataKey instanceof List) {
                collectList(dir, toCopy, trDataKey);
                if (toCopy.size() > 0) {
                    break;
                }
            } else if (trDataKey instanceof InputStream) {
                if (cancelled) {
                    return;
                }
                copyStreamData(dir, toCopy, entry.getValue(), trDataKey);
                if (toCopy.size() > 0) {
                    break;
                }
            } else if (trDataKey instanceof String) {
                if (cancelled) {
                    return;
                }
                collectFromText(dir, (String)trDataKey, toCopy);
                if (toCopy.size() > 0) {
                    break;
                }
            }
        }

        if (cancelled) {
            return;
        }
        runCopy(parent, callback, toCopy);
    }

    /**
     * Copies every collected entry into its mapped target folder. Nothing happens when the map is
     * empty, so no progress bar or prompts are set up.
     */
    private void runCopy(Component parent, AsyncCallback<FolderItem, Integer> callback, HashMap<Object, FolderItem> toCopy) {
        // Now copy these files from toCopy map
        if (toCopy.size() > 0) {
            callback.setMessage("Copying " + copiedCount + " files ...");
            // The arguments are value, extent, minimum and maximum. For example, 5 collected files
            // give a bar from 0 to 5 that starts at 0.
            callback.setProgressModel(new DefaultBoundedRangeModel(0, 0, 0, copiedCount));
            callback.setType(AsyncWorker.Type.DETERMINATE);
            ErrorPrompt errorPrompt = new ErrorPrompt(parent);
            OverwritePrompt overwritePrompt1 = new OverwritePrompt(parent, true);
            // One instance of each prompt serves every entry, including nested ones, so any state
            // a prompt keeps lasts for the whole paste. The first is passed to copyEntry as the
            // folder prompt and the second as the file prompt.
            OverwritePrompt overwritePrompt2 = new OverwritePrompt(parent, false);
            Iterator<Map.Entry<Object, FolderItem>> itr = toCopy.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Object, FolderItem> entry = itr.next();
                Object src = entry.getKey();
                // Entries come out in HashMap order, so top-level items are copied in no fixed
                // order. Keys that are not TransferNode instances are skipped.
                if (src instanceof TransferNode) {
                    // stop the whole copy if the user aborted it
                    if (!copyEntry(errorPrompt, overwritePrompt1, overwritePrompt2, (TransferNode)src, entry.getValue(), callback)) {
                        // A false result means the user aborted or cancel() was called, so the
                        // remaining top-level entries are not copied.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reads the whole stream into a byte buffer in 4096-byte chunks, turns it into text and
     * collects the URIs it contains.
     */
    private void copyStreamData(FolderItem dir, HashMap<Object, FolderItem> toCopy, DataFlavor flavor, Object transferData) throws IOException {
        InputStream input = (InputStream)transferData;

        // copy the stream data
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = input.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }

        // The stream is closed only after a complete read. If read throws, the IOException goes to
        // the caller and this close is skipped.
        input.close();

        // get the text
        String text = null;
        // If the flavor's MIME type has a charset parameter, that charset decodes the bytes. A
        // missing or unsupported charset falls back to the platform default.
        String charSet = flavor.getParameter("charset");
        if (charSet != null) {
            try {
                text = new String(bout.toByteArray(), charSet);
            } catch (UnsupportedEncodingException e) {
                // ignore this error, the default encoding may be right
            }
        }
        if (text == null) {
            text = new String(bout.toByteArray());
        }
        // Stream data is handled exactly like String data once it is decoded.
        collectFromText(dir, text, toCopy);
    }

    /**
     * Adds each File or FileSystemItem in the list to the map, targeting dir. Other element types
     * are ignored, and a cancel returns with the entries gathered so far.
     */
    private void collectList(FolderItem dir, HashMap<Object, FolderItem> toCopy, Object transferData) {
        List<?> list = (List<?>)transferData;
        Object value = null;

        Iterator<?> itr = list.iterator();
        while (itr.hasNext()) {
            // Checked before each element, so a long list stops early once cancel() is called.
            if (cancelled) {
                return;
            }
            value = itr.next();
            if (value instanceof File) {
                collectEntry((File)value, dir, toCopy);
            } else if (value instanceof FileSystemItem) {
                collectEntry((FileSystemItem)value, dir, toCopy);
            }
        }
    }

    /**
     * Turns one source into a map entry that targets dir. Files and URLs become SourceItems and
     * each adds one to copiedCount. Folders become FolderNodes whose subtree is filled in at once
     * by addTreeNode. A File that is neither a file nor a directory, such as a path that does not
     * exist, is dropped.
     */
    private void collectEntry(Object value, FolderItem dir, HashMap<Object, FolderItem> toCopy) {
        if (value instanceof File) {
            File file = (File)value;
            if (file.isFile()) {
                toCopy.put(new SourceItem(file), dir);
                copiedCount++;
            } else if (file.isDirectory()) {
                // The folder itself adds nothing to copiedCount, and only the files found inside
                // it are counted.
                FolderNode node = new FolderNode(file);
                toCopy.put(node, dir);
                addTreeNode(file, node);
            }
        } else if (value instanceof FileSystemItem) {
            if (value instanceof FileItem) {
                toCopy.put(new SourceItem(value), dir);
                copiedCount++;
            } else if (value instanceof FolderItem) {
                FolderNode node = new FolderNode(value);
                toCopy.put(node, dir);
                addTreeNode(value, node);
            }
        } else if (value instanceof URL) {
            // A URL counts as one file even though its name is only derived, and may fail, when
            // copyEntry runs.
            toCopy.put(new SourceItem(value), dir);
            copiedCount++;
        }
    }

    /**
     * Recursively fills node with the tree under value. Each file is added as a SourceItem and
     * counted, and each subfolder gets its own FolderNode that becomes a child of node. A cancel
     * returns early and leaves a partial tree, which the paste methods then discard.
     */
    private void addTreeNode(Object value, FolderNode node) {
        if (cancelled) {
            return;
        }
        if (value instanceof File) {
            File file = (File)value;
            if (file.isFile()) {
                node.add(new SourceItem(file));
                copiedCount++;
            } else if (file.isDirectory()) {
                // listFiles returns null when the directory cannot be read, and such a folder then
                // adds no children.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File subFile : files) {
                        if (cancelled) {
                            return;
                        }
                        // Subdirectories get their own child node. Anything else goes through the
                        // isFile branch of the recursive call, so entries that are neither files
                        // nor directories add nothing.
                        if (subFile.isDirectory()) {
                            FolderNode subNode = new FolderNode(subFile);
                            node.add(subNode);
                            addTreeNode(subFile, subNode);
                        } else {
                            addTreeNode(subFile, node);
                        }
                    }
                }
            }
        } else if (value instanceof FileSystemItem) {
            if (value instanceof FileItem) {
                node.add(new SourceItem(value));
                copiedCount++;
            } else if (value instanceof FolderItem) {
                // For FileSystemItem folders, all files are added before all subfolders. This sets
                // the order of the node's children and so the order in which copyEntry later
                // copies them.
                for (FileItem subFile : ((FolderItem)value).getFiles()) {
                    addTreeNode(subFile, node);
                }
                for (FolderItem subFolder : ((FolderItem)value).getFolders()) {
                    FolderNode subNode = new FolderNode(subFolder);
                    node.add(subNode);
                    addTreeNode(subFolder, subNode);
                }
            }
        }
    }

    /**
     * Parses text as one URI per line and collects each usable one into the map. A line that fails
     * is skipped on its own and does not stop the others.
     */
    private void collectFromText(FolderItem dir, String text, HashMap<Object, FolderItem> toCopy) {
        // Only a newline splits the text. The trim below removes a trailing carriage return, so
        // CRLF-separated text works as well.
        String[] uris = text.split("\n");
        for (String uri : uris) {
            if (cancelled) {
                return;
            }
            try {
                String trimmedUri = uri.trim();
                // Lines that read exactly "cut" or "copy" are marker lines and not files, so they
                // are skipped.
                if (trimmedUri.equals("cut") || trimmedUri.equals("copy"))
                    continue; // skip this line
                URI fileUri = null;
                try {
                    fileUri = new URI(trimmedUri);
                } catch (URISyntaxException e) {
                    File file = new File(text);
                }
                // A line that is not valid URI syntax leaves fileUri null and is skipped.
                if (fileUri == null) {
                    continue;
                }
                if (!cancelled) {
                    // A file: URI becomes a File, so a folder is expanded into a tree. Other URIs
                    // are tried as URLs.
                    if ("file".equalsIgnoreCase(fileUri.getScheme())) { //$NON-NLS-1$
                        collectEntry(new File(fileUri), dir, toCopy);
                    } else {
                        try { // could be a absolute URI
                            // toURL fails for a relative URI, which has no scheme, and for a
                            // scheme with no URL handler. In both cases the trimmed line is then
                            // tried as a local path.
                            collectEntry(fileUri.toURL(), dir, toCopy);
                        } catch (Throwable e) { // could be a relative URI
                            collectEntry(new File(trimmedUri), dir, toCopy);
                        }
                    }
                } else {
                    return;
                }
            } catch (Throwable t) {
                // skip entries that can not be used
            }
        }
    }

    /**
     * Copy the source to the destination dir.
     * 
     * @param node source
     * @param pDir target directory
     * @return false if the whole copy should be aborted
     */
    private boolean copyEntry(ErrorPrompt errorPrompt, OverwritePrompt overwritePromptDir, OverwritePrompt overwritePromptFile, TransferNode node, FolderItem pDir, AsyncCallback<FolderItem, Integer> callback) {
        // The source kind decides how it is copied. A File or FileSystemItem is copied as a file
        // or a folder, and a URL is always treated as a single file. The prompt results follow one
        // rule: 0 aborts the whole paste (false), 1 skips only this entry (true), and any other
        // value goes on and writes over or merges into the existing item.
        Object value = node.getSource();

        if (value instanceof File) {
            File nFile = (File)value;
            String name = nFile.getName();
            if (nFile.isFile()) {
                // copy all data from input stream to the file
                String newName = uniqueTargetName(pDir, nFile.getAbsolutePath(), name, true);

                DefaultBoundedRangeModel progressModel = callback.getProgressModel();
                // The progress bar advances once per file, before the copy is tried, so skipped or
                // failed files still move the bar.
                progressModel.setValue(progressModel.getValue() + 1);
                callback.setMessage("Copying '" + newName + "' ...");

                // The name from uniqueTargetName can still clash here when the source comes from
                // another folder, because a changed name is only made for a source that sits in
                // the target folder itself.
                if (pDir.getFile(newName) != null) {
                    if (cancelled) {
                        return false;
                    }
                    // overwrite prompt
                    int result = overwritePromptFile.prompt("The file '" + newName + "' already exists in '" + pDir.getDisplayName() + "'.");
                    if (result == 0) {
                        return false;
                    }
                    if (result == 1) {
                        return true;
                    }
                }
                try {
                    if (cancelled) {
                        return false;
                    }
                    // The file's contents are written as a stream into the target folder under the
                    // chosen name.
                    pDir.createFile(newName, new FileInputStream(nFile));
                } catch (Throwable t) {
                    // The error prompt's result decides what happens next: true aborts the whole
                    // paste, and false goes on to return true, which skips only this file.
                    if (errorPrompt.showError(t.getMessage())) {
                        return false;
                    }
                }
            } else if (nFile.isDirectory()) {
                // create the new directory in the target folder
                String newName = uniqueTargetName(pDir, nFile.getAbsolutePath(), name, false);
                // An existing folder with this name triggers the folder prompt. Without one, a new
                // folder is created.
                FolderItem nDir = pDir.getFolder(newName);
                if (nDir == null) {
                    try {
                        if (cancelled) {
                            return false;
                        }
                        nDir = pDir.createFolder(newName);
                    } catch (Throwable t) {
                        if (errorPrompt.showError(t.getMessage())) {
                            return false;
                        }
                    }
                } else {
                    if (cancelled) {
                        return false;
                    }
                    // A result other than 0 or 1 keeps the existing folder as nDir, so the
                    // children are merged into it.
                    int result = overwritePromptDir.prompt("The folder '" + newName + "' already exists in '" + pDir.getDisplayName() + "'.");
                    if (result == 0) {
                        return false;
                    }
                    if (result == 1) {
                        return true;
                    }
                }
                // The folder could not be created and the user chose to go on, so this subtree is
                // skipped and the rest of the paste continues.
                if (nDir == null) {
                    return true;
                }
                if (cancelled) {
                    return false;
                }
                // recursively copy the children to the directory folder
                for (TransferNode entry : ((FolderNode)node).getChildren()) {
                    // Checked before each child, so cancel() stops a large folder copy between
                    // files. Each child is copied into nDir by a recursive call.
                    if (cancelled) {
                        return false;
                    }
                    copyEntry(errorPrompt, overwritePromptDir, overwritePromptFile, entry, nDir, callback);
                }
            }
        } else if (value instanceof FileSystemItem) {
            FileSystemItem item = (FileSystemItem)value;
            String name = item.getName();
            if (item instanceof FileItem) {
                // copy all data from input stream to the file
                String newName = uniqueTargetName(pDir, item.getPath(), name, true);

                DefaultBoundedRangeModel progressModel = callback.getProgressModel();
                progressModel.setValue(progressModel.getValue() + 1);
                callback.setMessage("Copying '" + newName + "' ...");

                if (pDir.getFile(newName) != null) {
                    if (cancelled) {
                        return false;
                    }
                    // overwrite prompt
                    int result = overwritePromptFile.prompt("The file '" + newName + "' already exists in '" + pDir.getDisplayName() + "'.");
                    if (result == 0) {
                        return false;
                    }
                    if (result == 1) {
                        return true;
                    }
                }
                try {
                    if (cancelled) {
                        return false;
                    }
                    // A null stream means the item no longer exists. The warning then either
                    // aborts the whole paste (true) or skips this file.
                    InputStream input = ((FileItem)item).getInputStream();
                    if (input != null) {
                        pDir.createFile(newName, input);
                    } else {
                        // The warning prompt's result follows the same rule as errors: true aborts
                        // the paste, and false skips only this file.
                        if (errorPrompt.showWarning("The file '" + newName + "' does not exist anymore.")) {
                            return false;
                        }
                        return true;
                    }
                } catch (Throwable t) {
                    if (errorPrompt.showError(t.getMessage())) {
                        return false;
                    }
                    return true;
                }
            } else if (item instanceof FolderItem) {
                // create the new directory in the target folder
                String newName = uniqueTargetName(pDir, item.getPath(), name, false);
                // This works the same way as the File folder branch: create the folder if it is
                // missing, prompt if it exists, then copy the children into it.
                FolderItem nDir = pDir.getFolder(newName);
                if (nDir == null) {
                    try {
                        if (cancelled) {
                            return false;
                        }
                        nDir = pDir.createFolder(newName);
                    } catch (Throwable t) {
                        if (errorPrompt.showError(t.getMessage())) {
                            return false;
                        }
                    }
                } else {
                    if (cancelled) {
                        return false;
                    }
                    int result = overwritePromptDir.prompt("The folder '" + newName + "' already exists in '" + pDir.getDisplayName() + "'.");
                    if (result == 0) {
                        return false;
                    }
                    if (result == 1) {
                        return true;
                    }
                }
                if (nDir == null) {
                    return true;
                }
                if (cancelled) {
                    return false;
                }
                // recursively copy the children to the directory folder
                for (TransferNode entry : ((FolderNode)node).getChildren()) {
                    if (cancelled) {
                        return false;
                    }
                    copyEntry(errorPrompt, overwritePromptDir, overwritePromptFile, entry, nDir, callback);
                }
            }
        } else if (value instanceof URL) {
            // A URL goes through uniqueTargetName, so its derived name is used as it is, even when
            // the file comes from the target folder.
            URL url = (URL)value;
            String name = null;
            String path = url.getPath();
            // One trailing slash is cut so that a URL to a folder still yields its last segment.
            // For example, the path "/a/b/" becomes "/a/b" and the name is "b".
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            } // cut off the last /
            if (path.length() > 0) {
                int index = path.lastIndexOf('/');
                // A path with no slash, or with nothing after the last slash, gives no name. For
                // example, "/" becomes "" and leaves name null, which leads to the error below.
                if (index >= 0 && index < path.length() - 1) {
                    name = path.substring(index + 1);
                }
            }
            if (name != null) {
                // copy all data from stream
                DefaultBoundedRangeModel progressModel = callback.getProgressModel();
                progressModel.setValue(progressModel.getValue() + 1);
                callback.setMessage("Copying '" + name + "' ...");

                if (pDir.getFile(name) != null) {
                    if (cancelled) {
                        return false;
                    }
                    // overwrite prompt
                    int result = overwritePromptFile.prompt("The file '" + name + "' already exists in '" + pDir.getDisplayName() + "'.");
                    if (result == 0) {
                        return false;
                    }
                    if (result == 1) {
                        return true;
                    }
                }
                try {
                    if (cancelled) {
                        return false;
                    }
                    // The URL's stream is opened here, and its contents become the new file.
                    InputStream input = url.openStream();
                    pDir.createFile(name, input);
                } catch (Throwable t) {
                    if (errorPrompt.showError(t.getMessage())) {
                        return false;
                    }
                    return true;
                }
            } else {
                // Returning true when the user does not abort means a URL without a usable name is
                // skipped and the paste goes on.
                if (errorPrompt.showError("Name could not be created from URL '" + url.toString() + "'.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Create an unique name for the target (paste action). The name will be
     * change ("<file> (Copy)") only if the parent is the same. Otherwise the
     * name is returned unchanged.
     * 
     * @param target directory to paste into
     * @param cfgPath the path of the source item
     * @param name name of the file/directory
     * @param isFile "true" for file; "false" for folder
     * @return name for target
     */
    private String uniqueTargetName(FolderItem target, String cfgPath, String name, boolean isFile) {
        // Both the raw and the decoded source path are compared below, so a source path given in
        // URL-encoded form still matches the target path.
        String path = cfgPath;
        try {
            // URL decoding also turns '+' into a space. If decoding fails, the raw path is kept.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Throwable t) {
            // not much to do here
        }
        // Backslashes are made forward slashes on both sides so that Windows-style and URL-style
        // paths compare equal.
        path = path.replace('\\', '/');
        String parentPath = target.getPath().replace('\\', '/');
        // A trailing slash is added only when one is missing, so "C:\docs" and "C:/docs/" both
        // give the parent "C:/docs/".
        parentPath = parentPath + (parentPath.endsWith("/") ? "" : "/");
        String targetPath = parentPath + name;
        // For example, pasting "report.txt" from "C:/docs/report.txt" into the folder "C:\docs"
        // gives the target path "C:/docs/report.txt". This matches the source, so a new name is
        // needed.
        if (cfgPath.equals(targetPath) || path.equals(targetPath)) {
            // source is in the same directory, find a free name
            boolean nameOK = false;
            int duplicateFileCount = 0;
            String fileName = name;
            String postFix = "";
            int lastIndexOfDot = name.lastIndexOf('.');
            // The extension is split off only when the dot is not the first character. So
            // "report.txt" splits into "report" and ".txt", while ".hidden" stays whole and
            // becomes ".hidden (Copy)".
            if (lastIndexOfDot > 0) {
                fileName = name.substring(0, lastIndexOfDot);
                postFix = name.substring(lastIndexOfDot);
            }
            while (!nameOK) {
                duplicateFileCount++;
                // The first try is "report (Copy).txt", then "report (2. Copy).txt", "report (3.
                // Copy).txt" and so on. The loop has no upper limit and runs until the target has
                // no file (or folder, depending on isFile) with that name.
                String infix = " (" + (duplicateFileCount > 1 ? (duplicateFileCount + ". ") : "") + "Copy)";
                String newName = fileName + infix + postFix;
                Object existingFile = null;
                if (isFile) {
                    existingFile = target.getFile(newName);
                } else {
                    existingFile = target.getFolder(newName);
                }
                if (existingFile == null) {
                    name = newName;
                    nameOK = true;
                }
            }
        }
        return name;
    }

    /**
     * Only sets the flag, so work stops at the next check of cancelled, not at once. A later paste
     * clears the flag when it starts.
     */
    public void cancel() {
        cancelled = true;
    }

}
