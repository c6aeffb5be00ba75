/*
 * Converts mailing-label settings between an engine's ReportProperties and a MailingLabel model
 * element. createLabelPage reads label size, gaps, margins and direction from the engine, matches
 * them against the preset labels and offers the result as a page's user choice.
 * applyLabelProperties writes a chosen label back to the engine, or switches label format off when
 * no element is given. isLabelFormat is the test createLabelPage relies on, and failures to read
 * properties are logged as warnings instead of thrown.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.MailingLabel;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;

import java.awt.Insets;

/**
 * Specific methods for creating Mailing Labels.
 */
public class MailingLabelHandler implements LabelFormatHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Page createLabelPage( Engine newEngine, ReportState state ) {
        if( state.isEmptyReport() ) {
            return null;
        }

        // If reading the properties fails, this stays null and the check below returns no page;
        // the exception is logged only when warnings are enabled.
        ReportProperties newReportProps = null;
        try {
            newReportProps = newEngine.getReportProperties();
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
        }
        // A page is produced only when multiple-column format is on and both label width and
        // height are above zero.
        if( !isLabelFormat( newEngine ) || (newReportProps == null) ) {
            return null;
        }
        Page page = new Page( PageType.MailingLabel );
        int width = newReportProps.getLabelWidth();
        int height = newReportProps.getLabelHeight();
        int horizontal = newReportProps.getHorizontal();
        int vertical = newReportProps.getVertical();
        Insets margins = new Insets( newReportProps.getMarginTop(), newReportProps.getMarginLeft(),
                newReportProps.getMarginBottom(), newReportProps.getMarginRight() );
        // This unnamed label is used only to compare its layout against the presets.
        MailingLabel pageLabel = new MailingLabel( "", width, height, horizontal, vertical, margins );
        MailingLabel userChoice = null;
        for( int i = 0; i < MailingLabel.presets.length; i++ ) {
            // look for a predefined mailing label with the same layout
            if( pageLabel.isSameLayout( MailingLabel.presets[i] ) ) {
                // The first preset with a matching layout wins, and its duplicate gets the
                // direction flag below.
                userChoice = MailingLabel.presets[i].duplicate();
                break;
            }
        }
        // if we can't find a predefined label make a custom label
        if( userChoice == null ) {
            // With no matching preset, the same measurements are kept under the custom name key.
            userChoice = new MailingLabel( "mailingLabels.custom", width, height, horizontal, vertical, margins );
        }
        // Direction is not part of the layout match, so it is copied from the properties for
        // preset and custom labels alike.
        userChoice.setRightDown( newReportProps.isAcrossThenDown() );
        page.setUserChoices( userChoice );
        return page;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine applyLabelProperties( Engine engine, ModelElement modelElement, ReportState state,
            RenderContext context ) throws ReportException {
        ReportProperties reportProps = engine.getReportProperties();
        // Casting null yields null, so a null element reaches the branch below; an element of
        // another type throws ClassCastException here.
        MailingLabel label = (MailingLabel)modelElement;
        if( modelElement == null ) {
            // Zero width and height make isLabelFormat return false from now on; margins and gaps
            // are left as they were.
            reportProps.setFormatWithMultipleColumns( false );
            reportProps.setLabelWidth( 0 );
            reportProps.setLabelHeight( 0 );
        } else {
            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( "[AdHoc] set mailing label properties" );
            }
            reportProps.setFormatWithMultipleColumns( true );
            reportProps.setMarginTop( 0 );
            reportProps.setMarginBottom( 0 );
            reportProps.setMarginLeft( 0 );
            reportProps.setMarginRight( 0 );
            Insets margins = label.getMargins();
            reportProps.setMarginTop( margins.top );
            reportProps.setMarginBottom( margins.bottom );
            reportProps.setMarginLeft( margins.left );
            reportProps.setMarginRight( margins.right );
            // The int casts drop any fractional part of the label's sizes and gaps.
            reportProps.setLabelWidth( (int)label.getWidth() );
            reportProps.setLabelHeight( (int)label.getHeight() );
            reportProps.setHorizontal( (int)label.getHgap() );
            reportProps.setVertical( (int)label.getVgap() );
            reportProps.setAcrossThenDown( label.isRightDown() );
            reportProps.setFormatGroupsWithMultipleColumn( false );
            reportProps.setFormPrint( false );
            reportProps.setLabelName( label.getName() );
        }
        return engine;
    }

    /**
     * Returns true if engines reportProperties has labelWidth > 0 and labelHeight > 0.
     * 
     * @param engine the engine
     * @return true if engines reportProperties has labelWidth > 0 and labelHeight > 0.
     */
    public static boolean isLabelFormat( Engine engine ) {
        try {
            ReportProperties props = engine.getReportProperties();
            // All three conditions must hold; for example, width 200 with height 0 returns false.
            return props.isFormatWithMultipleColumns() && (props.getLabelWidth() > 0) && (props.getLabelHeight() > 0);
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
        }
        // Reached only when reading the properties threw.
        return false;
    }

}
