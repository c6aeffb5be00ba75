/*
 * Connects a formula editor pane to the item being edited. Each text edit triggers incremental
 * syntax highlighting right away, plus a validation that waits for typing to pause and then writes
 * the text back to the item. Each caret move triggers a delayed search for other occurrences of
 * the token under the caret. Results reach registered EditorChangeEvent listeners through
 * highlight, occurrence and validity callbacks. attachEditor must run before edits, caret moves or
 * validation of a set source, because those paths read textEditor.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.SQLFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.lib.util.StringFunctions;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.Validity.States;
import com.inet.report.formula.FormulaException;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.highlighter.Highlighter;
import com.inet.report.formula.parser.FormulaParserException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class EditorListeners {

    private Highlighter highlighter;

    private FormulaHighlighter textDescriptors;

    private FormulaEditorPane textEditor;

    private EditorItem formulaSource;

    private Timer checkTimer;

    private Timer highlightTimer;

    /**
     * The full descriptor list from the last highlighting run, used as the baseline for the diff;
     * null makes the next run report every descriptor.
     */
    private List<Descriptor> previousHighlights = new ArrayList<Descriptor>();

    private FormulaValidity validity;

    /**
     * Descriptors matching the token at the caret; replaced on each occurrence search and handed
     * to listeners by reference.
     */
    private List<Descriptor> occurrenceHighlights = new ArrayList<Descriptor>();

    /**
     * Stays -1 until a check returns normally; a check that throws leaves the previous value.
     */
    private int resultCode = -1;

    /**
     * Set when an edit comes from undo or redo; the next highlighting run still updates
     * previousHighlights but does not notify listeners.
     */
    private boolean skipNextHighlight = false;

    /**
     * A set, so adding the same listener twice has no effect; notification order is unspecified.
     */
    private Set<EditorChangeEvent> listeners = new HashSet<EditorChangeEvent>();

    private boolean highlightingEnabled = true;

    /**
     * Set by every edit of the text, cleared when another formula source is set.
     */
    private boolean modified;

    /**
     * A change of the item's syntax or name validates at once, restarts the delayed check and
     * re-highlights the whole current text.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {

        public void propertyChange( PropertyChangeEvent evt )
        {
            if( evt.getPropertyName().equals( "syntax" ) || evt.getPropertyName().equals( "name" ) ) {
                validateFormula();
                checkTimer.stop();
                checkTimer.start();
                applyHighlights( textEditor.getText().length(), textEditor.getText() );
            }
        }

    };

    /**
     * Removals pass a negative length, so the tail comparison in applyHighlights shifts old
     * offsets back; deleting 3 characters passes -3. Attribute changes are ignored.
     */
    private DocumentListener documentListener = new DocumentListener() {

        public void removeUpdate( DocumentEvent e )
        {
            onDocumentChanged( -e.getLength(), textEditor.getText() );
        }

        public void insertUpdate( DocumentEvent e )
        {
            onDocumentChanged( e.getLength(), textEditor.getText() );
        }

        public void changedUpdate( DocumentEvent e )
        {
        }
    };

    private Engine engine;

    /**
     * Both timers are non-repeating and are restarted on every trigger, so they fire only after a
     * pause: validation 600 ms after the last edit, the occurrence search 750 ms after the last
     * caret move.
     */
    public EditorListeners( Engine engine, FormulaStructure structure )
    {
        this.engine = engine;
        checkTimer = new Timer( 600, new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                validateFormula();
                if( formulaSource != null ) {
                    // Write-back happens only after validation, so the item receives the text as
                    // it was when typing paused.
                    formulaSource.setFormula( textEditor.getText() );
                }
            }
        } );

        highlightTimer = new Timer( 750, new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                updateOccurrences();
            }
        } );

        checkTimer.setRepeats( false );

        highlightTimer.setRepeats( false );

        highlighter = Highlighter.getHighlighter( engine );
        textDescriptors = new FormulaHighlighter( structure, engine );
    }

    /**
     * Registers the document listener and a caret listener; the document listener is the one
     * setDocumentListenerSuspended removes and re-adds.
     */
    public void attachEditor( FormulaEditorPane editor )
    {
        textEditor = editor;
        textEditor.getDocument().addDocumentListener( documentListener );
        textEditor.addCaretListener( new CaretListener() {

            public void caretUpdate( CaretEvent e )
            {
                onCaretMoved();
            }
        } );
    }

    /**
     * Disabling clears the occurrences and notifies with empty text so listeners drop their marks;
     * enabling searches again immediately instead of waiting for a caret move.
     */
    public void setHighlightingEnabled( boolean enabled )
    {
        highlightingEnabled = enabled;
        if( enabled ) {
            updateOccurrences();
        } else {
            occurrenceHighlights.clear();
            notifyOccurrences( "" );
        }
    }

    public boolean isHighlightingEnabled()
    {
        return highlightingEnabled;
    }

    /**
     * Lets text be replaced without marking it modified, highlighting it or scheduling validation.
     * Swing documents accept the same listener twice, so each resume must follow a suspend.
     */
    public void setDocumentListenerSuspended( boolean suspended )
    {
        if( suspended ) {
            textEditor.getDocument().removeDocumentListener( documentListener );
        } else {
            textEditor.getDocument().addDocumentListener( documentListener );
        }
    }

    /**
     * Cancels a pending delayed validation and its write-back to the item.
     */
    public void cleanUp()
    {
        checkTimer.stop();
    }

    private void onDocumentChanged( int length, String text )
    {
        modified = true;
        // Text changed by undo or redo is not re-highlighted for this event.
        if( !textEditor.getUndoManager().isInUndoRedo() ) {
            applyHighlights( length, text );
        } else {
            skipNextHighlight = true;
        }
        checkTimer.stop();
        checkTimer.start();
    }

    private void onCaretMoved()
    {
        highlightTimer.stop();
        highlightTimer.start();
    }

    /**
     * Moves the property listener from the old item to the new one. The highlight baseline is
     * reset only for a non-null item.
     */
    public void setFormulaSource( EditorItem formulaSource )
    {
        if( this.formulaSource != null ) {
            this.formulaSource.removePropertyChangeListener( propertyListener );
        }

        this.formulaSource = formulaSource;
        modified = false;
        if( formulaSource != null ) {
            formulaSource.addPropertyChangeListener( propertyListener );
            previousHighlights = null;
        }
    }

    public FormulaValidity getValidity()
    {
        return validity;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    /**
     * Positions default to -1 and the state to VALID; each catch fills in what its exception
     * provides before a new FormulaValidity replaces the old one.
     */
    public void validateFormula()
    {
        int line = -1, start = -1, len = -1;
        String message = null;
        States state = States.VALID;
        String causingFormula = null;

        try {
            if( formulaSource != null ) {
                resultCode = formulaSource.check( textEditor.getText(), engine );
            }
        } catch( FormulaParserException e ) {
            start = e.getStartIndex();
            len = e.getLength();
            // A negative error code is shown as a warning, anything else as an error.
            state = e.getErrorCode() < 0 ? States.WARNING : States.ERROR;
            // A parser error without a token is reported as depending on another formula's error.
            if( e.getToken() == null ) {
                causingFormula = e.getCausingFormulaName();
                state = States.DEPENDING_ERROR;
            }
            message = e.getMessage();
            // The exception row is 0-based; the stored line is 1-based.
            line = e.getRow() + 1;
        } catch( FormulaException e ) {
            start = e.getStartIndex();
            len = e.getLength();
            state = e.getErrorCode() < 0 ? States.WARNING : States.ERROR;
            if( e.getCausingFormulaName() != null ) {
                causingFormula = e.getCausingFormulaName();
                state = States.DEPENDING_ERROR;
            }
            message = e.getMessage();
            line = e.getRow() + 1;
        } catch( ReportException e ) {
            // Keeps the VALID state and -1 positions; only the message is carried.
            message = e.getMessage();
        } catch( StackOverflowError e ) {
            message = e.getMessage();
            state = States.ERROR;
            // Besides the state, shows a warning dialog about an endless cycle.
            DesignerMessages.showWarning( null, Messages.getMsg( "FormulaEditor.Endless_cycle_detected" ), -1 );
        } catch( Throwable e ) {
            message = StringFunctions.getUserFriendlyErrorMessage( e );
            state = States.ERROR;
        }
        validity = new FormulaValidity( start, len, line, state, message, causingFormula );
        notifyValidity();
    }

    /**
     * Creates the highlights for the formula
     */
    private void applyHighlights( int changeLength, String text )
    {
        // Only the three item kinds below produce descriptors; any other item yields an empty
        // list.
        if( formulaSource != null ) {

            List<Descriptor> list = new ArrayList<Descriptor>();

            if( formulaSource instanceof SQLFieldItem ) {
                SQLFieldItem fieldItem = (SQLFieldItem)formulaSource;
                list = highlighter.getHighlights( fieldItem.getSQLField(), text, null );
            } else if( formulaSource instanceof FormulaFieldItem ) {
                FormulaFieldItem userItem = (FormulaFieldItem)formulaSource;
                // The field is given the new text first, because its highlights are computed from
                // the field, not from the text argument.
                userItem.setFormula( text );
                list = highlighter.getHighlights( userItem.getFormulaField() );
            } else if( formulaSource instanceof UserFunctionItem ) {
                list = textDescriptors.tokenize( text );
            }

            //compare the old and the new highlights:
            //search the first modified item and the last modified item
            //and create the new highlights from them

            List<Descriptor> original = list;

            // Only the changed span is reported. Example: 10 old and 10 new descriptors, with 2
            // characters typed inside descriptor 4. The head scan stops at first = 4. The tail
            // scan compares with offset 2 for i = 1..5, leaving last = 5, so descriptors 4 and 5
            // are sent. If the new list only appends items, first ends at the old size and only
            // the appended items are sent.
            if( previousHighlights != null && list.size() > 0 ) {
                //search before change
                int first = 0;
                int last = list.size() - 1;
                int min = Math.min( list.size(), previousHighlights.size() );
                while( first < min && sameHighlight( previousHighlights.get( first ), list.get( first ), 0 ) ) {
                    first++;
                }
                //search after change
                for( int i = 1; i < min - first; i++ ) {
                    Descriptor d1 = previousHighlights.get( previousHighlights.size() - i );
                    Descriptor d2 = list.get( list.size() - i );
                    last = list.size() - i;
                    if( !sameHighlight( d1, d2, changeLength ) ) {
                        break;
                    }
                }

                // When every compared item matches and the new list is not longer, last is first -
                // 1, giving an empty result.
                ArrayList<Descriptor> result = new ArrayList<Descriptor>( last - first + 1 );

                for( int i = first; i <= last; i++ ) {
                    result.add( list.get( i ) );
                }
                list = result;
            }

            // The full list, not the diff, becomes the baseline for the next run.
            previousHighlights = original;

            if( skipNextHighlight ) {
                skipNextHighlight = false;
            } else {
                notifyHighlights( list );
            }
        }
    }

    /**
     * Only name-like tokens qualify: comments, strings, unknown tokens, operators and numbers
     * never do. Matches need the same type and text that is equal ignoring case. A
     * BadLocationException keeps the matches found so far.
     */
    private void updateOccurrences()
    {
        if( !highlightingEnabled ) {
            return;
        }
        occurrenceHighlights = new ArrayList<Descriptor>();
        String text = "";
        Descriptor desc = textEditor.getDescriptorAtCaret();

        try {
            if( desc != null && desc.getType() != Descriptor.TYPE.comment && desc.getType() != Descriptor.TYPE.string && desc.getType() != Descriptor.TYPE.unknown && desc.getType() != Descriptor.TYPE.operator && desc.getType() != Descriptor.TYPE.number ) {
                text = textEditor.getText( desc.getStart(), desc.getLength() );
                for( Descriptor dsp : textEditor.getDescriptors() ) {
                    if( dsp.getType() == desc.getType() && textEditor.getText( dsp.getStart(), dsp.getLength() ).equalsIgnoreCase( text ) ) {
                        occurrenceHighlights.add( dsp );
                    }
                }
            }
        } catch( BadLocationException ignore ) {
            // ignore
        }

        // Empty text is sent when the caret token does not qualify.
        notifyOccurrences( text );
    }

    /**
     * The offset is how far d2 has moved from d1; a descriptor 3 after an insertion of 3
     * characters matches when its new start is the old start + 3.
     */
    private boolean sameHighlight( Descriptor d1, Descriptor d2, int offset )
    {
        return d1.getStart() == d2.getStart() - offset && d1.getLength() == d2.getLength() && d1.getType() == d2.getType();
    }

    /**
     * Callbacks do nothing by default, so subclasses override only the events they need.
     */
    public static abstract class EditorChangeEvent {
        public void onHighlightsChanged( List<Descriptor> list )
        {
        }

        public void onOccurrencesChanged( String newText, List<Descriptor> newOccurrences )
        {
        }

        public void onValidityChanged()
        {
        }
    }

    public void addListener( EditorChangeEvent l )
    {
        listeners.add( l );
    }

    private void notifyHighlights( List<Descriptor> list )
    {
        for( EditorChangeEvent l : listeners ) {
            l.onHighlightsChanged( list );
        }
    }

    private void notifyValidity()
    {
        for( EditorChangeEvent l : listeners ) {
            l.onValidityChanged();
        }
    }

    private void notifyOccurrences( String desc )
    {
        for( EditorChangeEvent l : listeners ) {
            l.onOccurrencesChanged( desc, occurrenceHighlights );
        }
    }

    /**
     * Computes the full list on demand after a reset, which also notifies listeners with every
     * descriptor. Returns the whole list, not the last diff, and null when no item is set.
     */
    List<Descriptor> getHighlights( String text )
    {
        if( previousHighlights == null ) {
            applyHighlights( text.length(), text );
        }
        return previousHighlights;
    }

    /**
     * Whether the text was edited since the current formula source was set.
     * @return true if edited
     */
    public boolean isModified()
    {
        return modified;
    }

    /**
     * Returns the line of the caret in the attached editor.
     * @return the 0-based line index
     */
    public int getCurrentIndex()
    {
        // Maps the caret offset to the index of its line element in the document root.
        return textEditor.getDocument().getDefaultRootElement().getElementIndex( textEditor.getCaretPosition() );
    }

}
