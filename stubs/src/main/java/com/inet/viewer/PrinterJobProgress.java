/*
 * Stand-in for the viewer's print job. The viewer stand-in renders no pages, so the job fails with a message
 * instead of printing.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Prints a report with a printer job. The pages of the report would come from the renderer of the viewer, which the
 * stand-in does not have: the job asks the render data for its page count and then reports that it cannot render
 * the pages.
 */
public class PrinterJobProgress extends Progress
{
    private final PrinterJob job;

    private final PrintRequestAttributeSet attributes;

    private final RenderData data;

    /**
     * Creates the print job.
     * @param parent the component over which errors are shown, may be null
     * @param job the printer job
     * @param attributes the print attributes
     * @param data the source of the report
     */
    public PrinterJobProgress( Component parent, PrinterJob job, PrintRequestAttributeSet attributes, RenderData data )
    {
        super( parent );
        this.job = job;
        this.attributes = attributes;
        this.data = data;
    }

    /**
     * Fails: the pages cannot be rendered.
     * @throws Exception always
     */
    @Override
    protected void doWork() throws Exception
    {
        int pages = data.getPageCount();
        throw new UnsupportedOperationException( "The viewer stand-in renders no pages, so the " + pages + " pages of the report are not printed." );
    }
}
