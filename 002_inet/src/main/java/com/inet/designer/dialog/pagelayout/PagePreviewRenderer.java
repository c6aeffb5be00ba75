package com.inet.designer.dialog.pagelayout;

import com.inet.designer.DesignerRenderData;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Box;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.Line;
import com.inet.report.Paragraph;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.TableSource;
import com.inet.report.TextPart;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Utility class to render the page preview image displayed in the PageLayoutDialog.
 */
public class PagePreviewRenderer
{
    private PageLayoutModel model;

    /**
     * Null when verification fails, the preview size is empty, or nothing has been rendered yet.
     * Written by the render thread and read while painting.
     */
    private Image previewImage;

    /** The controller is required for verifying the settings. */
    private PageLayoutDialog controller;

    /**
     * Creates a new PagePreviewRenderer.
     * 
     * @param model the model to access the settings.
     * @param controller the controller of the dialog.
     */
    public PagePreviewRenderer( PageLayoutModel model, PageLayoutDialog controller )
    {
        super();
        this.model = model;
        this.controller = controller;
    }

    /**
     * Renders the preview image according to the given preview bounds and the current model.
     * 
     * @param clientRect the available drawing bounds for the preview image.
     * @throws InterruptedException if the rendering is interrupted
     * @throws ReportException if something is wrong with the report or the format
     */
    public void renderPreview( Rectangle clientRect ) throws InterruptedException, ReportException
    {
        try
        {
            // A non-null result from verify(false) clears the image, so the panel shows the
            // no-preview text instead of rendering invalid settings.
            if( controller.verify( false ) != null )
            {
                previewImage = null;
                return;
            }

            // compute the preview size
            Dimension dim = computePreviewSize( clientRect );
            // computePreviewSize returns 0x0 when the paper is empty or the margins plus one label
            // do not fit.
            if( dim.height <= 0 || dim.width <= 0 )
            {
                previewImage = null;
                return;
            }

            // some basic page measurements
            final int textWidth = model.getPaperWidth() - model.getLeftMargin() - model.getRightMargin();
            final int textHeight = model.getPaperHeight() - model.getTopMargin() - model.getBottomMargin();
            // Example: a text height of 15000 gives a page header and a page footer of 750 each.
            final int mainItemHeight = textHeight / 20;

            // create an Engine instance to calulate the preview page
            Engine engine = RDC.createEmptyEngine( "png" );
            Properties props = new Properties();
            props.setProperty( "background", "0xFFFFFF" );
            // Only one page side is tied to the preview size: height for portrait-shaped paper,
            // width otherwise.
            if( model.getPaperHeight() > model.getPaperWidth() )
            {
                props.setProperty( "height", String.valueOf( dim.height ) );
            }
            else
            {
                props.setProperty( "width", String.valueOf( dim.width ) );
            }
            engine.setUserProperties( props );
            model.applyEngineSettings( engine );

            // create a dummy table for the records we will store in the preview.
            TableSource table = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Query" );
            table.addColumn( "data", 11 );
            table.addColumn( "char", 11 );
            // suppress the report header and footer
            engine.getArea( 0 ).setSuppress( true );
            engine.getArea( 3 ).setSuppress( true );

            // create the page-header
            Section sd = engine.getArea( 1 ).getSection( 0 );
            sd.setBackColor( 0xF5F5F5 );
            sd.setHeight( mainItemHeight );
            addTitleText( textWidth, sd, Messages.getMessage( "Page_Header" ) );
            Line line = sd.addHorizontalLine( 0, 0, sd.getWidth() );
            line.setLineWidth( 15 );
            line.setLineStyle( 1 );
            line.setForeColor( 0x777777 );
            Section pageHeader = sd;

            // create the page-footer
            sd = engine.getArea( 4 ).getSection( 0 );
            sd.setBackColor( 0xF5F5F5 );
            sd.setHeight( mainItemHeight );
            addTitleText( textWidth, sd, Messages.getMessage( "Page_Footer" ) );
            // the footer line spans the width of the page header
            line = sd.addHorizontalLine( 0, sd.getHeight() - 1, pageHeader.getWidth() );
            line.setLineWidth( 15 );
            line.setLineStyle( 1 );
            line.setForeColor( 0x777777 );

            // create the details-section
            sd = engine.getArea( 2 ).getSection( 0 );
            // Width uses the label width for every layout except STANDARD, while height uses the
            // label height only for LABEL. All other layouts get a fixed 750.
            int detailsWidth = model.getLayoutType() == LayoutType.STANDARD ? textWidth : model.getLabelWidth();
            int detailsHeight = model.getLayoutType() == LayoutType.LABEL ? model.getLabelHeight() : 750;
            sd.setHeight( detailsHeight );

            Fields fields = engine.getFields();
            DatabaseField groupField = fields.getDatabaseField( "Query.data" );
            DatabaseField dataField = fields.getDatabaseField( "Query.char" );
            int fontSize = 560;
            // The field box never exceeds the section. Example: a 400 high label gives a 400 high
            // field placed at y 0.
            if( detailsHeight < fontSize )
            {
                fontSize = detailsHeight;
            }
            // Vertically centred. Example: (750 / 2) - (560 / 2) = 95.
            FieldElement fld = sd.addFieldElement( dataField, 0, detailsHeight / 2 - fontSize / 2, detailsWidth,
                    fontSize );
            fld.setBold( true );
            fld.setFontColor( 0x777777 );
            fld.setFontSize( 28 );
            // Query.char runs 1,1,2,2,..., so the background alternates per pair of records: rows
            // 0 and 1 ("1", odd) get grey, rows 2 and 3 get white.
            FormulaField formula = fields.addFormulaField( "isEvenCell", "local NumberVar x; if (CDBl( {Query.char} ) mod 2 = 0) then  x:=Rgb(255,255,255); else x:=Rgb(245,245,245); x; ", 3 );
            fld.setHorAlign( 2 );
            sd.setBackColorFormula( formula );
            Box box = sd.addBox( 0, 0, detailsWidth, detailsHeight );
            box.setLineWidth( 1 );
            box.setLineStyle( 1 );
            box.setForeColor( 0x777777 );

            // create the group header
            Group group = engine.addGroup( groupField );
            sd = group.getHeader().getSection( 0 );
            sd.setBackColor( 0xE6E6E6 );
            sd.setHeight( textHeight / 20 );
            // In continuous mode the text is narrowed by the 200 x offset used in addGroupText, so
            // it stays inside the details width.
            int groupTextSize = model.isContinuous() ? detailsWidth - 200 : textWidth;
            addGroupText( groupTextSize, sd, Messages.getMessage1( "groupHeader" , "" ), fields, 0xAAAAAA );

            // create the group footer
            sd = group.getFooter().getSection( 0 );
            sd.setBackColor( 0xBBBBBB );
            sd.setHeight( textHeight / 20 );
            addGroupText( groupTextSize, sd, Messages.getMessage1( "groupFooter" , ""), fields, 0xF6F6F6 );
            // A page break after each group footer only for non-STANDARD layouts that are neither
            // folded nor continuous.
            sd.setNewPageAfter( !model.isFolded() && !model.isContinuous()
                    && model.getLayoutType() != LayoutType.STANDARD );

            // add records to the preview
            String[] colNames = new String[] { "A", "B" };
            int rowCount = computeRowCount();
            // Clamped to 1..2000, so the preview always has a record, even when no label fits.
            if( rowCount > 2000 ) //limit the row-count to prevent the creation of large reports in memory
            {
                rowCount = 2000;
            }
            if( rowCount < 1 )
            {
                rowCount = 1;
            }
            Object[][] newData = new Object[rowCount][2];
            int i = 0;
            for( Object[] dstRow : newData )
            {
                // The group column alternates A, B, A, B.
                dstRow[0] = (i % 2) == 0 ? colNames[0] : colNames[1];
                dstRow[1] = String.valueOf( (i / 2) + 1 );
                i++;
            }

            engine.setData( new String[] { "Query.data", "Query.char" }, newData );

            // do the calculation
            engine.stopAfterPage( 1 );
            model.applyPageSettings( engine );
            runEngineInViewer( engine );
            // Only page 1 is fetched, because the engine stops after it. ImageIO.read yields null
            // for bytes it cannot decode, which leaves no preview.
            byte[] data = engine.getPageData( 1 );
            previewImage = ImageIO.read( new ByteArrayInputStream( data ) );
        }
        catch( IOException e )
        {
            // The previous previewImage is kept when reading fails.
            DesignerLog.logWarn( e );
        }
    }

    private void addTitleText( int width, Section sd, String title )
    {
        // Leaves a 50 margin above and below the title. Sections under 100 high get a 0 high text
        // box.
        int height = sd.getHeight() - 100;
        if( height < 0 )
        {
            height = 0;
        }
        Paragraph para = sd.addText( 0, 50, width, height ).addParagraph();
        para.setHorAlign( 2 );
        TextPart part = para.addTextPart( title );
        // Example: a 750 high section gives font size 30.
        part.setFontSize( sd.getHeight() / 25 );
        part.setFontColor( 0x777777 );
    }

    private void addGroupText( int width, Section sd, String title, Fields fields, int color ) throws ReportException
    {
        // Starts at x 200, which is why callers subtract 200 from the width in continuous mode.
        Paragraph para = sd.addText( 200, 0, width, sd.getHeight() ).addParagraph();
        para.setHorAlign( 1 );
        TextPart part = para.addTextPart( title );
        part.setFontSize( sd.getHeight() / 25 );
        part.setFontColor( color );
        FieldPart field = para.addFieldPart( fields.getSpecialField( 8 ) );
        field.setFontSize( part.getFontSize() );
        field.setFontColor( part.getFontColor() );
    }

    /**
     * Computes the preview page size according to the given drawing bounds. The given bounds depend directly on the
     * dialog size.
     * 
     * @param clientRect the available drawing bounds for the preview image.
     * @return the size of the preview image.
     */
    public Dimension computePreviewSize( Rectangle clientRect )
    {
        // compute the preview size
        int paperWidth = model.getPaperWidth();
        int paperHeight = model.getPaperHeight();
        LayoutType layout = model.getLayoutType();
        // Width checks include one label for every non-STANDARD layout, height only for LABEL. A
        // failed check returns 0x0, which means no preview.
        if( paperWidth == 0
                || paperHeight == 0
                || paperWidth < model.getLeftMargin() + model.getRightMargin()
                        + (layout != LayoutType.STANDARD ? model.getLabelWidth() : 0)
                || paperHeight < model.getTopMargin() + model.getBottomMargin()
                        + (layout == LayoutType.LABEL ? model.getLabelHeight() : 0) )
        {
            return new Dimension( 0, 0 );
        }
        // preview one page completely
        int dx = clientRect.width - 4;
        int dy = clientRect.height - 4;
        int previewWidth = dx;
        // Fits the width first, then the height. Example: dx 400, dy 300, paper 11906x16838 gives
        // height 565, which exceeds 300, so the result is 212x300.
        int previewHeight = (int)((previewWidth * (double)paperHeight) / paperWidth);
        if( previewHeight > dy )
        {
            previewHeight = dy;
            previewWidth = (previewHeight * paperWidth) / paperHeight;
        }
        return new Dimension( previewWidth, previewHeight );
    }

    private int computeRowCount()
    {
        int paperHeight = model.getPaperHeight();
        int paperWidth = model.getPaperWidth();

        int textHeight = paperHeight - model.getTopMargin() - model.getBottomMargin() * 1;
        int textWidth = paperWidth - model.getLeftMargin() - model.getRightMargin();
        int labelHeight = model.getLayoutType() == LayoutType.LABEL ? model.getLabelHeight() : 750;
        int rows = 0;
        // Without a positive label height no rows are counted.
        if( labelHeight > 0 )
        {
            // The last label needs no gap below it. Example: text 14500, label 2000, gap 500 gives
            // 5 rows with a remainder of 2000, which fits a 6th row.
            rows = (textHeight / (labelHeight + model.getVerticalGap()));
            if( textHeight % (labelHeight + model.getVerticalGap()) >= labelHeight )
            {
                //we have rest height for an additional row
                rows++;
            }
        }
        int cols = 0;
        if( model.getLabelWidth() > 0 )
        {
            // Same rule for columns: the last column needs no horizontal gap.
            cols = textWidth / (model.getLabelWidth() + model.getHorizontalGap());
            if( textWidth % (model.getLabelWidth() + model.getHorizontalGap()) >= model.getLabelWidth() )
            {
                //we have rest width for an additional column
                cols++;
            }
        }
        int rowCount = rows * cols;

        switch( model.getLayoutType() )
        {
            case STANDARD ://we show as many records as fit on the page, plus one
                // Example: a text height of 15000 with the fixed 750 gives 21 records.
                return (textHeight / labelHeight + 1) * 1;
            default :
                // Doubled so a second, overflow page exists, except when folded or continuous.
                return rowCount * ((model.isFolded() || model.isContinuous()) ? 1 : 2);//we show a page and an overflow page
        }
    }

    /**
     * Runs the given engine in a viewer.
     * For the preview creation a special render data is used that executes the current engine, never the prerender
     * engine. Also there is no prerender created.
     * 
     * @param engine the engine to run
     * @throws InterruptedException if the engine-executon was interrupted
     */
    private void runEngineInViewer( final Engine engine ) throws InterruptedException
    {
        // showError is overridden with an empty body instead of passing a null context, so render
        // errors show no popup.
        final SwingViewerContext context = new SwingViewerContext( null )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void showError( Throwable originalException, Object source )
            {
                // don't show any error-popup
                // we can't pass null to this method because some render-classes don't catch the threaded execption
            }
        };
        // Completion flag shared with the viewer's render thread and guarded by its own monitor.
        final boolean[] finished = new boolean[1];
        SwingReportViewer viewer = new SwingReportViewer( context );

        ReportView view = null;
        try
        {
            //render the report
            view = viewer.addNewReportView( new DesignerRenderData( engine, "", null )
            {
                @Override
                protected Engine checkEngine( Properties params ) throws ReportException
                {
                    // The engine is executed at most once, even if checkEngine is called again.
                    if( !finished[0] )
                    {
                        try
                        {
                            engine.execute();
                        }
                        finally
                        {
                            // Set in finally, so the wait loop below also ends when execute
                            // throws.
                            synchronized( finished )
                            {
                                finished[0] = true;
                                finished.notifyAll();
                            }
                        }
                    }
                    return engine;
                }
            } );
            synchronized( finished )
            {
                while( !finished[0] )
                {
                    // Waiting is interruptible: an interrupt from a newer render request ends this
                    // render through InterruptedException.
                    finished.wait( 10 );
                }
            }
        }
        finally
        {
            // Only the view created here is closed. If creating it failed, all views are closed.
            if( view != null ) //close the given view
            {
                viewer.closeReportView( view );
            }
            else
            { //the viewer takes care to close everything properly
                DesignerLog.logDebug( "Closed all report-views" );
                viewer.closeAllReportViews();
            }
        }
    }

    /**
     * Gets the preview image or null if no preview is available.
     * 
     * @return the preview image
     */
    public Image getPreviewImage()
    {
        return previewImage;
    }
}
