/*
 * Moves report elements, fields, styled text, files and images between the report designer's
 * design view and the system clipboard; drag and drop calls the same paste routines. Copying
 * filters the selected editors by the data model and puts them on the clipboard as an element
 * transferable. Pasting first tries that element flavor and places the elements at their source
 * position or relative to a point. Otherwise it falls back through file or URI lists, dragged
 * fields, parsed HTML/RTF/plain-text documents and images, in that order. A volatile flag caches
 * whether the clipboard holds pasteable content. A timer task refreshes it after clipboard flavor
 * changes and after each copy, so the event thread can answer canPaste without reading the
 * clipboard.
 */
package com.inet.designer.editor.datatransfer;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.PictureElementEditor;
import com.inet.designer.editor.TextElementEditor;
import com.inet.designer.editor.text.TextDocumentAdapter;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.html.InetHtmlEditorKit;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.Paragraph;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SpecialField;
import com.inet.report.Subreport;
import com.inet.report.Text;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.imageio.ImageIO;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Helper class for clipboard operations and drag and drop.
 * Can transfer DesignElements, Fields or a formatted text.
 */
public final class ClipboardTransfer {

    /**
     * Shared system clipboard used for every copy, paste and state check in this class; the static
     * initializer registers the flavor listener on it.
     */
    private  static final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Shared fallback paste point, used when no point is given and the original areas are not all
     * present. pasteAny copies it before use because pasteFiles shifts the point it receives.
     */
    private static final Point defaultPasteLocation = new Point(750, 150);

    /**
     * MIME flavors accepted on paste. Each read method checks one or two of them, and
     * isSupportedFlavor lists most of them for drag-and-drop acceptance.
     */
    static final DataFlavor rtfFlavor = new DataFlavor("text/rtf; class=java.io.InputStream", null);
    private static final DataFlavor richTextFlavor = new DataFlavor("text/richtext; class=java.io.Reader", null);
    private static final DataFlavor fileListFlavor = DataFlavor.javaFileListFlavor;
    /**
     * The charset parameter is read back by readStreamAsString to decode uri-list data delivered
     * as a byte stream.
     */
    private static final DataFlavor uriListFlavor = new DataFlavor("text/uri-list;charset=UTF-8", null);
    /**
     * JVM-local reference flavor. The code reads it as a single Field or a Field array when fields
     * are dragged inside the application.
     */
    private static final DataFlavor localObjectFlavor = new DataFlavor("application/x-java-jvm-local-objectref", null);
    private static final DataFlavor htmlStringFlavor = new DataFlavor("text/html;class=java.lang.String", null);
    private static final DataFlavor htmlReaderFlavor = new DataFlavor("text/html;class=java.io.Reader", null);
    static final DataFlavor plainReaderFlavor = new DataFlavor("text/plain;class=java.io.Reader", null);

    /**
     * Shared editor kits used only as parsers. readDocument asks each kit for a fresh default
     * document per read, so no document is shared between pastes.
     */
    private static final EditorKit rtfEditorKit = new RTFEditorKit();
    private static final EditorKit htmlEditorKit = new InetHtmlEditorKit();
    private static final StyledEditorKit styledEditorKit = new StyledEditorKit();

    /**
     * Owner passed to setContents on every copy.
     */
    private static final ClipboardOwner clipboardOwner = new NoOpClipboardOwner();
    
    /**
     * Cached answer for canPaste on the event thread. It is written by the timer task in
     * refreshClipboardState, so it is volatile to make the new value visible to the event thread.
     */
    private static volatile boolean clipboardHasElements = false;

    static {
        // Registers the flavor listener once per class load and computes the initial state. Any
        // Throwable, for example from a clipboard that is unavailable, is only logged, so class
        // loading does not fail.
        try {
            systemClipboard.addFlavorListener( ( e)->refreshClipboardState());
            refreshClipboardState();
        } catch(Throwable t) {
            DesignerLog.logError( t);
        }
    }

    /**
     * Transfers the selected elements to the clipboard.
     * 
     * @param designView the design view
     */
    public static void copySelection(DesignView designView) {
        // A null or empty selection leaves the clipboard untouched.
        DesignElement[] allElems = designView.getSelectedEditors();
        if (allElems == null || allElems.length == 0) {
            return;
        }

        try {
            // Disallowed element types are dropped before the transferable is built, so the
            // clipboard holds only elements the data model would allow to be added again.
            Transferable transferable = createTransferable(allElems);
            systemClipboard.setContents(transferable, clipboardOwner);
            // Refreshes the cached paste state right after setting contents, so paste actions
            // enabled through canPaste follow the new clipboard content.
            refreshClipboardState();
        } catch (Exception e) {
            // Any failure while building or setting the transferable is shown to the user, and the
            // previous clipboard content stays in place.
            DesignerMessages.showError(e);
        }
    }

    /**
     * Creates a Transferable with the specifies DesignElements, removes filtered elements
     * 
     * @param elems the elements
     * @return the Transferable
     * @throws ReportException a ReportException
     * @throws IOException a IOException
     * @throws BadLocationException a BadLocationException
     */
    public static Transferable createTransferable(DesignElement[] elems) throws ReportException, IOException, BadLocationException {
        // The filtered array keeps the selection order; it can be shorter than the input or empty.
        elems = filterAllowedElements(elems);
        return new ElementTransferable(elems);
    }

    /**
     * Replaces a text range of the specified document with the text saved
     * in the transferable.
     * 
     * @param transferable The transferable.
     * @param document The AbstractDocument to replace text in.
     * @param offset The offset for the replacement text
     * @param length The length of the text to remove
     * @return true, if the document supports styles and paste worked
     */
    public static boolean replaceTextRange(Transferable transferable, AbstractDocument document, int offset, int length) {
        // Parses the transferable with the same HTML, RTF, plain-text, string and single-file
        // order used for text pastes; null means no flavor could be read.
        AbstractDocument readDoc = getDocumentFromTransfer(transferable);
        if (readDoc != null) {
            try {
                // The range is removed before the runs are inserted at the same offset. If copying
                // fails afterwards, the removal stays and false is returned after logging.
                document.remove(offset, length);
                copyCharacterRuns(readDoc, document, offset);
                return true;
            } catch (Exception e) {
                DesignerLog.logError(e);
            }
        }
        return false;
    }
    
    public static boolean canPaste() {
        // On the event dispatch thread the cached flag is returned. Other threads query the
        // clipboard directly through checkClipboardElements.
        if(EventQueue.isDispatchThread()) {
            return clipboardHasElements;
        } else {
            return checkClipboardElements();
        }
    }

    /**
     * Returns true for element data with at least one entry and for any non-element content. It
     * returns false for empty contents, an empty element array, a failing element read or a
     * clipboard that is busy.
     */
    private static boolean checkClipboardElements() {
        Transferable trans;
        try {
            trans = systemClipboard.getContents(null);
            if (trans == null) {
                return false;
            }
            // Element content counts only when its array is non-empty; a read error falls through
            // to the final false.
            if(trans.isDataFlavorSupported(ElementTransferable.objectFlavor)) {
                try {
                    ElementTransferData[] elements = (ElementTransferData[])trans.getTransferData(ElementTransferable.objectFlavor);
                    if(elements.length == 0) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    // ignore
                }
            } else {
                // Any other flavor is treated as pasteable here; the real paste may still find
                // nothing usable and return false.
                return true;
            }
        } catch (IllegalStateException e) {
            // getContents throws IllegalStateException while another application holds the
            // clipboard, which is reported as nothing to paste.
            return false;
        }
        return false;
    }

    private static void refreshClipboardState() {
        // Runs the check on the shared timer with zero delay instead of in the caller, so listener
        // callbacks and copySelection do not block on clipboard access.
        DefaultTimer.getInstance().schedule( new DefaultTimerTask() {
            @Override
            public void runImpl() throws Throwable {
                clipboardHasElements = checkClipboardElements();
            }
        }, 0);
    }

    /**
     * Pastes from the clipboard into the design view at the original location of the elements.
     * 
     * @param designView the DesignView in which the paste action was initiated
     * @param exceptionHolder the exception that will be retrieved in case of failure
     * @return true, if paste was successful
     */
    public static boolean pasteFromClipboard(DesignView designView, ExceptionHolder exceptionHolder) {
        // A null point makes pasteElementList try the elements' original positions first.
        return pasteFromClipboardAt(designView, null, exceptionHolder);
    }

    /**
     * Pastes from the clipboard into the design view at the indicated location.
     * 
     * @param designView the DesignView in which the paste action was initiated
     * @param p a Point object representing the upper-left corner of the paste location. If null,
     *            the elements are pasted at their original location or at a default location.
     * @param exceptionHolder the exception that will be retrieved in case of failure
     * @return true, if paste was successful
     */
    public static boolean pasteFromClipboardAt(DesignView designView, Point p, ExceptionHolder exceptionHolder) {
        if (systemClipboard == null) {
            return false;
        }
        // The design view is passed as requestor for the clipboard contents.
        Transferable trans = systemClipboard.getContents(designView);
        if (trans == null) {
            return false;
        }

        return pasteTransferable(designView, trans, p, exceptionHolder);
    }

    /**
     * Pastes from the clipboard into the design view at the indicated location.
     * 
     * @param designView the DesignView in which the paste action was initiated
     * @param p a Point object representing the upper-left corner of the paste location. If null,
     *            the elements are pasted at their original location or at a default location.
     * @param trans the Transferable to be pasted.
     * @param exceptionHolder the exception that will be retrieved in case of failure
     * @return true, if paste was successful
     */
    public static boolean pasteTransferable(DesignView designView, Transferable trans, Point p, ExceptionHolder exceptionHolder) {
        // first check ElementTransferable.objectFlavor
        if (pasteElementList(designView, trans, p, exceptionHolder)) {
            return true;
        }

        // Reached when there is no element flavor or the element paste failed. A ReportException
        // recorded by pasteElementList is still in the holder, and the holder keeps the first
        // non-null exception.
        return pasteAny(designView, trans, p, exceptionHolder);
    }

    /**
     * Copies the selected item to the clipboard, then removes the selected item from the current
     * DesignView.
     * 
     * @param designView the DesignView from which to cut the selection
     */
    public static void cutSelection(DesignView designView) {
        // copySelection shows its own errors and does not report them back, so the selection is
        // deleted even when copying failed.
        copySelection(designView);
        designView.deleteSelected();
    }

    /**
     * Searches the rightmost X coordinate for all clipboard elements.
     * 
     * @param transferable the Transferable containing the data to be pasted.
     * @param designView the design view where the paste will take place.
     * @return the rightmost X coordinate for all clipboard elements.
     */
    public static int getMaxDataX(Transferable transferable, DesignView designView) {
        // Stays -1 when the transferable has neither flavor, holds no entries or a read fails.
        int maxValueX = -1;
        try {
            if( transferable.isDataFlavorSupported( ElementTransferable.objectFlavor)){
                final ElementTransferData[] list = (ElementTransferData[])transferable.getTransferData( ElementTransferable.objectFlavor);

                // For element data the result is the largest stored X coordinate, for example 1200
                // for entries at X 300 and 1200.
                for( int i = 0; i < list.length; i++) {
                    if(list[i].getX() > maxValueX) {
                        maxValueX = list[i].getX();
                    }
                }
            } else {
                if (transferable.isDataFlavorSupported( localObjectFlavor)){
                    Object localObj = transferable.getTransferData( localObjectFlavor);
                    // For dragged fields the value compared is each field's width in the view, not
                    // a position, so the result is the widest field.
                    if( localObj instanceof Field || localObj instanceof Field[]) {
                        // One or multiple fields have been dropped here
                        final Field[] list;
                        if( localObj instanceof Field) {
                            list = new Field[] {
                                    (Field)localObj
                            };
                        } else {
                            list = (Field[])localObj;
                        }
                        for( int i = 0; i < list.length; i++) {
                            if(designView.getFieldWidth(list[i]) > maxValueX) {
                                maxValueX = designView.getFieldWidth(list[i]);
                            }
                        }
                    }
                }
            }
        } catch( IOException e) {
            DesignerLog.logError( e);
        } catch( UnsupportedFlavorException e) {
            DesignerLog.logError( e);
        } catch(ReportException e) {
            DesignerLog.logError( e);
        }

        return maxValueX;
    }

    private static boolean pasteElementList(DesignView designView, Transferable transferable, Point p, ExceptionHolder exceptionHolder) {
        // Only the element flavor is handled; every other transferable returns false so pasteAny
        // can try the fallbacks.
        if( transferable.isDataFlavorSupported( ElementTransferable.objectFlavor)) {
            try {
                // The old selection is cleared first so that only the pasted editors end up
                // selected.
                designView.getSelectionModel().clearSelection();
                ElementTransferData[] list = (ElementTransferData[])transferable.getTransferData( ElementTransferable.objectFlavor);
                // Both arrays are indexed like the transfer data; entries whose type cannot be
                // inserted stay null.
                Element[] selectedElementList = new Element[list.length];
                DesignElement[] selectedDesignObjList = new DesignElement[list.length];

                if( p == null) {
                    // With no paste point, the original positions are used only if every
                    // insertable element's source area index still resolves to an area in this
                    // report. One missing area switches all elements to the default location.
                    boolean allBandsVisible = true;
                    for( int i = 0; i < list.length; i++) {
                        if( designView.canInsertAt( list[i].getType(), null)) {
                            //if the area does not exist
                            if( designView.getEngine().getArea( list[i].getAreaIndex()) == null) {
                                allBandsVisible = false;
                                break;
                            }
                        }
                    }

                    if( allBandsVisible) {
                        List<DesignElement> listdesignElement = new ArrayList<>();

                        // paste loop
                        for( int i = 0; i < list.length; i++) {
                            if( designView.canInsertAt( list[i].getType(), null)) {
                                Area area = designView.getEngine().getArea( list[i].getAreaIndex());

                                // maybe section is not present
                                int sectionNo = list[i].getSectionIndex();
                                // Clamps a section index that no longer exists to the last
                                // section, for example index 3 with two sections becomes section
                                // 1.
                                while( sectionNo >= area.getSectionCount()) {
                                    // take last section
                                    sectionNo--;
                                }
                                Section selSectionObj = area.getSection( sectionNo);
                                Band selBandObj = designView.findSectionModel( selSectionObj);

                                // pasteElement creates the element in the target section from the
                                // stored data, keeping its stored coordinates.
                                selectedElementList[i] = selSectionObj.pasteElement( list[i].getElement());

                                // if its a line, the height will be toward the y2 location.
                                // this will place the y2 location the same as on the source
                                // section.
                                if( (list[i].getSpanEnd()) != -1) {
                                    // Restores the end of a section-spanning line. The end is
                                    // converted to an absolute Y, then bands are scanned from the
                                    // bottom up, and the first band starting above that Y becomes
                                    // the end section. Example: Y 100, span 500 and band position
                                    // 1000 give 1600; with bands at 0, 1200 and 2000, the band at
                                    // 1200 is chosen and Y2 becomes 400.
                                    int tempYTo = selectedElementList[i].getY() + list[i].getSpanEnd() + selBandObj.getPosition();
                                    for( int k = designView.sectionList.getBandCount() - 1; k >= 0; k--) {
                                        Band bh = designView.sectionList.getBand( k);
                                        if( tempYTo > bh.getPosition()) {
                                            ((AbstractLineElement)selectedElementList[i]).setEndSection( bh.getSection());
                                            ((AbstractLineElement)selectedElementList[i]).setY2( tempYTo - bh.getPosition());
                                            break;
                                        }
                                    }
                                }
                                // The editor is created in the band that owns the chosen section,
                                // so it is drawn there.
                                DesignElement selObj = designView.addEditorElement( selBandObj, selectedElementList[i]);
                                
                                selectedDesignObjList[i] = selObj;
                                selectedDesignObjList[i].updateZoom();
                                listdesignElement.add( selectedDesignObjList[i]);
                            }
                        }
                        // Selection is set once from the collected editors, then the section list
                        // is laid out again for the added elements.
                        designView.selectEditors( listdesignElement.toArray( new DesignElement[listdesignElement.size()]));
                        designView.sectionList.relayout();
                        return true;
                    } else {
                        // Falls through to the relative-placement code below with the shared
                        // default point.
                        p = defaultPasteLocation;
                    }
                }

                // Smallest X and Y over the insertable entries, so the group keeps its shape and
                // its top-left corner lands on the paste point. With no insertable entry both stay
                // at Integer.MAX_VALUE, and the loop below adds nothing.
                int defaultX = Integer.MAX_VALUE;
                int defaultY = Integer.MAX_VALUE;

                // find the TopLeft corner.
                for( int i = 0; i < list.length; i++) {
                    // The same canInsertAt check with the same point is used in both loops, so the
                    // corner is computed from exactly the elements that are pasted.
                    if( designView.canInsertAt( list[i].getType(), p)) {
                        int x = list[i].getX();
                        int y = list[i].getY();
                        if( x < defaultX) {
                            defaultX = x;
                        }
                        if( y < defaultY) {
                            defaultY = y;
                        }
                    }
                }

                // Every element goes into the single band under the paste point's Y coordinate,
                // whatever section it came from.
                Band selBandObj = designView.sectionList.bandAtY( p.y);
                Section selSectionObj = selBandObj.getSection();

                // The point is made relative to the band's top and snapped to the grid. Example: p
                // (750, 1150) in a band at position 1000 becomes (750, 150) before snapping.
                Point defPoint = designView.snapPoint( new Point( p.x, p.y - selBandObj.getPosition()));

                for( int i = 0; i < list.length; i++) {
                    if( designView.canInsertAt( list[i].getType(), p)) {
                        selectedElementList[i] = selSectionObj.pasteElement( list[i].getElement());
                        // Width and height are read before the element is moved. They are written
                        // back below for line elements without a span end, so their extent is the
                        // same as in the source.
                        int tempWidth = selectedElementList[i].getWidth();
                        int tempHeight = -1;
                        try {
                            // Height stays -1 when the element does not support getHeight; the
                            // exception is logged and pasting continues.
                            tempHeight = selectedElementList[i].getHeight();
                        } catch( UnsupportedOperationException e) {
                            DesignerLog.logError( e);
                        }
                        // Each element keeps its offset from the group corner. Entries at
                        // (300,200) and (500,260) with a snapped point (750,150) land at (750,150)
                        // and (950,210).
                        selectedElementList[i].setX( defPoint.x + (list[i].getX() - defaultX));
                        selectedElementList[i].setY( defPoint.y + (list[i].getY() - defaultY));

                        // if its a line, the height will be toward the y2 location.
                        // this will place the y2 location the same as on the source
                        // section.
                        if( (list[i].getSpanEnd()) != -1) {
                            // Same end-section search as in the original-position branch, but
                            // measured from the new Y and this band's position.
                            int tempYTo = selectedElementList[i].getY() + list[i].getSpanEnd() + selBandObj.getPosition();
                            for( int k = designView.sectionList.getBandCount() - 1; k >= 0; k--) {
                                Band bh = designView.sectionList.getBand( k);
                                if( tempYTo > bh.getPosition()) {
                                    ((AbstractLineElement)selectedElementList[i]).setEndSection( bh.getSection());
                                    ((AbstractLineElement)selectedElementList[i]).setY2( tempYTo - bh.getPosition());
                                    // Type 37 gets an X2 equal to its new X; every other spanning
                                    // line ends at its new X plus the width read before the move.
                                    if( selectedElementList[i].getType() == 37) {
                                        ((AbstractLineElement)selectedElementList[i]).setX2( defPoint.x + (list[i].getX() - defaultX));
                                    } else {
                                        ((AbstractLineElement)selectedElementList[i]).setX2( defPoint.x + (list[i].getX() - defaultX) + tempWidth);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Non-spanning lines get the saved width and height back after
                            // repositioning.
                            if( selectedElementList[i] instanceof AbstractLineElement) {
                                selectedElementList[i].setWidth( tempWidth);
                                selectedElementList[i].setHeight( tempHeight);
                            }
                        }

                        // Pasted editors are added to the existing selection one by one, since the
                        // selection was cleared at the start.
                        selectedDesignObjList[i] = designView.addEditorElement( selBandObj, selectedElementList[i]);
                        selectedDesignObjList[i].updateZoom();
                        designView.getSelectionModel().addElement( selectedDesignObjList[i]);
                    }
                }

                designView.sectionList.relayout();
                return true;
            } catch( ReportException re) {
                // A ReportException is kept for the caller and ends the element paste with false,
                // which lets pasteTransferable try the fallbacks.
                exceptionHolder.setException( re);
                return false;
            } catch( Exception e) {
                // Other failures, such as a class cast or a missing band, end the element paste
                // silently with false.
                return false;
            }
        }
        return false;
    }

    /**
     * Fallbacks in order: files or URIs, dragged fields, a text document (type 35), then an image
     * (type 46). A null p becomes a copy of the shared default location.
     */
    private static boolean pasteAny(DesignView designView, Transferable transferable, Point p, ExceptionHolder exceptionHolder) {
        // A new Point is made from the default, because pasteFiles moves the point by 150 after
        // each file and the shared default must not change.
        if( p == null) {
            p = new Point( defaultPasteLocation);
        }

        if (pasteFilesOrUris(designView, transferable, p, exceptionHolder)) {
            return true;
        }
        // A file or URI attempt that recorded an error stops the chain here instead of trying text
        // or image pasting on the same data.
        if (exceptionHolder.getException() != null) {
            return false;
        }

        if (pasteFieldLabels(designView, transferable, p, exceptionHolder)) {
            return true;
        }
        
        // Per the method comment, 35 is the text type; a document is read only when a text element
        // may be inserted at the point.
        if( designView.canInsertAt( 35, p)) {
            AbstractDocument readDoc = getDocumentFromTransfer(transferable);
            if(readDoc != null) {
                return pasteDocumentAsText(designView, readDoc, p, exceptionHolder);
            }
        }
        
        // Per the method comment, 46 is the image type; an image is pasted only after the earlier
        // fallbacks found nothing.
        if (designView.canInsertAt( 46, p)) {
            if (pasteImage(designView, transferable, p, exceptionHolder)) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean pasteFilesOrUris( DesignView designView, Transferable transferable, Point p, ExceptionHolder exceptionHolder) {
        // The platform file list flavor is preferred; the uri-list flavor is only checked when it
        // is missing.
        if( transferable.isDataFlavorSupported( fileListFlavor)) {
            try {
                @SuppressWarnings( "unchecked")
                List<Object> list = (List<Object>)transferable.getTransferData( fileListFlavor);
                return pasteFiles(designView, p, exceptionHolder, list);
            } catch( UnsupportedFlavorException e) {
                // Do nothing
                return false;
            } catch( IOException e) {
                // do nothing
                return false;
            }
        } else if (transferable.isDataFlavorSupported(uriListFlavor)) {
            try {
                // uri-list data may arrive as a raw byte stream or as an already decoded String;
                // both are reduced to one string.
                Object uriListObj = transferable.getTransferData(uriListFlavor);
                String uriList = null;
                
                if ( uriListObj instanceof InputStream) {
                    uriList = readStreamAsString(uriListFlavor, uriListObj);
                }
                                
                if (uriListObj instanceof String) {
                    uriList = (String)uriListObj;
                }
                
                // Any other representation means the list cannot be read, so this fallback does
                // nothing.
                if (uriList == null) {
                    return false;
                }
                
                // Only entries that resolve to existing files reach pasteFiles.
                List<File> list = parseUriList(uriList);
                return pasteFiles(designView, p, exceptionHolder, list);
                
            } catch( UnsupportedFlavorException e) {
                // Do nothing
                return false;
            } catch( IOException e) {
                // do nothing
            return false;
            }
        } else {
            return false;
        }
    }

    @SuppressWarnings( "resource")
    private static boolean pasteFiles(DesignView designView, Point p, ExceptionHolder exceptionHolder, List<?> list) throws MalformedURLException,
            FileNotFoundException, IOException {
        boolean result = false;

        // The selection is cleared once; each file pasted successfully adds its editor to it.
        designView.getSelectionModel().clearSelection();

        // paste files one by one may fail individually
        for( int i = 0; i < list.size(); i++) {
            // Non-File entries in the list are skipped silently.
            if (!(list.get(i) instanceof File)) {
                continue;
            }
            File file = (File)list.get(i);

            // first check if we can paste it as picture
            if (designView.canInsertAt( 46, p)) {
                try {
                    Band selBandObj = designView.sectionList.bandAtY( p.y);
                    // Width and height of -1 are passed to addPicture, so the size comes from the
                    // image file; Y is made relative to the band under the point.
                    PictureElementEditor nfo = (PictureElementEditor) designView.addEditorElement( selBandObj, selBandObj.getSection().addPicture( p.x, p.y - selBandObj.getPosition(), -1, -1, file));

                    designView.getSelectionModel().addElement( nfo);
                    designView.sectionList.relayout();
                    result = true;

                    // increment position for next file
                    p.x += 150;
                    p.y += 150;
                    continue;
                } catch( ReportException re) {
                    exceptionHolder.setException( re);
                }
            }
            
            // Type 39 is checked before adding a subreport; the file's URL is stored as the
            // subreport location and its name becomes the report title.
            if(designView.canInsertAt(39, p)) {
                try {
                    Band band = designView.sectionList.bandAtY( p.y);
                    // The subreport box is 200 by 100 pixels, converted to report units by
                    // toUnits.
                    Subreport nfo = band.getSection().addSubreport( p.x, p.y - band.getPosition(), designView.toUnits( 200), designView.toUnits( 100), file.toURI().toURL().toString());
                    nfo.getEngine().setReportTitle(file.getName());
                    DesignElement designEl = designView.addEditorElement( band, nfo);
                    
                    designView.getSelectionModel().addElement( designEl);
                    designView.sectionList.relayout();
                    result = true;
                    p.x += 150;
                    p.y += 150;
                    continue;
                } catch(ReportException re) {
                    exceptionHolder.setException( re);
                }
            }

            if(designView.canInsertAt(35, p)) {
                String fileExtension = "";
                // The extension is everything after the first dot of the file name, for example
                // "rtf" for "notes.rtf"; a name without a dot gets an empty extension.
                int indexOfPoint = file.getName().indexOf('.');
                if (indexOfPoint != -1) {
                    fileExtension = file.getName().substring(indexOfPoint + 1);
                }

                // The reader is closed in the finally block on every path out of the try,
                // including the continue and return statements.
                FileReader reader = new FileReader(file);
                AbstractDocument readDoc = null;

                try {
                    if (fileExtension.equals("rtf")) {
                        readDoc = readRtf(reader);
                        if (readDoc != null) {
                            // continue still runs the finally block first, which pastes the
                            // document that was read; the loop then moves on to the next file.
                            continue;
                        }
                    }

                    if (fileExtension.equals("htm") || fileExtension.equals("html")) {
                        readDoc = readHtml(reader);
                        if (readDoc != null) {
                            continue;
                        }
                    }

                    if (fileExtension.equals("rpt")) {
                        // not allowed here, do nothing
                        exceptionHolder.setException( null);
                        // The null call first clears any earlier exception, since setException
                        // only replaces a null value; the rejection message then always becomes
                        // the recorded error.
                        exceptionHolder.setException( new IllegalArgumentException( "Subreport not allowed here."));
                        continue;
                    }

                    // Only files of at most 1,000,000 bytes are read as plain text.
                    if (file.length() <= 1 * 1000 * 1000) { // don't load files that are too big
                        readDoc = readPlainText(reader);
                        if (readDoc != null) {
                            continue;
                        }
                    } else {
                        exceptionHolder.setException( null);
	                        // An oversized file records its error, overwriting any earlier one,
	                        // and ends the whole paste with false, even if earlier files were
	                        // already pasted.
	                        exceptionHolder.setException(new IllegalArgumentException("File is larger than the maximum size supported."));
	                        return false;
                    }
                } finally {
                    reader.close();
                    if (readDoc != null) {
                        // Pastes the read document at the current point and moves the point for
                        // the next file; its return value is not checked, so any failure is only
                        // in the holder.
                        pasteDocumentAsText(designView, readDoc, p, exceptionHolder);
                        result = true;
                        p.x += 150;
                        p.y += 150;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Parse the list provided from Transferable with the flavor uriListFlavor
     * 
     * @param uriList the string containing the text list
     * @return the list of files represented by the Strings
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private static List<File> parseUriList( String uriList) {
        // The result keeps the order of the list; entries that fail to parse or do not exist are
        // dropped.
        List<File> result = new ArrayList<>();
        for (String uri : uriList.split("\n")) {
            try {
                // Trimming also strips a trailing carriage return from CRLF-separated lines before
                // the marker check and URI parsing.
                uri = uri.trim(); // skip 'cut' or 'copy' markers
                if (uri.equals("cut") || uri.equals("copy")) {
                    continue;
                }

                URI u = null;
                try {
                    // A line that is not a valid URI leaves u null and adds nothing.
                    u = new URI(uri);
                } catch (URISyntaxException e) {
                    // not a valid URI
                    new File(uriList);
                }

                if (u != null) {
                    // file: URIs are converted directly; other schemes go through URL and back to
                    // a URI, and a failure there falls back to using the raw entry as a path.
                    if ("file".equalsIgnoreCase(u.getScheme())) {
                        File f = new File(u);
                        if (f.exists()) {
                            result.add(f);
                        }
                    } else {
                        try {
                            URL url = u.toURL();
                            File f = new File(url.toURI());
                            if (f.exists()) {
                                result.add(f);
                            }
                        } catch (Throwable e) {
                            // try to use the entry as a file name
                            File f = new File(uri);
                            if (f.exists()) {
                                result.add(f);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // just ignore fails
            }
        }
        // Can be empty, in which case pasteFiles pastes nothing and returns false.
        return result;
    }

    private static String readStreamAsString(DataFlavor dataFlavor, Object uriListObj) throws IOException {
        InputStream stream = (InputStream)uriListObj;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        
        // Reads the whole stream into memory in 4096-byte chunks and closes it before decoding.
        byte[] read = new byte[4096];
        int pos = 0;
        while ((pos = stream.read(read)) != -1) {
            bout.write(read, 0, pos);
        }
        stream.close();
        
        String uriList = null;
        
        // The flavor's charset parameter decides the decoding, which is UTF-8 for the uri-list
        // flavor.
        String charset = dataFlavor.getParameter("charset");
        if (charset != null) {
            try {
                uriList = new String(bout.toByteArray(), charset);
            } catch (UnsupportedEncodingException e) {
                // Fallback to system encoding
            }
        }
        
        if (uriList == null) {
            // Used when the flavor names no charset or the named charset is unsupported; the
            // platform default charset is then used.
            uriList = new String(bout.toByteArray());
        }
        
        return uriList;
    }
    
    /**
     * Handles fields dragged in as local objects; any other local object returns false, and so
     * does a transferable without that flavor.
     */
    private static boolean pasteFieldLabels(DesignView designView, Transferable transferable, Point p, ExceptionHolder exceptionHolder) {
        if(transferable.isDataFlavorSupported(localObjectFlavor)){
            try {
                designView.getSelectionModel().clearSelection();
                Object localObj = transferable.getTransferData(localObjectFlavor);
                Field[] dataToPaste = null;
                if (localObj instanceof Field) {
                    dataToPaste = new Field[] {
                            (Field) localObj
                    };
                } else if (localObj instanceof Field[]){
                    dataToPaste = (Field[]) localObj;
                }

                if (dataToPaste == null) {
                    return false;
                }
                
                int xCoor = p.x;
                // The loop returns after the first field that is not already at the target
                // rectangle, so at most one field is added per call. Fields already placed there
                // are skipped.
                for(int j = 0; j < dataToPaste.length; j++) {
                    // Checked on every iteration; if type 36 may not be added, the paste stops
                    // with false.
                    if (!DesignerApp.dataModel.isAddElementAllowed(36)) {
                        return false;
                    }
                    Field field = dataToPaste[j];

                    Font f = new Font("SansSerif", Font.PLAIN, 12);
                    // The label row height is the pixel height of a plain 12-point SansSerif font,
                    // converted to report units.
                    int rowHeight = DesignView.pixelsToUnits( designView.getFontMetrics(f).getHeight());
                    
                    // A field already present at the paste rectangle is not added again.
                    if (!designView.containsField(new Rectangle(p.x, p.y, designView.getFieldWidth(field), rowHeight), field)){
                        int fieldNameWidth;
                        String fieldName;
                        // Type 14 fields are read as DatabaseField and use the column label if
                        // there is one, otherwise the short name; type 10 fields are read as
                        // SpecialField and use the designer's display name.
                        if(field.getType() == 14) {
                            if(((DatabaseField)field).hasColumnLabel()) {
                                fieldName = ((DatabaseField)field).getColumnLabel();
                            } else {
                                fieldName = ((DatabaseField)field).getShortName();
                            }
                        } else if(field.getType() == 10) {
                            fieldName = DesignerUtils.getSpecialFieldName((SpecialField)field);
                        } else {
                            fieldName = field.getName();
                        }
                        
                        // Add the text element that will hold the field name
                        fieldNameWidth = DesignView.pixelsToUnits(designView.getFontMetrics(f).stringWidth(fieldName) + 4);
                        
                        // limit the label width
                        if (fieldNameWidth > 3000) {
                            // Caps the label width at 3000 units, so very long names give a label
                            // no wider than that.
                            fieldNameWidth = 3000;
                        }

                        // add the field element at the paste location
                        DesignElement fieldElement = designView.addFieldAt(designView.toPixels(xCoor), designView.toPixels(p.y), field);
                        if (fieldElement instanceof PictureElementEditor){
                            ((PictureElementEditor)fieldElement).setResizePending(true);
                        }
                        boolean addLabelToHeader=false;
                        // A header label is made only when the field lands in a section of type 2
                        // and label creation is turned on in the dialog settings. In that case the
                        // field is widened to the label width so both line up.
                        if(fieldElement.getBand().getSection().getType() == 2 && DialogSettings.isCreateLabels()) {
                            addLabelToHeader=true;
                        }
                        if(addLabelToHeader) {
                            fieldElement.setSize(designView.toPixels(fieldNameWidth), fieldElement.getHeight());
                        }
                        designView.snapEditorToGrid( fieldElement);

                        Rectangle bounds = fieldElement.getEditBounds();
                        // The snapped editor bounds are saved before being applied to the element,
                        // so the label below can share the field's X.
                        fieldElement.applyBoundsToElement();
                        
                        if(addLabelToHeader) {
                            Band dph = null;
                            // The label goes into the band returned by findSectionAtHeight for
                            // this row height; if none is found, no label is added.
                            Band band = designView.findSectionAtHeight(designView.getEngine(), rowHeight);
                            if(band != null) {
                                dph = band;
                            }
                            
                            if(dph != null) {
                                int x = bounds.x;
                                // Bottom-aligns the label in its band. A section of height 600
                                // with a row height of 240 puts the label at Y 360.
                                int y = dph.getSectionHeight() - rowHeight;
                                // If the band is shorter than one row, the method returns false,
                                // even though the field element has already been added.
                                if(y >= 0) {
                                    int width = fieldNameWidth;
                                    int height = rowHeight;
                                    
                                    // The label is added only if type 35 may be added; the field
                                    // stays without a label otherwise.
                                    if (DesignerApp.dataModel.isAddElementAllowed(35)) {
                                        Text text = dph.getSection().addText(x, y, width, height);
                                        Paragraph newPar = text.addParagraph();
                                        if(field.getType() == 14) {
                                            newPar.addTextPart(fieldName);
                                        } else {
                                            newPar.addTextPart(fieldName);
                                        }
                                        TextElementEditor textEditor = (TextElementEditor)designView.addEditorElement(dph, text);
                                        textEditor.updateZoom();
                                        Rectangle nfoBounds = textEditor.getBounds();
                                        // The editor is laid out in pixels with its bottom on the
                                        // band's bottom edge, matching the Y set on the element.
                                        nfoBounds.setBounds(designView.toPixels(x), designView.toPixels(dph.getPosition() + dph.getSectionHeight()) - designView.toPixels(height), designView.toPixels(width), designView.toPixels(height));
                                        textEditor.setBounds(nfoBounds);
                                    }
                                } else {
                                    return false;
                                }
                            }
                        }

                        // place location
                        xCoor = xCoor + bounds.width;
                        designView.sectionList.relayout();
                        designView.getSelectionModel().addElement( fieldElement);
                        designView.requestFocus();
                        // Success ends the method here: the field is selected, the layout updated
                        // and focus moved to the view.
                        return true;
                    }
                }
            } catch( ReportException e) {
                // A ReportException is recorded and shown to the user; the method then returns
                // false.
                exceptionHolder.setException( e);
                DesignerMessages.showError( e);
            } catch( Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Check if the flavor is in the list of supported flavors.
     * 
     * @param flavor the data flavor
     * @return boolean <code>true</code> if the flavor is supported, <code>false</code> otherwise
     */
    public static boolean isSupportedFlavor(DataFlavor flavor) {
        // Used to accept drops. A flavor counts only when it is equal to one of the listed
        // flavors.
        return ElementTransferable.objectFlavor.equals(flavor)
        || localObjectFlavor.equals(flavor) || rtfFlavor.equals(flavor) || richTextFlavor.equals(flavor) || htmlStringFlavor.equals(flavor)
                || htmlReaderFlavor.equals(flavor) || DataFlavor.plainTextFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor) || fileListFlavor.equals(flavor);
    }

    /**
     * The first readable representation wins: HTML, then RTF, then plain-text reader, then String,
     * then a single dropped file. Null when none can be parsed.
     */
    private static AbstractDocument getDocumentFromTransfer(Transferable transferable) {
        AbstractDocument readDoc = readHtmlFromTransfer(transferable);
        if (readDoc != null) {
            return readDoc;
        }

        readDoc = readRtfFromTransfer(transferable);
        if (readDoc != null) {
            return readDoc;
        }

        readDoc = readPlainTextFromTransfer(transferable);
        if (readDoc != null) {
            return readDoc;
        }

        readDoc = readStringFromTransfer(transferable);
        if (readDoc != null) {
            return readDoc;
        }
        
        readDoc = readFileDocument(transferable);
        if (readDoc != null) {
            return readDoc;
        }
        
        return null;
    }

    /**
     * Get a Text to paste into the replacement field
     * @param transferable The Transferable to paste from
     * @param section the selected section to paste to
     * @return the text for the text field or null, if the data is not a single text element
     */
    public static Text pasteTextElement(Transferable transferable, Section section) {
        // Returns a Text only when the element flavor holds exactly one entry and that entry
        // becomes a Text element.
        if(transferable.isDataFlavorSupported(ElementTransferable.objectFlavor)) {
            try {
                ElementTransferData[] elementData = (ElementTransferData[])transferable.getTransferData(ElementTransferable.objectFlavor);
                if(elementData.length != 1) {
                    return null; // we can handle only a text element here
                }
                Element toPaste = section.pasteElement(elementData[0].getElement());
                // The element is created in the section only to turn the transfer data into a Text
                // instance, and is removed again so the section keeps no extra element.
                section.remove(toPaste);
                if(!(toPaste instanceof Text)) {
                    return null; // we can handle only a text element here
                }
                
                return (Text)toPaste;
                
            } catch (Exception e) {
                DesignerLog.logError(e);
            }
        }
        
        return null;
    }

    private static AbstractDocument readRtfFromTransfer(Transferable transferable) {
        if (transferable.isDataFlavorSupported(rtfFlavor)) {
            try {
                @SuppressWarnings("resource")
                InputStream stream = (InputStream)transferable.getTransferData(rtfFlavor);
                // A null RTF document makes the getText call throw; the catch below turns that
                // into a null result.
                AbstractDocument readDoc = readRtf(new InputStreamReader(stream));
                String rtfText = readDoc.getText(0, readDoc.getLength());
                rtfText.replaceAll("/S*", "");

                // When a plain-text flavor is also present, the RTF text is compared with it after
                // trimming. Equal text keeps the styled RTF document; different text returns the
                // plain document.
                AbstractDocument readTextDoc = readPlainTextFromTransfer(transferable);
                if (readTextDoc == null) {
                    return readDoc;
                }

                String txtText = readTextDoc.getText(0, readTextDoc.getLength());
                txtText.replaceAll("/S*", "");

                if (rtfText.trim().equals(txtText.trim())) {
                    return readDoc;
                } else {
                    return readTextDoc;
                }
            } catch (Exception e) {
                // ignore
            }
        } else if (transferable.isDataFlavorSupported(richTextFlavor)) {
            try {
                // Rich text delivered as a Reader is parsed as RTF without the plain-text
                // comparison.
                Reader stream = (Reader)transferable.getTransferData(richTextFlavor);
                return readRtf(stream);
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    private static AbstractDocument readRtf(Reader stream) {
        return readDocument(stream, rtfEditorKit);
    }

    private static AbstractDocument readHtmlFromTransfer(Transferable transferable) {
        // An HTML String is preferred over an HTML Reader; a parse failure gives null instead of
        // trying the other flavor.
        if (transferable.isDataFlavorSupported(htmlStringFlavor)) {
            try {
                String stream = (String)transferable.getTransferData(htmlStringFlavor);
                return readHtml(new StringReader(stream));
            } catch (Exception e) {
                // ignore
            }
        } else if (transferable.isDataFlavorSupported(htmlReaderFlavor)) {
            try {
                Reader stream = (Reader)transferable.getTransferData(htmlReaderFlavor);
                return readHtml(stream);
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    private static AbstractDocument readHtml(Reader reader) {
        return readDocument(reader, htmlEditorKit);
    }

    private static AbstractDocument readPlainTextFromTransfer(Transferable transferable) {
        // Uses the plain-text reader flavor; parsing goes through the styled editor kit, so the
        // result is still a styled document.
        if (transferable.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            try {
                Reader stream = (Reader)transferable.getTransferData(DataFlavor.plainTextFlavor);
                return readPlainText(stream);
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    private static AbstractDocument readPlainText(Reader reader) {
        return readDocument(reader, styledEditorKit);
    }
    
    private static AbstractDocument readStringFromTransfer(Transferable transferable) {
        // The String flavor is wrapped in a reader and parsed like plain text.
        if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String stream = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                return readDocument(new StringReader(stream), styledEditorKit);
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }
    
    private static AbstractDocument readFileDocument(Transferable transferable) {
        // Only a drop of exactly one file is turned into a document here.
        if( transferable.isDataFlavorSupported( fileListFlavor)) {
            try {
                @SuppressWarnings( "unchecked")
                List<File> list = (List<File>)transferable.getTransferData( fileListFlavor);
                // Empty or multi-file lists give null; pasteFiles handles several files.
                if (list.size() != 1) {
                    return null;
                }
                File file = list.get(0);

                // The extension is taken after the first dot, as in pasteFiles, and picks the RTF
                // or HTML parser.
                String fileExtension = "";
                int indexOfPoint = file.getName().indexOf('.');
                if (indexOfPoint != -1) {
                    fileExtension = file.getName().substring(indexOfPoint + 1);
                }

                FileReader reader = new FileReader(file);
                AbstractDocument readDoc = null;
                if (fileExtension.equals("rtf")) {
                    readDoc = readRtf(reader);
                    if (readDoc != null) {
                        return readDoc;
                    }
                }

                if (fileExtension.equals("htm") || fileExtension.equals("html")) {
                    readDoc = readHtml(reader);
                    if (readDoc != null) {
                        return readDoc;
                    }
                }

                // Files with the rpt extension are never turned into a text document.
                if (fileExtension.equals("rpt")) {
                    // not allowed here, do nothing
                    return null;
                }

                // Any other extension is parsed as plain text. Unlike pasteFiles, no size limit is
                // applied here.
                readDoc = readPlainText(reader);
                if (readDoc == null) {
                    return null;
                }

                return readDoc;
            } catch( Exception e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Read into a new document from the given reader.
     * @param reader the reader
     * @param editorKit the document type
     * @return the document, or null if a error occurs.
     */
    private static AbstractDocument readDocument(Reader reader, EditorKit editorKit) {
        try {
            // Each call parses into a new document, so the shared kit keeps no parsed content
            // between calls.
            AbstractDocument readDoc = (AbstractDocument)editorKit.createDefaultDocument();
            //we ignore the charset directive, we only want to read the text, nothing else
            readDoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            // Reads from position 0 of the empty document; any parser error returns null through
            // the catch.
            editorKit.read(reader, readDoc, 0);
            return readDoc;
        } catch (Exception e) {
            // ignore
        }

        return null;
    }
    
    private static boolean pasteDocumentAsText(DesignView designView, AbstractDocument readDoc, Point p, ExceptionHolder exceptionHolder) {
        // The wait cursor is shown for the copy, and the finally block restores the old cursor on
        // success and on failure.
        Cursor oldCursor = designView.getCursor();
        designView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            designView.getSelectionModel().clearSelection();
            Band selBandObj = designView.sectionList.bandAtY( p.y);                
            // The new text element is 200 by 50 pixels, converted to units, with its top-left at
            // the paste point relative to the band under it.
            Text textObj = selBandObj.getSection().addText( p.x, p.y - selBandObj.getPosition(), designView.toUnits( 200), designView.toUnits( 50));
            // Copies the parsed runs with their attributes into the text element through a
            // document adapter, starting at offset 0.
            copyCharacterRuns(readDoc, new TextDocumentAdapter(textObj), 0);
            
            DesignElement designEl = designView.addEditorElement( selBandObj, textObj);
            
            ((TextElementEditor)designEl).updateZoom();
            ((TextElementEditor)designEl).getEditorPane().setEnabled( false);
            
            designView.getSelectionModel().addElement( designEl);    
            designView.sectionList.relayout();
            ((TextElementEditor)designEl).getEditorPane().setCaretPosition(0);
            
            return true;
        } catch( Exception e)  {
            // Any failure is recorded for the caller; a text element added before the failure
            // stays in the section.
            exceptionHolder.setException( e);
            return false;
        } finally {
            designView.setCursor(oldCursor);
        }
    }

    private static boolean pasteImage(DesignView designView, Transferable transferable, Point p, ExceptionHolder exceptionHolder) {
        if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            try {
                // Runs only for the image flavor; the selection is cleared before reading the
                // data.
                designView.getSelectionModel().clearSelection();

                // do the paste
                Image image = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
                // The clipboard image is stored as PNG bytes, so the picture element holds encoded
                // data and not the live image.
                byte[] data = toPngBytes(image);

                Band selBandObj = designView.sectionList.bandAtY( p.y);
                // Size -1 by -1 lets addPicture take the size from the image data.
                PictureElementEditor nfo = (PictureElementEditor) designView.addEditorElement( selBandObj, selBandObj.getSection().addPicture(p.x, p.y - selBandObj.getPosition(), -1, -1, data));
                
                designView.getSelectionModel().addElement( nfo);
                designView.sectionList.relayout();
                return true;

            } catch (UnsupportedFlavorException e) {
                // ignore
            } catch (IOException e) {
                // ignore
            } catch (ReportException e) {
                // Only report errors are recorded; flavor and I/O errors return false without a
                // message.
                exceptionHolder.setException( e);
            }
        }

        return false;
    }

    /**
     * @param image the image
     * @return the PNG image data
     * @throws IOException if the ImageIO.write failed
     */
    private static byte[] toPngBytes(Image image) throws IOException {
        // Images that are not RenderedImage are first drawn into a new ARGB buffer, because
        // ImageIO.write needs a RenderedImage.
        if (!(image instanceof RenderedImage)) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            // getWidth and getHeight with a null observer return -1 while the size is unknown, so
            // fallback sizes of 100 by 50 are used.
            if (imageWidth < 0) {
                imageWidth = 100;
            }
            if (imageHeight < 0) {
                imageHeight = 50;
            }

            BufferedImage result = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics g = result.getGraphics();
            g.drawImage(image, 0, 0, null);
            image = result;
            g.dispose();
        }

        // The output buffer starts at 64 KiB and grows as needed.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(64 * 1024);
        ImageIO.write((RenderedImage)image, "PNG", bout);
        image.flush();
        return bout.toByteArray();
    }

    /**
     * @param designElems the list with unfiltered designElems
     * @return List with DesignElements
     */
    private static DesignElement[] filterAllowedElements(DesignElement[] designElems) {
        // The result can be empty when no selected type may be added.
        ArrayList<DesignElement> result = new ArrayList<>();
        for (int i = 0; i < designElems.length; i++) {
            Element elem = designElems[i].getElement();
            // Each editor's element type is checked against the data model; disallowed elements
            // are left out of the copy.
            if (!DesignerApp.dataModel.isAddElementAllowed(elem.getType())) {
                continue;
            }
            result.add(designElems[i]);
        }

        return result.toArray(new DesignElement[result.size()]);
    }

    private static void copyCharacterRuns(AbstractDocument sourceDocument, AbstractDocument targetDocument, int offset) throws BadLocationException {
        // The length excludes the document's closing newline. Text reads are clipped to it, so
        // that newline is never copied.
        int length = sourceDocument.getLength();
        int paraOffset = 0;
        while (paraOffset < length) {
            // Walks the source one paragraph at a time and, inside each paragraph, one character
            // run at a time.
            javax.swing.text.Element paraElement = sourceDocument.getParagraphElement(paraOffset);
            // This is the paragraph's absolute end offset, so the inner loop runs until the
            // current position reaches it.
            int paragraphLen = paraElement.getEndOffset();
            int runOffset = 0;

            while (paraOffset < paragraphLen) {
                javax.swing.text.Element charElement;
                // Styled documents give the run at the current position; other documents step
                // through the paragraph's child elements by index.
                if (sourceDocument instanceof StyledDocument) {
                    charElement = ((StyledDocument)sourceDocument).getCharacterElement(paraOffset);
                } else {
                    charElement = paraElement.getElement(runOffset++);
                }
                int startOffset = charElement.getStartOffset();
                int endOffset = charElement.getEndOffset();

                // Each run is inserted at its own offset plus the target offset with a copy of its
                // attributes. For a source "Hi" the single run ends at 3 but is clipped to length
                // 2, so "Hi" is inserted at the offset.
                targetDocument.insertString(startOffset + offset, sourceDocument.getText(startOffset, Math.min(length, endOffset) - startOffset), new CopiedAttributes(charElement.getAttributes()));
                // Jumping to the run's end moves past the whole run, so each character is copied
                // once.
                paraOffset = endOffset;
            }
        }
    }

    /**
     * The exception holder can be used to retrieve a exception
     * after the transfer failed.
     */
    public static class ExceptionHolder {

        /**
         * The first recorded failure; it stays null while pasting has not failed.
         */
        private Exception exception;

        /**
         * If not null trying to paste has failed.
         *
         * @return the exception 
         */
        public Exception getException() {
            return exception;
        }
        
        /**
         * Private setter, so only ClipboardTransfer code records errors in the holder.
         */
        private void setException(Exception ex) {
            // The first non-null exception is kept and later ones are ignored. Passing null clears
            // it, so null followed by a new exception forces a replacement.
            if( exception == null || ex == null) {
                exception = ex;
            }
        }
    }
}
