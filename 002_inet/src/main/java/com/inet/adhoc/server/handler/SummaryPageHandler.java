/*
 * Builds the summary page model from a report's summary fields and writes edited summary fields
 * back into the report. createLabelPage returns a Summary page, and only a ready report gets its
 * user choices and table fields filled in. applyLabelProperties works in one of two ways. For a
 * ready report it updates the summary fields by position. For other states it creates new summary
 * fields, each with a field element placed in a matching area, lined up with the detail element it
 * summarizes and moved down to avoid overlap, and then removes summaries that depend on excluded
 * sources.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SummaryField;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the summary page. Converts SummaryField between Engine and model.
 */
public class SummaryPageHandler implements LabelFormatHandler {

    @Override
    public Page createLabelPage( Engine report, ReportState state )
    {
        // An empty report always gets a bare Summary page with no data, before the engine is
        // queried.
        if( state.isEmptyReport() )
        {
            return new Page( PageType.Summary );
        }

        try
        {
            // A non-empty report only gets a page when it already has summary fields; otherwise,
            // or if reading the fields fails, null is returned below.
            if( report.getFields().getSummaryFieldsCount() > 0 )
            {
                Page page = new Page( PageType.Summary );
                SumsPageData data = new SumsPageData();

                // Only ready reports carry the current summary fields as user choices and the
                // table fields as data; other states get an empty SumsPageData.
                if( state.isReadyReport() )
                {
                    page.setUserChoices( collectSummaryFields( report ) );
                    ValueObjectList<ReportField> report2 = ReportModelConverter.loadTableFields( report );
                    data.setFields( report2 == null ? null : report2.getItems() );
                }
                page.setPageData( data );

                return page;
            }
        }
        catch( ReportException ex )
        {
            // never mind
        }
        // Reached when the report has no summary fields or the engine throws a ReportException.
        return null;
    }

    /**
     * Converts each summary field of the report, in index order, into its model form.
     */
    private ValueObjectList<SummaryField2> collectSummaryFields( Engine report )
    {
        List<SummaryField2> fields = new ArrayList<SummaryField2>();
        try
        {
            // The count is re-read on each pass; a ReportException ends the loop, and the fields
            // converted so far are still returned.
            for( int i = 0; i < report.getFields().getSummaryFieldsCount(); i++ )
            {
                SummaryField field = report.getFields().getSummaryField( i );
                fields.add( ReportModelConverter.toSummaryModel( field ) );
            }
        }
        catch( ReportException e )
        {
            // never mind: return the fields collected so far
        }
        return new ValueObjectList<>( fields );
    }

    @Override
    public Engine applyLabelProperties( Engine report, ModelElement modelElement, ReportState state, RenderContext context ) throws ReportException
    {
        // The model element is cast without a check, so callers must pass a ValueObjectList of
        // SummaryField2.
        ValueObjectList<SummaryField2> fields = (ValueObjectList<SummaryField2>)modelElement;
        Fields reportFields = report.getFields();
        // Ready reports map the model list onto summary fields by position: item n updates summary
        // field n, or a new field is appended when n is past the end.
        if( state.isReadyReport() )
        {
            // A null item list returns the report unchanged.
            if( fields.getItems() == null )
            {
                return report;
            }
            int index = 0;
            for( SummaryField2 sumField : fields.getItems() )
            {
                setSummaryField( report, index++, sumField );
            }
        }
        else
        {
            // Non-ready reports add new summary fields only when the model list is non-empty.
            if( fields != null && fields.getSize() > 0 )
            {
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.debug( "[AdHoc] set sum fields properties" );
                }
                applySummaryProperties( report, fields, state );
            }

            // Remove all SummaryFields that depend on sources that have been excluded
            int i = 0;
            // The index advances only when nothing was removed, because a removal shifts the
            // following summary fields down; e.g. with three fields where the first depends on an
            // excluded source, index 0 is checked twice.
            while( i < reportFields.getSummaryFieldsCount() )
            {
                SummaryField summaryField = reportFields.getSummaryField( i );
                if( ReportModelConverter.dependsOnExcludedSource( summaryField ) )
                {
                    reportFields.removeSummaryField( i );
                }
                else
                {
                    i++;
                }
            }
        }
        return report;
    }

    /**
     * Walks every area and picks the ones that receive summary elements by report state. A layout
     * report uses areas that already hold filtered field elements and takes the first one as
     * template. An empty report uses areas of type 3 or 6 and gets plain new elements.
     */
    private void applySummaryProperties( Engine report, ValueObjectList<SummaryField2> fields, ReportState state ) throws ReportException
    {
        for( int index = 0; index < report.getAreaCount(); index++ )
        {
            Area area = report.getArea( index );
            List<FieldElement> areaFieldElements = ReportModelConverter.findElementsInArea( area, FieldElement.class );
            areaFieldElements = FieldUtils.filterFieldElements( areaFieldElements, 11 );

            if( state.isLayoutReport() )
            {
                if( areaFieldElements.size() > 0 )
                {
                    // Use properties of the first existing summary for all other summaries
                    FieldElement summaryElem = areaFieldElements.get( 0 );
                    addSummaryElements( report, area, fields.getItems(), summaryElem );
                }
            }
            else if( state.isEmptyReport() )
            {
                if( area.getType() == 3 || area.getType() == 6 )
                {
                    addSummaryElements( report, area, fields.getItems(), null );
                }
            }
        }
    }

    /**
     * For each model summary, this finds the detail-area element that shows the summarized field
     * and registers a uniquely named summary field. It then sets a running total or a group from
     * the area type and places a field element in the section of the target area that has the same
     * index as the detail element's section.
     */
    private void addSummaryElements( Engine report, Area area, List<SummaryField2> sumFields, FieldElement template ) throws ReportException
    {
        Area f = report.getArea( "D" );
        Object fieldProps = null;
        if( template != null )
        {
            // The template is copied once, and that same copy is pasted for every summary.
            fieldProps = template.copy();
        }

        for( SummaryField2 summaryField2 : sumFields )
        {
            // Works on a copy, so renaming for uniqueness does not change the caller's model item.
            summaryField2 = summaryField2.copy();
            Field field = ReportModelConverter.findField( report, summaryField2.getField() );
            Element pageElem = findElementForField(f, field);
            // Summaries whose field has no element in the detail area are skipped, since there is
            // no position to align with.
            if( pageElem == null || pageElem.getField() == null )
            {
                continue;
            }

            uniquifySummaryName(report.getFields(), summaryField2);

            // Created with operation 20, then overwritten from the model by applySummaryField.
            SummaryField summaryField = report.getFields().addSummaryField(field, 20, summaryField2.getName());
            ReportModelConverter.applySummaryField( report, summaryField, summaryField2 );

            switch( area.getType() )
            {
                // Area types 1 and 4 get a running total, which is reset by the group name field
                // of the group at index getGroupCount when the report has groups.
                case 1:
                case 4:
                    summaryField.setRunningTotal( true );
                    if( report.getGroupCount() > 0 )
                    {
                        summaryField.setResetField( report.getGroup( report.getGroupCount() ).getGroupNameField() );
                    }
                    break;
                // Area types 5 and 6 bind the summary to the group whose header or footer is this
                // area; if no group matches, the group is set to null.
                case 5:
                case 6:
                    summaryField.setGroup( findGroupForArea( area, report ) );
                    break;
            }

            // Create a field element representing the new summary field
            Section sourceSect = (Section) pageElem.getParent();
            // Takes the section at the same index as the detail element's section, creating it if
            // the area does not have it.
            Section sect = FieldUtils.getOrCreateSection( area, sourceSect.indexOf() );
            FieldElement summaryFieldElement;
            // Without a template, a new 1200 by 255 element is created and made bold; with one,
            // the copied template is pasted so that its formatting is reused.
            if( template == null )
            {
                // create a new FieldElement
                summaryFieldElement = area.getSection( 0 ).addFieldElement( summaryField, 0, 0, 1200, 255 );
                summaryFieldElement.setBold( true );
            }
            else
            {
                // paste the formatted FieldElement into the section
                summaryFieldElement = (FieldElement) sect.pasteElement( fieldProps );
            }
            summaryFieldElement.setField( summaryField );

            int valueType = pageElem.getField().getValueType();
            int align = FieldUtils.mapFormatType( pageElem.getHorAlign(), valueType );
            // For alignment value 3 the right edges line up: a detail element at x 1000 with width
            // 2000 and a summary of width 1200 gives x 1800; the result is clamped at 0.
            if( align == 3 )
            {
                summaryFieldElement.setX( Math.max( 0, pageElem.getX() + pageElem.getWidth() - summaryFieldElement.getWidth() ) );
            }
            else
            {
                summaryFieldElement.setX( pageElem.getX() );
            }
            summaryFieldElement.setHorAlign( align );
            // Summary operations 6 and 9 get zero decimal places.
            if( summaryField.getSummaryOperation() == 6 || summaryField.getSummaryOperation() == 9 )
            {
                summaryFieldElement.setNDecimalPlaces( 0 );
            }

            // avoid overlap of summary fields
            avoidOverlap( summaryFieldElement );
        }
    }

    /**
     * Moves the new element below each field element in its section that it intersects, in element
     * order, and keeps its original y as the extra gap; e.g. original y 20 and an overlapping
     * field at y 20 with height 255 moves it to y 295.
     */
    private void avoidOverlap( FieldElement createdFieldElement )
    {
        Section section = ((Section) createdFieldElement.getParent());
        int yGapOriginal = createdFieldElement.getY();
        Element[] fieldsInSection = section.getElements();
        for( Element field : fieldsInSection )
        {
            // Only elements of type 36 whose field does not depend on an excluded source are
            // compared, and never the new element itself.
            if( field.getType() == 36 && !ReportModelConverter.dependsOnExcludedSource( ((FieldElement)field).getField() ))
            {
                if( field.getType() == 36 && field != createdFieldElement )
                {
                    Rectangle rectCreated = new Rectangle( createdFieldElement.getX(), createdFieldElement.getY(), createdFieldElement.getWidth(), createdFieldElement.getHeight() );
                    if( rectCreated.intersects( field.getX(), field.getY(), field.getWidth(), field.getHeight() ) )
                    {
                        createdFieldElement.setY( field.getY() + field.getHeight() + yGapOriginal );
                    }
                }
            }
        }
    }

    /**
     * Try to give the summary field a unique name.
     *
     * @param reportFields
     *            the fields of the report
     * @param summaryField2
     *            the new summary field
     */
    private void uniquifySummaryName(Fields reportFields, SummaryField2 summaryField2)
    {
        // Keeps the model name when no summary field uses it. Otherwise it appends " #" and the
        // smallest free number from 1, e.g. "Total" taken and "Total #1" taken gives "Total #2".
        String originalName = summaryField2.getName();
        if (reportFields.getSummaryField(originalName) == null)
        {
            return;
        }
        originalName += " #";
        int i = 1;
        while (reportFields.getSummaryField(originalName + i) != null)
        {
            i++;
        }
        summaryField2.setName(originalName + i);
    }

    /**
     * Groups are numbered from 1 to getGroupCount; a ReportException is logged as a warning and
     * yields null, as does finding no match.
     */
    private Group findGroupForArea( Area area, Engine report )
    {
        try
        {
            for( int i = 1; i <= report.getGroupCount(); i++ )
            {
                Group group = report.getGroup( i );
                if( group.getHeader() == area || group.getFooter() == area )
                {
                    return group;
                }
            }
        }
        catch( ReportException e )
        {
            if( BaseUtils.isWarning() )
            {
                BaseUtils.warning( e );
            }
        }
        return null;
    }

    /**
     * Returns the first element of type 36 or 48, in section order, that holds exactly this field
     * instance, compared by identity; returns null when none does.
     */
    private Element findElementForField( Area area, Field field )
    {
        for( int sectNr = 0; sectNr < area.getSectionCount(); sectNr++ )
        {
            Section sect = area.getSection( sectNr );

            for( Element elem : sect.getElements() )
            {
                if( (elem.getType() == 36 || elem.getType() == 48) && elem.getField() == field )
                {
                    return elem;
                }
            }
        }
        return null;
    }

    /**
     * An existing summary field at this index is updated in place with name, field and operation.
     * Otherwise a new one is appended that is not a running total, has summary type 0 and shows no
     * percent value. The secondary field is set only when the model has one, while nth is always
     * set.
     */
    private void setSummaryField( Engine report, int index, SummaryField2 sumField ) throws ReportException
    {
        SummaryField summaryField = null;

        String summaryName = sumField.getName();
        Fields reportFields = report.getFields();
        // Converts the model's operation into the engine's operation code before either branch
        // uses it.
        int sumOperation = ReportModelConverter.fromSummaryOperation( sumField.getOperation() );
        Field field = ReportModelConverter.findField( report, sumField.getField() );

        if( index < reportFields.getSummaryFieldsCount() )
        {
            // we have pre-existing summary field, change its properties
            summaryField = reportFields.getSummaryField( index );
            summaryField.setName( summaryName );
            summaryField.setField( field );
            summaryField.setSummaryOperation( sumOperation );
        }
        else
        {
            // we create a new summary field
            summaryField = reportFields.addSummaryField( field, sumOperation, summaryName );
            summaryField.setRunningTotal( false );
            summaryField.setSummaryFieldType( 0 );
            summaryField.setShowPercentVal( false );
        }

        if( sumField.getSecondaryField() != null )
        {
            summaryField.setField2nd( ReportModelConverter.findField( report, sumField.getSecondaryField() ) );
        }
        summaryField.setSummaryNth( sumField.getNth() );
    }
}
