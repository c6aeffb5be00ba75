package com.inet.designer.editor.text;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * The caret of the editor of a report text. For a text rotated by 90 or 270 degrees it is drawn across the rotated
 * line, i.e. horizontally.
 */
class RotatedCaret extends DefaultCaret implements DocumentListener
{

    /**
     * Creates the caret with the blink rate of the caret that it replaces.
     * 
     * @param original the caret installed by the UI, may be null
     */
    RotatedCaret( Caret original )
    {
        if( original != null ) {
            setBlinkRate( original.getBlinkRate() );
        }
    }

    /**
     * Rotation of the report text, or 0 when the caret has no component or the document is no
     * TextDocumentAdapter. In that case paint and damage fall back to the default caret.
     */
    private int getRotation()
    {
        JTextComponent component = getComponent();
        if( component != null && component.getDocument() instanceof TextDocumentAdapter ) {
            return ( (TextDocumentAdapter)component.getDocument() ).getReportText().getTextRotation();
        }
        return 0;
    }

    @Override
    public void paint( Graphics g )
    {
        int rotation = getRotation();
        // Only a quarter turn needs the horizontal caret. Any other rotation, including 180, is
        // painted by DefaultCaret.
        if( rotation != 90 && rotation != 270 ) {
            super.paint( g );
            return;
        }
        // The visibility check comes after the rotation check, so unrotated text keeps
        // DefaultCaret's own handling of the blink.
        if( !isVisible() ) {
            return;
        }
        try {
            Rectangle r = getComponent().getUI().modelToView( getComponent(), getDot(), getDotBias() );
            if( r != null ) {
                g.setColor( getComponent().getCaretColor() );
                // at 270 degrees the line lies left of the position; it lies on the first row of the letter after the
                // position, which at 90 degrees is the row above r.y (at the start of a line r.y is past the text)
                int length = Math.max( r.height, r.width );
                // The line is as long as the longer side of r, so a rectangle 2 wide and 14 high
                // gives a line of 14 pixels.
                int y = rotation == 90 ? r.y - 1 : r.y;
                g.drawLine( r.x, y, rotation == 90 ? r.x + length : r.x - length, y );
            }
        } catch( BadLocationException e ) {
            // nothing to paint for a position outside of the text
        }
    }

    @Override
    public void install( JTextComponent c )
    {
        super.install( c );
        // The caret listens to the document so that typing, undo and redo also repaint a
        // transformed text. deinstall removes the listener again.
        c.getDocument().addDocumentListener( this );
    }

    @Override
    public void deinstall( JTextComponent c )
    {
        // Removed first, the reverse of install, while c still holds the document the listener was
        // added to.
        c.getDocument().removeDocumentListener( this );
        super.deinstall( c );
    }

    /**
     * The views of a changed text and the highlighter of a selection repaint where the letters would stand unrotated,
     * unzoomed and at the top. A text that is rotated, zoomed or aligned otherwise is repainted whole when the caret or
     * the selection changes and when the text changes, since an undo or redo may leave the caret where it was.
     */
    @Override
    protected void fireStateChanged()
    {
        super.fireStateChanged();
        repaintTransformed();
    }

    @Override
    public void insertUpdate( DocumentEvent e )
    {
        repaintTransformed();
    }

    @Override
    public void removeUpdate( DocumentEvent e )
    {
        repaintTransformed();
    }

    @Override
    public void changedUpdate( DocumentEvent e )
    {
        repaintTransformed();
    }

    private void repaintTransformed()
    {
        JTextComponent component = getComponent();
        if( component.getDocument() instanceof TextDocumentAdapter ) {
            TextDocumentAdapter document = (TextDocumentAdapter)component.getDocument();
            // A whole repaint is needed only for a rotated text, a zoom other than 1 or a vertical
            // alignment other than 1. Otherwise the default damage of the views covers the change.
            if( document.getReportText().getTextRotation() != 0 || document.getZoom() != 1 || document.getReportText().getVerAlign() != 1 ) {
                component.repaint();
            }
        }
    }

    /**
     * Covers the line that {@link #paint(Graphics)} draws for a rotated text, so that a move or a blink repaints all
     * of it.
     */
    @Override
    protected synchronized void damage( Rectangle r )
    {
        int rotation = getRotation();
        // Without a rectangle or a quarter turn the default damage area is used.
        if( r == null || ( rotation != 90 && rotation != 270 ) ) {
            super.damage( r );
            return;
        }
        int length = Math.max( r.height, r.width );
        // The bounds are one pixel high on the row that paint draws. The width is length + 1
        // because drawLine includes both end points. For example, at 270 degrees with r.x 10 and
        // length 14 they cover x -4 to 10.
        setBounds( rotation == 90 ? r.x : r.x - length, rotation == 90 ? r.y - 1 : r.y, length + 1, 1 );
        repaint();
    }
}
