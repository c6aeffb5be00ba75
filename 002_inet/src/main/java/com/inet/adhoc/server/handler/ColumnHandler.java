/*
 * Converts the detail columns and sort order of a report into a ColumnModel page and applies an
 * edited ColumnModel back to the engine. createLabelPage chooses its content by report state. A
 * ready report offers its sort fields and table fields, a laid-out report offers the field
 * elements of detail area D or falls back to sort fields, and an empty report starts with
 * automatic fields. applyLabelProperties changes columns only for reports that are not yet ready,
 * taking the mailing-label path or the field path. Without columns it instead suppresses
 * blank-suppressed detail sections and drops field elements on excluded sources, and it hands the
 * sort fields to applySortFields in every state.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.SortField2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SpecialField;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handler for {@link ColumnModel} objects.
 */
public class ColumnHandler implements LabelFormatHandler
{
    /**
     * Returns null when a ready report has no sort fields, or when a laid-out report has neither
     * detail field elements nor sort fields. A report in none of the three states gets a page with
     * no user choices.
     */
    @Override
    public Page createLabelPage( Engine reportEngine, ReportState reportState )
    {
        Page page = new Page( PageType.Column );
        // Report is ready.
        if( reportState.isReadyReport() )
        {
            List<SortField2> sortFields = getSortFields( reportEngine );
            if( sortFields == null )
            {
                return null;
            }
            ColumnModel columnModel = new ColumnModel();
            columnModel.setAutoFields( false );
            columnModel.setSortFields( sortFields );
            page.setUserChoices( columnModel );
            page.setPageData( ReportModelConverter.loadTableFields( reportEngine ) );
        }
        // Report is arranged.
        else if( reportState.isLayoutReport() )
        {
            ColumnModel choices = new ColumnModel();
            // Field elements within detail area.
            List<FieldElement> fieldElements = null;
            // A ReportException while reading area D is only logged; fieldElements then stays null
            // and is treated like an empty list below.
            try
            {
                fieldElements = ReportModelConverter.findElementsInArea( reportEngine.getArea( "D" ),
                                                                         FieldElement.class );
            }
            catch( ReportException e2 )
            {
                if( BaseUtils.isWarning() )
                {
                    BaseUtils.warning( e2 );
                }
            }
            // Sort fields.
            List<SortField2> sortFields = getSortFields( reportEngine );
            // When columns are available, the column properties are retrieved from the report arrangement.
            if( fieldElements == null || fieldElements.size() == 0 )
            {
                // At least sort fields should be available.
                if( sortFields == null )
                {
                    return null;
                }
                else
                {
                    choices.setAutoFields( false );
                }
            }
            else
            {
                choices.setAutoFields( true );
                // Column templates are only built for reports without label format.
                if( !MailingLabelHandler.isLabelFormat( reportEngine ) )
                {
                    // DetailColumnLayout gets a width of 0 and a fresh empty map here, whereas
                    // applyFieldLayout passes the measured field width and the render context's
                    // elements.
                    DetailColumnLayout columnLayout = new DetailColumnLayout( 0, new HashMap<String, Element>() );
                    choices.setPageLayout( columnLayout.buildTemplate( fieldElements ) );
                }
            }

            page.setUserChoices( choices );
        }
        // Report is empty.
        else if( reportState.isEmptyReport() )
        {
            ColumnModel choices = new ColumnModel();
            choices.setAutoFields( true );
            page.setUserChoices( choices );
        }
        return page;
    }

    /**
     * Returns null rather than an empty list when there are no sort fields or reading them throws,
     * and callers treat null as no sort fields. Otherwise the list keeps the engine's order.
     */
    private List<SortField2> getSortFields( Engine reportEngine )
    {
        try
        {
            if( reportEngine.getFields().getSortFieldsCount() == 0 )
            {
                return null;
            }
            List<SortField2> list = new ArrayList<SortField2>();
            for( int i = 0; i < reportEngine.getFields().getSortFieldsCount(); i++ )
            {
                list.add( ReportModelConverter.toSortModel( reportEngine.getFields().getSortField( i ) ) );
            }
            return list;
        }
        catch( ReportException e )
        {
        }
        return null;
    }

    /**
     * Requires a ColumnModel, and null throws IllegalArgumentException. Column layout runs only
     * when the report is not ready, while sort fields are applied afterwards in every state.
     */
    @Override
    public Engine applyLabelProperties( Engine reportEngine, ModelElement modelElem, ReportState reportState,
                                        RenderContext renderContext ) throws ReportException
    {
        if( modelElem == null )
        {
            throw new IllegalArgumentException( "ColumnVO may not be null" );
        }
        ColumnModel vo = ( ColumnModel )modelElem;
        // Handle report is not ready.
        if( !reportState.isReadyReport() )
        {
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( "[AdHoc] set columns properties" );
            }

            List elementsLayout = vo.getColumns();
            if( elementsLayout != null && elementsLayout.size() > 0 )
            {
                // Set the position and the format of the database fields or the mailing labels according to the layout.
                if( MailingLabelHandler.isLabelFormat( reportEngine ) )
                {
                    // applyColumnsWithLayout returns at once for an empty report, so label formats
                    // are only arranged once the report has content.
                    applyColumnsWithLayout( reportEngine, vo, reportState, renderContext );
                }
                else
                {
                    applyFieldLayout( reportEngine, vo, reportState, renderContext );
                }
            }
            // When no columns are specified, suppress the detail sections that are suppressed if blank and remove
            // the field elements of excluded sources.
            else
            {
                // Sections are suppressed only for a laid-out report, but field elements on
                // excluded sources are removed in any state that is not ready.
                if( reportState.isLayoutReport() )
                {
                    Area area = reportEngine.getArea( "D" );
                    for( int i = 0; i < area.getSectionCount(); i++ )
                    {
                        Section section = area.getSection( i );
                        if( section.getSuppressIfBlank() )
                        {
                            section.setSuppress( true );
                        }
                    }
                }
                removeBlankFieldElements( reportEngine.getArea( "D" ) );
            }
        }
        // Define sorting of data.
        applySortFields( vo.getSortFields(), reportEngine );

        return reportEngine;
    }

    /**
     * Only field elements kept by FieldUtils.filterFieldElements with 14 are arranged. Exactly one
     * is laid out by MailingLabelLayout, several are bound to the columns by ElementBinder, and
     * none leaves the report unchanged.
     */
    private void applyColumnsWithLayout( Engine reportEngine, ColumnModel vo, ReportState reportState,
                                         RenderContext renderContext ) throws ReportException
    {
        if( reportState.isEmptyReport() )
        {
            return;
        }
        if( vo.getColumns() != null && vo.getColumns().size() > 0 )
        {
            // Set absolute positions and sizes for every mailing label according to the layout.
            List<FieldElement> fieldElements = ReportModelConverter.findElementsInArea( reportEngine.getArea( "D" ),
                                                                                        FieldElement.class );
            List<FieldElement> mailingElements = FieldUtils.filterFieldElements( fieldElements, 14 );
            HashMap<String, Element> elementsMap = new HashMap<String, Element>();
            // The render context's element map is used when present; otherwise an empty local map
            // is passed in its place.
            if( renderContext != null && renderContext.getElements() != null )
            {
                elementsMap = renderContext.getElements();
            }
            if( mailingElements.size() == 1 )
            {
                MailingLabelLayout mailingFormat = new MailingLabelLayout( elementsMap );
                mailingFormat.arrangeMailingLabels( vo.getColumns(), mailingElements );
            }
            else if( mailingElements.size() > 1 )
            {
                ElementBinder elementBinder = new ElementBinder( elementsMap );
                elementBinder.fillElements( vo.getColumns(), mailingElements );
            }
        }

    }

    /**
     * For an empty report with database fields, first adds one element for a chosen field. It then
     * removes every detail field element except those with field type 14, 11 or 17 and special
     * fields of special type 6, whose width is kept. The kept elements are then laid out: one
     * through DetailColumnLayout with the model's page layout, several through ElementBinder.
     */
    private void applyFieldLayout( Engine reportEngine, ColumnModel vo, ReportState reportState,
                                   RenderContext renderContext ) throws ReportException
    {
        Fields fields = reportEngine.getFields();
        // Assumes area D has at least one section; any new element goes into the first.
        Section baseSection = reportEngine.getArea( "D" ).getSection( 0 );

        List elementsLayout = vo.getColumns();
        if( elementsLayout != null && elementsLayout.size() > 0 )
        {
            List fieldElements = ReportModelConverter.findElementsInArea( reportEngine.getArea( "D" ),
                                                                          FieldElement.class );
            if( reportState.isEmptyReport() )
            {
                // Add an element for a database field when the report is new (empty).
                if( fields.getDatabaseFieldsCount() > 0 )
                {
                    // The new element starts at x 50, or at 650 when area D already holds field
                    // elements; one existing element is enough to shift it to 650.
                    int posX = 50;
                    if( fieldElements.size() != 0 )
                    {
                        posX = 650;
                    }

                    int index = 0;
                    // The search stops at the last database field even if that one still has value
                    // type 14 or -1, so the chosen field may have either type.
                    DatabaseField field = fields.getDatabaseField( index++ );
                    // Find the first field whose value type is neither 14 nor unknown (-1).
                    while( index < fields.getDatabaseFieldsCount() &&
                           ( field.getValueType() == 14 || field.getValueType() == -1 ) )
                    {
                        field = fields.getDatabaseField( index++ );
                    }

                    Element dbElement = null;
                    // A field of value type 14 is added as a database picture and any other as a
                    // field element, both 1200 by 255 at y 50, then horizontally aligned with
                    // value 1.
                    if( field.getValueType() == 14 )
                    {
                        dbElement = baseSection.addDatabasePicture( field, posX, 50, 1200, 255 );
                    }
                    else
                    {
                        dbElement = baseSection.addFieldElement( field, posX, 50, 1200, 255 );
                    }
                    dbElement.setHorAlign( 1 );
                    // Adding the new element to the list puts it through the same filter as the
                    // existing elements.
                    fieldElements.add( dbElement );
                }
            }

            // Filter out unsuitable for the design elements.
            List<Element> graphicFields = new ArrayList<Element>();
            int mailFieldWidth = 0;
            // Removal happens on each element's parent section while the loop walks the separate
            // list, so the iteration itself is not shortened.
            for( Element fieldElement : ( List<Element> )fieldElements )
            {
                int fieldType = -1;
                if( fieldElement.getField() != null )
                {
                    fieldType = fieldElement.getField().getType();
                }
                if( fieldType == 14 || fieldType == 11 || fieldType == 17 )
                {
                    graphicFields.add( fieldElement );
                }
                // remove elements without a special field
                else if( !( fieldElement.getField() instanceof SpecialField ) )
                {
                    ( ( Section )fieldElement.getParent() ).remove( fieldElement );
                }
                else if( ( ( SpecialField )fieldElement.getField() ).getSpecialType() == 6 )
                {
                    // Special type 6 elements stay in the report, and their width becomes the
                    // width passed to DetailColumnLayout; with several such elements the last
                    // one's width is used.
                    mailFieldWidth = fieldElement.getWidth();
                }
                // remove all other special fields
                else
                {
                    ( ( Section )fieldElement.getParent() ).remove( fieldElement );
                }
            }
            // From here on, only the elements of field type 14, 11 or 17 take part in the layout.
            fieldElements = graphicFields;
            HashMap<String, Element> elementsMap = new HashMap<String, Element>();
            if( renderContext != null && renderContext.getElements() != null )
            {
                elementsMap = renderContext.getElements();
            }
            if( fieldElements.size() == 1 )
            {
                Element element = ( Element )fieldElements.get( 0 );
                DetailColumnLayout columnLayout = new DetailColumnLayout( mailFieldWidth, elementsMap );
                columnLayout.layout( elementsLayout, element, vo.getPageLayout() );
            }
            else if( fieldElements.size() > 1 )
            {
                ElementBinder elementBinder = new ElementBinder( elementsMap );
                elementBinder.fillElements( elementsLayout, fieldElements );
            }
        }

    }

    /**
     * Checks only FieldElement instances in every section. For each one whose field depends on an
     * excluded source, the Text holding its text part is removed from that Text's own section,
     * then the element is removed from this section.
     */
    private void removeBlankFieldElements( Area area )
    {
        for( int i = 0; i < area.getSectionCount(); i++ )
        {
            Section section = area.getSection( i );
            Element[] elementsInSection = section.getElements();
            for( Element element : elementsInSection )
            {
                if( element instanceof FieldElement )
                {
                    // remove the field element (and its text part) if the field depends on an excluded source
                    if( ReportModelConverter.dependsOnExcludedSource( ( ( FieldElement )element ).getField() ) )
                    {
                        TextPart tp = FieldUtils.findFieldTextPart( element.getEngine(), element.getField() );
                        // remove the parent text if it exists
                        if( tp != null )
                        {
                            Text parent = tp.getParentParagraph().getText();
                            ( ( Section )parent.getParent() ).remove( parent );
                        }
                        section.remove( element );
                    }
                }
            }
        }
    }

    /**
     * Replaces the sort fields of the report with the given ones.
     *
     * @param sortFields the new sort fields; if <code>null</code> nothing is changed
     * @param reportEngine the report to change
     */
    private void applySortFields( List<SortField2> sortFields, Engine reportEngine ) throws ReportException
    {
        Fields fields = reportEngine.getFields();
        if( sortFields != null )
        {
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( "[AdHoc] set sort fields properties" );
            }
            // Remove existing sort fields.
            int sortCount = fields.getSortFieldsCount();
            for( int i = 0; i < sortCount; i++ )
            {
                fields.removeSortField( 0 );
            }

            for( SortField2 sortField : sortFields )
            {
                // Sort fields are added by the reference name of the field the model points to,
                // keeping the model's list order.
                int order = ReportModelConverter.fromSortOrder( sortField.getSortOrder() );

                fields.addSortField( ReportModelConverter.findField( reportEngine, sortField.getField() ).getRefName(),
                                     order );
            }
        }
    }

}
