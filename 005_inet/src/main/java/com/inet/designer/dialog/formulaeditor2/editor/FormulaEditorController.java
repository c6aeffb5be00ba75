/*
 * Ties a formula text area to validation, syntax highlighting and word-match marking, and reports
 * results to registered Listener objects. Each document edit highlights at once, sending listeners
 * only the changed slice of descriptors, and restarts a one-shot 600 ms validation timer. Each
 * caret move restarts a one-shot 750 ms timer that marks other occurrences of the word under the
 * caret. attachEditor must run before any text or caret event, and highlighting and validation of
 * the text need setFormulaInput. previousHighlights is shared by highlight and getHighlights, and
 * null means the next run reports the full list.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.DescriptorFormulaInput;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.FormulaItem;
import com.inet.designer.dialog.formulaeditor2.HighlightableFormulaInput;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.lib.util.StringFunctions;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.Validity.States;
import com.inet.report.formula.FormulaException;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.highlighter.Descriptor.TYPE;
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

public class FormulaEditorController
{

  private Highlighter highlighter;

  private TextHighlighter textHighlighter;

  private FormulaTextArea formulaTextArea;

  private FormulaItem formulaInput;

  private Timer validateTimer;

  private Timer caretTimer;

  /**
   * Full, unclipped descriptor list from the last highlight run; it is the baseline for the next
   * diff and is null after a new formula input is set.
   */
  private List<Descriptor> previousHighlights = new ArrayList<Descriptor>();

  private ValidityResult validity;

  private List<Descriptor> matchingDescriptors = new ArrayList<Descriptor>();

  /**
   * Last value returned by checkFormula; stays -1 until a check succeeds with a formula input
   * present.
   */
  private int parseResult = -1;

  /**
   * Set when text changes while the change tracker is busy; the next highlight run then computes
   * but does not notify.
   */
  private boolean skipNextHighlight = false;

  private Set<Listener> listeners = new HashSet<Listener>();

  private boolean highlightingEnabled = true;

  private PropertyChangeListener syntaxListener = new PropertyChangeListener()
  {

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
      // Only "syntax" and "name" changes react: validation runs at once, the timer restart makes a
      // delayed validation also write the text back, and highlighting passes the whole text length
      // as the shift.
      if ( evt.getPropertyName().equals( "syntax" )
          || evt.getPropertyName().equals( "name" ) )
      {
        validateFormula();
        // restart the validation timer
        validateTimer.stop();
        validateTimer.start();
        highlight( formulaTextArea.getText().length(), formulaTextArea.getText() );
      }
    }
  };

  private DocumentListener documentListener = new DocumentListener()
  {

    @Override
    public void removeUpdate( DocumentEvent e )
    {
      // Removal passes a negative length so highlight can shift the old tail positions left when
      // comparing.
      onTextChanged( -e.getLength(), formulaTextArea.getText() );
    }

    @Override
    public void insertUpdate( DocumentEvent e )
    {
      onTextChanged( e.getLength(), formulaTextArea.getText() );
    }

    @Override
    public void changedUpdate( DocumentEvent e )
    {
      // style change are ignored
    }
  };

  private Engine engine;

  public FormulaEditorController( Engine engine, FormulaStructure formulaStructure )
  {
    this.engine = engine;
    // Because it is one-shot and restarted on every edit, it fires only after 600 ms without
    // edits; it validates and then copies the text into the formula input.
    validateTimer = new Timer( 600, new ActionListener()
    {

      @Override
      public void actionPerformed( ActionEvent e )
      {
        validateFormula();
        if ( formulaInput != null )
        {
          formulaInput.setFormula( formulaTextArea.getText() );
        }
      }
    } );
    caretTimer = new Timer( 750, new ActionListener()
    {

      @Override
      public void actionPerformed( ActionEvent e )
      {
        refreshMatches();
      }
    } );
    // Both timers fire once per burst of events instead of periodically.
    validateTimer.setRepeats( false );
    caretTimer.setRepeats( false );
    highlighter = Highlighter.getHighlighter( engine );
    textHighlighter = new TextHighlighter( formulaStructure, engine );
  }

  public void attachEditor( FormulaTextArea formulaTextArea )
  {
    this.formulaTextArea = formulaTextArea;
    // setDocumentListenerActive later adds and removes this same listener instance.
    this.formulaTextArea.getDocument().addDocumentListener( documentListener );
    this.formulaTextArea.addCaretListener( new CaretListener()
    {

      @Override
      public void caretUpdate( CaretEvent e )
      {
        onCaretMoved();
      }
    } );
  }

  /**
   * Disabling clears matches and notifies with empty text so listeners drop stale marks; enabling
   * recomputes immediately instead of waiting for the caret timer.
   */
  public void setHighlightingEnabled( boolean enabled )
  {
    highlightingEnabled = enabled;
    if ( enabled )
    {
      refreshMatches();
    }
    else
    {
      matchingDescriptors.clear();
      notifyMatches( "" );
    }
  }

  public boolean isHighlightingEnabled()
  {
    return highlightingEnabled;
  }

  /**
   * Needs attachEditor first, since formulaTextArea is dereferenced.
   */
  public void setDocumentListenerActive( boolean active )
  {
    if ( active )
    {
      formulaTextArea.getDocument().addDocumentListener( documentListener );
    }
    else
    {
      formulaTextArea.getDocument().removeDocumentListener( documentListener );
    }
  }

  /**
   * Stops only the validation timer; a pending caret timer can still fire.
   */
  public void cleanUp()
  {
    validateTimer.stop();
  }

  private void onTextChanged( int length, String text )
  {
    // While the tracker is busy, highlighting is skipped and flagged, but the validation timer is
    // restarted in both cases.
    if ( !formulaTextArea.getChangeTracker().isBusy() )
    {
      highlight( length, text );
    }
    else
    {
      skipNextHighlight = true;
    }
    validateTimer.stop();
    validateTimer.start();
  }

  private void onCaretMoved()
  {
    caretTimer.stop();
    caretTimer.start();
  }

  /**
   * Moves syntaxListener from the old input to the new one, so only the current input triggers
   * revalidation.
   */
  public void setFormulaInput( FormulaItem formulaC )
  {
    if ( formulaInput != null )
    {
      formulaInput.removePropertyChangeListener( syntaxListener );
    }
    formulaInput = formulaC;
    if ( formulaC != null )
    {
      formulaInput.addPropertyChangeListener( syntaxListener );
      // reset previous highlights to force a full update
      previousHighlights = null;
    }
  }

  /**
   * @return the current validity state
   */
  public ValidityResult getValidity()
  {
    return validity;
  }

  /**
   * @return the current parse result state
   */
  public int getParseResult()
  {
    return parseResult;
  }

  /**
   * Checks if the formula is valid and updates the status.
   */
  public void validateFormula()
  {
    // -1 means no position or line; status remains VALID unless a catch below changes it.
    int line = -1;
    int errorStartIndex = -1;
    int errorLength = -1;
    String errorMessage = null;
    States status = States.VALID;
    String dependingOnFormula = null;
    try
    {
      if ( formulaInput != null )
      {
        // parseResult changes only on success; after an exception it keeps its previous value.
        parseResult = formulaInput.checkFormula( formulaTextArea.getText(), engine );
      }
    }
    catch ( FormulaParserException e )
    {
      errorStartIndex = e.getStartIndex();
      errorLength = e.getLength();
      // Negative error codes give a warning, others an error: -3 gives WARNING, 5 gives ERROR.
      status = e.getErrorCode() < 0 ? States.WARNING : States.ERROR;
      // A parser error without a token is reported as an error in another formula, and
      // DEPENDING_ERROR overrides the warning or error status.
      if ( e.getToken() == null )
      {
        dependingOnFormula = e.getCausingFormulaName();
        status = States.DEPENDING_ERROR;
      }
      errorMessage = e.getMessage();
      line = e.getRow() + 1;
    }
    catch ( FormulaException e )
    {
      errorStartIndex = e.getStartIndex();
      errorLength = e.getLength();
      status = e.getErrorCode() < 0 ? States.WARNING : States.ERROR;
      if ( e.getCausingFormulaName() != null )
      {
        dependingOnFormula = e.getCausingFormulaName();
        status = States.DEPENDING_ERROR;
      }
      errorMessage = e.getMessage();
      line = e.getRow() + 1;
    }
    catch ( ReportException e )
    {
      // Status stays VALID and line stays -1 here; only the message is recorded.
      errorMessage = e.getMessage();
    }
    catch ( StackOverflowError e )
    {
      errorMessage = e.getMessage();
      // Status also stays VALID here, while a warning dialog reports the endless cycle.
      com.inet.designer.util.MessageDialogs.showWarning( com.inet.designer.i18n.Messages.getMsg( "FormulaEditor.Endless_cycle_detected" ) );
    }
    catch ( Throwable e )
    {
      // Any other throwable counts as an error with a user-friendly message.
      errorMessage = StringFunctions.getUserFriendlyErrorMessage( e );
      status = States.ERROR;
    }
    // Listeners read this object through getValidity inside onValidity, so it is assigned before
    // notifying.
    validity = new ValidityResult( errorStartIndex, errorLength, line, status, errorMessage, dependingOnFormula );
    notifyValidity();
  }

  private void highlight( int length, String text )
  {
    if ( formulaInput != null )
    {
      // The highlighter depends on the input's runtime type; an input of none of the three types
      // yields an empty list.
      List<Descriptor> newHighlights = new ArrayList<Descriptor>();
      if ( formulaInput instanceof FormulaFieldItem )
      {
        FormulaFieldItem field = ( (FormulaFieldItem)formulaInput );
        newHighlights = highlighter.getHighlights( field.getFormulaField2(), text, null );
      }
      else if ( formulaInput instanceof HighlightableFormulaInput )
      {
        HighlightableFormulaInput highlightableInput = ( (HighlightableFormulaInput)formulaInput );
        // The text is stored in the input first because the highlights are read from getFormula.
        highlightableInput.setFormula( text );
        newHighlights = highlighter.getHighlights( highlightableInput.getFormula() );
      }
      else if ( formulaInput instanceof DescriptorFormulaInput )
      {
        newHighlights = textHighlighter.getHighlights( text );
      }

      // The full list is kept because the next diff needs descriptors for the whole text, not the
      // clipped slice.
      final List<Descriptor> fullSet = newHighlights; // list may get clipped
      // Finds the first index that differs from the front, then walks back from both ends,
      // comparing old starts shifted by the edit length. Example: old [A@0, B@5, C@10], insert of
      // 2 chars inside B gives new [A@0, B'@5, C@12]; start becomes 1, the tail loop checks C (10
      // == 12-2) and ends with end 2, so listeners get [B', C@12].
      if ( previousHighlights != null && newHighlights.size() > 0 )
      {
        int start = 0;
        int end = newHighlights.size() - 1;
        int minSize = Math.min( newHighlights.size(), previousHighlights.size() );
        for ( ; start < minSize; start++ )
        {
          if ( !isSameHighlight( previousHighlights.get( start ), newHighlights.get( start ), 0 ) )
          {
            break;
          }
        }
        for ( int i = 1; i < minSize - start; i++ )
        {
          Descriptor prev = previousHighlights.get( previousHighlights.size() - i );
          Descriptor cur = newHighlights.get( newHighlights.size() - i );
          end = newHighlights.size() - i;
          if ( !isSameHighlight( prev, cur, length ) )
          {
            break;
          }
        }
        ArrayList<Descriptor> subList = new ArrayList<Descriptor>( end - start + 1 );
        for ( int i = start; i <= end; i++ )
        {
          subList.add( newHighlights.get( i ) );
        }
        newHighlights = subList;
      }
      previousHighlights = fullSet;
      // Only the notification is dropped; previousHighlights was already updated so the next diff
      // compares against this run.
      if ( skipNextHighlight )
      {
        skipNextHighlight = false; // skip this one, unwanted updates in between
      }
      else
      {
        notifyHighlights( newHighlights );
      }
    }
  }

  /**
   * Refresh the word matches for the current selection or caret position
   */
  private void refreshMatches()
  {
    // When disabled it returns without notifying, since setHighlightingEnabled already cleared the
    // matches.
    if ( !highlightingEnabled )
    {
      return;
    }
    matchingDescriptors = new ArrayList<Descriptor>();
    String text = "";
    Descriptor selection = formulaTextArea.getSelectedDescriptor();
    try
    {

      // Only word-like descriptors count; for comments, strings, unknown, operators and numbers
      // the text stays empty and the list empty, but listeners are still notified so marks clear.
      if ( selection != null && selection.getType() != TYPE.comment && selection.getType() != TYPE.string
          && selection.getType() != TYPE.unknown && selection.getType() != TYPE.operator
          && selection.getType() != TYPE.number )
      {
        // We have a selection or the caret is within a descriptor (word not spaces or operators)
        text = formulaTextArea.getText( selection.getStart(), selection.getLength() ); // We store the text to compare
                                                                                       // against
        List<Descriptor> descriptorList = formulaTextArea.getDescriptors();
        for ( Descriptor descriptor : descriptorList )
        {
          if ( descriptor.getType() == selection.getType() )
          {
            // Comparison ignores case and only considers descriptors of the same type as the
            // selection.
            if ( formulaTextArea.getText( descriptor.getStart(), descriptor.getLength() )
                .equalsIgnoreCase( text ) )
            {
              matchingDescriptors.add( descriptor ); // add all words matching the selection
            }
          }
        }
      }

    }
    catch ( BadLocationException e )
    {
    }
    // After a BadLocationException, the matches collected so far are still reported.
    notifyMatches( text );
  }

  private boolean isSameHighlight( Descriptor one, Descriptor two, int length )
  {
    // A descriptor is unchanged when its new start minus the shift equals the old start and length
    // and type agree; the front scan passes 0, so positions there must be equal.
    return one.getStart() == two.getStart() - length && one.getLength() == two.getLength()
        && one.getType() == two.getType();
  }

  public void addListener( Listener listener )
  {
    // Backed by a HashSet, so a listener added twice is notified once and notification order is
    // not defined.
    listeners.add( listener );
  }

  private void notifyHighlights( List<Descriptor> newHighlights )
  {
    for ( Listener listener : listeners )
    {
      listener.onHighlights( newHighlights );
    }
  }

  private void notifyValidity()
  {
    for ( Listener listener : listeners )
    {
      listener.onValidity();
    }
  }

  private void notifyMatches( String text )
  {
    for ( Listener listener : listeners )
    {
      listener.onMatches( text, matchingDescriptors );
    }
  }

  /**
   * Computes the full list lazily only when previousHighlights is null; otherwise it returns the
   * list from the last run whatever text is passed, and with no formula input it returns null.
   */
  List<Descriptor> getHighlights( String text )
  {
    if ( previousHighlights == null )
    {
      highlight( text.length(), text );
    }
    return previousHighlights;
  }

  /**
   * Callbacks have empty defaults so subclasses override only the events they need.
   */
  public static abstract class Listener
  {

    public void onValidity()
    {
    }

    public void onHighlights( List<Descriptor> descriptorList )
    {
    }

    public void onMatches( String text, List<Descriptor> matches )
    {
    }
  }
}
