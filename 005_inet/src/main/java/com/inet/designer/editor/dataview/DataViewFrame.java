/*
 * Internal frame that hosts a DataViewEditor as its content pane and links itself back through
 * setFrame, so the editor can return it from getInternalFrame. With a desktop given, the frame
 * takes three quarters of the desktop's size and adds itself to it. Frame activation switches the
 * editor's drop target on and deactivation switches it off. dispose destroys the editor before the
 * frame itself.
 */
package com.inet.designer.editor.dataview;

import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorFrame;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * internal frame containing a data view
 *
 */
public class DataViewFrame extends EditorFrame {

    private DataViewEditor editor;

    /**
     * constructor: create InternalFrame and set content pane to the data view
     *
     */
    public DataViewFrame( JDesktopPane desktop, String title, DataViewEditor editor ) {
        super( title, true,
            true,
            true,
            true );
        this.editor = editor;
        editor.setFrame( this );
        setContentPane( this.editor );

        //... Then set the proper size.
        if( desktop != null ) {
            // Integer arithmetic, so a 1200 by 801 desktop gives a 900 by 600 frame.
            setSize( (desktop.getWidth() * 3) / 4, (desktop.getHeight() * 3) / 4 );
        }

        //... Set what to do on close.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        if( desktop != null ) {
            desktop.add( this );
        }
        this.setVisible( true );
        // The listener casts the event source back to DataViewFrame, so it only works on frames of
        // this type.
        addInternalFrameListener( new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated( InternalFrameEvent e ) {
                ((DataViewFrame)e.getSource()).editor.setDropTargetActive( true );
            }

            @Override
            public void internalFrameDeactivated( InternalFrameEvent e ) {
                ((DataViewFrame)e.getSource()).editor.setDropTargetActive( false );
            }
        } );
        setFrameIcon( (ImageIcon)DesignerIcons.loadIcon( "cc_doc_16.png" ) );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DesignerEditor getEditor() {
        return editor;
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.JInternalFrame#dispose()
     */
    @Override
    public void dispose() {
        // The editor is destroyed first, while the frame still exists.
        editor.destroy();
        super.dispose();
    }
}
