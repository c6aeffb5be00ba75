/*
 * Stores a search index in a directory on disk. Each tag gets a FileTagIndex under that directory,
 * and the index attributes are kept as JSON in index.data. A rebuild goes through copy and
 * replaceWith: copy marks the live directory with the .needReindex file and returns a persistence
 * for a fresh sibling directory, where the new index is written. replaceWith then flushes pending
 * data, points the file tag indexes at the live path and moves the copy over it. setEngine must
 * run before createTag, since each tag index is built with the engine held at that moment.
 */
package com.inet.search.index;

import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Implementation for using disk space as storage of the indizes.
 *
 * @param <ID> The type of the id
 */
public class FileSearchIndexPersistence<ID> implements SearchIndexPersistence<ID> {

    private static final String FILENAME = "index.data";

    /**
     * Marker file inside the index directory. Only its existence is checked by needReindex; the
     * file stays empty.
     */
    private static final String NEED_REINDEX = ".needReindex";

    /**
     * Set by setEngine after construction and handed to every FileTagIndex that createTag builds,
     * so a null here is passed on if setEngine was not called first.
     */
    private IndexSearchEngine<ID> engine;

    private File indexDir;

    /**
     * Create a new instance with the given persistence path
     *
     * @param indexDir persistence path
     */
    public FileSearchIndexPersistence(File indexDir) {
        this.indexDir = indexDir;
    }

    @Override
    public void setEngine(IndexSearchEngine<ID> engine) {
        this.engine = engine;
    }

    @Override
    public TagIndex<ID> createTag(SearchTag tag) throws IOException {
        return new FileTagIndex<>(engine, indexDir, tag);
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public void deleteTag(String name) {
        // Removes the tag's subdirectory and everything below it.
        IOFunctions.deleteDir(new File(indexDir, name));
    }

    @Override
    public boolean needReindex() {
        return (indexDir != null) && new File(indexDir, NEED_REINDEX).exists();
    }

    @Override
    public void markForReindex() throws IOException {
        if (indexDir != null) {
            File indexIsOutdatedFile = new File(indexDir, NEED_REINDEX);
            // createNewFile returns false without error when the marker already exists, so
            // repeated calls leave the same single marker.
            indexIsOutdatedFile.createNewFile();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> loadIndexAttributes() {
        if (indexDir == null) {
            // Null is returned only when there is no directory. A missing or unreadable file
            // instead gives an empty map below.
            return null;
        }
        File file = new File(indexDir, FILENAME);
        try (InputStream in = new FastBufferedInputStream(new FileInputStream(file))) {
            return new Json().fromJson(in, HashMap.class);
        } catch (Throwable ex) {
            // Any failure, including a missing file on a fresh index or broken JSON, yields an
            // empty map, so callers get no exception here.
            return new HashMap<>();
        }
    }

    @Override
    public void saveIndexAttributes(@Nonnull Map<String, String> map) throws IOException {
        // Like the other methods this writes no file when indexDir is null.
        if (indexDir == null) {
            return;
        }
        // Creates the directory if it is absent, so saving also works on a fresh index.
        indexDir.mkdirs();
        File file = new File(indexDir, FILENAME);
        try (OutputStream outputStream = new FastBufferedOutputStream(new FileOutputStream(file))) {
            new Json().toJson(map, outputStream);
        }
    }

    @Override
    public String getName() {
        if (indexDir != null) {
            return indexDir.getName();
        }
        return null;
    }

    @Override
    public void saveOutstanding() {
        if (indexDir != null) {
            // saveAll is called on the class, not on the tag indexes of this directory.
            FileTagIndex.saveAll();
        }
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    @Override
    public SearchIndexPersistence<ID> copy() throws IOException {
        File cpy = null;
        if (indexDir != null) {
            indexDir.mkdirs();
            // The copy lives beside the index, so a directory idx gets idx_copy. Any leftover of
            // it from an earlier run is deleted first.
            cpy = new File(indexDir + "_copy");
            // The live index is marked before rebuilding starts. The marker stays until
            // replaceWith deletes this directory, so needReindex reports true if the rebuild never
            // finishes.
            new File(indexDir, NEED_REINDEX).createNewFile();
            IOFunctions.deleteDir(cpy);
        }
        // With no directory, the copy has none either, and its file methods do nothing.
        return new FileSearchIndexPersistence<>(cpy);
    }

    @Override
    public void replaceWith(SearchIndexPersistence<ID> copy, Map<SearchTag, TagIndex<ID>> searchTags) throws IOException {
        if (indexDir != null) {
            FileSearchIndexPersistence<ID> fcopy = (FileSearchIndexPersistence<ID>)copy;
            FileTagIndex.saveAll();
            for (TagIndex<ID> index : searchTags.values()) {
                // Api tags keep no files and their index is not a FileTagIndex, so the cast below
                // would fail for them.
                if (index.getDataType() == SearchDataType.Api) {
                    continue;
                }
                FileTagIndex<ID> fIndex = (FileTagIndex<ID>)index;
                // The indexes are pointed at the live path before the move, because after it the
                // copy directory no longer exists.
                fIndex.changeDirectory(indexDir);
            }
            // At most five tries; if every move fails an IOException is thrown and the
            // copy stays where it was.
            for (int i = 0; i < 5; i++) {
                // The live directory is removed in every round, because REPLACE_EXISTING only
                // replaces a target directory that is empty. Otherwise the move throws
                // DirectoryNotEmptyException, and any other IOException leaves the loop at once.
                delete();
                try {
                    Files.move(fcopy.indexDir.toPath(), indexDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return;
                } catch (DirectoryNotEmptyException ex) {
                    // flush outstanding data and retry to remove the target directory
                    FileTagIndex.saveAll();
                    try {
	                    IOFunctions.deleteDir(indexDir.toPath());
	                } catch (IOException ioEx) {
                        IndexSearchEngine.LOGGER.error(ioEx);
	                    // Runs garbage collection and finalization before the next try. This can
	                    // close file streams that are no longer referenced and still block the
	                    // delete.
	                    System.gc();
	                    System.runFinalization();
	                }
                }
            }
            throw new IOException("Could not move " + fcopy.indexDir + " to " + indexDir);
        }
    }

    @Override
    public void delete() {
        if (indexDir != null) {
            IOFunctions.deleteDir(indexDir);
        }
    }

}
