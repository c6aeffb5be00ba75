/*
 * A styled SQL text pane whose HighlightDocument colours SQL keywords blue after every insert or
 * remove, rescanning only the words around the edit. Until the user clicks or edits, the document
 * holds a localized input hint in italics, and getText reports that as empty. Each text change,
 * together with the style changes it causes, is collected into one CompoundEdit, which
 * highlightEdit closes and hands to the shared UndoManager. Key bindings add keyword completion,
 * formatting, undo and redo. Import and export use a file chooser whose filter descriptions double
 * as file extensions, and loading runs on a FileLoadThread.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.LineNumberTextPane;
import com.inet.designer.dialog.SqlUtils;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * SQL editor component with keyword highlighting, keyword completion and undo.
 */
public class SqlEditor extends LineNumberTextPane
{
    /**
     * Each entry serves both as a file filter's description and as the suffix appended to chosen
     * file names.
     */
    private static final String[] FILE_EXTENSIONS = new String[]{".txt", ".dbquery", ".sql"};

    /**
     * The hint is real document text, not an overlay, so getText and highlightEdit detect it by
     * comparing the content with this string.
     */
    public final static String ENTER_SQL_HINT = Messages.getMessage( "SQLEditor.enterSQL" );

    /**
     * Receives one CompoundEdit per insert or remove from highlightEdit; the undo and redo actions
     * drive it.
     */
    private UndoManager undoManager = new UndoManager();

    /**
     * The group of edits for the operation in progress: undoableEditHappened creates it lazily,
     * and highlightEdit closes it and resets it to null.
     */
    private CompoundEdit compoundEdit;

    /**
     * Creates the editor which initially shows an input hint.
     */
    public SqlEditor()
    {
        // The casts to HighlightDocument throughout the class depend on this document.
        setDocument( new HighlightDocument() );

        init();
        // Runs after the pending events. If the hint is still shown, the caret goes to the end and
        // then moves back to 0, selecting the whole hint so the first keystroke replaces it.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                if( ( (HighlightDocument)getDocument() ).showingHint )
                {
                    requestFocusInWindow();
                    setCaretPosition( getDocument().getLength() );
                    moveCaretPosition( 0 );
                }
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    public String getText()
    {
        String text = super.getText();
        // Any text equal to the hint counts as empty, even if the user typed it.
        return text.equals( ENTER_SQL_HINT ) ? "" : text;
    }

    /**
     * Turns the editing aids on or off: the shortcuts for completion, formatting, undo and redo. Turning them off
     * also removes the input hint, e.g. for a read-only view of a statement.
     *
     * @param enabled false to turn them off
     */
    public void setEditorFeaturesEnabled( boolean enabled )
    {
        // These are the action names registered in init; a disabled action ignores its keystroke
        // and greys out its popup menu entry.
        for( String key : new String[] { "context", "format", "undo", "redo" } )
        {
            getActionMap().get( key ).setEnabled( enabled );
        }
        HighlightDocument doc = (HighlightDocument)getDocument();
        if( !enabled && doc.showingHint )
        {
            // The hint is dropped so a read-only view starts empty; setText then removes the text
            // through the document's remove override.
            doc.showingHint = false;
            setText( "" );
        }
    }

    /**
     * Binds each keystroke to a named action; setEditorFeaturesEnabled uses the same names.
     */
    private void init()
    {
        // The platform's menu shortcut modifier plus Space opens the completion popup.
        final KeyStroke contextKey =
            KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, DesignerAction.getMenuShortcutMask() );
        final Action completionAction = new AbstractAction( Messages.getMessage( "sqleditor.completition" ) )
        {
            public void actionPerformed( ActionEvent evt )
            {
                showCompletionPopup();
            }
        };
        getInputMap().put( contextKey, "context" );
        getActionMap().put( "context", completionAction );

        // The menu shortcut modifier plus Shift+F formats the text.
        final KeyStroke formatKey = KeyStroke.getKeyStroke( KeyEvent.VK_F, DesignerAction.getMenuShortcutMask()
            | KeyEvent.SHIFT_DOWN_MASK );

        final Action formatAction = new AbstractAction( Messages.getMessage( "sqleditor.format" ) )
        {
            public void actionPerformed( ActionEvent evt )
            {
                formatText();
            }
        };
        getInputMap().put( formatKey, "format" );
        getActionMap().put( "format", formatAction );

        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, DesignerAction.getMenuShortcutMask() ), "undo" );
        getActionMap().put( "undo", new AbstractAction( "undo" )
        {
            public void actionPerformed( ActionEvent ae )
            {
                // UndoManager.undo throws CannotUndoException when there is nothing to undo, so
                // the check comes first.
                if( undoManager.canUndo() )
                {
                    undoManager.undo();
                }
            }
        } );

        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Y, DesignerAction.getMenuShortcutMask() ), "redo" );
        getActionMap().put( "redo", new AbstractAction( "redo" )
        {
            public void actionPerformed( ActionEvent ae )
            {
                // UndoManager.redo throws CannotRedoException when nothing can be redone, hence
                // the check.
                if( undoManager.canRedo() )
                {
                    undoManager.redo();
                }
            }
        } );

        // The accelerators only label the menu entries; the input map bindings above do the key
        // handling.
        getComponentPopupMenu().add( completionAction ).setAccelerator( contextKey );
        getComponentPopupMenu().add( formatAction ).setAccelerator( formatKey );
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                // The first mouse press removes the hint; later presses find showingHint false and
                // leave the text alone.
                HighlightDocument underlyingDoc = (HighlightDocument)getDocument();
                if( underlyingDoc.showingHint )
                {
                    underlyingDoc.showingHint = false;
                    setText( "" );
                }
            }
        } );
    }

    /**
     * Opens a keyword list at the caret and preselects the first keyword that starts with the word
     * left of the caret. Enter or a double click inserts the chosen keyword, replacing the typed
     * letters when they form its prefix.
     */
    private void showCompletionPopup()
    {
        // Read-only editors get no popup.
        if( !isEditable() )
        {
            return;
        }
        final JPopupMenu popup = new JPopupMenu();
        final JList kwList = new JList( SqlUtils.keywords );
        Color panelColor = new Color( 255, 255, 225 );
        kwList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        kwList.setBackground( panelColor );

        final int caretPos = getCaretPosition();
        // A one-element array lets the anonymous Enter action read a prefix assigned later in this
        // method, since captured locals must be effectively final.
        final String[] prefix = new String[1];
        // At caret 0 there is no word to complete; the prefix stays null and the first keyword is
        // preselected.
        if( caretPos > 0 )
        {
            String text;
            int bol;
            final HighlightDocument doc = (HighlightDocument)getDocument();
            try
            {
                text = doc.getText( 0, doc.getLength() );
                bol = caretPos - 1;
            }
            catch( BadLocationException e1 )
            {
                DesignerLog.logDebug( e1 );
                return;
            }
            // Example: with text "a sel" and the caret at 5, bol goes 4, 3, 2, 1 and stops on the
            // space at 1.
            while( bol > 0 && !Character.isWhitespace( text.charAt( bol ) ) )
            {
                bol--;
            }
            // The step forward skips the whitespace the loop stopped on, so in the example bol
            // becomes 2 and the word is "SEL"; at index 0 a non-space character is kept.
            if( Character.isWhitespace( text.charAt( bol ) ) )
            {
                bol++;
            }
            // The word is uppercased before the case-sensitive startsWith check. If the caret
            // follows whitespace, the word is empty and matches the first keyword.
            String word = text.substring( bol, caretPos ).toUpperCase();
            for( int i = 0; i < kwList.getModel().getSize(); i++ )
            {
                // Keywords are tried in list order, and the prefix is recorded only on a match.
                // With no match the prefix stays null, so Enter inserts instead of replacing.
                if( ( (String)kwList.getModel().getElementAt( i ) ).startsWith( word ) )
                {
                    kwList.setSelectedIndex( i );
                    prefix[0] = word;
                    break;
                }
            }
        }

        KeyStroke escapeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        KeyStroke enterKey = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );

        final AbstractAction escapeAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent evt )
            {
                popup.setVisible( false );
            }
        };

        final AbstractAction enterAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent evt )
            {
                String selectedKeyword = (String)kwList.getSelectedValue();
                if( selectedKeyword != null )
                {
                    try
                    {
                        String prefixStr = prefix[0];
                        // Example: "sel" typed up to caret 5 gives prefix "SEL", and choosing
                        // "SELECT" replaces offsets 2 to 5. Both paths use the caret position
                        // captured when the popup opened.
                        if( prefixStr != null && selectedKeyword.startsWith( prefixStr ) )
                        {
                            // include letters already typed
                            int len = prefixStr.length();
                            ( (DefaultStyledDocument)getDocument() ).replace( caretPos - len, len, selectedKeyword,
                                new SimpleAttributeSet() );
                        }
                        else
                        {
                            // start completion from caret position
                            getDocument().insertString( caretPos, selectedKeyword, new SimpleAttributeSet() );
                        }
                    }
                    catch( BadLocationException e1 )
                    {
                        // INFO intentionally empty
                    }
                }
                // The popup closes whether or not a keyword was inserted, including after an
                // ignored BadLocationException.
                popup.setVisible( false );
            }
        };

        // The bindings are WHEN_FOCUSED, so they act only once the list gets focus at the end of
        // this method.
        kwList.registerKeyboardAction( escapeAction, "escape", escapeKey, JComponent.WHEN_FOCUSED );
        kwList.registerKeyboardAction( enterAction, "enter", enterKey, JComponent.WHEN_FOCUSED );

        kwList.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusLost( FocusEvent e )
            {
                // Clicking elsewhere takes focus from the list and so closes the popup.
                popup.setVisible( false );
            }
        } );

        kwList.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent evt )
            {
                if( evt.getClickCount() > 1 )
                {
                    // A double click takes the same path as Enter.
                    enterAction.actionPerformed( new ActionEvent( kwList, -1, "enter" ) );
                }
            }
        } );
        // select first item
        if( kwList.getModel().getSize() > 0 && kwList.getSelectedIndex() == -1 )
        {
            // Reached only when no keyword matched a prefix, so Enter always has a selection to
            // insert when the list is not empty.
            kwList.setSelectedIndex( 0 );
        }

        JScrollPane scrollPane = new JScrollPane( kwList );
        scrollPane.setBorder( null );
        popup.add( scrollPane );
        kwList.ensureIndexIsVisible( kwList.getSelectedIndex() );
        Point pLoc = null;
        try
        {
            // The popup's top-left corner goes to the top-left of the caret's character box; if
            // the offset cannot be mapped, it falls back to the editor's corner.
            Rectangle r = modelToView( caretPos );
            pLoc = new Point( r.x, r.y );
        }
        catch( BadLocationException e )
        {
            pLoc = new Point( 0, 0 );
        }
        popup.show( this, pLoc.x, pLoc.y );
        // Focus moves to the list so the Escape and Enter bindings and the focus-lost listener
        // take effect.
        kwList.requestFocus();
    }

    /**
     * Builds a single-selection chooser with one filter per entry of FILE_EXTENSIONS.
     */
    private JFileChooser createFileChooser()
    {
        final JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled( false );
        for( int i = 0; i < FILE_EXTENSIONS.length; i++ )
        {
            final String extension = FILE_EXTENSIONS[i];
            fc.addChoosableFileFilter( new FileFilter()
            {
                public String getDescription()
                {
                    return extension;
                }

                public boolean accept( File file )
                {
                    // Directories always pass so the user can browse into them, and the name is
                    // lowercased, so "Q.SQL" matches ".sql".
                    return file.isDirectory() || file.getName().toLowerCase().endsWith( extension );
                }
            } );
        }
        return fc;
    }

    /**
     * Saves the query text to a file chosen by the user.
     *
     * @throws IOException if writing the file fails
     */
    @SuppressFBWarnings(value = { "PATH_TRAVERSAL_IN", "PATH_TRAVERSAL_OUT" }, justification = "Only used on client side")
    public void exportQuery() throws IOException
    {
        JFileChooser fc = createFileChooser();
        fc.setDialogTitle( Messages.getMessage( "sqleditor.export_query" ) );
        final int option = fc.showSaveDialog( SwingUtilities.getWindowAncestor( this ) );
        if( option != JFileChooser.APPROVE_OPTION )
        {
            return;
        }

        String filename = fc.getSelectedFile().getAbsolutePath();
        // The filter's description is its extension, as createFileChooser sets it.
        String fileext = fc.getFileFilter().getDescription();
        if( !filename.toLowerCase().endsWith( fileext.toLowerCase() ) )
        {
            // Only the three extension filters add a suffix; the chooser's all-files filter has
            // another description, so names are kept as typed. Example: "query" under ".sql"
            // becomes "query.sql", while "query.SQL" already matches and stays as it is.
            if( fileext.equals( FILE_EXTENSIONS[0] ) || fileext.equals( FILE_EXTENSIONS[1] )
                || fileext.equals( FILE_EXTENSIONS[2] ) )
            {
                filename += fileext;
            }
        }
        final File file = new File( filename );
        if( file.exists() )
        {
            final String message = Messages.getMessage1( "SQLEditor.replaceFile", file.getName() );
            // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so OK confirms the overwrite,
            // and cancelling or closing the dialog aborts.
            if( JOptionPane.showConfirmDialog( SwingUtilities.getWindowAncestor( this ), message, "", JOptionPane.OK_CANCEL_OPTION ) != JOptionPane.YES_OPTION )
            {
                return;
            }
        }
        PrintWriter pw = new PrintWriter( new FileWriter( filename ) );
        // getText returns an empty string while the hint shows, so the file is then empty;
        // FileWriter encodes with the platform default charset.
        pw.write( getText() );
        pw.flush();
        pw.close();
    }

    /**
     * Loads the query text from a file chosen by the user.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public void importQuery()
    {
        JFileChooser fc = createFileChooser();
        fc.setDialogTitle( Messages.getMessage( "sqleditor.import_query" ) );
        final Window window = SwingUtilities.getWindowAncestor( this );
        if( fc.showOpenDialog( window ) != JFileChooser.APPROVE_OPTION )
        {
            return;
        }

        String filename = fc.getSelectedFile().getAbsolutePath();
        String fileext = fc.getFileFilter().getDescription();
        if( !filename.toLowerCase().endsWith( fileext.toLowerCase() ) )
        {
            if( fileext.equals( FILE_EXTENSIONS[0] ) || fileext.equals( FILE_EXTENSIONS[1] )
                || fileext.equals( FILE_EXTENSIONS[2] ) )
            {
                // This is the same suffix rule as in exportQuery, so picking "query" under the
                // ".sql" filter opens "query.sql".
                filename += fileext;
            }
        }
        final File file = new File( filename );
        // Missing, unreadable or directory paths are reported right away, without starting a
        // thread.
        if( file.isFile() && file.canRead() )
        {
            final Document document = getDocument();
            // Each chunk the thread reads goes through HighlightDocument.insertString, so it is
            // highlighted and recorded as an undo step.
            new FileLoadThread( this, document, file, window ).start();
        }
        else
        {
            JOptionPane.showMessageDialog( window, "Could not open file: " + file, "Error opening file",
                JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Replaces the text with its formatted form.
     */
    public void formatText()
    {
        // Read-only editors are left unchanged.
        if( !isEditable() )
        {
            return;
        }
        // setText replaces the content through remove and insertString, so the formatted text is
        // rehighlighted and can be undone.
        setText( SqlUtils.formatSql( getText() ) );
        getCaret().setVisible( true );// make the caret visible again
    }

    /**
     * A non-static inner class, so it shares compoundEdit and undoManager with its editor.
     */
    class HighlightDocument extends DefaultStyledDocument implements UndoableEditListener
    {
        /**
         * True from construction until the text first differs from the hint, the editor is
         * clicked, or its features are turned off.
         */
        private boolean showingHint;

        /**
         * Creates the styles and inserts the input hint.
         */
        HighlightDocument()
        {
            showingHint = true;
            // highlightEdit looks these style names up to colour keywords and italicize the hint.
            Style s = addStyle( "HIGHLIGHT", null );
            StyleConstants.setForeground( s, Color.BLUE );

            s = addStyle( "INITIAL", null );
            StyleConstants.setItalic( s, true );

            try
            {
                insertString( 0, ENTER_SQL_HINT, null );
            }
            catch( BadLocationException e1 )
            {
                DesignerLog.logDebug( e1 );
            }
            // Registered after the hint is inserted, so the hint never becomes an undo step.
            addUndoableEditListener( this );
        }

        /**
         * Collects each undoable edit fired during one insert or remove, first the text change and
         * then every style change, into one CompoundEdit.
         */
        public void undoableEditHappened( UndoableEditEvent e )
        {
            if( compoundEdit == null )
            {
                compoundEdit = new CompoundEdit();
            }
            compoundEdit.addEdit( e.getEdit() );
        }

        /**
         * Inserts text and rehighlights.
         *
         * @param offs offset
         * @param str string
         * @param a attributes
         * @throws BadLocationException when insertion fails
         */
        public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
        {
            super.insertString( offs, str, a );
            // The event carries just offset, length and type, which is all findWordBounds reads.
            highlightEdit( new AbstractDocument.DefaultDocumentEvent( offs, str.length(),
                DocumentEvent.EventType.INSERT ) );
        }

        /**
         * Removes text and rehighlights.
         *
         * @param offs offset
         * @param len length to remove
         * @throws BadLocationException when removal failed.
         */
        public void remove( int offs, int len ) throws BadLocationException
        {
            super.remove( offs, len );
            // For a removal the text is already gone, so the length only marks the type;
            // findWordBounds uses the offset alone.
            highlightEdit( new AbstractDocument.DefaultDocumentEvent( offs, len, DocumentEvent.EventType.REMOVE ) );
        }

        /**
         * Updates the styles of the words around the edit and records the collected undoable edits.
         *
         * @param evt the edit
         * @throws BadLocationException if the text cannot be read
         */
        protected void highlightEdit( DocumentEvent evt ) throws BadLocationException
        {
            try
            {
                // Holds the write lock across the text read and all style changes, so they happen
                // as one locked step.
                writeLock();
                Style def = getStyle( StyleContext.DEFAULT_STYLE );
                Style hl = getStyle( "HIGHLIGHT" );
                Style ini = getStyle( "INITIAL" );
                String text = getText( 0, getLength() );
                // Hint text in hint mode is italicized as a whole, and the keyword scan is
                // skipped.
                if( text.equals( ENTER_SQL_HINT ) )
                {
                    if( showingHint )
                    {
                        setCharacterAttributes( 0, getLength(), ini, true );
                        return;
                    }
                }
                else
                {
                    // Any other text ends hint mode for good; if the hint text is typed later, it
                    // is highlighted like normal SQL.
                    showingHint = false;
                }
                int[] bounds = findWordBounds( text, evt );
                int firstWordOffset = bounds[0];
                int lastWordOffset = bounds[1];
                // The region is reset to the default style first, so words that stopped being
                // keywords lose their colour.
                setCharacterAttributes( firstWordOffset, lastWordOffset - firstWordOffset, def, true );

                List hls = findHighlightRanges( text, firstWordOffset, lastWordOffset );
                for( int i = 0; i < hls.size(); i++ )
                {
                    int[] pos = (int[])hls.get( i );
                    // pos[0] is the keyword's start and pos[1] its length, as findHighlightRanges
                    // builds them.
                    setCharacterAttributes( pos[0], pos[1], hl, true );
                }
            }
            finally
            {
                writeUnlock();
                // This runs even after the early return or an exception, so the pending edits
                // become a single undo step. compoundEdit is still null during construction,
                // before the listener is added.
                if( compoundEdit != null )
                {
                    compoundEdit.end();
                    undoManager.addEdit( compoundEdit );
                    compoundEdit = null;
                }
            }
        }
    }

    /**
     * Returns the start and the exclusive end of the text span whose words an edit may have
     * changed.
     */
    private int[] findWordBounds( String text, DocumentEvent evt )
    {
        // compute first word offset
        int pos = 0;
        DocumentEvent.EventType type = evt.getType();
        int eventOffset = evt.getOffset();
        // compute last word offset
        int lastOffset = type == DocumentEvent.EventType.REMOVE ? eventOffset : eventOffset + evt.getLength();
        pos = eventOffset;
        if( pos > 0 )
        {
            // Widening by one character on each side includes a word ending at or starting right
            // after the edit. For example, deleting the space between "SEL" and "ECT" rescans the
            // merged "SELECT".
            pos--;
        }
        if( lastOffset < text.length() )
        {
            lastOffset++;
        }
        // Stops on a whitespace index or at 0, so the start may point at a space;
        // findHighlightRanges skips it.
        while( pos > 0 && !Character.isWhitespace( text.charAt( pos ) ) )
        {
            pos--;
        }
        while( lastOffset < text.length() && !Character.isWhitespace( text.charAt( lastOffset ) ) )
        {
            lastOffset++;
        }
        // Example: inserting "T" at 5 into "SELEC" gives the text "SELECT". pos goes from 4 to 0
        // and the end stays 6, so the result is [0, 6].
        return new int[] { pos, lastOffset };
    }

    /**
     * Splits the span at whitespace and returns a {start, length} pair for each word
     * SqlUtils.isKeyword accepts; punctuation attached to a word stays part of it.
     */
    private List findHighlightRanges( String text, int pos, int lastOffset )
    {
        // scan text for keywords (whitespace separated words)
        List hls = new ArrayList();
        while( pos < lastOffset )
        {
            // skip whitespace
            while( pos < lastOffset && Character.isWhitespace( text.charAt( pos ) ) )
            {
                pos++;
            }

            int start = pos;
            while( pos < lastOffset && !Character.isWhitespace( text.charAt( pos ) ) )
            {
                pos++;
            }

            if( pos > start )
            {
                String word = text.substring( start, pos );
                if( SqlUtils.isKeyword( word ) )
                {
                    hls.add( new int[] { start, pos - start } );
                }
            }
        }
        return hls;
    }

    /**
     * Wraps lines longer than width characters by breaking after the last space or comma seen, and
     * indents each continuation by seven spaces.
     */
    public static String wrapText( String query, int width )
    {
        int lineStart = 0, lineWidth = 0, lineCount = 0;
        for( int offset = 0; offset < query.length(); offset++ )
        {
            lineWidth++;
            // A carriage return or line feed starts a new line and resets the width count.
            if( query.charAt( offset ) == '\n' || query.charAt( offset ) == '\r' )
            {
                lineCount++;
                lineWidth = 0;
            }
            else if( query.charAt( offset ) == ' ' || query.charAt( offset ) == ',' )
            {
                // Records the most recent space or comma as the break point; the break goes right
                // after it.
                lineStart = offset;
            }
            if( lineWidth > width )
            {
                // The newline and indent are inserted into the string itself, and the loop goes on
                // over the lengthened text.
                query = query.substring( 0, lineStart + 1 ) + "\n       " + query.substring( lineStart + 1 );
                lineCount++;
                lineWidth = 5;
            }
        }
        if( lineCount > 10 )
        {
            lineCount = 10;
        }
        return query;
    }

    /**
     * @param parent parent Component
     * @param statements SQL statements
     * @param title title
     */
    public static void showStatements( Component parent, String[] statements, String title )
    {
        String message = "";
        for( int i = 0; i < statements.length; i++ )
        {
            // Consecutive statements are separated by one blank line.
            message += SqlUtils.formatSql( statements[i] );
            if( i < statements.length - 1 )
            {
                message += "\n\n";
            }
        }
        // The text is empty when there is nothing to show, e.g. for an empty array.
        if( message.length() == 0 )
        {
            JOptionPane.showMessageDialog( parent, Messages.getMessage( "VisualLinking.EmptySQL" ),
                Messages.getMessage( "VisualLinking.EmptySQLTitle" ), JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
            message = wrapText( message, 75 );

            SqlEditor editor = new SqlEditor();
            editor.setLineNumbersVisible( false );
            editor.setOpaque( false );
            editor.setText( message );
            // Besides blocking typing, this makes the completion and format actions return early.
            editor.setEditable( false );
            editor.getComponentPopupMenu().removeAll();
            // Removing the popup menu leaves the read-only view with no context menu.
            editor.setComponentPopupMenu( null );

            JOptionPane.showMessageDialog( parent, editor, title, JOptionPane.INFORMATION_MESSAGE );
        }
    }

}
