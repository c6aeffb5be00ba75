/*
 * Draws a narrow bar at the editor's right showing small colored marks at heights proportional to
 * line position, one for the current error and one per occurrence of the selected term. An editor
 * listener rebuilds the markers on validity and occurrence events and repaints. paintComponent
 * recomputes pixelsPerLine from the editor's line count and either the bar height or the text
 * height. markerAt reuses that value to hit-test the mouse for the tooltip, the hand cursor and a
 * left click, which selects the marked range in the editor container. Hit testing therefore relies
 * on the scale from the last paint.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners.EditorChangeEvent;
import com.inet.designer.i18n.Messages;
import com.inet.report.Validity;
import com.inet.report.formula.highlighter.Descriptor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.View;

/**
 * This is the bar on the right of the formula editor to shows marks about errors and other stuff.
 */
public class ErrorMarkerBar extends JComponent {

    private static int barWidth = 14;
    private static final Color errorColor = Color.RED;
    private static final Color occurrenceColor = new Color( 240, 204, 110 );
    private static final Color markerBorderColor = new Color( 0, 0, 0, 80 );
    /**
     * Pixels kept free above the first mark, added to every mark's y.
     */
    private int topMargin = 3;
    private FormulaEditorPane editor;
    private FormulaEditor editorContainer;
    private Marker errorMarker = null;
    private List<Marker> occurrenceMarkers = new ArrayList<Marker>();
    private boolean scrollable = false;
    /**
     * Recomputed on each paint; markerAt uses whatever value the last paint left.
     */
    private double pixelsPerLine = 1;
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
    private static final Cursor handCursor = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );

    private MarkerMouseHandler mouseHandler = new MarkerMouseHandler();

    /**
     * Creates a new ErrorMarkerBar.
     * 
     * @param editor2 the editorpanel this is belonging to.
     */
    public ErrorMarkerBar( FormulaEditor editor2 ) {
        editorContainer = editor2;
        editor = editorContainer.getTextPane();
        // A non-null tooltip registers the bar with the tooltip manager; the actual text comes
        // from getToolTipText(MouseEvent).
        setToolTipText( "a" );
        editor.addEditorListener( new EditorChangeEvent() {
            @Override
            public void onValidityChanged() {
                FormulaValidity validity = editor.getValidity();
                boolean hasError = validity != null && (validity.getState() == Validity.States.ERROR
                                                            || validity.getState() == Validity.States.DEPENDING_ERROR );
                // Only ERROR and DEPENDING_ERROR with a non-negative line get a mark; warnings and
                // other states clear it.
                if (validity != null && hasError && validity.getLine() >= 0) {
                    errorMarker = new Marker( validity.getLine(), validity.getStartIndex(),
                        validity.getLength(), errorColor, validity.getMessage() );
                } else {
                    errorMarker = null;
                }
                repaint();
            }

            @Override
            public void onOccurrencesChanged( String termName, List<Descriptor> occurred ) {
                occurrenceMarkers.clear();
                String message = Messages.getMessage( "FormulaEditor.OccurrenceOf" ) + ": " + termName;
                for (int i = 0; i < occurred.size(); i++) {
                    int line = occurred.get( i ).getLine();
                    int start = occurred.get( i ).getStart();
                    int length = occurred.get( i ).getLength();
                    // Descriptor lines are stored increased by one, whereas the error marker uses
                    // the validity line unchanged.
                    occurrenceMarkers.add( new Marker( line + 1, start, length, occurrenceColor, message ) );
                }
                repaint();
            }
        } );

        addMouseListener( mouseHandler );
        addMouseMotionListener( mouseHandler );
    }

    /**
     * {@inheritDoc}
     */
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        int count = editor.getRootViewCount();
        View rootView = editor.getRootElementView();
        // The bottom of the last line's rectangle gives the total text height.
        Rectangle rect = editor.getViewRectangle( rootView.getView( count - 1 ) );
        // If the text is taller than the bar, all lines are squeezed into the bar: 100 lines in a
        // 203 px bar with margin 3 give 2 px per line. Otherwise marks follow the text: 10 lines
        // ending at 150 px give 15 px per line.
        scrollable = rect.y + rect.height > getHeight();
        if (scrollable) {
            pixelsPerLine = (double)(getHeight() - topMargin) / (double)count;
        } else {
            pixelsPerLine = (double)(rect.y + rect.height) / (double)count;
        }
        if (errorMarker != null || !occurrenceMarkers.isEmpty()) {
            for (int i = 0; i < occurrenceMarkers.size(); i++) {
                drawMarker( g, occurrenceMarkers.get( i ) );
            }
            if (errorMarker != null) {
                drawMarker( g, errorMarker ); // put the error in front of the occurrences.
            }
        }
    }

    private void drawMarker( Graphics g, Marker marker ) {
        int y = (int)((pixelsPerLine * marker.getLine()) - ((pixelsPerLine + 4) * 0.5)) + topMargin;
        g.setColor( marker.getColor() );
        // The fill is 5 rows tall; the border rectangle of height 4 outlines the same 5 rows, one
        // pixel narrower to stay inside the bar.
        g.fillRect( 1, y, getWidth() - 3, 5 );
        g.setColor( markerBorderColor );
        g.drawRect( 1, y, getWidth() - 4, 4 );
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        return new Dimension( barWidth, editor.getHeight() );
    }

    /**
     * Immutable record of a mark: its line, the document range to select on click, its color and
     * its tooltip text.
     */
    class Marker {

        private String message = null;
        private int line;
        private int startIndex;
        private int length;
        private Color color;

        /**
         * Creates a new Marker object.
         * 
         * @param line the line of the marker
         * @param startIndex the start position of the marked range
         * @param length the length of the marked range
         * @param color the color of the marker
         * @param message the tooltip message
         */
        public Marker( int line, int startIndex, int length, Color color, String message ) {
            this.line = line;
            this.startIndex = startIndex;
            this.length = length;
            this.message = message;
            this.color = color;
        }

        public Color getColor() {
            return color;
        }

        public int getStart() {
            return startIndex;
        }

        public int getLength() {
            return length;
        }

        /**
         * @return Returns the line.
         */
        public int getLine() {
            return line;
        }

        /**
         * @return the message
         */
        public String getMessage() {
            return message;
        }

    }

    private Marker markerAt( int mouseY ) {
        // The hit band is at least 4 px tall, so marks stay clickable when lines are compressed
        // below 4 px each.
        double height = Math.max( pixelsPerLine, 4 );

        // The error is tested first and occurrences from last to first, matching paint order so
        // the topmost mark wins.
        if (errorMarker != null) {
            double markerY = (pixelsPerLine * errorMarker.getLine()) - ((pixelsPerLine + 4) * 0.5) + topMargin;
            // Hits are the half-open band of one height centered on the unrounded mark top, unlike
            // drawMarker, which truncates.
            if (((markerY + (0.5 * height)) > mouseY) && ((markerY - (0.5 * height)) <= mouseY)) {
                return errorMarker;
            }
        }
        for (int i = occurrenceMarkers.size() - 1; i >= 0; i--) {
            double markerY = (pixelsPerLine * occurrenceMarkers.get( i ).getLine())
                            - ((pixelsPerLine + 4) * 0.5) + topMargin;
            if (((markerY + (0.5 * height)) > mouseY) && ((markerY - (0.5 * height)) <= mouseY)) {
                return occurrenceMarkers.get( i );
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getToolTipText( MouseEvent e ) {
        Marker marker = markerAt( e.getY() );
        if (marker != null) {
            return marker.getMessage();
        }
        return null; // returning null ensures that no tooltip is shown
    }

    class MarkerMouseHandler extends MouseAdapter {

        @Override
        public void mouseMoved( MouseEvent e ) {
            if (markerAt( e.getY() ) != null) {
                setCursor( handCursor );
            } else {
                setCursor( defaultCursor );
            }
        }

        @Override
        public void mousePressed( MouseEvent e ) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                Marker marker = markerAt( e.getY() );
                if (marker != null) {
                    // The range end is passed first and the start second.
                    editorContainer.selectRange( marker.getStart() + marker.getLength(), marker.getStart(), true );
                }
            }
        }

        @Override
        public void mouseExited( MouseEvent e ) {
            setCursor( defaultCursor );
        }

    }
}
