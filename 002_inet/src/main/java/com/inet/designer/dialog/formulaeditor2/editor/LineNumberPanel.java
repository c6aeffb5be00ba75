package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.report.formula.debug.BreakPointProvider;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Container for the line number and breakpoint gutter of the formula editor.
 */
public class LineNumberPanel extends JComponent implements DocumentListener {

    private BreakPointGutter gutter;

    /**
     * @param pane the text pane whose lines are shown
     * @param provider the source of breakpoints, may be null
     */
    public LineNumberPanel( FormulaEditorPane pane, BreakPointProvider provider ) {
        gutter = new BreakPointGutter( pane, provider );
        Font font = pane.getFont();
        gutter.setFont( font );
        setLayout( new BorderLayout() );
        add( gutter, BorderLayout.CENTER );
        gutter.setVisible( true );
        // Insertions and removals change the line count, so the gutter is repainted.
        // Attribute-only changes arrive through changedUpdate and are ignored.
        pane.addTrackedDocumentListener( this );
    }

    /**
     * {@inheritDoc}
     */
    public void removeUpdate( DocumentEvent e ) {
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void insertUpdate( DocumentEvent e ) {
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    public void changedUpdate( DocumentEvent event ) {
        //do nothing
    }

    /**
     * @param visible true if the gutter should be shown
     */
    public void setGutterVisible( boolean visible ) {
        // Revalidating lets the BorderLayout give up or restore the gutter's space.
        gutter.setVisible( visible );
        refreshLayout();
    }

    /**
     * @return gutter is visible
     */
    public boolean isGutterVisible() {
        return gutter.isVisible();
    }

    public void refreshLayout() {
        revalidate();
    }


    /**
     * The layout is revalidated on every paint, so the gutter's preferred height, which follows
     * the editor's height, is picked up again.
     */
    public void paintComponent( Graphics g ) {
        super.paintComponent( g );
        refreshLayout();
    }

}
