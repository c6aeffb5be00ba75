/*
 * Internal desktop frame that hosts an editor component as its content pane and links the
 * component back to the frame. A glass pane covers the frame; while the frame is selected, it
 * takes mouse events only in its top-right corner and lets all others reach the editor. Activation
 * installs this glass pane and turns the editor's drop targets on, deactivation brings back the
 * original glass pane and turns them off, and dispose releases the editor before the frame.
 */
package com.inet.designer.editor;

import com.inet.gui.annotations.EdtRequired;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;

/**
 * Internal frame which displays an editor component.
 */
public class SelectableComponent extends DocumentFrame
{
    private EditorComponent document;

    /**
     * Creates a new selectable component.
     * 
     * @param desktop the desktop to add the frame to, can be <code>null</code>
     * @param title the report title to show
     * @param document the component to display
     */
    @EdtRequired
    public SelectableComponent( JDesktopPane desktop, String title, final EditorComponent document )
    {
        super( title, true, true, true, true );

        this.document = document;
        // Back reference, so the editor component can reach the frame that shows it.
        document.frame = this;
        setContentPane( this.document );
        // Closing the frame does not hide or dispose it; the listener below only clears the status
        // bar when a close is requested.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        if( desktop != null )
        {
            // Three quarters of the desktop in each direction; a 1200 by 800 desktop gives a 900
            // by 600 frame.
            setSize( desktop.getWidth() * 3 / 4, desktop.getHeight() * 3 / 4 );
            desktop.add( this );
        }
        setVisible( true );

        // while the frame is selected, the glass pane only lets events through in the upper right corner
        final JPanel glassPane = new JPanel( null )
        {
            @SuppressWarnings({ "unq", "deprecation" })
            @Override
            public boolean contains( int x, int y )
            {
                if( SelectableComponent.this.isSelected() )
                {
                    // Only a 50 by 50 pixel area in the top-right corner of the frame counts as
                    // inside, so every other point passes to the components below.
                    if( x > SelectableComponent.this.getWidth() - 50 && y < 50 )
                    {
                        return super.contains( x, y );
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    // While the frame is not selected, the whole area counts as inside, so the
                    // glass pane takes the mouse events.
                    return super.contains( x, y );
                }
            }
        };
        // Not opaque, so the content under the glass pane stays visible.
        glassPane.setOpaque( false );
        // Kept so that deactivation can put the frame's own glass pane back.
        final Component originalGlassPane = getGlassPane();
        addInternalFrameListener( new InternalFrameAdapter()
        {
            @Override
            public void internalFrameActivated( InternalFrameEvent e )
            {
                SelectableComponent source = (SelectableComponent)e.getSource();
                setGlassPane( glassPane );
                glassPane.setVisible( true );
                // Drop targets of the editor are active only while its frame is active.
                source.document.setDropTargetsActive( true );
            }

            @Override
            public void internalFrameDeactivated( InternalFrameEvent e )
            {
                SelectableComponent source = (SelectableComponent)e.getSource();
                setGlassPane( originalGlassPane );
                source.document.setDropTargetsActive( false );
            }

            @Override
            public void internalFrameClosing( InternalFrameEvent e )
            {
                DesignerFrame.getStatusBar().clearStatus();
            }

        } );
        // Installed at once as well, because the listener acts only on later activation events.
        setGlassPane( glassPane );
        glassPane.setVisible( true );

        setFrameIcon( (ImageIcon)DesignerIcons.getIcon( "cc_doc_16.png" ) );
        // Whether the close button is offered depends on the application's data model.
        setClosable( DesignerApp.dataModel.isCloseAllowed() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportEditor getEditorWindow()
    {
        return document;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        // The editor component is disposed first and the frame after it.
        document.dispose();
        super.dispose();
    }
}
