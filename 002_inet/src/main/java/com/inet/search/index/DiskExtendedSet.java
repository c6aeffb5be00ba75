package com.inet.search.index;

import com.inet.annotations.JsonData;
import com.inet.error.ErrorCode;
import com.inet.lib.json.Bon;
import com.inet.lib.json.JsonTypeResolver;
import com.inet.lib.util.IOFunctions;
import com.inet.search.index.dataseries.SortedDataSeries;
import com.inet.thread.ThreadUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * DiskExtendedSet holds a Set of elements. The goal is that only a small amount of data must be in memory if all values must be kept. This is done by putting elements in pages.
 *
 * @param <ID> the value type of this set.
 */
class DiskExtendedSet<ID extends Comparable<ID>> implements IdSet, BonPersistable {

    /**
     * The max amount of elements per page.
     */
    static final int MAX_ENTRIES_PER_PAGE = 1024;

    /**
     * Shared empty array so that empty sets allocate nothing; it is cast to the set's page type
     * and never written to.
     */
    private static final SetPage<?>[] EMPTY_PAGES = new SetPage[0];

    /**
     * Pages are kept sorted by their start id; findPageIndex relies on that order for its binary
     * search.
     */
    private SetPage<ID>[] pages;

    @Nonnull
    private final WeakReference<FileTagIndex<ID>> indexRef;

    /**
     * Null while the set has a single page; a file id is only assigned once the set grows past one
     * page.
     */
    private Integer fileId;

    /**
     * Creates a new empty set.
     * 
     * @param fileIndex the owner to manage the disk space.
     */
    DiskExtendedSet(@Nonnull WeakReference<FileTagIndex<ID>> fileIndex) {
        this.indexRef = fileIndex;
        this.pages = (SetPage<ID>[])EMPTY_PAGES;
    }

    /**
     * Creates the set from an array.
     * 
     * @param fileIndex the index to write file into
     * @param ids the currently known ids.
     * @throws IOException if reading the values failed.
     */
    DiskExtendedSet(@Nonnull WeakReference<FileTagIndex<ID>> fileIndex, Object[] ids) throws IOException {
        this.indexRef = fileIndex;
        this.pages = new SetPage[]{new SetPage<ID>(ids)};
    }

    /**
     * Creates a existing set from a file.
     * 
     * @param fileIndex the index to write file into
     * @param bon the bon object for JSON operations
     * @param fileId the file id
     * @param idType the type for the ID
     * @throws IOException if the file reading fails.
     */
    DiskExtendedSet(@Nonnull WeakReference<FileTagIndex<ID>> fileIndex, Bon bon, Integer fileId, Class<?> idType) throws IOException {
        this.indexRef = fileIndex;
        this.fileId = fileId;
        // File layout: page records, then the serialized page list, then a 4-byte offset of that
        // list as the last bytes. Example: 200-byte file, trailing int 150 gives a 46-byte list
        // from 150 to 196.
        pages = readFile(fc -> {
            int length = (int)fc.size()-4;
            fc.position(length);
            int startPos = IOFunctions.readInt(fc);
            fc.position(startPos);
            byte[] data = new byte[length-startPos];
            fc.read(ByteBuffer.wrap(data));
            // The page list is read with Object as the declared start type, so the resolver gives
            // the "start" field the real id class for correct decoding.
            JsonTypeResolver r = new JsonTypeResolver() {
                @Override
                protected Type getGenericType(Object o, Field f) {
                    if("start".equals(f.getName())) {
                        return idType;
                    }
                    return super.getGenericType(o, f);
                }};
            return bon.fromBinary(data, SetPage[].class, null, r);
        });
    }

    /**
     * Get the current file id.
     * 
     * @return the file id
     */
    Integer getFileId() {
        return fileId;
    }

    /**
     * Compute the token values of the first page. If the size of this set is small, then this must be the only page and the same values.
     * 
     * @return a copy of the values of the first page.
     */
    @Nonnull
    Object[] getFirstPageValues() {
        // Throws if the set has no pages, so callers must only use it on a set that holds at least
        // one page.
        SetPage<ID> firstPage = pages[0];
        return Arrays.copyOf(firstPage.values, firstPage.count);
    }

    /**
     * ChannelReader reads data from a FileChannel.
     *
     * @param <T> the return type
     */
    @FunctionalInterface
    private static interface ChannelReader<T> {
        T read(FileChannel fc) throws IOException;
    }

    /**
     * Open the file and give the FileChannel to the reader.
     * 
     * @param reader reader of the data
     * @return the data read from the file.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "no user input is used.")
    private <T> T readFile(ChannelReader<T> reader) {
        // The owning index is only weakly held; if it has been collected, get() returns null and
        // this call fails.
        String pathString = indexRef.get().getFilePath(fileId);
        // A semaphore per path plus a monitor keeps readers of the same file from running at the
        // same time within this process.
        try (ThreadUtils.Semaphore sema = ThreadUtils.getSemaphore(pathString)) {
            synchronized (sema) {
                try (FileChannel fc = FileChannel.open(Paths.get(pathString), StandardOpenOption.READ)) {
                    return reader.read(fc);
                } catch (Throwable e) {
                    IndexSearchEngine.LOGGER.error(e + ": with file: " + pathString);
                    // Any failure, checked or not, is logged with the path and then rethrown
                    // unchanged.
                    throw ErrorCode.throwAny(e);
                }
            }
        }
    }

    /**
     * Add id to the set.
     * 
     * @param id the id to add
     * @return true if set was modified
     */
    public boolean addId(ID id) {
        int pos = findPageIndex(id);
        if (pos >= 0) {
            SetPage<ID>[] pages = this.pages;
            SetPage<ID> page = pages[pos];
            if (page.add(id, this)) {
                // Split only after the page exceeds the limit, so a page holds at most 1025
                // entries before being halved.
                if (page.count > MAX_ENTRIES_PER_PAGE) {
                    this.pages = ArrayInsert.insert(pages, pos + 1, page.split());
                }
                return updateIndexRecord();
            }
            return false;
        }
        // only happens when this set has no pages
        SetPage<ID> page = new SetPage<>(id);
        this.pages = new SetPage[]{
            page
        };
        return updateIndexRecord();
    }

    @Override
    public boolean remove(Object id) {
        int pos = findPageIndex((ID)id);
        if (pos >= 0) {
            // Empty pages are kept, so their start id stays as the last removed value and still
            // guides the page lookup.
            if (pages[pos].remove((ID)id, this)) {
                // empty pages are not removed
                return updateIndexRecord();
            }
        }
        return false;
    }

    @Override
    public boolean contains(Object id) {
        int pos = findPageIndex((ID)id);
        if (pos >= 0) {
            return pages[pos].contains((ID)id, this);
        }
        return false;
    }

    @Override
    public int size() {
        int size = 0;
        for (SetPage<ID> page : pages) {
            size += page.count;
        }
        return size;
    }

    /**
     * If more than on page is present, then we must update the index record at the root.
     * 
     * @return true if the index must be saved.
     * @return false if done.
     */
    private boolean updateIndexRecord() {
        // A one-page set reports true so the owner saves it inline; the set has no file of its own
        // yet.
        if (pages.length <= 1) {
            return true;
        }
        boolean changed = false;
        Integer fileId = this.fileId;
        if (fileId == null) {
            // only change on transition
            changed = true;
            // First time the set has more than one page: take a file id, and report true only now
            // so the owner stores the new file reference.
            fileId = this.fileId = indexRef.get().nextFileId();
        }
        indexRef.get().markForSave(fileId, this);
        return changed;
    }

    /**
     * Save the structure to the given file. First all new or modified pages are stored. Then the list of the pages is written at the end.
     * 
     * @param bon bon serializer
     * @param fileName the file name to write into
     * @throws IOException if the file can't be written
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "no user input is used.")
    public void save(Bon bon, String fileName) throws IOException {
        try (FileChannel fc = FileChannel.open(Paths.get(fileName), StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE)) {
            SetPage<ID>[] pages = this.pages;
            int pageCount = pages.length;
            boolean reorder = false;
            for (int i = 0; i < pageCount; i++) {
                // Once one page outgrows its reserved space, every later page is also re-encoded,
                // because it will be moved further back.
                reorder = pages[i].prepareSave(bon, fc, reorder);
            }
            SaveState saveState = new SaveState();
            for (int i = 0; i < pageCount; i++) {
                pages[i].flushSave(bon, fc, saveState);
            }
            // write all pages to the end of the file to be able to store new pages and allow grow of pages in the same file.
            // if one page must be moved, then all pages are moved then.
            long endOfFile = saveState.offset;
            fc.position(endOfFile);
            byte[] res = bon.toBinary(pages);
            fc.write(ByteBuffer.wrap(res));
            // position of the page list, read back when the file is loaded
            IOFunctions.writeInt(fc, (int)endOfFile);
            // Drop any leftover bytes from an earlier longer file so the trailing int really is
            // the last four bytes.
            fc.truncate(endOfFile+res.length+4);
        }
    }

    /**
     * Search for the page to which the given id belongs.
     * 
     * @param id the id to search.
     * @return the index of the page to which this id belongs.
     */
    private int findPageIndex(ID id) {
        int low = 0;
        int high = pages.length - 1;
        if (high < 0) {
            return -1;
        }
        while (low <= high) {
            // Unsigned shift gives the midpoint without int overflow for large low plus high.
            int mid = (low + high) >>> 1;
            int cmp = pages[mid].compare(id);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        if (high < 0) {
            return 0;
        }
        return low - 1;
    }

    @Nonnull
    @Override
    public Iterator<ID> iterator() {
        return new Iterator<ID>() {
            
            // Copies of the page array and count are taken up front, so a split during iteration
            // does not affect which pages are visited.
            private SetPage<ID>[] pages = DiskExtendedSet.this.pages;
            
            private int pageCount = pages.length;
            
            private int pageIndex;
            
            private Object[] values;
            
            private int count;
            
            private int valueIndex;
            
            private ID next;
        
            @Override
            public boolean hasNext() {
                // next caches the value found by hasNext, so repeated hasNext calls do not skip
                // elements; null ids therefore cannot be returned.
                if(next != null) {
                    return true;
                }
                for(;;) {
                    if(valueIndex < count) {
                        next = (ID)values[valueIndex++];
                        return true;
                    }
                    if (pageIndex >= pageCount) {
                        return false;
                    }
                    SetPage<ID> page = pages[pageIndex++];
                    values = page.getValues(DiskExtendedSet.this);
                    count = page.count;
                    valueIndex = 0;
                }
            }
            @Override
            public ID next() {
                if(hasNext()) {
                    ID n = next;
                    next = null;
                    return n;
                }
                throw new NoSuchElementException();
            }
            
        };
    }

    @Nonnull
    @Override
    public SortedDataSeries<ID> createReverseSeries() {
        return new SortedDataSeries<ID>() {
            
            // Walks pages from last to first and each page from its end, giving the ids in
            // descending order; null marks the end.
            private SetPage<ID>[] pages = DiskExtendedSet.this.pages;
            
            private int pageIndex = pages.length-1;
                    
            private Object[] values;
            
            private int valueCount;
        
            public ID nextValue() {
                while (valueCount <= 0) {
                    if(pageIndex < 0) {
                        return null;
                    }
                    SetPage<ID> page = pages[pageIndex--];
                    values = page.getValues(DiskExtendedSet.this);
                    valueCount = page.count;
                }
                return (ID)values[--valueCount];
            }

            @Override
            public ID next() {
                return nextValue();
            }
        };
    }

    @Override
    public boolean add(Object obj) {
        return addId((ID)obj);
    }

    /**
     * Internal structure to store a page of elements.
     * This class can be deserialized.
     * 
     * @param <ID> the id type
     */
    @SuppressWarnings("unused")
    @JsonData
    private static class SetPage<ID extends Comparable<ID>> {

        /**
         * Only start, pos and length are written into the page list; values are loaded from pos on
         * demand.
         */
        private ID start;

        private long pos;

        private int length;

        /**
         * Null until the page is loaded from the file; count and modified are only valid once it
         * is loaded.
         */
        private transient Object[] values;

        private transient int count;

        private transient boolean modified;
        
        private transient byte[] data;
        
        private SetPage() {
        }

        /**
         * Create a new page with a single element.
         * 
         * @param id the first element for the page
         */
        SetPage(ID id) {
            start = id;
            values = new Object[]{id};
            count = 1;
            modified = true;
        }

        /**
         * Create a page from existing ids.
         * 
         * @param ids the ids for this page, should already be sorted
         */
        SetPage(Object[] ids) {
            this.values = ids;
            // Fails on an empty array; the ids must already be sorted for the binary searches to
            // work.
            start = (ID)ids[0];
            count = ids.length;
        }

        /**
         * check if the page must be re-written.
         * 
         * @param bon bon access
         * @param fc the file channcel
         * @param reorder true, if a previous page must be relocated.
         * @return true if the file data is longer than the one already written
         * @throws IOException if the file can't be written
         */
        boolean prepareSave(Bon bon, FileChannel fc, boolean reorder) throws IOException {
            // Unmodified pages keep their old bytes on disk unless an earlier page was moved,
            // which forces a rewrite here.
            if(modified || reorder) {
                // make sure values are loaded to create valid data.
                getValues(fc);
                data = bon.toBinary(Arrays.copyOf(values, count));
                int dataLength = data.length;
                // length 0 means the page was never written; either case needs a new place, which
                // the caller learns from the true result.
                if(length == 0 || dataLength > length) {
                    return true;
                }
            }
            return reorder;
        }
        
        void flushSave(Bon bon, FileChannel fc, SaveState ss) throws IOException {
            if (data != null) {
                int dataLength = data.length;
                // Once any page is relocated, all later pages are appended after it too, so areas
                // never overlap.
                if (ss.relocated || length == 0 || dataLength > length) {
                    pos = ss.offset;
                    // increase the reserved length for this page by some factor of remaining space to avoid moving this page to often in future.
                    length = Math.max(dataLength, count > 0 ? dataLength * 1025 / count : dataLength * MAX_ENTRIES_PER_PAGE);
                    ss.relocated = true;
                }
                fc.write(ByteBuffer.wrap(data), pos);
                data = null;
            }
            // The offset grows by the reserved length, not the written length, so each page keeps
            // its spare room.
            ss.offset += length;
        }
        
        Object[] getValues(FileChannel fc) throws IOException {
            Object[] v = values;
            if(v == null) {
                v = loadValues(fc);
            }
            return v;
        }

        Object[] getValues(DiskExtendedSet<?> set) {
            Object[] v = values;
            if (v == null) {
                try {
                    v = set.readFile(this::loadValues);
                } catch (Throwable t) {
                    IndexSearchEngine.LOGGER.error(t);
                    set.indexRef.get().handleReadError(t);
                    // On a read error the page is treated as empty from then on, so later calls do
                    // not retry the file.
                    v = values = new Object[0];
                }
            }
            return v;
        }

        /**
         * Load and decode the values from the file.
         * 
         * @param fc the open and locked fileChannel.
         * @return the decode ids
         * @throws IOException if the file reading fails or the decoding of the values fails.
         */
        @Nonnull
        private Object[] loadValues(FileChannel fc) throws IOException {
            try {
                fc.position(pos);
                byte[] buffer = new byte[length];
                fc.read(ByteBuffer.wrap(buffer));
                Bon bon = new Bon();
                // Values are decoded with the class of start, which must therefore be set for any
                // page read from the file.
                Object[] v = bon.fromBinary(buffer, Object[].class, start.getClass());
                values = v;
                count = v.length;
                return v;
            } catch(Exception ex) {
                IndexSearchEngine.LOGGER.error(ex +": at pos: "+pos +" -> "+length+" file size: "+fc.size());
                throw ex;
            }
        }

        /**
         * Compare the start id of this page with an id to see if it belongs to this page.
         * 
         * @param id the id to check
         * @return the result of comparing the start id of this page with the given id.
         */
        int compare(ID id) {
            return start.compareTo(id);
        }

        /**
         * Add an id to the page.
         * 
         * @param id the id to add
         * @param set the owner to manage the file size.
         * @return true if the id was added.
         */
        boolean add(ID id, DiskExtendedSet<ID> set) {
            Object[] v = getValues(set);
            int count = this.count;
            int pos = Arrays.binarySearch(v, 0, count, id);
            if (pos < 0) {
                pos = -pos - 1;
                Object[] newV;
                // The array grows by doubling only when it is full; otherwise the shift happens in
                // place.
                if (v.length <= count) {
                    newV = new Object[count == 0 ? 1 : (count * 2)];
                    System.arraycopy(v, 0, newV, 0, pos);
                } else {
                    newV = v;
                }
                if (count > pos) {
                    System.arraycopy(v, pos, newV, pos + 1, count - pos);
                }
                newV[pos] = id;
                values = newV;
                this.count++;
                modified = true;
                // Inserting at the front changes the lowest id, so start must follow to keep the
                // page order valid.
                if (pos == 0) {
                    start = id;
                }
                return true;
            }
            return false;
        }

        /**
         * Remove the given id from this page.
         * 
         * @param id the id to remove.
         * @param set the owner to manage the file size.
         * @return true if the id was removed.
         */
        private boolean remove(ID id, DiskExtendedSet<ID> set) {
            Object[] v = getValues(set);
            int count = this.count;
            int index = Arrays.binarySearch(v, 0, count, id);
            if (index >= 0) {
                int remaining = count - index - 1;
                if (remaining > 0) {
                    System.arraycopy(v, index + 1, v, index, remaining);
                    // When the first entry goes, start moves to the new first entry; removing the
                    // only entry leaves start unchanged.
                    if (index == 0) {
                        start = (ID)v[0];
                    }
                }
                this.count--;
                modified = true;
                return true;
            }
            return false;
        }

        /**
         * Checks if the given id is contained in this set.
         * 
         * @param id the id to check
         * @param set the owner to manage the file size.
         * @return true if the id is contained.
         */
        boolean contains(ID id, DiskExtendedSet<ID> set) {
            Object[] v = getValues(set);
            return Arrays.binarySearch(v, 0, count, id) >= 0;
        }

        /**
         * If a page is filled with more than {@link DiskExtendedSet#MAX_ENTRIES_PER_PAGE} ids, then a new page is created with the upper element of the current page.
         * 
         * @return the new page.
         */
        @Nonnull
        SetPage<ID> split() {
            SetPage<ID> newPage = new SetPage<>();
            int center = count / 2;
            newPage.start = (ID)values[center];
            newPage.count = count - center;
            // The new page takes the upper half. Example: count 1025 gives center 512, so 512 stay
            // and 513 move.
            newPage.values = Arrays.copyOfRange(values, center, center + count);
            newPage.modified = true;
            count = center;
            modified = true;
            return newPage;
        }

    }
    
    /**
     * Running state of one save: the next free file offset and whether a page has already been
     * moved.
     */
    private static class SaveState {
        
        long offset;
        
        boolean relocated;
        
    }

}
