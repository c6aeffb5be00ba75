package com.inet.designer.editor.text;

import com.inet.report.Element;
import com.inet.report.Text;

import java.util.ArrayList;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * The content in the Document. This is only text without styles or attributes.
 */
class TextDocumentContent implements AbstractDocument.Content {

    /**
     * The report element whose parts supply all characters; this class never changes it, it only
     * reads it.
     */
    private final Text text;

    /**
     * References to all created positions. The records are compared by identity only, as their offsets change.
     */
    private final ArrayList<PositionRecord> positions = new ArrayList<PositionRecord>();

    /**
     * Counts reads since the last reset. The first read fetches only the requested range, and the
     * second read builds a full-text cache.
     */
    private int accessDepth;
    /**
     * Zero means "not computed", so an empty text is recounted on every call.
     */
    private int cachedLength;
    private StringBuilder textCache;

    /**
     * @param text {@link Text}
     */
    TextDocumentContent(Text text) {
        this.text = text;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Position createPosition(int offset) throws BadLocationException {
        // The offset is not validated. The record is registered so that later shifts and
        // adjustments can move it.
        return new TrackedPosition(offset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getChars(int where, int len, Segment txt) throws BadLocationException {
        beginAccess();
        // The caller's array is reused when it is large enough; count and offset are set below so
        // that extra characters are ignored.
        if (txt.array == null || len > txt.array.length) {
            txt.array = new char[len];
        }
        if (textCache != null) {
            // Out-of-range requests on this path fail inside StringBuilder.getChars, not with the
            // BadLocationException raised by readText.
            textCache.getChars(where, where + len, txt.array, 0);
        } else {
            StringBuilder buffer = readText(where, len);
            buffer.getChars(0, len, txt.array, 0);
        }
        txt.count = len;
        txt.offset = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(int where, int len) throws BadLocationException {
        beginAccess();
        if (textCache != null) {
            return textCache.substring(where, where + len);
        } else {
            StringBuilder buffer = readText(where, len);
            return buffer.toString();
        }
    }

    /**
     * @param insertStr
     * @param where
     * @return an edit that resets the cached state
     */
    @Override
    public UndoableEdit insertString(int where, String insertStr) throws BadLocationException {
        // TODO use an undo marker at all
        return new ContentEdit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int length() {
        // Cleared by resetState, which every ContentEdit calls, so any insert, remove, undo or
        // redo forces a recount.
        if (cachedLength > 0) {
            return cachedLength;
        }
        int len = 0;
        // The length is the sum of the part texts, in the same order that readText walks them.
        for (Element element : TextUtils.flattenParts(text)) {
            String text = TextUtils.textOf(element);
            len += text.length();
        }
        cachedLength = len;
        return len;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public UndoableEdit remove(int where, int nitems) {
        // TODO use an undo marker at all
        return new ContentEdit();
    }

    /**
     * Read the text beginning at a given offset with a given length.
     *
     * @param offset
     * @param length
     * @return the text buffer.
     * @exception BadLocationException
     */
    private StringBuilder readText(int offset, int length) throws BadLocationException {
        if (offset < 0) {
            throw new BadLocationException("offset is negativ", offset);
        }
        if (length < 0) {
            throw new BadLocationException("length is negativ", length);
        }

        StringBuilder sb = new StringBuilder();
        int offsetIst = 0;
        for (Element parts : TextUtils.flattenParts(text)) {
            String val = TextUtils.textOf(parts);
            // Once some text is collected, offset + sb.length() equals offsetIst, so reading
            // continues from index 0 of the next part. Example: parts "abc" and "defg" with offset
            // 2 and length 3 give "c" and then "de".
            int pStart = offset - offsetIst + sb.length();
            if (val.length() > pStart) {
                sb.append(val
                    .substring(pStart, Math.min(val.length(), pStart + length - sb.length())));
            }
            offsetIst += val.length();
            // Stop as soon as enough characters are collected, so later parts are not read.
            if (length <= sb.length()) {
                break;
            }
        }

        // The text ended before offset + length.
        if (length > sb.length()) {
            throw new BadLocationException("invalid getText(" + offset + "," + length + ")", offset + length);
        }
        return sb;
    }

    /**
     * Drops the counter and both caches so the next read sees the current Text.
     */
    private void resetState() {
        accessDepth = 0;
        cachedLength = 0;
        textCache = null;
    }

    private void beginAccess() throws BadLocationException {
        // Never decremented. Only resetState brings it back to zero.
        ++accessDepth;
        if (textCache == null && accessDepth > 1) {
            textCache = readText(0, length());
        }
    }

    /**
     * Shift positions after the offset
     *
     * @param offset the position where the modification took place.
     * @param delta the amount the positions after offset need to be shifted
     * @param ignoredElements elements whose boundary positions are not shifted, can be null
     * @return a list of OffsetChange objects for the updated Position(s).
     */
    ArrayList<OffsetChange> shiftPositions(int offset, int delta, ArrayList<javax.swing.text.Element> ignoredElements) {
        // Moves every live position at or after offset by delta. The result is clamped so that a
        // removal never pulls a position before offset; for example, offset 5, delta -3 and
        // position 6 give 5. The returned changes are already applied.
        ArrayList<OffsetChange> undoData = new ArrayList<>();
        if (delta != 0) {
            synchronized (positions) {
                for (int i = 0; i < positions.size(); i++) {
                    PositionRecord pos = positions.get(i);
                    if (pos.isDisposed()) {
                        // Disposed records are pruned here under the lock; i-- keeps the loop from
                        // skipping the next record.
                        positions.remove(i--);
                        continue;
                    }
                    int ioffset = pos.getOffset();
                    // Positions that back a boundary of an ignored element stay where they are.
                    if (ioffset >= offset && !overlapsAny(pos, ignoredElements)) {
                        // The OffsetChange constructor applies the new offset immediately.
                        OffsetChange rec = new OffsetChange(pos, Math.max(ioffset + delta, offset));
                        undoData.add(rec);
                    }
                }
            }
        }
        return undoData;
    }

    /**
     * Adjust offset for Positions that fall on the boundaries of the given element.
     * In case there is any position to update, only the first one matching is updated.
     *
     * @param elem the edit event related to the element
     * @param offsetAdjustment the amount to add to the offset of the matching position
     * @param isStart true to check the start offset of the element, false for the end offset
     * @return a OffsetChange object (offset, position) for the first Position (or an empty list if not found)
     */
    ArrayList<OffsetChange> adjustForElement(javax.swing.text.Element elem, int offsetAdjustment, boolean isStart) {
        // Only the first record that sits at the boundary and actually backs it is moved. Another
        // record with the same offset is left alone.
        ArrayList<OffsetChange> undoData = new ArrayList<>();
        if (offsetAdjustment != 0) {
            synchronized (positions) {
                for (int i = 0; i < positions.size(); i++) {
                    PositionRecord pos = positions.get(i);
                    if (pos.isDisposed()) {
                        positions.remove(i--);
                        continue;
                    }
                    int offset = pos.getOffset();
                    if ((isStart && offset == elem.getStartOffset()) || (!isStart && offset == elem.getEndOffset())) {
                        // Mode bit 1 checks the start offset and bit 2 checks the end offset.
                        if (overlaps(pos, elem, isStart ? 1 : 2)) {
                            undoData.add(new OffsetChange(pos, offset + offsetAdjustment));
                            break;
                        }
                    }
                }
            }
        }
        return undoData;
    }

    private boolean overlapsAny(PositionRecord p0, ArrayList<javax.swing.text.Element> ignoredElements) {
        if (ignoredElements == null) {
            return false;
        }
        for (int i = 0; i < ignoredElements.size(); i++) {
            // Mode 3 checks both ends.
            if (overlaps(p0, ignoredElements.get(i), 3)) {
                return true;
            }
        }
        return false;
    }

    private boolean overlaps(PositionRecord p0, javax.swing.text.Element elem, int mode) {
        if (elem == null) {
            return false;
        }

        int offset = p0.getOffset();
        // A record already on the marker is treated as not overlapping, so the marker is never
        // saved as the offset to restore.
        if (offset == Integer.MIN_VALUE) {
            return false;
        }

        try {
            p0.setOffset(Integer.MIN_VALUE); // temporarily mark the position to detect whether the element's offset is backed by it

            // If the element reports the marker, its boundary is read from this record.
            if ((mode & 1) > 0) { // check start
                if (elem.getStartOffset() == Integer.MIN_VALUE) {
                    return true;
                }
            }
            if ((mode & 2) > 0) { // check end
                if (elem.getEndOffset() == Integer.MIN_VALUE) {
                    return true;
                }
            }
            return false;
        } finally {
            // Restores the offset even when the element throws, so the marker never stays on the
            // record.
            p0.setOffset(offset);
        }
    }

    /**
     * The record outlives this Position in the list until finalize marks it and a later shift or
     * adjust pass removes it.
     */
    class TrackedPosition implements Position {

        private PositionRecord record;

        TrackedPosition(int offset) {
            record = new PositionRecord(offset);
            synchronized (positions) {
                positions.add(record);
            }
        }

        @Override
        public int getOffset() {
            return record.getOffset();
        }

        @Override
        protected void finalize() throws Throwable {
            record.dispose();
        }

        @Override
        public String toString() {
            return Integer.toString(getOffset());
        }
    }

    /**
     * PositionRecord. Holds the mutable offset of a created position.
     */
    static class PositionRecord {

        private int offset;
        private boolean disposed;

        /**
         * @param offset
         */
        PositionRecord(int offset) {
            this.offset = offset;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            this.offset = offset;
        }

        void dispose() {
            disposed = true;
        }

        boolean isDisposed() {
            return disposed;
        }
    }

    /**
     * OffsetChange. Class use to register offset change done to Position objects.
     *
     */
    static class OffsetChange {

        private final PositionRecord position;
        private final int oldOffset, newOffset;

        OffsetChange(PositionRecord position, int newOffset) {
            this.position = position;
            // Must be read before setOffset below, or undo would restore the new value.
            this.oldOffset = position.getOffset();
            this.newOffset = newOffset;
            position.setOffset(newOffset);
        }

        void undo() {
            position.setOffset(oldOffset);
        }

        void redo() {
            position.setOffset(newOffset);
        }
    }

    /**
     * Undo and redo change no text here; they only invalidate the cached state.
     */
    private class ContentEdit extends AbstractUndoableEdit {

        ContentEdit() {
            // Every insertString and remove call goes through this constructor, so each one drops
            // the caches.
            resetState();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            resetState();
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            resetState();
        }
    }

}
