/*
 * Tests PageLayoutModel without a dialog: each test builds it from a fresh empty report, changes
 * some values and calls writeTo, then reads the report properties or a new model built from them.
 * The cases cover paper, orientation, margins and label layout, user defined paper sizes, the
 * tristate suppression of a page header with several sections, the form print flag chosen by
 * layout type, and defaults saved from one report and applied to another through
 * PageLayoutDialog.applyDefaults. A new engine is made before each test, so no test sees another's
 * settings.
 */
package com.inet.designer.dialog.pagelayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.LabelFormat;
import com.inet.designer.LabelManufacturer;
import com.inet.designer.RunningDesigner;
import com.inet.report.Area;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportProperties;
import com.inet.report.i18n.PageFormat;

/**
 * The model of the page layout dialog reads the paper, the margins and the label layout of a report and writes the
 * choice of the user back.
 */
public class PageLayoutModelTest
{
    private Engine engine;

    private ReportProperties props;

    @BeforeEach
    void createReport() throws Exception
    {
        TestSetup.init();
        engine = RDC.createEmptyEngine( "java" );
        props = engine.getReportProperties();
    }

    @Test
    void readsThePageLayoutAndWritesTheChoiceBack() throws Exception
    {
        // A label from the second manufacturer's list; the model must find this same instance from
        // the name set on the report, which assertSame checks below.
        LabelFormat label = LabelManufacturer.getManufacturers().get( 1 ).getLabels().iterator().next();
        // The first argument comes back as the model's orientation and the second as the id of its
        // paper format.
        props.setPaperOrient( 2, 1 );
        props.setMarginLeft( 500 );
        props.setMarginRight( 600 );
        props.setMarginTop( 700 );
        props.setMarginBottom( 800 );
        props.setLabelName( label.getLabel() );
        props.setLabelWidth( 3000 );
        props.setLabelHeight( 1500 );
        props.setHorizontal( 100 );
        props.setVertical( 200 );

        PageLayoutModel model = new PageLayoutModel( engine );
        assertEquals( 1, model.getPaperFormat().getId() );
        assertEquals( 2, model.getOrientation() );
        // Compared with the width the report itself reports, so the model must copy it as it is.
        assertEquals( props.getPaperWidth(), model.getPaperWidth() );
        assertEquals( 800, model.getBottomMargin() );
        assertEquals( 500, model.getLeftMargin() );
        assertSame( LayoutType.LABEL, model.getLayoutType() );
        assertSame( label, model.getLabelFormat() );
        assertSame( label.getGroup(), model.getManufacturer() );
        assertEquals( 3000, model.getLabelWidth() );
        assertEquals( 200, model.getVerticalGap() );

        model.setPaperFormat( PageFormat.A4 );
        model.setOrientation( 1 );
        model.setTopMargin( 1000 );
        // Switching to multicolumn clears the label name on write, while the label width set next
        // is still written.
        model.setLayoutType( LayoutType.MULTICOLUMN );
        model.setLabelWidth( 4000 );
        model.writeTo( engine );
        // Writing A4 with orientation 1 gives paper format 9 and A4's width and height unswapped;
        // compare the A5 case with orientation 2 in paperSizes.
        assertEquals( 9, props.getPaperFormat() );
        assertEquals( PageFormat.A4.getWidth(), props.getPaperWidth() );
        assertEquals( PageFormat.A4.getHeight(), props.getPaperHeight() );
        assertEquals( 1000, props.getMarginTop() );
        // The right margin was never set on the model, so the 600 read from the report is written
        // back unchanged.
        assertEquals( 600, props.getMarginRight() );
        assertNull( props.getLabelName() );
        assertTrue( props.isFormatWithMultipleColumns() );
        assertEquals( 4000, props.getLabelWidth() );
    }

    /**
     * Only a user defined paper keeps the width and height of the model; a report with a paper id that no format has
     * is read as user defined.
     */
    @Test
    void paperSizes() throws Exception
    {
        // The model's paper format for this report reports id 256, the user defined one, and keeps
        // the 7000 by 9000 size.
        props.setPaperOrient( 1, 200 );
        props.setPaperWidth( 7000 );
        props.setPaperHeight( 9000 );
        PageLayoutModel model = new PageLayoutModel( engine );
        assertEquals( 256, model.getPaperFormat().getId() );

        // Only the width changes, so after the write the height stays 9000 and the id stays 256.
        model.setPaperWidth( 8000 );
        model.writeTo( engine );
        assertEquals( 256, props.getPaperFormat() );
        assertEquals( 8000, props.getPaperWidth() );
        assertEquals( 9000, props.getPaperHeight() );

        model.setPaperFormat( PageFormat.A5 );
        // Orientation 2 swaps A5's sizes on write: the report's width becomes A5's height and its
        // height A5's width, and a new model reads orientation 2 again.
        model.setOrientation( 2 );
        model.writeTo( engine );
        assertEquals( PageFormat.A5.getHeight(), props.getPaperWidth() );
        assertEquals( PageFormat.A5.getWidth(), props.getPaperHeight() );
        assertEquals( 2, new PageLayoutModel( engine ).getOrientation() );
    }

    /**
     * The page header shows as suppressed, shown or mixed; a mixed state is written back unchanged.
     */
    @Test
    void suppressionOfThePageHeader() throws Exception
    {
        Area header = engine.getArea( 1 );
        header.addSection();
        header.getSection( 1 ).setSuppress( true );
        // One of two sections suppressed gives the mixed state 2 and sets the tristate flag.
        PageLayoutModel model = new PageLayoutModel( engine );
        assertEquals( 2, model.getSuppressHeader() );
        assertTrue( model.isSuppressHeaderTristate() );

        // Writing the mixed state leaves each section as it was: section 0 stays shown and section
        // 1 stays suppressed.
        model.writeTo( engine );
        assertFalse( header.getSection( 0 ).isSuppress() );
        assertTrue( header.getSection( 1 ).isSuppress() );

        // 0 suppresses every section, and a new model then reads 0; 1 shows every section, which
        // clears section 1.
        model.setSuppressHeader( 0 );
        model.writeTo( engine );
        assertTrue( header.getSection( 0 ).isSuppress() );
        assertEquals( 0, new PageLayoutModel( engine ).getSuppressHeader() );

        model.setSuppressHeader( 1 );
        model.writeTo( engine );
        assertFalse( header.getSection( 1 ).isSuppress() );
    }

    /**
     * The report prints on forms as the form print setting of its layout type says.
     */
    @Test
    void formPrintFollowsTheLayoutType() throws Exception
    {
        PageLayoutModel model = new PageLayoutModel( engine );
        // The multicolumn form print flag has no effect while the model keeps the layout type it
        // read from the new report; only after switching to multicolumn does writeTo set form
        // print.
        model.setFormPrintMulticolumn( true );
        model.writeTo( engine );
        assertFalse( props.isFormPrint() );

        model.setLayoutType( LayoutType.MULTICOLUMN );
        model.writeTo( engine );
        assertTrue( props.isFormPrint() );
    }

    /**
     * The settings saved as default are what the page layout dialog gives a report when its defaults are applied.
     */
    @Test
    void savedDefaultsAreAppliedToAnotherReport() throws Exception
    {
        PageLayoutModel model = new PageLayoutModel( engine );
        model.setPaperFormat( PageFormat.A5 );
        model.setOrientation( 2 );
        model.setLeftMargin( 321 );
        model.setLayoutType( LayoutType.MULTICOLUMN );
        model.setLabelWidth( 2500 );
        // The saved defaults live outside this engine, so a second empty report can receive them;
        // applyDefaults is run on the event thread.
        model.saveAsDefault();

        Engine other = RDC.createEmptyEngine( "java" );
        RunningDesigner.onEdt( () -> {
            PageLayoutDialog.applyDefaults( other );
            return null;
        } );
        ReportProperties applied = other.getReportProperties();
        // 11 is the paper id written for A5 here, and the width equals A5's height because
        // orientation 2 was saved as well.
        assertEquals( 11, applied.getPaperFormat() );
        assertEquals( PageFormat.A5.getHeight(), applied.getPaperWidth() );
        assertEquals( 321, applied.getMarginLeft() );
        assertTrue( applied.isFormatWithMultipleColumns() );
        assertEquals( 2500, applied.getLabelWidth() );
    }
}
