/*
 * Prints a book of two pages through a print job of the image print service and reads the stored
 * pages back. Each page only reports that it exists, so the number of pages is the only thing
 * checked.
 */
package com.inet.designer.viewer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.DocFlavor;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;

import org.junit.jupiter.api.Test;

/**
 * Printing a document of two pages into images gives one image per page.
 */
public class ImagePrintJobTest
{
    @Test
    void printsEveryPageOfAPageable() throws Exception
    {
        Book book = new Book();
        // The printable returns PAGE_EXISTS without drawing, and the count 2 adds it as two pages
        // with the same format.
        book.append( ( graphics, format, page ) -> Printable.PAGE_EXISTS, new PageFormat(), 2 );
        ImagePrintService service = new ImagePrintService();
        service.createPrintJob().print( new SimpleDoc( book, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null ),
                                        new HashPrintRequestAttributeSet() );
        // The test expects an image at index 1 and none at index 2.
        assertNotNull( service.getPage( 1 ) );
        assertNull( service.getPage( 2 ) );
    }
}
