/*
 * Shows a bold title label above a scroll pane that wraps a caller-supplied component, and can act
 * as a drop target for report fields. Unless the component carries the client property
 * PROP_NO_DND_VIEW, the viewport paints a 20-pixel fading strip with a hint text at its bottom,
 * and the panel may install a DropTarget. Dropped fields come from a FieldList selection or a
 * DragTable's dragged item. They are handed to the content when it implements FieldDropTarget, and
 * then announced through the property change "DROP_FIELD". Drag enter and exit are reported to an
 * optional ActionListener, and setHighlightColor replaces the scroll pane border with a plain
 * rectangle.
 */
package com.inet.adhoc.client.page;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ReportField;

/**
 * Panel mit einem Label und darunter einer scrollbaren Komponente.
 */
public class ColumnPanel extends JPanel
{

    /**
     * Hinweistext für einen Drag-Bereich.
     */
    public static final String DRAG_HINT = Messages.getMessage( "Columns.dragColumn" );

    /**
     * Hinweistext für einen Drop-Bereich.
     */
    public static final String DROP_HINT = Messages.getMessage( "Columns.dropData" );

    /**
     * May be null; receives ActionEvents with the commands DRAG_ENTER and DRAG_EXIT from the drop
     * target, and setDragListener also passes it on to DragTable content.
     */
    private ActionListener dragListener;

    private JLabel label;

    private JScrollPane scrollPane;

    /**
     * Read by the viewport on every paint, so a value set through setHintText shows up at the next
     * repaint.
     */
    private String hintText;

    /**
     * Konstruktor.
     * 
     * @param title Titel
     * @param table Inhalt des Panels
     * @param withoutDragDrop wenn true, wird der Hinweis für einen Drag-Bereich gezeigt und kein Drop-Ziel installiert
     */
    public ColumnPanel( String title, JComponent table, boolean withoutDragDrop )
    {
        super( new BorderLayout() );
        label = new JLabel( title, SwingConstants.LEFT );
        label.setFont( label.getFont().deriveFont( Font.BOLD ) );

        hintText = withoutDragDrop ? DRAG_HINT : DROP_HINT;
        // When false, the viewport paints no hint strip, adds no extra view height, and no drop
        // target is installed.
        final boolean hintOn = table.getClientProperty( "PROP_NO_DND_VIEW" ) == null;

        // The table is made transparent so the viewport's white background shows through behind
        // it.
        table.setOpaque( false );
        scrollPane = new JScrollPane( table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER )
        {
            @Override
            protected JViewport createViewport()
            {
                return new JViewport()
                {
                    @Override
                    protected void paintChildren( Graphics g )
                    {
                        super.paintChildren( g );
                        if( hintOn )
                        {
                            // paintStatus reads the text colour from the component it paints on,
                            // here the viewport, so the panel's value is copied over before each
                            // paint.
                            putClientProperty( "KEY_STATUS_TEXT_COLOR",
                                               ColumnPanel.this.getClientProperty( "KEY_STATUS_TEXT_COLOR" ) );
                            paintStatus( this, hintText, g );
                        }
                    }

                    @Override
                    public Dimension getViewSize()
                    {
                        Dimension size = super.getViewSize();
                        // Lets a JTable scroll 20 pixels further so its last row can clear the
                        // hint strip; a table 80 pixels tall reports a view height of 100.
                        if( hintOn && getView() instanceof JTable )
                        {
                            size.height += 20; // paintStatus 20 pixel daruber pinseln
                        }
                        return size;
                    }
                };
            }

            @Override
            protected void paintBorder( Graphics g )
            {
                // Set by setHighlightColor; when it is null, the normal scroll pane border is
                // painted.
                Color backGroundColor = (Color)getClientProperty( "KEY_HEIGHLIGHT_COLOR" );
                if( backGroundColor == null )
                    super.paintBorder( g );
                else
                {
                    g.setColor( backGroundColor );
                    g.drawRect( 0, 0, getWidth() - 1, getHeight() - 1 );
                }
            }
        };
        // The 20-pixel bottom inset matches the hint strip height, so the content is not covered
        // by the gradient.
        table.setBorder( BorderFactory.createEmptyBorder( 3, 3, 20, 0 ) );

        // A white grid would be invisible on the white viewport background, so it takes the
        // panel's background colour instead.
        if( table instanceof JTable && Color.WHITE.equals( ( (JTable)table ).getGridColor() ) )
        {
            ( (JTable)table ).setGridColor( getBackground() );
        }

        scrollPane.getViewport().setBackground( Color.WHITE );

        add( label, BorderLayout.NORTH );
        add( scrollPane, BorderLayout.CENTER );

        if( hintOn && !withoutDragDrop )
        {
            installDropTarget();
        }
    }

    private void installDropTarget()
    {
        // ACTION_LINK is the same action that FieldList uses when it starts a drag.
        setDropTarget( new DropTarget( this, DnDConstants.ACTION_LINK, new DropTargetAdapter()
        {
            @Override
            public void drop( DropTargetDropEvent dtde )
            {
                try
                {
                    Object dragged = null;
                    Object data = DragUtil.getDropData( dtde );
                    if( data instanceof FieldList )
                    {
                        dragged = ( (FieldList)data ).getSelectedValue();
                    }
                    else if( data instanceof DragTable )
                    {
                        dragged = ( (DragTable)data ).getDraggedItem();
                    }

                    if( dragged instanceof ReportField )
                    {
                        ReportField column = (ReportField)dragged;

                        JComponent component = getContent();
                        if( component instanceof FieldDropTarget )
                        {
                            // Dropping a DragTable's row back onto that same table moves the row
                            // to the end, using the row count as the target index.
                            if( data == component && data instanceof DragTable )
                            {
                                RowListModel rowListModel = ( (DragTable)data ).getRowModel();
                                rowListModel.moveRow( ( (DragTable)data ).getDragRow(), rowListModel.getRowCount() );
                            }
                            else
                            {
                                // A refused field raises an exception, which the catch below turns
                                // into rejectDrop.
                                if( !( (FieldDropTarget)component ).acceptField( column ) )
                                    throw new Exception( "throw new Exception" );
                                ( (FieldDropTarget)component ).addField( column );
                            }
                            dtde.dropComplete( true );
                        }
                        // Listeners are told about the field even when the content is not a
                        // FieldDropTarget.
                        ColumnPanel.this.firePropertyChange( "DROP_FIELD", null, column );
                    }
                }
                catch( Exception ex )
                {
                    // Any failure, including one while reading the drop data, rejects the drop.
                    dtde.rejectDrop();
                }
            }

            @Override
            public void dragEnter( DropTargetDragEvent dtde )
            {
                // The listener is notified before the acceptance check, so it also hears about
                // drags that are then rejected.
                if( dragListener != null )
                    dragListener.actionPerformed( new ActionEvent( ColumnPanel.this, 0, "DRAG_ENTER" ) );

                JComponent content = getContent();
                if( content instanceof FieldDropTarget )
                {
                    // Rejecting here, on entry, tells the drag system that this panel does not
                    // accept the field.
                    if( !DragUtil.acceptsDrag( (FieldDropTarget)content, dtde ) )
                    {
                        dtde.rejectDrag();
                    }
                }

            }

            @Override
            public void dragExit( DropTargetEvent dtde )
            {
                if( dragListener != null )
                    dragListener.actionPerformed( new ActionEvent( ColumnPanel.this, 0, "DRAG_EXIT" ) );
            }
        } ) );
    }

    /**
     * Zeichnet im unteren Bereich der Komponente einen Farbverlauf mit einem zentrierten Text.
     * 
     * @param c Komponente, auf der gezeichnet wird
     * @param text Hinweistext
     * @param g Graphics
     */
    public static void paintStatus( Component c, String text, Graphics g )
    {
        // Example for a component 100 pixels tall: the band from y 80 to 90 fades from alpha 0 to
        // 170, the band from 90 to 100 goes from 170 to 255, and the text baseline sits at y 96.
        // The component must be a JComponent because the text colour is read from its client
        // properties.
        Graphics2D g2d = (Graphics2D)g;

        int height = 20;
        int width = c.getWidth();
        int maxY = c.getHeight();

        Color bg = c.getBackground();
        int r = bg.getRed();
        int green = bg.getGreen();
        int blue = bg.getBlue();

        Point p1 = new Point( 0, maxY - height );
        Point p2 = new Point( 0, maxY - height / 2 );
        Point p3 = new Point( 0, maxY );
        Color c1 = new Color( r, green, blue, 0 );
        Color c2 = new Color( r, green, blue, 170 );
        Color c3 = new Color( r, green, blue, 255 );

        g2d.setPaint( new GradientPaint( p1, c1, p2, c2 ) );
        g2d.fillRect( 0, maxY - height, width, height / 2 );
        g2d.setPaint( new GradientPaint( p2, c2, p3, c3 ) );
        g2d.fillRect( 0, maxY - height / 2, width, height / 2 );

        Font font = g2d.getFont();
        // The font is one point smaller and bold, and it is restored after drawing so the caller's
        // Graphics keeps its original font.
        g2d.setFont( font.deriveFont( Font.BOLD, font.getSize() - 1 ) );

        int textWidth = g2d.getFontMetrics().stringWidth( text );
        Color status_text_Color = (Color)( (JComponent)c ).getClientProperty( "KEY_STATUS_TEXT_COLOR" );
        g2d.setColor( status_text_Color != null ? status_text_Color : Color.GRAY );
        // Text wider than the component starts at x 0 instead of getting a negative centring
        // offset.
        g2d.drawString( text, textWidth > width ? 0 : ( width - textWidth ) / 2, maxY - 4 );
        g2d.setFont( font );
    }

    @Override
    public void setEnabled( boolean b )
    {
        super.setEnabled( b );

        label.setEnabled( b );
        // When the panel is disabled, the viewport takes the panel's background colour, copied
        // into a plain Color from its RGB value.
        scrollPane.getViewport().setBackground( b ? Color.WHITE : new Color( getBackground().getRGB() ) );

        getContent().setEnabled( b );
    }

    /**
     * Der Content des Panels, meist ein JTable
     * 
     * @return der Content
     */
    public JComponent getContent()
    {
        // This is the view of the viewport, which is the component passed to the constructor.
        return (JComponent)scrollPane.getViewport().getView();
    }

    /**
     * 
     * @return scroll pane
     */
    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    /**
     * 
     * @param c rectangle color
     */
    public void setHighlightColor( Color c )
    {
        scrollPane.putClientProperty( "KEY_HEIGHLIGHT_COLOR", c );
        scrollPane.repaint();
    }

    /**
     * @param dragListener the dragListener to set
     */
    public void setDragListener( ActionListener dragListener )
    {
        this.dragListener = dragListener;
        // A DragTable content receives the same listener so that its drags are reported too.
        if( getContent() instanceof DragTable )
        {
            ( (DragTable)getContent() ).setDragListener( dragListener );
        }
    }

    /**
     * 
     * @param t text
     */
    public void setHintText( String t )
    {
        hintText = t;
    }

    /**
     * 
     * @return label
     */
    public JLabel getLabel()
    {
        return label;
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();

        JComponent content = getContent();
        if( content instanceof FieldList )
        {
            // With a FieldList as content, the panel's preferred width becomes the list's fixed
            // width, so a longer title label does not widen the panel.
            d.width = ( ( (FieldList)content ).getPreferredSize() ).width;
        }
        return d;
    }
}
