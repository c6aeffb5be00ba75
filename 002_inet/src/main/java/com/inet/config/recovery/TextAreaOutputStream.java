package com.inet.config.recovery;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Writes the output into a text area, line by line. The text area keeps the last lines only.
 */
public class TextAreaOutputStream extends OutputStream
{
    private final JTextArea             textArea;

    private final int                   maxLines;

    /**
     * Collects the bytes of the unfinished line, so the text is decoded in whole lines rather than
     * byte by byte.
     */
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    /**
     * @param textArea the text area
     * @param maxLines the number of lines that the text area keeps
     */
    public TextAreaOutputStream( JTextArea textArea, int maxLines )
    {
        this.textArea = textArea;
        this.maxLines = maxLines;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void write( int b )
    {
        line.write( b );
        // A complete line is shown at once. A partial line waits for the next newline or an
        // explicit flush.
        if( b == '\n' )
        {
            flush();
        }
    }

    /**
     * Append the written bytes to the text area.
     */
    @Override
    public synchronized void flush()
    {
        if( line.size() == 0 )
        {
            return;
        }
        // Decoded and reset under the lock. The lambda gets its own string, so later writes cannot
        // change what it shows.
        String text = new String( line.toByteArray(), Charset.defaultCharset() );
        line.reset();
        // Swing components are changed on the event thread only, while write may be called from
        // any thread.
        SwingUtilities.invokeLater( () -> {
            textArea.append( text );
            int remove = textArea.getLineCount() - maxLines;
            if( remove > 0 )
            {
                try
                {
                    textArea.replaceRange( "", 0, textArea.getLineStartOffset( remove ) );
                }
                catch( BadLocationException ex )
                {
                    // the line exists, it was just counted
                }
            }
            // Moves the caret to the end so that the area scrolls to the newest output.
            textArea.setCaretPosition( textArea.getDocument().getLength() );
        } );
    }
}
