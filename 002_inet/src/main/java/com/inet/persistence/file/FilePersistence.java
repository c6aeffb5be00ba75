/*
 * Implements persistence on a local folder: keys become entries below the root, event logs are CSV
 * files under an eventlog folder, and search indexes live under an index folder. It reports a
 * single node, ignores listeners and events, and takes its locks from ThreadUtils.
 */
package com.inet.persistence.file;

import com.inet.annotations.InternalApi;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.PersistenceListener;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.persistence.spi.PersistenceHelper;
import com.inet.search.index.FileSearchIndexPersistence;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.io.File;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

@InternalApi
public class FilePersistence implements Persistence {

    private final File root;

    FilePersistence(File folder) {
        root = folder;
    }

    @Override
    @Nonnull
    public PersistenceEntry resolve(String key) {
        // Relative keys are taken from the root, so "a/b" and "/a/b" address the same entry.
        return new FilePersistenceEntry(root, PersistenceHelper.resolve("/", key));
    }

    @Override
    public String getUID() {
        // Derived only from the root path string, so two instances on the same folder report the
        // same UID.
        return Integer.toHexString(root.toString().hashCode());
    }

    public Path getPersistenceFolder() {
        return root.toPath();
    }

    @Override
    @Nonnull
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public EventLogPersistence getEventLogPersistence(String id) {
        // For id "audit" this is eventlog/audit.csv in the root folder; the id is used as given.
        return new FileEventLogPersistence(new File(getPersistenceFolder().resolve("eventlog").toFile(), id + ".csv"));
    }

    @Override
    public <T> void registerListener(@Nonnull PersistenceListener<T> listener) {
    }

    @Override
    public <T> void sendEvent(@Nonnull T event) {
    }

    @Override
    public int getNodeCount() {
        return 1;
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public <ID> SearchIndexPersistence<ID> getSearchIndexPersistence(@Nonnull String entryName) {
        return new FileSearchIndexPersistence<>(new File(root, "index/" + entryName));
    }

    @Override
    @Nullable
    public ServerLock tryLock(@Nonnull String id) {
        return ThreadUtils.tryLock(id);
    }

    @Override
    @Nullable
    public ServerLock tryReadLock(@Nonnull String id) {
        return ThreadUtils.tryReadLock(id);
    }

    @Override
    @Nullable
    public ServerLock tryWriteLock(@Nonnull String id) {
        return ThreadUtils.tryWriteLock(id);
    }

}
