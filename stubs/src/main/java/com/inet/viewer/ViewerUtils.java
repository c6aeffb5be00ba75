/*
 * Stand-in for the viewer's utility functions: open documents, text of key strokes, fonts and range checks.
 */
package com.inet.viewer;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Helpers of the viewer.
 */
public class ViewerUtils
{
    /**
     * Opens a file with the desktop.
     * @param action the desktop action, "open", "edit" or "print"
     * @param file the file
     * @return true if the desktop did it
     */
    public static boolean useDesktopMethod( String action, File file )
    {
        if( !Desktop.isDesktopSupported() )
        {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();
        try
        {
            switch( action )
            {
                case "open":
                    if( desktop.isSupported( Desktop.Action.OPEN ) )
                    {
                        desktop.open( file );
                        return true;
                    }
                    break;
                case "edit":
                    if( desktop.isSupported( Desktop.Action.EDIT ) )
                    {
                        desktop.edit( file );
                        return true;
                    }
                    break;
                case "print":
                    if( desktop.isSupported( Desktop.Action.PRINT ) )
                    {
                        desktop.print( file );
                        return true;
                    }
                    break;
                default:
            }
        }
        catch( IOException | RuntimeException e )
        {
            return false;
        }
        return false;
    }

    /**
     * Opens a URI with the desktop.
     * @param action the desktop action, "browse" or "mail"
     * @param uri the URI
     * @return true if the desktop did it
     */
    public static boolean useDesktopMethod( String action, URI uri )
    {
        if( !Desktop.isDesktopSupported() )
        {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();
        try
        {
            if( "browse".equals( action ) && desktop.isSupported( Desktop.Action.BROWSE ) )
            {
                desktop.browse( uri );
                return true;
            }
            if( "mail".equals( action ) && desktop.isSupported( Desktop.Action.MAIL ) )
            {
                desktop.mail( uri );
                return true;
            }
        }
        catch( IOException | RuntimeException e )
        {
            return false;
        }
        return false;
    }

    /**
     * Opens a file with the program of the operating system, without the desktop API.
     * @param file the file
     */
    public static void showDocumentOldMethod( File file )
    {
        open( file.getAbsolutePath() );
    }

    /**
     * Opens a URL with the program of the operating system, without the desktop API.
     * @param url the URL
     */
    public static void showDocumentOldMethod( URL url )
    {
        open( url.toExternalForm() );
    }

    private static void open( String target )
    {
        String os = System.getProperty( "os.name", "" ).toLowerCase();
        String[] command = os.startsWith( "windows" ) ? new String[] { "rundll32", "url.dll,FileProtocolHandler", target }
                        : os.startsWith( "mac" ) ? new String[] { "open", target } : new String[] { "xdg-open", target };
        try
        {
            new ProcessBuilder( command ).start();
        }
        catch( IOException e )
        {
            JErrorDialog.showError( null, e );
        }
    }

    /**
     * Returns the text of a key stroke, e.g. "Ctrl+F".
     * @param keyStroke the key stroke
     * @return the text, "" for null
     */
    public static String keyStrokeToString( KeyStroke keyStroke )
    {
        if( keyStroke == null )
        {
            return "";
        }
        String modifiers = InputEvent.getModifiersExText( keyStroke.getModifiers() );
        String key = keyStroke.getKeyCode() != KeyEvent.VK_UNDEFINED ? KeyEvent.getKeyText( keyStroke.getKeyCode() )
                        : String.valueOf( keyStroke.getKeyChar() );
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    /**
     * Returns a font of the default size that can show a text: the default font if it can, else the first font of
     * the system that can.
     * @param text the text
     * @return the font
     */
    public static Font getFontFor( String text )
    {
        Font font = UIManager.getFont( "TextArea.font" );
        if( font == null )
        {
            font = new Font( Font.MONOSPACED, Font.PLAIN, 12 );
        }
        if( text == null || font.canDisplayUpTo( text ) < 0 )
        {
            return font;
        }
        for( Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts() )
        {
            if( f.canDisplayUpTo( text ) < 0 )
            {
                return f.deriveFont( font.getStyle(), font.getSize2D() );
            }
        }
        return font;
    }

    /**
     * Checks that the start of a range is not greater than its end.
     * @param from the start, may be null for an open range
     * @param to the end, may be null for an open range
     * @param valueType the value type of the prompt
     * @return an error message, or null if the range is valid
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public static String checkRange( Object from, Object to, int valueType )
    {
        if( from == null || to == null )
        {
            return null;
        }
        int compare;
        if( from instanceof Number && to instanceof Number )
        {
            compare = Double.compare( ( (Number)from ).doubleValue(), ( (Number)to ).doubleValue() );
        }
        else if( from instanceof Comparable && from.getClass().isInstance( to ) )
        {
            compare = ( (Comparable)from ).compareTo( to );
        }
        else
        {
            return null;
        }
        return compare > 0 ? "The start of the range must not be greater than its end." : null;
    }
}
