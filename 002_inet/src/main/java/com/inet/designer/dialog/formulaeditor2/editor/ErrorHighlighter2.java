/*
 * Underlines the range of the editor's current validity problem, reacting to the editor's
 * validity-change events. Each change first removes the previous highlight; then, if the state is
 * neither VALID nor UNKNOWN, it computes a document offset and adds a highlight. That highlight
 * uses an orange-yellow painter for WARNING and a red one for every other state. At most one
 * highlight tag is held, so the underline is always replaced rather than added to.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners.EditorChangeEvent;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Validity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Responsible for marking error areas in the formula editor pane.
 */
public class ErrorHighlighter2 extends EditorChangeEvent {
    private FormulaEditorPane editor;

    private UnderlinePainter errorPainter = new UnderlinePainter( Color.RED );
    private UnderlinePainter warningPainter = new UnderlinePainter( new Color( 255, 200, 00 ));
    /**
     * Tag of the highlight added last, used to remove it on the next validity change; it is left
     * unchanged when adding fails.
     */
    private Object highlightTag;

    /**
     * Initiates a new ErrorHighlighter.
     *
     * @param editor the editor pane associated with this highlighter.
     */
    public ErrorHighlighter2( FormulaEditorPane editor ) {
        this.editor = editor;
        editor.addEditorListener( this );
    }

    @Override
    public void onValidityChanged() {
        FormulaValidity validity = editor.getValidity();
        // check if an error is present and inform the user
        if (highlightTag != null) {
            editor.getHighlighter().removeHighlight(highlightTag);
        }
        if (validity != null && validity.getState() != Validity.States.VALID
            && validity.getState() != Validity.States.UNKNOWN) {

            int length = validity.getLength();
            // The document offset is the validity start index plus ErrorHighlighter.getLineOffset
            // of the document multiplied by the validity line.
            int pos = validity.getStartIndex() + ErrorHighlighter.getLineOffset( editor.getDocument() ) * validity.getLine();
            // A zero or negative length is widened to one character so that something is always
            // underlined.
            if (length < 1) {
                length = 1;
            }
            highlightRange( pos, pos + length, validity.getState() );
        }
    }

    private void highlightRange( int start, int stop, Validity.States state ) {
        try {
            // Invalid offsets throw BadLocationException, which is only logged at debug level; no
            // underline is shown then.
            highlightTag = editor.getHighlighter().addHighlight( start, stop, state == Validity.States.WARNING ? warningPainter : errorPainter );
            editor.repaint();
        } catch (BadLocationException e) {
            DesignerLog.logDebug( e );
        }
    }


    /**
     * Highlight painter that draws a dotted double underline in its color instead of filling the
     * range.
     */
    class UnderlinePainter extends DefaultHighlighter.DefaultHighlightPainter {

        /**
         * One-pixel dashes with one-pixel gaps; the offset stroke starts with dash phase 1, so its
         * dots fall into the gaps of the row below, giving a checkered two-row line.
         */
        private final BasicStroke dashedStroke =
            new BasicStroke(0.01f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1,1},0);

        private final BasicStroke dashedStrokeOffset =
            new BasicStroke(0.01f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1,1},1);

        /**
         * Creates a new UnderlinePainter object.
         */
        public UnderlinePainter( Color c ) {
            super( c );
        }


        /**
         * {@inheritDoc}
         */
        public Shape paintLayer( Graphics g, int offs0, int offs1, Shape bounds,
                                 JTextComponent c, View view ) {
            // Nothing is painted on a non-editable component, and null is returned as the damaged
            // area.
            if (c.isEditable() == false) {
                return null;
            }
            g.setColor( getColor() );

            Shape shape = null;
            try {
                // Maps the whole range to one shape; a non-rectangular shape is reduced to its
                // bounding box.
                Shape tshape = view.modelToView( offs0, Position.Bias.Forward, offs1,
                                                 Position.Bias.Backward, bounds );
                Rectangle r;
                if (tshape instanceof Rectangle) {
                    r = (Rectangle) tshape;
                } else {
                    r = tshape.getBounds();
                }
                drawUnderline( g, r );

                // The returned rectangle is the area that the text component treats as painted by
                // this layer.
                shape = r;

            } catch (BadLocationException e) {
                // can't render
                shape = null;
            }

            return shape;
        }

        /**
         * Draws a dashed underline at the bottom of the given rectangle.
         */
        private void drawUnderline( Graphics g, Rectangle r ) {
            // The first row lies two pixels above the rectangle's bottom, and the second row one
            // pixel higher.
            int line = r.y + r.height - 2;
            int rightX = r.x + r.width - 1;
            Graphics2D graphics = (Graphics2D)g;
            graphics.setStroke( dashedStroke );
            graphics.drawLine(r.x,line,rightX,line);
            line--;
            graphics.setStroke( dashedStrokeOffset );
            graphics.drawLine(r.x,line,rightX,line);
        }

    }
}
