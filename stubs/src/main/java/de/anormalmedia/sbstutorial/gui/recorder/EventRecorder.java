// Stand-in for the tutorial library's recorder: while its window is open it writes the mouse clicks
// and key presses on the program's components into a text area (the steps of a new tutorial).
package de.anormalmedia.sbstutorial.gui.recorder;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Records the user's clicks and key presses while its window is open.
 */
public class EventRecorder extends JFrame
{
    private static final long serialVersionUID = 1L;

    private final JTextArea   steps            = new JTextArea();

    /**
     * Opens the recorder window and starts recording.
     */
    public EventRecorder()
    {
        super( "Tutorial Recorder" );
        steps.setEditable( false );
        add( new JScrollPane( steps ) );
        AWTEventListener listener = this::record;
        Toolkit.getDefaultToolkit().addAWTEventListener( listener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK );
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosed( WindowEvent e )
            {
                Toolkit.getDefaultToolkit().removeAWTEventListener( listener );
            }
        } );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setSize( 400, 300 );
        setVisible( true );
    }

    /**
     * Writes one step for a click or key press outside of the recorder window.
     *
     * @param event the event
     */
    private void record( AWTEvent event )
    {
        if( !(event.getSource() instanceof Component) || SwingUtilities.getWindowAncestor( (Component)event.getSource() ) == this )
        {
            return;
        }
        Component source = (Component)event.getSource();
        String target = source.getClass().getSimpleName() + (source.getName() != null ? " " + source.getName() : "");
        if( event.getID() == MouseEvent.MOUSE_CLICKED )
        {
            steps.append( "click " + target + "\n" );
        }
        else if( event.getID() == KeyEvent.KEY_PRESSED )
        {
            steps.append( "key " + KeyEvent.getKeyText( ((KeyEvent)event).getKeyCode() ) + " in " + target + "\n" );
        }
    }
}
