/*
 * Loads a file into a Swing text document on its own thread. It first clears the document, then
 * appends the file's characters in chunks of up to 4096 chars, so the document grows as the file
 * is read. Any exception stops the load and passes its message to a LoadErrorTask run on the event
 * dispatch thread. The window is kept only so that task can parent its error dialog.
 */
package com.inet.designer.dialog.prompt;

import java.awt.Window;
import java.io.File;
import java.io.FileReader;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Thread to load a file into the editor.
 */
class FileLoadThread extends Thread
{
    final Document document;
    final File file;
    final Window window;

    FileLoadThread( SqlEditor sqlEditor, Document document, File file, Window window )
    {
        super();
        this.document = document;
        this.file = file;
        this.window = window;
    }

    @Override
    public void run()
    {
        try
        {
            document.remove( 0, document.getLength() );
            // FileReader decodes the bytes with the platform default charset.
            FileReader reader = new FileReader( file );
            char[] buf = new char[4096];
            int len;
            while( ( len = reader.read( buf, 0, buf.length ) ) != -1 )
            {
                document.insertString( document.getLength(), new String( buf, 0, len ), null );
            }
            reader.close();
        }
        catch( Exception e )
        {
            final String message = e.getMessage();
            SwingUtilities.invokeLater( new LoadErrorTask( this, message ) );
        }
    }
}
