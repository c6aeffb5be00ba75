/*
 * Adapts the PrinterJob API so that printing code can draw into an ImagePrintService.
 * setPrintService must be given an ImagePrintService and setPrintable must supply the painter
 * before print(attributes) is called. That call wraps the painter as a PRINTABLE document and runs
 * a job from the service, which stores the page images. Most other PrinterJob methods are empty or
 * return null, false or 0.
 */
package com.inet.designer.viewer;

import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Printer job that prints into an ImagePrintService
 */
public class ImagePrinterJob
  extends PrinterJob
{

  /**
   * Must be set through setPrintService before print(attributes) is called.
   */
  private ImagePrintService printService;

  private Printable printable;

  /**
   * Create ImagePrinterJob.
   */
  public ImagePrinterJob()
  {
  }

  @Override
  public void cancel()
  {
  }

  @Override
  public PageFormat defaultPage( PageFormat page )
  {
    return null;
  }

  @Override
  public int getCopies()
  {
    return 0;
  }

  @Override
  public String getJobName()
  {
    return null;
  }

  @Override
  public String getUserName()
  {
    return null;
  }

  @Override
  public boolean isCancelled()
  {
    return false;
  }

  @Override
  public PageFormat pageDialog( PageFormat page ) throws HeadlessException
  {
    return null;
  }

  @Override
  public void setPrintService( PrintService service )
  {
    // Any service that is not an ImagePrintService makes this cast throw ClassCastException.
    this.printService = (ImagePrintService)service;
  }

  @Override
  public PrintService getPrintService()
  {
    return this.printService;
  }

  /**
   * The no-argument print does nothing; only the overload that takes an attribute set renders
   * pages.
   */
  @Override
  public void print() throws PrinterException
  {
  }

  /**
   * A null printable makes the SimpleDoc constructor throw IllegalArgumentException before the try
   * block. Failures inside the job are discarded here after ImagePrintJob has logged them.
   */
  @Override
  public void print( PrintRequestAttributeSet attributeSet ) throws PrinterException
  {
    // Create the Doc object
    SimpleDoc doc = new SimpleDoc( printable, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null );
    try
    {
      // This causes the print job to run.
      printService.createPrintJob().print( doc, attributeSet );
    }
    catch( Exception ex )
    {
    }
  }

  @Override
  public boolean printDialog() throws HeadlessException
  {
    return false;
  }

  @Override
  public void setCopies( int copies )
  {
  }

  @Override
  public void setJobName( String jobName )
  {
  }

  /**
   * Pageable documents are ignored, as is the PageFormat of the two-argument setPrintable; only
   * the painter from setPrintable(Printable) is printed.
   */
  @Override
  public void setPageable( Pageable document ) throws NullPointerException
  {
  }

  @Override
  public void setPrintable( Printable painter )
  {
    this.printable = painter;
  }

  @Override
  public void setPrintable( Printable painter, PageFormat format )
  {
  }

  @Override
  public PageFormat validatePage( PageFormat page )
  {
    return null;
  }

}
