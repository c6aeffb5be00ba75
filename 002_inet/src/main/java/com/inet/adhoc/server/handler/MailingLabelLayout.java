package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.FormattedField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.ReportProperties;
import com.inet.report.Section;
import com.inet.report.i18n.ReportErrorCode;

import java.util.HashMap;
import java.util.List;

/**
 * Rearrange FieldElements in section for Mailing Label.
 */
public class MailingLabelLayout {

    private HashMap<String, Element> formatProperties;

    /**
     * Constructor.
     * 
     * @param formatProperties Map with additional format properties.
     */
    public MailingLabelLayout( HashMap<String, Element> formatProperties ) {
        // Null is rejected, so each field's format lookup can run without a null check; a missing
        // key still yields null.
        if( formatProperties == null ) {
            throw new IllegalArgumentException( "Parameter 'formatProperties' is null." );
        }
        this.formatProperties = formatProperties;
    }

    /**
     * Copies the first FieldElement for every field and arranges the copies
     * within the mailing label.
     * 
     * @param fields The fields list.
     * @param fieldElements The FieldElements to rearrange.
     * @throws ReportException throw exception when elements are too small
     */
    public void arrangeMailingLabels( List<FormattedField> fields, List<FieldElement> fieldElements )
            throws ReportException {
        FieldElement element = fieldElements.get( 0 );
        Engine engine = element.getEngine();

        if( (element.getWidth() == 0) || (element.getHeight() == 0) ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.mailingLabelsZeroWidthHeight,
                    element.paramString() );
        }
        ReportProperties reportProps = engine.getReportProperties();
        if( reportProps.getLabelHeight() <= 0 ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.mailingLabelsZeroMailingLabelHeight );
        }

        // The copy is taken before the template is removed, so every pasted field keeps the
        // template's size and formatting.
        Object base = element.copy();
        Section section = (Section)element.getParent();
        int columns = 1;
        int rows;
        int baseY = element.getY();
        // The row pitch includes the template's top offset, so every row keeps the same gap above
        // it.
        int elementHeight = baseY + element.getHeight();

        // Ratio of label height to the height all fields need stacked in one column. With label
        // height 1440, y 20, height 220 (elementHeight 240) and 8 fields, count is 0.75, so the
        // fields do not fit in one column.
        double count = reportProps.getLabelHeight() / ((double)fields.size() * (double)elementHeight);
        if( count < 1 ) {
            //Number of elements exceeds mailing label height. We have to get a new mailing label arrangement.
            rows = (int)(reportProps.getLabelHeight() / elementHeight);
            columns = (int)Math.ceil(fields.size() / (double)rows);
        }

        // Each column gets an equal share of the label width, less the template's left offset.
        // With 2 columns on a 4000-wide label and x 40, each field is 1960 wide.
        int elementWidth = (((int)reportProps.getLabelWidth() / columns) - element.getX()); // get the element width minus x position.
        // Stops when the share per column is under 100 units, for example when too many columns
        // are forced by a short label.
        if( (columns == 0) || (elementWidth < 100) ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.mailingLabelsSmallMailingLabelWidthHeight );
        }
        int i = 0;
        int j = -1;
        int baseX = -1;
        // Fields fill a row across the columns first, then move to the next row. At i == 0 both
        // branches reach column 0, row 0.
        while( i < fields.size() ) {
            if( i == 0 ) {
                if( (columns == 1) ) {
                    baseX = 0;
                    j++;
                } else {
                    baseX++;
                    j = 0;
                }
            } else if( (i % columns) == 0 ) {
                baseX = 0;
                j++;
            } else {
                baseX++;
            }
            FormattedField formattedField = fields.get( i );
            Field field = ReportModelConverter.findField( engine, formattedField.getField() );
            Element fieldEle;
            // value type 14 is placed as a database picture
            if( formattedField.getField().getValueType() == 14 ) {
                // The 100 x 100 size is temporary. Height is set from the template here, and width
                // and position are set below.
                fieldEle = section.addDatabasePicture( field, 0, 0, 100, 100 );
                fieldEle.setHeight( element.getHeight() );
            } else {
                fieldEle = section.pasteElement( base );
                fieldEle.setField( field );
                FieldUtils.applyFormat( fieldEle, formattedField.getFormat(), formatProperties.get( field.getName() ) );
            }
            fieldEle.setWidth( elementWidth );
            // Each column repeats the template's x offset as a gutter. Column 1 in the example
            // starts at 1 * (40 + 1960) + 40 = 2040.
            fieldEle.setX( (baseX * (element.getX() + elementWidth)) + element.getX() );
            fieldEle.setY( (j * elementHeight) + element.getY() );
            i++;
        }
        ((Section)element.getParent()).remove( element );
    }
}
