package com.inet.designer.editor;

import com.inet.designer.ActiveViews;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.Engine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar of the designer. It shows the last message, the position of the mouse in the design view of the
 * active report and the error log of the active report.
 */
public class MessageLog extends JPanel
{

    /**
     * Type of a message that stays until the next one, e.g. the default status text.
     */
    public static final int STATUS = 0;

    /**
     * Type of an information message.
     */
    public static final int INFO = 1;

    /**
     * Type of a detail message, e.g. the selection or the move of an element.
     */
    public static final int DETAIL = 2;

    /**
     * The labels start with a single space rather than empty text, so each keeps the height of one
     * text line and the bar does not shrink.
     */
    private final JLabel messageLabel = new JLabel( " " );

    private final JLabel detailLabel = new JLabel( " " );

    private final JLabel positionLabel = new JLabel( " " );

    private final ErrorLogPanel errorLog = new ErrorLogPanel();

    private MeasureUnit measureUnit = MeasureUnit.CM;

    /**
     * Shows the position of the mouse over a design view, in the measure unit and relative to the band under the
     * mouse.
     */
    private final MouseAdapter mouseTracker = new MouseAdapter()
    {
        @Override
        public void mouseMoved( MouseEvent e )
        {
            showPosition( e );
        }

        @Override
        public void mouseDragged( MouseEvent e )
        {
            showPosition( e );
        }

        @Override
        public void mouseExited( MouseEvent e )
        {
            positionLabel.setText( " " );
        }
    };

    /**
     * Creates the status bar.
     */
    public MessageLog()
    {
        super( new BorderLayout( 6, 0 ) );
        setBorder( BorderFactory.createEmptyBorder( 2, 4, 2, 4 ) );
        JPanel texts = new JPanel( new BorderLayout( 12, 0 ) );
        texts.setOpaque( false );
        texts.add( messageLabel, BorderLayout.WEST );
        texts.add( detailLabel, BorderLayout.CENTER );
        add( texts, BorderLayout.CENTER );
        JPanel right = new JPanel( new BorderLayout( 6, 0 ) );
        right.setOpaque( false );
        // A fixed width keeps the error log from shifting as the length of the position text
        // changes; the height stays the label's own one-line height.
        positionLabel.setPreferredSize( new Dimension( 160, positionLabel.getPreferredSize().height ) );
        right.add( positionLabel, BorderLayout.WEST );
        right.add( errorLog, BorderLayout.CENTER );
        add( right, BorderLayout.EAST );
    }

    /**
     * Shows a message.
     * 
     * @param type {@link #STATUS}, {@link #INFO} or {@link #DETAIL}
     * @param message the message, null for none
     */
    public void showMessage( int type, String message )
    {
        // Null or empty becomes a space, for the same height reason as the initial label texts.
        String text = message == null || message.length() == 0 ? " " : message;
        if( type == DETAIL ) {
            detailLabel.setText( text );
        } else {
            // Any non-detail message also clears the detail, so an old detail is never shown
            // beside a new message.
            messageLabel.setText( text );
            detailLabel.setText( " " );
        }
    }

    /**
     * Adds a message to the status bar; the same as {@link #showMessage(int, String)}.
     * 
     * @param type {@link #STATUS}, {@link #INFO} or {@link #DETAIL}
     * @param message the message
     */
    public void addMessage( int type, String message )
    {
        showMessage( type, message );
    }

    /**
     * Clears the messages.
     */
    public void clearStatus()
    {
        messageLabel.setText( " " );
        detailLabel.setText( " " );
    }

    /**
     * Adds an error of a report to the error log.
     * 
     * @param error the error
     * @param engine the report
     */
    public void addError( Throwable error, Engine engine )
    {
        errorLog.addError( error, keyOf( engine ) );
    }

    /**
     * Adds a warning that occurred while a report was loaded to the error log.
     * 
     * @param warning the warning
     * @param engine the report
     */
    public void addLoadWarning( Throwable warning, Engine engine )
    {
        // Warnings and errors go into the same log under the same report key, so they are not kept
        // apart.
        errorLog.addError( warning, keyOf( engine ) );
    }

    /**
     * Shows or hides the error log.
     * 
     * @param show true to show the error log
     */
    public void setShowErrors( boolean show )
    {
        errorLog.setVisible( show );
        // Revalidate so the layout hands the space of a hidden log to the other labels.
        revalidate();
    }

    /**
     * Shows the error log of the active report.
     */
    public void refresh()
    {
        DesignerDocument document = ActiveViews.getActiveReportEditor( false );
        // With no active report, key 0 is selected, the same key that errors without an engine are
        // filed under.
        errorLog.selectKey( document == null ? 0 : keyOf( document.getEngine() ) );
    }

    /**
     * Sets the unit in which the mouse position is shown.
     * 
     * @param unit the unit
     */
    public void setMeasureUnit( MeasureUnit unit )
    {
        measureUnit = unit;
    }

    /**
     * Returns the listener that a design view registers for its mouse events, so that the position of the mouse is
     * shown.
     * 
     * @return the mouse listener
     */
    public MouseAdapter getMouseTracker()
    {
        return mouseTracker;
    }

    private static int keyOf( Engine engine )
    {
        return engine == null ? 0 : engine.getReportID();
    }

    private void showPosition( MouseEvent e )
    {
        // Only a DesignView can convert pixels to units, so events from any other source are
        // ignored.
        if( !( e.getSource() instanceof DesignView ) ) {
            return;
        }
        DesignView view = (DesignView)e.getSource();
        int x = view.toUnits( e.getX() );
        int y = view.toUnits( e.getY() );
        // The y position is converted to twips before the band lookup, since bandAtY and
        // getPosition work in that unit.
        Band band = view.sectionList.bandAtY( y );
        if( band != null ) {
            y -= band.getPosition();
        }
        // Without a band, y stays absolute; a negative y is shown as 0.
        positionLabel.setText( measureUnit.getFormat().format( measureUnit.fromTwips( x ) ) + " : "
            + measureUnit.getFormat().format( measureUnit.fromTwips( Math.max( y, 0 ) ) ) );
    }
}
