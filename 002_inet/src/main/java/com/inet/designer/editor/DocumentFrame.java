package com.inet.designer.editor;

import com.inet.designer.welcome.WelcomeFrame;

import javax.swing.JInternalFrame;

/**
 * Internal frame of a report document. Frames are ordered by their creation time.
 */
public abstract class DocumentFrame extends JInternalFrame implements Comparable {

    /**
     * The value is set in the constructor from the clock in milliseconds. Two frames created in
     * the same millisecond compare as equal.
     */
    private long createdAt = 0;

    /**
     * Creates a new DocumentFrame object.
     * 
     * @param title The title of the frame
     * @param resizable true if frame resizable
     * @param closable true if frame closable
     * @param maximizable true if frame maximizable
     * @param iconifiable true if frame iconifiable
     */
    public DocumentFrame( String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable ) {
        super( title, resizable, closable, maximizable, iconifiable );
        createdAt = System.currentTimeMillis();
    }

    /**
     * Get the ReportEditor implementation object.
     * 
     * @return the ReportEditor object
     */
    public abstract ReportEditor getEditorWindow();

    /**
     * Compares this frame with another frame by the creation time.
     * 
     * @param document the other frame
     * @return -1 if this frame was created later or the other frame is the welcome frame, 1 if this frame was created earlier, 0 otherwise.
     */
    public int compareByCreation( JInternalFrame document ) {
        // Newer document frames sort before older ones. Every document frame sorts before the
        // welcome frame, and any other frame compares as equal.
        if( document instanceof DocumentFrame ) {
            if( createdAt == ((DocumentFrame)document).createdAt ) {
                return 0;
            }
            return createdAt < ((DocumentFrame)document).createdAt ? 1 : -1;
        }
        if( document instanceof WelcomeFrame ) {
            return -1;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( Object document ) {
        // The cast throws ClassCastException if the argument is not a JInternalFrame.
        return compareByCreation( (JInternalFrame)document );
    }

}
