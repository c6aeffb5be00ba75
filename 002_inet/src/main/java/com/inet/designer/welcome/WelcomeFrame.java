/*
 * Internal frame that holds a WelcomePanel as its whole content, titled from the message bundle
 * and resizable, closable, maximizable and iconifiable. Activating it clears the active editor in
 * the designer model. Calling refresh reloads the panel's content. compareTo casts its argument to
 * JInternalFrame and returns 1 whatever the frame, so this frame compares as greater than any
 * other.
 */
package com.inet.designer.welcome;

import com.inet.designer.DesignerFrame;
import com.inet.designer.i18n.Messages;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * JFrame used to display the welcome page
 *
 */
public class WelcomeFrame extends JInternalFrame implements Comparable{

    private WelcomePanel content;

    /**
     * Constructor
     */
    public WelcomeFrame() {
        super( Messages.get( "Welcome.Welcome" ), //$NON-NLS-1$
                // resizable
                true,
                // closable
                true,
                // maximizable
                true,
                // iconifiable
                true );

        content = new WelcomePanel();
        this.getContentPane().add( content );
        this.addInternalFrameListener( new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated( InternalFrameEvent e ) {
                // A null active editor means no report editor counts as current while the welcome
                // page is the focused frame.
                DesignerFrame.instance.getModel().setActiveEditor( null );
            }

            @Override
            public void internalFrameClosed( InternalFrameEvent e ) {
            }
        } );
    }

    /**
     * refresh the welcome page
     */
    public void refresh() {
        content.reloadContent();
    }

    public int order( JInternalFrame p_IFrame ) {
        return 1;
    }

    @Override
    public int compareTo( Object p_IFrame) {
        return order((JInternalFrame)p_IFrame);
    }
}
