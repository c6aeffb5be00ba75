/*
 * Paints a column beside the formula editor pane with right-aligned line numbers, a breakpoint
 * icon on each line the provider reports, and a separator at its right edge. The constructor
 * copies the editor's font, which measures the line descent and a two-digit minimum width. It also
 * registers listeners: a caret move calls updateWidth, which resizes the column to fit the largest
 * line number, and a "termchanged" property change repaints it. Painting maps the clip rectangle
 * to model offsets through the editor's UI, so only lines meeting the clip are drawn.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.DesignerIcons;
import com.inet.report.formula.debug.BreakPointProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Gutter that paints the line numbers and breakpoints of the formula editor pane.
 */
public class BreakPointGutter extends JComponent {

    private static final Icon breakPointIcon = DesignerIcons.getIcon( "debug/breakpoint.gif" );
    private FormulaEditorPane editor;
    private int lineDescent;
    private FontMetrics metrics;
    /**
     * Static, so each setFont call overwrites it for every gutter instance; until a font is set
     * the minimum text width is 15 pixels.
     */
    private static int widestNumberWidth = 15;
    /**
     * Width of the number column alone; the component's total width is gutterWidth plus
     * gutterPadding on both sides.
     */
    private int gutterWidth = widestNumberWidth;
    private int gutterPadding = 5;
    private BreakPointProvider breakPoints;

    /**
     * Creates a new BreakPointPanel object.
     *
     * @param editor the editor pane to show the line numbers for
     */
    public BreakPointGutter( FormulaEditorPane editor, BreakPointProvider breakPointProvider ) {
        this.editor = editor;
        this.breakPoints = breakPointProvider;
        // The editor must already be assigned here, because setFont ends in updateWidth, which
        // reads the editor's root view and height.
        setFont( editor.getFont() );
        this.editor.addCaretListener( new CaretListener() {

            /**
             * {@inheritDoc}
             */
            public void caretUpdate( CaretEvent arg0 ) {
                updateWidth();
            }
        } );

        this.setBackground( Color.WHITE );

        editor.addPropertyChangeListener( "termchanged", new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
                repaint();
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.height = editor.getHeight();
        return dim;
    }

    /**
     * sets a new font to the component.
     *
     * @param font the new font used in the component
     */
    public void setFont( Font font ) {
        super.setFont( font );

        // Measures with an identity transform, no antialiasing and fractional metrics; the descent
        // is rounded up so baselines sit above the glyph bottoms.
        FontRenderContext frc = new FontRenderContext( null, false, true );
        LineMetrics lm = getFont().getLineMetrics( "99", frc );
        this.lineDescent = (int)Math.ceil( lm.getDescent() );
        this.metrics = getFontMetrics( getFont() );
        // The width of "99" is the minimum, so the column never shrinks below two digits.
        widestNumberWidth = metrics.stringWidth( "99" );
        updateWidth();
    }

    /**
     * Updates the width of the breakpointpanel, if its visible. Is called by changes in the observed editor pane.
     */
    public void updateWidth() {
        if (isVisible()) {
            View rootView = editor.getRootElementView();
            int lineCount = rootView.getViewCount();
            // Example: with 5 lines, "5" is narrower than "99", so the two-digit width is kept;
            // with 120 lines, the width of "120" is used and the column grows.
            gutterWidth = Math.max( this.metrics.stringWidth( String.valueOf( lineCount ) ), widestNumberWidth );
            // Preferred size is reset and layout revalidated only when width or height actually
            // differ, so ordinary caret moves cause no layout pass.
            if (this.getWidth() != this.gutterWidth + (2 * this.gutterPadding)
                    || getHeight() != editor.getHeight()) {
                this.setPreferredSize( new Dimension( this.gutterWidth + (2 * this.gutterPadding), editor.getHeight() ) );
                revalidate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void paint( Graphics g ) {
        super.paint( g );
        Graphics2D g2 = ((Graphics2D)g);
        Rectangle clip = g2.getClipBounds();
        int clipTop = clip.y;
        // clean up
        g2.setColor( Color.WHITE );
        g2.fill( clip );
        View rootView = editor.getRootElementView();
        Point clipPoint = new Point( 0, clipTop );
        // Top and bottom of the clip are turned into document offsets and then into root-view
        // indexes (lines); adding 1 makes bottomIndex exclusive while still painting the last,
        // partly visible line.
        int clipTopModelPosition = editor.getUI().viewToModel( editor, clipPoint );
        clipPoint.translate( 0, clip.height );
        int clipBottomModelPosition = editor.getUI().viewToModel( editor, clipPoint );
        int topIndex = rootView.getViewIndex( clipTopModelPosition, Position.Bias.Forward );
        int bottomIndex = rootView.getViewIndex( clipBottomModelPosition, Position.Bias.Forward ) + 1;

        // paint line numbers
        g2.setColor( Color.LIGHT_GRAY );
        for (int i = topIndex; i < bottomIndex; i++) {
            Rectangle rect = editor.getViewRectangle( rootView.getView( i ) );
            // The baseline sits one descent above the line's bottom, so y - viewTop equals rect.y,
            // the top of the line, where the icon is drawn.
            int viewTop = rect.height - lineDescent;
            int y = rect.y + viewTop;
            // Lines whose baseline lies above the clip are skipped.
            if (y >= clip.y) {
                String lnum = Integer.toString( i + 1 );
                // Breakpoints are looked up by the zero-based index i, while the label shows i +
                // 1.
                if ( breakPoints != null && breakPoints.isBreakPoint( null, i ) ) {
                    breakPointIcon.paintIcon( this, g, -3, y - viewTop );
                }
                int w = metrics.stringWidth( lnum );
                // Right-aligns the number: it ends exactly gutterWidth pixels after the left
                // padding.
                g.drawString( lnum, this.gutterPadding + this.gutterWidth - w, y );
            }
        }
        //paint separator
        g2.setColor( Color.LIGHT_GRAY );
        // The separator is drawn on the last pixel column of the total width, across the clip's
        // height only.
        g2.drawLine( (2 * this.gutterPadding) + this.gutterWidth - 1, clip.y, 2 * this.gutterPadding
                + this.gutterWidth - 1, clip.y + clip.height );
    }

}
