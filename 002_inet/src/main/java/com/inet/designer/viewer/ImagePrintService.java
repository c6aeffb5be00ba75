/*
 * Acts as an in-memory print target that collects rendered page images instead of sending them to
 * a device. Jobs created by createPrintJob render pages and append them through addPage, and
 * readers fetch them by index with getPage. It accepts only the PAGEABLE and PRINTABLE
 * service-formatted flavors and reports no supported attributes.
 */
package com.inet.designer.viewer;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

/**
 * PrintService to track the pages
 */
public class ImagePrintService
  implements PrintService
{

  /**
   * Page images in the order jobs added them, starting at index 0. Nothing here clears the list,
   * so a later job appends after earlier pages.
   */
  private List<Image> pages = new ArrayList<Image>();

  /**
   * get the image of a page
   * 
   * @param pageNumber the page
   * @return the image
   */
  public Image getPage( int pageNumber )
  {
    // An index at or past the end returns null instead of throwing; a negative index still reaches
    // List.get and throws IndexOutOfBoundsException.
    if( pages.size() <= pageNumber )
    {
      return null;
    }
    return pages.get( pageNumber );
  }

  /**
   * add a image for a page
   * 
   * @param image the page image
   */
  public void addPage( Image image )
  {
    pages.add( image );
  }

  @Override
  public Class[] getSupportedAttributeCategories()
  {
    // Attribute queries report nothing supported. The job reads request attributes directly from
    // the attribute set it is given.
    return null;
  }

  @Override
  public boolean isAttributeCategorySupported( Class category )
  {
    return false;
  }

  @Override
  public String getName()
  {
    return "ImagePrintService";
  }

  @Override
  public DocFlavor[] getSupportedDocFlavors()
  {
    return null;
  }

  @Override
  public boolean isDocFlavorSupported( DocFlavor flavor )
  {
    // Only these two flavors match the data types that ImagePrintJob can render.
    if( DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals( flavor ) )
    {
      return true;
    }
    if( DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals( flavor ) )
    {
      return true;
    }
    return false;
  }

  @Override
  public DocPrintJob createPrintJob()
  {
    // Each job is bound to this service, so every job created here adds to the same page list.
    return new ImagePrintJob( this );
  }

  @Override
  public ServiceUIFactory getServiceUIFactory()
  {
    return null;
  }

  @Override
  public PrintServiceAttributeSet getAttributes()
  {
    return null;
  }

  @Override
  public void addPrintServiceAttributeListener( PrintServiceAttributeListener listener )
  {
  }

  @Override
  public void removePrintServiceAttributeListener( PrintServiceAttributeListener listener )
  {
  }

  @Override
  public Object getDefaultAttributeValue( Class category )
  {
    return null;
  }

  @Override
  public PrintServiceAttribute getAttribute( Class category )
  {
    return null;
  }

  @Override
  public boolean isAttributeValueSupported( Attribute attrval, DocFlavor flavor, AttributeSet attributes )
  {
    return false;
  }

  @Override
  public AttributeSet getUnsupportedAttributes( DocFlavor flavor, AttributeSet attributes )
  {
    return null;
  }

  @Override
  public Object getSupportedAttributeValues( Class category, DocFlavor flavor, AttributeSet attributes )
  {
    return null;
  }

}
