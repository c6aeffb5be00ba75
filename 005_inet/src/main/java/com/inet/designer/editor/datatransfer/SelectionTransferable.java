package com.inet.designer.editor.datatransfer;

import com.inet.designer.editor.DesignPart;
import com.inet.designer.editor.PictureDesignPart;
import com.inet.designer.editor.TextDesignPart;
import com.inet.report.ReportException;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Represents the selected items from a edit operation. (Copy/paste)
 * <p>
 * It contains a list of snapshots from the selected items with
 * their keys for paste.
 * 
 */
class SelectionTransferable implements Transferable {

    /**
     * Snapshots are offered under this flavor for every selection, whatever else is available.
     */
    final static DataFlavor objectArrayFlavor = new DataFlavor( Object[].class, "Object[]" );

    private final ElementSnapshot[] elements;
    /**
     * Create at transferable temporary if only a single Element is selected, which is a picture part.
     */
    private final Image image;

    /**
     * Create at transferable temporary if only a single Element is selected, which is a text part.
     */
    private final String rtfText;
    private final String plainText;

    /**
     * Creates a new selection with all given elements.
     * 
     * @param selectedItems the currently selected elements. The parts must not be null.
     * @throws ReportException in case of workspace issues.
     * @throws IOException in case the RTF content can not be written.
     * @throws BadLocationException in case the text content can not be read.
     */
    SelectionTransferable( DesignPart[] selectedItems ) throws ReportException, IOException, BadLocationException {
        // A snapshot is taken for every selected part, so a single picture or text part is also
        // pasteable as an element.
        List<ElementSnapshot> copyList = new ArrayList<ElementSnapshot>();
        for( int i = 0; i < selectedItems.length; i++ ) {
            DesignPart part = selectedItems[i];
            copyList.add( new ElementSnapshot( part ) );
        }

        // check for rtf and image content creation
        if( selectedItems.length == 1 && selectedItems[0] instanceof PictureDesignPart ) {
            image = ((PictureDesignPart)selectedItems[0]).getImage();
            rtfText = null;
            plainText = null;
        } else if( selectedItems.length == 1 && selectedItems[0] instanceof TextDesignPart ) {
            JEditorPane textPane = ((TextDesignPart)selectedItems[0]).getEditorPane();
            Document document = textPane.getDocument();

            // Selection fix
            int selectionStart = textPane.getSelectionStart();
            int selectionEnd = textPane.getSelectionEnd();
            boolean wasEnabled = textPane.isEnabled();
            textPane.setEnabled( true );
            textPane.setSelectionStart( 0 );
            textPane.setSelectionEnd( textPane.getDocument().getLength() );

            // RTF copy
            RTFEditorKit rtfEditorKit = new RTFEditorKit();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            rtfEditorKit.write( bo, document, 0, document.getLength() );
            plainText = document.getText( 0, document.getLength() );
            // Decodes each byte as one char with high byte 0, which keeps RTF output as written
            // byte for byte.
            rtfText = new String( bo.toByteArray(), 0 );

            // Selection fix
            textPane.setSelectionStart( selectionStart );
            textPane.setSelectionEnd( selectionEnd );
            textPane.setEnabled( wasEnabled );
            image = null;
        } else {
            plainText = null;
            image = null;
            rtfText = null;
        }
        // Sorting by index keeps the pasted elements in their original order, whatever order the
        // selection arrived in. Subtraction is fine because indexes are not negative.
        Collections.sort( copyList, new Comparator<Object>() {

            public int compareElements( ElementSnapshot one, ElementSnapshot two ) {
                return one.getElementIndex() - two.getElementIndex();
            }

            @Override
            public int compare( Object o1, Object o2 ) {
                return compareElements( (ElementSnapshot)o1, (ElementSnapshot)o2 );
            }
        } );
        elements = copyList.toArray( new ElementSnapshot[copyList.size()] );
    }

    /**
     * Return the transffer data depending on the surrentley registerd flavors.
     * <p>
     * The default is all element snapshots, but if a single picture part is selected then the image data could be availible.
     */
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
        if( objectArrayFlavor.equals( flavor ) ) {
            return elements;
        }
        if( image != null && DataFlavor.imageFlavor.equals( flavor ) ) {
            return image;
        }
        // Any text flavor with plain or rtf subtype is served, not only the ones listed in
        // getTransferDataFlavors, and in String, InputStream or Reader form; anything else throws
        // UnsupportedFlavorException.
        if( flavor.getPrimaryType().endsWith( "text" ) ) {
            String textData = null;
            if( flavor.getSubType().equals( "plain" ) ) {
                textData = plainText;
            }
            if( flavor.getSubType().equals( "rtf" ) ) {
                textData = rtfText;
            }
            if( textData != null ) {
                Class<?> representationClass = flavor.getRepresentationClass();
                if( representationClass == String.class ) {
                    return textData;
                }
                if( representationClass == InputStream.class ) {
                    if( flavor.getSubType().equals( "plain" ) ) {
                        String charset = flavor.getParameter( "charset" );
                        return new ByteArrayInputStream( charset != null ? textData.getBytes( charset ) : textData.getBytes() );
                    }
                    return new StringBufferInputStream( textData );
                }
                if( representationClass == Reader.class ) {
                    return new StringReader( textData );
                }
            }
        }
        throw new UnsupportedFlavorException( flavor );
    }

    /**
     * Return the current registerd transffer data depending on the surrounding elements.
     */
    public DataFlavor[] getTransferDataFlavors() {
        // Image and RTF are exclusive, since the constructor sets at most one of them.
        if( image != null ) {
            return new DataFlavor[] { objectArrayFlavor, DataFlavor.imageFlavor };
        }
        if( rtfText != null ) {
            return new DataFlavor[] { objectArrayFlavor, TransferFlavors.rtfFlavor, TransferFlavors.plainTextFlavor };
        }
        return new DataFlavor[] { objectArrayFlavor };
    }

    /**
     * Return if the given flavor are available.
     */
    public boolean isDataFlavorSupported( DataFlavor flavor ) {
        if( image != null && DataFlavor.imageFlavor.equals( flavor ) ) {
            return true;
        }
        if( rtfText != null && TransferFlavors.rtfFlavor.equals( flavor ) ) {
            return true;
        }
        if( plainText != null && TransferFlavors.plainTextFlavor.equals( flavor ) ) {
            return true;
        }
        return objectArrayFlavor.equals( flavor );
    }

}
