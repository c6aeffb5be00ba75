/*
 * Moves and copies text in the text element editor by clipboard and drag and drop, through one
 * shared instance. Export briefly cuts the document down to the selected text and builds a
 * transferable of the enclosing design element. It then undoes both cuts and stores the selection
 * as tracked positions in a client property. exportDone reads those positions, which have followed
 * any text the drop inserted, to delete the source on a move and reselect the dropped text. Import
 * inserts dropped fields at the caret, or pastes a text element or plain text over the selection.
 */
package com.inet.designer.editor.text;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.TextElementEditor;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Field;
import com.inet.report.Section;
import com.inet.report.Text;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Class handling DnD and cut/paste of formulas and fields
 */
class TextTransferHandler extends TransferHandler {

    /**
     * The only instance
     */
    final static TextTransferHandler instance = new TextTransferHandler();

    /**
     * Private so that every pane uses the shared instance field.
     */
    private TextTransferHandler() {
    }

    @Override
    public boolean canImport( JComponent comp, DataFlavor[] transferFlavors ) {
        for( int i = 0; i < transferFlavors.length; i++ ) {
            if( ClipboardTransfer.isSupportedFlavor( transferFlavors[i] ) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean importData( JComponent comp, Transferable t ) {
        JTextComponent textComp = (JTextComponent)comp;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        TextDocumentAdapter doc = (TextDocumentAdapter)textComp.getDocument();

        textComp.invalidate();
        // Flavors are tried in order, and the first one yielding a Field array ends the import. A
        // flavor that throws is logged and skipped.
        for( int i = 0; i < flavors.length; i++ ) {
            try {
                Object obj = t.getTransferData( flavors[i] );

                if( obj instanceof Field[] ) {
                    int pos = textComp.getCaretPosition();
                    Field[] fields = (Field[])obj;
                    textComp.requestFocus();
                    //remember this position here, because modifying the text in next loopsteps will change
                    //the caret position
                    int insertPos = pos;
                    // Every field is inserted at the same captured offset. A field that cannot be
                    // inserted is logged and the rest are still inserted.
                    for( int n = 0; n < fields.length; n++ ) {
                        Field field = fields[n];
                        try {
                            doc.insertField( insertPos, field );
                        } catch( BadLocationException ex ) {
                            DesignerLog.logError( ex );
                        }
                    }
                    // The undo message is the field's label only when exactly one field was
                    // dropped, otherwise it is empty.
                    updateEditorSelection( comp, fields.length == 1 ? DesignerUtils.getFieldLabel( fields[0] ) : "" );
                    return true;
                }
            } catch( Exception ex ) {
                DesignerLog.logError( ex );
            }
        }
        // Without fields, the selection is replaced; e.g. dot 7 and mark 3 give min 3 and length
        // 4.
        int min, length;
        {
            Caret caret = textComp.getCaret();
            min = Math.min( caret.getDot(), caret.getMark() );
            length = Math.max( caret.getDot(), caret.getMark() ) - min;
        }
        // The cast requires the edited Text's parent to be a Section. On a null result, or after a
        // failed text paste, replaceTextRange handles the data instead.
        Text text = ClipboardTransfer.pasteTextElement( t, (Section)doc.getReportText().getParent() );
        if( text != null ) {
            try {
                doc.remove( min, length );
                doc.insertText( min, text );
                updateEditorSelection( comp, "" );
                return true;
            } catch( Exception e ) {
                DesignerLog.logError( e );
            }
        }
        return ClipboardTransfer.replaceTextRange( t, doc, min, length );
    }

    private void updateEditorSelection( JComponent comp, String selectionMessage ) {
        Container parent = comp;
        // Walks up the component tree to the enclosing TextElementEditor. Without one, no undo
        // step is added.
        while( parent != null && !(parent instanceof TextElementEditor) ) {
            parent = parent.getParent();
        }
        // The undo step is added only while the enclosing editor is not selected.
        if( parent != null && !((TextElementEditor)parent).isSelected() ) {
            ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
            if( reportEditor != null ) {
                reportEditor.addUndoStep( selectionMessage, true );
            }
        }
    }

    @Override
    public int getSourceActions( JComponent c ) {
        return MOVE | COPY;
    }

    @Override
    protected Transferable createTransferable( JComponent comp ) {
        JTextComponent text = (JTextComponent)comp;
        TextDocumentAdapter doc = (TextDocumentAdapter)text.getDocument();

        try {
            DesignElement element = null;
            {
                Container parent = comp;
                while( parent != null && !(parent instanceof DesignElement) ) {
                    parent = parent.getParent();
                }
                if( !(parent instanceof DesignElement) ) {
                    return null;
                }
                element = (DesignElement)parent;
            }
            Caret caret = text.getCaret();
            int pos0 = caret.getDot();
            int pos1 = caret.getMark();
            // An empty selection has nothing to export.
            if( pos0 == pos1 ) {
                return null;
            }
            // The tail after the selection is removed first, so the head range, counted from 0, is
            // still valid for the second removal. E.g. in 8 chars with dot 2 and mark 5, chars 5
            // to 8 go, then chars 0 to 2, leaving the 3 selected chars.
            int p0 = Math.max( pos0, pos1 );
            AbstractDocument.DefaultDocumentEvent chng =
                new RemoveDocumentEvent( doc, p0, doc.getLength() - p0, DocumentEvent.EventType.REMOVE );
            p0 = Math.min( pos0, pos1 );
            AbstractDocument.DefaultDocumentEvent chng2 =
                new RemoveDocumentEvent( doc, 0, p0, DocumentEvent.EventType.REMOVE );

            UndoableEdit undoable;
            // The shortened text exists only inside this lock; the finally block restores it
            // before the lock is released.
            doc.takeWriteLock();
            try {
                undoable = doc.getTextContent().remove( chng.getOffset(), chng.getLength() );
                chng.addEdit( undoable );
                doc.removeUpdate( chng );
                undoable = doc.getTextContent().remove( chng2.getOffset(), chng2.getLength() );
                chng2.addEdit( undoable );
                doc.removeUpdate( chng2 );

                // The design element is captured while its text holds only the selection.
                return ClipboardTransfer.createTransferable( new DesignElement[] { element } );
            } finally {
                // The head removal is undone before the tail, reversing the order they were
                // applied, so each restore sees the offsets it was recorded at. end() closes each
                // compound event before its undo.
                chng2.end();
                chng2.undo();
                chng.end();
                chng.undo();
                doc.releaseWriteLock();
                // Setting the dot at the old mark and then moving it back restores the original
                // selection and its direction.
                caret.setDot( pos1 );
                caret.moveDot( pos0 );
                // Keyed by this handler, these positions follow later edits, so exportDone can
                // find the source text after the drop has shifted it.
                comp.putClientProperty( TextTransferHandler.this, new SelectionPositions( doc, pos0, pos1 ) );
            }
        } catch( Exception e ) {
            DesignerLog.logError( e );
            return null;
        }
    }

    @Override
    protected void exportDone( JComponent source, Transferable data, int action ) {
        JTextComponent client = (JTextComponent)source;
        TextDocumentAdapter doc = (TextDocumentAdapter)client.getDocument();
        SelectionPositions clientProperty =
            (SelectionPositions)client.getClientProperty( TextTransferHandler.this );
        if( clientProperty != null ) {
            // True when a transfer took place and the client's selection is empty afterwards.
            boolean collapsed = client.getSelectionStart() == client.getSelectionEnd() && action != NONE;

            int s1 = clientProperty.getStart();
            int s2 = clientProperty.getEnd();
            int s = Math.min( s1, s2 );
            int e = Math.max( s1, s2 );
            int len = e - s;
            try {
                int ss = client.getSelectionStart();
                // A start inside the old range means the drop landed within the source. The
                // tracked range then spans source plus copy, so half its length is the source
                // length. E.g. with s 0, e 6 and ss 4, len is 3, and a move removes 2 chars at 4,
                // then 1 char at 0.
                if( ss > s && ss <= e ) {
                    len = len / 2;
                    if( action == MOVE ) {
                        doc.remove( ss, e - ss );
                        doc.remove( s, ss - len - s );
                    }
                } else {
                    // Otherwise the whole tracked range is the source, and a move deletes it.
                    if( action == MOVE ) {
                        doc.remove( s, e - s );
                    }
                }
            } catch( BadLocationException e1 ) {
                DesignerLog.logError( e1 );
            }
            // Selects the len characters ending at the current selection start, which is the
            // dropped text when the caret sits just after it.
            if( collapsed ) {
                int newStart = client.getSelectionStart() - len;
                client.select( newStart, newStart + len );
            }
        }
        // Cleared in every case, so a later export starts without stale positions.
        client.putClientProperty( TextTransferHandler.this, null );
    }

    private static class SelectionPositions {

        private Position p0;

        private Position p1;

        private SelectionPositions( TextDocumentAdapter doc, int startOffset, int endOffset )
                throws BadLocationException {
            p0 = doc.createPosition( startOffset );
            p1 = doc.createPosition( endOffset );
        }

        private int getStart() {
            return p0.getOffset();
        }

        private int getEnd() {
            return p1.getOffset();
        }
    }

    /**
     * A remove event whose undo replays its collected edits in reverse without the inherited
     * checks, so the rollback in createTransferable does not depend on the event's undo state.
     */
    private static class RemoveDocumentEvent extends AbstractDocument.DefaultDocumentEvent {

        /**
         * Constructs a <code>RemoveDocumentEvent</code> object
         */
        public RemoveDocumentEvent( TextDocumentAdapter doc, int offs, int len, DocumentEvent.EventType type ) {
            // The qualified super call binds this inner-class event to the given document
            // instance.
            doc.super( offs, len, type );
        }

        /**
         * Undoes the collected edits in reverse order without checking the undo state.
         */
        @Override
        public void undo() throws CannotUndoException {
            int n = edits.size();
            while( n-- > 0 ) {
                edits.elementAt( n ).undo();
            }
        }

    }
}
