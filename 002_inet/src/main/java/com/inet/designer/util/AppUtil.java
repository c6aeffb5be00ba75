package com.inet.designer.util;

import com.inet.classloader.ObjectStreams;
import com.inet.designer.editor.AbstractEditorPanel;
import com.inet.designer.i18n.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A class that provides a compressed undo history
 */
public class AppUtil {

    /**
     * One serialized report state. Its bytes are held either unpacked in data or gzip-compressed
     * in packedData; the timing fields only feed toString.
     */
    static class UndoEntry {
        private String description;

        private byte[] data;

        private byte[] packedData;

        private long createdTime;

        private long serializedTime;

        private long packStartTime;

        private long packEndTime;

        private long size;

        private long packedSize;

        private boolean undoable = true;

        /**
         * The state is serialized right away, so later changes to the report do not affect this
         * entry.
         */
        UndoEntry(Externalizable state, String description, boolean undoable) {
            super();
            this.createdTime = System.currentTimeMillis();
            this.description = description;
            this.undoable = undoable;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream oout = new ObjectStreams.CacheObjectOutputStream(out);
                state.writeExternal(oout);
                oout.close();
                out.close();
                data = out.toByteArray();
                size = data.length;
            } catch (IOException e) {
                DesignerLog.logWarn(e);
                // A state that cannot be serialized is reported as an invalid argument, with the
                // IOException as cause.
                throw (IllegalArgumentException)new IllegalArgumentException().initCause(e);
            }
            serializedTime = System.currentTimeMillis();
        }

        /**
         * @return true if the user can undo <b>this</b> state
         */
        boolean isUndoable() {
            return undoable;
        }

        /**
         * Restores the state of the report.
         *
         * @param reportModel the report model
         */
        void readState(Externalizable reportModel) {
            try {
                // local copy, the packer thread may drop the unpacked data meanwhile
                byte[] data = this.data;
                // A null local copy means pack has finished, and packedData was already assigned
                // before data was cleared.
                if (data != null) {
                    ObjectInput oin = new ObjectStreams.CacheObjectInputStream(new ByteArrayInputStream(data));
                    reportModel.readExternal(oin);
                } else {
                    ObjectInput oin = new ObjectStreams.CacheObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(
                        packedData)));
                    reportModel.readExternal(oin);
                }
            } catch (IOException e) {
                throw new RuntimeException("unexpected exception", e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("unexpected exception", e);
            }
        }

        /**
         * Idempotent: packed entries return at once. packedData must be assigned before data is
         * nulled, or readState could find neither.
         */
        public synchronized void pack() {
            if (data == null) {
                return;
            }
            packStartTime = System.currentTimeMillis();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream pout = new GZIPOutputStream(out);
                pout.write(data);
                pout.close();
                out.close();
                packedData = out.toByteArray();
                packedSize = packedData.length;
                data = null;
            } catch (IOException e) {
                throw new RuntimeException("unexpected exception", e);
            }
            packEndTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer(200);
            sb.append(description);
            sb.append('{');
            sb.append("date=");
            sb.append(DateFormat.getTimeInstance().format(new Date(createdTime)));
            sb.append("; ser=");
            sb.append(serializedTime - createdTime);
            sb.append("ms, ");
            sb.append(size);
            sb.append("bytes");
            // "wait" is the time from serialization until packing started; "pack" is shown only
            // once packing has ended.
            if (packStartTime != 0) {
                sb.append("; wait=");
                sb.append(packStartTime - serializedTime);
                sb.append("ms");
                if (packEndTime != 0) {
                    sb.append("; pack=");
                    sb.append(packEndTime - packStartTime);
                    sb.append("ms, ");
                    sb.append(packedSize);
                    sb.append("bytes");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Held weakly so the history does not keep its editor panel alive.
     */
    private Reference<AbstractEditorPanel> owner;

    /**
     * Index 0 is the newest state. The current state is in neither list.
     */
    private List<UndoEntry> undoList = Collections.synchronizedList(new LinkedList<UndoEntry>());

    private UndoEntry current;

    /**
     * Index 0 is the state that getRedoCount's first step would restore.
     */
    private List<UndoEntry> redoList = Collections.synchronizedList(new LinkedList<UndoEntry>());

    private UndoEntry savePoint;

    /**
     * Creates a history for the given owner and registers it for packing.
     */
    private AppUtil(AbstractEditorPanel owner) {
        this.owner = new WeakReference<AbstractEditorPanel>(owner);
        // Registered weakly so the shared packer can skip histories that were collected. Entries
        // are never removed from the list.
        instances.add(new WeakReference<AppUtil>(this));
    }

    /**
     * Creates a new undo history instance.
     *
     * @return the new undo history instance
     */
    public static AppUtil create(AbstractEditorPanel owner) {
        // Unsynchronized fast check; startPacker checks again under the class lock.
        if (packThread == null) {
            startPacker();
        }
        return new AppUtil(owner);
    }

    /**
     * Starts the packer thread if it is not already running.
     */
    public static synchronized void startPacker() {
        if (packThread != null) {
            return;
        }
        packThread = new Thread(packer, "packThread");
        packThread.setPriority(Thread.MIN_PRIORITY);
        packThread.setDaemon(true);
        packThread.start();
    }

    /**
     * Stops the packer thread if it is running.
     */
    public static synchronized void stopPacker() {
        if (packThread == null) {
            return;
        }
        packThread.interrupt();
        packThread = null;
    }

    /**
     * Disposes the object.
     */
    public void dispose() {
        // The packer is shared by all histories. Stopping it here halts packing for every instance
        // until create starts it again.
        stopPacker();
        owner.clear();
        undoList = null;
        current = null;
        redoList = null;
    }

    /**
     * Restores the current state into the given object.
     *
     * @param reportModel the object to restore
     */
    public void restore(Externalizable reportModel) {
        if (current != null) {
            current.readState(reportModel);
        }
    }

    /**
     * @return name of the entry that can be redone
     */
    public String getRedoName() {
        return redoList.size() == 0 ? "" : redoList.get(0).description;
    }

    /**
     * @return name of the last operation if one is undoable
     */
    public String getUndoName() {
        // The undo name is the description of the current state, which that undo would leave.
        return undoList.size() == 0 ? "" : current.description;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return owner.hashCode();
    }

    /**
     * @return true if there are undo entries based on the current state.
     */
    public boolean isModified() {
        // The save point itself counts as unmodified. When no save point was set, the whole undo
        // list is scanned.
        if (savePoint != current) {
            if (current.isUndoable()) {
                return true;
            }
            // Only entries newer than the save point matter; entries pushed with undoable false
            // never count as changes.
            for (int i = 0; i < undoList.size(); i++) {
                UndoEntry entry = undoList.get(i);
                if (entry == savePoint) {
                    break;
                }
                if (entry.isUndoable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushes a new state in the history.
     *
     * @param reportModel The current report; it is serialized and kept as the new current state
     * @param description the description for the new state
     * @param undoable true if the undo entry should cause the modified state
     */
    public synchronized void push(Externalizable reportModel, String description, boolean undoable) {
        if (current != null) {
            undoList.add(0, current);
            // Trims only one entry per push. If the limit is lowered from 50 to 10, the list
            // shrinks by one per push.
            if (undoList.size() > undoLimit) {
                undoList.remove(undoList.size() - 1);
            }
        }

        current = new UndoEntry(reportModel, description, undoable);
        // no redo anymore
        redoList.clear();

        // Wakes the packer so the new entry is compressed now, not after the 15 s wait.
        synchronized (packer) {
            packer.notify();
        }
        if (savePoint == null) {
        }
    }

    /**
     * Read once when the class loads; 50 if no preference is stored.
     */
    private static int undoLimit = loadUndoLimit();

    /**
     * Set new size of undo buffer
     *
     * @param limit new size
     */
    public static void setUndoLimit(int limit) {
        undoLimit = limit;
        DesignerPrefs.putUserInt("prefs", "undoListSize", limit);
    }

    /**
     * Loads the undo limit value from the user preferences
     *
     * @return undo limit value
     */
    public static int loadUndoLimit() {
        return DesignerPrefs.getUserInt("prefs", "undoListSize", 50);
    }

    /**
     * Takes states from the redo list (the current state is pushed into the undo list).
     *
     * @param reportModel the report model
     * @param dataCount the number of states to take from the redo list
     */
    public void undo(Externalizable reportModel, int dataCount) {
        // The count is capped at what is available. With 0, current is still read back into the
        // model.
        if (redoList.size() < dataCount) {
            dataCount = redoList.size();
        }
        for (int i = 0; i < dataCount; i++) {
            undoList.add(0, current);
            current = redoList.remove(0);
        }
        current.readState(reportModel);
    }

    /**
     * @return the number of states that can be redone
     */
    public int getRedoCount() {
        return redoList.size();
    }

    /**
     * Sets a save point to determine if undoable states are done.
     */
    public void markSavePoint() {
        savePoint = current;
    }

    /**
     * Replaces the current state with the latest entry of the undo list.
     */
    public void pop() {
        // Discards current without moving it to the redo list, and does not restore the model.
        if (undoList.size() > 0) {
            current = undoList.remove(0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return Messages.getMessage1("UndoList.UndoList_for", String.valueOf(owner.get()));
    }

    /**
     * Takes states from the undo list (the current state is pushed into the redo list).
     *
     * @param reportModel the current report to write the state to
     * @param dataCount the number of states to pop from the undo list
     */
    public void redo(Externalizable reportModel, int dataCount) {
        if (undoList.size() < dataCount) {
            dataCount = undoList.size();
        }
        for (int i = 0; i < dataCount; i++) {
            redoList.add(0, current);
            current = undoList.remove(0);
        }
        current.readState(reportModel);
    }

    /**
     * @return the number of the undo states available
     */
    public int getUndoCount() {
        return undoList.size();
    }

    // The packing thread
    private static Thread packThread = null;

    // A list of all instances
    private final static Vector<WeakReference<AppUtil>> instances = new Vector<WeakReference<AppUtil>>();

    /**
     * Runs on one low-priority daemon thread for all histories.
     */
    private static Runnable packer = new Runnable() {
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    for (int i = 0; i < instances.size(); i++) {
                        try {
                            AppUtil list = instances.get(i).get();
                            if (list != null) {
                                if (list.undoList != null) {
                                    // Iterating a synchronized list requires holding its lock;
                                    // this blocks add and remove during the pass.
                                    synchronized (list.undoList) {
                                        for (Iterator<UndoEntry> it = list.undoList.iterator(); it.hasNext();) {
                                            it.next().pack();
                                        }
                                    }
                                }
                                if (list.current != null) {
                                    list.current.pack();
                                }
                                if (list.redoList != null) {
                                    synchronized (list.redoList) {
                                        for (Iterator<UndoEntry> it = list.redoList.iterator(); it.hasNext();) {
                                            it.next().pack();
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            DesignerLog.logWarn(e);
                        }
                    }
                    synchronized (packer) {
                        // Packs every 15 s, or earlier when push notifies.
                        packer.wait(15000);
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

}
