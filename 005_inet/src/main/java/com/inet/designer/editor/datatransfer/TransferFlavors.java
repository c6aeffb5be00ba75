/*
 * Moves report content between the designer and the system clipboard or a drag source. Copying
 * keeps only the selected parts whose element type the data model allows and wraps them in a
 * SelectionTransferable. Pasting first tries those element snapshots; failing that,
 * pasteWithFallback tries a file or URI list, then dragged fields, then text read through the RTF,
 * HTML or styled editor kits, and finally a bitmap image. The document readers catch their
 * exceptions and return null, so callers just move on to the next source. Errors meant for the
 * user go into one TransferError passed along the whole paste chain. pasteFiles moves the Point it
 * receives by 150 in each direction for every file it inserts.
 */
package com.inet.designer.editor.datatransfer;

import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerUtils;
import com.inet.designer.dialog.DialogStrings;
import com.inet.designer.editor.DesignPart;
import com.inet.designer.editor.EditorPictureElement;
import com.inet.designer.editor.EditorTextElement;
import com.inet.designer.editor.ReportDesigner;
import com.inet.designer.editor.SectionItem;
import com.inet.designer.editor.dataview.DataFieldList;
import com.inet.designer.editor.dataview.DataViewEditor;
import com.inet.designer.editor.text.TextElementDocument;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.FieldLabels;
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

import java.awt.Cursor;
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
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;

/**
 * Clipboard and drag and drop support of the report designer.
 */
public final class TransferFlavors
{

    /**
     * Error class that saves exceptions caused by a drop target
     */
    public static class TransferError
    {
        /**
         * Holds at most one exception, the first one recorded during a paste, until it is cleared
         * by passing null to setError.
         */
        private Exception error;

        /**
         * Get the last error set, or null if there is no error
         *
         * @return the error
         */
        public Exception getError()
        {
            return error;
        }

        /**
         * Set an error if none is set yet.
         *
         * @param error the error to set, null to clear it
         */
        private void setError( Exception error )
        {
            // A non-null error only fills an empty slot, so the earliest failure wins, while null
            // always clears it. Callers that must overwrite call setError(null) first, as
            // pasteFiles does.
            if( this.error == null || error == null )
            {
                this.error = error;
            }
        }
    }

    /**
     * Fetched once when the class loads and shared by every copy and paste; pasteFromClipboardAt
     * still checks it for null.
     */
    private static final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Paste position used when no point is given, or when snapshots cannot go back to their own
     * sections. pasteWithFallback copies it because pasteFiles shifts the point it receives.
     */
    private static final Point defaultPastePoint = new Point( 750, 150 );

    /**
     * Copy the current selection to the system clipboard.
     *
     * @param designer the {@link ReportDesigner}.
     * @see #toTransferable(DesignPart[])
     */
    public static void copyToClipboard( ReportDesigner designer )
    {
        // A missing or empty selection leaves the clipboard unchanged.
        DesignPart[] parts = designer.getSelectedParts();
        if( parts == null || parts.length == 0 )
        {
            return;
        }
        try
        {
            // Any failure while building the transferable, such as a ReportException or
            // BadLocationException, is shown to the user instead of being thrown.
            Transferable transferable = toTransferable( parts );
            systemClipboard.setContents( transferable, clipboardOwner );
        }
        catch( Exception e )
        {
            DesignerMessages.showError( e );
            return;
        }
    }

    /**
     * Return a {@link Transferable} containing elements in specified order for clipboard.
     *
     * @param parts the {@link DesignPart}, which are sorted and used as content of {@link Transferable}.
     * @return the created transferable
     * @throws ReportException
     * @throws IOException
     * @throws BadLocationException
     */
    public static Transferable toTransferable( DesignPart[] parts ) throws ReportException, IOException, BadLocationException
    {
        // Parts whose element type the data model does not allow are dropped, so the transferable
        // may hold fewer parts than were selected, or none.
        DesignPart[] allowedParts = filterAllowedElements( parts );

        return new SelectionTransferable( allowedParts );
    }

    /**
     * Offers RTF as a byte stream; readTextDocument wraps that stream in an InputStreamReader.
     */
    static final DataFlavor rtfFlavor = new DataFlavor( "text/rtf; class=java.io.InputStream", null );

    /**
     * Rich text as a character Reader, read only when rtfFlavor is not offered.
     */
    private static final DataFlavor richTextReaderFlavor = new DataFlavor( "text/richtext; class=java.io.Reader", null );

    private static final DataFlavor fileListFlavor = DataFlavor.javaFileListFlavor;

    /**
     * The charset=UTF-8 parameter is read by readStreamAsString when a URI list arrives as a
     * stream.
     */
    private static final DataFlavor uriListFlavor = new DataFlavor( "text/uri-list;charset=UTF-8", null );

    /**
     * The JVM-local object MIME type hands over object references without serialization; here it
     * is expected to carry a Field or a Field array.
     */
    private static final DataFlavor localObjectFlavor = new DataFlavor( "application/x-java-jvm-local-objectref", null );

    /**
     * HTML as a String, preferred by readHtmlStringDocument over the Reader form below.
     */
    private static final DataFlavor htmlStringFlavor = new DataFlavor( "text/html;class=java.lang.String", null );

    private static final DataFlavor htmlReaderFlavor = new DataFlavor( "text/html;class=java.io.Reader", null );

    static final DataFlavor plainReaderFlavor = new DataFlavor( "text/plain;class=java.io.Reader", null );

    /**
     * Shared editor kits turn RTF, HTML and plain text into Swing documents; readDocument asks the
     * kit for a fresh document on each call, so only the kit instance is shared.
     */
    private static final EditorKit rtfKit = new javax.swing.text.rtf.RTFEditorKit();

    private static final EditorKit htmlKit = new InetHtmlEditorKit();

    /**
     * Used for plain text, String content and files without an rtf, htm or html extension.
     */
    private static final StyledEditorKit styledKit = new StyledEditorKit();

    /**
     * Paste text from Transferable to a certain location in a {@link Text}.
     *
     * @param transferable the {@link Transferable}
     * @param document the {@link AbstractDocument}
     * @param offset the position
     * @param length the length to delete in the Text before inserting
     * @return true if the text is pasted
     */
    public static boolean pasteText( Transferable transferable, AbstractDocument document, final int offset, final int length )
    {
        // Returns false without touching the document when no text flavor can be read.
        AbstractDocument pasteDocument = getDocumentFromTransferable( transferable );
        if( pasteDocument != null )
        {
            try
            {
                // The range is removed first so the pasted text replaces it, and copyStyledText
                // then inserts at the same offset. If inserting fails after the removal, the
                // removed text stays gone and false is returned.
                document.remove( offset, length );

                copyStyledText( pasteDocument, document, offset );
                return true;
            }
            catch( Exception e )
            {
                DesignerLog.warning( e );
            }
        }
        return false;
    }

    /**
     * Paste the content of the system clipboard into the report.
     *
     * @param designer the {@link ReportDesigner}
     * @param error the error object that is set to any caused exception
     * @return true if the content is paste
     */
    public static boolean pasteFromClipboard( ReportDesigner designer, TransferError error )
    {
        // A null point makes pasteElements try to put each snapshot back into its own area and
        // section.
        return pasteFromClipboardAt( designer, null, error );
    }

    /**
     * Paste the content of the system clipboard to a position in the report.
     *
     * @param designer the {@link ReportDesigner}
     * @param point the point where to drop the content, or null
     * @param error the error object that is set to any caused exception
     * @return true if the content is pasted
     */
    public static boolean pasteFromClipboardAt( ReportDesigner designer, Point point, TransferError error )
    {
        if( systemClipboard == null )
        {
            return false;
        }

        // The designer is the requestor; a null result means there is nothing on the clipboard.
        Transferable data = systemClipboard.getContents( designer );
        if( data == null )
        {
            return false;
        }

        return pasteTransferable( designer, data, point, error );
    }

    /**
     * Paste the content of a transferable to a position in the report.
     *
     * @param designer the {@link ReportDesigner}
     * @param data the transferable
     * @param point the point where to drop the content, or null
     * @param error the error object that is set to any caused exception
     * @return true if the content is pasted
     */
    public static boolean pasteTransferable( ReportDesigner designer, Transferable data, Point point, TransferError error )
    {
        // Element snapshots take precedence; the fallback chain runs only when they are absent or
        // their paste fails.
        if( pasteElements( designer, data, point, error ) )
        {
            return true;
        }
        return pasteWithFallback( designer, data, point, error );
    }

    /**
     * Paste the fields of a transferable into the data view.
     *
     * @param dataViewEditor the data view editor
     * @param toPaste the transferable
     * @param error the error object
     * @return true if all fields are pasted
     */
    public static boolean pasteFieldsFromTransferable( DataViewEditor dataViewEditor, Transferable toPaste, TransferError error )
    {
        return pasteFieldsAsElements( dataViewEditor, toPaste, error );
    }

    /**
     * Cut the current selection to the system clipboard.
     *
     * @param designer the {@link ReportDesigner}
     */
    public static void cutToClipboard( ReportDesigner designer )
    {
        copyToClipboard( designer );
        designer.deleteSelectedParts();
    }

    /**
     * Check whether the transferable has elements from the clipboard. This includes elements already on the report
     * designer and cut or copied to the clipboard, text, images, etc.
     *
     * @return true if the clipboard has elements.
     */
    public static boolean hasClipboardElements()
    {
        try
        {
            // Clipboard.getContents accepts null as the requestor.
            Transferable trans = systemClipboard.getContents( null );
            if( trans == null )
            {
                return false;
            }
            // Any content other than designer snapshots counts as pasteable without further
            // inspection.
            if( !trans.isDataFlavorSupported( SelectionTransferable.objectArrayFlavor ) )
            {
                // other content, hopefully something that we can paste
                return true;
            }
            try
            {
                // The snapshot array is empty when filterAllowedElements removed every copied
                // part, and then there is nothing to paste.
                if( ( (ElementSnapshot[])trans.getTransferData( SelectionTransferable.objectArrayFlavor ) ).length == 0 )
                {
                    return false;
                }
                return true;
            }
            catch( Exception e )
            {
                return false;
            }
        }
        catch( IllegalStateException e )
        {
            // Clipboard.getContents throws IllegalStateException while the system clipboard is
            // unavailable; that is reported as no content.
            return false;
        }
    }

    /**
     * Determine the largest x position of the copied elements, or the largest field width, in the specified
     * {@link Transferable}.
     *
     * @param designer the designer
     * @param trans the transferable
     * @return the largest value found, or -1
     */
    public static int getPasteLevel( Transferable trans, ReportDesigner designer )
    {
        // Stays -1 when the transferable holds neither snapshots nor fields, or holds an empty
        // array.
        int maxLevel = -1;
        try
        {
            // For snapshots the level is the largest x, e.g. snapshots at x 120 and x 480 give
            // 480.
            if( trans.isDataFlavorSupported( SelectionTransferable.objectArrayFlavor ) )
            {
                ElementSnapshot[] snapshots = (ElementSnapshot[])trans.getTransferData( SelectionTransferable.objectArrayFlavor );
                for( int i = 0; i < snapshots.length; i++ )
                {
                    if( snapshots[i].getX() > maxLevel )
                    {
                        maxLevel = snapshots[i].getX();
                    }
                }
            }
            else if( trans.isDataFlavorSupported( localObjectFlavor ) )
            {
                Object data = trans.getTransferData( localObjectFlavor );
                // For fields the level is the largest width the designer assigns to any of them.
                if( data instanceof Field || data instanceof Field[] )
                {
                    Field[] fields;
                    if( data instanceof Field )
                    {
                        fields = new Field[] {(Field)data};
                    }
                    else
                    {
                        fields = (Field[])data;
                    }
                    for( int i = 0; i < fields.length; i++ )
                    {
                        if( designer.getFieldWidth( fields[i] ) > maxLevel )
                        {
                            maxLevel = designer.getFieldWidth( fields[i] );
                        }
                    }
                }
            }
        }
        catch( IOException e )
        {
            DesignerLog.warning( e );
        }
        catch( UnsupportedFlavorException e )
        {
            DesignerLog.warning( e );
        }
        catch( ReportException e )
        {
            DesignerLog.warning( e );
        }

        return maxLevel;
    }

    /**
     * Restores designer snapshots into the report. Returns true once the snapshot path completes,
     * and false when the flavor is missing or any exception occurs. A ReportException is also
     * recorded in error; other exceptions are not.
     */
    private static boolean pasteElements( ReportDesigner designer, Transferable trans, Point point, TransferError error )
    {
        if( trans.isDataFlavorSupported( SelectionTransferable.objectArrayFlavor ) )
        {
            try
            {
                // The previous selection is cleared so only the newly pasted parts end up
                // selected.
                designer.getSelectionModel().clearSelection();
                ElementSnapshot[] snapshots = (ElementSnapshot[])trans.getTransferData( SelectionTransferable.objectArrayFlavor );
                // els and parts share the indexes of snapshots; entries for snapshots that cannot
                // be inserted stay null.
                Element[] els = new Element[snapshots.length];
                DesignPart[] parts = new DesignPart[snapshots.length];
                if( point == null )
                {
                    // First pass: the original placement is used only if the area index of every
                    // insertable snapshot still exists in the engine. One missing area sends all
                    // snapshots to the point-based path below.
                    boolean fitSections = true;
                    for( int i = 0; i < snapshots.length; i++ )
                    {
                        if( designer.canInsertElement( snapshots[i].getElementType(), null ) )
                        {
                            Area area = designer.getEngine().getArea( snapshots[i].getAreaIndex() );
                            if( area == null )
                            {
                                fitSections = false;
                                break;
                            }
                        }
                    }
                    if( fitSections )
                    {
                        List<DesignPart> addedParts = new ArrayList<DesignPart>();
                        for( int i = 0; i < snapshots.length; i++ )
                        {
                            if( designer.canInsertElement( snapshots[i].getElementType(), null ) )
                            {
                                Area area = designer.getEngine().getArea( snapshots[i].getAreaIndex() );
                                int section = snapshots[i].getSectionIndex();
                                // Clamps the section index to the last section of the area, e.g.
                                // index 3 in an area with two sections becomes 1.
                                while( section >= area.getSectionCount() )
                                {
                                    // use last section
                                    section--;
                                }
                                Section sec = area.getSection( section );
                                SectionItem sectionItem = designer.getSectionItem( sec );
                                // pasteElement rebuilds the element from the snapshot content
                                // inside the chosen section.
                                els[i] = sec.pasteElement( snapshots[i].getContent() );
                                // A span length other than -1 marks an element that reaches into
                                // another section; such an element is handled as an
                                // AbstractLineElement.
                                if( snapshots[i].getSpanLength() != -1 )
                                {
                                    // y2 is the absolute bottom of the element. The loop walks the
                                    // section items from the last one upward, takes the first
                                    // whose top lies above y2 as end section, and stores y2
                                    // relative to it. Example: y 100, span 500 and section top
                                    // 1000 give y2 1600; with tops 0, 1000 and 1500 the end
                                    // section is the one at 1500 and Y2 becomes 100.
                                    int y2 = els[i].getY() + snapshots[i].getSpanLength() + sectionItem.getTop();
                                    for( int sectionIndex = designer.sectionItems.getCount() - 1; sectionIndex >= 0; sectionIndex-- )
                                    {
                                        SectionItem sectionItem2 = designer.sectionItems.getItem( sectionIndex );
                                        if( y2 > sectionItem2.getTop() )
                                        {
                                            ( (AbstractLineElement)els[i] ).setEndSection( sectionItem2.getSection() );
                                            ( (AbstractLineElement)els[i] ).setY2( y2 - sectionItem2.getTop() );
                                            break;
                                        }
                                    }
                                }
                                parts[i] = designer.createPart( sectionItem, els[i] );
                                parts[i].initialize();
                                addedParts.add( parts[i] );
                            }
                        }
                        // The selection is set in one call from the parts that were actually
                        // inserted.
                        designer.setSelectedParts( addedParts.toArray( new DesignPart[addedParts.size()] ) );
                        designer.sectionItems.refresh();

                        return true;
                    }
                    // fallback to default point
                    point = defaultPastePoint;
                }

                // Second pass: the smallest x and smallest absolute y of the insertable snapshots
                // form the group origin, so the pasted group keeps its relative layout at the new
                // point.
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                for( int i = 0; i < snapshots.length; i++ )
                {
                    // Uses the same canInsertElement check as the placement loop below, so the
                    // origin covers exactly the snapshots that get pasted.
                    if( designer.canInsertElement( snapshots[i].getElementType(), point ) )
                    {
                        int x = snapshots[i].getX();
                        int y = snapshots[i].getAbsoluteY();

                        if( x < minX )
                        {
                            minX = x;
                        }
                        if( y < minY )
                        {
                            minY = y;
                        }
                    }
                }

                // Every snapshot goes into the single section item under point.y, whatever section
                // it came from.
                SectionItem sectionItem = designer.sectionItems.getItemAt( point.y );
                Section sec = sectionItem.getSection();
                // The point is made relative to the section top and converted by toReportPoint;
                // the group origin is mapped onto this location.
                Point oldLocation = designer.toReportPoint( new Point( point.x, point.y - sectionItem.getTop() ) );

                for( int i = 0; i < snapshots.length; i++ )
                {
                    if( designer.canInsertElement( snapshots[i].getElementType(), point ) )
                    {
                        els[i] = sec.pasteElement( snapshots[i].getContent() );
                        int width = els[i].getWidth();
                        // Stays -1 when the element does not support getHeight; such elements are
                        // resized below only when they are AbstractLineElements.
                        int height = -1;
                        try
                        {
                            height = els[i].getHeight();
                        }
                        catch( UnsupportedOperationException e )
                        {
                            DesignerLog.warning( e );
                        }

                        // Offset from the group origin: with minX 200, a snapshot at x 500 lands
                        // 300 units to the right of oldLocation.x.
                        els[i].setX( oldLocation.x + ( snapshots[i].getX() - minX ) );
                        els[i].setY( oldLocation.y + ( snapshots[i].getAbsoluteY() - minY ) );
                        if( snapshots[i].getSpanLength() != -1 )
                        {
                            int y2 = els[i].getY() + snapshots[i].getSpanLength() + sectionItem.getTop();
                            for( int sectionIndex = designer.sectionItems.getCount() - 1; sectionIndex >= 0; sectionIndex-- )
                            {
                                SectionItem sectionItem2 = designer.sectionItems.getItem( sectionIndex );
                                if( y2 > sectionItem2.getTop() )
                                {
                                    ( (AbstractLineElement)els[i] ).setEndSection( sectionItem2.getSection() );
                                    ( (AbstractLineElement)els[i] ).setY2( y2 - sectionItem2.getTop() );
                                    // Type code 37 gets an end x equal to its start x; other
                                    // spanning types get the start x plus the width read right
                                    // after pasting.
                                    if( els[i].getType() != 37 )
                                    {
                                        ( (AbstractLineElement)els[i] ).setX2( oldLocation.x + ( snapshots[i].getX() - minX ) + width );
                                    }
                                    else
                                    {
                                        ( (AbstractLineElement)els[i] ).setX2( oldLocation.x + ( snapshots[i].getX() - minX ) );
                                    }
                                    break;
                                }
                            }
                        }
                        else if( els[i] instanceof AbstractLineElement )
                        {
                            // Line elements without a span get back the width and height read
                            // right after pasting, now that setX and setY have moved them.
                            els[i].setWidth( width );
                            els[i].setHeight( height );
                        }
                        parts[i] = designer.createPart( sectionItem, els[i] );
                        parts[i].initialize();
                        designer.getSelectionModel().addToSelection( parts[i] );
                    }
                }
                designer.sectionItems.refresh();
                return true;
            }
            catch( ReportException e )
            {
                // The ReportException is kept for the caller and the method falls through to
                // return false.
                error.setError( e );
            }
            catch( Exception e )
            {
                // Other failures return false without recording anything, so pasteTransferable
                // moves on to the fallback chain.
                return false;
            }
        }
        return false;
    }

    /**
     * Fallback for content that is not designer snapshots, tried in order: files or URIs, dragged
     * fields, text documents, then images. The text and image steps are skipped when
     * canInsertElement rejects their type code at the point.
     */
    private static boolean pasteWithFallback( ReportDesigner designer, Transferable trans, Point point, TransferError error )
    {
        if( point == null )
        {
            // A copy is made because pasteFiles shifts the point after each inserted file, and
            // defaultPastePoint must keep its value.
            point = new Point( defaultPastePoint );
        }
        if( pasteFileList( designer, trans, point, error ) )
        {
            return true;
        }
        // An error recorded while pasting files ends the chain, so later attempts cannot hide it.
        if( error.getError() != null )
        {
            return false;
        }

        if( pasteFieldLabels( designer, trans, point, error ) )
        {
            return true;
        }

        // Text comes before images; once a document is read, its paste result is returned even if
        // it failed, and the image step is not reached.
        if( designer.canInsertElement( 35, point ) )
        {
            AbstractDocument document = getDocumentFromTransferable( trans );
            if( document != null )
            {
                return pasteDocumentAsText( designer, document, point, error );
            }
        }
        if( designer.canInsertElement( 46, point ) )
        {
            if( pasteImage( designer, trans, point, error ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the fields of the transferable can be pasted into the data view.
     *
     * @param editor the data view editor
     * @param transferable the transferable
     * @return true if the transferable holds fields and none of them is contained in the data view yet
     */
    public static boolean canPasteFields( DataViewEditor editor, Transferable transferable )
    {
        // An empty field array passes the loop and yields true; a transferable without fields
        // yields false.
        Field[] transferredFields = getTransferredFields( transferable );
        if( transferredFields != null )
        {
            DataFieldList dataModel = editor.getDataModel();
            for( int i = 0; i < transferredFields.length; i++ )
            {
                Field field = transferredFields[i];
                if( dataModel.containsField( field ) )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the local object flavor is missing or unreadable, or holds something other
     * than a Field or a Field array.
     */
    private static Field[] getTransferredFields( Transferable transferable )
    {
        if( transferable.isDataFlavorSupported( localObjectFlavor ) )
        {
            try
            {
                Object data = transferable.getTransferData( localObjectFlavor );
                Field[] transferredFields = null;
                if( data instanceof Field )
                {
                    transferredFields = new Field[] {(Field)data};
                }
                else if( data instanceof Field[] )
                {
                    transferredFields = (Field[])data;
                }
                return transferredFields;
            }
            catch( Exception e )
            {
            }
        }
        return null;

    }

    private static boolean pasteFieldsAsElements( DataViewEditor editor, Transferable transferable, TransferError error )
    {
        Field[] transferredFields = getTransferredFields( transferable );
        // Starts at true, so a transferable without fields reports success. With fields,
        // insertField runs for every one of them even after a failure, and the result is true only
        // if all succeeded.
        boolean pasted = true;
        if( transferredFields != null )
        {
            // Checked once before inserting; the data model must allow type code 36.
            if( !DesignerUtils.dataModel.isAddElementAllowed( 36 ) )
            {
                return false;
            }
            for( Field field : transferredFields )
            {
                boolean fieldPasted = editor.insertField( field );
                pasted &= fieldPasted;
            }
        }
        return pasted;
    }

    /**
     * A Java file list is preferred, and a URI list is read only when no file list is offered.
     * Read errors in either flavor give false without recording an error.
     */
    private static boolean pasteFileList( ReportDesigner designer, Transferable trans, Point point, TransferError error )
    {
        if( trans.isDataFlavorSupported( fileListFlavor ) )
        {
            try
            {
                return pasteFiles( designer, point, error, (List<?>)trans.getTransferData( fileListFlavor ) );
            }
            catch( UnsupportedFlavorException e )
            {
                return false;
            }
            catch( IOException e )
            {
                return false;
            }
        }
        else if( trans.isDataFlavorSupported( uriListFlavor ) )
        {
            try
            {
                Object transferData = trans.getTransferData( uriListFlavor );
                String iso = null;
                // The URI list can come as a stream, decoded with the UTF-8 charset of the flavor,
                // or directly as a String.
                if( transferData instanceof InputStream )
                {
                    iso = readStreamAsString( uriListFlavor, transferData );
                }
                if( transferData instanceof String )
                {
                    iso = (String)transferData;
                }
                if( iso == null )
                {
                    return false;
                }
                return pasteFiles( designer, point, error, parseUriList( iso ) );
            }
            catch( UnsupportedFlavorException e )
            {
                return false;
            }
            catch( IOException e )
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Inserts one element per file, trying in order the picture, subreport and text paths allowed
     * at the current point. Entries that are not File objects are skipped. Returns true if any
     * file produced an element, except that an oversized file returns false at once.
     */
    private static boolean pasteFiles( ReportDesigner designer, Point point, TransferError error, List<?> files ) throws MalformedURLException, FileNotFoundException, IOException
    {
        boolean pasted = false;
        designer.getSelectionModel().clearSelection();
        for( int i = 0; i < files.size(); i++ )
        {
            Object iFile = files.get( i );
            if( iFile instanceof File )
            {
                File file = (File)iFile;
                if( designer.canInsertElement( 46, point ) )
                {
                    try
                    {
                        SectionItem sectionItem = designer.sectionItems.getItemAt( point.y );
                        // The picture path comes first; a ReportException is recorded and the
                        // subreport and text paths are then tried for the same file.
                        EditorPictureElement el = (EditorPictureElement)designer.createPart( sectionItem, sectionItem.getSection().addPicture( point.x, point.y - sectionItem.getTop(), -1, -1, file ) );
                        designer.getSelectionModel().addToSelection( el );
                        designer.sectionItems.refresh();
                        pasted = true;
                        // Successive files cascade diagonally, 150 units apart, starting at the
                        // given point.
                        point.x += 150;
                        point.y += 150;
                        continue;
                    }
                    catch( ReportException e )
                    {
                        error.setError( e );
                    }
                }
                if( designer.canInsertElement( 39, point ) )
                {
                    try
                    {
                        SectionItem sectionItem = designer.sectionItems.getItemAt( point.y );
                        // The subreport gets the file URL as its source and a size that the
                        // designer scales from 200 by 100, and its title is set to the file name.
                        Subreport sub = sectionItem.getSection().addSubreport( point.x, point.y - sectionItem.getTop(), designer.scaledReportSize( 200 ), designer.scaledReportSize( 100 ), file.toURI().toURL().toString() );
                        sub.getEngine().setReportTitle( file.getName() );
                        DesignPart part = designer.createPart( sectionItem, sub );
                        designer.getSelectionModel().addToSelection( part );
                        designer.sectionItems.refresh();
                        pasted = true;
                        point.x += 150;
                        point.y += 150;
                        continue;
                    }
                    catch( ReportException e )
                    {
                        error.setError( e );
                    }
                }
                if( designer.canInsertElement( 35, point ) )
                {
                    // The extension is everything after the first dot, so a.b.rtf yields b.rtf and
                    // is read as plain text.
                    String extension = "";
                    int i2 = file.getName().indexOf( '.' );
                    if( i2 != -1 )
                    {
                        extension = file.getName().substring( i2 + 1 );
                    }
                    // The reader is closed in the finally block below, which also runs on
                    // continue.
                    FileReader reader = new FileReader( file );
                    AbstractDocument document = null;
                    try
                    {
                        if( extension.equals( "rtf" ) )
                        {
                            document = readRtfDocument( reader );
                            if( document != null )
                            {
                                // continue still runs the finally block, which closes the reader
                                // and pastes the document just read. A parse failure leaves
                                // document null, and the next format is tried.
                                continue;
                            }
                        }
                        if( extension.equals( "htm" ) || extension.equals( "html" ) )
                        {
                            document = readHtmlDocument( reader );
                            if( document != null )
                            {
                                continue;
                            }
                        }
                        if( extension.equals( "rpt" ) )
                        {
                            // Clearing first lets the new error replace an earlier one, since
                            // setError only keeps the first non-null value.
                            error.setError( null );
                            error.setError( new IllegalArgumentException( "Subreport not allowed here." ) );
                            continue;
                        }
                        // Files over 1000000 bytes are refused before plain reading. The method
                        // returns false at once and leaves later files unprocessed, while elements
                        // already pasted for earlier files stay in the report.
                        if( file.length() > 1000000 )
                        {
                            error.setError( null );
                            error.setError( new IllegalArgumentException( "File is larger than the maximum size supported." ) );
                            return false;
                        }
                        document = readPlainDocument( reader );
                        if( document != null )
                        {
                            continue;
                        }
                    }
                    finally
                    {
                        reader.close();
                        // Single paste step for every text format read above: only a non-null
                        // document creates a Text element and moves the point on.
                        if( document != null )
                        {
                            pasteDocumentAsText( designer, document, point, error );
                            pasted = true;
                            point.x += 150;
                            point.y += 150;
                        }
                    }
                }
            }
        }
        return pasted;
    }

    /**
     * Splits the list on newlines and trims each entry, which also drops a trailing carriage
     * return. Entries equal to cut or copy are skipped, and file-scheme URIs become Files. Other
     * URIs go through URL and back to URI before becoming a File. Only existing files are kept,
     * and an exception skips just the entry that caused it.
     */
    private static List<File> parseUriList( String iso )
    {
        List<File> res = new ArrayList<File>();
        String[] temp = iso.split( "\n" );
        for( String value : temp )
        {
            try
            {
                value = value.trim();
                if( value.equals( "cut" ) || value.equals( "copy" ) )
                {
                    continue;
                }
                URI uri = null;
                try
                {
                    uri = new URI( value );
                }
                catch( URISyntaxException e )
                {
                    new File( iso );
                }
                if( uri != null )
                {
                    if( "file".equalsIgnoreCase( uri.getScheme() ) )
                    {
                        File file = new File( uri );
                        if( file.exists() )
                        {
                            res.add( file );
                        }
                    }
                    else
                    {
                        try
                        {
                            java.net.URL url = uri.toURL();
                            File file = new File( url.toURI() );
                            if( file.exists() )
                            {
                                res.add( file );
                            }
                        }
                        catch( Throwable t )
                        {
                            // on exception use the string value as file path
                            File file = new File( iso );
                            if( file.exists() )
                            {
                                res.add( file );
                            }
                        }
                    }
                }
            }
            catch( Throwable t )
            {
            }
        }
        return res;
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks, then closes it. Decodes with the
     * charset parameter of the flavor; without one, or when the charset is unsupported, the
     * platform default charset is used.
     */
    private static String readStreamAsString( DataFlavor flavor, Object data ) throws IOException
    {
        InputStream is = (InputStream)data;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int read;
        byte[] buffer = new byte[4096];
        while( ( read = is.read( buffer ) ) != -1 )
        {
            os.write( buffer, 0, read );
        }
        is.close();

        // use the charset of the flavor, if any, else the platform default
        String result = null;
        String charset = flavor.getParameter( "charset" );
        if( charset != null )
        {
            try
            {
                result = new String( os.toByteArray(), charset );
            }
            catch( UnsupportedEncodingException ex )
            {
            }
        }
        if( result == null )
        {
            result = new String( os.toByteArray() );
        }
        return result;
    }

    /**
     * Creates a field element at the point for dragged fields. In sections of type code 2, and
     * when field labels are enabled, it also adds a Text label at the bottom of the label section
     * found by the designer. Returns false when there are no fields, when type code 36 is not
     * allowed, or when the label does not fit.
     */
    private static boolean pasteFieldLabels( ReportDesigner designer, Transferable trans, Point point, TransferError error )
    {
        if( trans.isDataFlavorSupported( localObjectFlavor ) )
        {
            try
            {
                designer.getSelectionModel().clearSelection();
                Object data = trans.getTransferData( localObjectFlavor );
                Field[] fields = null;
                if( data instanceof Field )
                {
                    fields = new Field[] {(Field)data};
                }
                else if( data instanceof Field[] )
                {
                    fields = (Field[])data;
                }
                if( fields == null )
                {
                    return false;
                }

                int xPosition = point.x;
                for( int i = 0; i < fields.length; i++ )
                {
                    if( !DesignerUtils.dataModel.isAddElementAllowed( 36 ) )
                    {
                        return false;
                    }
                    Field field = fields[i];

                    // The font only serves for measuring: its line height sets the element height
                    // and its string width sets the label width, both converted to report units.
                    Font font = new Font( "SansSerif", Font.PLAIN, 12 );
                    int elementHeight = ReportDesigner.toReportUnits( designer.getFontMetrics( font ).getHeight() );
                    // A field whose rectangle at the point would overlap an existing element is
                    // skipped.
                    final boolean hasOverlap = designer.hasOverlap( new Rectangle( point.x, point.y, designer.getFieldWidth( field ), elementHeight ), field );
                    if( hasOverlap )
                    {
                        continue;
                    }

                    String label;
                    // Label text depends on the field type code: for 14 the column label if one is
                    // set, else the short name; for 10 the FieldLabels description; otherwise the
                    // field name.
                    if( field.getType() == 14 )
                    {
                        DatabaseField dbField = (DatabaseField)field;
                        if( dbField.hasColumnLabel() )
                        {
                            label = dbField.getColumnLabel();
                        }
                        else
                        {
                            label = dbField.getShortName();
                        }
                    }
                    else if( field.getType() == 10 )
                    {
                        label = FieldLabels.describeSpecialField( (SpecialField)field );
                    }
                    else
                    {
                        label = field.getName();
                    }
                    // Label width is the text width plus 4 pixels, converted to report units and
                    // capped at 3000.
                    int elementWidth = ReportDesigner.toReportUnits( designer.getFontMetrics( font ).stringWidth( label ) + 4 );
                    if( elementWidth > 3000 )
                    {
                        elementWidth = 3000;
                    }
                    DesignPart part = designer.createFieldPart( designer.toScreenUnits( xPosition ), designer.toScreenUnits( point.y ), field );
                    if( part instanceof EditorPictureElement )
                    {
                        ( (EditorPictureElement)part ).setAutoSize( false );
                    }
                    // When a label will be added, the field part is widened to the label width so
                    // both line up.
                    boolean addNameLabel = part.getSectionItem().getSection().getType() == 2 && DialogStrings.isCreateFieldLabels();
                    if( addNameLabel )
                    {
                        //We will attach a label to the field
                        part.setSize( designer.toScreenUnits( elementWidth ), part.getHeight() );
                    }
                    designer.addPart( part );
                    // The bounds are read before updateElement, and their x positions the label.
                    Rectangle rect = part.getElementBounds();
                    part.updateElement();
                    if( addNameLabel )
                    {
                        SectionItem labelSectionItem = designer.findLabelSectionItem( designer.getEngine(), elementHeight );
                        if( labelSectionItem != null )
                        {
                            int labelXPosition = rect.x;
                            // The label sits at the bottom of its section, e.g. section height 500
                            // and element height 230 give y 270. A negative value means it does
                            // not fit and false is returned, although the field part has already
                            // been added.
                            int labelYPosition = labelSectionItem.getSectionHeight() - elementHeight;
                            if( labelYPosition < 0 )
                            {
                                // no room for the label in the section
                                return false;
                            }
                            int labelWidth = elementWidth;
                            int labelHeight = elementHeight;
                            if( DesignerUtils.dataModel.isAddElementAllowed( 35 ) )
                            {
                                Text text = labelSectionItem.getSection().addText( labelXPosition, labelYPosition, labelWidth, labelHeight );
                                Paragraph p = text.addParagraph();
                                if( field.getType() == 14 )
                                {
                                    p.addTextPart( label );
                                }
                                else
                                {
                                    p.addTextPart( label );
                                }
                                final EditorTextElement partLabel = (EditorTextElement)designer.createPart( labelSectionItem, text );
                                partLabel.initialize();
                                Rectangle r = partLabel.getBounds();
                                // Bounds are set in screen units: y is the bottom edge of the
                                // section minus the label height, the same spot as labelYPosition
                                // plus the section top.
                                r.setBounds(
                                    designer.toScreenUnits( labelXPosition ),
                                    designer.toScreenUnits( labelSectionItem.getTop() + labelSectionItem.getSectionHeight() ) - designer.toScreenUnits( labelHeight ),
                                    designer.toScreenUnits( labelWidth ),
                                    designer.toScreenUnits( labelHeight ) );
                                partLabel.setBounds( r );
                            }
                        }
                    }
                    xPosition += rect.width;
                    designer.sectionItems.refresh();
                    designer.getSelectionModel().addToSelection( part );
                    designer.requestFocus();
                    return true;
                }
            }
            catch( ReportException e )
            {
                // A ReportException is both recorded and shown to the user; other exceptions
                // return false silently.
                error.setError( e );
                DesignerMessages.showError( e );
            }
            catch( Exception e )
            {
            }
        }
        return false;
    }

    /**
     * Check whether the flavor is one of the flavors that can be pasted.
     *
     * @param flavor the flavor
     * @return true if supported
     */
    public static boolean isSupportedFlavor( DataFlavor flavor )
    {
        // Accepts the designer snapshot flavor, the local object flavor, RTF and rich text, HTML
        // as String or Reader, plain text, String and Java file lists.
        return SelectionTransferable.objectArrayFlavor.equals( flavor ) || localObjectFlavor.equals( flavor ) || rtfFlavor.equals( flavor ) || richTextReaderFlavor.equals( flavor ) || htmlStringFlavor.equals(
            flavor ) || htmlReaderFlavor.equals( flavor ) || DataFlavor.plainTextFlavor.equals( flavor ) || DataFlavor.stringFlavor.equals( flavor ) || fileListFlavor.equals( flavor );
    }

    /**
     * This method tries all text flavors supported by the designer to read a document from the transferable.
     */
    private static AbstractDocument getDocumentFromTransferable( Transferable t )
    {
        // Tries HTML first, then RTF or rich text, then plain text, then a String, and finally a
        // single file; the first non-null document wins.
        AbstractDocument document;
        document = readHtmlStringDocument( t );
        if( document != null )
        {
            return document;
        }
        document = readTextDocument( t );
        if( document != null )
        {
            return document;
        }
        document = readPlainTextDocument( t );
        if( document != null )
        {
            return document;
        }
        document = readStringDocument( t );
        if( document != null )
        {
            return document;
        }
        document = readFileDocument( t );
        if( document != null )
        {
            return document;
        }
        return null;
    }

    /**
     * Paste this transferable as one, and only one Text element.
     *
     * @param transferable the source
     * @param section the destination section where to put the Text element
     * @return the new Text element, or null if the paste fails
     */
    public static Text pasteTextElement( Transferable transferable, Section section )
    {
        // Only a transferable with exactly one snapshot qualifies.
        if( transferable.isDataFlavorSupported( SelectionTransferable.objectArrayFlavor ) )
        {
            try
            {
                ElementSnapshot[] snapshots = (ElementSnapshot[])transferable.getTransferData( SelectionTransferable.objectArrayFlavor );
                if( snapshots.length != 1 )
                {
                    return null;
                }
                // pasteElement needs a section to rebuild the element; removing it at once leaves
                // the section as it was and keeps a detached element, also when it turns out not
                // to be a Text.
                Element element = section.pasteElement( snapshots[0].getContent() );
                section.remove( element );
                if( !( element instanceof Text ) )
                {
                    return null;
                }
                return (Text)element;
            }
            catch( Exception e )
            {
                DesignerLog.warning( e );
            }
        }
        return null;
    }

    /**
     * Reads an RTF or rich text document from the clipboard. If the clipboard also has plain text with a different
     * content, the plain text document is returned.
     */
    private static AbstractDocument readTextDocument( Transferable t )
    {
        // When plain text is offered as well, the RTF result is checked against it below; rich
        // text from a Reader is returned without that check. Any exception gives null.
        if( t.isDataFlavorSupported( rtfFlavor ) )
        {
            try
            {
                InputStream is = (InputStream)t.getTransferData( rtfFlavor );
                // The InputStreamReader decodes with the platform default charset.
                AbstractDocument document = readRtfDocument( new InputStreamReader( is ) );
                String a = document.getText( 0, document.getLength() );
                a.replaceAll( "/S*", "" );
                AbstractDocument document2 = readPlainTextDocument( t );
                if( document2 == null )
                {
                    return document;
                }
                String b = document2.getText( 0, document2.getLength() );
                b.replaceAll( "/S*", "" );
                // Equal trimmed text keeps the RTF document for its styles; different text returns
                // the plain document instead.
                if( a.trim().equals( b.trim() ) )
                {
                    return document;
                }
                return document2;
            }
            catch( Exception e )
            {
            }
        }
        else if( t.isDataFlavorSupported( richTextReaderFlavor ) )
        {
            try
            {
                Reader reader = (Reader)t.getTransferData( richTextReaderFlavor );
                return readRtfDocument( reader );
            }
            catch( Exception e )
            {
            }
        }
        return null;
    }

    /**
     * Null when the RTF kit cannot parse the content.
     */
    private static AbstractDocument readRtfDocument( Reader reader )
    {
        return readDocument( reader, rtfKit );
    }

    /**
     * Reads an HTML document from clipboard.
     */
    private static AbstractDocument readHtmlStringDocument( Transferable t )
    {
        // The String form is preferred; the Reader form is read only when no String is offered.
        if( t.isDataFlavorSupported( htmlStringFlavor ) )
        {
            try
            {
                String s = (String)t.getTransferData( htmlStringFlavor );
                return readHtmlDocument( new StringReader( s ) );
            }
            catch( Exception e )
            {
            }
        }
        else if( t.isDataFlavorSupported( htmlReaderFlavor ) )
        {
            try
            {
                Reader reader = (Reader)t.getTransferData( htmlReaderFlavor );
                return readHtmlDocument( reader );
            }
            catch( Exception e )
            {
            }
        }
        return null;
    }

    private static AbstractDocument readHtmlDocument( Reader reader )
    {
        return readDocument( reader, htmlKit );
    }

    /**
     * Reads a plain text document from a clipboard.
     */
    private static AbstractDocument readPlainTextDocument( Transferable t )
    {
        if( t.isDataFlavorSupported( DataFlavor.plainTextFlavor ) )
        {
            try
            {
                Reader reader = (Reader)t.getTransferData( DataFlavor.plainTextFlavor );
                return readPlainDocument( reader );
            }
            catch( Exception e )
            {
            }
        }
        return null;
    }

    private static AbstractDocument readPlainDocument( Reader reader )
    {
        return readDocument( reader, styledKit );
    }

    /**
     * Reads a plain text document from a clipboard.
     */
    private static AbstractDocument readStringDocument( Transferable t )
    {
        if( t.isDataFlavorSupported( DataFlavor.stringFlavor ) )
        {
            try
            {
                String s = (String)t.getTransferData( DataFlavor.stringFlavor );
                return readDocument( new StringReader( s ), styledKit );
            }
            catch( Exception e )
            {
            }
        }
        return null;
    }

    /**
     * Reads a supported text document from a single file, depending on the file type.
     */
    private static AbstractDocument readFileDocument( Transferable t )
    {
        // Accepts exactly one File. The format is chosen by the text after the first dot: rtf, htm
        // or html, else plain text, while rpt gives null. The reader is closed in finally on every
        // return path.
        if( t.isDataFlavorSupported( fileListFlavor ) )
        {
            try
            {
                List<?> files = (List<?>)t.getTransferData( fileListFlavor );
                if( files.size() != 1 )
                {
                    return null;
                }
                Object iFile = files.get( 0 );
                if( iFile instanceof File == false )
                {
                    return null;
                }
                File file = (File)iFile;

                String extension = "";
                int i = file.getName().indexOf( '.' );
                if( i != -1 )
                {
                    extension = file.getName().substring( i + 1 );
                }
                FileReader reader = new FileReader( file );
                AbstractDocument document = null;
                try
                {
                    if( extension.equals( "rtf" ) )
                    {
                        document = readRtfDocument( reader );
                        if( document != null )
                        {
                            return document;
                        }
                    }
                    if( extension.equals( "htm" ) || extension.equals( "html" ) )
                    {
                        document = readHtmlDocument( reader );
                        if( document != null )
                        {
                            return document;
                        }
                    }
                    if( extension.equals( "rpt" ) )
                    {
                        return null;
                    }
                    document = readPlainDocument( reader );
                    if( document != null )
                    {
                        return document;
                    }
                    return null;
                }
                finally
                {
                    reader.close();
                }
            }
            catch( Exception e )
            {
            }
        }
        return null;
    }

    /**
     * Creates a fresh document from the kit and reads the content into it at offset 0.
     * IgnoreCharsetDirective tells the Swing HTML reader to ignore charset declarations inside the
     * content instead of failing on them. Any exception returns null.
     */
    private static AbstractDocument readDocument( Reader reader, EditorKit editorKit )
    {
        try
        {
            AbstractDocument document = (AbstractDocument)editorKit.createDefaultDocument();
            document.putProperty( "IgnoreCharsetDirective", Boolean.TRUE );
            editorKit.read( reader, document, 0 );
            return document;
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /**
     * Creates a Text element on the current report and copies all characters and paragraphs from the document to it.
     *
     * @param designer the current designer
     * @param document the document to paste
     * @param point the point where to insert the content
     * @param error the error object that is set to any caused exception
     * @return true if it succeeded, false on error
     */
    private static boolean pasteDocumentAsText( ReportDesigner designer, AbstractDocument document, Point point, TransferError error )
    {
        // A wait cursor is shown during the copy, and the finally block restores the previous
        // cursor on every path.
        final Cursor cursor = designer.getCursor();
        designer.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try
        {
            designer.getSelectionModel().clearSelection();
            SectionItem sectionItem = designer.sectionItems.getItemAt( point.y );
            // The new Text element sits at the point, relative to the section top, with a default
            // size scaled from 200 by 50.
            com.inet.report.Text text = sectionItem.getSection().addText( point.x, point.y - sectionItem.getTop(), designer.scaledReportSize( 200 ), designer.scaledReportSize( 50 ) );


            // TextElementDocument writes into the Text element, so copyStyledText fills the
            // element starting at offset 0.
            AbstractDocument dest = new TextElementDocument( text );
            copyStyledText( document, dest, 0 );
            EditorTextElement el = (EditorTextElement)designer.createPart( sectionItem, text );
            el.initialize();
            // disable the text box before the part is added to the selection
            el.getTextComponent().setEnabled( false );
            designer.getSelectionModel().addToSelection( el );
            designer.sectionItems.refresh();
            // The caret goes to the start once the part is selected.
            el.getTextComponent().setCaretPosition( 0 );
            return true;
        }
        catch( Exception e )
        {
            // Any failure is recorded for the caller; the Text element may already have been added
            // to the section by then.
            error.setError( e );
            return false;
        }
        finally
        {
            designer.setCursor( cursor );
        }
    }

    /**
     * Creates a Image element on the current report and copies the image from the clipboard to it.
     *
     * @param designer the current designer
     * @param t the transferable
     * @param p the point where to insert the image
     * @param error the error object that is set to any caused exception
     * @return true if a image could be inserted
     */
    private static boolean pasteImage( ReportDesigner designer, Transferable t, Point p, TransferError error )
    {
        // Only the standard image flavor is read. Flavor and I/O errors give false without
        // recording; a ReportException is recorded.
        if( t.isDataFlavorSupported( DataFlavor.imageFlavor ) )
        {
            try
            {
                designer.getSelectionModel().clearSelection();
                Image image = (Image)t.getTransferData( DataFlavor.imageFlavor );
                SectionItem sectionItem = designer.sectionItems.getItemAt( p.y );
                // The picture is created with -1 for width and height, and the image is stored as
                // PNG bytes.
                EditorPictureElement el = (EditorPictureElement)designer.createPart(
                    sectionItem,
                    sectionItem.getSection().addPicture( p.x, p.y - sectionItem.getTop(), -1, -1, imageToPngBytes( image ) ) );
                designer.getSelectionModel().addToSelection( el );
                designer.sectionItems.refresh();
                return true;
            }
            catch( UnsupportedFlavorException e )
            {
            }
            catch( IOException e )
            {
            }
            catch( ReportException e )
            {
                error.setError( e );
            }
        }
        return false;
    }

    /**
     * Images that are not a RenderedImage are first drawn into an ARGB BufferedImage, since
     * ImageIO writes only RenderedImage. getWidth(null) and getHeight(null) return -1 while the
     * size is unknown; then 100 by 50 is used, so an image of unknown size becomes a 100 by 50
     * canvas.
     */
    private static byte[] imageToPngBytes( Image image ) throws IOException
    {
        if( !( image instanceof RenderedImage ) )
        {
            int w = image.getWidth( null );
            int h = image.getHeight( null );
            if( w < 0 )
            {
                w = 100;
            }
            if( h < 0 )
            {
                h = 50;
            }
            BufferedImage bim = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
            Graphics g = bim.getGraphics();
            g.drawImage( image, 0, 0, null );
            image = bim;
            g.dispose();
        }
        // The output buffer starts at 64 KiB; flush releases resources held by the image after
        // encoding.
        ByteArrayOutputStream bos = new ByteArrayOutputStream( 64 * 1024 );
        ImageIO.write( (RenderedImage)image, "PNG", bos );
        image.flush();

        return bos.toByteArray();
    }

    /**
     * Keeps the original order; when no part is allowed, an empty array is returned.
     */
    private static DesignPart[] filterAllowedElements( DesignPart[] parts )
    {
        ArrayList<DesignPart> collect = new ArrayList<DesignPart>();
        for( int i = 0; i < parts.length; i++ )
        {
            Element element = parts[i].getElement();
            if( DesignerUtils.dataModel.isAddElementAllowed( element.getType() ) )
            {
                collect.add( parts[i] );
            }
        }
        return collect.toArray( new DesignPart[collect.size()] );
    }

    /**
     * Copy styled text from the source document to the target document, optionally adding an offset.
     */
    private static void copyStyledText( AbstractDocument source, AbstractDocument target, int offset ) throws BadLocationException
    {
        // Walks the source paragraph by paragraph and, within each, run by run, inserting the text
        // of each run with a copy of its attributes at its own position plus offset. Styled
        // sources give runs through getCharacterElement, other documents through the child
        // elements of the paragraph.
        int maxOffset = source.getLength();
        for( int offset2 = 0; offset2 < maxOffset; )
        {
            int pLength;
            javax.swing.text.Element p = source.getParagraphElement( offset2 );
            pLength = p.getEndOffset();
            for( int desiredSpanIndex = 0; offset2 < pLength; )
            {
                javax.swing.text.Element desiredSpan;

                if( source instanceof javax.swing.text.StyledDocument )
                {
                    desiredSpan = ( (javax.swing.text.StyledDocument)source ).getCharacterElement( offset2 );
                }
                else
                {
                    desiredSpan = p.getElement( desiredSpanIndex++ );
                }
                int spanStart = desiredSpan.getStartOffset();
                int spanLength = desiredSpan.getEndOffset();

                // The run end is clamped to the source length, which drops the implicit final
                // newline a Swing document ends with. Example: for the text ab the last paragraph
                // ends at 3, so the run 0 to 3 copies min(2, 3) - 0 = 2 characters.
                target.insertString(
                    spanStart + offset,
                    source.getText( spanStart, Math.min( maxOffset, spanLength ) - spanStart ),
                    new CopiedAttributeSet( desiredSpan.getAttributes() ) );
                // The next run starts where this one ended; the inner loop stops at the paragraph
                // end and the outer loop at the document length.
                offset2 = spanLength;
            }
        }
    }

    /**
     * Empty {@link ClipboardOwner}
     */
    private static final ClipboardOwner clipboardOwner = new NoOpClipboardOwner();

}
