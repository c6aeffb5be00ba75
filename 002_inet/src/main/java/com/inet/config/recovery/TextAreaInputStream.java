package com.inet.config.recovery;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Reads the lines that the user types into a text area. A line is available after the user presses Enter.
 */
public class TextAreaInputStream extends InputStream
{
    /**
     * Holds whole lines handed over from the event thread to the reading thread. Each entry ends
     * with exactly one newline.
     */
    private final LinkedBlockingQueue<byte[]> lines = new LinkedBlockingQueue<>();

    /**
     * The line being read and the next index in it. A pos equal to the length means the line is
     * used up.
     */
    private byte[]                            current;

    private int                               pos;

    /**
     * @param textArea the text area in which the user types
     */
    public TextAreaInputStream( JTextArea textArea )
    {
        textArea.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                // Only Enter completes a line. Other keys just edit the text.
                if( e.getKeyCode() != KeyEvent.VK_ENTER )
                {
                    return;
                }
                try
                {
                    int lineIndex = textArea.getLineOfOffset( textArea.getCaretPosition() );
                    int start = textArea.getLineStartOffset( lineIndex );
                    int end = textArea.getLineEndOffset( lineIndex );
                    // The end offset includes the newline of a line that has one. That newline is
                    // removed and one is appended, so each queued line ends with a single newline.
                    String text = textArea.getText( start, end - start ).replace( "\n", "" ) + "\n";
                    // Encoded with the default charset, so a reader must decode with the same
                    // charset.
                    lines.add( text.getBytes( Charset.defaultCharset() ) );
                }
                catch( BadLocationException ex )
                {
                    // the caret is always inside of the text
                }
            }
        } );
    }

    /**
     * Read the next byte and wait for a line if none is available.
     *
     * @return the byte, or -1 if the waiting thread is interrupted
     */
    @Override
    public synchronized int read()
    {
        // Waits for a new line only when the current one is used up. On the first call there is no
        // line yet.
        if( current == null || pos >= current.length )
        {
            try
            {
                current = lines.take();
                pos = 0;
            }
            catch( InterruptedException ex )
            {
                // Sets the interrupt flag again so the caller can see it. The -1 then looks like
                // the end of the stream.
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        // Masked to 0..255 so that a byte 0xFF is not returned as -1, which would mean the end of
        // the stream.
        return current[pos++] & 0xFF;
    }

    /**
     * Read the bytes that are available and wait for a line only if none is available.
     *
     * @return the count of bytes, or -1 if the waiting thread is interrupted
     */
    @Override
    public synchronized int read( byte[] b, int off, int len )
    {
        if( len == 0 )
        {
            return 0;
        }
        // Only this first byte may block. The rest is copied from the current line alone, so a
        // call never waits for a second line.
        int c = read();
        if( c == -1 )
        {
            return -1;
        }
        b[off] = (byte)c;
        int n = 1;
        while( n < len && pos < current.length )
        {
            b[off + n++] = current[pos++];
        }
        return n;
    }
}
