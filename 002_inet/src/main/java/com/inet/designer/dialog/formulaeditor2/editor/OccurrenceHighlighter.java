/*
 * Maintains two kinds of highlights on the editor: a permanent band behind the caret's line, and
 * one highlight per occurrence of the currently selected term. Occurrence highlights are replaced
 * wholesale on each occurrence event. Their tags are kept so the previous set can be removed
 * first.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners.EditorChangeEvent;
import com.inet.designer.util.DesignerLog;
import com.inet.report.formula.highlighter.Descriptor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class OccurrenceHighlighter extends EditorChangeEvent {

    private static final Color caretLineColor = new Color( 235, 245, 255 );
    private static final Color occurrenceColor = new Color( 205, 215, 235 );

    private FormulaEditorPane editor;

    /**
     * Last caret rectangle seen, compared on each paint to detect that the caret moved to another
     * line.
     */
    private Rectangle caretRect = new Rectangle();

    private ArrayList<Object> highlightTags = new ArrayList<Object>();
    private DefaultHighlighter.DefaultHighlightPainter occurrencePainter = new DefaultHighlighter.DefaultHighlightPainter( occurrenceColor );

    /**
     * Initiates a new OccurrenceHighlighter.
     */
    public OccurrenceHighlighter( FormulaEditorPane editor ) {
        this.editor = editor;
        try {
            // A zero-length highlight at offset 0 whose painter ignores its range and follows the
            // caret, so it never needs moving.
            editor.getHighlighter().addHighlight( 0, 0, new CaretLinePainter() );
        } catch (BadLocationException e) {
            // does not occur
        }
        editor.addEditorListener( this );
    }

    @Override
    public void onOccurrencesChanged( String termName, List<Descriptor> occurred ) {
        highlightOccurrences( occurred );
    }

    /**
     * shows highlights where the currently selected term occurs. The previous highlights are removed first.
     * 
     * @param occurred A list with Ranges where the term occurs
     */
    public void highlightOccurrences( List<Descriptor> occurred ) {
        Highlighter highlighter = editor.getHighlighter();
        for (Object tag : highlightTags) {
            highlighter.removeHighlight( tag );
        }
        highlightTags.clear();
        for (Descriptor descriptor : occurred) {
            try {
                int pos = descriptor.getStart();
                int length = descriptor.getLength();
                // An out-of-range descriptor is logged and skipped; the remaining occurrences are
                // still highlighted.
                highlightTags.add( highlighter.addHighlight( pos, pos + length, occurrencePainter ) );
            } catch (BadLocationException e) {
                DesignerLog.logDebug( e );
            }
        }
        editor.repaint();
    }


    class CaretLinePainter implements Highlighter.HighlightPainter {

        /**
         * {@inheritDoc}
         */
        public void paint( Graphics g, int p0, int p1, Shape bounds, JTextComponent c ) {
            try {
                int dot = editor.getCaretPosition();
                int length = c.getDocument().getLength();
                // The caret position is clamped to the document length so modelToView stays in
                // range.
                Rectangle rect = c.modelToView( Math.min( c.getCaretPosition(), length ) );

                g.setColor( caretLineColor );
                // The band spans the component's full width and the caret line's height.
                g.fillRect( 0, rect.y, c.getWidth(), rect.height );

                if (caretRect == null) {
                    caretRect = rect;
                }

                try {
                    rect = editor.modelToView( dot );
                    // When the caret's y changes, the whole editor is repainted so the old band is
                    // cleared and the new line gets painted.
                    if (caretRect.y != rect.y) {
                        caretRect = rect;
                        editor.repaint();
                    }
                } catch (BadLocationException ex) {
                }
            } catch (BadLocationException e) {
            }
        }
    }
}
