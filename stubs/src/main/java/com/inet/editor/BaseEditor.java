/*
 * Stand-in for the HTML editor component: a panel with an HTML text pane that shows and loads HTML text, resolves
 * relative links against a base URL and hands links and pasted files to custom handlers.
 */
package com.inet.editor;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

import com.inet.editor.handler.HyperlinkHandler;
import com.inet.html.InetHtmlDocument;
import com.inet.html.css.Styles;
import com.inet.html.handler.PasteFileHandler;

/**
 * A panel with an {@link InetTextPane}. Links go first to the custom {@link HyperlinkHandler}; an activated link
 * that it does not handle is loaded into the pane. Pasted or dropped files go to the custom {@link PasteFileHandler}.
 */
public class BaseEditor extends JPanel
{
    private final InetTextPane editor = new InetTextPane();

    private final List<TextLoadListener> loadListeners = new CopyOnWriteArrayList<TextLoadListener>();

    private final Map<Object, Object> documentProperties = new LinkedHashMap<Object, Object>();

    private URL base;

    private HyperlinkHandler hyperlinkHandler;

    private PasteFileHandler pasteHandler;

    /**
     * Receives the documents that the editor has loaded.
     */
    public interface TextLoadListener
    {
        /**
         * A text was loaded.
         * @param document the document with the text
         */
        public void notifyTextLoaded( Document document );
    }

    /**
     * Creates an editable editor.
     * @param scrollPane whether the pane is shown in a scroll pane
     */
    public BaseEditor( boolean scrollPane )
    {
        this( scrollPane, true, true, true );
    }

    /**
     * Creates an editor.
     * @param scrollPane whether the pane is shown in a scroll pane
     * @param editable whether the text can be edited
     * @param dragEnabled whether text can be dragged out of the pane
     * @param focusable whether the pane can get the focus
     */
    public BaseEditor( boolean scrollPane, boolean editable, boolean dragEnabled, boolean focusable )
    {
        super( new BorderLayout() );
        editor.setEditable( editable );
        editor.setDragEnabled( dragEnabled );
        editor.setFocusable( focusable );
        add( scrollPane ? new JScrollPane( editor ) : editor, BorderLayout.CENTER );
        editor.addHyperlinkListener( this::hyperlinkUpdate );
        final TransferHandler original = editor.getTransferHandler();
        editor.setTransferHandler( new TransferHandler()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean canImport( TransferSupport support )
            {
                return ( pasteHandler != null && support.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
                                || ( original != null && original.canImport( support ) );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean importData( TransferSupport support )
            {
                if( pasteHandler != null && support.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
                {
                    return pasteFiles( support.getTransferable() );
                }
                return original != null && original.importData( support );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getSourceActions( JComponent c )
            {
                return original != null ? original.getSourceActions( c ) : NONE;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void exportAsDrag( JComponent comp, java.awt.event.InputEvent e, int action )
            {
                if( original != null )
                {
                    original.exportAsDrag( comp, e, action );
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void exportToClipboard( JComponent comp, java.awt.datatransfer.Clipboard clip, int action )
            {
                if( original != null )
                {
                    original.exportToClipboard( comp, clip, action );
                }
            }
        } );
    }

    private boolean pasteFiles( Transferable t )
    {
        try
        {
            boolean handled = false;
            for( Object file : (List<?>)t.getTransferData( DataFlavor.javaFileListFlavor ) )
            {
                handled |= pasteHandler.handlePaste( (File)file, editor.getDocument() );
            }
            return handled;
        }
        catch( Exception e )
        {
            return false;
        }
    }

    private void hyperlinkUpdate( HyperlinkEvent e )
    {
        if( hyperlinkHandler != null )
        {
            boolean handled = e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ? hyperlinkHandler.processActivated( e )
                            : e.getEventType() == HyperlinkEvent.EventType.ENTERED ? hyperlinkHandler.processEntered( e )
                                            : hyperlinkHandler.processExited( e );
            if( handled )
            {
                return;
            }
        }
        if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null )
        {
            try
            {
                editor.setPage( e.getURL() );
            }
            catch( IOException ex )
            {
                editor.getToolkit().beep();
            }
        }
    }

    /**
     * Returns the text pane.
     * @return the pane
     */
    public InetTextPane getEditor()
    {
        return editor;
    }

    /**
     * Sets the URL against which relative links and images are resolved.
     * @param base the base URL
     */
    public void setBase( URL base )
    {
        this.base = base;
        if( editor.getDocument() instanceof HTMLDocument )
        {
            ( (HTMLDocument)editor.getDocument() ).setBase( base );
        }
    }

    /**
     * Sets the handler that gets the hyperlink events first.
     * @param handler the handler, or null
     */
    public void setCustomHyperlinkHandler( HyperlinkHandler handler )
    {
        this.hyperlinkHandler = handler;
    }

    /**
     * Sets the handler of pasted and dropped files.
     * @param handler the handler, or null
     */
    public void setCustomPasteHandler( PasteFileHandler handler )
    {
        this.pasteHandler = handler;
    }

    /**
     * Sets a property of the document; it is kept for the documents of later texts too.
     * @param key the property name
     * @param value the value
     */
    public void setDocumentProperty( Object key, Object value )
    {
        documentProperties.put( key, value );
        putProperty( editor.getDocument(), key, value );
    }

    /**
     * Puts a property into a document; the rules of persistent styles are added to the style sheet of an HTML
     * document.
     */
    private static void putProperty( Document doc, Object key, Object value )
    {
        doc.putProperty( key, value );
        if( InetHtmlDocument.PROPERTY_PERSISTENT_STYLES.equals( key ) && value instanceof Styles && doc instanceof HTMLDocument )
        {
            for( String[] rule : ( (Styles)value ).getRules() )
            {
                ( (HTMLDocument)doc ).getStyleSheet().addRule( rule[0] + " { " + rule[1].replaceAll( "\\s*!\\s*important", "" ) + " }" );
            }
        }
    }

    /**
     * Shows the text without editing: not editable and without border.
     */
    public void setTextShowMode()
    {
        editor.setEditable( false );
        editor.setBorder( BorderFactory.createEmptyBorder() );
    }

    /**
     * Sets whether text can be selected.
     * @param enabled true to allow selection
     */
    public void setTextSelectionEnabled( boolean enabled )
    {
        editor.setHighlighter( enabled ? new DefaultHighlighter() : null );
    }

    /**
     * Shows a text in a new document and informs the load listeners.
     * @param text the text
     * @param html true if the text is HTML, false for plain text
     */
    public void setText( String text, boolean html )
    {
        editor.setContentType( html ? "text/html" : "text/plain" );
        EditorKit kit = editor.getEditorKit();
        Document doc = kit.createDefaultDocument();
        if( doc instanceof HTMLDocument && base != null )
        {
            ( (HTMLDocument)doc ).setBase( base );
        }
        for( Map.Entry<Object, Object> property : documentProperties.entrySet() )
        {
            putProperty( doc, property.getKey(), property.getValue() );
        }
        try
        {
            kit.read( new StringReader( text == null ? "" : text ), doc, 0 );
        }
        catch( IOException | BadLocationException e )
        {
            throw new IllegalStateException( e );
        }
        editor.setDocument( doc );
        editor.setCaretPosition( 0 );
        for( TextLoadListener listener : loadListeners )
        {
            listener.notifyTextLoaded( doc );
        }
    }

    /**
     * Adds a listener for loaded texts.
     * @param listener the listener
     */
    public void addTextLoadListener( TextLoadListener listener )
    {
        loadListeners.add( listener );
    }

    /**
     * Removes a listener for loaded texts.
     * @param listener the listener
     */
    public void removeTextLoadListener( TextLoadListener listener )
    {
        loadListeners.remove( listener );
    }
}
