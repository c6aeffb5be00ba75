/*
 * Formula text editor built on JTextPane that hands highlighting, validation and change tracking
 * to an EditorListeners controller and adds undo/redo, search, comment toggling and completion
 * insertion. setFormula builds a fresh document from an EditorItem, applies error highlights,
 * swaps it in and re-registers the tracked document listeners and the undo listener, so those must
 * be attached through this class to survive a formula change. EditUndoManager groups
 * attribute-only edits with the next real text edit, so one undo or redo covers both. The size
 * overrides keep the pane at least as wide as its parent while letting it scroll horizontally.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.completion.CompletionItem;
import com.inet.designer.util.DesignerLog;
import com.inet.html.actions.search.DefaultSearchDialog;
import com.inet.html.actions.search.DefaultSearchHighlighter;
import com.inet.html.actions.search.SearchAction;
import com.inet.html.actions.search.SearchControl;
import com.inet.report.formula.highlighter.Descriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * 
 * A text pane with additional error highlighting
 * 
 *
 */
public class FormulaEditorPane extends JTextPane
{

    /**
     * Receives listener registrations, highlight requests, validation and the suspend flag around
     * formula loading; most getters here just forward to it.
     */
    private EditorListeners controller;

    /**
     * Shared by every document this pane shows; setFormula re-registers it on each new document
     * and clears its history afterwards.
     */
    private EditUndoManager undoManager;

    private ErrorHighlighter errorHighlighter;

    /**
     * Kept so that setDocument can attach these listeners again to each replacement document.
     */
    private Set<DocumentListener> documentListeners = new HashSet<DocumentListener>();

    /**
     * Monospaced so that column offsets line up.
     */
    static final Font editorFont = new Font( Font.MONOSPACED, 0, 12 );

    public FormulaEditorPane( EditorListeners controller )
    {
        this.controller = controller;

        setBackground( Color.WHITE );
        setFont( editorFont );
        undoManager = new EditUndoManager();
        // Covers only the document created by the superclass; setFormula registers the same kind
        // of listener on each document it installs.
        this.getDocument().addUndoableEditListener( new UndoableEditListener()
        {
            @Override
            public void undoableEditHappened( UndoableEditEvent e )
            {
                undoManager.addEdit( e.getEdit() );
            }
        } );

        errorHighlighter = new ErrorHighlighter( this );

        {
            // Mapping the keystroke to "none" in this pane's input map removes any binding it
            // would inherit for ctrl shift O.
            KeyStroke hideShortcutKey = KeyStroke.getKeyStroke( "ctrl shift O" );
            InputMap inputMap = getInputMap();
            inputMap.put( hideShortcutKey, "none" );
        }

        final SearchAction searchAction = new SearchAction( true, true );
        final DefaultSearchHighlighter searchHighlighter = new DefaultSearchHighlighter( this );
        // close also clears the search highlights, and clear is emptied so the last search string
        // stays in the dialog when it is shown again.
        DefaultSearchDialog dialog = new DefaultSearchDialog( this )
        {
            @Override
            public void close()
            {
                super.close();
                searchHighlighter.clearHighlights();
            }

            public void clear()
            {
                //don't clear the search string
            }
        };

        int mask = DesignerAction.getMenuShortcutMask();

        // The search dialog and highlighter are stored as a client property under
        // "searchController".
        putClientProperty( "searchController", new SearchControl( dialog, searchHighlighter ) );
        InputMap inputMap = getInputMap();
        // Ctrl+F (or the platform menu shortcut key plus F) maps to the search action, and the
        // action map entry makes that key resolve to it.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F, mask ), searchAction );
        getActionMap().put( searchAction.getValue( Action.ACTION_COMMAND_KEY ), searchAction );
    }

    /**
     * Adds a listener to the controller, which tells it of new highlights, occurrences and validity.
     * 
     * @param listener the listener to add
     */
    public void addEditorListener( EditorListeners.EditorChangeEvent listener )
    {
        controller.addListener( listener );
    }

    /**
     * Prefer this over getDocument().addDocumentListener so that the listener moves to any
     * document set later.
     */
    public void addTrackedDocumentListener( DocumentListener l )
    {
        documentListeners.add( l );
        this.getDocument().addDocumentListener( l );
    }

    @Override
    public void setDocument( Document doc )
    {
        super.setDocument( doc );
        // The null check matters when setDocument runs during superclass construction, before this
        // class's field initializers have created the set.
        if( documentListeners != null )
        {
            for( DocumentListener l : documentListeners )
            {
                doc.addDocumentListener( l );
            }
        }
    }

    /**
     * Cleans up the controller.
     * 
     */
    public void cleanUp()
    {
        controller.cleanUp();
    }

    /**
     * @return EditUndoManager for undo and redo
     */
    public EditUndoManager getUndoManager()
    {
        return this.undoManager;
    }

    /**
     * @return the validity of the formula, as the controller's last check found it
     */
    public FormulaValidity getValidity()
    {
        return controller.getValidity();
    }

    /**
     * @return int the current index of the controller
     */
    public int getCurrentIndex()
    {
        return controller.getCurrentIndex();
    }

    /**
     * Recomputes the highlight descriptors from the current text on every call; nothing is cached.
     */
    public List<Descriptor> getDescriptors()
    {
        return controller.getHighlights( getText() );
    }

    /**
     * Sets the formula of the given entry as the text of this editor.
     * 
     * @param formulaEntry
     */
    public void setFormula( EditorItem formulaEntry )
    {
        // Listener work is suspended while the document is rebuilt, so loading the formula is not
        // reported as an edit.
        controller.setDocumentListenerSuspended( true );

        controller.setFormulaSource( formulaEntry );

        // Text is read into a separate document and highlighted there before it becomes visible;
        // the pane shows only the finished document.
        Document defaultDocument = getEditorKit().createDefaultDocument();
        List<Descriptor> descriptors = controller.getHighlights( formulaEntry.getFormula() );

        try
        {
            getEditorKit().read( new StringReader( formulaEntry.getFormula() ), defaultDocument, 0 );
            errorHighlighter.highlight( descriptors, defaultDocument, false );
            //this.setDocument adds the tracked document listeners to the new document
            this.setDocument( defaultDocument );
            // The new document needs its own undo listener, because the one registered in the
            // constructor stays on the old document.
            defaultDocument.addUndoableEditListener( new UndoableEditListener()
            {
                @Override
                public void undoableEditHappened( UndoableEditEvent e )
                {
                    undoManager.addEdit( e.getEdit() );
                }
            } );
        }
        catch( Exception e1 )
        {
            // If reading or highlighting fails, the text is put into the current document instead
            // and highlighted there with the other flag value.
            setText( formulaEntry.getFormula() );
            errorHighlighter.highlight( descriptors, this.getDocument(), true );
        }

        controller.validateFormula();

        // Deferred to the event queue so the clear runs after events already queued, and edits
        // recorded while loading cannot be undone.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                undoManager.discardAllEdits();
            }
        } );
        controller.setDocumentListenerSuspended( false );
        // Passing null as the old value means the property change is always fired, even when the
        // same entry is loaded again.
        firePropertyChange( "termchanged", null, formulaEntry );
    }

    /**
     * Returns the first descriptor whose range contains the caret, end included. Example: a
     * descriptor with start 4 and length 3 matches caret positions 4 through 7.
     */
    public Descriptor getDescriptorAtCaret()
    {
        int caret = getCaretPosition();
        if( getDescriptors() != null )
        {
            for( Descriptor desc : getDescriptors() )
            {
                if( caret >= desc.getStart() && caret <= desc.getStart() + desc.getLength() )
                {
                    return desc;
                }
            }
        }
        return null;
    }

    /**
     * Passes the updating state to the controller.
     * 
     * @param updating
     */
    public void setUpdating( boolean updating )
    {
        // Highlighting is turned off while updating is true and back on when it is false.
        controller.setHighlightingEnabled( !updating );
    }

    /**
     * @return true, if the formula in the editor has changed since the creation of this editor.
     */
    public boolean isModified()
    {
        return controller.isModified();
    }

    /**
     * Inserts the completion at the caret. If replaceWord is true, the descriptor at the caret is removed first. A selection is
     * removed in any case. After insertion the range given by the first point of the completion, if any, is selected.
     * 
     * @param newInsertion
     * @param replaceWord
     */
    public void insertCompletion( CompletionItem newInsertion, boolean replaceWord )
    {
        Descriptor replaceDescriptor = getDescriptorAtCaret();
        int insertionBegin = -1;
        try
        {
            // Example of the '{' rule: for a descriptor "{a.b}" at start 0 with the caret at 2,
            // only the two characters before the caret are removed.
            if( replaceWord && replaceDescriptor != null )
            {
                //a descriptor containing '{' is only removed up to the caret
                String text = getDocument().getText( replaceDescriptor.getStart(), replaceDescriptor.getLength() );
                if( !text.contains( "{" ) )
                {
                    getDocument().remove( replaceDescriptor.getStart(), replaceDescriptor.getLength() );
                }
                else
                {
                    getDocument().remove( replaceDescriptor.getStart(), getCaretPosition() - replaceDescriptor.getStart() );
                }
            }
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            // When nothing is selected, start equals end and the removal has length zero.
            if( selectionEnd > 0 )
            {
                getDocument().remove( selectionStart, selectionEnd - selectionStart );
            }
            insertionBegin = getCaretPosition();

            //separate the insertion from the preceding text
            if( !replaceWord && insertionBegin > 0 && !Character.isWhitespace( getDocument().getText( insertionBegin - 1, 1 ).charAt( 0 ) ) )
            {
                getDocument().insertString( insertionBegin, " ", null );
                insertionBegin++;
            }

            getDocument().insertString( getCaretPosition(), newInsertion.getText(), null );

            // Each point holds a start (x) and an end (y) relative to the start of the inserted
            // text. Example: insertionBegin 10 and a first point (5, 8) select offsets 15 to 18.
            ArrayList<Point> select = newInsertion.getPoints();

            if( select.size() > 0 )
            {
                setSelectionStart( insertionBegin + select.get( 0 ).x );
                setSelectionEnd( insertionBegin + select.get( 0 ).y );
            }

            requestFocus();
        }
        catch( BadLocationException e )
        {
            // Failures are logged and not thrown to the caller, so a partial edit may remain.
            DesignerLog.logError( "Couldnt insert completion at " + insertionBegin );
        }
    }

    /**
     * Counts the child views of the root element view; toggleComment treats each child as one
     * line.
     */
    public int getRootViewCount()
    {
        return getRootElementView().getViewCount();
    }

    @Override
    public void setSize( Dimension d )
    {
        //ignore child sizes as we scroll in the container
        d.width = Math.max( d.width, getParent().getWidth() );
        super.setSize( d );
    }

    /**
     * Comments out all selected lines if at least one of them is not commented yet, otherwise removes the line comment from
     * each of them. SQL has no line comments.
     * 
     * @param contextKind
     */
    public void toggleComment( EditorContext.ContextKind contextKind )
    {
        // Default tags are for the "//" style; BASIC uses "'" and also accepts REM when removing
        // or checking comments.
        String referenceTag = "//";
        String alternativeTag = "";
        if( contextKind == EditorContext.ContextKind.BASIC )
        {
            referenceTag = "'";
            alternativeTag = "REM";
        }
        else if( contextKind == EditorContext.ContextKind.SQL )
        {
            //no line comments in sql
            return;
        }

        View rootElement = getRootElementView();
        int startIndex = getSelectionStart();
        // A selection ending at the start of a line does not include that line: end is moved back
        // by one. Example: selecting offsets 0 to 10 where line two starts at 10 gives endIndex 9,
        // so only line one is toggled.
        int endIndex = getSelectionEnd() != startIndex ? getSelectionEnd() - 1 : getSelectionEnd();
        int startView = rootElement.getViewIndex( startIndex, Position.Bias.Forward );
        // Plus one makes endView exclusive for the loops below.
        int endView = rootElement.getViewIndex( endIndex, Position.Bias.Forward ) + 1;
        boolean commentIn = false;
        try
        {
            // First pass: if any line in range starts with neither accepted tag (case-insensitive,
            // ignoring leading whitespace), every line gets commented; otherwise all of them are
            // uncommented.
            for( int i = startView; i < endView; i++ )
            {
                View viewAtIndex = rootElement.getView( i );
                String stringToStart = getText( viewAtIndex.getStartOffset(), viewAtIndex.getEndOffset() - viewAtIndex.getStartOffset() );
                if( !startsWithIgnoreCase( stringToStart, referenceTag ) )
                {
                    if( alternativeTag.length() > 0 )
                    {
                        if( !startsWithIgnoreCase( stringToStart, alternativeTag ) )
                        {
                            commentIn = true;
                            break;
                        }
                    }
                    else
                    {
                        commentIn = true;
                        break;
                    }
                }
            }
        }
        catch( BadLocationException e1 )
        {
            DesignerLog.logError( e1 );
        }

        try
        {
            for( int i = startView; i < endView; i++ )
            {
                View viewAtIndex = rootElement.getView( i );
                if( commentIn )
                {
                    // The tag goes at the very start of the line, before any indentation.
                    getDocument().insertString( viewAtIndex.getStartOffset(), referenceTag, null );
                }
                else
                {

                    String stringToStart = getText( viewAtIndex.getStartOffset(), viewAtIndex.getEndOffset() - viewAtIndex.getStartOffset() );

                    int commentTagLength = referenceTag.length();
                    // The tag may follow leading whitespace, since the check trims the line; the
                    // first occurrence is the one removed. Example: "  // x" loses the "//" at
                    // index 2.
                    int commentTagStart = stringToStart.indexOf( referenceTag );

                    if( commentTagStart >= 0 && startsWithIgnoreCase( stringToStart, referenceTag ) )
                    {
                        getDocument().remove( viewAtIndex.getStartOffset() + commentTagStart, commentTagLength );
                    }
                    else if( alternativeTag.length() > 0 && startsWithIgnoreCase( stringToStart, alternativeTag ) )
                    {
                        // Lower-casing both sides finds REM in any case. Example: "  rem x" gives
                        // index 2, and the three letters "rem" are removed.
                        int alternativeTagStart = stringToStart.toLowerCase().indexOf( alternativeTag.toLowerCase() );
                        if( alternativeTagStart >= 0 )
                        {
                            getDocument().remove( viewAtIndex.getStartOffset() + alternativeTagStart, alternativeTag.length() );
                        }
                    }
                }
            }
        }
        catch( BadLocationException e )
        {
            DesignerLog.logError( e );
        }
    }

    private boolean startsWithIgnoreCase( String celltext, String referenceTag )
    {
        // Trims the line and lower-cases both strings, so "  Rem" counts as starting with "REM".
        return celltext.trim().toLowerCase().startsWith( referenceTag.toLowerCase() );
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        //we want to be scrollable in horizontal direction
        return false;
    }

    @Override
    public Dimension getPreferredSize()
    {
        //our width should extend to the viewport's width
        //when the viewport is bigger
        Dimension s = super.getPreferredSize();
        // Combined with getScrollableTracksViewportWidth returning false, the text is at least as
        // wide as the viewport yet can grow wider and scroll.
        s.width = Math.max( s.width, getParent().getWidth() );
        return s;
    }

    public View getRootElementView()
    {
        // Child 0 of the UI's root view; its children are the per-line views used for counting and
        // comment toggling.
        return getUI().getRootView( this ).getView( 0 );
    }

    /**
     * Returns null when no view is given or its start offset cannot be mapped to screen
     * coordinates.
     */
    public java.awt.Rectangle getViewRectangle( View rootElementView )
    {
        java.awt.Rectangle rectangle = null;
        if( rootElementView != null )
        {
            try
            {
                rectangle = getUI().modelToView( this, rootElementView.getStartOffset() );

            }
            catch( BadLocationException e )
            {
                //no rectangle for an invalid offset
            }
        }
        return rectangle;
    }

    /**
     * Undo manager that groups edits: undo and redo keep stepping over CHANGE (attribute-only)
     * edits until a non-CHANGE edit has been processed.
     */
    public static class EditUndoManager extends UndoManager
    {

        /**
         * True only while undo or redo runs, so callers can tell those edits apart from user edits
         * through isInUndoRedo.
         */
        private AtomicBoolean inUndoRedo = new AtomicBoolean( false );

        /**
         * While true, addEdit records nothing.
         */
        private AtomicBoolean ignoreEdits = new AtomicBoolean( false );

        @Override
        public synchronized void undo() throws CannotUndoException
        {
            inUndoRedo.set( true );
            try
            {
                UndoableEdit editToBeUndone;
                // Example: with the history insert "a", change, change, one undo reverts both
                // changes and then the insert. The loop stops when nothing is left to undo,
                // because null is not a DefaultDocumentEvent.
                while( true )
                {
                    editToBeUndone = editToBeUndone();
                    if( editToBeUndone != null )
                    {
                        undoTo( editToBeUndone );
                        // continue as long as the undone edits are CHANGE events
                    }
                    if( !( editToBeUndone instanceof AbstractDocument.DefaultDocumentEvent ) )
                    {
                        return;
                    }
                    if( ( (AbstractDocument.DefaultDocumentEvent)editToBeUndone ).getType() != DocumentEvent.EventType.CHANGE )
                    {
                        return;
                    }
                }
            }
            finally
            {
                // Reset in finally so the flag is cleared even if undoTo throws.
                inUndoRedo.set( false );
            }
        }

        @Override
        public synchronized void redo() throws CannotUndoException
        {
            inUndoRedo.set( true );
            try
            {
                UndoableEdit editToBeRedone;
                // Mirrors undo: it stops after the first redone edit that is not a CHANGE event,
                // or when nothing is left to redo.
                while( true )
                {
                    editToBeRedone = editToBeRedone();
                    if( editToBeRedone != null )
                    {
                        redoTo( editToBeRedone );
                        // continue as long as the redone edits are CHANGE events
                    }
                    if( !( editToBeRedone instanceof AbstractDocument.DefaultDocumentEvent ) )
                    {
                        return;
                    }
                    if( ( (AbstractDocument.DefaultDocumentEvent)editToBeRedone ).getType() != DocumentEvent.EventType.CHANGE )
                    {
                        return;
                    }
                }
            }
            finally
            {
                inUndoRedo.set( false );
            }
        }

        public boolean isInUndoRedo()
        {
            return inUndoRedo.get();
        }

        @Override
        public synchronized boolean addEdit( UndoableEdit anEdit )
        {
            if( ignoreEdits.get() )
            {
                // A rejected edit returns false and is not added to the history.
                return false;
            }
            return super.addEdit( anEdit );
        }

        public void setIgnoreEdits( boolean ignoreEdits )
        {
            this.ignoreEdits.set( ignoreEdits );
        }
    }

}
