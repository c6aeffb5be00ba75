package com.inet.adhoc.client.page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.client.ClientIcons;

/**
 * Zeichnet ein Lineal mit verschiebbaren Spaltenmarkern.
 */
public class RulerPanel extends JPanel
{
    private final static int HEIGHT = 20;

    private Color labelColor = new Color( 0xff, 0xff, 0xe1, 0xb4 );

    // Gestrichelte Linie bei den Markern
    private Stroke dashStroke = new BasicStroke( 1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]
    { 5, 5 }, 0 );

    private ImageIcon markerIcon = ClientIcons.loadIcon( "marker.gif" );

    private ImageIcon markerHoverIcon = ClientIcons.loadIcon( "marker_over.gif" );

    private final int markerWidth = markerIcon.getIconWidth();

    private PageLayout pageLayout = new PageLayout();

    /**
     * Marker pro Spalte
     */
    private List<ColumnMarker> markers = new ArrayList<ColumnMarker>();

    private ColumnMarker selectedMarker;

    private DragTable table;

    /**
     * Index der Zeile, auf die aktuell der Mauscursor zeigt. > -1 wenn der Mauscursor
     * in der Tabelle ist, sonst -1.
     */
    private int hoverRow = -1;

    /**
     * Vertikaler Abstand, ab dem die Hilfslinien beginnen.
     */
    private int guideOffset = 0;

    /**
     * Höhe der Hilfslinien.
     */
    private int guideHeight = 0;

    private float zoom = 1.0f;

    private NumberFormat decimalFormat = new DecimalFormat( "0.0" );

    public RulerPanel( DragTable table )
    {
        super();
        this.table = table;
        initListeners();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // Dem RootPane wird ein neuer GlassPane hinzugefügt, auf dem Tooltip
        // und Hilfslinien gezeichnet werden.
        getRootPane().setGlassPane( glassPane );
        glassPane.setVisible( true );
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        glassPane.setVisible( false );
    }

    protected void initListeners()
    {
        // MouseListener des Lineals
        addMouseListener( new MouseAdapter()
        {

            @Override
            public void mousePressed( MouseEvent me )
            {
                // Je nach Mauszeigerposition eine bestimmte Spalte markieren
                for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
                {
                    ColumnMarker marker = iter.next();
                    if( marker.containsPoint( me.getPoint() ) )
                    {
                        selectedMarker = marker;
                        // Offset zwischen Mauszeigerposition und Position des Markers merken
                        // (Damit der Mauszeiger in der gleichen relativen Position zum Marker steht)
                        selectedMarker.dragOffset = me.getX() - selectedMarker.getScreenX();
                        break;
                    }
                }

            }

            @Override
            public void mouseReleased( MouseEvent me )
            {
                // Nach dem Loslassen der Maustaste die Markierung entfernen,
                // wenn Marker nicht mehr betroffen ist
                if( selectedMarker != null && !selectedMarker.containsPoint( me.getPoint() ) )
                {
                    selectedMarker = null;
                    repaintGlassPane(); // repaint um Markierung zu entfernen
                }
            }

            @Override
            public void mouseExited( MouseEvent me )
            {
                // Markierung nur entfernen, wenn keine Maustaste gedrückt ist
                if( me.getModifiers() == 0 )
                {
                    selectedMarker = null;
                    repaintGlassPane();
                }
            }
        } );

        // MouseMotionListener des Lineals
        addMouseMotionListener( new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged( MouseEvent me )
            {
                if( selectedMarker != null )
                {
                    // Je nach Verschiebungsrichtung überprüfen, ob die Verschiebung am jeweiligen
                    // Nachbarmarker blockiert wird, da eine Spalte niemals komplett verschwinden darf
                    if( selectedMarker.canMoveTo( me.getX() - selectedMarker.dragOffset ) )
                    {
                        selectedMarker.setScreenX( me.getX() - selectedMarker.dragOffset );
                        // Wenn ein Marker nach dem Verschieben in die unsichtbare Zone ragt, dann alle
                        // Linealmarker von ihm aus bis zum Ende hin um seinen Abstand
                        // nach links rücken
                        if( hasOverflowMarker() )
                        {
                            for( int i = 0; i < markers.size(); i++ )
                            {
                                ColumnMarker cm = markers.get( i );
                                // Only the first marker past the right edge is handled. If it is
                                // at least the two spacings away from its left neighbour, that
                                // marker and every marker after it are shifted left by its own
                                // spacing. The loop then stops even when no shift was made.
                                if( i > 0 && cm.isBeyondRightEdge() )
                                {
                                    ColumnMarker cm1 = markers.get( i - 1 );
                                    // This test checks whether moving the markers left would leave
                                    // the column to the left narrower than both markers' spacing
                                    // together. If it would, nothing is shifted.
                                    if( cm.getScreenX() - cm1.getScreenX() >= cm.getSpacing() + cm1.getSpacing() )
                                    {
                                        for( int j = i; j < markers.size(); j++ )
                                        {
                                            markers.get( j ).setScreenX( markers.get( j ).getScreenX() - cm.getSpacing() );
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        repaintGlassPane();
                        // The event passes true as the old value and false as the new value. The
                        // values always differ, so PropertyChangeSupport always delivers the
                        // event.
                        firePropertyChange( "PROPERTY_RULER_CHANGED_BY_USER", true, false );
                    }
                }
            }

            @Override
            public void mouseMoved( MouseEvent me )
            {
                ColumnMarker cm = markerAt( me.getPoint() );
                // Hovering over a marker selects it. The repaint only happens when the marker
                // under the pointer changes, which avoids repainting on every mouse movement.
                if( selectedMarker != cm )
                {
                    selectedMarker = cm;
                    repaintGlassPane();
                }
            }
        } );

        // MouseMotionListener für die Tabelle
        table.addMouseMotionListener( new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved( MouseEvent me )
            {
                int row = table.rowAtPoint( me.getPoint() );
                if( hoverRow != row )
                {
                    hoverRow = row;
                    repaintGlassPane();
                }
            }
        } );

        // MouseListener für die Tabelle
        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseExited( MouseEvent me )
            {
                hoverRow = -1;
                repaintGlassPane();
            }
        } );

    }

    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        // Below a zoom of 0.25 the ticks and labels would be too dense, so only the background is
        // painted. The glass pane uses the same threshold.
        if( zoom >= .25f )
        {
            paintRuler( g );
            paintHoverColumn( g );
            paintMarkers( g );
            paintColumnLabels( g );
        }
    }

    // Für das Tooltip wird ein GlassPane verwendet, da es sich immer über den
    // anderen Komponenten auf der Seite befindet.
    private JPanel glassPane = new JPanel()
    {
        {
            setOpaque( false );
        }

        @Override
        public boolean contains( int x, int y )
        {
            // Returning false lets every mouse event pass through to the components underneath, so
            // the overlay never blocks clicks.
            return false; // Mausereignisse werden nicht abgefangen
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            if( selectedMarker != null && zoom >= .25f )
            {
                Rectangle r = selectedMarker.getRectangle();
                Rectangle sr = r.getBounds(); // wird konvertiert
                // The tooltip and guides are anchored at the top of the ruler, not at the marker
                // strip at HEIGHT. Only the copy is changed, so r still holds the real marker
                // bounds for the measurement text.
                sr.y = 0;

                // in Koordinaten des GlassPane umrechnen
                sr = SwingUtilities.convertRectangle( RulerPanel.this, sr, this );

                paintMarkerTooltip( g, sr, r );
                paintGuideLines( g, sr );
            }
        }
    };

    protected void repaintGlassPane()
    {
        // repaint des GlassPane erzwingen
        glassPane.repaint();
    }

    protected void paintHoverColumn( Graphics g )
    {
        // Row i sits between marker i-1 and marker i. Row 0 starts at the left margin and the last
        // row ends at the right margin, so hoverRow may equal markers.size(). Nothing is
        // highlighted while the last marker overflows the right edge.
        if( table.getRowCount() > 0 && !hasOverflowMarker() && hoverRow != -1 && hoverRow <= markers.size() )
        {
            int marginLeft = twipsToPixels( pageLayout.getMarginLeft() + pageLayout.getGapLeft() );
            int marginRight = twipsToPixels( pageLayout.getPageWidth() - pageLayout.getMarginRight() - pageLayout.getGapLeft() );

            int left = marginLeft;
            if( hoverRow > 0 )
            {
                Rectangle r = markers.get( hoverRow - 1 ).getRectangle();
                left = r.x + r.width;
            }
            int right = marginRight;
            if( hoverRow < markers.size() )
            {
                right = markers.get( hoverRow ).getRectangle().x;
            }

            g.setColor( Color.BLUE );
            g.fillRect( left, HEIGHT - 1, right - left, 2 );
        }
    }

    /**
     * Lineal an sich malen.
     *
     * @param g
     *            Graphics des Lineals
     */
    protected void paintRuler( Graphics g )
    {
        boolean isInch = isInchLocale();

        int rightEdge = twipsToPixels( pageLayout.getPageWidth() );
        int rulerWidth = rightEdge;
        boolean hasOverflow = hasOverflowMarker();

        // hintergrund für die ränder zeichnen
        g.setColor( Color.LIGHT_GRAY );
        g.fillRect( 0, HEIGHT, twipsToPixels( pageLayout.getMarginLeft() + pageLayout.getGapLeft() ), 10 );
        g.fillRect( rulerWidth - twipsToPixels( pageLayout.getMarginRight() + pageLayout.getGapLeft() ), HEIGHT,
                twipsToPixels( pageLayout.getMarginRight() + pageLayout.getGapLeft() ) + 1, 10 );

        // Schriftart um 1 Punkt verkleinern
        Font font = g.getFont();
        g.setFont( font.deriveFont( font.getSize() - 1f ) );

        // Linie des Lineals
        g.setColor( hasOverflow ? Color.RED : Color.GRAY );
        g.drawLine( 0, HEIGHT, rulerWidth, HEIGHT );

        // Einheit Labeln
        g.setColor( table.getRowCount() > 0 ? Color.BLACK : Color.GRAY );
        g.drawString( isInch ? "inch" : "mm", 0, 10 );

        // Raster einzeichnen
        int count = 0; // Zählvariable für die Rasterschritte
        int rasterWidth = 5; // Breite des Rasters
        if( isInch )
        {
            rasterWidth = 1;
        }
        // The loop runs in real units, not pixels. Each step is rasterWidth * zoom, which is 5 mm
        // or 1 inch scaled by zoom, and it stops at the page width in those units.
        for( float i = 0; i < (isInch ? pixelsToInches( rulerWidth ) : pixelsToMm( rulerWidth )); i = i
                + (rasterWidth * zoom), count++ )
        {
            // große Markierung bei jedem zehnten Schritt bzw. jedem Inch
            boolean isBigMark = count % (isInch ? 1 : 10) == 0;
            g.setColor( hasOverflow ? Color.RED : Color.GRAY );

            // Rasterlinie zeichnen
            float x = i * (isInch ? 96 : 3.779f);

            int height = 4;
            if( isBigMark )
            {
                height = 8;
            }

            ((Graphics2D)g).draw( new Line2D.Float( x, HEIGHT, x, HEIGHT - height ) );

            // Zahl an die großen Markierungen (außer bei 0)
            if( isBigMark && i != 0 )
            {
                if( table.getRowCount() > 0 )
                {
                    g.setColor( hasOverflow ? Color.RED : Color.BLUE );
                }
                // Dividing by zoom labels the tick with the unzoomed page measure. At zoom 0.5, a
                // tick at i = 25 is labelled 50.
                String value = String.valueOf( Math.round( i / zoom ) );
                int w = g.getFontMetrics().stringWidth( value );
                g.drawString( value, Math.round( x ) - (w / 2), 10 );
            }
        }
        // Ende des Rulers markieren
        g.setColor( hasOverflow ? Color.RED : Color.GRAY );
        g.drawLine( rulerWidth, HEIGHT, rulerWidth, HEIGHT - 8 );
    }

    protected void paintMarkers( Graphics g )
    {
        for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
        {
            ColumnMarker marker = iter.next();
            marker.paint( g );
        }
    }

    protected void paintColumnLabels( Graphics g )
    {
        Font oldFont = g.getFont();
        g.setFont( oldFont.deriveFont( 10f ) );
        g.setColor( Color.BLACK );

        RowListModel model = table.getRowModel();
        int numModelCols = model.getRowCount();
        int numMarker = markers.size();
        // linker Rand des Bereichs für die Spalten
        int firstX = twipsToPixels( pageLayout.getMarginLeft() + pageLayout.getGapLeft() );
        // rechte Grenze, ab der ein Marker als außerhalb gilt
        int lastX = twipsToPixels( pageLayout.getPageWidth() - pageLayout.getMarginRight() - 2 * pageLayout.getGapLeft() - pageLayout.getMinWidth() );
        // Bei der ersten Spalte startet die X-Koordinate immer am linken Rand
        int x1 = firstX;
        // Label für jede Spalte malen
        for( int i = 0; i < numModelCols; i++ )
        {
            // Assumes every row of the row model holds a ReportField in column 0; any other value
            // type throws ClassCastException here.
            ReportField titleCell = (ReportField)model.getValueAt( i, 0 );
            String label = titleCell.getLabel( true );

            if( i > 0 )
            {
                Rectangle r = markers.get( i - 1 ).getRectangle();
                x1 = r.x + r.width;
            }
            int x2;
            if( i < numMarker )
            {
                Rectangle r = markers.get( i ).getRectangle();
                x2 = r.x;
            }
            else
            {
                // ab dem ersten Marker, für den nicht genug Modelspalten-Überschriften da sind,
                // wird das Label bis auf den Außenrand des Lineals gemalt
                x2 = lastX;
            }
            // Once a column reaches the overflow limit, its label takes the rest of the space up
            // to the right margin and no further labels are drawn.
            if( x2 >= lastX )
            {
                // Wenn das Ende des rechten Außenrandes erreicht wurde, dann das Label
                // in den restlichen Bereich bis zum rechten Rand zeichnen
                drawCenteredText( label, x1, twipsToPixels( pageLayout.getPageWidth() - pageLayout.getMarginRight() - pageLayout.getGapLeft() ), g );
                break;
            }
            else
            {
                // [-----|-----]
                //  \_________/
                drawCenteredText( label, x1, x2, g );
            }
        }
        // Schrift zurück setzen
        g.setFont( oldFont );
    }

    /**
     * Malt den Text mittig in die angegebene Spalte. Ist der Text zu lang, wird er gekürzt.
     *
     * @param text
     *            zu zeichnender Text
     * @param x1
     *            Anfang der Spalte
     * @param x2
     *            Ende der Spalte
     * @param g
     *            Graphics
     */
    private void drawCenteredText( String text, int x1, int x2, Graphics g )
    {
        int y = HEIGHT + 10; // unterhalb des Lineals
        text = ClientIcons.truncateText( text, x2 - x1, g.getFontMetrics(), true );
        int textWidth = SwingUtilities.computeStringWidth( g.getFontMetrics(), text );
        // The text is first shortened to fit the column width and then centred. If the text is
        // wider than x2 - x1, the start position can move left of x1.
        g.drawString( text, x1 + (x2 - x1 - textWidth) / 2, y );
    }

    protected void paintMarkerTooltip( Graphics g, Rectangle tr, Rectangle r )
    {
        boolean isInch = isInchLocale();

        String dimension = null;
        // A marker with padding or indent has width, so its range is shown as "left - right". A
        // marker with no width shows a single position at its centre.
        if( tr.width != 0 )
        {
            float left;
            if( isInch )
            {
                left = pixelsToInches( r.x ) / zoom;
            }
            else
            {
                left = pixelsToMm( r.x ) / zoom;
            }

            float right;
            if( isInch )
            {
                right = pixelsToInches( r.x + r.width ) / zoom;
            }
            else
            {
                right = pixelsToMm( r.x + r.width ) / zoom;
            }

            if( isInch )
            {
                dimension = decimalFormat.format( left ) + " - " + decimalFormat.format( right );
            }
            else
            {
                // Millimetres are rounded to whole numbers. Inches are shown with one decimal
                // place through the "0.0" format.
                dimension = String.valueOf( Math.round( left ) ) + " - " + String.valueOf( Math.round( right ) );
            }
        }
        else
        {
            float point;
            if( isInch )
            {
                point = pixelsToInches( r.x + r.width / 2 ) / zoom;
            }
            else
            {
                point = pixelsToMm( r.x + r.width / 2 ) / zoom;
            }

            if( isInch )
            {
                dimension = decimalFormat.format( point );
            }
            else
            {
                dimension = String.valueOf( Math.round( point ) );
            }
        }
        dimension += String.format( " (%1$1s)", isInch ? "inch" : "mm" );

        int tw = g.getFontMetrics().stringWidth( dimension );
        // The tooltip box sits 20 px right of the marker and 35 px down, so it lies below the
        // ruler and out of the pointer's way.
        Rectangle tr2 = new Rectangle( tr.x + tr.width + 20, tr.y + 35, tw + 10, 18 );

        g.setColor( labelColor );
        g.fillRect( tr2.x, tr2.y, tr2.width, tr2.height );

        g.setColor( Color.DARK_GRAY );
        g.drawRect( tr2.x, tr2.y, tr2.width, tr2.height - 1 );

        g.setColor( Color.BLACK );
        g.drawString( dimension, tr2.x + 5, tr2.y + tr2.height - 5 );
    }

    /**
     * Zeichnet Hilfslinien, die die Zeilen repräsentieren
     *
     * @param g
     *            Graphics
     * @param r
     *            Rectangle
     */
    protected void paintGuideLines( Graphics g, Rectangle r )
    {
        // Wenn es eine wirkliche Zeilenbegrenzung gibt und nicht nur das dünne
        // Rechteck der Marker
        if( guideOffset > 0 && guideHeight > 2 )
        {
            Graphics2D g2 = (Graphics2D)g;

            // Setze die Strichvariante für die Linie
            Stroke oldStroke = g2.getStroke();
            g2.setStroke( dashStroke );

            g2.setColor( Color.BLACK );

            if( r.width != 0 )
            {
                g2.drawLine( r.x, r.y + guideOffset + 2, r.x, r.y + guideOffset + guideHeight - 2 );
                g2.drawLine( r.x + r.width, r.y + guideOffset + 2, r.x + r.width, r.y + guideOffset + guideHeight - 2 );
            }
            else
            {
                g2.drawLine( r.x + r.width / 2, r.y + guideOffset + 2, r.x + r.width / 2, r.y + guideOffset
                        + guideHeight - 2 );
            }
            // StrichVariante zurücksetzen
            g2.setStroke( oldStroke );
        }
    }

    /**
     * Findet den Marker, der sich am Punkt befindet
     *
     * @param p
     *            Punkt, an dem der Marker zu finden ist
     * @return Marker an dem Punkt oder null wenn kein Marker vorhanden
     */
    private ColumnMarker markerAt( Point p )
    {
        for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
        {
            ColumnMarker marker = iter.next();
            if( marker.containsPoint( p ) )
            {
                return marker;
            }
        }
        return null;
    }

    /**
     * Speichert den Zoomfaktor
     *
     * @param z
     *            Zoomfaktor
     */
    public void setZoom( float z )
    {
        zoom = z;
    }

    /**
     * Gibt den Zoomfaktor zurück
     *
     * @return Zoomfaktor
     */
    public float getZoom()
    {
        return zoom;
    }

    /**
     * Setzt den Offset der Hilfslinien
     *
     * @param offset
     *            vertikaler Abstand, ab dem die Hilfslinien beginnen
     */
    public void setGuideOffset( int offset )
    {
        guideOffset = offset;
    }

    /**
     * Setzt die Höhe der Hilfslinien
     *
     * @param l
     *            ungefähre Liniehöhe
     */
    public void setGuideHeight( int l )
    {
        guideHeight = l;
    }

    /**
     * Liefert die Höhe der Hilfslinien
     *
     * @return ungefähre Liniehöhe
     */
    public int getGuideHeight()
    {
        return guideHeight;
    }

    /**
     * Fügt eine neue Spalte hinzu.
     *
     * @param where
     *            wo die Spalte hinzugefügt wurde
     * @param numberOfColumnsAdded
     *            Spaltenanzahl; bei weniger als 1 passiert nichts
     */
    public void addColumn( int where, int numberOfColumnsAdded )
    {
        // A count below 1 does nothing. Any count of 1 or more inserts exactly one marker.
        if( numberOfColumnsAdded < 1 )
        {
            return;
        }
        // With no markers yet, where is ignored and the first marker goes at index 0.
        if( markers.size() == 0 )
        {
            insertMarker( 0 );
        }
        else
        {
            insertMarker( where );
        }
        repaintGlassPane();
    }

    /**
     * Fügt einen neuen Marker ein. Dabei wird die Anzahl der Spalten ausgelesen und entsprechend die Breite der neuen
     * Spalte bestimmt; anschließend werden alle Marker neu verteilt. Falls noch kein Marker vorhanden ist, wird der
     * Marker genau in die Mitte gestellt.
     *
     * @param where
     *            Position, an der die Spalte eingefügt werden soll
     */
    private void insertMarker( int where )
    {
        if( markers.size() == 0 )
        {
            // wenn eine erste Spalte hinzugefügt wird
            markers.add( new ColumnMarker( Math.round( twipsToPixels( pageLayout.getPageWidth() ) / 2 / zoom ) ) );
            return;
        }

        // neue Spaltenbreite mit einberechnen, um in der Mitte der neuen freien Stelle positionieren zu können
        List<Integer> cwm = new ArrayList<Integer>();
        // Column widths are rebuilt as the twip distance between neighbouring markers. The last
        // entry is the space from the last marker up to the right margin, so there is one more
        // width than there are markers.
        int x = pageLayout.getMarginLeft();
        for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
        {
            ColumnMarker cm = iter.next();
            cwm.add( new Integer( pixelsToTwips( cm.getScreenX() ) - x ) );
            x = pixelsToTwips( cm.getScreenX() );
        }
        cwm.add( new Integer( pageLayout.getPageWidth() - pageLayout.getMarginRight() - x ) );

        int w = pageLayout.getPageWidth() - pageLayout.getMarginRight() - pageLayout.getMarginLeft();
        // The new column starts at an equal share of the usable width. The final widths come from
        // fitColumnsUniform.
        int colWidth = w / cwm.size();
        cwm.add( where, new Integer( colWidth ) ); // Breite hinzufügen

        // The new marker's starting position does not matter, because the loop below sets every
        // marker from the fitted widths. Only its index affects the order.
        markers.add( where > 0 ? where - 1 : 0, new ColumnMarker( twipsToPixels( pageLayout.getPageWidth() - pageLayout.getMarginRight()
                + colWidth ) ) );

        // Spaltenbreiten einpassen und Marker neu setzen
        List<Integer> ucwm = pageLayout.fitColumnsUniform( cwm, pageLayout.getMinWidth(), w );
        int pos = pageLayout.getMarginLeft();
        // Marker i is placed at the left margin plus the sum of the first i+1 fitted widths. The
        // width of the last column is not needed for placing markers.
        for( int i = 0; i < markers.size(); i++ )
        {
            pos += ucwm.get( i );
            ColumnMarker marker = markers.get( i );
            marker.setScreenX( twipsToPixels( pos ) );
        }
    }

    /**
     * Entfernt eine Spalte.
     *
     * @param where
     *            An welcher Stelle die Spalte gelöscht wurde.
     * @param numberOfColumnsRemoved
     *            Spaltenanzahl; nur bei mehr als 1 wird ein Marker entfernt
     */
    public void removeColumn( int where, int numberOfColumnsRemoved )
    {
        // Only a count above 1 removes a marker, so removing a single column leaves the markers
        // unchanged.
        if( numberOfColumnsRemoved > 1 )
        {
            List<Integer> cwm = new ArrayList<Integer>();
            int x = pageLayout.getMarginLeft();
            for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
            {
                ColumnMarker cm = iter.next();
                cwm.add( new Integer( pixelsToTwips( cm.getScreenX() ) - x ) );
                x = pixelsToTwips( cm.getScreenX() );
            }
            cwm.add( new Integer( pageLayout.getPageWidth() - pageLayout.getMarginRight() - x ) );

            int w = pageLayout.getPageWidth() - pageLayout.getMarginRight() - pageLayout.getMarginLeft();

            // Breite entfernen
            cwm.remove( where );

            // Marker entfernen
            markers.remove( where > 0 ? where - 1 : 0 );

            // Spaltenbreiten einpassen und Marker neu setzen
            List<Integer> ucwm = pageLayout.fitColumnsUniform( cwm, pageLayout.getMinWidth(), w );
            int pos = pageLayout.getMarginLeft();
            for( int i = 0; i < markers.size(); i++ )
            {
                pos += ucwm.get( i );
                ColumnMarker marker = markers.get( i );
                marker.setScreenX( twipsToPixels( pos ) );
            }
            repaintGlassPane(); // Lineal neu zeichnen, damit die alte überschüssige Markierung entfernt wird
        }
    }

    /**
     * Verschiebt die Spalte und setzt die Marker neu.
     *
     * @param from
     *            von welcher Position sie verschoben wurde
     * @param to
     *            an welche Position sie verschoben wurde
     */
    public void moveColumn( int from, int to )
    {
        // alle Spaltenbreiten als Integer in einer Liste sammeln
        List<Integer> cwm = new ArrayList<Integer>();
        int x = pageLayout.getMarginLeft();
        for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
        {
            ColumnMarker cm = iter.next();
            int cmx = pixelsToTwips( cm.getScreenX() );
            cwm.add( Integer.valueOf( cmx - x ) );
            x = cmx;
        }
        // Math.abs keeps the trailing width non-negative even when the last marker lies past the
        // right margin.
        cwm.add( Integer.valueOf( Math.abs( pageLayout.getPageWidth() - pageLayout.getMarginRight() - x ) ) );

        // bewege gefundenes Element über das Array
        Integer v = cwm.remove( from );
        // When moving right, the removal has already shifted later entries down by one, so the
        // target index is reduced to match.
        if( to > from )
        {
            to--;
        }
        cwm.add( to, v );

        // Marker entsprechend der Breitenverteilung neu setzen
        int pos = pageLayout.getMarginLeft();
        // Marker positions are rebuilt from the reordered widths without refitting, so the total
        // width stays the same and the columns only swap places.
        for( int i = 0; i < markers.size(); i++ )
        {
            ColumnMarker marker = markers.get( i );
            pos += cwm.get( i );
            marker.setScreenX( twipsToPixels( pos ) );
        }
        repaintGlassPane();
    }

    /**
     * Überprüft, ob der letzte Marker über die rechte Begrenzung des Lineals hinausragt.
     *
     * @return <code>true</code>, wenn der letzte Marker jenseits der rechten Begrenzung liegt, sonst
     *         <code>false</code>
     */
    public boolean hasOverflowMarker()
    {
        // Wenn der letzte "unsichtbare" Marker vom Rand nach rechts hinausragt,
        // dürfen die Header nicht mehr farbig hervorgehoben werden.
        final int n = markers.size();
        return n > 0 && markers.get( n - 1 ).isBeyondRightEdge();
    }

    private boolean isInchLocale()
    {
        // Inch units are used only for the Canada and US country codes of the default locale.
        // Every other locale uses millimetres.
        String country = Locale.getDefault().getCountry().toLowerCase();
        return "ca".equals( country ) || "us".equals( country );
    }

    /**
     * Nimmt die Daten neu auf und setzt die {@link ColumnMarker} neu.
     *
     * @param pl
     *            {@link PageLayout} mit neuen Maßen
     */
    public void setPageLayout( PageLayout pl )
    {
        // The layout is copied before it is wrapped, so later changes to the caller's object do
        // not reach the ruler. A null layout falls back to a default PageLayout.
        this.pageLayout = pl == null ? new PageLayout() : pl.copy();
        // This wrapper scales every twip measure by the current zoom at each call. It reads the
        // zoom field live, so a later setZoom changes all derived sizes without another call to
        // this method.
        PageLayout zoomedLayout = new PageLayout( pageLayout.getPageWidth(), pageLayout.getMarginLeft(), pageLayout.getMarginRight(), pageLayout.getGapLeft(),
                pageLayout.getGapRight(), pageLayout.getMinWidth() )
        {
            @Override
            public int getPageWidth()
            {
                return Math.round( super.getPageWidth() * zoom );
            }

            @Override
            public int getMarginLeft()
            {
                return Math.round( super.getMarginLeft() * zoom );
            }

            @Override
            public int getMarginRight()
            {
                return Math.round( super.getMarginRight() * zoom );
            }

            @Override
            public int getGapLeft()
            {
                return Math.round( super.getGapLeft() * zoom );
            }

            @Override
            public int getGapRight()
            {
                return Math.round( super.getGapRight() * zoom );
            }

            @Override
            public int getMinWidth()
            {
                return Math.round( super.getMinWidth() * zoom );
            }

        };
        // The column width list is cloned so the wrapper does not share the list with the copied
        // layout. The cast assumes getColumnWidths returns an ArrayList; any other list type
        // throws ClassCastException.
        zoomedLayout.setColumnWidths( (ArrayList<Integer>)((ArrayList<Integer>)pageLayout.getColumnWidths()).clone() );
        this.pageLayout = zoomedLayout;
        markers.clear();
        // Each stored value is turned into a marker position in pixels. The values are used
        // directly as positions, not summed as widths, which matches buildPageLayout writing the
        // positions back.
        for( Integer cw : this.pageLayout.getColumnWidths() )
        {
            markers.add( new ColumnMarker( twipsToPixels( cw ) ) );
        }
        repaintGlassPane();
    }

    /**
     * Erstellt aus den Einstellungen der Marker ein objekt, welches die Informationen bezüglich der Spaltenbreite
     * enthält.
     *
     * @return page layout
     */
    public PageLayout buildPageLayout()
    {
        PageLayout pl = pageLayout.copy();
        List<Integer> cwm = new ArrayList<Integer>();
        for( Iterator<ColumnMarker> iter = markers.iterator(); iter.hasNext(); )
        {
            ColumnMarker cm = iter.next();
            // Reads the raw unzoomed position rather than getScreenX, so the stored layout does
            // not depend on the zoom. At zoom 2.0, a marker drawn at 300 px is written as 150 * 15
            // = 2250 twips.
            cwm.add( new Integer( pixelsToTwips( cm.position ) ) );
        }
        pl.setColumnWidths( cwm );
        return pl;
    }

    // Umrechnungsmethoden
    static int twipsToPixels( int twips )
    {
        // One pixel is taken as 15 twips, which is 1440 twips per inch at 96 pixels per inch.
        // Integer division truncates, so 1000 twips gives 66 pixels, not 66.7.
        return twips / 15;
    }

    static int pixelsToTwips( int pixels )
    {
        return pixels * 15;
    }

    static float pixelsToMm( int pixels )
    {
        // Uses about 3.779 pixels per millimetre, which is 96 pixels per inch divided by 25.4 mm.
        return pixels / 3.779f;
    }

    static float pixelsToInches( int pixels )
    {
        return pixels / 96f;
    }


    /**
     * Ein Marker kann verschoben werden, um die Spalte zu breiter / schmaler zu gestalten.
     */
    class ColumnMarker
    {
        /**
         * Position in Pixeln ohne Zoom
         */
        private int position;

        private int dragOffset;

        /**
         * Erzeugt einen Marker am gegebenen Pixel.
         *
         * @param position an der Stelle
         */
        ColumnMarker( int position )
        {
            this.position = position;
        }

        void paint( Graphics g )
        {
            // Marker jenseits des rechten Rands werden nicht gezeichnet
            if( !isBeyondRightEdge() )
            {
                boolean isHovering = selectedMarker == this;

                Rectangle r = getRectangle();

                // Wenn der Marker breiter ist als das Symbol
                if( r.width > markerWidth )
                {
                    // dann die Fläche zwischen den beiden Linien grau hinterlegen
                    g.setColor( Color.LIGHT_GRAY );
                    g.fillRect( r.x, r.y + 1, r.width, r.height - 1 );
                }

                // Marker-Symbol horizontal mittig ausrichten
                int x = r.x + ((r.width - markerWidth) / 2);
                Icon icon = isHovering ? markerHoverIcon : markerIcon;
                icon.paintIcon( RulerPanel.this, g, x, r.y );
            }
        }

        boolean isBeyondRightEdge()
        {
            // A marker counts as beyond the edge when there is no room left for a minimum-width
            // column plus padding on both sides. Such a marker is not painted.
            int trailingWhiteSpace = (2 * pageLayout.getGapLeft()) + pageLayout.getMinWidth();
            int rightEdge = twipsToPixels( pageLayout.getPageWidth() - pageLayout.getMarginRight() - trailingWhiteSpace );
            return getScreenX() > rightEdge;
        }

        boolean containsPoint( Point p )
        {
            return getClickArea().contains( p );
        }

        Rectangle getRectangle()
        {
            // The marker strip starts at the marker position. The indent extends it to the left
            // and the padding to the right; with neither, the width is 0.
            Rectangle r = new Rectangle( getScreenX(), HEIGHT, 0, 10 );

            // Rand links vom Marker
            int w = twipsToPixels( pageLayout.getGapRight() );
            if( w != 0 )
            {
                r.x -= w;
                r.width += w;
            }

            // Rand rechts vom Marker
            w = twipsToPixels( pageLayout.getGapLeft() );
            if( w != 0 )
            {
                r.width += w;
            }
            return r;
        }

        /**
         * Liefert den Klickbereich des Markers, der mindestens so breit ist wie das Symbol.
         *
         * @return Klickbereich des Markers
         */
        Rectangle getClickArea()
        {
            final Rectangle rectangle = getRectangle();

            // Wenn der Marker schmaler ist als das Symbol, dann den Klickbereich
            // auf die Breite des Symbols vergrößern
            if( rectangle.width < markerWidth )
            {
                // A marker narrower than its icon gets a click area widened to the icon width and
                // centred on the marker, so zero-width markers can still be grabbed.
                rectangle.x -= (markerWidth - rectangle.width) / 2;
                rectangle.width = markerWidth;
            }
            return rectangle;
        }

        public int getScreenX()
        {
            // Converts the unzoomed stored position to screen pixels. With position 150 and zoom
            // 1.5 this returns 225.
            return Math.round( position * zoom );
        }

        public void setScreenX( int x )
        {
            // Inverse of getScreenX: the stored position is unzoomed, so at zoom 2.0 a screen x of
            // 300 stores 150. Rounding means a round trip can shift the marker by one pixel.
            this.position = Math.round( x / zoom );
        }

        int getIndex()
        {
            for( int i = 0; i < markers.size(); i++ )
            {
                if( markers.get( i ) == this )
                {
                    return i;
                }
            }
            // This is reached only if the marker has already been removed from the list while
            // still being used, for example during a drag.
            throw new IllegalStateException( "index of this marker can not be determined" );
        }

        /**
         * Überprüft, ob ein Marker bis zur neuen X-Position verschoben werden kann.
         * Ein Marker darf nicht so weit verschoben werden, dass die Spalte zu seinem Nachbarn bzw. zum Seitenrand
         * schmaler als die Mindestbreite samt Rändern wird.
         *
         * @param x gewünschte x-Position
         * @return <code>true</code> falls Marker frei verschoben werden kann, sonst <code>false</code>
         */
        public boolean canMoveTo( int x )
        {
            int width = twipsToPixels( pageLayout.getMinWidth() );
            int pageWidth = twipsToPixels( pageLayout.getPageWidth() - 0 );
            int left = twipsToPixels( pageLayout.getMarginLeft() - 0 );
            int right = twipsToPixels( pageLayout.getMarginRight() - 0 );
            int rgapl = twipsToPixels( pageLayout.getGapLeft() ); // Rand rechts vom Marker
            int rgapr = twipsToPixels( pageLayout.getGapRight() ); // Rand links vom Marker
            int index = getIndex();

            // A move of zero counts as a move to the left, so it is checked against the left
            // neighbour.
            if( x <= getScreenX() )
            {
                // Verschiebung nach links: die Spalte bis zum linken Nachbarn bzw. zum linken Rand darf nicht
                // schmaler als die Mindestbreite werden
                if( index == 0 )
                {
                    return x >= left + width + rgapl + rgapr;
                }
                ColumnMarker left2 = markers.get( index - 1 );
                return x - left2.getScreenX() >= width + rgapl + rgapr;
            }
            // Verschiebung nach rechts: die Spalte bis zum rechten Nachbarn bzw. zum rechten Rand darf nicht
            // schmaler als die Mindestbreite werden
            if( index == markers.size() - 1 )
            {
                // For the last marker, the check is against the page width minus the right margin,
                // not against another marker.
                return pageWidth - x >= width + right + rgapl + rgapl;
            }
            ColumnMarker right2 = markers.get( index + 1 );
            return right2.getScreenX() - x >= width + rgapl + rgapr;
        }

        public int getSpacing()
        {
            int width = twipsToPixels( pageLayout.getMinWidth() );
            int left = twipsToPixels( pageLayout.getMarginLeft() - 0 );
            int right = twipsToPixels( pageLayout.getMarginRight() - 0 );
            int rgapl = twipsToPixels( pageLayout.getGapLeft() ); // Rand rechts vom Marker
            int rgapr = twipsToPixels( pageLayout.getGapRight() ); // Rand links vom Marker
            int index = getIndex();

            // The needed spacing depends on the neighbour: the left margin for the first marker,
            // the right margin for the last, and only the minimum width plus gaps for the markers
            // in between.
            if( index == 0 )
            {
                return width + left + rgapl + rgapr;
            }
            if( index == markers.size() - 1 )
            {
                return width + right + rgapl + rgapl;
            }
            return width + rgapl + rgapr;
        }
    }

}
