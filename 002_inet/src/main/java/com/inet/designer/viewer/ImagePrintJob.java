/*
 * Renders a Printable or Pageable into one ARGB image per page and hands each image, in page
 * order, to the ImagePrintService that created the job. A PageFormat is built once from the
 * request attributes (orientation, media size, printable area) and is used for every page. The
 * paper size in points becomes the image size in pixels after the longer side is capped at 256.
 * Pages are rendered until the page source reports no more pages or a known page count is reached.
 */
package com.inet.designer.viewer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

import com.inet.designer.util.DesignerLog;

class ImagePrintJob
  implements DocPrintJob
{

  /**
   * Destination for every rendered page image; it is the same service that created this job.
   */
  private final ImagePrintService printService;

  ImagePrintJob( ImagePrintService printService )
  {
    this.printService = printService;
  }

  @Override
  public PrintService getPrintService()
  {
    return printService;
  }

  /**
   * No job attributes are kept, so callers get null rather than an empty set.
   */
  @Override
  public PrintJobAttributeSet getAttributes()
  {
    return null;
  }

  /**
   * This and the other listener methods register nothing, so no job or attribute events are ever
   * sent.
   */
  @Override
  public void removePrintJobAttributeListener( PrintJobAttributeListener listener )
  {
  }

  @Override
  public void addPrintJobListener( PrintJobListener listener )
  {
  }

  @Override
  public void removePrintJobListener( PrintJobListener listener )
  {
  }

  @Override
  public void addPrintJobAttributeListener( PrintJobAttributeListener listener, PrintJobAttributeSet attributes )
  {
  }

  /**
   * Builds a PageFormat in points from the request attributes, with US Letter as the fallback
   * paper. The result may be scaled down, and the caller's attribute set can lose its
   * MediaPrintableArea entry.
   */
  private PageFormat createPageFormat( PrintRequestAttributeSet attrs )
  {
    PageFormat format = new PageFormat();

    // landscape/portrait
    OrientationRequested orient = null;
    // Portrait stays in effect when no orientation is requested or it is PORTRAIT; only the two
    // landscape values change it.
    int orientation = PageFormat.PORTRAIT;
    if( (orient = (OrientationRequested)attrs.get( OrientationRequested.class ) ) != null )
    {
      if( orient.equals( OrientationRequested.REVERSE_LANDSCAPE ) )
      {
        orientation = PageFormat.REVERSE_LANDSCAPE;
      }
      else if ( orient.equals( OrientationRequested.LANDSCAPE ) )
      {
        orientation = PageFormat.LANDSCAPE;
      }
    }
    format.setOrientation( orientation );

    Media media = (Media)attrs.get( Media.class );
    // A missing Media, or one that is not a size name, falls back to US Letter. A size name with
    // no registered MediaSize falls back at the next check.
    if( ( media instanceof MediaSizeName ) == false )
    {
      media = MediaSizeName.NA_LETTER;
    }
    MediaSize mediaSize = MediaSize.getMediaSizeForName( (MediaSizeName)media );
    if( mediaSize == null )
    {
      mediaSize = MediaSize.NA.LETTER;
    }

    Paper paper = new Paper();
    // 352 micrometers is roughly 1/72 inch, so the size is given in points
    float dim[] = mediaSize.getSize( 352 );
    double paperWidth = Math.rint( dim[0] );
    double paperHeight = Math.rint( dim[1] );
    paper.setSize( paperWidth, paperHeight );

    MediaPrintableArea area = null;
    double imgX, imgY, imgWidth, imgHeight;
    // A requested printable area is converted from inches to points (times 72) and used as given.
    if( ( area = (MediaPrintableArea)attrs.get( MediaPrintableArea.class ) ) != null )
    {
      imgX = Math.rint( area.getX( MediaPrintableArea.INCH ) * 72.0f );
      imgY = Math.rint( area.getY( MediaPrintableArea.INCH ) * 72.0f );
      imgWidth = Math.rint( area.getWidth( MediaPrintableArea.INCH ) * 72.0f );
      imgHeight = Math.rint( area.getHeight( MediaPrintableArea.INCH ) * 72.0f );
    }
    else
    {
      // Without a printable area, a side of at least 432 points (6 inches) gets a 72-point margin
      // at each end, e.g. width 600 gives x 72 and width 456. A shorter side starts at one sixth
      // and spans three quarters, e.g. width 300 gives x 50 and width 225.
      if( paperWidth >= 72.0 * 6.0 )
      {
        imgX = 72.0;
        imgWidth = paperWidth - 72.0 * 2.0;
      }
      else
      {
        imgX = paperWidth / 6.0;
        imgWidth = paperWidth * 0.75;
      }
      if( paperHeight >= 72.0 * 6.0 )
      {
        imgY = 72.0;
        imgHeight = paperHeight - 72.0 * 2.0;
      }
      else
      {
        imgY = paperHeight / 6.0;
        imgHeight = paperHeight * 0.75;
      }
    }

    // limit size
    double limit = 256;
    double m = Math.max( paperWidth, paperHeight );
    // The longer side is scaled to 256 points and every other value by the same factor, keeping
    // the aspect ratio. For example, 612 by 792 uses 256/792 ≈ 0.323, giving about 198 by 256 with
    // 72-point margins near 23. Each side stays at least 1. The printable area attribute is then
    // removed from the caller's set.
    if( m > limit )
    {
      m = limit / m;
      double width = Math.max( 1, paperWidth * m );
      double height = Math.max( 1, paperHeight * m );
      paper.setSize( width, height );
      imgX *= m;
      imgY *= m;
      imgWidth *= m;
      imgHeight *= m;

      // MediaPrintableArea will not match the computed size, so remove it
      attrs.remove( MediaPrintableArea.class );
    }

    paper.setImageableArea( imgX, imgY, imgWidth, imgHeight );

    format.setPaper( paper );

    return format;
  }

  @Override
  public void print( Doc doc, PrintRequestAttributeSet attributes ) throws PrintException
  {
    try
    {
      Pageable pageable = null;
      Printable printable = null;

      Object printData = null;

      // Pageable data takes priority. Data of any other type ends the job without adding pages.
      if( ( ( printData = doc.getPrintData() ) instanceof Pageable ) )
      {
        pageable = (Pageable)doc.getPrintData();
      }
      else if( printData instanceof Printable )
      {
        printable = (Printable)doc.getPrintData();
      }
      else
      {
        return;
      }

      // Each page of a Pageable is drawn with this single format; the Pageable's own per-page
      // formats are never asked for.
      PageFormat pageFormat = createPageFormat( attributes );

      int pageIndex = 0;

      boolean notDone = true;
      while( notDone )
      {
        if( printData instanceof Pageable )
        {
          int numPages = pageable.getNumberOfPages();
          // With a known page count the loop stops at the end. With UNKNOWN_NUMBER_OF_PAGES it
          // runs until a printable returns NO_SUCH_PAGE.
          if( numPages != Pageable.UNKNOWN_NUMBER_OF_PAGES && pageIndex >= numPages )
          {
            break;
          }
          printable = pageable.getPrintable( pageIndex );
        }
        // One point becomes one pixel, rounded, so a width of 197.6 gives a 198-pixel image.
        int width = (int)( pageFormat.getWidth() + 0.5 );
        int height = (int)( pageFormat.getHeight() + 0.5 );
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB_PRE );
        Graphics graphics = image.getGraphics();
        int done = printable.print( graphics, pageFormat, pageIndex );
        graphics.dispose();
        // Only pages reported as existing reach the service; the first other result ends the loop
        // and its blank image is dropped.
        if( done == Printable.PAGE_EXISTS )
        {
          printService.addPage( image );
          pageIndex++;
        }
        else
        {
          notDone = false;
        }
      }
    }
    catch( Exception ex )
    {
      // Any failure, including one from the Printable, is logged and rethrown as PrintException;
      // pages already added stay in the service.
      DesignerLog.logError( ex );
      throw new PrintException( ex );
    }
  }
}
