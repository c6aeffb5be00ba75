/*
 * Packages selected report elements for the clipboard: each DesignElement is captured as an
 * ElementTransferData, and the list is sorted by element index so the array keeps the elements'
 * own order. A single picture element also offers its preview image, and a single text element
 * also offers its whole document as RTF and as plain text; any other selection offers only the
 * element array. getTransferDataFlavors and isDataFlavorSupported advertise only the forms built
 * in the constructor, and getTransferData hands back the stored values.
 */
package com.inet.designer.editor.datatransfer;

import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.PictureElementEditor;
import com.inet.designer.editor.TextElementEditor;
import com.inet.report.ReportException;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * This Transferable returns the elements to transfer for the given flavor.
 *
 */
class ElementTransferable implements Transferable {
    /**
     * Flavor to transfer Element objects
     */
    static final DataFlavor objectFlavor = new DataFlavor(Object[].class, "Object[]");

    /**
     * Non-null only when exactly one picture element was copied; it decides whether the image
     * flavor is offered.
     */
    private final Image image;

    private final String rtfText;

    private final String plainText;

    private final ElementTransferData[] elements;

    /**
     * Every element is captured before any clipboard format is built, so a ReportException from
     * any one element makes the whole constructor fail.
     */
    ElementTransferable(DesignElement[] element) throws ReportException, IOException, BadLocationException {
        ArrayList<ElementTransferData> list = new ArrayList<ElementTransferData>();
        for (int i = 0; i < element.length; i++) {
            list.add(new ElementTransferData(element[i]));
        }
        if (element.length == 1 && element[0] instanceof PictureElementEditor) {
            image = ((PictureElementEditor)element[0]).getPreviewImage();
            rtfText = null;
            plainText = null;
        } else if (element.length == 1 && element[0] instanceof TextElementEditor) {
            image = null;
            final JEditorPane editorPane = ((TextElementEditor)element[0]).getEditorPane();
            Document doc = editorPane.getDocument();
            final int selectionStart = editorPane.getSelectionStart();
            final int selectionEnd = editorPane.getSelectionEnd();
            final boolean enabled = editorPane.isEnabled();
            // The pane is enabled and its whole text selected while the document is written, and
            // afterwards the old selection and enabled state are put back, so the editor looks the
            // same once copying ends.
            editorPane.setEnabled(true);
            editorPane.setSelectionStart(0);
            editorPane.setSelectionEnd(editorPane.getDocument().getLength());
            RTFEditorKit kit = new RTFEditorKit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The RTF writer is given the range 0 to the document length, so the copy covers the
            // whole text and not just the user's selection.
            kit.write(baos, doc, 0, doc.getLength());
            plainText = doc.getText(0, doc.getLength());
            editorPane.setSelectionStart(selectionStart);
            editorPane.setSelectionEnd(selectionEnd);
            editorPane.setEnabled(enabled);
            // The String(byte[], int) constructor makes one char per byte with a high byte of 0,
            // so each RTF byte maps to exactly one character without any charset.
            rtfText = new String(baos.toByteArray(), 0);
        } else {
            image = null;
            rtfText = null;
            plainText = null;
        }
        // sort by the index of the elements
        Collections.sort(list, new Comparator<Object>() {

            int compareElements(ElementTransferData o1, ElementTransferData o2) {
                // Ascending index order; for example indexes 4, 1 and 3 come out as 1, 3, 4.
                return o1.getIndex() - o2.getIndex();
            }

            @Override
            public int compare(Object i, Object j) {
                return compareElements((ElementTransferData)i, (ElementTransferData)j);
            }
        });
        elements = list.toArray(new ElementTransferData[list.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (objectFlavor.equals(flavor)) {
            return elements;
        }
        if (image != null && DataFlavor.imageFlavor.equals(flavor)) {
            return image;
        }
        // Any text flavor is matched by primary type and subtype, not only the two listed flavors,
        // so text/plain or text/rtf with a String, InputStream or Reader representation all work
        // when text was captured.
        if (flavor.getPrimaryType().endsWith("text")) {
            String result = null;
            if (flavor.getSubType().equals("plain")) {
                result = plainText;
            }
            if (flavor.getSubType().equals("rtf")) {
                result = rtfText;
            }
            if (result != null) {
                final Class<?> clazz = flavor.getRepresentationClass();
                if (clazz == String.class) {
                    return result;
                } else if (clazz == InputStream.class) {
                    return new StringBufferInputStream(result);
                } else if (clazz == Reader.class) {
                    return new StringReader(result);
                }
            }
        }
        // Also reached for a text flavor whose subtype is neither plain nor rtf, whose stored text
        // is null, or whose representation class is not one of the three handled.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The constructor never sets both image and RTF text, so at most one extra group of
        // flavors is offered beside objectFlavor.
        if (image != null) {
            return new DataFlavor[]{ objectFlavor, DataFlavor.imageFlavor };
        } else if (rtfText != null) {
            return new DataFlavor[]{ objectFlavor, ClipboardTransfer.rtfFlavor, ClipboardTransfer.plainReaderFlavor };
        } else {
            return new DataFlavor[]{ objectFlavor };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Checks the same fields as getTransferDataFlavors, with objectFlavor supported in every
        // case.
        if (image != null && DataFlavor.imageFlavor.equals(flavor)) {
            return true;
        } else if (rtfText != null && ClipboardTransfer.rtfFlavor.equals(flavor)) {
            return true;
        } else if (plainText != null && ClipboardTransfer.plainReaderFlavor.equals(flavor)) {
            return true;
        } else {
            return objectFlavor.equals(flavor);
        }
    }
}
